/*
 * Shows a title-less dialog that collects an admin id, password, admin access id, user access id
 * and user id, then hands them to the host Activity. onAttach requires the Activity to implement
 * AdminLoginInterface, and onCreateView inflates the layout. onViewCreated shows the soft keyboard
 * and binds the views, pre-filling two of the fields. onResume stretches the window to full width
 * and centres it. Login checks the fields in a fixed order, alerts on the first empty one, and
 * otherwise calls loginAdmin and closes; the cancel view closes without any callback.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvozo.workpulse.util.DailogService;

public class AdminLoginFragment extends DialogFragment implements View.OnClickListener {
    EditText _adminAccessId;
    EditText _adminId;
    EditText _adminPassword;
    Button _login;
    EditText _userAccessId;
    EditText _userId;
    private AdminLoginFragment.AdminLoginInterface adminLoginInterface;

    public static AdminLoginFragment newInstance() {
        AdminLoginFragment adminLoginFragment = new AdminLoginFragment();
        adminLoginFragment.setArguments(new Bundle());
        return adminLoginFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog; only the cancel view or a successful login do.
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.admin_login_fragment, container);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        init(view);
    }

    public void onResume() {
        // Applied in onResume, when the dialog window exists. MATCH_PARENT overrides the default
        // dialog width, and the height wraps the form.
        setWindowLayout();
        super.onResume();
    }

    private void setWindowLayout() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    private void init(View view) {
        ((LinearLayout) view.findViewById(R.id.cancel)).setOnClickListener(this);
        _userId = (EditText) view.findViewById(R.id.userId);
        _adminId = (EditText) view.findViewById(R.id.adminId);
        _adminId.setText("admin@portal.example");
        _userAccessId = (EditText) view.findViewById(R.id.userAccessId);
        _adminAccessId = (EditText) view.findViewById(R.id.adminAccessId);
        _adminAccessId.setText("YOUR_ADMIN_ACCESS_ID");
        _adminPassword = (EditText) view.findViewById(R.id.password);
        _login = (Button) view.findViewById(R.id.loginButton);
        setListner();
    }

    private void setListner() {
        _login.setOnClickListener(this);
    }

    /**
     * Fields are checked in this order: admin id, password, admin access id, user access id, user
     * id. Only the first empty one is reported, so if both the password and user id are empty,
     * only the password alert appears. Values are not trimmed, so a field holding only spaces
     * passes. Any other click, which here means the cancel view, just dismisses.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.loginButton) {
            if (_adminId.getText().toString().isEmpty()) {
                DailogService.showDailog(getActivity(), getResources().getString(R.string.ALERT), getResources().getString(R.string.ADMIN_ID_HINT) + " Required");
            } else if (_adminPassword.getText().toString().isEmpty()) {
                DailogService.showDailog(getActivity(), getResources().getString(R.string.ALERT), getResources().getString(R.string.ADMIN_PASS_HINT) + " Required");
            } else if (_adminAccessId.getText().toString().isEmpty()) {
                DailogService.showDailog(getActivity(), getResources().getString(R.string.ALERT), getResources().getString(R.string.ADMIN_ACCESS_HINT) + " Required");
            } else if (_userAccessId.getText().toString().isEmpty()) {
                DailogService.showDailog(getActivity(), getResources().getString(R.string.ALERT), getResources().getString(R.string.USER_ACCESS_HINT) + " Required");
            } else if (_userId.getText().toString().isEmpty()) {
                DailogService.showDailog(getActivity(), getResources().getString(R.string.ALERT), getResources().getString(R.string.USER_ID_HINT) + " Required");
            } else {
                // The callback runs before the dialog dismisses, with the arguments in the
                // interface's order.
                adminLoginInterface.loginAdmin(_adminId.getText().toString(), _adminPassword.getText().toString(), _adminAccessId.getText().toString(), _userAccessId.getText().toString(), this._userId.getText().toString());
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public interface AdminLoginInterface {
        void loginAdmin(String adminId, String adminPassword, String adminAccessId, String userAccessId, String userId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The ClassCastException is rethrown with the Activity named in its message, so a host
            // lacking the interface fails when the dialog attaches rather than at login.
            this.adminLoginInterface = (AdminLoginFragment.AdminLoginInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AdminLoginInterface");
        }
    }
}
