package com.dalnorex.sunjincnsfa.client;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.HomeActivity;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Opens the client screens the way a user reaches them, and reads what they show. */
public final class ClientScreens {
    public static ActivityController<HomeActivity> home;
    public static ActivityController<MainActivity> main;

    private ClientScreens() {
    }

    /** Logs sfa01 in through LoginProcess and shows the home menu. */
    public static void loginHome() {
        MainActivity.mClientAddState = false;
        MainActivity.setDeptType(false);
        home = AppTestSupport.loginHome("sfa01");
    }

    /** Taps the home menu item as the user does; HomeActivity then starts MainActivity. */
    public static MainActivity openMenu(String menuId) {
        main = AppTestSupport.openMenu(home, menuId);
        return main.get();
    }

    /** MainActivity's home button, back to the home menu. */
    public static void backHome() {
        main.get().findViewById(R.id.btn_top_menu).performClick();
        main.pause().stop().destroy();
        home.resume();
        AppTestSupport.settle();
    }

    /** The next started screen of the given class, skipping others. */
    public static Intent next(Class<?> screen) {
        Intent i;
        do {
            i = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName())));
        return i;
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        T a = Robolectric.buildActivity(screen, next(screen)).setup().get();
        AppTestSupport.settle();
        return a;
    }

    /** The view of the given list page (org or target) under MainActivity's ClientFragment or in a FragmentActivity. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment host = fm.findFragmentById(R.id.content_frame);
        if (host != null) fm = host.getChildFragmentManager();
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static List<String> clients(View page, int listId) {
        return AppTestSupport.rows((ListView) page.findViewById(listId), R.id.tv_client_name);
    }

    /** The search hits as shown: "(code)name". */
    public static List<String> found(View page) {
        return AppTestSupport.rows((ListView) page.findViewById(R.id.lv_user_search), R.id.tv_search_client_name);
    }

    public static List<String> tree(View page) {
        return AppTestSupport.rows((ListView) page.findViewById(R.id.tvl_dept), R.id.tv_treeview_item_dept_name);
    }

    /** Taps the row of the list whose text is the given one. */
    public static void tap(ListView list, int textId, String text) {
        List<String> texts = AppTestSupport.rows(list, textId);
        int pos = texts.indexOf(text);
        if (pos < 0) throw new AssertionError(text + " not in " + texts);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        AppTestSupport.settle();
    }

    public static void tapTree(View page, String dept) {
        tap((ListView) page.findViewById(R.id.tvl_dept), R.id.tv_treeview_item_dept_name, dept);
    }

    public static void tapClient(View page, int listId, String name) {
        tap((ListView) page.findViewById(listId), R.id.tv_client_name, name);
    }

    /** The page a detail screen shows now. */
    public static View current(Activity detail) {
        ViewPager vp = detail.findViewById(R.id.vp_client_detail);
        return ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
    }
}
