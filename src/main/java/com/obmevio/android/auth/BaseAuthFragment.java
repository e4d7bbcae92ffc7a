/*
 * Base screen for the login flow, where every screen lives in one container. A subclass supplies a
 * layout and wires up its views. This class inflates the layout and gives an optional header
 * button the job of going back. It also offers helpers that swap in or stack the next screen on
 * the back stack. The presenter is passed from each screen to the next one it opens, so
 * setListener must be called on the first screen before any of its buttons are tapped.
 */
package com.obmevio.android.auth;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevio.android.LoginContract;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.utility.InputPermissions;

public abstract class BaseAuthFragment extends Fragment {

    protected LoginContract.Presenter listener;

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Runs once per view creation, and only after the SDK check below passes, so subclasses can
     * rely on WGSDK being initialised here.
     */
    protected abstract void initViews(View v);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);

        // The header button is optional: layouts without it simply get no back handler.
        View headerButton = v.findViewById(R.id.button_header);
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popSelf();
                }
            });
        }
        // When the SDK is not initialised, no view is returned, so initViews never runs and the
        // screen shows nothing.
        if (!WGSDK.isInit()) {
            return null;
        }
        initViews(v);

        return v;
    }

    /**
     * Both helpers hand the presenter on before committing and put the change on the back stack,
     * so popSelf or the back key returns here. replace takes this screen's view out of the
     * container, while add keeps it underneath.
     */
    protected void replaceFragment(BaseAuthFragment f) {
        f.setListener(listener);
        getFragmentManager().beginTransaction()
                .replace(R.id.container_wg, f)
                .addToBackStack(null)
                .commit();
    }

    protected void addFragment(BaseAuthFragment f) {
        f.setListener(listener);
        getFragmentManager().beginTransaction()
                .add(R.id.container_wg, f)
                .addToBackStack(null)
                .commit();
    }

    protected void popSelf() {
        // The keyboard is hidden first, so it does not stay open over the screen that the pop
        // brings back.
        InputPermissions.hideSoftInput(this);
        getFragmentManager().popBackStack();
    }

    protected void showMessage(@StringRes int stringId) {
        showMessage(getString(stringId));
    }

    protected void showMessage(String message) {
        DialogHelper.showMessage(getActivity(), message);
    }

    public void setListener(LoginContract.Presenter listener) {
        this.listener = listener;
    }

}
