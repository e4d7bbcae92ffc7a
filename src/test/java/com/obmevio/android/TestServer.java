/*
 * start launches the account server and points the SDK's base and debug URLs at it. await drains
 * the main looper until a condition holds, and answer completes a pending startActivityForResult.
 */
package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.obmevio.android.api.services.ApiServices;
import com.obmevio.stubserver.AccountServer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the stand-in account server for a test and waits for answers on the main looper. */
public final class TestServer {

    private TestServer() {
    }

    public static AccountServer start() {
        AccountServer server = AccountServer.start();
        // Both URLs go to the same server, so a switch to the debug environment still reaches it.
        ApiServices.setServerUrl(server.url(), server.url());
        return server;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the callbacks that network threads posted to the main looper,
            // because answers only land after that.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background request threads make progress between checks;
                // the loop gives up after 5 s of wall time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 5 s");
    }

    /** Answers the next activity started for a result, checking its request code; returns its intent. */
    public static Intent answer(ShadowActivity shadow, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, data);
        // Idling after the result runs whatever the activity posts in response to it.
        ShadowLooper.idleMainLooper();
        return started.intent;
    }
}
