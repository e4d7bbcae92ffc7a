/*
 * Tests the HTTP layer against the account server, which starts with one account already taken.
 * The first test checks that game init loads settings and that the env value the server sends
 * moves the base URL to the debug address. The second checks that the game's request listener
 * hears request and response text only while the log flag is on. The third checks that server
 * refusals reach onFailed carrying the server's error code.
 */
package com.obmevio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.event.EventError;
import com.obmevio.android.example.GameActivity;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {

    private AccountServer server;
    /**
     * Log lines heard by the game's listener, each prefixed with request or response.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Last outcome from callback(); a success is stored as an error with code 0, so every call
     * leaves something to wait for.
     */
    private EventError error;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The stored password is the MD5 of pw, so registering this account is refused and logging
        // in with any other hash fails.
        server.addAccount("taken", StringUtils.md5("pw"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsSettingsAndEnvSwitchesToDebug() {
        String debug = server.url() + "debug/";
        // The second URL is the debug one, and the settings reply decides which of the two the SDK
        // uses.
        ApiServices.setServerUrl(server.url(), debug);
        server.menu(1, 0);
        server.env(StringUtils.md5("2.3.1.secret.dev"));
        server.log(true);
        server.policyVersion(3);
        server.shareUrl("https://share.test/game");

        Robolectric.buildActivity(GameActivity.class).setup();
        TestServer.await(() -> WGSDK.get().getPolicyVersion() == 3);

        assertTrue(WGSDK.get().isEnable(0));
        assertFalse(WGSDK.get().isEnable(1));
        assertTrue(WGSDK.get().isEnable(5));
        assertTrue(WGSDK.get().isEnableLog());
        assertEquals("https://share.test/game", WGSDK.get().getFacebookShareUrl());
        // Both the base URL and the forget-password page follow the switch.
        assertEquals(debug, ApiServices.getInstance().getBaseUrl());
        assertEquals(debug + "password/forget", ApiServices.getInstance().getForgetPasswordUrl());
    }

    @Test
    public void listenerHearsOnlyWhileLogFlagIsOn() {
        // Policy version 1 is the version startGame waits for.
        server.policyVersion(1);
        startGame();
        // With the log flag off, the listener hears nothing.
        register();
        assertTrue(heard.isEmpty());

        server.log(true);
        // A fresh init is needed so the new log flag is loaded; startGame also installs the
        // listener again.
        startGame();
        register();
        TestServer.await(() -> heard.size() == 2);
        // A request line is method, URL, a newline, then the form body; the response line starts
        // with status, method and URL and carries the 1002 code.
        assertEquals("request POST " + server.url() + "auth/register\naccount=taken&password="
                + StringUtils.md5("pw") + "&extra=", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("response 200 POST " + server.url() + "auth/register"));
        assertTrue(heard.get(1), heard.get(1).contains("1002"));
    }

    @Test
    public void refusedCallReachesOnFailedWithServerCode() {
        // A wrong password hash is refused with 1001.
        ApiServices.getInstance().getAuthService().login("taken", StringUtils.md5("wrong"), "phone", "")
                .enqueue(callback());
        TestServer.await(() -> error != null);
        assertEquals(1001, error.getErrorCode());

        error = null;
        // An unknown role is refused with 1404.
        ApiServices.getInstance().getRoleService().getServerCode("", "s1", "r1").enqueue(callback());
        TestServer.await(() -> error != null);
        assertEquals(1404, error.getErrorCode());
    }

    // Inits the game and waits for its settings; the listener is the game's.
    private void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Waiting for version 1 ensures the settings, including the log flag, are applied before
        // the listener is set.
        TestServer.await(() -> WGSDK.get().getPolicyVersion() == 1);
        WGSDK.get().setOnRequestListener(new OnRequestListener() {
            @Override
            public void onRequest(String request) {
                heard.add("request " + request);
            }

            @Override
            public void onResponse(String response) {
                heard.add("response " + response);
            }
        });
    }

    // A taken account: refused with 1002, after its log messages were handed on.
    private void register() {
        error = null;
        // The callback is delivered through the main looper, which await idles.
        ApiServices.getInstance().getAuthService().register("taken", StringUtils.md5("pw"), "").enqueue(callback());
        TestServer.await(() -> error != null);
        assertEquals(1002, error.getErrorCode());
    }

    private ApiCallback<ApiResponse> callback() {
        return new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse data) {
                // An unexpected success fails the error-code check with 0 instead of making the
                // wait time out.
                error = new EventError("unexpected success", 0);
            }

            @Override
            public void onFailed(EventError e) {
                error = e;
            }
        };
    }
}
