/*
 * Gives the app its SQLite data layer. The tables come from a prebuilt database file shipped in
 * the assets: checkDataBase reports whether that file already exists on the device, and
 * createDataBase copies it in, since onCreate and onUpgrade build nothing. Read methods turn the
 * master tables (statuses, employees, locations, regions, titles, note and feedback types,
 * templates, reports, appendix) and the transaction tables (cases, feedback, notes) into model
 * objects, and generic insert, update and delete helpers handle writes. The one-argument
 * constructor builds two date cut-off fragments from preferences, and complaint and feedback list
 * and count queries append them. Most methods open their own connection and close it before
 * returning, and many call sibling lookups such as getComplaintNoteId or the unread counters in
 * the middle of a query.
 */
package com.welvozo.workpulse.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ParseException;
import android.util.Log;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.model.ActionItem;
import com.welvozo.workpulse.model.Appendix;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.Employee;
import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.model.FeedbackType;
import com.welvozo.workpulse.model.Location;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.model.MSTStatus;
import com.welvozo.workpulse.model.Notes;
import com.welvozo.workpulse.model.Question;
import com.welvozo.workpulse.model.Region;
import com.welvozo.workpulse.model.ReplyTemplates;
import com.welvozo.workpulse.model.Report;
import com.welvozo.workpulse.model.Title;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.util.ActionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * SQLiteOpenHelper bound to the fixed file name DATABASE_NAME at DATABASE_VERSION, unless the
 * two-argument constructor sets the version. Query methods swallow exceptions: they log them and
 * return an empty list, an empty model object, zero or an empty string. A caller cannot tell "no
 * rows" from "query failed".
 */
