/*
 * Counts whole seconds by reposting one Runnable every 1000 ms on a main-looper Handler, so both
 * listeners run on the main thread. start and stop only post or remove that Runnable; seconds and
 * ended carry over between them, and setFinishSeconds may move the end while counting.
 */
package com.obmevio.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds on the main looper while started. The count survives stop/start, so time
 * spent away from the game is not counted, and the end is reported once per count.
 */
public class SimpleTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long finishSeconds;
    private long seconds;
    private boolean running;
    private boolean ended;
    private OnEndListener onEndListener;
    private OnTickListener onTickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (onTickListener != null) {
                onTickListener.onTick(seconds);
            }
            // Ticks count from the first one after start: with finishSeconds 3, onTick gets 1, 2
            // and 3, and the third tick ends the count; a finish of 0 or less still ends on the
            // first tick, at 1.
            if (seconds >= finishSeconds) {
                // ended is set before stop and onEnd, so a start called from inside onEnd resets
                // the count to zero and posts again.
                ended = true;
                stop();
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SimpleTimer(long seconds) {
        this.finishSeconds = seconds;
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    public void setOnTickListener(OnTickListener listener) {
        this.onTickListener = listener;
    }

    public void setFinishSeconds(long finishSeconds) {
        this.finishSeconds = finishSeconds;
    }

    public void start() {
        // After an end, a start counts again from zero (WGSDK starts it only while a report is due).
        if (ended) {
            ended = false;
            seconds = 0;
        }
        // A second start while running would double the ticks.
        if (!running) {
            running = true;
            handler.postDelayed(tick, 1000);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface OnEndListener {
        void onEnd();
    }

    public interface OnTickListener {
        void onTick(long seconds);
    }
}
