/*
 * Applies a server sync response to the local SQLite database: the body is a JSON array whose
 * elements each name a target table, an action and positional values col1, col2 and so on.
 * parseServerResponse opens one writable connection from DatabaseHandler and starts a transaction.
 * It then walks the array in order, matches each tableName case-insensitively against
 * DatabaseHandler's table constants, and maps the positional values onto that table's column
 * names. Each matched record ends in insertData, updateData or deleteData on that same connection,
 * so later records see earlier ones, and the transaction commits only if the whole array is
 * applied. When Constant.STATUS_CODE is not 200, nothing is written and the body is only parsed as
 * an error object.
 */
package com.welvozo.workpulse.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both fields are written by parseServerResponse and shared by every call on the same instance.
 */
public class Parser {

	/**
	 * Set from the argument of each parseServerResponse call; the note branch builds its second
	 * helper from the method parameter, not from this field.
	 */
	private Context context;
	/**
	 * Result code returned by parseServerResponse; it starts as "0" and only the JSONException
	 * handler assigns "1".
	 */
	String anyError = "0";

	/**
	 * Parses the response and writes each record to its table inside one transaction. A JSON error
	 * is logged, nothing is applied and the result is "1"; otherwise the result is "0".
	 */
	public String parseServerResponse(Context context, String response) {

		// A new helper and connection are made for each call. The connection is closed before the
		// method returns, explicitly on the null path and through the finally block on every other
		// path.
		DatabaseHandler databaseHandler = new DatabaseHandler(context);
		SQLiteDatabase sqliteDatabase = databaseHandler.getWritableDatabase();
		// Every write for this response goes through this one connection inside this one
		// transaction, so the writes become visible together, or not at all, when the transaction
		// ends in the finally block.
		sqliteDatabase.beginTransactionNonExclusive();

		this.context = context;

		// A null response returns before the try block, so the finally block never runs for it.
		// The transaction is ended here without being marked successful, which rolls it back, and
		// the connection is closed by hand.
		if (response == null) {
			sqliteDatabase.endTransaction();
			sqliteDatabase.close();
			return anyError;
		}

		try {
			// The branch depends on the static Constant.STATUS_CODE rather than on an argument, so
			// it must already hold the status of this response when the method is called. On a
			// non-200 status the body must be a JSON object with a "message" key, and the value
			// itself is not kept. A body of any other shape throws JSONException and yields "1"; a
			// well-formed one commits an empty transaction.
			if (Constant.STATUS_CODE != 200) {
				new JSONObject(response).getString("message");
			} else {

				// On status 200 the body must be a JSON array; an object or non-JSON text throws
				// here, before any write. An empty array skips the loop and commits an empty
				// transaction.
				JSONArray jsonarray = new JSONArray(response);

				// Records are applied in array order on one connection, so order matters: an
				// Insert of iID 7 followed by a Delete of iID 7 removes it again, while the
				// reverse order ends with the insert.
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonObj = jsonarray.getJSONObject(i);
					// tableName and action are required in every record; a missing one throws
					// JSONException and rolls back every record, including earlier ones. A table
					// name that matches none of the branches below is skipped without error.
					String sTableName = jsonObj.getString("tableName");

					// Actions are compared ignoring case. In most branches "Delete" removes by
					// key, while any other value builds the row first and only "Insert" or
					// "Update" writes it, so an unknown action such as "Merge" still needs every
					// column present yet changes nothing.
					String sAction = jsonObj.getString("action");
					ContentValues values;
					// Sync-marker branch: the only branch that tolerates a missing col1. Only the
					// "Sync" action writes, always through insertData and never updateData; any
					// other action builds the value and drops it.
					if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_LastSyncRecNumber)) {

						values = new ContentValues();
						String last_sync_record = "0";
						try {
							last_sync_record = jsonObj.getString("col1");
						} catch (Exception ex) {
							// keep the default of "0" when col1 is missing
						}
						// A col1 of "12345" is stored as 12345.0. A col1 that is present but not
						// numeric makes parseDouble throw NumberFormatException. The JSONException
						// handler does not catch that, and the finally block rolls every record
						// back before the exception leaves this method.
						values.put("last_sync_record",
								Double.parseDouble(last_sync_record));

						if (sAction.equalsIgnoreCase("Sync")) {
							databaseHandler.insertData(values, sTableName,
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_TRN_PLANS)) {
						// Plan branch: col1 to col28 map by position, and col1 also serves as the
						// key for Update and Delete. When editing these puts, keep each colN with
						// its column, since nothing else ties them together.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("planTypeID",
									jsonObj.getString("col2"));
							values.put("locationID",
									jsonObj.getString("col3"));
							values.put("empID",
									jsonObj.getString("col4"));
							// getInt accepts a JSON number or a numeric string such as "3", giving
							// 3; a value like "abc" throws JSONException and rolls back the whole
							// response. The same holds for col10, col11 and col26 below.
							values.put("accessID",
									jsonObj.getInt("col5"));
							values.put("actionItem",
									jsonObj.getString("col6"));
							values.put("resUserID",
									jsonObj.getString("col7"));
							values.put("createdDate",
									jsonObj.getString("col8"));
							values.put("dueDate",
									jsonObj.getString("col9"));
							values.put("initialResolution",
									jsonObj.getInt("col10"));
							values.put("statusID",
									jsonObj.getInt("col11"));
							values.put("tktHtmlBody",
									jsonObj.getString("col12"));
							values.put("tktCustEmail",
									jsonObj.getString("col13"));
							values.put("tktCustHomePhone",
									jsonObj.getString("col14"));
							values.put("tktCustWorkPhone",
									jsonObj.getString("col15"));
							values.put("tktCustCellPhone",
									jsonObj.getString("col16"));
							values.put("tktCustName",
									jsonObj.getString("col17"));
							values.put("priority",
									jsonObj.getString("col18"));
							values.put("comments",
									jsonObj.getString("col19"));
							values.put("tktAssignedTo",
									jsonObj.getString("col20"));
							values.put("tktEmailFrom",
									jsonObj.getString("col21"));
							values.put("tktCaseNumber",
									jsonObj.getString("col22"));
							values.put("tktSubject",
									jsonObj.getString("col23"));
							values.put("tktEmailTo",
									jsonObj.getString("col24"));
							values.put("tktEmailCC",
									jsonObj.getString("col25"));
							values.put("fyi",
									jsonObj.getInt("col26"));
							values.put("lastModified",
									jsonObj.getString("col27"));
							values.put("attachmentCount",
									jsonObj.getString("col28"));
							// readStatus is not taken from the record: every inserted or updated
							// plan is stored with 0, so a server update resets it even when the
							// local row held another value.
							values.put("readStatus", 0);

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								// The key is col1, the same value already put as iID, so an update
								// never changes a plan's iID.
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							// A Delete reads only col1, so a delete record needs no columns beyond
							// tableName, action and col1.
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_TRN_NOTES)) {
						// Note branch: col1 to col9 map by position. col3 is both the note's
						// noteActivityID and the iID of the plan whose readStatus is reset below.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("noteID",
									jsonObj.getString("col2"));
							values.put("noteActivityID",
									jsonObj.getString("col3"));
							values.put("empID",
									jsonObj.getString("col4"));
							values.put("notes",
									jsonObj.getString("col5"));
							values.put("notesDate",
									jsonObj.getString("col6"));
							values.put("accessID",
									jsonObj.getString("col7"));
							values.put("empName",
									jsonObj.getString("col8"));
							values.put("iconID",
									jsonObj.getString("col9"));