@SuppressLint("SimpleDateFormat")
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Log tag shared by every Log call in this class except checkDataBase, which logs under
	 * "Database".
	 */
	private String TAG = "DatabaseHandler";
	// Database Name
	public static final String DATABASE_NAME = "workpulse.sqlite";
	// Database table Name
	public static String TABLE_LastSyncRecNumber = "LastSyncRecNumber";
	public static String TABLE_MST_STATUS = "MstCaseStatus";
	public static String TABLE_MST_EMPLOYEE = "MstEmployee";
	public static String TABLE_TRN_PLANS = "TrnCase";
	public static String TABLE_MST_LOCATION = "MstLocation";
	public static String TABLE_MST_NOTE_TYPE = "MstNoteType";
	/**
	 * TABLE_MST_ORG and TABLE_MST_ORGANIZATION name the same table, so queries through either
	 * constant read the same rows, and deleteTableData clears that table twice.
	 */
	public static String TABLE_MST_ORG = "MstOrganization";
	public static String TABLE_TRN_NOTES = "TrnNotes";
	public static String TABLE_PLAN_TYPE = "MstPlanType";
	public static String TABLE_MST_ORGANIZATION = "MstOrganization";
	public static String TABLE_MST_EMPLOYEE_LOCATION = "MstEmpLocation";
	public static String TABLE_MST_FEEDBACK_TYPE = "MstFeedbackType";
	public static String TABLE_TRN_FEEDBACK = "TrnFeedback";
	public static String TABLE_MST_GUEST_FEEDBACK_QUESTION = "MstGuestFeedbackQuestion";
	public static String TABLE_MST_REPLY_TYPE = "MstReplyType";
	public static String TABLE_MST_REPLY_TEMPLATES = "MstReplyTemplates";
	public static String TABLE_MST_EMPLOYEE_TITLE = "MstEmpTitle";
	public static String TABLE_MST_REGION = "MstRegion";
	public static String TABLE_MST_REGION_LOCATION = "MstRegionLocation";
	public static String TABLE_MST_APP_DYNA_REPORTS = "MstAppDynaReports";
	public static String TABLE_MST_ICON = "MstIcon";
	public static String TABLE_MST_APPENDIX = "MstAppendix";
	/**
	 * Holds the saved sign-in rows (userId, password, accessId, firstName, lastName). insertCred
	 * writes them, getUserCred and getCred read them, and deleteIndCred removes them.
	 * deleteTableData leaves this table untouched, so saved credentials outlive a data wipe.
	 */
	public static String CREDENTIAL_TABLE = "credential_table";
	private SQLiteDatabase myDataBase;
	/**
	 * Context used to find the database path in checkDataBase and to read the history-length
	 * preferences in the one-argument constructor.
	 */
	private Context myContext;
	// Database Version
	private static final int DATABASE_VERSION = 16;
	/**
	 * SQL fragments of the form " >='yyyy-MM-dd HH:mm:ss'", appended directly after a date column
	 * name such as createdDate or feedbackDate. They are set only by the one-argument constructor.
	 * The two-argument constructor leaves both null.
	 */
	private String dataFilter, feedbackDataFilter;

	/**
	 * Builds the two date cut-offs once per instance. The first two characters of each history
	 * preference are parsed as a day count, and each cut-off is now minus (count + 1) days,
	 * formatted as text. An instance created before a preference change keeps its old cut-offs
	 * until a new instance is made.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		RememberPreference preference = new RememberPreference(myContext);
		// substring(0, 2) needs a preference value of at least two characters, and
		// Integer.parseInt needs those two characters to form an integer. A shorter value throws
		// StringIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
		// Either exception leaves the constructor, so no instance is created.
		int time = Integer.parseInt(preference.getComplaintHistoryTime()
				.substring(0, 2));
		int feedbackTime = Integer.parseInt(preference.getFeedbackHistoryTime()
				.substring(0, 2));
		// The cut-off is compared as text in SQL. That orders correctly against stored values
		// written in this same zero-padded, largest-unit-first layout.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new Date());
			sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Worked example: a complaint preference starting with "07" gives time = 7, so the
		// calendar moves back 8 days, keeping the current time of day. The extra day widens the
		// window by one full day beyond the preference value.
		cal.add(Calendar.DATE, -(time + 1));
		String complaintDateTime = sdf.format(cal.getTime());
		// Feedback
		cal = Calendar.getInstance();
		// A fresh Calendar starts the feedback cut-off from the present moment rather than from
		// the already shifted complaint date.
		String feedbackDateTime;
		try {
			cal.setTime(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Same rule as for complaints: a feedback preference starting with "30" moves the cut-off
		// back 31 days.
		cal.add(Calendar.DATE, -(feedbackTime + 1));
		feedbackDateTime = sdf.format(cal.getTime());
		// The fragment begins with the operator, so "createdDate" + dataFilter yields createdDate
		// >='<cut-off>'. The feedback fragment differs only by a space after the operator, which
		// SQL ignores.
		dataFilter = " >='" + complaintDateTime + "'";
		feedbackDataFilter = " >= '" + feedbackDateTime + "'";
	}

	/**
	 * Lets the caller choose the schema version and skips reading preferences. dataFilter and
	 * feedbackDataFilter therefore stay null. Concatenating them puts the word "null" into the
	 * SQL, so this constructor suits the file-level methods and queries that never read the
	 * filters.
	 */
	public DatabaseHandler(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		this.myContext = context;
	}

	/**
	 * Left empty because the schema comes from the copied asset file. If the helper creates a
	 * brand-new file, that file has no tables until createDataBase overwrites it.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	/**
	 * Checks only that a file exists at the app's database path for DATABASE_NAME. It does not
	 * open the file or inspect its tables, so a partly copied file also counts as found.
	 */
	public boolean checkDataBase() {
		File database = myContext.getDatabasePath(DATABASE_NAME);
		boolean isExist = false;

		if (database.exists()) {
			isExist = true;
			Log.i("Database", "Found");
		} else {
			isExist = false;
			Log.i("Database", "Not Found");
		}
		return isExist;
	}

	/**
	 * Left empty, so raising DATABASE_VERSION runs no migration. Existing tables stay as they are
	 * unless the file is deleted and copied again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Getting credential data
	 * */
	public LoggedUser getUserCred(String userId, String accessId) {
		// Returns the first row whose userId and accessId both match, ignoring case because LOWER
		// is applied to both the column and the parameter. It returns null when no row matches,
		// when userId is null or shorter than two characters, or when the query throws.
		LoggedUser loggedUser = null;
		SQLiteDatabase db = null;
		String selectQuery = "SELECT  * FROM " + CREDENTIAL_TABLE
				+ " WHERE LOWER(userId) = LOWER(?)"
				+ " AND LOWER(accessId) = LOWER(?)";
		// A userId of length 0 or 1 is never looked up. The method returns null without opening
		// the database.
		if (userId != null && userId.length() > 1) {
			try {
				db = this.getWritableDatabase();
				Cursor cursor = db.rawQuery(selectQuery, new String[] {
						userId, String.valueOf(accessId) });

				// Only the first matching row is read. Any further rows with the same
				// case-insensitive pair are ignored.
				if (cursor.getCount() != 0) {
					if (cursor.moveToFirst()) {
						loggedUser = new LoggedUser();
						loggedUser.setUserId(cursor.getString(cursor
								.getColumnIndex("userId")));
						loggedUser.setPassword(cursor.getString(cursor
								.getColumnIndex("password")));
						loggedUser.setAccessId(cursor.getString(cursor
								.getColumnIndex("accessId")));
						loggedUser.setFirstName(cursor.getString(cursor
								.getColumnIndex("firstName")));
						loggedUser.setLastName(cursor.getString(cursor
								.getColumnIndex("lastName")));
					}
				}
				// The cursor is closed inside the try. The finally block then closes the database
				// whether or not the read succeeded.
				cursor.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return loggedUser;
	}

	/**
	 * Opens and closes a writable database first so the helper creates the database file and its
	 * parent directory. Then the asset copy overwrites that file. An IOException from the copy
	 * becomes an Error that propagates to the caller. Any other exception is only logged.
	 */
	@SuppressLint("NewApi")
	public void createDataBase(Context context) {

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			if (db != null) {
				db.close();
			}

			// FileOutputStream truncates the target. Calling this on an existing install therefore
			// replaces every table, including saved credentials, with the asset's contents.
			copyDataBase(context);
		} catch (IOException e) {
			// Error is unchecked, so callers are not forced to catch it. It usually ends the app
			// unless caught higher up.
			throw new Error("Error copying database");
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Streams the asset named DATABASE_NAME to the path returned by getDatabasePath, which is the
	 * same path checkDataBase tests.
	 */
	@SuppressLint("SdCardPath")
	private void copyDataBase(Context context) throws IOException {

		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();

		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// InputStream.read returns -1 at end of stream, which ends the loop. Each pass writes only
		// the length bytes actually read, so a final short chunk is not padded.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Context.deleteDatabase removes the database file together with its journal files and returns
	 * whether anything was deleted. A null context makes this a no-op.
	 */
	public void deleteDatabase(Context context) {

		if (context != null) {
			try {
				boolean result = context.deleteDatabase(DATABASE_NAME);
				Log.i(TAG, "Database Deleted " + result);
			} catch (Exception e) {
				Log.e(TAG, "Unable to delete database " + e.getMessage());
			}
		}
	}

	/**
	 * Closes myDataBase when it is set, then lets SQLiteOpenHelper close the database it has
	 * cached.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	/**
	 * Empties every listed table but keeps the schema. CREDENTIAL_TABLE is not in the list. The
	 * deletes run one after another without a transaction. If one throws, the rest are skipped and
	 * their tables keep their rows, and only the log shows it.
	 */
	public void deleteTableData() {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			// Row counter used by getLastSyncRowNumber. Clearing it makes that method return 0
			// until a new row is written.
			db.delete(TABLE_LastSyncRecNumber, null, null);
			db.delete(TABLE_MST_STATUS, null, null);
			db.delete(TABLE_MST_EMPLOYEE, null, null);
			db.delete(TABLE_TRN_PLANS, null, null);
			db.delete(TABLE_MST_LOCATION, null, null);
			db.delete(TABLE_MST_NOTE_TYPE, null, null);
			db.delete(TABLE_MST_ORG, null, null);
			db.delete(TABLE_TRN_NOTES, null, null);
			db.delete(TABLE_PLAN_TYPE, null, null);
			// Same table as TABLE_MST_ORG, already emptied earlier in this method. This second
			// delete removes nothing.
			db.delete(TABLE_MST_ORGANIZATION, null, null);
			db.delete(TABLE_MST_EMPLOYEE_LOCATION, null, null);
			db.delete(TABLE_MST_FEEDBACK_TYPE, null, null);
			db.delete(TABLE_TRN_FEEDBACK, null, null);
			db.delete(TABLE_MST_GUEST_FEEDBACK_QUESTION, null, null);
			db.delete(TABLE_MST_REPLY_TYPE, null, null);
			db.delete(TABLE_MST_REPLY_TEMPLATES, null, null);
			db.delete(TABLE_MST_EMPLOYEE_TITLE, null, null);
			db.delete(TABLE_MST_APP_DYNA_REPORTS, null, null);
			db.delete(TABLE_MST_ICON, null, null);
			db.delete(TABLE_MST_APPENDIX, null, null);
			db.delete(TABLE_MST_REGION, null, null);
			db.delete(TABLE_MST_REGION_LOCATION, null, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Works on a database the caller opened and will close, so several writes can share one
	 * connection. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public Long insertData(ContentValues values, String tableName,
			SQLiteDatabase db) {
		return db.insert(tableName, null, values);
	}

	/**
	 * field is a WHERE clause with exactly one "?" placeholder, such as "iID = ?". id is bound as
	 * text through "" + id. Returns the number of rows changed. The caller owns db and must close
	 * it.
	 */
	public Long updateData(String tableName, ContentValues values,
			String field, String id, SQLiteDatabase db) {
		return (long) db.update(tableName, values, field, new String[] { "" + id });
	}

	/**
	 * Same contract as the overload that takes a db, but this one opens its own writable database
	 * and closes it before returning the changed-row count.
	 */
	public Long updateData(String tableName, ContentValues values,
			String field, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		int value = db.update(tableName, values, field, new String[] { "" + id });

		db.close();
		return (long) value;
	}

	/**
	 * Passes a null WHERE clause, so every row in tableName receives these values.
	 */
	public Long updateData(String tableName, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		int value = db.update(tableName, values, null, null);

		db.close();
		return (long) value;
	}

	/**
	 * field needs one "?" placeholder, which is filled with id as text. Returns the number of rows
	 * deleted. db stays open for the caller.
	 */
	public Long deleteData(String tabelName, String field, String id,
			SQLiteDatabase db) {
		return (long) db.delete(tabelName, field, new String[] { "" + id });
	}

	/**
	 * Reads the appendix rows for one AppId. The list is then sorted with Collections.sort, which
	 * uses the ordering Appendix defines for itself. A query failure yields whatever rows were
	 * read before the exception, still sorted.
	 */
	public ArrayList<Appendix> getAppendixList(int appId) {
		ArrayList<Appendix> appendixList = new ArrayList<Appendix>();
		String selectQuery = "SELECT * FROM " + TABLE_MST_APPENDIX
				+ " WHERE AppId = " + appId;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Appendix appendix = new Appendix();
						appendix.setiID(c.getDouble(c.getColumnIndex("iID")));
						appendix.setAppId(c.getInt(c.getColumnIndex("AppId")));
						appendix.setAppendixName(c.getString(c
								.getColumnIndex("AppendixName")));
						appendix.setUrl(c.getString(c.getColumnIndex("Url")));
						appendix.setSequence(c.getInt(c
								.getColumnIndex("Sequence")));
						appendix.setStatus(c.getInt(c.getColumnIndex("Status")));

						// Adding Appendix List to main List
						appendixList.add(appendix);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Collections.sort(appendixList);
		return appendixList;
	}

	/**
	 * Walks every row and keeps overwriting record, so the result is last_sync_record of the last
	 * row in cursor order. An empty table or a failed query gives 0.
	 */
	public double getLastSyncRowNumber() {
		String selectQuery = "SELECT * FROM " + TABLE_LastSyncRecNumber;
		double record = 0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						record = c.getDouble(c
								.getColumnIndex("last_sync_record"));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return record;
	}

	/**
	 * Selects reports whose MobileOS is 'Android' and whose form factor matches, restricted to
	 * AppId 1. They come back in cursor order with no sorting. On error the list holds any rows
	 * read before the failure.
	 */
	public ArrayList<Report> getMstAppDynaReports(int reportFormFactor) {
		ArrayList<Report> reportList = new ArrayList<Report>();
		String selectQuery = "SELECT * FROM " + TABLE_MST_APP_DYNA_REPORTS
				+ " WHERE MobileOS = 'Android' AND ReportFormFactor = " + reportFormFactor
				+ " AND AppId = 1";

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Report report = new Report();
						report.setId(c.getDouble(c.getColumnIndex("iID")));
						report.setAppId(c.getDouble(c.getColumnIndex("AppId")));
						report.setReportName(c.getString(c
								.getColumnIndex("ReportName")));
						report.setReportPath(c.getString(c
								.getColumnIndex("ReportPath")));
						report.setMobileOS(c.getString(c
								.getColumnIndex("MobileOS")));
						report.setReportFormFactor(c.getInt(c
								.getColumnIndex("ReportFormFactor")));
						report.setSequence(c.getInt(c
								.getColumnIndex("Sequence")));
						report.setStatus(c.getInt(c.getColumnIndex("Status")));

						// adding report to reportList
						reportList.add(report);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return reportList;
	}

	/**
	 * Returns every region row with its iID kept as a String, in cursor order.
	 */
	public ArrayList<Region> getRegions() {
		ArrayList<Region> regionsList = new ArrayList<Region>();
		String selectQuery = "SELECT * FROM " + TABLE_MST_REGION;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Region region = new Region();
						String id = c.getString(c.getColumnIndex("iID"));
						String name = c.getString(c.getColumnIndex("regionName"));

						region.setId(id);
						region.setRegionName(name);

						// adding Region to regionsList
						regionsList.add(region);
					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return regionsList;
	}

	/**
	 * Looks up the region by its bound iID. When several rows match, the last one wins. When none
	 * match, the result is "".
	 */
	public String getRegionName(String id) {
		String name = "";
		String selectQuery = "SELECT * FROM " + TABLE_MST_REGION
				+ " WHERE iID = ?";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, new String[] { id });
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						name = c.getString(c.getColumnIndex("regionName"));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return name;
	}

	/**
	 * The WHERE clause tests t2.regionId, so locations with no region link drop out even though
	 * the join is LEFT OUTER. The result is the active locations linked to region id.
	 */
	public ArrayList<Location> getRegionLocations(String id) {
		ArrayList<Location> regionLocationsList = new ArrayList<Location>();

		String selectQuery = "SELECT t1.locationAbbr,t1.locationName,t1.pcNumber,t2.locationId , t2.regionId  "
				+ "FROM "
				+ TABLE_MST_LOCATION
				+ " t1 "
				+ "LEFT OUTER JOIN "
				+ TABLE_MST_REGION_LOCATION
				+ " t2 "
				+ "ON "
				+ "t2.locationId  = t1.iID "
				+ "WHERE "
				+ "t2.regionId = ?"
				+ " AND t1.isActive = 1";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, new String[] { id });
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Location location = new Location();
						double lId = c.getDouble(c.getColumnIndex("locationId"));
						String abbr = c.getString(c
								.getColumnIndex("locationAbbr"));
						String name = c.getString(c
								.getColumnIndex("locationName"));
						String pcNumber = c.getString(c
								.getColumnIndex("pcNumber"));

						// The location id comes from the link table as a double and is rounded to
						// the nearest whole number before being stored.
						location.setId(Math.round(lId));
						// Uses the abbreviation if it is non-null, otherwise the full name,
						// otherwise "". Example: abbr null and name "Main" gives "Main". Unlike
						// getLocationList, the literal text "null" is kept as a real value here.
						abbr = (abbr == null) ? (name == null) ? "" : name
								: abbr;
						location.setLocationName(abbr);
						location.setPcNumber(pcNumber);

						// Adding Location to main List
						regionLocationsList.add(location);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return regionLocationsList;
	}

	/**
	 * Lists distinct active locations that at least one employee-location row points to. The
	 * isActive test on t2 also drops link rows whose location is missing. Entries whose id reads
	 * as zero or less are skipped, and every entry starts unchecked.
	 */
	public ArrayList<Location> getLocationList() {

		ArrayList<Location> locationList = new ArrayList<Location>();

		String selectQuery = "SELECT DISTINCT t2.iID as lId, t2.locationAbbr,t2.locationName FROM "
				+ TABLE_MST_EMPLOYEE_LOCATION
				+ " t1 "
				+ "LEFT OUTER JOIN "
				+ TABLE_MST_LOCATION
				+ " t2 " + "ON t1.locationID = t2.iID WHERE t2.isActive = 1";

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Location location = new Location();
						String abbr = c.getString(c
								.getColumnIndex("locationAbbr"));
						double lId = c.getDouble(c.getColumnIndex("lId"));
						if (lId > 0) {
							location.setId(lId);

							// Display name rule: use the abbreviation unless it is null, empty or
							// the text "null" in any letter case, and fall back to locationName
							// otherwise.
							if ((abbr != null && abbr.length() > 0)
									&& !"null".equalsIgnoreCase(abbr)) {
								location.setLocationName(abbr);
							} else {
								location.setLocationName(c.getString(c
										.getColumnIndex("locationName")));
							}

							location.setIsChecked(false);
							// Adding Location to main List
							locationList.add(location);
						}
					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return locationList;
	}

	/**
	 * With an id array, returns the active locations linked to those employees, pre-checked. With
	 * null, returns every active linked location, unchecked. An empty array produces "IN ()",
	 * which SQLite accepts and which matches nothing, so the list comes back empty.
	 */
	public ArrayList<Location> getLocationUnderEmp(double[] empIds) {

		ArrayList<Location> locationList = new ArrayList<Location>();

		if (empIds != null) {
			SQLiteDatabase db = null;
			StringBuilder sb = new StringBuilder();
			// Ids are joined as doubles. Example: {12, 7} becomes "12.0,7.0". SQLite compares
			// these numerically, so they still match integer empID values.
			for (int i = 0; i < empIds.length; i++) {
				double value = empIds[i];
				if (i == 0) {
					sb.append(value);
				} else {
					sb.append("," + value);
				}
			}

			String selectQuery = "SELECT DISTINCT t2.iID as lId, t2.locationAbbr,t2.locationName FROM "
					+ TABLE_MST_EMPLOYEE_LOCATION
					+ " t1 "
					+ "LEFT OUTER JOIN "
					+ TABLE_MST_LOCATION
					+ " t2 "
					+ "ON t1.locationID = t2.iID WHERE t2.isActive = 1 AND t1.empID IN ("
					+ sb.toString() + ")";

			try {
				db = this.getWritableDatabase();

				Cursor c = db.rawQuery(selectQuery, null);

				if (c.getCount() != 0) {
					if (c.moveToFirst()) {
						do {
							Location location = new Location();
							String abbr = c.getString(c
									.getColumnIndex("locationAbbr"));
							double lId = c.getDouble(c.getColumnIndex("lId"));
							if (lId > 0) {
								location.setId(lId);

								if ((abbr != null && abbr.length() > 0)
										&& !"null".equalsIgnoreCase(abbr)) {
									location.setLocationName(abbr);
								} else {
									location.setLocationName(c.getString(c
											.getColumnIndex("locationName")));
								}

								// isChecked true marks these locations as already selected for the
								// given employees. The null branch below marks them false.
								location.setIsChecked(true);
								// Adding Location to main List
								locationList.add(location);
							}
						} while (c.moveToNext());
					}
				}
				db.close();
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
		} else {
			// No employees given: this runs the same query as getLocationList and produces the
			// same unchecked entries.
			SQLiteDatabase db = null;
			String selectQuery = "SELECT DISTINCT t2.iID as lId, t2.locationAbbr,t2.locationName FROM "
					+ TABLE_MST_EMPLOYEE_LOCATION
					+ " t1 "
					+ "LEFT OUTER JOIN "
					+ TABLE_MST_LOCATION
					+ " t2 "
					+ "ON t1.locationID = t2.iID "
					+ "WHERE " + "t2.isActive = 1";

			try {
				db = this.getWritableDatabase();

				Cursor c = db.rawQuery(selectQuery, null);

				if (c.getCount() != 0) {
					if (c.moveToFirst()) {
						do {
							Location location = new Location();
							String abbr = c.getString(c
									.getColumnIndex("locationAbbr"));
							double lId = c.getDouble(c.getColumnIndex("lId"));
							if (lId > 0) {
								location.setId(lId);

								if ((abbr != null && abbr.length() > 0)
										&& !"null".equalsIgnoreCase(abbr)) {
									location.setLocationName(abbr);
								} else {
									location.setLocationName(c.getString(c
											.getColumnIndex("locationName")));
								}

								location.setIsChecked(false);
								// Adding Location to main List
								locationList.add(location);
							}
						} while (c.moveToNext());
					}
				}
				db.close();
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
		}

		return locationList;
	}

	/**
	 * Same location selection as getLocationUnderEmp, but returns only the ids as strings built
	 * from doubles. Example: id 5 becomes "5.0". Unlike getLocationUnderEmp, there is no lId > 0
	 * check, so every returned row contributes an id.
	 */
	public ArrayList<String> getLocationIdsUnderEmp(double[] empIds) {

		ArrayList<String> locationIds = new ArrayList<String>();

		if (empIds != null) {
			SQLiteDatabase db = null;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < empIds.length; i++) {
				double value = empIds[i];
				if (i == 0) {
					sb.append(value);
				} else {
					sb.append("," + value);
				}
			}

			String selectQuery = "SELECT DISTINCT t2.iID as lId FROM "
					+ TABLE_MST_EMPLOYEE_LOCATION
					+ " t1 "
					+ "LEFT OUTER JOIN "
					+ TABLE_MST_LOCATION
					+ " t2 "
					+ "ON t1.locationID = t2.iID WHERE t2.isActive = 1 AND t1.empID IN ("
					+ sb.toString() + ")";

			try {
				db = this.getWritableDatabase();

				Cursor c = db.rawQuery(selectQuery, null);

				if (c.getCount() != 0) {
					if (c.moveToFirst()) {
						do {

							double lId = c.getDouble(c.getColumnIndex("lId"));

							locationIds.add("" + lId);
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			} finally {
				db.close();
			}
		} else {
			SQLiteDatabase db = null;
			String selectQuery = "SELECT DISTINCT t2.iID as lId FROM "
					+ TABLE_MST_EMPLOYEE_LOCATION
					+ " t1 "
					+ "LEFT OUTER JOIN "
					+ TABLE_MST_LOCATION
					+ " t2 "
					+ "ON t1.locationID = t2.iID "
					+ "WHERE " + "t2.isActive = 1";

			try {
				db = this.getWritableDatabase();

				Cursor c = db.rawQuery(selectQuery, null);

				if (c.getCount() != 0) {
					if (c.moveToFirst()) {
						do {

							double lId = c.getDouble(c.getColumnIndex("lId"));
							locationIds.add("" + lId);

						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			} finally {
				db.close();
			}
		}

		return locationIds;
	}

	/**
	 * Matches on the employee table's own titleID column. The title text comes from the employee
	 * row rather than from MstEmpTitle. Null first or last names become "".
	 */
	public ArrayList<Employee> getEmployeesAgainstTitle(double id) {
		ArrayList<Employee> employeeList = new ArrayList<Employee>();

		String selectQuery = "SELECT * FROM " + TABLE_MST_EMPLOYEE
				+ " WHERE titleID = " + id;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Employee employee = new Employee();
						employee.setiID(c.getDouble(c.getColumnIndex("iID")));
						employee.setUserName(c.getString(c
								.getColumnIndex("userName")));
						employee.setTitle(c.getString(c.getColumnIndex("title")));
						employee.setHomeLocationID(c.getDouble(c
								.getColumnIndex("homeLocationID")));
						String firstName = c.getString(c
								.getColumnIndex("firstName"));
						String lastName = c.getString(c
								.getColumnIndex("lastName"));
						firstName = (firstName == null) ? "" : firstName;
						lastName = (lastName == null) ? "" : lastName;
						employee.setFirstName(firstName);
						employee.setLastName(lastName);
						// Adding employee to employeeList
						employeeList.add(employee);

					} while (c.moveToNext());
				}
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return employeeList;
	}

	/**
	 * Collects distinct titleID and title pairs from employees, skipping SQL NULL titles and the
	 * literal text 'null'. The pairs are sorted with Title's own ordering. If one titleID appears
	 * with two spellings, it produces two entries.
	 */
	public ArrayList<Title> getTitles() {
		ArrayList<Title> titlesList = new ArrayList<Title>();
		String selectQuery = "SELECT DISTINCT titleID, title FROM "
				+ TABLE_MST_EMPLOYEE
				+ " WHERE title IS NOT NULL AND title IS NOT 'null'";

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Title title = new Title();

						double id = c.getDouble(c.getColumnIndex("titleID"));
						String name = c.getString(c.getColumnIndex("title"));
						title.setId(id);
						title.setTitle(name);

						// adding Title to title List
						titlesList.add(title);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		Collections.sort(titlesList);
		return titlesList;
	}

	/**
	 * Returns every guest feedback question with isChecked false, in cursor order.
	 */
	public ArrayList<Question> getQuestionList() {

		ArrayList<Question> questionList = new ArrayList<Question>();

		String selectQuery = "SELECT * FROM "
				+ TABLE_MST_GUEST_FEEDBACK_QUESTION;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Question q = new Question();
						String name = c.getString(c
								.getColumnIndex("questionName"));
						double iID = c.getDouble(c.getColumnIndex("iID"));
						q.setQuestion(name);
						q.setiID(iID);
						q.setIsChecked(false);
						// Adding Question List to main List
						questionList.add(q);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return questionList;
	}

	/**
	 * Returns how many employee rows have this iID, so 0 means the employee is not in the local
	 * table. getAllComplaints stores this value through setCheckForAssign.
	 */
	public int containUserInTable(double empId) {
		int value = 0;

		String selectQuery = "SELECT * FROM " + TABLE_MST_EMPLOYEE
				+ " WHERE iID = " + empId;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			value = cursor.getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return value;
	}

	/**
	 * Returns the notes of one activity whose note type is the GuestComplaint type.
	 * getComplaintNoteId runs its own query while the SQL string is built, before this method
	 * opens its connection.
	 */
	public ArrayList<Notes> getComplaintNotes(double actId) {
		ArrayList<Notes> notesList = new ArrayList<Notes>();
		String selectQuery = "SELECT * FROM " + TABLE_TRN_NOTES
				+ " WHERE noteActivityID = " + actId + " AND noteID = "
				+ getComplaintNoteId();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Notes notes = new Notes();
						notes.setiID(c.getDouble(c.getColumnIndex("iID")));
						notes.setNoteId(c.getDouble(c.getColumnIndex("noteID")));
						notes.setEmpID(c.getDouble(c.getColumnIndex("empID")));
						notes.setNotes(c.getString(c.getColumnIndex("notes")));
						notes.setNotesDate(c.getString(c
								.getColumnIndex("notesDate")));
						notes.setEmpName(c.getString(c.getColumnIndex("empName")));
						notes.setIconId(c.getInt(c.getColumnIndex("iconID")));

						// adding notes to notesList
						notesList.add(notes);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return notesList;
	}

	/**
	 * Builds action items from complaint notes joined to their icons. Notes whose icon is named
	 * ChangeStatus, Assign, Pickup or Escalation are excluded. The IN subquery also drops notes
	 * whose iconID matches no icon row. Icon names are passed through ActionUtil.getActionTitle
	 * before they are stored.
	 */
	public ArrayList<ActionItem> getActions(double actId) {

		ArrayList<ActionItem> actionsList = new ArrayList<ActionItem>();

		String selectQuery = "SELECT t1.iID AS noteTrnId,* FROM "
				+ TABLE_TRN_NOTES
				+ " t1  "
				+ "LEFT OUTER JOIN "
				+ TABLE_MST_ICON
				+ " t2 "
				+ "ON "
				+ "t1.iconID = t2.iID WHERE noteActivityID = "
				+ actId
				+ " AND noteID = "
				+ getComplaintNoteId()
				+ " AND iconID IN ( SELECT iID FROM "
				+ TABLE_MST_ICON
				+ " Where name NOT IN ('ChangeStatus','Assign','Pickup','Escalation'))";

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						ActionItem item = new ActionItem();
						// Both tables carry iID, so the note's own id is read through the
						// noteTrnId alias rather than by the ambiguous "iID" name.
						item.setId(c.getString(c.getColumnIndex("noteTrnId")));
						item.setNoteId(c.getDouble(c.getColumnIndex("noteID")));
						item.setEmpId(c.getDouble(c.getColumnIndex("empID")));
						item.setNote(c.getString(c.getColumnIndex("notes")));
						item.setNotesDate(c.getString(c
								.getColumnIndex("notesDate")));
						item.setEmpName(c.getString(c.getColumnIndex("empName")));
						String iconName = c.getString(c.getColumnIndex("name"));
						iconName = ActionUtil.getActionTitle(iconName);
						item.setIconName(iconName);
						item.setIconId(c.getInt(c.getColumnIndex("iconID")));
						item.setSequence(c.getInt(c.getColumnIndex("sequence")));

						// adding action to actionsList
						actionsList.add(item);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return actionsList;
	}

	/**
	 * Runs the same SQL as getActions and returns only the row count. The two queries must be
	 * changed together, or the count will disagree with the list.
	 */
	public int actionsAvailable(double actId) {

		int actionCount = 0;

		String selectQuery = "SELECT t1.iID AS noteTrnId,* FROM "
				+ TABLE_TRN_NOTES
				+ " t1  "
				+ "LEFT OUTER JOIN "
				+ TABLE_MST_ICON
				+ " t2 "
				+ "ON "
				+ "t1.iconID = t2.iID WHERE noteActivityID = "
				+ actId
				+ " AND noteID = "
				+ getComplaintNoteId()
				+ " AND iconID IN ( SELECT iID FROM "
				+ TABLE_MST_ICON
				+ " Where name NOT IN ('ChangeStatus','Assign','Pickup','Escalation'))";

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			actionCount = db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return actionCount;
	}

	/**
	 * Returns one activity's complaint notes for a single icon id, passed as type, together with
	 * that icon's name as noteType. A double type renders as, for example, "3.0" in the SQL.
	 * noteType is null when the icon row is missing.
	 */
	public ArrayList<Notes> getReplyNotes(double type, double actId) {
		ArrayList<Notes> notesList = new ArrayList<Notes>();
		String selectQuery = "SELECT t1.*, t2.name FROM " + TABLE_TRN_NOTES + " t1 "
				+ "LEFT OUTER JOIN " + TABLE_MST_ICON + " t2 "
				+ "ON t1.iconID = t2.iID " + "WHERE t1.iconID =  " + type
				+ " AND noteActivityID = " + actId + " AND noteID = "
				+ getComplaintNoteId();

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Notes notes = new Notes();
						// "iID" is unambiguous here because only t2.name is selected from the icon
						// table.
						notes.setiID(c.getDouble(c.getColumnIndex("iID")));
						notes.setNoteId(c.getDouble(c.getColumnIndex("noteID")));
						notes.setEmpID(c.getDouble(c.getColumnIndex("empID")));
						notes.setNotes(c.getString(c.getColumnIndex("notes")));
						notes.setNotesDate(c.getString(c
								.getColumnIndex("notesDate")));
						notes.setEmpName(c.getString(c.getColumnIndex("empName")));
						notes.setIconId(c.getInt(c.getColumnIndex("iconID")));
						notes.setNoteType(c.getString(c.getColumnIndex("name")));
						// adding notes to notesList
						notesList.add(notes);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return notesList;
	}

	/**
	 * True when the activity has at least one complaint note whose icon name equals name exactly.
	 * name is bound through the placeholder, while the numeric ids are concatenated into the SQL.
	 */
	public boolean hasActionType(String name, double activityId) {
		int size = 0;
		String selectQuery = "SELECT * FROM " + TABLE_TRN_NOTES
				+ " WHERE iconID IN ( SELECT iID FROM " + TABLE_MST_ICON
				+ " Where name = ?" + ") AND noteActivityID = "
				+ activityId + " AND noteID = " + getComplaintNoteId();

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] { name });
			size = cursor.getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return (size > 0) ? true : false;

	}

	/**
	 * Same shape as getComplaintNotes but filters on the GuestFeedback note type, so complaint and
	 * feedback notes that share an activity id stay apart.
	 */
	public ArrayList<Notes> getFeedbackNotes(double feedbackActId) {
		ArrayList<Notes> notesList = new ArrayList<Notes>();
		String selectQuery = "SELECT * FROM " + TABLE_TRN_NOTES
				+ " WHERE noteActivityID = " + feedbackActId + " AND noteID = "
				+ getFeedbackNoteId();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						Notes notes = new Notes();
						notes.setiID(c.getDouble(c.getColumnIndex("iID")));
						notes.setNoteId(c.getDouble(c.getColumnIndex("noteID")));
						notes.setEmpID(c.getDouble(c.getColumnIndex("empID")));
						notes.setNotes(c.getString(c.getColumnIndex("notes")));
						notes.setNotesDate(c.getString(c
								.getColumnIndex("notesDate")));
						notes.setEmpName(c.getString(c.getColumnIndex("empName")));
						notes.setIconId(c.getInt(c.getColumnIndex("iconID")));

						// adding notes to notesList
						notesList.add(notes);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return notesList;
	}

	/**
	 * Finds the other employees linked to a location, excluding empID. Each one is loaded with
	 * getEmployee, which runs one more query per row. Links to employees missing from MstEmployee
	 * are skipped because getEmployee returns null for them.
	 */
	public ArrayList<Employee> getEmployeeList(double locationId, int empID) {

		ArrayList<Employee> employeeList = new ArrayList<Employee>();

		String selectQuery = "SELECT * FROM " + TABLE_MST_EMPLOYEE_LOCATION
				+ " WHERE locationID = " + locationId + " AND empID != "
				+ empID;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {

					do {
						double id = c.getDouble(c.getColumnIndex("empID"));
						Employee employee = getEmployee(id);
						if (employee != null) {
							employeeList.add(employee);
						}

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return employeeList;
	}

	/**
	 * Returns the title of the first matching MstEmpTitle row, or "" when there is no row or the
	 * query fails.
	 */
	public String getTitle(double id) {
		String title = "";
		SQLiteDatabase db = null;
		String selectQuery = "SELECT * FROM " + TABLE_MST_EMPLOYEE_TITLE
				+ " WHERE iID = " + id;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					title = c.getString(c.getColumnIndex("title"));
					c.close();
					db.close();
					return title;
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return "";
	}

	/**
	 * Loads one employee with the title taken from MstEmpTitle through titleID, so a missing title
	 * row gives a null title. Returns null when no employee matches or the query fails.
	 */
	public Employee getEmployee(double id) {

		Employee employee = null;

		String selectQuery = "SELECT t1.iID,t1.userName,t1.firstName,t1.lastName,t1.homeLocationID,t2.title "
				+ "FROM "
				+ TABLE_MST_EMPLOYEE
				+ " t1 "
				+ "LEFT OUTER JOIN "
				+ TABLE_MST_EMPLOYEE_TITLE
				+ " t2 "
				+ "ON "
				+ "t1.titleID = t2.iID WHERE t1.iID = " + id;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						employee = new Employee();
						employee.setiID(c.getDouble(c.getColumnIndex("iID")));
						employee.setUserName(c.getString(c
								.getColumnIndex("userName")));
						employee.setTitle(c.getString(c.getColumnIndex("title")));
						employee.setFirstName(c.getString(c
								.getColumnIndex("firstName")));
						employee.setLastName(c.getString(c
								.getColumnIndex("lastName")));
						employee.setHomeLocationID(c.getDouble(c
								.getColumnIndex("homeLocationID")));

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return employee;
	}

	/**
	 * Returns questionName for the given iID. If several rows match, the last one wins. If none
	 * match, the result is "".
	 */
	public String getFeedbackQuestion(double qID) {

		String question = "";

		String selectQuery = "SELECT * FROM "
				+ TABLE_MST_GUEST_FEEDBACK_QUESTION + " WHERE iID = " + qID;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						question = c.getString(c
								.getColumnIndex("questionName"));

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return question;
	}

	/**
	 * Selects feedback types whose appAccess contains "WorkpulseComplaint" anywhere in the text.
	 * LIKE with % on both sides does this, and SQLite's LIKE ignores ASCII case.
	 */
	public ArrayList<FeedbackType> getFeedbackType() {
		ArrayList<FeedbackType> feedbackList = new ArrayList<FeedbackType>();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.query(TABLE_MST_FEEDBACK_TYPE, null,
					"appAccess LIKE ?", new String[] { "%WorkpulseComplaint%" },
					null, null, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						double iID = c.getDouble(c.getColumnIndex("iID"));
						String showDirectReportLink = c.getString(c
								.getColumnIndex("showDirectReportLink"));
						int sequence = c
								.getInt(c.getColumnIndex("sequence"));
						String shareFeedback = c.getString(c
								.getColumnIndex("shareFeedback"));
						String feedbackName = c.getString(c
								.getColumnIndex("feedbackName"));
						String shareType = c.getString(c
								.getColumnIndex("shareType"));
						String feedbackType = c.getString(c
								.getColumnIndex("feedbackType"));
						String feedbackFor = c.getString(c
								.getColumnIndex("feedbackFor"));
						String shareFeedbackName = c.getString(c
								.getColumnIndex("shareFeedbackName"));
						String appAccess = c
								.getString(c.getColumnIndex("appAccess"));

						FeedbackType fb = new FeedbackType();
						fb.setiID(iID);
						fb.setFeedbackType(feedbackType);
						fb.setAppAccess(appAccess);
						fb.setFeedbackName(feedbackName);
						fb.setSequence(sequence);
						fb.setShareFeedbackName(shareFeedbackName);
						fb.setShareFeedback(shareFeedback);
						fb.setFeedbackFor(feedbackFor);
						fb.setShareType(shareType);
						fb.setShowDirectReportLink(showDirectReportLink);
						// Each type triggers its own unread-count query. The cast truncates the
						// double id, so 4.0 becomes 4.
						fb.setUnReadFeedbackCount(getTotalUnreadFeedbackCounts((int) iID));
						feedbackList.add(fb);
					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return feedbackList;
	}

	/**
	 * Getting All status
	 * */
	public ArrayList<MSTStatus> getMSTStatusList() {
		// Returns the status list with a synthetic "All" entry at index 0, followed by the table
		// rows in cursor order. Each status carries its count of unread complaints inside the date
		// window.
		ArrayList<MSTStatus> statusList = new ArrayList<MSTStatus>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_MST_STATUS;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			// New Status for All Filter
			MSTStatus status = new MSTStatus();
			// The "All" entry uses id 0 and an empty color code. id 0 is the value
			// getTotalUnreadComplaintsCounts treats as "any status".
			status.setiID(0);
			status.setStatus("All");
			status.setSequence(0);
			status.setColorCode("");
			statusList.add(status);

			// looping through all rows and adding to list
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						double iID = c.getDouble(c.getColumnIndex("iID"));
						String name = c.getString(c.getColumnIndex("status"));
						int sequence = c.getInt(c.getColumnIndex("sequence"));
						String colorCode = c.getString(c
								.getColumnIndex("colorCode"));

						// Status object for filter
						MSTStatus statusObj = new MSTStatus();
						statusObj.setStatus(name);
						statusObj.setSequence(sequence);
						statusObj.setColorCode(colorCode);
						statusObj.setiID(iID);
						// One unread-count query runs per status while this cursor is still open.
						// Each of those calls opens and closes its own connection.
						statusObj.setUnReadMSGCount(getTotalUnreadComplaintsCounts((int) iID));
						// adding status to statusList
						statusList.add(statusObj);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// The "All" count is filled in last, after the database is closed. The list is created
		// with the synthetic entry before the query, so get(0) always finds an element even when
		// the query fails.
		statusList.get(0).setUnReadMSGCount(getTotalUnreadComplaintsCounts(0));
		return statusList;
	}

	/**
	 * Counts every feedback row with no date window, unlike getTotalFeedbackCounts(int), which
	 * applies feedbackDataFilter.
	 */
	public int getTotalFeedbackCounts() {
		String selectQuery = "SELECT  * FROM " + TABLE_TRN_FEEDBACK;
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			count = db.rawQuery(selectQuery, null).getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} 
		return count;
	}
	
	/**
	 * Counts every case row, read or unread, with no date window.
	 */
	public int getTotalComplaintsCounts() {
		String selectQuery = "SELECT  * FROM " + TABLE_TRN_PLANS;
		int count=0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			count=db.rawQuery(selectQuery, null).getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} 
		return count;
	}
	
	/**
	 * A case counts as escalated when its accessID is above 0, the same test getAllComplaints uses
	 * for its escalated flag. No date window applies here.
	 */
	public int getEscalatedComplaintsCounts() {
		String selectQuery = "SELECT  * FROM " + TABLE_TRN_PLANS + " WHERE accessID > 0";
		int count=0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			count=db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		finally {
			if (db != null)
				db.close();
		}
		return count;
	}
	
	/**
	 * statusId 0 counts unread cases of any status. Any other value adds a status filter. Example:
	 * statusId 2 yields "WHERE statusID = 2 AND readStatus = 0 AND createdDate >='<cut-off>'".
	 * Both forms apply the complaint date window.
	 */
	public int getTotalUnreadComplaintsCounts(int statusId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			String selectQuery = (statusId != 0) ? "SELECT  * FROM "
					+ TABLE_TRN_PLANS + " WHERE statusID = "
					+ statusId + " AND readStatus = 0 AND createdDate"
					+ dataFilter : "SELECT  * FROM " + TABLE_TRN_PLANS
					+ " WHERE readStatus = 0 AND createdDate" + dataFilter;
			db = this.getWritableDatabase();
			count = db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return count;

	}
	
	/**
	 * Counts cases with fyi = 1 created inside the complaint date window.
	 */
	public int getFYIComplaintsCounts() {
		String selectQuery = "SELECT  * FROM " + TABLE_TRN_PLANS +" WHERE fyi = 1 "
				+ "AND createdDate" + dataFilter;
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			count = db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}
	
	/**
	 * feedbackTypeId 0 counts unread feedback of every type. Any other value restricts the count
	 * to that type. Both forms apply the feedback date window.
	 */
	public int getTotalUnreadFeedbackCounts(int feedbackTypeId) {
		
		SQLiteDatabase db = null;
		int count = 0;
		try {
			String selectQuery = (feedbackTypeId != 0) ? "SELECT  * FROM "
					+ TABLE_TRN_FEEDBACK + " WHERE feedbackTypeID = "
					+ feedbackTypeId + " AND readStatus = 0 AND feedbackDate"
					+ feedbackDataFilter : "SELECT  * FROM "
					+ TABLE_TRN_FEEDBACK + " WHERE readStatus = 0 AND feedbackDate"
					+ feedbackDataFilter;
			db = this.getWritableDatabase();
			count = db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}

		return count; // return count

	}
	
	/**
	 * Same branching as getTotalUnreadFeedbackCounts but without the readStatus test, so read and
	 * unread rows both count.
	 */
	public int getTotalFeedbackCounts(int feedbackTypeId) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			String selectQuery = (feedbackTypeId != 0) ? "SELECT  * FROM "
					+ TABLE_TRN_FEEDBACK + " WHERE feedbackTypeID = "
					+ feedbackTypeId + " AND feedbackDate"
					+ feedbackDataFilter : "SELECT  * FROM "
					+ TABLE_TRN_FEEDBACK + " WHERE feedbackDate"
					+ feedbackDataFilter;
			db = this.getWritableDatabase();
			count = db.rawQuery(selectQuery, null).getCount();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}
	
	/**
	 * Loads one case joined with its location, status and responsible employee. When nothing
	 * matches, an empty Complaint is returned, never null. firstName and lastName are selected but
	 * not read here, so resUserName stays unset.
	 */
	public Complaint getComplaint(String complaintID) {

		String selectQuery = "SELECT t1.*, t2.address1,t2.city,t2.state,t2.pcNumber, t3.status,t3.colorCode,"
				+ "t6.firstName,t6.lastName "
				+ "FROM "
				+ TABLE_TRN_PLANS
				+ " as t1 "
				+ "left join "
				+ TABLE_MST_LOCATION
				+ " as t2 "
				+ "on "
				+ "t1.locationID = t2.iID "
				+ "left join "
				+ TABLE_MST_STATUS
				+ " as t3 "
				+ "on "
				+ "t1.statusID = t3.iID "
				+ "left join "
				+ TABLE_MST_EMPLOYEE
				+ " as t6 "
				+ "on "
				+ "t1.resUserID = t6.iID";

		// Double.parseDouble runs outside the try, so a non-numeric complaintID throws
		// NumberFormatException to the caller. Example: "17" becomes "WHERE t1.iID = 17.0".
		selectQuery = selectQuery + " WHERE t1.iID = "
				+ Double.parseDouble(complaintID);
		SQLiteDatabase db = null;
		Complaint complaint = new Complaint();

		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						// Iterate to get Complaints
						double iID = cursor.getDouble(cursor
								.getColumnIndex("iID"));
						double empID = cursor.getDouble(cursor
								.getColumnIndex("empID"));
						int statusID = cursor.getInt(cursor
								.getColumnIndex("statusID"));
						String tktCaseNumber = cursor.getString(cursor
								.getColumnIndex("tktCaseNumber"));
						String tktSubject = cursor.getString(cursor
								.getColumnIndex("tktSubject"));
						String tktAssignedTo = cursor.getString(cursor
								.getColumnIndex("tktAssignedTo"));
						String tktHtmlBody = cursor.getString(cursor
								.getColumnIndex("tktHtmlBody"));
						double locationID = cursor.getDouble(cursor
								.getColumnIndex("locationID"));
						String tktEmailTo = cursor.getString(cursor
								.getColumnIndex("tktEmailTo"));
						String tktEmailFrom = cursor.getString(cursor
								.getColumnIndex("tktEmailFrom"));
						String comments = cursor.getString(cursor
								.getColumnIndex("comments"));
						String createdDate = cursor.getString(cursor
								.getColumnIndex("createdDate"));
						String actionItem = cursor.getString(cursor
								.getColumnIndex("actionItem"));
						double resUserID = cursor.getDouble(cursor
								.getColumnIndex("resUserID"));

						String tktCustName = cursor.getString(cursor
								.getColumnIndex("tktCustName"));
						String tktCustEmail = cursor.getString(cursor
								.getColumnIndex("tktCustEmail"));
						int initialResolution = cursor.getInt(cursor
								.getColumnIndex("initialResolution"));
						String tktCustHomePhone = cursor.getString(cursor
								.getColumnIndex("tktCustHomePhone"));
						String tktCustWorkPhone = cursor.getString(cursor
								.getColumnIndex("tktCustWorkPhone"));
						// Reads the column tktCustCellPhone, despite the local variable's
						// spelling.
						String tktCustCelltPhone = cursor.getString(cursor
								.getColumnIndex("tktCustCellPhone"));

						String status = cursor.getString(cursor
								.getColumnIndex("status"));
						String pc = cursor.getString(cursor
								.getColumnIndex("pcNumber"));
						String statusColorCode = cursor.getString(cursor
								.getColumnIndex("colorCode"));
						int fyiFlag = cursor.getInt(cursor.getColumnIndex("fyi"));
						int attachmentCount = cursor.getInt(cursor
								.getColumnIndex("attachmentCount"));
						String lastModifiedTime = cursor.getString(cursor.getColumnIndex("lastModified"));
				
						complaint.setiID(iID);
						complaint.setTktCustEmail(tktCustEmail);
						complaint.setEmpID(empID);
						complaint.setStatusID(statusID);
						complaint.setTktCaseNumber(tktCaseNumber);
						complaint.setTktSubject(tktSubject);
						complaint.setComments(comments);
						complaint.setActionItem(actionItem);
						complaint.setCreatedDate(createdDate);
						complaint.setTktAssignedTo(tktAssignedTo);
						complaint.setTktHtmlBody(tktHtmlBody);
						complaint.setLocationID(locationID);
						complaint.setResUserID(resUserID);
						complaint.setTktEmailFrom(tktEmailFrom);
						complaint.setTktEmailTo(tktEmailTo);
						complaint.setTktCustHomePhone(tktCustHomePhone);
						complaint.setTktCustWorkPhone(tktCustWorkPhone);
						complaint.setTktCustCellPhone(tktCustCelltPhone);
						complaint.setTktCustName(tktCustName);
						complaint.setInitialResolution(initialResolution);
						complaint.setStatus(status);
						complaint.setStatusColorCode(statusColorCode);
						complaint.setPc(pc);
						complaint.setAttachmentCount(attachmentCount);
						// Any positive fyi value counts as true.
						complaint.setFyi((fyiFlag > 0) ? true : false);
						// A null lastModified is stored as "" so callers get a non-null string.
						lastModifiedTime = (lastModifiedTime == null) ? "" : lastModifiedTime;
						complaint.setLastModifiedTime(lastModifiedTime);

					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return complaint;
	}

	/**
	 * Returns only locationAbbr, with no fallback to locationName. A row with a null abbreviation
	 * yields null, and a missing row yields "".
	 */
	public String getLocation(double id) {
		SQLiteDatabase db = null;
		String location = "";
		String query = "SELECT locationAbbr FROM " + TABLE_MST_LOCATION
				+ " WHERE iID = " + id;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						location = cursor.getString(cursor
								.getColumnIndex("locationAbbr"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return location;
	}

	/**
	 * Returns the employee's email column, or "" when there is no row. A stored NULL comes back as
	 * null.
	 */
	public String getFromEmail(double id) {
		SQLiteDatabase db = null;
		String email = "";
		String query = "SELECT email FROM " + TABLE_MST_EMPLOYEE + " WHERE iID = "
				+ id;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						email = cursor.getString(cursor.getColumnIndex("email"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return email;
	}

	/**
	 * Runs two queries: first the employee's managerID, then that manager's row. When the first
	 * lookup finds nothing, managerId stays 0 and the second query looks for iID 0. The result is
	 * never null; with no match it is an Employee with default fields.
	 */
	public Employee getManagerInfo(double id) {
		SQLiteDatabase db = null;
		double managerId = 0;
		Employee manager = new Employee();
		String query = "SELECT managerID FROM " + TABLE_MST_EMPLOYEE
				+ " WHERE iID = " + id;

		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						managerId = cursor.getDouble(cursor
								.getColumnIndex("managerID"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		query = "SELECT * FROM " + TABLE_MST_EMPLOYEE + " WHERE iID = "
				+ managerId;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						manager.setiID(cursor
								.getDouble(cursor.getColumnIndex("iID")));
						manager.setUserName(cursor.getString(cursor
								.getColumnIndex("userName")));
						manager.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));
						manager.setFirstName(cursor.getString(cursor
								.getColumnIndex("firstName")));
						manager.setLastName(cursor.getString(cursor
								.getColumnIndex("lastName")));
						manager.setHomeLocationID(cursor.getDouble(cursor
								.getColumnIndex("homeLocationID")));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return manager;
	}

	/**
	 * Reads orgName from every organization row and keeps the last one, or "" when the table is
	 * empty.
	 */
	public String getOrgName() {
		SQLiteDatabase db = null;
		String orgName = "";
		String query = "SELECT * FROM " + TABLE_MST_ORGANIZATION;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						orgName = cursor.getString(cursor
								.getColumnIndex("orgName"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return orgName;
	}

	/**
	 * Returns the status name for an id, or "" when the id is unknown or the query fails.
	 */
	public String getStatus(int id) {
		SQLiteDatabase db = null;
		String name = "";
		String query = "SELECT * FROM " + TABLE_MST_STATUS + " WHERE iID = "
				+ id;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						name = cursor.getString(cursor.getColumnIndex("status"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return name;
	}

	/**
	 * Reverse of getStatus: the name is bound as a parameter and the last matching iID wins. The
	 * result is 0 when nothing matches, which getMSTStatusList also uses for "All".
	 */
	public double getStatusId(String statusName) {
		SQLiteDatabase db = null;
		double statusId = 0;
		String query = "SELECT * FROM " + TABLE_MST_STATUS
				+ " WHERE status = ?";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, new String[] { statusName });
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						statusId = cursor.getDouble(cursor
								.getColumnIndex("iID"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return statusId;
	}

	/**
	 * Builds a display profile. The title becomes "" when it is null or the text "null". fullName
	 * joins first and last name with a space, and each missing part, null or "null", is replaced
	 * by "NA". Example: first name present and last name null gives "<first> NA".
	 */
	public Employee getEmployeeBasicInfo(double id) {
		Employee employee = new Employee();
		String selectQuery = "SELECT * FROM " + TABLE_MST_EMPLOYEE
				+ " t1 LEFT OUTER JOIN " + TABLE_MST_EMPLOYEE_TITLE + " t2 "
				+ "ON t1.titleID = t2.iID " + "WHERE t1.iID = " + id;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						employee.setTitle(c.getString(c.getColumnIndex("title")));
						employee.setFirstName(c.getString(c
								.getColumnIndex("firstName")));
						employee.setLastName(c.getString(c
								.getColumnIndex("lastName")));
						employee.setAddress(c.getString(c
								.getColumnIndex("address")));
						employee.setEmail(c.getString(c.getColumnIndex("email")));

						employee
								.setTitle((employee.getTitle() != null && !"null"
										.equalsIgnoreCase(employee.getTitle())) ? employee
										.getTitle() : "");

						employee
								.setFullName(((employee.getFirstName() != null && !"null"
										.equalsIgnoreCase(employee.getFirstName())) ? employee
										.getFirstName() : "NA")
										+ " "
										+ ((employee.getLastName() != null && !"null"
												.equalsIgnoreCase(employee.getLastName())) ? employee
												.getLastName()
												: "NA"));

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return employee;

	}

	/**
	 * Returns how many organization rows name empId as caseAdminUser, so any value above 0 means
	 * the employee is a case admin.
	 */
	public int isAdminUser(double empId) {
		String selectQuery = "SELECT * FROM " + TABLE_MST_ORG
				+ " WHERE caseAdminUser = " + empId;
		int size = 0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			size = db.rawQuery(selectQuery, null).getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return size;
	}

	/**
	 * Returns secondaryEmail from the last organization row, or "" when the table is empty.
	 */
	public String getSecondEmail() {
		String selectQuery = "SELECT secondaryEmail FROM " + TABLE_MST_ORG;
		String email = "";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						email = cursor.getString(cursor
								.getColumnIndex("secondaryEmail"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return email;
	}

	/**
	 * Defaults to "#FFFFFF" when the status id has no row. A row whose colorCode is NULL returns
	 * null instead of the default.
	 */
	public String getStatusButtonColorCode(double statusId) {
		String colorCode = "#FFFFFF";
		String selectQuery = "SELECT colorCode FROM " + TABLE_MST_STATUS
				+ " WHERE iID = " + statusId;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						colorCode = cursor.getString(cursor
								.getColumnIndex("colorCode"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return colorCode;
	}

	/**
	 * Resolves the note-type id named 'GuestFeedback' and returns 0 when it is absent. Feedback
	 * note queries then filter on noteID = 0.0 and match nothing real.
	 */
	public double getFeedbackNoteId() {
		double autoId = 0;
		String selectQuery = "SELECT * FROM " + TABLE_MST_NOTE_TYPE
				+ " WHERE noteName = 'GuestFeedback'";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						autoId = cursor.getDouble(cursor.getColumnIndex("iID"));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return autoId;
	}

	/**
	 * Same lookup for the 'GuestComplaint' note type. Every complaint note query calls this while
	 * building its SQL, so each of them costs one extra query.
	 */
	public double getComplaintNoteId() {
		SQLiteDatabase db = null;
		double autoId = 0;
		String selectQuery = "SELECT * FROM " + TABLE_MST_NOTE_TYPE
				+ " WHERE noteName = 'GuestComplaint'";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						autoId = cursor.getDouble(cursor.getColumnIndex("iID"));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return autoId;
	}

	/**
	 * Feedback rows key on the column "id", not "iID". parseDouble runs before the try and throws
	 * NumberFormatException for non-numeric input. The result is an empty Feedback when nothing
	 * matches. noteCount and lastModified are left unset here.
	 */
	public Feedback getFeedbackDetail(String feedbackId) {
		String selectQuery = "SELECT * FROM " + TABLE_TRN_FEEDBACK
				+ " t1 LEFT OUTER JOIN " + TABLE_MST_LOCATION + " t2 "
				+ "ON t1.locationID = t2.iID " + "WHERE t1.id = "
				+ Double.parseDouble(feedbackId);
		Feedback feedback = new Feedback();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						double iID = cursor.getDouble(cursor.getColumnIndex("id"));
						double accessID = cursor.getDouble(cursor.getColumnIndex("accessID"));
						double feedbackTypeID = cursor.getDouble(cursor.getColumnIndex("feedbackTypeID"));
						double createdEmpID = cursor.getDouble(cursor.getColumnIndex("createdEmpID"));
						double locationID = cursor.getDouble(cursor.getColumnIndex("locationID"));
						double feedbackQuestionID = cursor.getDouble(cursor.getColumnIndex("feedbackQuestionID"));
						String shareFeedback = cursor.getString(cursor.getColumnIndex("shareFeedback"));
						String feedbackStr = cursor.getString(cursor.getColumnIndex("feedback"));
						String feedbackOSAT = cursor.getString(cursor.getColumnIndex("feedbackOSAT"));
						String feedbackDate = cursor.getString(cursor.getColumnIndex("feedbackDate"));
						int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
						String city = cursor.getString(cursor.getColumnIndex("city"));
						String state = cursor.getString(cursor.getColumnIndex("state"));
						String address = cursor.getString(cursor.getColumnIndex("address1"));
						String pc = cursor.getString(cursor.getColumnIndex("pcNumber"));

						feedback.setiID(iID);
						feedback.setShareFeedback(shareFeedback);
						feedback.setAccessID(accessID);
						feedback.setCreatedEmpID(createdEmpID);
						feedback.setFeedback(feedbackStr);
						feedback.setFeedbackQuestionID(feedbackQuestionID);
						feedback.setFeedbackTypeID(feedbackTypeID);
						feedback.setFeedbackOSAT(feedbackOSAT);
						feedback.setFeedbackDate(feedbackDate);
						feedback.setLocationID(locationID);
						feedback.setReadStatus((readStatus > 0) ? true : false);
						feedback.setPc(pc);
						feedback.setAddress(address);
						feedback.setCity(city);
						feedback.setState(state);
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return feedback;
	}

	/**
	 * rating 0 or less lists all feedback in the date window. A positive rating matches
	 * feedbackOSAT as text. Example: 4 adds "t1.feedbackOSAT = '4'".
	 */
	public ArrayList<Feedback> getFeedbackListByRating(int rating, int locationId) {
		ArrayList<Feedback> feedbackList = new ArrayList<Feedback>();

		String selectQuery = (rating > 0) ? "SELECT * FROM "
				+ TABLE_TRN_FEEDBACK + " t1 LEFT OUTER JOIN "
				+ TABLE_MST_LOCATION + " t2 " + "ON t1.locationID = t2.iID "
				+ "WHERE t1.feedbackOSAT = '" + rating + "' AND feedbackDate"
				+ feedbackDataFilter : "SELECT * FROM " + TABLE_TRN_FEEDBACK
				+ " t1 LEFT OUTER JOIN " + TABLE_MST_LOCATION + " t2 "
				+ "ON t1.locationID = t2.iID WHERE feedbackDate"
				+ feedbackDataFilter;

		if (locationId != 0) {
			// The location filter is added after the date clause. Example: 12 appends " AND
			// t1.locationID = '12'".
			selectQuery += " AND t1.locationID = '" + locationId + "'";
		}

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						// Iterate to get FeedbacksList
						double iID = cursor.getDouble(cursor.getColumnIndex("id"));
						double accessID = cursor.getDouble(cursor
								.getColumnIndex("accessID"));
						double feedbackTypeID = cursor.getDouble(cursor
								.getColumnIndex("feedbackTypeID"));
						double createdEmpID = cursor.getDouble(cursor
								.getColumnIndex("createdEmpID"));
						double locationID = cursor.getDouble(cursor
								.getColumnIndex("locationID"));
						double feedbackQuestionID = cursor
								.getDouble(cursor
										.getColumnIndex("feedbackQuestionID"));
						String shareFeedback = cursor.getString(cursor
								.getColumnIndex("shareFeedback"));
						String feedbackStr = cursor.getString(cursor
								.getColumnIndex("feedback"));
						String feedbackOSAT = cursor.getString(cursor
								.getColumnIndex("feedbackOSAT"));
						String feedbackDate = cursor.getString(cursor
								.getColumnIndex("feedbackDate"));
						int readStatus = cursor.getInt(cursor
								.getColumnIndex("readStatus"));
						String city = cursor
								.getString(cursor.getColumnIndex("city"));
						String state = cursor.getString(cursor
								.getColumnIndex("state"));
						String address = cursor.getString(cursor
								.getColumnIndex("address1"));
						String pc = cursor.getString(cursor
								.getColumnIndex("pcNumber"));
						String lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));

						Feedback feedback = new Feedback();
						feedback.setiID(iID);
						feedback.setShareFeedback(shareFeedback);
						feedback.setAccessID(accessID);
						feedback.setCreatedEmpID(createdEmpID);
						feedback.setFeedback(feedbackStr);
						feedback.setFeedbackQuestionID(feedbackQuestionID);
						feedback.setFeedbackTypeID(feedbackTypeID);
						feedback.setFeedbackOSAT(feedbackOSAT);
						feedback.setFeedbackDate(feedbackDate);
						feedback.setLocationID(locationID);
						// Each row triggers getFeedbackNoteCount, which itself runs the note-type
						// lookup, so every feedback item costs two more queries.
						feedback.setNoteCount(getFeedbackNoteCount(iID));
						feedback.setReadStatus((readStatus > 0) ? true : false);
						feedback.setPc(pc);
						feedback.setAddress(address);
						feedback.setCity(city);
						feedback.setState(state);
						lastModified = (lastModified == null) ? "" : lastModified; 
						feedback.setLastModifiedTime(lastModified);

						// adding feedback to FeedbackList
						feedbackList.add(feedback);
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return feedbackList;
	}

	/**
	 * The values come from the feedback rows of this type joined to the type table, and the last
	 * row wins. When no feedback of this type exists, the result is an empty FeedbackType even if
	 * the type row is present.
	 */
	public FeedbackType getFeedbackType(double feedbackTypeID) {

		FeedbackType fb = new FeedbackType();
		String selectQuery = "SELECT * FROM " + TABLE_TRN_FEEDBACK
				+ " t1 LEFT OUTER JOIN " + TABLE_MST_FEEDBACK_TYPE + " t2 "
				+ "ON t1.feedbackTypeID = t2.iID "
				+ "WHERE t1.feedbackTypeID = " + feedbackTypeID;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {

						double iID = cursor
								.getDouble(cursor.getColumnIndex("iID"));
						String showDirectReportLink = cursor.getString(cursor
								.getColumnIndex("showDirectReportLink"));
						int sequence = cursor
								.getInt(cursor.getColumnIndex("sequence"));
						String shareFeedback = cursor.getString(cursor
								.getColumnIndex("shareFeedback"));
						String feedbackName = cursor.getString(cursor
								.getColumnIndex("feedbackName"));
						String shareType = cursor.getString(cursor
								.getColumnIndex("shareType"));
						String feedbackType = cursor.getString(cursor
								.getColumnIndex("feedbackType"));
						String feedbackFor = cursor.getString(cursor
								.getColumnIndex("feedbackFor"));
						String shareFeedbackName = cursor.getString(cursor
								.getColumnIndex("shareFeedbackName"));
						String appAccess = cursor.getString(cursor
								.getColumnIndex("appAccess"));

						fb.setiID(iID);
						fb.setFeedbackType(feedbackType);
						fb.setAppAccess(appAccess);
						fb.setFeedbackName(feedbackName);
						fb.setSequence(sequence);
						fb.setShareFeedbackName(shareFeedbackName);
						fb.setShareFeedback(shareFeedback);
						fb.setFeedbackFor(feedbackFor);
						fb.setShareType(shareType);
						fb.setShowDirectReportLink(showDirectReportLink);
						// Adds the unread count for the type id read from the joined row,
						// truncated to int.
						fb.setUnReadFeedbackCount(getTotalUnreadFeedbackCounts((int) iID));
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return fb;
	}

	/**
	 * feedbackTypeID 0 lists every type inside the feedback date window. Any other value restricts
	 * the list to that type. Rows come back in cursor order.
	 */
	public ArrayList<Feedback> getFeedbackList(double feedbackTypeID) {

		ArrayList<Feedback> feedbackList = new ArrayList<Feedback>();
		String selectQuery = (feedbackTypeID != 0) ? "SELECT * FROM "
				+ TABLE_TRN_FEEDBACK + " t1 LEFT OUTER JOIN "
				+ TABLE_MST_LOCATION + " t2 " + "ON t1.locationID = t2.iID "
				+ "WHERE t1.feedbackTypeID = " + feedbackTypeID
				+ " AND feedbackDate" + feedbackDataFilter : "SELECT * FROM "
				+ TABLE_TRN_FEEDBACK + " t1 LEFT OUTER JOIN "
				+ TABLE_MST_LOCATION + " t2 "
				+ "ON t1.locationID = t2.iID WHERE feedbackDate"
				+ feedbackDataFilter;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						// Iterate to get FeedbacksList
						double iID = cursor.getDouble(cursor.getColumnIndex("id"));
						double accessID = cursor.getDouble(cursor
								.getColumnIndex("accessID"));
						double typeID = cursor.getDouble(cursor
								.getColumnIndex("feedbackTypeID"));
						double createdEmpID = cursor.getDouble(cursor
								.getColumnIndex("createdEmpID"));
						double locationID = cursor.getDouble(cursor
								.getColumnIndex("locationID"));
						double feedbackQuestionID = cursor
								.getDouble(cursor
										.getColumnIndex("feedbackQuestionID"));
						String shareFeedback = cursor.getString(cursor
								.getColumnIndex("shareFeedback"));
						String feedbackStr = cursor.getString(cursor
								.getColumnIndex("feedback"));
						String feedbackOSAT = cursor.getString(cursor
								.getColumnIndex("feedbackOSAT"));
						String feedbackDate = cursor.getString(cursor
								.getColumnIndex("feedbackDate"));
						int readStatus = cursor.getInt(cursor
								.getColumnIndex("readStatus"));
						String city = cursor
								.getString(cursor.getColumnIndex("city"));
						String state = cursor.getString(cursor
								.getColumnIndex("state"));
						String address = cursor.getString(cursor
								.getColumnIndex("address1"));
						String pc = cursor.getString(cursor
								.getColumnIndex("pcNumber"));
						String lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
						
						Feedback feedback = new Feedback();
						feedback.setiID(iID);
						feedback.setShareFeedback(shareFeedback);
						feedback.setAccessID(accessID);
						feedback.setCreatedEmpID(createdEmpID);
						feedback.setFeedback(feedbackStr);
						feedback.setFeedbackQuestionID(feedbackQuestionID);
						feedback.setFeedbackTypeID(typeID);
						feedback.setFeedbackOSAT(feedbackOSAT);
						feedback.setFeedbackDate(feedbackDate);
						feedback.setLocationID(locationID);
						feedback.setReadStatus((readStatus > 0) ? true : false);
						feedback.setPc(pc);
						feedback.setAddress(address);
						feedback.setCity(city);
						feedback.setState(state);
						// Loads the user-note count for this feedback id through a separate query.
						feedback.setNoteCount(getFeedbackNoteCount(iID));
						lastModified = (lastModified == null) ? "" : lastModified; 
						feedback.setLastModifiedTime(lastModified);

						// adding feedback to FeedbackList
						feedbackList.add(feedback);

					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return feedbackList;
	}

	/**
	 * Counts one activity's complaint notes whose icon is Constant.TrnNoteTypeUserNote.
	 */
	public int getComplaintNoteCount(double actId) {
		int noteCount = 0;
		String selectQuery = "SELECT * FROM " + TABLE_TRN_NOTES
				+ " WHERE noteActivityID = " + actId + " AND iconID = "
				+ Constant.TrnNoteTypeUserNote + " AND noteID = "
				+ getComplaintNoteId();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			noteCount = db.rawQuery(selectQuery, null).getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return noteCount;
	}

	/**
	 * Counts one activity's feedback notes whose icon is Constant.TrnNoteTypeUserNote.
	 */
	public int getFeedbackNoteCount(double feedbackActId) {
		int noteCount = 0;
		String selectQuery = "SELECT * FROM " + TABLE_TRN_NOTES
				+ " WHERE noteActivityID = " + feedbackActId + " AND iconID = "
				+ Constant.TrnNoteTypeUserNote + " AND noteID = "
				+ getFeedbackNoteId();
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			noteCount = db.rawQuery(selectQuery, null).getCount();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return noteCount;
	}

	/**
	 * Builds the case list query in three layers. The first is an optional unread prefix. The
	 * second is one primary filter: statusId wins over filterValue, then ESCALATED, then FYI, then
	 * the date window alone. The third is a location filter, or a responsible-user filter when
	 * locationId is 0. filterValue must be non-null whenever statusId is 0, because
	 * equalsIgnoreCase on it runs outside the try.
	 */
	public ArrayList<Complaint> getAllComplaints(final String filterValue,
			double statusId, boolean unreadComplaitFilter, int locationId, int resUserId) {

		// Adding complaints to the list
		ArrayList<Complaint> CaseList = new ArrayList<Complaint>();

		// Select All Query
		String selectQuery = "";
		// The unread variant ends with "AND " so the primary filter added below completes the
		// WHERE clause.
		if (unreadComplaitFilter) {
			selectQuery = "SELECT t1.*, t2.address1,t2.city,t2.state,t2.pcNumber, t3.status,t3.colorCode,"
					+ "t6.firstName,t6.lastName "
					+ "FROM "
					+ TABLE_TRN_PLANS
					+ " as t1 "
					+ "left join "
					+ TABLE_MST_LOCATION
					+ " as t2 "
					+ "on "
					+ "t1.locationID = t2.iID "
					+ "left join "
					+ TABLE_MST_STATUS
					+ " as t3 "
					+ "on "
					+ "t1.statusID = t3.iID "
					+ "left join "
					+ TABLE_MST_EMPLOYEE
					+ " as t6 "
					+ "on "
					+ "t1.resUserID = t6.iID " + "WHERE readStatus = 0 AND ";
		} else {
			selectQuery = "SELECT t1.*, t2.address1,t2.city,t2.state,t2.pcNumber, t3.status,t3.colorCode,"
					+ "t6.firstName,t6.lastName "
					+ "FROM "
					+ TABLE_TRN_PLANS
					+ " as t1 "
					+ "left join "
					+ TABLE_MST_LOCATION
					+ " as t2 "
					+ "on "
					+ "t1.locationID = t2.iID "
					+ "left join "
					+ TABLE_MST_STATUS
					+ " as t3 "
					+ "on "
					+ "t1.statusID = t3.iID "
					+ "left join "
					+ TABLE_MST_EMPLOYEE
					+ " as t6 "
					+ "on "
					+ "t1.resUserID = t6.iID WHERE ";
		}
		// Example: unread true, statusId 0, filterValue ESCALATED and locationId 5 produce "...
		// WHERE readStatus = 0 AND t1.accessID > 0 AND t1.locationID = '5'". The escalated branch
		// is the only one without the date window.
		if (statusId != 0) {
			selectQuery += " statusID = " + statusId + " AND t1.createdDate"
					+ dataFilter;
		} else if (filterValue.equalsIgnoreCase(Constant.ESCALATED)) {
			selectQuery += " t1.accessID > 0";
		} else if(filterValue.equalsIgnoreCase(Constant.FYI)) {
			selectQuery += " t1.fyi = 1 AND t1.createdDate"
					+ dataFilter;
		}else {
			selectQuery += " t1.createdDate" + dataFilter;
		}

		// locationId takes precedence. A non-zero resUserId is applied only when locationId is 0.
		if (locationId != 0) {
			selectQuery += " AND t1.locationID = '" + locationId + "'";
		} else if (resUserId != 0) {
			selectQuery += " AND t1.resUserID = '" + resUserId + "'";
		}

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						// Iterate to get each Complaint
						double iID = cursor.getDouble(cursor.getColumnIndex("iID"));
						double empID = cursor.getDouble(cursor
								.getColumnIndex("empID"));
						int statusID = cursor.getInt(cursor
								.getColumnIndex("statusID"));
						String tktCaseNumber = cursor.getString(cursor
								.getColumnIndex("tktCaseNumber"));
						String tktSubject = cursor.getString(cursor
								.getColumnIndex("tktSubject"));
						String tktAssignedTo = cursor.getString(cursor
								.getColumnIndex("tktAssignedTo"));
						
						int accessId = cursor.getInt(cursor
								.getColumnIndex("accessID"));
						
						String tktHtmlBody = cursor.getString(cursor
								.getColumnIndex("tktHtmlBody"));
						double locationID = cursor.getDouble(cursor
								.getColumnIndex("locationID"));
						String comments = cursor.getString(cursor
								.getColumnIndex("comments"));
						String createdDate = cursor.getString(cursor
								.getColumnIndex("createdDate"));
						String actionItem = cursor.getString(cursor
								.getColumnIndex("actionItem"));
						double resUserID = cursor.getDouble(cursor
								.getColumnIndex("resUserID"));
						int readStatus = cursor.getInt(cursor
								.getColumnIndex("readStatus"));
						String status = cursor.getString(cursor
								.getColumnIndex("status"));
						String pc = cursor.getString(cursor
								.getColumnIndex("pcNumber"));
						String statusColorCode = cursor.getString(cursor
								.getColumnIndex("colorCode"));

						int fyiValue = cursor.getInt(cursor.getColumnIndex("fyi"));
						int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
						String resUserFirstName = cursor.getString(cursor
								.getColumnIndex("firstName"));

						String resUserLastName = cursor.getString(cursor
								.getColumnIndex("lastName"));
						String lastModifiedTime = cursor.getString(cursor
										.getColumnIndex("lastModified"));
						resUserFirstName = (resUserFirstName == null) ? ""
								: resUserFirstName;

						resUserLastName = (resUserLastName == null) ? ""
								: resUserLastName;

						// Missing names become "", so a case with no responsible employee gets a
						// resUserName of a single space.
						String resUserName = resUserFirstName + " "
								+ resUserLastName;

						Complaint complaint = new Complaint();
						complaint.setiID(iID);
						complaint.setEmpID(empID);
						complaint.setStatusID(statusID);
						complaint.setTktCaseNumber(tktCaseNumber);
						complaint.setComments(comments);
						complaint.setActionItem(actionItem);
						complaint.setCreatedDate(createdDate);
						complaint.setTktAssignedTo(tktAssignedTo);
						complaint.setTktHtmlBody(tktHtmlBody);
						complaint.setLocationID(locationID);
						complaint.setResUserID(resUserID);
						complaint.setTktSubject(tktSubject);
						complaint.setStatus(status);
						complaint.setPc(pc);
						complaint.setStatusColorCode(statusColorCode);
						// Runs an extra employee lookup per case. A result of 0 means the
						// responsible user is not in the local employee table.
						complaint.setCheckForAssign(containUserInTable(complaint
								.getResUserID()));
						complaint.setResUserName(resUserName);
						complaint.setReadFlag((readStatus > 0) ? true : false);
						// Escalated uses the same accessID > 0 rule as
						// getEscalatedComplaintsCounts.
						complaint.setEscalated((accessId > 0) ? true : false);
						complaint.setFyi((fyiValue > 0)? true:false);
						// getComplaintNoteCount issues two more queries per case, one for the note
						// type and one for the count.
						complaint.setNoteCount(getComplaintNoteCount(iID));
						lastModifiedTime = (lastModifiedTime == null) ? "" : lastModifiedTime; 
						complaint.setLastModifiedTime(lastModifiedTime);
						complaint.setAttachmentCount(attachmentCount);
						// adding cases to CaseList
						CaseList.add(complaint);
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}
		return CaseList;
	}

	/**
	 * Returns name and replyBody for templates of one reply type, in cursor order. Other columns
	 * are not copied.
	 */
	public ArrayList<ReplyTemplates> getTemplates(double type) {

		ArrayList<ReplyTemplates> replyTemplatesList = new ArrayList<ReplyTemplates>();

		String selectQuery = "SELECT * FROM " + TABLE_MST_REPLY_TEMPLATES
				+ " WHERE replyTypeID = " + type;

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			Cursor c = db.rawQuery(selectQuery, null);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					do {
						ReplyTemplates replyTemplates = new ReplyTemplates();
						String replyBody = c
								.getString(c.getColumnIndex("replyBody"));
						String name = c.getString(c.getColumnIndex("name"));
						replyTemplates.setName(name);
						replyTemplates.setReplyBody(replyBody);

						// adding template to replyTemplatesList
						replyTemplatesList.add(replyTemplates);

					} while (c.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		}

		return replyTemplatesList;
	}

	/**
	 * Saves one credential row. CONFLICT_REPLACE means that when the row breaks a unique or
	 * primary-key constraint defined in the shipped schema, the old row is deleted and this one
	 * inserted. Returns the new row id, or -1 on failure.
	 */
	public Long insertCred(String userId, String password, String accessId,
			String firstName, String lastName) {
		long value = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cValues = new ContentValues();
		cValues.put("userId", userId);
		cValues.put("password", password);
		cValues.put("accessId", accessId);
		cValues.put("firstName", firstName);
		cValues.put("lastName", lastName);
		value = db.insertWithOnConflict(CREDENTIAL_TABLE, null, cValues,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return value;
	}

	/**
	 * Returns every saved credential row in cursor order. A failure is logged at debug level and
	 * yields the rows collected so far.
	 */
	public ArrayList<LoggedUser> getCred() {
		ArrayList<LoggedUser> list = new ArrayList<LoggedUser>();
		try {

			String selectQuery = "SELECT  * FROM " + CREDENTIAL_TABLE;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						LoggedUser loggedUser = new LoggedUser();
						loggedUser.setUserId(cursor.getString(cursor
								.getColumnIndex("userId")));
						loggedUser.setPassword(cursor.getString(cursor
								.getColumnIndex("password")));
						loggedUser.setAccessId(cursor.getString(cursor
								.getColumnIndex("accessId")));
						loggedUser.setFirstName(cursor.getString(cursor
								.getColumnIndex("firstName")));
						loggedUser.setLastName(cursor.getString(cursor
								.getColumnIndex("lastName")));
						list.add(loggedUser);
					} while (cursor.moveToNext());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Deletes the rows whose userId equals the argument with plain "=", without the LOWER()
	 * matching that getUserCred uses. A null userId becomes the text "null". Returns the number of
	 * rows deleted.
	 */
	public int deleteIndCred(String userId) {
		SQLiteDatabase db = this.getWritableDatabase();
		int deletedRows = db.delete(CREDENTIAL_TABLE, "userId" + "=?",
				new String[] { userId + "" });
		db.close();
		return deletedRows;
	}

}
