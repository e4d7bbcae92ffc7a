/*
 * Creates one button per string in the freeze-question array resource. Each button carries a
 * QuestionInfo filed under category account and subcategory freeze. A tap sends that QuestionInfo
 * as a Serializable argument to QuestionStep3Fragment through replaceFragment.
 */
package com.obmevio.android.home.freeze;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmevio.android.R;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.question.QuestionStep3Fragment;

/**
 * Lists the questions about a frozen account; the one picked opens the form that submits it.
 */
public class FreezeQuestionFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_freeze_question;
    }

    @Override
    protected void onViewCreated(View view) {
        LinearLayout list = (LinearLayout) view.findViewById(R.id.layout_question);
        String[] questions = getResources().getStringArray(R.array.wgstring_freeze_questions);
        // The third string, at index 2, gets id "3"; because ids follow array position, reordering
        // the resource changes the ids the server receives.
        for (int i = 0; i < questions.length; i++) {
            // Ids count from 1 in the order of the resource.
            final QuestionInfo info = new QuestionInfo(
                    new QuestionInfo.Question(String.valueOf(i + 1), questions[i]), "account", "freeze");
            Button button = new Button(getActivity());
            button.setText(questions[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh Bundle is made per tap, and the final info is captured by the
                    // listener, so each button keeps its own question.
                    Bundle args = new Bundle();
                    args.putSerializable("EXTRA_QUESTION_INFO", info);
                    replaceFragment(QuestionStep3Fragment.class, args);
                }
            });
            list.addView(button);
        }
    }
}