							// reset the read flag of the plan this note belongs to
							ContentValues values_readStatus = new ContentValues();
							values_readStatus.put("readStatus", 0);
							// The second helper is built from the method's context parameter, but
							// the update is handed the shared sqliteDatabase, so it joins the same
							// transaction and is rolled back with everything else on failure.
							DatabaseHandler databaseHandler1 = new DatabaseHandler(
									context);
							// This runs before the action check, so it fires for Insert, Update
							// and any unknown non-Delete action, but not for Delete. It also runs
							// before the note itself is written.
							databaseHandler1.updateData(
									DatabaseHandler.TABLE_TRN_PLANS,
									values_readStatus,
									"iID = ?",
									jsonObj.getString("col3"),
									sqliteDatabase);

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_STATUS)) {

						// Status branch: four positional columns, keyed by iID.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("status",
									jsonObj.getString("col2"));

							// col3 becomes an int, so "4" is stored as 4. This catch takes any
							// Exception, so a missing col3 (JSONException) or a value like "4.5"
							// (NumberFormatException) is only logged. values then has no sequence
							// key and processing goes on, unlike the record's other columns, whose
							// absence aborts the response.
							try {
								values.put("sequence",
										Integer.parseInt(jsonObj
												.getString("col3")));
							} catch (Exception ex) {
								Log.e("Parser",
										"### " + ex.getMessage());
							}

							values.put("colorCode",
									jsonObj.getString("col4"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {

								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}

					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_APPENDIX)) {
						// Appendix branch: six positional columns, stored under this table's own
						// capitalised names (AppId, AppendixName, Url, Sequence, Status), while
						// the key stays iID.
						if (!sAction.equalsIgnoreCase("Delete")) {
							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("AppId",
									jsonObj.getString("col2"));
							values.put("AppendixName",
									jsonObj.getString("col3"));
							values.put("Url",
									jsonObj.getString("col4"));
							// Sequence is stored as the string col5 holds; unlike the status
							// table, no integer parse is attempted.
							values.put("Sequence",
									jsonObj.getString("col5"));
							values.put("Status",
									jsonObj.getString("col6"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}
						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}

					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_PLAN_TYPE)) {
						// Plan-type branch: col1 is the key and col2 the name.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("planTypeName",
									jsonObj.getString("col2"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_ORGANIZATION)) {
						// Organization branch: col1 to col16 map by position. Each is read with
						// getString, so a record lacking any of them aborts the whole response,
						// not just this record.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("accessID",
									jsonObj.getString("col2"));
							values.put("orgName",
									jsonObj.getString("col3"));
							values.put("contactPerson",
									jsonObj.getString("col4"));
							values.put("address1",
									jsonObj.getString("col5"));
							values.put("address2",
									jsonObj.getString("col6"));
							values.put("city",
									jsonObj.getString("col7"));
							values.put("state",
									jsonObj.getString("col8"));
							values.put("zip",
									jsonObj.getString("col9"));
							values.put("workPhone",
									jsonObj.getString("col10"));
							values.put("cellPhone",
									jsonObj.getString("col11"));
							values.put("fax",
									jsonObj.getString("col12"));
							values.put("email",
									jsonObj.getString("col13"));
							values.put("status",
									jsonObj.getString("col14"));
							values.put("secondaryEmail",
									jsonObj.getString("col15"));
							values.put("caseAdminUser",
									jsonObj.getString("col16"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_NOTE_TYPE)) {
						// Note-type branch: sequence is stored as the string in col4, with no
						// numeric parse.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("noteName",
									jsonObj.getString("col2"));
							values.put("noteColor",
									jsonObj.getString("col3"));
							values.put("sequence",
									jsonObj.getString("col4"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_LOCATION)) {
						// Location branch: col1 to col10 map by position, keyed by iID.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("locationName",
									jsonObj.getString("col2"));
							values.put("pcNumber",
									jsonObj.getString("col3"));
							values.put("locationAbbr",
									jsonObj.getString("col4"));
							values.put("locationDesc",
									jsonObj.getString("col5"));
							values.put("email",
									jsonObj.getString("col6"));
							values.put("address1",
									jsonObj.getString("col7"));
							values.put("city",
									jsonObj.getString("col8"));
							values.put("state",
									jsonObj.getString("col9"));
							values.put("isActive",
									jsonObj.getString("col10"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_EMPLOYEE)) {
						// Employee branch: col1 to col14 map by position. homeLocationID,
						// managerID and titleID are stored as given, with no check against the
						// location, employee or title rows.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("userName",
									jsonObj.getString("col2"));
							values.put("firstName",
									jsonObj.getString("col3"));
							values.put("lastName",
									jsonObj.getString("col4"));
							values.put("address",
									jsonObj.getString("col5"));
							values.put("city",
									jsonObj.getString("col6"));
							values.put("state",
									jsonObj.getString("col7"));
							values.put("zip",
									jsonObj.getString("col8"));
							values.put("homePhone",
									jsonObj.getString("col9"));
							values.put("email",
									jsonObj.getString("col10"));
							values.put("homeLocationID",
									jsonObj.getString("col11"));
							values.put("title",
									jsonObj.getString("col12"));
							values.put("managerID",
									jsonObj.getString("col13"));
							values.put("titleID",
									jsonObj.getString("col14"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_APP_DYNA_REPORTS)) {
						// Report branch: eight positional columns, with capitalised column names
						// as in the appendix branch.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("AppId",
									jsonObj.getString("col2"));
							values.put("ReportName",
									jsonObj.getString("col3"));
							values.put("ReportPath",
									jsonObj.getString("col4"));
							values.put("MobileOS",
									jsonObj.getString("col5"));
							values.put("ReportFormFactor",
									jsonObj.getString("col6"));
							values.put("Sequence",
									jsonObj.getString("col7"));
							values.put("Status",
									jsonObj.getString("col8"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_EMPLOYEE_TITLE)) {
						// Employee-title branch: col1 is the key and col2 the title.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();

							values.put("iID",
									jsonObj.getString("col1"));
							values.put("title",
									jsonObj.getString("col2"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_EMPLOYEE_LOCATION)) {
						// Employee-location branch: each row pairs an empID (col2) with a
						// locationID (col3) under its own iID in col1.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();

							values.put("iID",
									jsonObj.getString("col1"));
							values.put("empID",
									jsonObj.getString("col2"));
							values.put("locationID",
									jsonObj.getString("col3"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_FEEDBACK_TYPE)) {
						// Feedback-type branch: col1 to col10 map by position, all stored as
						// strings.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();

							values.put("iID",
									jsonObj.getString("col1"));
							values.put("sequence",
									jsonObj.getString("col2"));
							values.put("showDirectReportLink",
									jsonObj.getString("col3"));
							values.put("shareFeedback",
									jsonObj.getString("col4"));
							values.put("feedbackName",
									jsonObj.getString("col5"));
							values.put("shareType",
									jsonObj.getString("col6"));
							values.put("feedbackType",
									jsonObj.getString("col7"));
							values.put("feedbackFor",
									jsonObj.getString("col8"));
							values.put("shareFeedbackName",
									jsonObj.getString("col9"));
							values.put("appAccess",
									jsonObj.getString("col10"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_MST_GUEST_FEEDBACK_QUESTION)) {
						// Question branch: col1 is the key and col2 the question text.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",
									jsonObj.getString("col1"));
							values.put("questionName",
									jsonObj.getString("col2"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					} else if (sTableName
							.equalsIgnoreCase(DatabaseHandler.TABLE_TRN_FEEDBACK)) {
						// Feedback branch: the key column is id, not iID, and every Update and
						// Delete here matches on "id = ?". col11 is read first for the log line,
						// so a record without it fails before any value is built.
						if (!sAction.equalsIgnoreCase("Delete")) {

							Log.d("Parser", "Last Modified : "+jsonObj.getString("col11"));

							values = new ContentValues();

							values.put("id",
									jsonObj.getString("col1"));
							values.put("accessID",
									jsonObj.getString("col2"));
							values.put("feedbackTypeID",
									jsonObj.getString("col3"));
							values.put("createdEmpID",
									jsonObj.getString("col4"));
							values.put("locationID",
									jsonObj.getString("col5"));
							values.put("feedbackQuestionID",
									jsonObj.getString("col6"));
							values.put("shareFeedback",
									jsonObj.getString("col7"));
							values.put("feedback",
									jsonObj.getString("col8"));
							values.put("feedbackOSAT",
									jsonObj.getString("col9"));
							values.put("feedbackDate",
									jsonObj.getString("col10"));
							values.put("lastModified",
									jsonObj.getString("col11"));
							// As in the plan branch, readStatus is forced to 0 on every insert and
							// update rather than read from the record.
							values.put("readStatus", 0);

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if(sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values, "id = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}

						} else {
							databaseHandler.deleteData(sTableName,
									"id = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					}
					else if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_MST_REPLY_TEMPLATES)) {

						// Reply-template branch: five positional columns, keyed by iID.
						if (!sAction.equalsIgnoreCase("Delete")) {

							values = new ContentValues();
							values.put("iID",jsonObj.getString("col1"));
							values.put("accessID",jsonObj.getString("col2"));
							values.put("replyTypeID",jsonObj.getString("col3"));
							values.put("replyBody",jsonObj.getString("col4"));
							values.put("name",jsonObj.getString("col5"));

							if (sAction.equalsIgnoreCase("Insert")) {
								databaseHandler.insertData(values,
										sTableName, sqliteDatabase);
							} else if (sAction.equalsIgnoreCase("Update")) {
								databaseHandler.updateData(sTableName,
										values,
										"iID = ?",
										jsonObj.getString("col1"),
										sqliteDatabase);
							}
						} else {
							databaseHandler.deleteData(sTableName,
									"iID = ?", jsonObj.getString("col1"),
									sqliteDatabase);
						}
					}
					 else if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_MST_ICON)) {

					        // Icon branch: col1 is the key, col2 the name and col3 the sequence,
					        // stored as a string.
					        if (!sAction.equalsIgnoreCase("Delete")) {

					            values = new ContentValues();
					            values.put("iID",jsonObj.getString("col1"));
					            values.put("name",jsonObj.getString("col2"));
					            values.put("sequence",jsonObj.getString("col3"));

					            if (sAction.equalsIgnoreCase("Insert")) {
					                databaseHandler.insertData(values,
					                        sTableName, sqliteDatabase);
					            } else if (sAction.equalsIgnoreCase("Update")) {
					                databaseHandler.updateData(sTableName,
					                        values,
					                        "iID = ?",
					                        jsonObj.getString("col1"),
					                        sqliteDatabase);
					            }
					        } else {
					            databaseHandler.deleteData(sTableName,
					                    "iID = ?", jsonObj.getString("col1"),
					                    sqliteDatabase);
					        }
					    }

					else if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_MST_REPLY_TYPE)) {

						        // Reply-type branch: col1 is the key and col2 the type name.
						        if (!sAction.equalsIgnoreCase("Delete"))
						        {
						            values = new ContentValues();
						            values.put("iID", jsonObj.getString("col1"));
						            values.put("replyType",jsonObj.getString("col2"));

						            if (sAction.equalsIgnoreCase("Insert")) {
						                databaseHandler.insertData(values,
						                        sTableName, sqliteDatabase);
						            } else if (sAction.equalsIgnoreCase("Update")) {
						                databaseHandler.updateData(sTableName,
						                        values,
						                        "iID = ?",
						                        jsonObj.getString("col1"),
						                        sqliteDatabase);
								        }
						            } else {
						                databaseHandler.deleteData(sTableName,
						                        "iID = ?", jsonObj.getString("col1"),
						                        sqliteDatabase);
						            }
					            }

					else if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_MST_REGION)) {

						        // Region branch: col1 is the key and col2 the region name.
						        if (!sAction.equalsIgnoreCase("Delete"))
						        {
						            values = new ContentValues();
						            values.put("iID",jsonObj.getString("col1"));
						            values.put("regionName",jsonObj.getString("col2"));

						            if (sAction.equalsIgnoreCase("Insert")) {
						                databaseHandler.insertData(values,
						                        sTableName, sqliteDatabase);
						            } else if (sAction.equalsIgnoreCase("Update")) {
						                databaseHandler.updateData(sTableName,
						                        values,
						                        "iID = ?",
						                        jsonObj.getString("col1"),
						                        sqliteDatabase);
								        }
						            } else {
						                databaseHandler.deleteData(sTableName,
						                        "iID = ?", jsonObj.getString("col1"),
						                        sqliteDatabase);
						            }
					            }

					else if (sTableName.equalsIgnoreCase(DatabaseHandler.TABLE_MST_REGION_LOCATION)) {

						        // Region-location branch: each row pairs a regionId (col2) with a
						        // locationId (col3) under its own iID in col1.
						        if (!sAction.equalsIgnoreCase("Delete"))
						        {
						            values = new ContentValues();
						            values.put("iID",jsonObj.getString("col1"));
						            values.put("regionId",jsonObj.getString("col2"));
						            values.put("locationId",jsonObj.getString("col3"));

						            if (sAction.equalsIgnoreCase("Insert")) {
						                databaseHandler.insertData(values,
						                        sTableName, sqliteDatabase);
						            } else if (sAction.equalsIgnoreCase("Update")) {
						                databaseHandler.updateData(sTableName,
						                        values,
						                        "iID = ?",
						                        jsonObj.getString("col1"),
						                        sqliteDatabase);
								        }
						            } else {
						                databaseHandler.deleteData(sTableName,
						                        "iID = ?", jsonObj.getString("col1"),
						                        sqliteDatabase);
						            }
					            }

				}
			}
			// Reached only when the loop, or the non-200 check, finishes without throwing. This
			// mark is what lets endTransaction in the finally block commit instead of rolling
			// back.
			sqliteDatabase.setTransactionSuccessful();
		} catch (JSONException ex) {
			// After this is logged, control goes on to the finally block, which rolls the
			// transaction back and closes the connection.
			anyError = "1";
			Log.e("Parser", "JSONException while parsing response :" + ex);
		} finally {
			if (sqliteDatabase != null) {

				// The transaction was marked successful only if the whole response was applied, so
				// a failure rolls back every record. For example, if the fifth record lacks
				// "tableName", the first four are not kept either.
				sqliteDatabase.endTransaction();
				// Runs on every path past the null check, including when a NumberFormatException
				// or other runtime exception is passing through after the rollback.
				sqliteDatabase.close();
			}
		}
		// anyError is "1" only after a JSONException.
		return anyError;

	}

}
