/*
 * Account kinds with fixed integer codes used when saving the login type. fromCode turns any code
 * it does not know, including 0, into Unknow, and toString gives each constant's own spelling.
 */
package com.obmevio.android.auth.provider;

/**
 * 登入種類
 */

public enum LoginType {

    Unknow(0), Guest(1), ObmeVio(2), Facebook(3), Google(4);

    private int code;

    LoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reverses getCode: 3 gives Facebook, while 0, 7 or a negative code gives Unknow.
     */
    public static LoginType fromCode(int code) {
        switch (code) {
            case 1:
                return Guest;
            case 2:
                return ObmeVio;
            case 3:
                return Facebook;
            case 4:
                return Google;
        }
        return Unknow;
    }

    @Override
    public String toString() {
        switch (code) {
            case 1:
                return "Guest";
            case 2:
                return "ObmeVio";
            case 3:
                return "Facebook";
            case 4:
                return "Google";
        }
        return "Unknow";
    }
}
