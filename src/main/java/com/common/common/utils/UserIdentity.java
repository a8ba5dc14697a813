package com.common.common.utils;

import com.common.common.UserAppHelper;

/**
 * The app user's id, kept in the settings file; "" until the game sets one.
 */
public class UserIdentity {
    static final String KEY_USER_ID = "COM_USER_ID";
    private static final UserIdentity instance = new UserIdentity();

    public static UserIdentity getInstance() {
        return instance;
    }

    public String getUserId() {
        return SharedStoreHolder.getInstance().getString(UserAppHelper.getApplication(), KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        // Written with apply(); getUserId right after already sees the new value, before it
        // reaches the disk.
        SharedStoreHolder.getInstance().putString(UserAppHelper.getApplication(), KEY_USER_ID, userId);
    }
}
