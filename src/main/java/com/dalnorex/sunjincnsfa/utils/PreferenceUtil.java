/*
 * A lazily created singleton over BasePreferenceUtil that stores login and app settings as strings
 * under fixed keys: host, user id, user password, login URL, company id, push id and lock
 * password. Each getter returns null until its setter has stored a value. getInstance is
 * synchronized so that concurrent first calls create only one instance. The preferences come from
 * the first caller's context, and contexts passed on later calls are ignored.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;

public class PreferenceUtil extends BasePreferenceUtil {
		private static final String PROPERTY_HOST = "host";
		private static final String PROPERTY_USER_ID = "user_id";
        private static final String PROPERTY_LOGIN_URL = "login_url";
        private static final String PROPERTY_GCM_PUSH_ID = "push_id";
        private static final String PROPERTY_USER_COMPANY_ID = "company_id";
        private static final String PROPERTY_LOCK_PASSWORD = "lock_pw";
        private static final String PROPERTY_USER_PW = "user_pw";
		private static PreferenceUtil mInstance = null;


		public static synchronized PreferenceUtil getInstance(Context context) {
			if (mInstance == null) {
				mInstance = new PreferenceUtil(context);
			}
			return mInstance;
		}

	/**
	 * Protected, so code outside this package and its subclasses can get an instance only through
	 * getInstance.
	 */
	protected PreferenceUtil(Context context) {
			super(context);
	}

	// HOST
	public void putHost(String host) {
		put(PROPERTY_HOST, host);
	}
	public String getHost() {
		return get(PROPERTY_HOST);
	}

	// USER_ID
	public void putUserId(String userId) {
		put(PROPERTY_USER_ID, userId);
	}
	public String getUserId() {
		return get(PROPERTY_USER_ID);
	}

    // USER_PWD
    public void putUserPw(String user_pw) {
        put(PROPERTY_USER_PW, user_pw);
    }
    public String getUserPw() {
        return get(PROPERTY_USER_PW);
    }
    // LOGIN_URL
    public void putLoginUrl(String loginUrl) {
        put(PROPERTY_LOGIN_URL, loginUrl);
    }
    public String getLoginUrl() {
        return get(PROPERTY_LOGIN_URL);
    }
    // USER_COMPANY_ID
    public void putUserCompanyId(String userCompanyId) {
        put(PROPERTY_USER_COMPANY_ID, userCompanyId);
    }
    public String getUserCompanyId() {
        return get(PROPERTY_USER_COMPANY_ID);
    }
    // PUSH_ID
    public void putPushId(String push_id) {
        // Saved under the key push_id.
        put(PROPERTY_GCM_PUSH_ID, push_id);
    }
    public String getPushId() {
        return get(PROPERTY_GCM_PUSH_ID);
    }
    // LOCK_PASSWORD
    public void putLockPw(String lockPw) {
        put(PROPERTY_LOCK_PASSWORD, lockPw);
    }
    public String getLockPw() {
        return get(PROPERTY_LOCK_PASSWORD);
    }
}
