/*
 * Builds one OkHttpClient with a logging interceptor and a Retrofit on top of it, created lazily
 * by getInstance from whatever release URL is set at that moment. setServerUrl stores both URLs
 * and drops the instance, so only the next getInstance sees them; references taken earlier keep
 * the old client. useDebugMode rebuilds Retrofit on the debug URL, and each service getter makes a
 * fresh proxy from whichever Retrofit is current.
 */
package com.obmevio.android.api.services;

import android.os.Handler;
import android.os.Looper;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.WGSDK;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one registry of the account server's services. The server address is a setting
 * (setServerUrl) made by the game or a test; the settings' env key may switch to the debug one.
 */
public class ApiServices {

    // Stands in until setServerUrl runs; the client refuses it, so calls fail instead of going anywhere.
    private static final String UNSET_URL = "http://server-url-not-set.invalid/";

    private static String releaseUrl;
    private static String debugUrl;
    private static ApiServices instance;

    /**
     * The client is shared: RequestCache and BillingHelper send raw requests on it, so those pass
     * through the same interceptor.
     */
    private final OkHttpClient client;
    private String baseUrl;
    private Retrofit retrofit;

    private ApiServices() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return send(chain);
                    }
                })
                .build();
        use(releaseUrl != null ? releaseUrl : UNSET_URL);
    }

    /**
     * Synchronized together with setServerUrl, so a reset and a lazy build never interleave.
     */
    public static synchronized ApiServices getInstance() {
        if (instance == null) {
            instance = new ApiServices();
        }
        return instance;
    }

    /**
     * Both URLs end with "/". A null debug URL keeps the release one in debug mode.
     */
    public static synchronized void setServerUrl(String release, String debug) {
        releaseUrl = release;
        debugUrl = debug;
        instance = null;
    }

    /**
     * After a later setServerUrl this has to be called again on a new getInstance, since that
     * reset builds a fresh instance on the release URL.
     */
    public void useDebugMode() {
        if (debugUrl != null) {
            use(debugUrl);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getForgetPasswordUrl() {
        return baseUrl + "password/forget";
    }

    public OkHttpClient getClient() {
        return client;
    }

    public AuthService getAuthService() {
        // Each call makes a new proxy bound to the current Retrofit; a proxy kept across
        // useDebugMode still uses the old base URL.
        return retrofit.create(AuthService.class);
    }

    public GuestService getGuestService() {
        return retrofit.create(GuestService.class);
    }

    public RoleService getRoleService() {
        return retrofit.create(RoleService.class);
    }

    public CdnService getCdnService() {
        return retrofit.create(CdnService.class);
    }

    public QuestionService getQuestionService() {
        return retrofit.create(QuestionService.class);
    }

    public EventService getEventService() {
        return retrofit.create(EventService.class);
    }

    private void use(String url) {
        baseUrl = url;
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                // Retrofit only finds Android's main thread on a device; answers go there everywhere.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    private static boolean logging() {
        // isInit is checked first, so logging before WGSDK setup never touches WGSDK.get.
        return WGSDK.isInit() && WGSDK.get().isEnableLog();
    }

    // Sends a request, handing it and its answer to the game's request listener while logging is on.
    private static Response send(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Checks the static release URL, not the request's host, so every call made before
        // setServerUrl fails here as an IOException.
        if (releaseUrl == null) {
            throw new IOException("ApiServices.setServerUrl was not called");
        }
        String line = request.method() + " " + request.url();
        if (logging()) {
            WGSDK.get().logRequest(line + "\n" + bodyOf(request.body()));
        }

        Response response = chain.proceed(request);

        if (logging()) {
            // peekBody leaves the body unread for the caller.
            WGSDK.get().logResponse(response.code() + " " + line + "\n" + response.peekBody(1 << 20).string());
        }
        return response;
    }

    private static String bodyOf(RequestBody body) throws IOException {
        // Form pairs are joined as name=value with & and no URL encoding, for example
        // account=a&deviceModel=x; other bodies are written out as UTF-8, and no body gives an
        // empty string.
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < form.size(); i++) {
                text.append(i == 0 ? "" : "&").append(form.name(i)).append('=').append(form.value(i));
            }
            return text.toString();
        }
        if (body == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
