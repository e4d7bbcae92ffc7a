/*
 * Serves as the process-wide entry point of the SDK. init builds one shared instance and releases
 * the overlay of any earlier one, and get returns that instance or throws if init never ran. The
 * constructor checks the game credentials and creates the request cache, overlay, user context and
 * login-continue timer. It then starts an asynchronous settings fetch; until that reply arrives,
 * the menu flags, policy version, multi-role switch and log switch keep their default values. Most
 * public calls delegate to the owned HomeOverlay, UserContext or RequestCache. Screen recording
 * and media picking start activities from the overlay's proxy fragment, and onActivityResult and
 * onRequestPermissionsResult resume those flows when given the matching request codes.
 */
package com.obmevio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.obmevio.android.api.cache.RequestCache;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.auth.GuestLoginClickListener;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.BillingHelper;
import com.obmevio.android.billing.OneStoreBillingHelper;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.home.HomeClickListener;
import com.obmevio.android.home.ShareClickListener;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.InputPermissions;
import com.obmevio.android.utility.StringUtils;

import java.io.File;
import java.util.List;

import okhttp3.Request;

public class WGSDK {

    public static final String TAG = WGSDK.class.getSimpleName();

    /**
     * The one shared instance; each init call replaces it.
     */
    private static WGSDK instance;

    /**
     * Both stay empty under the test constructor; the full constructor rejects empty values.
     */
    private String gameCode = "";
    private String gameSecret = "";

    private Activity activity;
    private Context context;

    /**
     * Owns the floating button, home menu, sharing and billing helper, and gets the first look at
     * activity results.
     */
    private HomeOverlay widgetController;
    private RequestCache requestCache;
    private BindAccountListener bindAccountListener;
    private OnClickListener cafeClickListener;

    /**
     * Per-index enable flags from the remote settings. While this is null, isEnable reports every
     * index as enabled.
     */
    private List<Integer> menu;
    /**
     * Stays 0 until the settings reply sets it.
     */
    private int policyVersion;
    private UserContext userContext;
    private FacebookCallback<Sharer.Result> shareCallback;
    /**
     * Counts toward a login-continue report; when it ends, a LoginContinueEvent is sent with
     * loginContinueServerCode.
     */
    private SimpleTimer loginContinueTimer;
    private EventCallback loginContinueCallback;
    private String loginContinueServerCode = "";
    /**
     * Created only by setOnRequestListener; while it is null, logRequest and logResponse drop
     * their messages.
     */
    private Handler requestHandler;
    private boolean guestEnabled = true;

    /**
     * Passed to ScreenRecordService as EXTRA_VIDEO_FORMAT when recording starts.
     */
    private int videoFormat = MediaRecorder.OutputFormat.DEFAULT;
    /**
     * Set when the recording service is started from here, which makes startScreenRecording act as
     * a start/stop toggle.
     */
    private boolean recording;
    private String facebookShareUrl;
    /**
     * Stays false until the settings load; while it is false, toServerCode hands back the server
     * group unchanged.
     */
    private boolean multiRole;
    private boolean logEnabled = false;

    /**
     * Test-only: only context is set, so tests supply collaborators through setRequestCache and
     * setWidgetController.
     */
    private WGSDK(Context context) {
        this.context = context;
    }

    private WGSDK(Activity activity, final String gameCode, String gameSecret, String webClientId, final int iapType, String publicKey) {
        // The credentials are checked before the activity, so a call with empty credentials and a
        // null activity reports IllegalArgumentException.
        if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(gameSecret)) {
            throw new IllegalArgumentException("WGSDK require args to run");
        }

        if (activity == null) {
            throw new NullPointerException("WGSDK require context to run");
        }

        Log.d(TAG, "version 2.3.1-master");

        this.activity = activity;
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        // With iapType 0, the default of the four-argument init, guests are enabled; with iapType
        // 1 they are disabled.
        this.guestEnabled = iapType != 1;

        // The cache, UserContext and getString use the application context, which outlives the
        // activity.
        context = activity.getApplicationContext();

        requestCache = new RequestCache(context);

        // Runs before the overlay and user context are built.
        FacebookSdk.sdkInitialize(context);

        widgetController = new HomeOverlay(activity, iapType, publicKey);

