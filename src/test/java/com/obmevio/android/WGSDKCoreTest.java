/*
 * Drives the SDK singleton through the example game activity against the local account server, one
 * behaviour per test. The tests cover init validation, server settings, role server-code lookup
 * and storage, the login-continue timer and its single daily report, event logging, the persisted
 * purchase request cache, logout, and release. Each test sets policy version 3 on a freshly
 * started server and, where settings matter, waits until WGSDK reports that version. Timed work is
 * advanced by hand with idle, and network answers with TestServer.await, so tick counts are exact
 * seconds of simulated time.
 */
package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.facebook.CallbackManager;
import com.obmevio.android.api.cache.RequestCache;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.example.GameActivity;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class WGSDKCoreTest {

    private AccountServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Each test waits for this version to know the settings arrived.
        server.policyVersion(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<GameActivity> game(int iapType) {
        // The iapType extra picks how the game inits; the last test shows that 1 turns guest login
        // off and 0 leaves it on.
        return Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("iapType", iapType));
    }

    private static void awaitSettings() {
        // Version 3 is set in setUp, so seeing it means the settings reply was applied.
        TestServer.await(() -> WGSDK.get().getPolicyVersion() == 3);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, so timed work such as the one-second ticks runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The server refuses a report without an order id, so only clearing drops it.
    private static Request report(String orderId) {
        // The order id goes into both the request tag and the form, and deleteCache is later
        // called with that same id.
        return new Request.Builder().url(ApiServices.getInstance().getBaseUrl() + "purchase/report").tag(orderId)
                .post(new FormBody.Builder().add("orderId", orderId).add("store", "google").build()).build();
    }

    @Test
    public void initRejectsEmptyGameCodeOrSecret() {
        GameActivity activity = game(0).get();
        // Each pair leaves either the game code or the secret empty; both must throw
        // IllegalArgumentException, and fail() catches a call that returns normally.
        for (String[] args : new String[][]{{"", "secret"}, {"game", ""}}) {
            try {
                WGSDK.init(activity, args[0], args[1], "web-client");
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void settingsApplied() {
        // Role-map and purchase times a minute ahead, in seconds, are newer than anything stored,
        // which triggers the clearing asserted below.
        long later = System.currentTimeMillis() / 1000 + 60;
        server.menu(1, 0);
        server.log(true);
        server.multiRole(true);
        server.shareUrl("http://share.test/");
        server.roleMapTime(later);
        server.purchaseTime(later);
        // Seeds the request cache and a role id before the game starts, so the settings reply has
        // something to drop.
        new RequestCache(RuntimeEnvironment.getApplication()).store(report(""));
        new UserContext(RuntimeEnvironment.getApplication(), "", CallbackManager.Factory.create())
                .putRoleId(new Pair<>("g1", "r1"), "s1");

        game(0).setup();
        awaitSettings();

        // With menu(1, 0), item 1 is off while items 0 and 5 stay on.
        assertTrue(WGSDK.get().isEnable(0));
        assertFalse(WGSDK.get().isEnable(1));
        assertTrue(WGSDK.get().isEnable(5));
        assertTrue(WGSDK.get().isEnableLog());
        assertEquals("http://share.test/", WGSDK.get().getFacebookShareUrl());
        // Newer server times drop the stored role ids and the request cache.
        assertTrue(WGSDK.get().getUserContext().getRoleIdMap().isEmpty());
        assertFalse(WGSDK.get().hasPurchaseCache());
    }

    @Test
    public void toServerCodeIsCachedAndRefused() {
        server.multiRole(true);
        // Multi-role is on and the server knows g1/r1 as s9, so only that pair resolves.
        server.putRole("g1", "r1", "s9");
        game(0).setup();
        awaitSettings();
        final List<Object> got = new ArrayList<>();
        ApiCallback<String> callback = new ApiCallback<String>() {
            @Override
            public void onSuccess(String serverCode) {
                got.add(serverCode);
            }

            @Override
            public void onFailed(EventError error) {
                got.add(error.getErrorCode());
            }
        };

        WGSDK.get().toServerCode("g1", "r1", callback);
        // The first lookup must finish before the repeat, so the repeat is answered from the
        // stored id instead of a second request.
        TestServer.await(() -> got.size() == 1);
        WGSDK.get().toServerCode("g1", "r1", callback);
        WGSDK.get().toServerCode("g1", "", callback);
        WGSDK.get().toServerCode("g1", "r2", callback);
        TestServer.await(() -> got.size() == 4);

        // The expected answers are s9 from the server, s9 again from storage, g1 returned for the
        // empty role id, and 1404 from the server for r2. The repeat and empty-role answers arrive
        // before r2 because neither waits on the network, and the two serverCode requests show
        // that neither made a call.
        assertEquals(Arrays.asList("s9", "s9", "g1", 1404), got);
        assertEquals(2, Collections.frequency(server.paths(), "role/serverCode"));
        // A new server code for the same pair replaces the stored one, whatever order it loads in.
        for (String serverCode : new String[]{"s1", "s9"}) {
            WGSDK.get().getUserContext().putRoleId(new Pair<>("g1", "r1"), serverCode);
            // A new UserContext reads what was persisted, so each put must have written through to
            // storage.
            assertEquals(serverCode, new UserContext(RuntimeEnvironment.getApplication(), "", CallbackManager.Factory.create())
                    .getRoleIdMap().get(new Pair<>("g1", "r1")));
        }
    }

    @Test
    public void loginContinueTicksAndReportsOnce() {
        ActivityController<GameActivity> game = game(0).setup();
        WGSDK sdk = WGSDK.get();
        // The report needs a saved login and token; its form carries the token.
        sdk.getUserContext().saveLogin(LoginType.ObmeVio, "player", "md5");
        sdk.getUserContext().updateToken("token1", "refresh", 3600);
        List<Long> ticks = new ArrayList<>();
        List<EventError> reports = new ArrayList<>();
        // Three seconds of play count as a login-continue, and the tick listener receives the
        // elapsed seconds.
        sdk.setLoginContinue(3);
        sdk.setOnTickListener(ticks::add);
        sdk.setLoginContinueCallback(reports::add);
        sdk.setServerCodeOfLoginContinue("s1");

        // HomeOverlay starts the timer on resume and stops it on pause.
        game.pause().resume();
        // Two simulated seconds give ticks 1 and 2; the pause then freezes the count, so five more
        // seconds add nothing.
        idle(2);
        game.pause();
        idle(5);
        assertEquals(Arrays.asList(1L, 2L), ticks);
        game.resume();
        // Resuming continues from 2, and the third second reaches the target of 3 and sends one
        // report.
        idle(5);
        TestServer.await(() -> reports.size() == 1);

        assertEquals(Arrays.asList(1L, 2L, 3L), ticks);
        // A null error means the report succeeded.
        assertNull(reports.get(0));
        String today = StringUtils.DATE_FORMAT.format(System.currentTimeMillis());
        assertEquals(today, server.lastForm("event").get("date"));
        assertEquals("s1", server.lastForm("event").get("serverCode"));
        assertEquals("token1", server.lastForm("event").get("token"));
        assertFalse(sdk.getUserContext().isDailyLoginNeeded());

        // Another round on the same day sends nothing more; the true condition only idles the
        // looper once, so any further request would have been recorded.
        game.pause().resume();
        idle(5);
        TestServer.await(() -> true);
        assertEquals(Collections.singletonList("loginContinue"), server.events());
    }

    @Test
    public void logEventReportsSuccessAndError() {
        game(0).setup();
        List<EventError> got = new ArrayList<>();
        // The first event reaches the server and reports null; after stop, the second fails with a
        // non-null error and is never recorded.
        WGSDK.get().logEvent(new LoginContinueEvent("s1", "2024-01-02"), got::add);
        TestServer.await(() -> got.size() == 1);
        server.stop();
        WGSDK.get().logEvent(new LoginContinueEvent("s1", "2024-01-02"), got::add);
        TestServer.await(() -> got.size() == 2);

        assertNull(got.get(0));
        assertNotNull(got.get(1));
        assertEquals(Collections.singletonList("loginContinue"), server.events());
    }

    @Test
    public void requestCacheKeptAcrossInitAndResentOnLoad() {
        game(0).setup();
        // Two reports are stored and one is deleted by order id, leaving only order1.
        WGSDK.get().storeCache(report("order1"));
        WGSDK.get().storeCache(report("order2"));
        WGSDK.get().deleteCache("order2");

        // create alone inits a new game without resuming, which shows the stored cache outlived
        // the previous init.
        ActivityController<GameActivity> next = game(0).create();
        assertTrue(WGSDK.get().hasPurchaseCache());
        // Each resume loads the cache.
        next.start().resume();
        // Resume loads the cache and resends it, and the cache empties once the server has
        // accepted it.
        TestServer.await(() -> !WGSDK.get().hasPurchaseCache());

        assertEquals(Collections.singletonList("order1"), server.purchases());
    }

    @Test
    public void logoutClearsUserAndCache() {
        game(0).setup();
        UserContext user = WGSDK.get().getUserContext();
        user.saveLogin(LoginType.ObmeVio, "player", "md5");
        user.putRoleId(new Pair<>("g1", "r1"), "s1");
        WGSDK.get().storeCache(report("order1"));

        // A single logout call clears the login, role ids, account and request cache.
        WGSDK.get().logout();

        assertFalse(user.isLoggedIn());
        assertTrue(user.getRoleIdMap().isEmpty());
        assertEquals("", user.getAccount());
        assertFalse(WGSDK.get().hasPurchaseCache());
        // A later init does not restore the login, so it was cleared in storage as well.
        game(0).setup();
        assertFalse(WGSDK.get().getUserContext().isLoggedIn());
    }

    @Test
    public void guestStringsAndReleaseThenInit() {
        // Reads the application's registered lifecycle callbacks by reflection, to check that init
        // and release leave their count unchanged.
        List<?> lifecycleCallbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        int registered = lifecycleCallbacks.size();
        ActivityController<GameActivity> oneStore = game(1).setup();
        assertFalse(WGSDK.get().isEnableGuest());
        // getString resolves through the same resources as the game activity.
        assertEquals(oneStore.get().getString(R.string.wgstring_cancel), WGSDK.get().getString(R.string.wgstring_cancel));
        WGSDK.get().getUserContext().saveLogin(LoginType.ObmeVio, "player", "md5");
        List<Long> ticks = new ArrayList<>();
        WGSDK.get().setOnTickListener(ticks::add);
        oneStore.pause().resume();

        // Released while the timer runs: it counts no more.
        WGSDK.get().release();
        // Three simulated seconds after release produce no tick, so release stopped the running
        // timer.
        idle(3);
        assertTrue(ticks.isEmpty());
        // Release unregistered what init had registered.
        assertEquals(registered, lifecycleCallbacks.size());
        // A full lifecycle through destroy after re-init leaves the count where it started, with
        // guest login back on for iapType 0.
        game(0).setup().pause().stop().destroy();
        assertTrue(WGSDK.get().isEnableGuest());
        assertEquals(registered, lifecycleCallbacks.size());
    }
}
