/*
 * Manages one floating button in the activity's content frame. show attaches it at a fixed square
 * size and side. A touch either clicks it or drags it, and a drag released over the trash band on
 * one screen edge detaches both the button and the band. The size from setRatio and the side from
 * setGravity only take effect on the next show, because the layout params are rebuilt there. The
 * button's context must be an Activity, because content() casts it to reach the content frame.
 */
package com.obmevio.android.widget.view;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevio.android.R;

/**
 * The floating button over the game activity's content. A tap is a click; a drag moves it, and
 * dropping it on the trash band (shown at the trash side only while dragging) hides it.
 * setGravity is the button's side, setRatio the screen-to-button size ratio, setTrashGravity the
 * trash side, and setVisible(false) keeps it hidden whatever show and hide do.
 */
public class FloatButtonView implements View.OnTouchListener {

    private final View view;
    private final View trashView;
    /**
     * The default is vertically centred on the right edge.
     */
    private int gravity = Gravity.CENTER | Gravity.RIGHT;
    private int trashGravity = Gravity.BOTTOM;
    /**
     * Side length in pixels of the square button; the constructor first sets it through
     * setRatio(12).
     */
    private int size;
    /**
     * Becomes true once the current gesture moves past the touch slop; on ACTION_UP it decides
     * between a click and a drop.
     */
    private boolean dragging;
    /**
     * Raw point of ACTION_DOWN and the view's position at that moment; each move is offset from
     * these, not from the previous move.
     */
    private float downX, downY, startX, startY;

    /**
     * @param elevation in dp; lifts the button above views the game adds to its content later.
     */
    public FloatButtonView(View view, int elevation) {
        this.view = view;
        // Converts dp to pixels with the display density; for example, 4 dp at density 3 gives 12
        // px.
        ViewCompat.setElevation(view, elevation * view.getResources().getDisplayMetrics().density);
        // This listener takes every touch, and since onTouch consumes them, clicks are fired from
        // onTouch through performClick.
        view.setOnTouchListener(this);
        // The trash band is made once and is attached to the content frame only while a drag is
        // under way.
        trashView = new View(view.getContext());
        trashView.setBackgroundResource(R.drawable.wg_float_trash);
        setRatio(12);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void show() {
        // An already attached view just receives the new params, so a changed ratio or side
        // applies here.
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size, gravity));
        // Skipping the add when a parent exists keeps a repeated show from adding the view twice,
        // which would throw IllegalStateException.
        if (view.getParent() == null) {
            content().addView(view);
        }
    }

    public void hide() {
        removeFromParent(view);
        // Detaching the trash as well covers a hide that arrives during a drag.
        removeFromParent(trashView);
    }

    public void release() {
        hide();
    }

    public void setVisible(boolean visible) {
        // GONE works independently of show and hide, which only attach or detach the view.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setGravity(String gravity) {
        // CENTER only fills the axis the name leaves open: "right" is right and vertically centred.
        this.gravity = Gravity.CENTER | gravityOf(gravity);
        // A new side drops the place the button was dragged to.
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    public void setRatio(int ratio) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Using the longer side keeps the size the same in portrait and landscape; 1920x1080 with
        // ratio 12 gives 160 px. A ratio of 0 throws ArithmeticException.
        size = Math.max(metrics.widthPixels, metrics.heightPixels) / ratio;
    }

    public void setTrashGravity(String trashGravity) {
        int side = gravityOf(trashGravity);
        // Only a single side is accepted; combinations such as "left|top", unknown words or an
        // empty name fall back to BOTTOM, which matches the four cases inTrash handles.
        this.trashGravity = side == Gravity.TOP || side == Gravity.LEFT || side == Gravity.RIGHT ? side : Gravity.BOTTOM;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift view-local ones.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = v.getX();
                startY = v.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Movement within the system touch slop stays a tap; once past it, the rest of the
                // gesture is a drag and the trash is shown only once.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    showTrash();
                }
                if (dragging) {
                    // setX and setY store translation relative to the layout position, so the
                    // dragged place survives show until setGravity resets it.
                    v.setX(startX + dx);
                    v.setY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A click fires only when the finger never passed the slop, so a drag never
                    // also clicks.
                    v.performClick();
                } else {
                    removeFromParent(trashView);
                    // The release point of the finger decides the drop, not where the button's
                    // centre ended up.
                    if (inTrash(event.getRawX(), event.getRawY())) {
                        hide();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeFromParent(trashView);
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private void showTrash() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // The trash is the outer fifth of the screen on its side, the same band inTrash checks.
        boolean across = trashGravity == Gravity.LEFT || trashGravity == Gravity.RIGHT;
        content().addView(trashView, new FrameLayout.LayoutParams(
                across ? metrics.widthPixels / 5 : ViewGroup.LayoutParams.MATCH_PARENT,
                across ? ViewGroup.LayoutParams.MATCH_PARENT : metrics.heightPixels / 5,
                trashGravity));
    }

    private boolean inTrash(float x, float y) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        switch (trashGravity) {
            case Gravity.TOP:
                // Each band is a fifth of the screen; on a screen 1920 pixels high, TOP means y
                // below 384 and BOTTOM means y above 1536.
                return y < metrics.heightPixels / 5f;
            case Gravity.LEFT:
                return x < metrics.widthPixels / 5f;
            case Gravity.RIGHT:
                return x > metrics.widthPixels * 4 / 5f;
            // BOTTOM and any other value land here, matching the fallback in setTrashGravity.
            default:
                return y > metrics.heightPixels * 4 / 5f;
        }
    }

    private ViewGroup content() {
        // The view was inflated with the game activity's inflater, so its context is that activity.
        return (ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content);
    }

    private static void removeFromParent(View view) {
        // A null parent means the view is already detached, so hide can be called again without
        // effect.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Names like "right" or "left|top"; unknown words are ignored.
    private static int gravityOf(String name) {
        int gravity = 0;
        // Parts are split on | and trimmed, so "left | top" works; a null name throws
        // NullPointerException.
        for (String part : name.split("\\|")) {
            switch (part.trim()) {
                case "left":
                    gravity |= Gravity.LEFT;
                    break;
                case "right":
                    gravity |= Gravity.RIGHT;
                    break;
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
            }
        }
        return gravity;
    }
}