        userContext = new UserContext(context, webClientId, widgetController.getCallbackManager());
        // Built with 10 * 60 = 600; setLoginContinue later passes a new value through
        // setFinishSeconds.
        loginContinueTimer = new SimpleTimer(10 * 60);
        loginContinueTimer.setOnEndListener(new SimpleTimer.OnEndListener() {
            @Override
            public void onEnd() {
                // The date is captured once, so the date that is stored is the same one that was
                // sent.
                final String date = StringUtils.DATE_FORMAT.format(System.currentTimeMillis());

                new LoginContinueEvent(loginContinueServerCode, date).execute(new EventCallback() {
                    @Override
                    public void onEventResponse(EventError eventError) {
                        // Only a successful report, with a null error, records the date in the
                        // user context.
                        if (eventError == null) {
                            userContext.setLoginContinueDate(date);
                        }

                        // The host callback receives the result whether or not the report
                        // succeeded.
                        if (loginContinueCallback != null) {
                            loginContinueCallback.onEventResponse(eventError);
                        }
                    }
                });
            }
        });

        // Runs last because its reply writes into userContext, which must already exist.
        loadSettings();
    }

    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId) {
        // Defaults to iapType 0, which enables guests, and an empty public key.
        return init(activity, gameCode, gameSecret, webClientId, 0, "");
    }

    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId, int iapType, String publicKey) {
        // Releases the old overlay before the new instance builds its own, so two overlays are
        // never both live.
        if (instance != null) {
            instance.widgetController.release();
        }

        instance = new WGSDK(activity, gameCode, gameSecret, webClientId, iapType, publicKey);

        return instance;
    }

    @VisibleForTesting
    public static WGSDK init(Context context) {
        // Replaces the shared instance with a bare one built only from the context.
        instance = new WGSDK(context);

        return instance;
    }

    public static WGSDK get() {
        // Any call made before init fails here.
        if (instance == null) {
            throw new NullPointerException("WGSDK need init");
        }

        return instance;
    }

    public static boolean isInit() {
        return instance != null;
    }

    @VisibleForTesting
    public void setRequestCache(RequestCache cache) {
        this.requestCache = cache;
    }

    @VisibleForTesting
    public void setWidgetController(HomeOverlay widgetController) {
        this.widgetController = widgetController;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void login(String backgroundImageName, int requestCode) {
        login(backgroundImageName, requestCode, "", "");
    }

    /**
     * The two-argument login passes empty strings for account and password. The result goes to the
     * host activity under requestCode.
     */
    public void login(String backgroundImageName, int requestCode, String account, String md5password) {
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra("background", backgroundImageName);
        intent.putExtra("account", account);
        intent.putExtra("password", md5password);

        activity.startActivityForResult(intent, requestCode);
    }

    public void logout() {
        userContext.logout();
    }

    public void logEvent(AppEvent appEvent, EventCallback callback) {
        appEvent.execute(callback);
    }

    public void addWidget(String gravity) {
        // Uses ratio 12 and places the trash target at the bottom.
        addWidget(12, gravity, "bottom");
    }

    public void addWidget(int ratio, String gravity, String trashGravity) {
        widgetController.setFloatGravity(gravity);
        widgetController.setFloatRatio(ratio);
        widgetController.setFloatTrashGravity(trashGravity);
        widgetController.showFloatButton();
    }

    public void removeWidget() {
        widgetController.hideFloatButton();
    }

    public void setBindAccountListener(BindAccountListener listener) {
        this.bindAccountListener = listener;
    }

    /**
     * Does nothing when no bind listener is set.
     */
    public void notify(String oldId, String newId, String accessToken) {
        if (bindAccountListener != null) {
            bindAccountListener.onBindAccount(oldId, newId, accessToken);
        }
    }

    public void setShareClickListener(ShareClickListener listener) {
        widgetController.setShareClickListener(listener);
    }

    public void setGuestLoginClickListener(GuestLoginClickListener listener) {
        widgetController.setGuestLoginListener(listener);
    }

    public boolean hasGuestLoginClickListener() {
        return widgetController.hasGuestLoginListener();
    }

    public void clickGuestLogin() {
        widgetController.clickGuestLogin();
    }

    public void setHomeClickListener(HomeClickListener listener) {
        widgetController.setHomeClickListener(listener);
    }

    public void clickHome() {
        widgetController.triggerHomeClick();
    }

    public void setCafeClickListener(OnClickListener listener) {
        cafeClickListener = listener;
    }

    public void clickCafe() {
        if (cafeClickListener != null) {
            cafeClickListener.onClick();
        }
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay gets the first chance at the result; the code below runs only when it
        // returns false.
        if (!widgetController.handleActivityResult(requestCode, resultCode, data)) {
            // This case is checked before resultCode, so returning from the overlay settings
            // screen restarts recording whenever the permission is now granted, whatever result
            // code came back.
            if (requestCode == RequestCode.DRAW_OVER_OTHER_APPS
                    && canDrawOverlays()) {
                startScreenRecording();

            } else if (resultCode == Activity.RESULT_OK) {
                // The capture prompt's data is extended with the video format and result code and
                // passed whole to the recording service.
                if (requestCode == RequestCode.SCREEN_RECORD) {
                    Intent intent = new Intent(activity, ScreenRecordService.class);
                    data.putExtra("EXTRA_VIDEO_FORMAT", videoFormat);
                    // getMediaProjection needs the prompt's result code as well as its data.
                    data.putExtra("EXTRA_RESULT_CODE", resultCode);
                    intent.putExtras(data);
                    activity.startService(intent);

                    // Pops the SDK fragments and shows the float button again once recording has
                    // started.
                    clearFragmentsQuickly();

                    recording = true;
                    Log.d(TAG, "Start Screen Recording");

                } else if (requestCode == RequestCode.PICKER) {
                    // ClipData exists only from API 16; a multi-selection arrives there as one URI
                    // per item.
                    ClipData clipData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            ? data.getClipData() : null;
                    if (clipData != null && clipData.getItemCount() > 0) {
                        Uri[] uri = new Uri[clipData.getItemCount()];

                        for (int i = 0; i < uri.length; i++) {
                            uri[i] = clipData.getItemAt(i).getUri();
                        }

                        shareMedia(uri, shareCallback);

                    } else {
                        // With no ClipData items, the single selection in data.getData() is shared
                        // instead.
                        shareMedia(new Uri[]{data.getData()}, shareCallback);
                    }
                }
            }
        }

    }

    public void clearFragmentsQuickly() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once.
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        widgetController.removeHomeMenu();
        widgetController.showFloatButton();
    }

    private boolean canDrawOverlays() {
        // Below API 23 the overlay permission is granted at install, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Recording restarts only if every requested permission was granted.
        if (requestCode == RequestCode.EXTERNAL_PERMISSION
                && InputPermissions.allGranted(grantResults)) {
            startScreenRecording();
        }
    }

    public void startScreenRecording() {
        // A second call while recording stops the service instead of starting a new capture.
        if (recording) {
            stopScreenRecording();

        } else {
            Fragment fragment = widgetController.getProxyFragment();

            // The chain is overlay permission first, then external permissions, then the capture
            // prompt. Each step's result re-enters this method through onActivityResult or
            // onRequestPermissionsResult.
            if (!canDrawOverlays()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));

                fragment.startActivityForResult(intent, RequestCode.DRAW_OVER_OTHER_APPS);

            } else if (InputPermissions.requestPermissions(activity, fragment, RequestCode.EXTERNAL_PERMISSION)) {
                // MediaProjection needs API 21; older devices only get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    fragment.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), RequestCode.SCREEN_RECORD);

                } else {
                    Toast.makeText(activity, "SDK version doesn't support!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void stopScreenRecording() {
        activity.stopService(new Intent(activity, ScreenRecordService.class));
        recording = false;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void startLoginContinueTimer() {
        if (userContext.isDailyLoginNeeded()) {
            // The timer starts only when the user context reports that a daily login is still
            // needed.
            loginContinueTimer.start();
        }
    }

    public void stopLoginContinueTimer() {
        loginContinueTimer.stop();
    }

    public void setLoginContinue(long finishSeconds) {
        loginContinueTimer.setFinishSeconds(finishSeconds);
    }

    public void setOnTickListener(SimpleTimer.OnTickListener listener) {
        loginContinueTimer.setOnTickListener(listener);
    }

    public void setLoginContinueCallback(EventCallback callback) {
        this.loginContinueCallback = callback;
    }

    public void setServerCodeOfLoginContinue(String serverCode) {
        loginContinueServerCode = serverCode;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        // The Handler binds to the looper of the thread that calls this method, so the listener
        // runs on that thread.
        requestHandler = new RequestLogHandler(listener);
    }

    public void logRequest(String message) {
        if (requestHandler != null) {
            // The message is posted, so the listener runs later on the handler's thread, not
            // inside this call.
            requestHandler.sendMessage(requestHandler.obtainMessage(RequestLogHandler.WHAT_REQUEST, message));
        }
    }

    public void logResponse(String message) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(RequestLogHandler.WHAT_RESPONSE, message));
        }
    }

    @Deprecated
    public void setFacebookShareUrl(String url) {
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    void showShareDialog() {
        widgetController.showShareDialog();
    }

    public void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        // Null content means the user picks media first. The callback is kept in shareCallback
        // until the PICKER result arrives.
        if (content == null) {
            shareCallback = callback;
            openMediaPicker();

        } else {
            widgetController.shareContent(content, callback);
        }
    }

    private void openMediaPicker() {
        // The type is set to images, but EXTRA_MIME_TYPES lists both images and videos; multiple
        // selection and local-only content are requested.
        final String[] imageAndVideoPicker = {"image/*", "video/*"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, imageAndVideoPicker);

        // Started from the proxy fragment under PICKER, which onActivityResult turns back into
        // shareMedia.
        widgetController.getProxyFragment().startActivityForResult(Intent.createChooser(intent, null), RequestCode.PICKER);
    }

    public void shareLink(Uri url, FacebookCallback<Sharer.Result> callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(url)
                .build();

        widgetController.shareContent(content, callback);
    }

    public void shareMedia(Uri[] mediaUrls, FacebookCallback<Sharer.Result> callback) {
        // Null or empty input opens the picker instead, like share with null content.
        if (mediaUrls == null || mediaUrls.length == 0) {
            shareCallback = callback;
            openMediaPicker();
            return;
        }

        ShareMediaContent.Builder shareMediaContent = new ShareMediaContent.Builder();

        for (Uri mediaUrl : mediaUrls) {
            if (mediaUrl.getScheme() == null) {
                mediaUrl = Uri.fromFile(new File(mediaUrl.toString()));
            }

            String type;

            // File URIs get their MIME type from the file extension; content URIs get it from the
            // content resolver.
            if ("file".equals(mediaUrl.getScheme())) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(mediaUrl.getLastPathSegment()));

            } else {
                type = activity.getContentResolver().getType(mediaUrl);
            }

            if (type == null) {
                Log.e(TAG, "choose media type failed");

            } else if (type.contains("video")) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(mediaUrl)
                        .build();

                shareMediaContent.addMedium(video);

            } else if (type.contains("image")) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(mediaUrl)
                        .build();

                shareMediaContent.addMedium(photo);

            } else {
                Log.e(TAG, "choose media type failed: " + type);
            }
        }

        widgetController.shareContent(shareMediaContent.build(), callback);
    }

    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        widgetController.setBeforePurchaseCallback(callback);
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        widgetController.setPurchaseCallback(callback);
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String skuId) {
        // Defaults the billing type to "inapp".
        initialPurchaseFlow(serverCode, roleId, roleName, skuId, "inapp");
    }

    public void initialPurchaseFlow(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        widgetController.purchaseItem(serverCode, roleId, roleName, skuId, billingType);
    }

    public void storeCache(Request request) {
        requestCache.store(request);
    }

    public void deleteCache(Object tag) {
        requestCache.delete(tag);
    }

    public void loadCache() {
        requestCache.load();
    }

    // A cached purchase report that the server accepted: its purchase is finished at the store.
    public void onCacheAccepted(String tag) {
        BillingHelper billingHelper = widgetController.getBillingHelper();
        if (billingHelper != null) {
            billingHelper.onReportAccepted(tag);
        }
    }

    public void clearCache() {
        requestCache.clear();
    }

    public void toServerCode(final String serverGroup, final String roleId, final ApiCallback<String> callback) {
        // Without multi-role support or a role id, the server group itself is the server code, and
        // the callback is called synchronously.
        if (!multiRole || TextUtils.isEmpty(roleId)) {
            callback.onSuccess(serverGroup);
            return;
        }

        // The cache key is the pair (serverGroup, roleId), and Pair equality compares both parts.
        final Pair<String, String> pair = new Pair<>(serverGroup, roleId);

        if (userContext.getRoleIdMap().containsKey(pair)) {
            Log.d(TAG, "toServerCode containsKey");

            // A cache hit answers at once; a miss answers later from the network callback.
            callback.onSuccess(userContext.getRoleIdMap().get(pair));

        } else {
            ApiCallback<ApiResponse> serverCodeCallback = new ApiCallback<ApiResponse>() {
                @Override
                public void onFailed(EventError eventError) {
                    callback.onFailed(eventError);
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    // A request that completes but carries an unsuccessful response becomes
                    // onFailed with the server's message; only a success is cached.
                    if (response.isSuccess()) {
                        String serverCode = response.getData().getServerCode();
                        userContext.putRoleId(pair, serverCode);

                        Log.d(TAG, "toServerCode getKey");

                        callback.onSuccess(serverCode);

                    } else {
                        callback.onFailed(new EventError(response.getMessage()));
                    }
                }
            };

            // Guests and signed-in users query different role-service endpoints.
            if (userContext.isGuest()) {
                ApiServices.getInstance().getRoleService().getGuestServerCode("", serverGroup, roleId).enqueue(serverCodeCallback);

            } else {
                ApiServices.getInstance().getRoleService().getServerCode("", serverGroup, roleId).enqueue(serverCodeCallback);
            }
        }
    }

    public boolean isEnableLog() {
        return logEnabled;
    }

    private void loadSettings() {
        // Fetches settings asynchronously. Each field set in onSuccess keeps its default until the
        // reply arrives, and on failure only an error is logged.
        ApiServices
                .getInstance()
                .getCdnService()
                .getSettings(gameCode, "2.3.1")
                .enqueue(new ApiCallback<CdnResponse>() {
                    @Override
                    public void onSuccess(CdnResponse response) {
                        menu = response.getMenu();

                        if (response.getEnv() != null
                                && matchesDebugKey(response.getEnv())) {
                            ApiServices.getInstance().useDebugMode();

                            Log.d(TAG, "use debug mode");
                        }

                        // Role ids cached before the server changed its role map are dropped.
                        userContext.clearStaleRoleIds(response.getCache().getRoleIdMap());

                        long lastPurchase = response.getCache().getPurchase();

                        // A server purchase time newer than the user's last purchase time clears
                        // the request cache.
                        if (lastPurchase > userContext.getLastPurchaseTime()) {
                            clearCache();
                        }

                        logEnabled = response.isLog();
                        policyVersion = response.getPolicyVersion();
                        multiRole = response.isMultiRole();
                        facebookShareUrl = response.getFacebookShareUrl();
                    }

                    @Override
                    public void onFailed(EventError exception) {
                        Log.e(TAG, "Settings of gameCode not found.");
                    }
                });
    }

    private boolean matchesDebugKey(String env) {
        // For a gameSecret of "abc", env must equal the md5 of "2.3.1.abc.dev". The comparison is
        // case-sensitive.
        String testVal = "2.3.1." + gameSecret + ".dev";

        return StringUtils.md5(testVal).equals(env);
    }

    public boolean isEnable(int index) {
        // Missing or short settings enable every index; otherwise only a value of 1 enables it.
        // For example, with menu [1, 0], index 0 is true, index 1 is false and index 5 is true.
        return menu == null
                || menu.size() <= index
                || menu.get(index) == 1;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public OneStoreBillingHelper getOneStoreIapManager() {
        // Throws ClassCastException when the billing helper is another kind; null passes through.
        return (OneStoreBillingHelper) widgetController.getBillingHelper();
    }

    public String getString(@StringRes int resId) {
        // Resolved through the application context.
        return context.getString(resId);
    }

    public boolean hasPurchaseCache() {
        return requestCache.hasCache();
    }

    public void setHalfEnable(boolean enable) {
        widgetController.setFloatVisible(enable);
    }

    public boolean isEnableGuest() {
        return guestEnabled;
    }

    public void release() {
        // Releases the overlay and drops the activity, listeners, callbacks and handler.
        widgetController.release();

        activity = null;
        bindAccountListener = null;
        cafeClickListener = null;
        loginContinueCallback = null;
        // A pending tick would otherwise keep counting and report for a released SDK.
        loginContinueTimer.stop();
        loginContinueTimer = null;
        shareCallback = null;
        requestHandler = null;
    }

    public interface OnClickListener {
        void onClick();
    }

    // Forwards request and response logs to the listener on the handler's thread
    private static class RequestLogHandler extends Handler {

        /**
         * Message codes chosen by logRequest and logResponse; handleMessage ignores any other
         * code.
         */
        public static final int WHAT_REQUEST = 0;
        public static final int WHAT_RESPONSE = 1;

        private OnRequestListener listener;

        RequestLogHandler(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Casts msg.obj to String, so only String payloads may be posted here.
            switch (msg.what) {
                case WHAT_REQUEST:
                    listener.onRequest((String)msg.obj);
                    break;

                case WHAT_RESPONSE:
                    listener.onResponse((String)msg.obj);
            }
        }
    }
}
