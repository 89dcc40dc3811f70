// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so this keeps the data on the device instead (see AVStore).
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int OTHER_CAUSE = -1;
    static final int OBJECT_NOT_FOUND = 101;
    static final int INVALID_PHONE_NUMBER = 127;
    static final int USERNAME_MISSING = 200;
    static final int PASSWORD_MISSING = 201;
    static final int USERNAME_TAKEN = 202;
    static final int USERNAME_PASSWORD_MISMATCH = 210;
    static final int USER_DOESNOT_EXIST = 211;
    static final int USER_MOBILEPHONE_NUMBER_TAKEN = 214;
    static final int INVALID_SMS_CODE = 603;
    static final int NOT_INITIALIZED = 900;
    static final int STORAGE_ERROR = 901;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "AVException{code=" + code + ", message=" + getMessage() + "}";
    }
}
