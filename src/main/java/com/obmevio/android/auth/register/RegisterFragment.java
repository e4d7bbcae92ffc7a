/*
 * Reads the account and password from two text fields and, on submit, passes them with an empty
 * extra to the auth listener.
 */
package com.obmevio.android.auth.register;

import android.view.View;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.auth.BaseAuthFragment;

/**
 * New member account: the presenter registers it, then logs it in.
 */
public class RegisterFragment extends BaseAuthFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_register;
    }

    @Override
    protected void initViews(View v) {
        final EditText accountInput = (EditText) v.findViewById(R.id.edittext_account);
        final EditText passwordInput = (EditText) v.findViewById(R.id.edittext_password);
        v.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed: no trimming, empty-field check or hashing happens
                // here.
                listener.register(accountInput.getText().toString(),
                        passwordInput.getText().toString(), "");
            }
        });
    }
}
