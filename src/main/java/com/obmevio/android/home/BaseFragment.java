/*
 * Gives each home page its layout, a back button when the layout has one, and helpers that message
 * the host through LocalBroadcastManager: POP_BACK_STACK, REPLACE_FRAGMENT with a page class and
 * arguments, SHOW_PROGRESS and HIDE_PROGRESS. Subclasses supply getLayoutId and the one-argument
 * onViewCreated, which runs inside onCreateView.
 */
package com.obmevio.android.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevio.android.R;
import com.obmevio.android.utility.DialogHelper;

/**
 * Base of the home pages. Pages never touch the fragment manager: they ask HomeOverlay through
 * local broadcasts, so it alone decides where pages go and when the overlay closes.
 */
public abstract class BaseFragment extends Fragment {

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * A one-argument hook, separate from the framework's two-argument onViewCreated. onCreateView
     * calls it after the back button is wired and before the view is returned.
     */
    protected abstract void onViewCreated(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The back button is optional; a layout without button_back gets no listener.
        View backButton = view.findViewById(R.id.button_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(new Intent("com.obmevio.android.action.POP_BACK_STACK"));
                }
            });
        }
        onViewCreated(view);
        return view;
    }

    protected void showMessage(String message) {
        DialogHelper.showMessage(getActivity(), message);
    }

    /**
     * The Class and Bundle travel as Intent extras, so args may be null, as AccountFragment sends.
     */
    protected void replaceFragment(Class<? extends Fragment> fragment, Bundle args) {
        send(new Intent("com.obmevio.android.action.REPLACE_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", fragment)
                .putExtra("EXTRA_ARGS", args));
    }

    protected void showProgress() {
        send(new Intent("com.obmevio.android.action.SHOW_PROGRESS"));
    }

    protected void hideProgress() {
        send(new Intent("com.obmevio.android.action.HIDE_PROGRESS"));
    }

    /**
     * Needs an attached fragment, since getActivity supplies the broadcast context.
     */
    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
