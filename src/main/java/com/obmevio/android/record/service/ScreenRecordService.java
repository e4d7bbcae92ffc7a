/*
 * A started, unbound service. onStartCommand configures a MediaRecorder that writes to a
 * timestamped file, gets a MediaProjection from the capture result, mirrors the screen into the
 * recorder's surface through a VirtualDisplay, and starts recording. All three objects live in
 * fields. onDestroy releases them in recorder, display, projection order, whether the service was
 * stopped by its starter, by the projection's onStop, or after a failed start.
 */
package com.obmevio.android.record.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obmevio.android.WGSDK;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into a video file in the public Movies folder while it runs. WGSDK starts it
 * with the screen-capture result (its extras plus EXTRA_RESULT_CODE) and EXTRA_VIDEO_FORMAT, and
 * stops it to end the recording.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordService extends Service {

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One recording per service; a restart without the capture result cannot record.
        if (mediaRecorder == null && intent != null) {
            try {
                startRecording(intent);
            } catch (IOException | RuntimeException e) {
                Log.e(WGSDK.TAG, "screen recording failed", e);
                stopSelf();
            }
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    private void startRecording(Intent intent) throws IOException {
        // A missing format falls back to DEFAULT, which extension names .mp4 and which gets the
        // H.264 and AAC encoders.
        int format = intent.getIntExtra("EXTRA_VIDEO_FORMAT", MediaRecorder.OutputFormat.DEFAULT);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        // The name is record_, then the current time in milliseconds, then the extension, e.g.
        // record_<millis>.webm for WEBM.
        File file = new File(folder, "record_" + System.currentTimeMillis() + extension(format));

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, then prepare; another order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(format);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        // WebM takes only VP8 and Vorbis; the other containers take H.264 and AAC.
        boolean webm = format == MediaRecorder.OutputFormat.WEBM;
        mediaRecorder.setVideoEncoder(webm ? MediaRecorder.VideoEncoder.VP8 : MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(webm ? MediaRecorder.AudioEncoder.VORBIS : MediaRecorder.AudioEncoder.AAC);
        // 5 * 1024 * 1024 is 5,242,880 bits per second, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        // prepare must come before getSurface below, which has a surface only after preparation.
        mediaRecorder.prepare();

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A missing result code becomes RESULT_CANCELED, so a start without the capture grant is
        // treated as cancelled.
        mediaProjection = manager.getMediaProjection(
                intent.getIntExtra("EXTRA_RESULT_CODE", Activity.RESULT_CANCELED), intent);
        // Android 14 requires a callback before capture; the system may end the projection itself.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        // The display matches the recorder's video size, so frames fill it, and AUTO_MIRROR copies
        // the main screen into the recorder's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    private static String extension(int format) {
        if (format == MediaRecorder.OutputFormat.THREE_GPP) {
            return ".3gp";
        }
        return format == MediaRecorder.OutputFormat.WEBM ? ".webm" : ".mp4";
    }

    @Override
    public void onDestroy() {
        // The recorder is stopped first, so the file is finished before its source display and
        // projection go away.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded; the file is then useless anyway.
                Log.e(WGSDK.TAG, "screen recording stop failed", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }
}
