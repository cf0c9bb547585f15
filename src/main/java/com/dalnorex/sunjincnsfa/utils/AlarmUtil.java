/*
 * Stores notification on/off flags in the private "alarm" preferences file, with one boolean per
 * chat code plus one global flag under the key wholeNoti. Both getters return false when nothing
 * has been stored.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmUtil {

    private String wholeNoti = "wholeNoti";
    private SharedPreferences sp;

    public AlarmUtil(Context context) {
        sp = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
    }

    public void setNotiCondition(String chatCode, boolean condition) {
        // commit writes synchronously, so the flag is saved before the method returns; a chatCode
        // equal to "wholeNoti" would share the global flag's key.
        sp.edit().putBoolean(chatCode, condition).commit();
    }

    public boolean getNotiCondition(String chatCode) {
        return sp.getBoolean(chatCode, false);
    }

    public void setWholeNotiCondition(boolean condition) {
        sp.edit().putBoolean(wholeNoti, condition).commit();
    }

    public boolean getWholeNotiCondition() {
        return sp.getBoolean(wholeNoti, false);
    }
}
