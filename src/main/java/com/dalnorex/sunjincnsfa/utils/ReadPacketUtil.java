/*
 * Keeps one string per user id in the private readPacket preferences file, written with commit;
 * the getter returns an empty string for a user with nothing stored.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadPacketUtil {

    private SharedPreferences sp;

    public ReadPacketUtil(Context context) {
        sp = context.getSharedPreferences("readPacket", Context.MODE_PRIVATE);
    }

    public void setWhoDeliveryReceipt(String userId, String condition) {
        sp.edit().putString(userId, condition).commit();
    }

    public String getWhoDeliveryReceipt(String userId) {
        return sp.getString(userId,"");
    }
}
