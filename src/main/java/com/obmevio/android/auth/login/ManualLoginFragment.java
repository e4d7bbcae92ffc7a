/*
 * Account-and-password sign-in screen. The submit button sends the two typed strings to the
 * presenter. Other links open registration in place of this screen, open the forgot-password page
 * in a browser, or start Facebook or Google login through the presenter. No validation happens
 * here: empty fields are passed on as empty strings.
 */
package com.obmevio.android.auth.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.BaseAuthFragment;
import com.obmevio.android.auth.register.RegisterFragment;
import com.obmevio.android.auth.provider.LoginType;

public class ManualLoginFragment extends BaseAuthFragment {

    private EditText accountInput, passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_manual_login;
    }

    @Override
    protected void initViews(View v) {
        accountInput = (EditText) v.findViewById(R.id.edittext_account);
        passwordInput = (EditText) v.findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        // IME_ACTION_DONE gives the keyboard a Done key on the password field.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        v.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read at tap time and sent untrimmed.
                listener.login(accountInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        });

        v.findViewById(R.id.textview_register_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration replaces this screen but is put on the back stack, so going back
                // returns to manual login with the presenter already passed along.
                replaceFragment(new RegisterFragment());
            }
        });

        v.findViewById(R.id.textview_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is opened with ACTION_VIEW in whatever app handles it. If no app can,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServices.getInstance().getForgetPasswordUrl())));
            }
        });

        v.findViewById(R.id.view_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.socialLogin(LoginType.Facebook);
            }
        });

        v.findViewById(R.id.view_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.socialLogin(LoginType.Google);
            }
        });

    }

}
