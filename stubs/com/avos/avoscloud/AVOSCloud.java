// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so data is kept under the app's files dir (see AVStore).
// No SMS is sent: the code "sent" to a number is written to the log (tag AVOSCloud) and to
// <files dir>/avoscloud/sms_codes.json (number -> code), where it can be read; verification checks it.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class AVOSCloud {
    private static final String SMS_CODES_FILE = "sms_codes.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void initialize(Context context, String applicationId, String clientKey) {
        AVStore.init(context);
    }

    public static void requestSMSCodeInBackground(String phoneNumber, final RequestMobileCodeCallback callback) {
        AVException error = null;
        try {
            if (phoneNumber == null || !phoneNumber.matches("\\+?[0-9]{5,20}")) {
                throw new AVException(AVException.INVALID_PHONE_NUMBER, "The mobile phone number was invalid.");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (AVStore.LOCK) {
                JSONObject codes = AVStore.readJson(SMS_CODES_FILE);
                codes.put(phoneNumber, code);
                AVStore.writeJson(SMS_CODES_FILE, codes);
            }
            Log.i("AVOSCloud", "SMS code for " + phoneNumber + ": " + code);
        } catch (AVException e) {
            error = e;
        } catch (JSONException e) {
            error = new AVException(AVException.STORAGE_ERROR, e.toString());
        }
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    /** A code is good once: it is removed when it matches. */
    public static void verifyCodeInBackground(String code, String phoneNumber, final AVMobilePhoneVerifyCallback callback) {
        AVException error = null;
        try {
            synchronized (AVStore.LOCK) {
                JSONObject codes = AVStore.readJson(SMS_CODES_FILE);
                if (phoneNumber == null || code == null || !code.equals(codes.optString(phoneNumber, null))) {
                    throw new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
                }
                codes.remove(phoneNumber);
                AVStore.writeJson(SMS_CODES_FILE, codes);
            }
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
