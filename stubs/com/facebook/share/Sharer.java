// Stand-in for the Facebook SDK's com.facebook.share.Sharer (its Result).
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /**
         * Null when the share result carried no post id.
         */
        public String getPostId() {
            return postId;
        }
    }
}
