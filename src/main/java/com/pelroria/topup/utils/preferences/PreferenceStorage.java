package com.pelroria.topup.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelroria.topup.bus.EventType;

/**
 * The app's stored values, in its default SharedPreferences; init is called once by the
 * Application.
 */
public enum PreferenceStorage {
    INSTANCE;

    /**
     * The signed-in user's name, stored under this key when the user signs in.
     */
    public static final String KEY_USER_NAME = "userName";
    private static final String KEY_WITHDRAW_NAME = "withdrawName";
    private static final String KEY_WITHDRAW_ACCOUNT = "withdrawAccount";
    private static final String KEY_LAST_REQUEST = "lastRequest.";

    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "");
    }

    public void setWithdrawInformation(String name, String account) {
        preferences.edit().putString(KEY_WITHDRAW_NAME, name).putString(KEY_WITHDRAW_ACCOUNT, account).apply();
    }

    public String getWithdrawName() {
        return preferences.getString(KEY_WITHDRAW_NAME, "");
    }

    public String getWithdrawAccount() {
        return preferences.getString(KEY_WITHDRAW_ACCOUNT, "");
    }

    /**
     * When the last successful request of this kind was made, in milliseconds since the epoch;
     * 0 when none was.
     */
    public long getLastRequestTime(EventType eventType) {
        return preferences.getLong(KEY_LAST_REQUEST + eventType.name(), 0);
    }

    public void setLastRequestTime(EventType eventType, long time) {
        preferences.edit().putLong(KEY_LAST_REQUEST + eventType.name(), time).apply();
    }
}
