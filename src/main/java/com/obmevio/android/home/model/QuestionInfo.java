/*
 * An immutable pair of the chosen question and its two server categories, built here by
 * FreezeQuestionFragment.
 */
package com.obmevio.android.home.model;

import java.io.Serializable;

/**
 * A question the user picked, with the categories the server files it under. Travels to
 * QuestionStep3Fragment in its arguments.
 */
public class QuestionInfo implements Serializable {

    public final Question question;
    public final String category;
    public final String subCategory;

    public QuestionInfo(Question question, String category, String subCategory) {
        this.question = question;
        this.category = category;
        this.subCategory = subCategory;
    }

    /**
     * Must be Serializable as well, because serializing QuestionInfo writes its question field; a
     * non-serializable field would make the Bundle's serialization fail.
     */
    public static class Question implements Serializable {

        // A decimal string: the server takes the id as a number.
        private final String id;
        /**
         * The same text that is shown on the question's button.
         */
        private final String content;

        public Question(String id, String content) {
            this.id = id;
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
