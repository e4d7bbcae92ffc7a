/*
 * Shows the question text passed in the fragment arguments in an editable field, and submits it
 * when the send button is tapped. The request carries the possibly edited text along with the
 * question's category, subcategory and numeric id. A successful reply stores the returned unfreeze
 * time in the SDK user context, shows a confirmation and closes the SDK fragments. A failure only
 * shows the error message.
 */
package com.obmevio.android.home.question;

import android.view.View;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.model.QuestionInfo;

public class QuestionStep3Fragment extends BaseFragment {

    private EditText questionEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step3;
    }

    @Override
    protected void onViewCreated(View view) {
        // The arguments must carry a QuestionInfo under this key. It is captured as final so the
        // click listener can still read it after this method returns.
        final QuestionInfo info = (QuestionInfo) getArguments().getSerializable(
                "EXTRA_QUESTION_INFO");

        questionEditText = (EditText) view.findViewById(R.id.edittext_question);
        questionEditText.setText(info.question.getContent());

        view.findViewById(R.id.button_send).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The question id is stored as a string and parsed on each tap, so a
                        // non-numeric id throws NumberFormatException before any request is sent.
                        // The first and fifth arguments go out as empty strings.
                        ApiServices.getInstance().getQuestionService().submitQuestion("", info.category, info.subCategory, Integer.parseInt(info.question.getId()), "", questionEditText.getText().toString()).enqueue(new ApiCallback<ApiResponse>() {
                            @Override
                            public void onFailed(EventError t) {
                                showMessage(t.getMessage());
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                handleSuccessResponse(response);
                            }

                            public void handleSuccessResponse(ApiResponse response) {
                                // The unfreeze time is saved before the fragments are cleared.
                                WGSDK.get().getUserContext().setUnfreezeTime(response.getData().getUnfreezeTime());
                                showMessage(getString(R.string.wgstring_request_question_success));
                                WGSDK.get().clearFragmentsQuickly();
                            }
                        });
                    }
                });
    }
}
