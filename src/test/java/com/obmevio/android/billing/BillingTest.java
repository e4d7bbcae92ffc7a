/*
 * Runs in-app purchases through GameActivity against the stub account server, driving the store
 * clients through their static setNextPurchase and isOwned hooks. setUp starts the server and
 * makes a fresh RSA key pair. startGame hands the public key to the SDK through the launch intent,
 * and receipt signs the store JSON with the private key, so a receipt verifies only when both
 * match. The purchase callbacks append to heard, which tests poll with TestServer.await because
 * results arrive asynchronously. assertAccepted checks that the server recorded the order, the
 * last purchase time is set and no purchase cache remains.
 */
package com.obmevio.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.obmevio.android.RequestCode;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.example.GameActivity;
import com.obmevio.stubserver.AccountServer;
import com.onestore.iap.api.PurchaseClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Callback log in arrival order, e.g. "before gem" then "success GPA.1"; tests compare it as a
     * list or poll its contents.
     */
    private final List<String> heard = new ArrayList<>();
    private AccountServer server;
    private KeyPair keys;
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // One pair per test: its private key signs receipts and its public key is given to the
        // SDK.
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startGame(int iapType) {
        // NO_WRAP keeps the encoded key on one line as a plain string extra.
        startGame(iapType, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private void startGame(int iapType, String publicKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("iapType", iapType)
                .putExtra("publicKey", publicKey);
        // Callbacks are set after create, since WGSDK.init runs in GameActivity.onCreate, and
        // before the rest of the lifecycle runs.
        game = Robolectric.buildActivity(GameActivity.class, intent).create();
        WGSDK.get().setBeforePurchaseCallback(skuId -> heard.add("before " + skuId));
        WGSDK.get().setPurchaseCallback(new PurchaseCallback() {
            @Override
            public void onPurchaseSuccess(String skuId, String orderId) {
                heard.add("success " + orderId);
            }

            @Override
            public void onPurchaseFailed(String skuId, String message) {
                heard.add("failed " + skuId);
            }
        });
        game.start().postCreate(null).resume().visible();
    }

    /** The store's receipt for "gem" and its signature by the game's key. */
    private String[] receipt(String orderId) throws Exception {
        // The order id also forms the purchase token, so receipt("GPA.1") carries token t-GPA.1,
        // which isOwned checks later.
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"gem\",\"purchaseToken\":\"t-" + orderId + "\"}";
        // SHA1withRSA over the UTF-8 bytes of this exact JSON, so any character changed after
        // signing breaks verification.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        return new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    private void buyGem() {
        // Every purchase is for sku gem with s1, r1 and hero; r1 is what the report form shows as
        // roleId.
        WGSDK.get().initialPurchaseFlow("s1", "r1", "hero", "gem");
    }

    private void assertAccepted(String orderId) {
        TestServer.await(() -> heard.contains("success " + orderId));
        assertTrue(server.purchases().contains(orderId));
        assertTrue(WGSDK.get().getUserContext().getLastPurchaseTime() > 0);
        assertFalse(WGSDK.get().hasPurchaseCache());
    }

    @Test
    public void googleUnpaidOrBadlySignedPurchaseFails() throws Exception {
        startGame(0);
        buyGem();
        // No receipt has been queued, so the first buy fails.
        TestServer.await(() -> heard.contains("failed gem"));
        String[] receipt = receipt("GPA.0");
        // Replacing the order id after signing keeps the old signature, so this receipt fails
        // verification.
        BillingClient.setNextPurchase(receipt[0].replace("GPA.0", "GPA.9"), receipt[1]);
        buyGem();
        // Both attempts fire the before and failed callbacks, four entries in all, and nothing
        // reaches the server.
        TestServer.await(() -> heard.size() == 4);
        assertEquals(Arrays.asList("before gem", "failed gem", "before gem", "failed gem"), heard);
        assertTrue(server.purchases().isEmpty());
    }

    @Test
    public void purchaseWithoutGameKeyIsRefused() throws Exception {
        // With a null public key even a queued receipt is refused, and its token stays owned since
        // it was never consumed.
        startGame(0, null);
        BillingClient.setNextPurchase(receipt("GPA.3")[0], "not-a-signature");
        buyGem();
        TestServer.await(() -> heard.contains("failed gem"));
        assertTrue(server.purchases().isEmpty());
        assertTrue(BillingClient.isOwned("t-GPA.3"));
    }

    @Test
    public void googlePaidPurchaseIsReportedConsumedAndSucceeds() throws Exception {
        startGame(0);
        String[] receipt = receipt("GPA.1");
        BillingClient.setNextPurchase(receipt[0], receipt[1]);
        buyGem();
        assertAccepted("GPA.1");
        assertEquals("before gem", heard.get(0));
        Map<String, String> form = server.lastForm("purchase/report");
        assertEquals("google", form.get("store"));
        assertEquals("r1", form.get("roleId"));
        assertEquals(receipt[1], form.get("signature"));
        // Consumption follows success asynchronously, so the test polls until the token is no
        // longer owned.
        TestServer.await(() -> !BillingClient.isOwned("t-GPA.1"));
    }

    @Test
    public void googleReportLostToNetworkIsAcceptedAfterRestartAndFinished() throws Exception {
        startGame(0);
        // The port is kept so the server can return at the same address after the stop.
        int port = server.port();
        server.stop();
        String[] receipt = receipt("GPA.2");
        BillingClient.setNextPurchase(receipt[0], receipt[1]);
        buyGem();
        TestServer.await(() -> heard.contains("failed gem"));
        // The lost report leaves the purchase cached for a later attempt.
        assertTrue(WGSDK.get().hasPurchaseCache());

        server = AccountServer.start(port);
        // A fresh GameActivity sends the cached report, which the restarted server now accepts.
        game.pause().stop().destroy();
        startGame(0);
        assertAccepted("GPA.2");
        TestServer.await(() -> !BillingClient.isOwned("t-GPA.2"));
    }

    @Test
    public void oneStorePurchaseLogsInThenIsPaidAndAccepted() throws Exception {
        startGame(1);
        assertNotNull(WGSDK.get().getOneStoreIapManager());
        buyGem();
        // Cancelling the store login fails the purchase before any payment screen.
        answerStore(RequestCode.ONESTORE_LOGIN, Activity.RESULT_CANCELED);
        TestServer.await(() -> heard.contains("failed gem"));

        String[] receipt = receipt("ONE.1");
        PurchaseClient.setNextPurchase(receipt[0], receipt[1]);
        buyGem();
        // The purchase screen starts only after the store login succeeds, so the two answers must
        // come in this order.
        answerStore(RequestCode.ONESTORE_LOGIN, Activity.RESULT_OK);
        answerStore(RequestCode.ONESTORE_PURCHASE, Activity.RESULT_OK);
        assertAccepted("ONE.1");
        assertEquals("onestore", server.lastForm("purchase/report").get("store"));
        TestServer.await(() -> !PurchaseClient.isOwned("t-ONE.1"));
    }

    /** Plays the store's screen: answers the next activity started for a result. */
    private void answerStore(int requestCode, int resultCode) {
        // The one-element array lets the await lambda keep the found intent, since lambdas capture
        // only effectively final locals.
        ShadowActivity shadow = shadowOf(game.get());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestServer.await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        // Fails if the SDK started a different screen than the expected request code.
        assertEquals(requestCode, started[0].requestCode);
        shadow.receiveResult(started[0].intent, resultCode, new Intent());
    }
}
