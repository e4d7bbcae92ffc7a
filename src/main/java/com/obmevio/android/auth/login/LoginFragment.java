/*
 * Quick-login screen for a returning user. It reuses the parent's provider buttons and adds a card
 * for the remembered account, showing its name and a picture chosen by login type. Tapping the
 * card asks the presenter to log in again with that account. When the arguments carry the simple
 * flag, the provider buttons and policy link are hidden, leaving only the remembered account. The
 * user context is read in onAttach, which runs before onCreateView, so initViews can use it.
 */
package com.obmevio.android.auth.login;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.widget.view.CircleImageTarget;

public class LoginFragment extends QuickLoginFragment {

    /**
     * Taken from the SDK at attach time. It stays null when the SDK is not initialised, and in
     * that case the base class skips initViews, so it is never read.
     */
    private UserContext userContext;
    /**
     * False when the fragment has no arguments or the flag is absent.
     */
    private boolean simpleMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (WGSDK.isInit()) {
            userContext = WGSDK.get().getUserContext();
            if (getArguments() != null) {
                simpleMode = getArguments().getBoolean(WGLoginActivity.EXTRA_SIMPLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login;
    }

    @Override
    protected void initViews(View v) {
        // The parent call must come first: it assigns the provider button fields that the
        // simple-mode block below hides.
        super.initViews(v);

        ImageView userPicture = (ImageView) v.findViewById(R.id.imageview_user_picture);
        ImageView subPicture = (ImageView) v.findViewById(R.id.imageview_sub_picture);
        TextView accountTypeView = (TextView) v.findViewById(R.id.textview_account_type);
        TextView nameView = (TextView) v.findViewById(R.id.textview_name);
        userPicture.setOnClickListener(accountClickListener);
        nameView.setOnClickListener(accountClickListener);
        // Falls back to the account string when no display name was saved.
        nameView.setText(userContext.getDisplayName());

        // Google and Facebook load the remote picture, with the provider icon as placeholder and
        // badge. Guest and ObmeVio show a fixed picture with no badge. Unknow keeps the layout
        // defaults.
        switch (userContext.getLoginType()) {
            case Google:
                Glide.with(this).load(userContext.getPictureUrl())
                        .asBitmap().centerCrop()
                        .placeholder(R.drawable.btn_circle_google)
                        .into(new CircleImageTarget(userPicture));
                subPicture.setImageResource(R.drawable.btn_circle_google);
                break;
            case Facebook:
                Glide.with(this).load(userContext.getPictureUrl())
                        .asBitmap().centerCrop()
                        .placeholder(R.drawable.ic_bottonin_facebook)
                        .into(new CircleImageTarget(userPicture));
                subPicture.setImageResource(R.drawable.ic_bottonin_facebook);
                break;
            case Guest:
                userPicture.setImageResource(R.drawable.ic_googleplay_gamecenter);
                subPicture.setVisibility(View.GONE);
                break;
            case ObmeVio:
                userPicture.setImageResource(R.drawable.btn_circle_obmevio);
                subPicture.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // INVISIBLE rather than GONE keeps the hidden buttons' space, so the account card does not
        // move.
        if (simpleMode) {
            guestLoginView.setVisibility(View.INVISIBLE);
            googleLoginView.setVisibility(View.INVISIBLE);
            facebookLoginView.setVisibility(View.INVISIBLE);
            obmevioLoginView.setVisibility(View.INVISIBLE);
            policyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by the picture and the name so both act as one tap target. It reads listener at tap
     * time, so it uses whatever presenter setListener last assigned.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the account picture or name logs in again with the remembered account.
            listener.loginAgain();
        }
    };

}
