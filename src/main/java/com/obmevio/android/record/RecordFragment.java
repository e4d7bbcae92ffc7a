/*
 * Inflates fragment_record and wires its one button to WGSDK.startScreenRecording; the page keeps
 * no recording state of its own.
 */
package com.obmevio.android.record;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.BaseFragment;

/**
 * The record page of the home menu. Its button starts the recording, or stops the one running.
 */
public class RecordFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void onViewCreated(View view) {
        view.findViewById(R.id.button_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap makes this same call; nothing here tracks whether a recording is
                // running.
                WGSDK.get().startScreenRecording();
            }
        });
    }
}
