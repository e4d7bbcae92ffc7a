/*
 * Reads an account and password from the form, hashes the password, and sends the guest id with
 * both to the auth service's bindGuest. On success it stores the new tokens and member login in
 * UserContext and passes the guest id and new platform uid to WGSDK.notify. It then shows a
 * success message and clears all SDK pages. On failure it only shows the error's message. Progress
 * is shown for the request and hidden on either answer.
 */
package com.obmevio.android.home.bind;

import android.view.View;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.utility.StringUtils;

/**
 * Turns the logged-in guest into a member account at the server. The member login replaces the
 * guest one, and the game hears the old and new ids through its BindAccountListener.
 */
public class AccountBindFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_bind;
    }

    @Override
    protected void onViewCreated(View view) {
        final EditText accountText = (EditText) view.findViewById(R.id.edittext_account);
        final EditText passwordText = (EditText) view.findViewById(R.id.edittext_password);
        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the MD5 of the password leaves the form; bind sends that hash and saveLogin
                // stores it.
                bind(accountText.getText().toString(), StringUtils.md5(passwordText.getText().toString()));
            }
        });
    }

    private void bind(final String account, final String md5password) {
        final UserContext user = WGSDK.get().getUserContext();
        // A guest's account is its guest id.
        final String guestId = user.getAccount();
        showProgress();
        ApiServices.getInstance().getAuthService().bindGuest(guestId, account, md5password).enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideProgress();
                ResponseData data = response.getData();
                user.updateToken(data.getAccessToken(), data.getRefreshToken(), data.getAccessTokenExpired())
                        .saveLogin(LoginType.ObmeVio, account, md5password);
                // The guest id captured before the call is the old id, and the server's platform
                // uid is the new one.
                WGSDK.get().notify(guestId, data.getPlatformUid(), data.getAccessToken());
                showMessage(getString(R.string.wgstring_bind_success));
                WGSDK.get().clearFragmentsQuickly();
            }

            @Override
            public void onFailed(EventError error) {
                hideProgress();
                showMessage(error.getMessage());
            }
        });
    }
}
