// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: sharing is an activity started for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.util.ArrayList;

public class ShareDialog {

    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    /** On the share intent, for ShareLinkContent: the link (String). */
    public static final String EXTRA_LINK = "link";
    /** On the share intent, for ShareMediaContent: "photo:<uri>" / "video:<uri>" (String ArrayList). */
    public static final String EXTRA_MEDIA = "media";
    /** On the result intent: the id of the post made (optional). */
    public static final String EXTRA_POST_ID = "postId";
    /** On the result intent: an error message; the share then fails whatever the result code. */
    public static final String EXTRA_ERROR = "error";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A manager not made by the Factory fails the cast with ClassCastException; the SDK throws
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Starts an activity for the custom ACTION_SHARE without checking that the content can be
     * shown, unlike the SDK; content other than links and media is sent with no extras.
     */
    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_LINK, link.getContentUrl() == null ? null : link.getContentUrl().toString());
        } else if (content instanceof ShareMediaContent) {
            ArrayList<String> media = new ArrayList<>();
            for (ShareMedia medium : ((ShareMediaContent) content).getMedia()) {
                if (medium instanceof SharePhoto) {
                    media.add("photo:" + ((SharePhoto) medium).getImageUrl());
                } else if (medium instanceof ShareVideo) {
                    media.add("video:" + ((ShareVideo) medium).getLocalUrl());
                }
            }
            intent.putStringArrayListExtra(EXTRA_MEDIA, media);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
