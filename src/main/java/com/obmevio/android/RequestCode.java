/*
 * Request codes 1001 to 1010, one per constant, that onActivityResult compares against to route
 * each result.
 */
package com.obmevio.android;

public interface RequestCode {
    int AUTH = 1001;
    int GOOGLE_SIGN_IN = 1002;
    int PLAY_SIGN_IN = 1003;
    int EXTERNAL_PERMISSION = 1004;
    int DRAW_OVER_OTHER_APPS = 1005;
    int SCREEN_RECORD = 1006;
    int LOCATION = 1007;
    int PICKER = 1008;
    int ONESTORE_LOGIN = 1009;
    int ONESTORE_PURCHASE = 1010;
}
