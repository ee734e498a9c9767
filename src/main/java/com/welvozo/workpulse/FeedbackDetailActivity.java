/*
 * Shows one guest feedback record from the local database: its question, address, date, star
 * rating, HTML body and the notes attached to it, and marks it as read. The screen opens in one of
 * two ways. With an ID list and an index, the up and down arrows step through neighbouring
 * records. With the "GCM" extra and a case ID, the arrows are hidden and syncData is called
 * instead. GetDataTask fills the shared feedback field off the main thread, and its onPostExecute
 * renders the record and then calls addNoteDetail. Adding a note, or a result for request code 2
 * or 4, builds a JSON body that PickUpAsyncTask posts with the stored token, then calls syncData
 * with a success message when the status is 200.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.model.FeedbackType;
import com.welvozo.workpulse.model.Notes;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BaseActivity1 implements View.OnClickListener{

	TextView address, pc, time;
	ScrollView scrollView;
	private LinearLayout noteLayout;
	ImageView previousComplaint, nextComplaint;
	RatingBar rating;	
	/**
	 * Set by GetDataTask on a background thread and read on the UI thread; it stays null until a
	 * load succeeds, and onClick checks that before opening the note dialog.
	 */
	private Feedback feedback;
	private WebView webView;
	ImageView moreImage, icon;
	private String TAG = "FeedbackDetailActivity";
	TextView title;
	TextView description;
	private TextView statusText;
	/**
	 * Position of the shown record within IDs; only the up and down arrows change it, and it stays
	 * 0 on the GCM path.
	 */
	private int index;
	/**
	 * IDs from the list the user came from, in list order; null when the screen was opened on the
	 * GCM path.
	 */
	private ArrayList<String> IDs;	private float alpha = 0.5f;
	private String statusName = "Close";
	String status = "Open";
	private LinearLayout addNotes,contactGuest,initialResolution,finalResolution;

	private LinearLayout more;
	private TextView addNotesText1,addNotesText2,
	contactGuestTex1,contactGuestTex2,
	initialResolutionText1,initialResolutionText2,
	finalResolutionText1,finalResolutionText2;
	private String colorCode;	
	private String pcValue;	
	String NAV_STATUS;
	/**
	 * Read from the "CASE" extra on the GCM path; dataRefresh reloads this ID instead of
	 * IDs.get(index).
	 */
	String caseId;
	/**
	 * Chooses the data source in dataRefresh, and makes the back button reopen the list before
	 * finishing.
	 */
	boolean fromGCM = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		initFooter();
		init();
	}

	/**
	 * Only the notes button stays visible. The contact, resolution and more buttons are hidden but
	 * still use this activity as their click listener, and onClick acts only on the note button
	 * and the two arrows.
	 */
	private void initFooter() {
		addNotes = (LinearLayout) findViewById(R.id.note);		
		contactGuest = (LinearLayout) findViewById(R.id.contactGuest);
		contactGuest.setVisibility(View.INVISIBLE);
		
		
		initialResolution = (LinearLayout) findViewById(R.id.initialResolution);
		initialResolution.setVisibility(View.INVISIBLE);
		finalResolution = (LinearLayout) findViewById(R.id.finalResolution);
		finalResolution.setVisibility(View.INVISIBLE);
		
		addNotesText1 = (TextView) findViewById(R.id.noteText1);
		addNotesText2 = (TextView) findViewById(R.id.noteText2);
		contactGuestTex1 = (TextView) findViewById(R.id.contactGuestText1);
		contactGuestTex2 = (TextView) findViewById(R.id.contactGuestText2);
		initialResolutionText1 = (TextView) findViewById(R.id.initialResolutionText1);
		initialResolutionText2 = (TextView) findViewById(R.id.initialResolutionText2);
		finalResolutionText1 = (TextView) findViewById(R.id.finalResolutionText1);
		finalResolutionText2 = (TextView) findViewById(R.id.finalResolutionText2);
		moreImage = (ImageView) findViewById(R.id.moreImage);
		more = (LinearLayout) findViewById(R.id.more);
		more.setVisibility(View.INVISIBLE);

		addNotes.setOnClickListener(this);
		contactGuest.setOnClickListener(this);
		initialResolution.setOnClickListener(this);
		finalResolution.setOnClickListener(this);
		more.setOnClickListener(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		if(b!=null) {
			previousComplaint.setVisibility(View.INVISIBLE);
			nextComplaint.setVisibility(View.INVISIBLE);
			fromGCM = b.getBoolean("GCM");
			caseId = b.getString("CASE");		
			syncData(false,"");
		}

	}
	private void init() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		noteLayout = (LinearLayout) findViewById(R.id.noteLayout);
		previousComplaint = (ImageView) findViewById(R.id.up);
		previousComplaint.setOnClickListener(this);

		nextComplaint = (ImageView) findViewById(R.id.down);
		nextComplaint.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.status);
		rating = (RatingBar) findViewById(R.id.rating);
		title = (TextView) findViewById(R.id.title);
		address = (TextView) findViewById(R.id.addressMain);
		pc = (TextView) findViewById(R.id.pc);
		time = (TextView) findViewById(R.id.avgTime);

		icon = (ImageView) findViewById(R.id.icon);
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout backButton = (LinearLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list to return to is found from the feedback's feedbackTypeID. If the record
				// or its type is missing, or the type has an empty name, the list gets ID 0 and
				// the name "Guest Feedback".
				if(fromGCM) {
					Intent load = new Intent(FeedbackDetailActivity.this,FeedbackListActivity.class);
					FeedbackType type = null;
					if(feedback != null) {
						type = new DatabaseHandler(FeedbackDetailActivity.this).getFeedbackType(feedback.getFeedbackTypeID());
					}

					double ID = 0;
					String FEEDBACK_NAME = "Guest Feedback";
					if(type != null && type.getFeedbackName() != null && type.getFeedbackName().length() > 0) {
						ID = type.getiID();
						FEEDBACK_NAME = type.getFeedbackName();
					}
					load.putExtra("FEEDBACK_NAME",FEEDBACK_NAME);
					load.putExtra("ID",ID);
					startActivity(load);
				}
				// Runs on both paths, so this screen always closes after a back press.
				finish();
			}
		});

		Bundle bundle= getIntent().getExtras();
		if(bundle != null) {
			fromGCM = bundle.getBoolean("GCM");
			// The list path needs the STATUS, INDEX and IDs extras, and IDs.get(index) is loaded
			// at once.
			if(!fromGCM) {
				status = bundle.getString("STATUS");
				index = bundle.getInt("INDEX");
				IDs = bundle.getStringArrayList("IDs");
				bundle.getDouble("ID");
				NAV_STATUS = bundle.getString("NAV_STATUS");			
				new GetDataTask(IDs.get(index),fromGCM).execute("");	
			} else {
				previousComplaint.setVisibility(View.INVISIBLE);
				nextComplaint.setVisibility(View.INVISIBLE);
				caseId = bundle.getString("CASE");					
				syncData(false,"");
			}


		}

		// Falls back to "Guest Feedback" when NAV_STATUS is absent, which is always so on the GCM
		// path because only the list path reads it.
		statusText.setText(NAV_STATUS == null?"Guest Feedback" : NAV_STATUS);
		
		// For the GCM path, index stays 0 and IDs is null. This first branch catches that case, and
		// a single item, so IDs.size() is read there only when IDs is present.
		if(index == 0)
		{
			previousComplaint.setEnabled(false);
			nextComplaint.setEnabled(IDs == null || IDs.size() > 1);
		} else if(index == IDs.size() - 1)
		{
			previousComplaint.setEnabled(true);
			nextComplaint.setEnabled(false);
		} else if(IDs.size() == 1)
		{			
			previousComplaint.setEnabled(false);
			nextComplaint.setEnabled(false);
		}

	}

	/**
	 * Sets readStatus to 1 on the row in DatabaseHandler.TABLE_TRN_FEEDBACK whose id matches.
	 * Failures are only printed, and onPostExecute adds nothing.
	 */
	class UpdateReadStatusTask extends AsyncTask<String, Void, Complaint> {
		private	String TAG = "UpdateReadStatusTask";
		private	String id;
		public UpdateReadStatusTask(String id) {			
			this.id = id;		
		}

		@Override
		protected Complaint doInBackground(String... arg0) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("readStatus", 1);
				new DatabaseHandler(FeedbackDetailActivity.this).updateData(DatabaseHandler.TABLE_TRN_FEEDBACK, contentValues, "id = ?", id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Complaint result) {
			super.onPostExecute(result);

		}
	}
	/**
	 * Loads one record by ID into the shared feedback field in the background, then renders it on
	 * the main thread. A progress dialog is shown only when fromGCM is true, so stepping with the
	 * arrows reloads without one.
	 */
	class GetDataTask extends AsyncTask<String, Void, Complaint> {
		private	String TAG = "GetAsyncTask";
		private 	CustomProgress customProgress;
		private	String id;
		private	boolean fromGCM;
		public GetDataTask(String id,boolean fromGCM) {			
			this.id = id;
			this.fromGCM = fromGCM;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(fromGCM){
				customProgress = CustomProgress.show(FeedbackDetailActivity.this, "", false, false, null);
			}
		}

		@Override
		protected Complaint doInBackground(String... arg0) {
			try {
				DatabaseHandler db = new DatabaseHandler(FeedbackDetailActivity.this);
				// If this throws, the exception is printed and feedback keeps its earlier value,
				// so the previous record is rendered again.
				feedback = db.getFeedbackDetail(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Complaint result) {
			super.onPostExecute(result);
			if(customProgress != null) {
				customProgress.dismiss();
			}
			// A feedback that could not be loaded leaves the screen empty.
			if(feedback == null) {
				return;
			}
			String id = feedback.getiID() + "";
			// The record is marked read in the database as a separate task each time it is shown.
			UpdateReadStatusTask updateReadStatusTask = new UpdateReadStatusTask(id);
			updateReadStatusTask.execute("");			

			pc.setText("PC#: "+feedback.getPc());

			title.setText("" + new DatabaseHandler(FeedbackDetailActivity.this).getFeedbackQuestion(feedback.getFeedbackQuestionID()));
			address.setText(feedback.getAddress() + ", " + feedback.getCity() + ", " + feedback.getState());
			time.setText("" + DateService.convertGMTTODateTimeUserReadableFormat(FeedbackDetailActivity.this, feedback.getFeedbackDate())	);
			String osat = feedback.getFeedbackOSAT();
			float osatV = 0;
			// Reset first, so a record without a usable OSAT does not keep the previous record's
			// stars.
			rating.setRating(0);
			if( osat != null ) {
				osatV = Float.parseFloat(osat);
				// Only values from 0 up to but not including 6 are applied, e.g. "4.5" gives 4.5
				// stars. A missing value or one outside that range shows no stars.
				if(osatV < 6 && osatV >= 0  ) {
					rating.setRating(Float.parseFloat(osat));
				}
			}
			// JavaScript stays off and the body is loaded as HTML with no base URL. A null body,
			// or the literal text "null", loads an empty page instead.
			webView.getSettings().setJavaScriptEnabled(false);
			if(feedback == null || feedback.getFeedback() == null || "null".equalsIgnoreCase(feedback.getFeedback())) {
				webView.loadData("", "text/html", "UTF-8");
			} else {
				webView.loadDataWithBaseURL(null, feedback.getFeedback(), "text/html", "UTF-8", null);
			}	

			// Notes are drawn after the fields above, once feedback holds the new record.
			addNoteDetail();

		}
	}

	/**
	 * Reloads the current record from whichever source the screen was opened with. The list path
	 * reads IDs, which only that path sets.
	 */
	@Override public void dataRefresh() {		
		if(!fromGCM) {
			GetDataTask getDataTask = new GetDataTask(IDs.get(index),false);
			getDataTask.execute("");
		} else {
			GetDataTask getDataTask = new GetDataTask(caseId,true);
			getDataTask.execute("");
		} 
	}
	/**
	 * Notes for the current record are sorted by their natural order, then added from last to
	 * first, so they appear in reverse of that order. Old rows are removed first so repeated loads
	 * do not stack.
	 */
	private void addNoteDetail() {
		ArrayList<Notes> feedbackNotes = new DatabaseHandler(this).getFeedbackNotes(feedback.getiID());
		if(feedbackNotes != null) {
			Collections.sort(feedbackNotes);
		}

		if(noteLayout != null)
			noteLayout.removeAllViews();

		for( int i =feedbackNotes.size() - 1 ; i >= 0 ;i-- ) {

			View view = LayoutInflater.from(this).inflate(R.layout.note_layout, null);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 12);
			view.setLayoutParams(params);

			TextView nameDateTime = (TextView) view.findViewById(R.id.nameDateTime);
			TextView note = (TextView) view.findViewById(R.id.note);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// The header is the employee name and the note date, upper-cased with the English
			// locale so the formatted date text keeps the same case whatever the device language.
			nameDateTime.setText(feedbackNotes.get(i).getEmpName() + ": " + DateService.convertGMTTODateTimeNOTE(FeedbackDetailActivity.this,feedbackNotes.get(i).getNotesDate()).toUpperCase(Locale.ENGLISH));
			String strNotes = feedbackNotes.get(i).getNotes();
			// The double pair is replaced first, so a blank line survives; then each remaining
			// single carriage return becomes one newline, e.g. "a\rb" shows as two lines.
			strNotes = strNotes.replaceAll("\r\r", "\n\n"); 
			strNotes = strNotes.replaceAll("\r", "\n");
			note.setText(strNotes);

			// Each note type chooses an icon, and a type that matches none of the constants keeps
			// the assign icon.
			int res = R.drawable.assign;

			if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeAssign) {
				res = R.drawable.assign;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeCall) {
				res = R.drawable.call_icon;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypePickup) {
				res = R.drawable.pick_up;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeChangeStatus) {
				res = R.drawable.change_status;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeReply) {
				res = R.drawable.reply;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeUserNote) {
				res = R.drawable.user_note;
			} else if(feedbackNotes.get(i).getIconId() == Constant.TrnNoteTypeReply) {
				res = R.drawable.reply;
			}
			icon.setImageResource(res);
			noteLayout.addView(view);			
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();

		previousComplaint.setEnabled(true);
		nextComplaint.setEnabled(true);

		// The note dialog opens only once a record has loaded, since the note is tied to its ID.
		if(id == R.id.note && feedback != null) {
			openNoteDialog(feedback.getiID());
		}  else if( id == R.id.up) {
			// At index 0, up does nothing apart from staying disabled.
			if( index > 0) {
				index--;
				FeedbackListActivity.feedback_list.get(index).setReadStatus(true);
				GetDataTask getDataTask = new GetDataTask(IDs.get(index),false);
				getDataTask.execute("");
			}
			if(index == 0)
				previousComplaint.setEnabled(false);
		} else if( id == R.id.down) {
			if( index < IDs.size() - 1) {
				index++;
				FeedbackListActivity.feedback_list.get(index).setReadStatus(true);
				GetDataTask getDataTask = new GetDataTask(IDs.get(index),false);
				getDataTask.execute("");
			}
			if(index == IDs.size() - 1)
				nextComplaint.setEnabled(false);
		}
	}	
	/**
	 * Shows a dialog with one text field. The add button is enabled only while the field holds
	 * text, and a click also turns away whitespace-only text with a toast. On success the dialog
	 * closes and addNote posts the text against iId.
	 */
	private void openNoteDialog(final double iId) {
		final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.note_dialog);

		final EditText text = (EditText) dialog.findViewById(R.id.note);
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The keyboard request is posted to run after the current UI work, when the field
				// can take input.
				text.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});

		text.requestFocus();

		final Button btn =  (Button) dialog.findViewById(R.id.add);

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if( value.length() > 0) 
					btn.setEnabled(true);
				else 
					btn.setEnabled(false);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(text.getText().toString().trim().length() > 0) {
					dialog.dismiss();

					addNote(text.getText().toString(), iId);

				} else {
					Toast.makeText(FeedbackDetailActivity.this, "Please write note", Toast.LENGTH_LONG).show();
				}

			}
		});

		Button btn1 =  (Button) dialog.findViewById(R.id.cancel);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the note body: the feedback ID as noteActivityId, the text, the user-note icon type,
	 * and a note ID from the local database. The auth header is the token type, a space, then the
	 * login auth. The post to api/Note is sent only when a connection is reported; otherwise an
	 * error dialog is shown and the text is not kept.
	 */
	private void addNote(String notes, double id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("noteActivityId", id);
			obj.put("notes", notes);
			obj.put("iconId", Constant.TrnNoteTypeUserNote);
			obj.put("noteId", new DatabaseHandler(this).getFeedbackNoteId());
			obj.put("appVersion", "4.4.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		UserPreference preference = new UserPreference(this);
		String authString = preference.getTokenType() +" "+ preference.getLoginAuth();
		NetworkDetector networkDetector = new NetworkDetector(this);
		if(networkDetector.isConnectingToInternet()) {
			APIPreference apiPreference = new APIPreference(this);
			String apiurl = apiPreference.getAPIUrl();
			PickUpAsyncTask pickUpAsyncTask = new PickUpAsyncTask(this,apiurl +"api/Note",authString,obj,Constant.ADD_NOTE_SUCCESS);
			pickUpAsyncTask.execute("");	
		} else {
			DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = null;
		if(data!=null){
			b = data.getExtras();

		}

		if(requestCode == 2) {
			if( b != null) {
				String result=	b.getString("result");
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					obj.put("appVersion", "4.4.0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UserPreference preference = new UserPreference(this);
				String authString = preference.getTokenType() +" "+ preference.getLoginAuth();
				NetworkDetector networkDetector = new NetworkDetector(this);
				if(networkDetector.isConnectingToInternet()) {
					APIPreference apiPreference = new APIPreference(this);
					String apiurl = apiPreference.getAPIUrl();
					PickUpAsyncTask pickUpAsyncTask = new PickUpAsyncTask(this,apiurl +"api/complaint/replyemail",authString,obj,Constant.REPLY_SUCCESS);
					pickUpAsyncTask.execute("");	
				} else {
					DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
				}
			}
		} else if(requestCode == 4) {
			if( b != null) {
				double id = b.getDouble("ID");
				double oldId	= b.getDouble("EID");
				double newId	= b.getDouble("result");
				JSONObject obj = new JSONObject();
				try {
					obj.put("noteActivityId", id);
					// The same ID goes out as both noteActivityId and planId. EID is sent as the
					// old responsible user and result as the new one.
					obj.put("planId", id);					
					obj.put("actionType", "Assign");
					obj.put("oldResUser", oldId);
					obj.put("newResUser", newId);
					obj.put("iconId", Constant.TrnNoteTypeAssign);
					obj.put("noteId", new UserPreference(this).getNoteId());
					obj.put("appVersion", "4.4.0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UserPreference preference = new UserPreference(this);
				String authString = preference.getTokenType() +" "+ preference.getLoginAuth();
				NetworkDetector networkDetector = new NetworkDetector(this);
				if(networkDetector.isConnectingToInternet()) {
					APIPreference apiPreference = new APIPreference(this);
					String apiurl = apiPreference.getAPIUrl();
					PickUpAsyncTask pickUpAsyncTask = new PickUpAsyncTask(this,apiurl +"api/complaint/assignpickup",authString,obj,Constant.ASSIGN_SUCCESS);
					pickUpAsyncTask.execute("");	
				} else {
					DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
				}

			}
		}

	}

	/**
	 * Shared by the note, reply and assign posts. It shows a progress dialog, posts the JSON with
	 * the auth header through ServerConnection, and then decides success by the static
	 * Constant.STATUS_CODE, not by the returned string.
	 */
	class PickUpAsyncTask extends AsyncTask<String, Void, String> {
		private 	String TAG = "PickUpAsyncTask";
		private 	CustomProgress customProgress;
		private 	JSONObject jsonObject;
		private 	Context context;
		private 	String URL;String authString;
		private 	String successMessage;
		public PickUpAsyncTask(Context context,String URL,String authString,JSONObject jsonObject,String success) {			
			this.context = context;
			this.URL = URL;
			this.jsonObject = jsonObject;
			this.authString = authString;
			this.successMessage = success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgress = CustomProgress.show(context, "", false, false, null);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;

			try {

				ServerConnection con = new ServerConnection(context);
				result= con.makePostAuthRequest(URL, jsonObject, authString);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null when the request throws, and in that case the error dialog receives null as its
			// text.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			customProgress.dismiss();
			if( Constant.STATUS_CODE == 200) {
				// successMessage both chooses the analytics event (assign or pickup; a note or
				// reply logs none) and is passed on to syncData.
				if( Constant.ASSIGN_SUCCESS.equalsIgnoreCase(successMessage)) { 
					AnalyticsUtil.addEvent(context, Constant.EVENT_ASSIGN); 
				}				
				else if( Constant.PICKUP_SUCCESS.equalsIgnoreCase(successMessage) ) {
					AnalyticsUtil.addEvent(context, Constant.EVENT_PICKUP);
				}
				syncData(false, successMessage);		
			} else {
				// context is cast to Activity; each caller here passes this activity.
				DailogService.errorDialog( (Activity) context, result, Constant.STATUS_CODE);
			}
		}
	}
	
}
