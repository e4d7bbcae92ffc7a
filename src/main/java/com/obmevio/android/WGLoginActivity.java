/*
 * Hosts the login flow as the view side of LoginContract. onCreate builds a LoginPresenter from
 * the SDK's user context and shows a LoginFragment or QuickLoginFragment in container_wg,
 * optionally with the policy hint fragment layered on top. Every BaseAuthFragment gets the
 * presenter as its listener, and the presenter drives the screen back through the view callbacks
 * for progress, errors, warning dialogs and toasts. A finished ApiResponse is put on the launch
 * intent and returned with RESULT_OK before the activity closes.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.BaseAuthFragment;
import com.obmevio.android.auth.policy.LoginHintFragment;
import com.obmevio.android.auth.login.LoginFragment;
import com.obmevio.android.auth.login.ManualLoginFragment;
import com.obmevio.android.auth.login.QuickLoginFragment;
import com.obmevio.android.utility.BitmapLoader;
import com.obmevio.android.utility.DialogHelper;

public class WGLoginActivity extends FragmentActivity implements LoginContract.View {
    /**
     * Account, password and background are read from the launch intent; simple goes into a
     * LoginFragment's arguments; response carries the result back.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_SIMPLE = "simple";
    public static final String EXTRA_RESPONSE = "response";

    private LoginContract.Presenter presenter;
    /**
     * Stays null until initViews runs, which is why showProgress and hideProgress check it.
     */
    private DialogHelper dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps need WGSDK.get(). Without init, the activity closes before any view or
        // presenter exists, and onDestroy's hideProgress relies on its null check.
        if (!WGSDK.isInit()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        setPresenter(new LoginPresenter(this, WGSDK.get().getUserContext()));
        initViews();
        // On recreation the fragment manager restores the fragments itself, so adding the initial
        // one again would stack a duplicate; the restored ones get the new presenter instead.
        if (savedInstanceState == null) {
            showInitialFragment();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseAuthFragment) {
                    ((BaseAuthFragment) fragment).setListener(presenter);
                }
            }
        }
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews() {
        dialogUtils = new DialogHelper(this);
        loadBackground(getIntent().getStringExtra(EXTRA_BACKGROUND));
    }

    private void loadBackground(String fileName) {
        ImageView imageView = (ImageView) findViewById(R.id.imageview_background);
        Bitmap bitmap = BitmapLoader.loadBitmap(this, fileName);
        imageView.setImageBitmap(bitmap);
    }

    private void showInitialFragment() {
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // Both credentials present: they are handed to the presenter first, then a
            // LoginFragment with simple=true replaces the container without a back-stack entry.
            presenter.saveLogin(account, password);
            LoginFragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_SIMPLE, true);
            loginFragment.setArguments(bundle);
            showFragment(loginFragment, false);
        } else {
            // Any missing credential lands here, e.g. an account with an empty password: a
            // logged-in user gets LoginFragment and others QuickLoginFragment.
            showFragment(presenter.isLoggedIn() ? new LoginFragment() : new QuickLoginFragment(), false);
            if (presenter.needsPolicyConsent()) {
                // Added over the initial fragment rather than replacing it, and put on the back
                // stack, which onBackPressed inspects.
                addFragment(new LoginHintFragment());
            }
        }
    }

    private void showFragment(BaseAuthFragment fragment, boolean addToBackStack) {
        fragment.setListener(presenter);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever the container held; with addToBackStack true, Back restores it,
        // as the bind warning's member-login button relies on.
        transaction.replace(R.id.container_wg, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void addFragment(BaseAuthFragment fragment) {
        fragment.setListener(presenter);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add keeps the current fragment underneath, so the hint overlays it instead of replacing
        // it.
        transaction.add(R.id.container_wg, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two sign-in results go to the presenter; any other code is passed to the SDK only
        // when it is initialised, the same isInit guard used in onCreate.
        if (requestCode == RequestCode.GOOGLE_SIGN_IN) {
            presenter.handleGoogleSignInResult(data);
        } else if (requestCode == RequestCode.PLAY_SIGN_IN) {
            presenter.handlePlaySignInResult(data);
        } else {
            if (WGSDK.isInit()) {
                WGSDK.get().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void showGuestWarning() {
        // Logged-in state selects the "twice" wording. Confirming starts the Play Games sign-in, and
        // the dialog cannot be dismissed by tapping outside.
        int messageRes = presenter.isLoggedIn() ? R.string.wgstring_guest_warning_twice_message : R.string.wgstring_guest_warning_message;
        int okRes = presenter.isLoggedIn() ? R.string.wgstring_guest_warning_twice_ok : R.string.wgstring_guest_warning_ok;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.wgstring_guest_warning_title)
                .setMessage(messageRes)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.startPlaySignIn();
                    }
                })
                .setNegativeButton(R.string.wgstring_cancel, null)
                .setCancelable(false);
        DialogHelper.showBuilderDialog(builder);
    }

    @Override
    public void showBindWarning() {
        int messageRes = R.string.wgstring_guest_bind_warning_message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.wgstring_guest_bind_warning_title)
                .setMessage(messageRes)
                .setPositiveButton(R.string.wgstring_wg_member_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes on the back stack so Back returns to the fragment the user came
                        // from.
                        showFragment(new ManualLoginFragment(), true);
                    }
                });
        DialogHelper.showBuilderDialog(builder);
    }

    @Override
    public void showResponse(ApiResponse response) {
        // Reuses the launching intent as the result data, so the caller gets its own extras back
        // plus the response.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_RESPONSE, response);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onAuthDone() {
    }

    @Override
    public void showProgress() {
        // Skipped once the activity is finishing, so no progress dialog opens on a closing window.
        if (dialogUtils != null && !isFinishing()) {
            dialogUtils.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (dialogUtils != null) {
            dialogUtils.hideProgress();
        }
    }

    @Override
    public void showError(String message) {
        DialogHelper.showMessage(this, message);
    }

    @Override
    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back only pops the fragment stack, and not while the login hint is on top
        boolean canGoBack = getSupportFragmentManager().getBackStackEntryCount() > 0 && (getSupportFragmentManager().getFragments().size() <= 1 || !(getSupportFragmentManager().getFragments().get(1) instanceof LoginHintFragment));
        if (canGoBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog before the activity is torn down.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void showLoginToast(String accountType, String name) {
        // Skipped while finishing, e.g. just after showResponse has called finish.
        if (!isFinishing()) {
            // Text is accountType, ": ", name and the logging-in string run together, shown
            // centred for the long duration.
            Toast toast = Toast.makeText(this, accountType + ": " +
                    name + getString(R.string.wgstring_logining), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
