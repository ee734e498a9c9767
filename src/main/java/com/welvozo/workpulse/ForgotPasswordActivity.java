/*
 * Lets a user ask for a password-reset mail. The button checks the typed email, then builds a JSON
 * body with time zone, app version and email. ForgotPasswordAsyncTask shows a progress spinner and
 * posts the body off the UI thread, using the stored token type and login auth as the
 * authorization value. When it finishes, the shared Constant.STATUS_CODE decides between a success
 * dialog and the common error dialog. The success dialog's OK button also finishes this activity.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.EmailUtil;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity{
	private String TAG = getClass().getName();
	private Button _emailLink;
	private EditText _emailId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		_emailLink=(Button)findViewById(R.id.emailLink);
		_emailLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The empty check runs before the format check so a blank field gets its own
				// message. _emailId can be read here because clicks only arrive after onCreate has
				// assigned it at its end.
				if(_emailId.getText().toString().isEmpty()){
					DailogService.showDailog(ForgotPasswordActivity.this,Constant.ALERT_TITLE,  "Email Id required");
				}else if(!EmailUtil.checkEmail(_emailId.getText().toString())){
					DailogService.showDailog(ForgotPasswordActivity.this,Constant.ALERT_TITLE,  "Valid Email Id required");
				}else{
					performForgotPasswordAction();
				}
				
			}
		});
		_emailId=(EditText)findViewById(R.id.emailId);
	}
	/**
	 * Builds the request body, then checks connectivity before starting the task. When offline,
	 * only a dialog is shown and nothing is sent.
	 */
	private void performForgotPasswordAction() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("timeZone",DateService.getDeviceTimeZone() );
			jsonObject.put("appVersion","4.4.0" );
			jsonObject.put("email", _emailId.getText().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A fixed access id is stored in APIPreference before the base URL is read from the same
		// preferences.
		new APIPreference(ForgotPasswordActivity.this).setAccessId("1111000000");
		String URL=new APIPreference(ForgotPasswordActivity.this).getAPIUrl()+"/api/account/forgotpassword";
		if (new NetworkDetector(ForgotPasswordActivity.this).isConnectingToInternet()) {
			new ForgotPasswordAsyncTask(ForgotPasswordActivity.this,URL, jsonObject).execute("");
		} else {
			DailogService.showDailog(this,"Network Error!!", "Internet Connection not available.");
		}
		
	}
	
	/**
	 * Runs the POST off the UI thread. The context passed in is this activity, and it is cast back
	 * to Activity for the dialogs in onPostExecute.
	 */
	class ForgotPasswordAsyncTask extends AsyncTask<String, Void, String> {
		private String TAG = "ForgotPasswordAsyncTask";
		private CustomProgress customProgress;
		private String URL;
		private JSONObject jsonObject;
		private Context context;
		
		public ForgotPasswordAsyncTask(Context context,String URL, JSONObject jsonObject) {
			this.context=context;
			this.URL=URL;
			this.jsonObject=jsonObject;
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgress=CustomProgress.show(context,"",false,false,null);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// Any exception leaves response null, and that null reaches onPostExecute
				// unchanged.
				response = new ServerConnection(context).makePostRequest(URL, new UserPreference(context).getTokenType()+" "+new UserPreference(context).getLoginAuth(),jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			customProgress.dismiss();
			// Success is decided by the shared static Constant.STATUS_CODE rather than the
			// response text, so that field must hold this request's status by the time this runs.
			// On any other code, the raw response and the code go to DailogService.errorDialog.
			if(Constant.STATUS_CODE == 200){
				showDailog((Activity)context, "Success!", "A link has been mailed to '"+_emailId.getText()+"'.<br/>Please use the link to reset your password and login again.");
			}else{				
				DailogService.errorDialog((Activity)context, response,Constant.STATUS_CODE);
			}
		}
	}
	/**
	 * Builds a custom alert from R.layout.alert_dialog with a transparent window background. The
	 * detail is parsed as HTML, so the <br/> in the success message becomes a line break. Tapping
	 * outside only closes the dialog, while OK closes it and also finishes the given activity.
	 */
	public static void  showDailog(final Activity activity, String title, String detail) {
		final Dialog dialog = new Dialog(activity,R.style.Base_Theme_AppCompat_Light_Dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
		txtTitle.setText("" + title);
		TextView txtDetail = (TextView) dialog.findViewById(R.id.detail);
		txtDetail.setText(Html.fromHtml("" + detail));

		Button cancelButton = (Button) dialog.findViewById(R.id.ok);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
	}
}
