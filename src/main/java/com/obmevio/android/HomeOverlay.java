/*
 * Builds and runs an in-game overlay on one host activity: a floating button opens a full-screen
 * home menu whose items swap fragments into a container, beside progress and error dialogs, share
 * dialogs and store billing. The constructor registers an application-wide lifecycle callback
 * filtered to that activity, so billing starts with it, the broadcast receiver and login timer
 * follow resume and pause, and the button and billing are released on destroy. Other screens drive
 * the overlay by local broadcasts that FragmentActionReceiver turns into fragment swaps,
 * back-stack pops or progress changes. A headless "proxy" fragment hosts share dialogs, and
 * release() clears all state for good.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.GuestLoginClickListener;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.BillingHelper;
import com.obmevio.android.billing.GoogleBillingHelper;
import com.obmevio.android.billing.OneStoreBillingHelper;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.home.HomeClickListener;
import com.obmevio.android.home.HomeMenu;
import com.obmevio.android.home.ShareClickListener;
import com.obmevio.android.home.account.AccountFragment;
import com.obmevio.android.home.bind.AccountBindFragment;
import com.obmevio.android.home.freeze.FreezeQuestionFragment;
import com.obmevio.android.home.userinfo.UserInfoFragment;
import com.obmevio.android.record.RecordFragment;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.InputPermissions;
import com.obmevio.android.widget.view.FloatButtonView;
import com.obmevio.android.widget.view.ProxyViewCallback;

/**
 * Serves as the root view's key and touch listener, as the GuestIdCallback handed to the host's
 * guest-login listener, and as the ProxyViewCallback given to the OneStore billing helper.
 */
final class HomeOverlay implements View.OnKeyListener, View.OnTouchListener, GuestIdCallback, ProxyViewCallback {

