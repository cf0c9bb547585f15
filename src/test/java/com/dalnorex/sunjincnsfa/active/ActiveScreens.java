package com.dalnorex.sunjincnsfa.active;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the activity tests: log in, open the activity menu from home, read screens. */
public final class ActiveScreens {
    public static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Logs in as sfa01 and opens menu 401004 from HomeActivity's grid, as the user does. */
    public static ActivityController<MainActivity> openActivities() {
        return AppTestSupport.openMenu(AppTestSupport.loginHome("sfa01"), "401004");
    }

    /** The view of the calendar (0) or plan (1) tab of the ActiveFragment shown in this activity. */
    public static View tab(FragmentActivity a, int page) {
        Fragment active = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActiveFragment).findFirst().get();
        return active.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActiveCalendarFragment == (page == 0)).findFirst().get().getView();
    }

    /** The view of the page a pager screen shows. */
    public static View shownPage(FragmentActivity a) {
        return a.getSupportFragmentManager().getFragments().stream().filter(Fragment::isMenuVisible).findFirst().get().getView();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    /** Taps row / cell {@code position} of an adapter view, through its real item view. */
    public static void tap(AdapterView<?> list, int position) {
        View item = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        AppTestSupport.settle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of a view tree, joined by "|". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Each row of an adapter view as the screen draws it. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, (ViewGroup) list)));
        }
        return out;
    }

    /** The server's activity with this id, or null. */
    public static JSONObject serverActivity(String id) {
        JSONArray acts = AppTestSupport.server.data().optJSONArray("activities");
        for (int i = 0; i < acts.length(); i++) {
            if (acts.optJSONObject(i).optString("SFA_ACTIVITY").equals(id)) {
                return acts.optJSONObject(i);
            }
        }
        return null;
    }

    /** Memos of the server's activities of a user on a day, in id order. */
    public static List<String> memosOn(String user, LocalDate day) {
        List<String> out = new ArrayList<>();
        JSONArray acts = AppTestSupport.server.data().optJSONArray("activities");
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.optJSONObject(i);
            if (a.optString("MEMBER").equals(user) && a.optString("ACT_DAY").equals(day.format(DAY))) {
                out.add(a.optString("MEMO"));
            }
        }
        return out;
    }
}
