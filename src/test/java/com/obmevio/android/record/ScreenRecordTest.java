/*
 * Robolectric tests of the screen recording chain that WGSDK.startScreenRecording begins on the
 * game activity. setUp selects 3GPP output, starts recording and answers the overlay settings
 * request (1005), which moves the chain on to a permission request (1004) and then a capture
 * prompt (1006). The granted test hands over a projection token and checks that the
 * ScreenRecordService it starts records into the public Movies folder. It then checks that a
 * second startScreenRecording call stops the service, and that destroying the service releases the
 * recorder and stops the projection. The denied test checks that the chain ends at the permission
 * answer.
 */
package com.obmevio.android.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;

import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.example.GameActivity;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * Both the names and the results extras follow this order, so the result array in
     * answerPermissions must keep one entry per name, in the same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private AccountServer server;
    private GameActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Each test gets its own server, and tearDown stops it.
        server = TestServer.start();
        activity = Robolectric.setupActivity(GameActivity.class);
        shadow = shadowOf(activity);
        // The format is set before recording starts, so the recorder that the service builds later
        // is expected to use THREE_GPP.
        WGSDK.get().setVideoFormat(MediaRecorder.OutputFormat.THREE_GPP);
        WGSDK.get().startScreenRecording();
        // The user allows drawing over apps in the settings screen (1005).
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay flag must be in place before this answer is delivered, because the answer
        // itself is only a cancel with no data.
        TestServer.answer(shadow, 1005, Activity.RESULT_CANCELED, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The permission dialog's answer, as the system returns it to the requesting fragment.
    private void answerPermissions(int result) {
        // Every requested permission gets the same result, so a single call grants or denies the
        // whole pair.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result});
        TestServer.answer(shadow, 1004, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedChainRecordsUntilSecondStart() {
        // The grant is also recorded in the shadow application, so that permission checks against
        // the package agree with the dialog's answer.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        // The capture prompt's data carries the projection token; a proxy stands in for the system's.
        final List<String> projectionCalls = new ArrayList<>();
        // The proxy logs every method name and returns false for boolean and 0 for int. A null
        // returned for a primitive return type would make the proxy call throw
        // NullPointerException.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, method, args) -> {
                    projectionCalls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
        Binder token = new Binder();
        // With the proxy attached under the stub's descriptor, queryLocalInterface on the token
        // returns the proxy itself. An asInterface call on the token therefore reaches these
        // recorded methods without any binder transaction.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // The token goes under EXTRA_MEDIA_PROJECTION, which is the extra that
        // MediaProjectionManager.getMediaProjection reads from the prompt's result data.
        TestServer.answer(shadow, 1006, Activity.RESULT_OK, new Intent().putExtras(extras));

        // Robolectric only records service starts, so the test builds and drives the service
        // itself from the recorded intent.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, started)
                .create().startCommand(0, 1);
        // This reads the service's private field by name, so renaming mediaRecorder in the service
        // breaks this line and no other.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mediaRecorder"));
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertTrue(recorder.getOutputPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // A second start while recording toggles the chain off, and the service is expected to be
        // asked to stop.
        WGSDK.get().startScreenRecording();
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
        // The stop request does not drive the controller built here, so the test destroys the
        // service itself before checking that the recorder is released.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void deniedPermissionStopsChain() {
        // Nothing is granted in the shadow application here, and the denial reaches both
        // permissions.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // With the permissions denied, no further activity is started for a result, so the capture
        // prompt never appears.
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
