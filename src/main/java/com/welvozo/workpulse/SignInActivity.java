/*
 * Shows the sign-in screen. When launched with isNewVersion, it first starts DeleteDatabaseTask
 * and opens the intro screen on top. The button opens LoggedInUserActivity when shared login is on
 * and saved users exist, otherwise LoginActivity with "isNew" set, and it finishes this screen in
 * every case.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DeleteDatabaseTask;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.util.LoginSharedPreferenceUtil;

import java.util.ArrayList;

public class SignInActivity extends Activity {
	
	private Button signin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		init();
	}
	
	private void init()
	{
		Bundle extras = getIntent().getExtras();
		boolean isNewVersion = false;
				
		if (extras != null) {
			isNewVersion = extras.getBoolean("isNewVersion");
		}
			 
		// The intro screen opens over this one, and the sign-in button below is still set up.
		if(isNewVersion){
			DeleteDatabaseTask deleteAsyncTask=new DeleteDatabaseTask(SignInActivity.this);
			deleteAsyncTask.execute("");
			
			Intent iintro= new Intent(SignInActivity.this,IntroScreenActivity.class);
			iintro.putExtra("fromSettings", false);
			startActivity(iintro);
		}
		
		
		signin = (Button) findViewById(R.id.signin);
		
		signin.setOnClickListener(v -> {
        // Saved users are checked only when shared login is enabled. An empty or null list falls
        // back to the normal login screen.
        if(Constant.sharedLoginOn){
            ArrayList<LoggedUser> list_user = LoginSharedPreferenceUtil.getSharedData(getApplicationContext());
            if(list_user!=null && list_user.size()>0){
                startActivity(new Intent(SignInActivity.this, LoggedInUserActivity.class));

            }
            else {
                Intent login = new Intent(SignInActivity.this,
                        LoginActivity.class);
                login.putExtra("isNew", true);
                startActivity(login);
            }
        }
        else {
            Intent login = new Intent(SignInActivity.this,
                    LoginActivity.class);
            login.putExtra("isNew", true);
            startActivity(login);
        }
			// Runs after every branch, so Back from the next screen does not return to sign-in.
			finish();
		});
	}
}
