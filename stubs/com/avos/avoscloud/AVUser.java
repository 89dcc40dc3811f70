// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so users are kept on the device instead (see AVStore):
// the password is stored salted and hashed and checked at login; the logged-in user stays
// logged in across restarts, as with the service.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

public class AVUser extends AVObject {
    static final String CLASS_NAME = "_User";
    private static final String CURRENT_USER_FILE = "currentUser.json";

    private static AVUser sCurrentUser;
    private static boolean sCurrentUserLoaded;

    private String password;

    public AVUser() {
        super(CLASS_NAME);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static AVUser getCurrentUser() {
        synchronized (AVStore.LOCK) {
            if (!sCurrentUserLoaded && AVStore.initialized()) {
                sCurrentUserLoaded = true;
                try {
                    String id = AVStore.readJson(CURRENT_USER_FILE).optString("objectId", null);
                    JSONObject record = id == null ? null : AVStore.table(CLASS_NAME).optJSONObject(id);
                    if (record != null) {
                        sCurrentUser = (AVUser) AVStore.load(CLASS_NAME, record, null);
                    }
                } catch (AVException e) {
                    sCurrentUser = null;
                }
            }
            return sCurrentUser;
        }
    }

    static void resetCurrentUser() {
        sCurrentUser = null;
        sCurrentUserLoaded = false;
    }

    private static void setCurrentUser(AVUser user) throws AVException {
        try {
            AVStore.writeJson(CURRENT_USER_FILE, new JSONObject().put("objectId", user.objectId));
        } catch (JSONException e) {
            throw new AVException(AVException.STORAGE_ERROR, e.toString());
        }
        sCurrentUser = user;
        sCurrentUserLoaded = true;
    }

    @Override
    void beforeSave(JSONObject table, JSONObject record) throws AVException, JSONException {
        if (password != null) {
            String salt = AVStore.newId();
            record.put("salt", salt).put("passwordHash", hash(salt, password));
            password = null;
        }
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored record whose field key equals value, or null. */
    private static JSONObject findRecord(JSONObject table, String key, String value) {
        Iterator<String> ids = table.keys();
        while (ids.hasNext()) {
            JSONObject record = table.optJSONObject(ids.next());
            JSONObject fields = record == null ? null : record.optJSONObject("fields");
            if (fields != null && value != null && value.equals(fields.opt(key))) {
                return record;
            }
        }
        return null;
    }

    /**
     * Sign-up runs on the calling thread and checks the username and phone number only against
     * users stored on this device. The SDK instead sends the sign-up from a background thread to
     * the service, which checks them.
     */
    public void signUpInBackground(final SignUpCallback callback) {
        AVException error = null;
        try {
            synchronized (AVStore.LOCK) {
                String username = (String) get("username");
                String phone = (String) get("mobilePhoneNumber");
                if (username == null || username.isEmpty()) {
                    throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty");
                }
                if (password == null || password.isEmpty()) {
                    throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty");
                }
                JSONObject table = AVStore.table(CLASS_NAME);
                if (findRecord(table, "username", username) != null) {
                    throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken");
                }
                if (phone != null && findRecord(table, "mobilePhoneNumber", phone) != null) {
                    throw new AVException(AVException.USER_MOBILEPHONE_NUMBER_TAKEN, "Mobile phone number has already been taken");
                }
                save();
                setCurrentUser(this);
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

    /**
     * Login runs on the calling thread and checks the password against the salted hash kept on the
     * device. The SDK instead sends the credentials from a background thread to the service.
     */
    public static void loginByMobilePhoneNumberInBackground(String phone, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            synchronized (AVStore.LOCK) {
                JSONObject record = findRecord(AVStore.table(CLASS_NAME), "mobilePhoneNumber", phone);
                if (record == null) {
                    throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
                }
                String salt = record.optString("salt", null);
                if (salt == null || password == null || !hash(salt, password).equals(record.optString("passwordHash"))) {
                    throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
                }
                user = (AVUser) AVStore.load(CLASS_NAME, record, null);
                setCurrentUser(user);
            }
        } catch (AVException e) {
            error = e;
        }
        deliver(callback, user, error);
    }

    /** Logs in the user bound to this platform account, signing a new one up on the first login. */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            synchronized (AVStore.LOCK) {
                String account = auth.snsType + ":" + auth.userId;
                JSONObject record = findRecord(AVStore.table(CLASS_NAME), "authData", account);
                if (record != null) {
                    user = (AVUser) AVStore.load(CLASS_NAME, record, null);
                } else {
                    user = new AVUser();
                    user.setUsername(AVStore.newId());
                    user.put("authData", account);
                    user.save();
                }
                setCurrentUser(user);
            }
        } catch (AVException e) {
            error = e;
        }
        deliver(callback, user, error);
    }

    private static void deliver(final LogInCallback<AVUser> callback, final AVUser user, final AVException error) {
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, error);
            }
        });
    }

    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiresAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
