package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmUtil {

    private String wholeNoti = "wholeNoti";
    private SharedPreferences sp;

    public AlarmUtil(Context context) {
        sp = context.getSharedPreferences("alarm", 0);
    }

    public void setNotiCondition(String chatCode, boolean condition) {
        sp.edit().putBoolean(chatCode, condition).commit();
    }

    public boolean getNotiCondition(String chatCode) {
        boolean condition = sp.getBoolean(chatCode, false);
        return condition;
    }

    public void setWholeNotiCondition(boolean condition) {
        sp.edit().putBoolean(wholeNoti, condition).commit();
    }

    public boolean getWholeNotiCondition() {
        boolean condition = sp.getBoolean(wholeNoti, false);
        return condition;
    }
}
