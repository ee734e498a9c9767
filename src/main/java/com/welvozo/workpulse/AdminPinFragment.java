/*
 * Shows a title-less dialog that a tap outside doesn't close, with the soft keyboard raised and
 * the window stretched to full width each time it resumes. One onClick serves both buttons by
 * checking the clicked view's id: OK checks the typed PIN, and any other click just dismisses.
 */
package com.welvozo.workpulse;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Hidden admin gate: asks for the admin PIN (R.string.admin_pin). The right PIN opens
 * AdminLoginFragment on the host activity's fragment manager; a wrong one is marked on the field.
 */
public class AdminPinFragment extends DialogFragment implements View.OnClickListener {
    EditText _pin;
    Button _ok;

    public static AdminPinFragment newInstance() {
        AdminPinFragment adminPinFragment = new AdminPinFragment();
        adminPinFragment.setArguments(new Bundle());
        return adminPinFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.admin_pin_fragment, container);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((LinearLayout) view.findViewById(R.id.cancel)).setOnClickListener(this);
        _pin = (EditText) view.findViewById(R.id.pin);
        _ok = (Button) view.findViewById(R.id.okButton);
        _ok.setOnClickListener(this);
    }

    public void onResume() {
        Window window = getDialog().getWindow();
        // Full width with height fitting the content, applied on every resume before the
        // superclass call.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.okButton) {
            // Exact, case-sensitive match with no trimming, so a PIN typed with a stray space
            // fails.
            if (_pin.getText().toString().equals(getString(R.string.admin_pin))) {
                // Read before dismiss(), while this fragment is still attached and getActivity()
                // still returns the host.
                FragmentManager fm = getActivity().getFragmentManager();
                dismiss();
                AdminLoginFragment.newInstance().show(fm, "AdminLoginFragment");
            } else {
                // Clears the field so the next try starts empty, then shows the error on it.
                _pin.setText("");
                _pin.setError(getString(R.string.admin_pin_wrong));
            }
        } else {
            dismiss();
        }
    }
}