    /**
     * One manager serves every share dialog opened by shareContent; callbacks fire only when the
     * activity's results reach handleActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity activity;
    private View rootView;
    private FloatButtonView floatButton;
    private DialogHelper loadingDialog;
    private BillingHelper billingHelper;
    private FragmentActionReceiver actionReceiver;
    private IntentFilter actionFilter;
    /**
     * Kept so that release() can unregister the same instance that was registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private ShareClickListener shareClickListener;
    private GuestLoginClickListener guestLoginListener;
    private HomeClickListener homeClickListener;

    HomeOverlay(Activity activity, int store, String publicKey) {
        this.activity = activity;
        // Registered on the application, so it is called for every activity; each handler compares
        // against the stored activity and ignores all others.
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // billingHelper stays null when the store's client library is absent or the store
                // code is unknown, so each use in this callback checks it.
                if (HomeOverlay.this.activity == activity && billingHelper != null) {
                    billingHelper.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (HomeOverlay.this.activity == activity && WGSDK.isInit()) {
                    // actionFilter is assigned only at the end of this constructor, hence the
                    // check before registering.
                    if (actionFilter != null) {
                        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, actionFilter);
                    }
                    WGSDK.get().startLoginContinueTimer();
                    WGSDK.get().loadCache();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (HomeOverlay.this.activity == activity && WGSDK.isInit()) {
                    // Pairs with the registration on resume, so broadcasts sent while the activity
                    // is paused are not handled.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
                    WGSDK.get().stopLoginContinueTimer();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (HomeOverlay.this.activity == activity) {
                    if (floatButton != null) {
                        floatButton.release();
                    }
                    if (billingHelper != null) {
                        billingHelper.release();
                    }
                    // The application outlives the activity: registered, this would keep both.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated without a parent: showHomeMenu attaches this same view to the activity content
        // and removeHomeMenu detaches it, so it is reused each time the menu opens.
        rootView = inflater.inflate(R.layout.layout_main, null);
        rootView.setOnKeyListener(this);
        // onTouch consumes every touch, and once focused the view receives the back key that onKey
        // handles.
        rootView.setOnTouchListener(this);

        floatButton = new FloatButtonView(inflater.inflate(R.layout.layout_float_button, null), 2);
        // Tapping the button swaps it for the menu; the menu's onClose and the back key do the
        // reverse.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatButton();
                showHomeMenu();
            }
        });
        // The button starts hidden; the host must call showFloatButton to make it appear.
        floatButton.hide();

        loadingDialog = new DialogHelper(activity);

        // store picks the billing backend: 0 for the Google Play Billing client, 1 for the
        // OneStore purchase client, and any other value leaves billingHelper null. Class.forName
        // probes that the optional library is on the classpath before a helper that depends on it
        // is created, so a missing library only logs an error.
        if (store == 0) {
            try {
                Class.forName("com.android.billingclient.api.BillingClient");
                billingHelper = new GoogleBillingHelper(activity, publicKey);
            } catch (ClassNotFoundException e) {
                Log.e(WGSDK.TAG, "Not support Billing Client.");
            }
        } else if (store == 1) {
            try {
                Class.forName("com.onestore.iap.api.PurchaseClient");
                billingHelper = new OneStoreBillingHelper(activity, publicKey, this);
            } catch (ClassNotFoundException e) {
                Log.e(WGSDK.TAG, "Not support Billing Client.");
            }
        }

        // getProxyFragment finds this fragment by its "proxy" tag; commit only schedules the
        // transaction, so the tag resolves once it has run.
        this.activity.getFragmentManager().beginTransaction().add(new ProxyFragment(), "proxy").commit();

        actionReceiver = new FragmentActionReceiver();
        // The filter lists the four actions handled in FragmentActionReceiver.onReceive; a new
        // action needs an entry in both places.
        actionFilter = new IntentFilter();
        actionFilter.addAction("com.obmevio.android.action.REPLACE_FRAGMENT");
        actionFilter.addAction("com.obmevio.android.action.POP_BACK_STACK");
        actionFilter.addAction("com.obmevio.android.action.SHOW_PROGRESS");
        actionFilter.addAction("com.obmevio.android.action.HIDE_PROGRESS");
    }

    void setFloatGravity(String gravity) {
        floatButton.setGravity(gravity);
    }

    void setFloatRatio(int ratio) {
        // Zero or negative ratios fall back to 12; setFloatRatio(-3) passes 12 to the button.
        if (ratio <= 0) {
            ratio = 12;
        }
        floatButton.setRatio(ratio);
    }

    void showFloatButton() {
        floatButton.show();
    }

    void hideFloatButton() {
        if (floatButton != null) {
            floatButton.hide();
        }
    }

    void showHomeMenu() {
        if (rootView != null) {
            // Detaching first lets the menu be opened again while already showing without adding a
            // view that still has a parent.
            removeHomeMenu();

            HomeMenu homeMenu = new HomeMenu();
            homeMenu.setListener(homeMenuListener);

            // Focus goes to the root view so that back-key presses reach onKey.
            rootView.requestFocus();
            activity.addContentView(rootView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            // The menu is the base screen and is not put on the back stack, so
            // getBackStackEntryCount() is 0 while it shows alone, which onKey relies on.
            replaceFragment(homeMenu, false);
        }
    }

    void removeHomeMenu() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    void setFloatVisible(boolean visible) {
        floatButton.setVisible(visible);
    }

    void setFloatTrashGravity(String trashGravity) {
        floatButton.setTrashGravity(trashGravity);
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // R.id.container lives in layout_main, so a replace requested while the root view is
        // detached finds no container and is dropped.
        if (activity.findViewById(R.id.container) != null) {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }

    Fragment getProxyFragment() {
        return activity.getFragmentManager().findFragmentByTag("proxy");
    }

    /**
     * Item ids come from HomeMenu; ids not in the switch do nothing.
     */
    private HomeMenu.HomeMenuListener homeMenuListener = new HomeMenu.HomeMenuListener() {
        @Override
        public void onClose() {
            removeHomeMenu();
            floatButton.show();
        }

        @Override
        public void onItemClick(int id) {
            switch (id) {
                case 0:
                    // Only logged-in users reach the account screen; ids 2 and -1 also turn guests
                    // away with the dialog that offers account binding.
                    if (WGSDK.get().getUserContext().isLoggedIn()) {
                        replaceFragment(new AccountFragment(), true);
                    } else {
                        showError(activity.getString(R.string.wgstring_not_login));
                    }
                    break;
                case 2:
                    if (!WGSDK.get().getUserContext().isLoggedIn()) {
                        showError(activity.getString(R.string.wgstring_not_login));
                    } else {
                        if (WGSDK.get().getUserContext().isGuest()) {
                            showGuestPermissionDialog();
                        } else {
                            replaceFragment(new UserInfoFragment(), true);
                        }
                    }
                    break;
                case -1:
                    if (!WGSDK.get().getUserContext().isLoggedIn()) {
                        showError(activity.getString(R.string.wgstring_not_login));
                    } else {
                        if (WGSDK.get().getUserContext().isGuest()) {
                            showGuestPermissionDialog();
                        } else {
                            // The unfreeze time is stored in seconds.
                            if (System.currentTimeMillis() > WGSDK.get().getUserContext().getUnfreezeTime() * 1000L) {
                                // With an unfreeze time of 100, the clock must pass 100000 ms
                                // before the question screen opens; until then an error message
                                // shows instead.
                                replaceFragment(new FreezeQuestionFragment(), true);
                            } else {
                                String message = activity.getString(R.string.wgstring_freeze_question_action);
                                showError(message);
                            }
                        }
                    }
                    break;
                case -2:
                    replaceFragment(new RecordFragment(), true);
                    break;
                case 1:
                    // Goes through WGSDK rather than calling this class's showShareDialog
                    // directly.
                    WGSDK.get().showShareDialog();
                    break;
                case 5:
                    WGSDK.get().clickCafe();
                    break;
            }
        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While fragments sit on the back stack the event is left unconsumed, so default back
        // handling applies to those screens.
        if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        // With only the menu showing, the back key's ACTION_UP closes the overlay and restores the
        // button; ACTION_DOWN and every other key are consumed with no effect.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            removeHomeMenu();
            floatButton.show();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch keeps taps from reaching the views beneath the full-screen
        // overlay.
        return true;
    }

    @Override
    public void showProgress() {
        // runOnUiThread lets these callbacks be called from any thread; on the main thread the
        // work runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.showProgress();
            }
        });
    }

    @Override
    public void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hideProgress();
            }
        });
    }

    @Override
    public void popBackStack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The keyboard is hidden first so it does not stay over the screen revealed by the
                // pop.
                InputPermissions.hideSoftInput(activity);
                activity.getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any running spinner is dismissed first so the message is not left beneath it.
                loadingDialog.hideProgress();
                DialogHelper.showMessage(activity, message);
            }
        });
    }

    void setShareClickListener(ShareClickListener listener) {
        this.shareClickListener = listener;
    }

    void showShareDialog() {
        // The host's listener is told on every call, even when no share link exists and no dialog
        // is shown.
        if (this.shareClickListener != null) {
            this.shareClickListener.onClick();
        }
        // The link comes with the server's settings: until they load there is none to share.
        if (WGSDK.get().getFacebookShareUrl() == null) {
            return;
        }
        // The dialog is hosted by the proxy fragment rather than the activity directly.
        ShareDialog shareDialog = new ShareDialog(getProxyFragment());
        ShareContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(WGSDK.get().getFacebookShareUrl()))
                .build();
        shareDialog.show(content);
    }

    public void shareContent(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        ShareDialog shareDialog = new ShareDialog(getProxyFragment());
        // The callback fires only once the share result is routed through handleActivityResult
        // into callbackManager.
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(content);
    }

    void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        // These three delegate to billingHelper without a null check, so they need a supported
        // store and its client library (see the constructor).
        billingHelper.setBeforePurchaseCallback(callback);
    }

    void setPurchaseCallback(PurchaseCallback callback) {
        billingHelper.setPurchaseCallback(callback);
    }

    void purchaseItem(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        billingHelper.purchase(serverCode, roleId, roleName, skuId, billingType);
    }

    void setGuestLoginListener(GuestLoginClickListener listener) {
        this.guestLoginListener = listener;
    }

    boolean hasGuestLoginListener() {
        return this.guestLoginListener != null;
    }

    void clickGuestLogin() {
        if (guestLoginListener != null) {
            // The listener receives this overlay as its GuestIdCallback and reports the id through
            // setGuestId, which saves a guest login with an empty password.
            guestLoginListener.onClick(this);
        }
    }

    @Override
    public void setGuestId(String id) {
        WGSDK.get().getUserContext().saveLogin(LoginType.Guest, id, "");
    }

    void setHomeClickListener(HomeClickListener listener) {
        this.homeClickListener = listener;
    }

    void triggerHomeClick() {
        if (this.homeClickListener != null) {
            // The SDK's fragments are cleared before the host's listener runs; with no listener
            // set nothing is cleared.
            WGSDK.get().clearFragmentsQuickly();
            this.homeClickListener.onClick();
        }
    }

    CallbackManager getCallbackManager() {
        return callbackManager;
    }

    BillingHelper getBillingHelper() {
        return billingHelper;
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The share callback manager gets the first chance; billing is asked only if it does not
        // claim the result, and a null billing helper counts as not handled.
        return callbackManager.onActivityResult(requestCode, resultCode, data) || (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data));
    }

    private void showGuestPermissionDialog() {
        DialogHelper.showBuilderDialog(
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.wgstring_guest_permission_not_allow)
                        .setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both go on the back stack, so back from the bind screen lands on
                                // the account screen rather than the menu.
                                replaceFragment(new AccountFragment(), true);
                                replaceFragment(new AccountBindFragment(), true);
                            }
                        })
        );
    }

    void release() {
        // After this the instance holds no activity, listeners, views or billing helper and is not
        // meant to be used again.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        // A second release (init after WGSDK.release) finds no activity left.
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        activity = null;
        callbackManager = null;
        shareClickListener = null;
        guestLoginListener = null;
        homeClickListener = null;
        loadingDialog = null;
        if (billingHelper != null) {
            billingHelper.release();
        }
        billingHelper = null;
        // removeHomeMenu still works here because it reads only rootView, which is cleared on the
        // next line.
        removeHomeMenu();
        rootView = null;
        if (floatButton != null) {
            floatButton.hide();
        }
        floatButton = null;
    }

    /**
     * Other screens send these as local broadcasts; they are received only between the activity's
     * resume and pause.
     */
    private class FragmentActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.obmevio.android.action.REPLACE_FRAGMENT":
                    try {
                        // EXTRA_FRAGMENT carries a Fragment class, not an instance: it is created
                        // through its no-argument constructor and EXTRA_ARGS becomes its
                        // arguments. Any failure, such as a missing extra or a class without an
                        // accessible no-argument constructor, is printed and the broadcast
                        // ignored.
                        Fragment fragment = ((Class<Fragment>) intent.getSerializableExtra("EXTRA_FRAGMENT")).newInstance();
                        fragment.setArguments(intent.getParcelableExtra("EXTRA_ARGS"));
                        replaceFragment(fragment, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.obmevio.android.action.POP_BACK_STACK":
                    popBackStack();
                    break;
                case "com.obmevio.android.action.SHOW_PROGRESS":
                    showProgress();
                    break;
                case "com.obmevio.android.action.HIDE_PROGRESS":
                    hideProgress();
                    break;
            }
        }
    }
}
