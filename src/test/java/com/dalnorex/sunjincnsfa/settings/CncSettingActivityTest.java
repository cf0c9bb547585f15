/*
 * Logs in as an employee, optionally stores a lock PIN, opens settings from Home and checks the
 * version label, the on/off icons of the lock and location switches, and the profile row. icon()
 * reads which drawable resource a button was built from, and that resource is how the tests tell
 * on from off.
 */
package com.dalnorex.sunjincnsfa.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.LockActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.utils.Md5Encryption;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's settings button opens the settings screen: version, switches and the profile row. */
@RunWith(RobolectricTestRunner.class)
public class CncSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static int icon(ImageButton button) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Logs in, then (lockPin set meanwhile, if any) taps Home's settings button. */
    private static Activity settings(String lockPin) throws Exception {
        Activity home = AppTestSupport.loginHome("sfa01").get();
        if (lockPin != null) {
            // The PIN is stored as its MD5 hash after login and before settings opens, so the
            // settings screen sees a lock when it starts.
            PreferenceUtil.getInstance(home).putLockPw(new Md5Encryption().getMd5(lockPin));
        }
        home.findViewById(R.id.btn_home_setting).performClick();
        return AppTestSupport.follow(home);
    }

    @Test
    public void settingsShowVersionSwitchesAndOpenTheProfile() throws Exception {
        Activity settings = settings(null);
        assertTrue(settings instanceof CncSettingActivity);

        // The version text starts with a separator and a space.
        assertEquals(" | ver 1.0.0", ((TextView) settings.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(R.drawable.btn_modify_off, icon(settings.findViewById(R.id.ibtn_cnc_lock)));

        ImageButton location = settings.findViewById(R.id.ibtn_cnc_location);
        assertEquals(R.drawable.btn_modify_off, icon(location));
        // Each tap switches the location icon, so two taps bring it back to off.
        location.performClick();
        assertEquals(R.drawable.btn_modify_on, icon(location));
        location.performClick();
        assertEquals(R.drawable.btn_modify_off, icon(location));

        settings.findViewById(R.id.rl_cnc_profile).performClick();
        assertTrue(AppTestSupport.follow(settings) instanceof ProfileSettingActivity);
    }

    @Test
    public void aStoredLockShowsTheSwitchOnAndATapAsksToUnlock() throws Exception {
        Activity settings = settings("1234");
        assertEquals(R.drawable.btn_modify_on, icon(settings.findViewById(R.id.ibtn_cnc_lock)));
        // With a lock stored, tapping the switch starts LockActivity with "unlock" set to true
        // instead of turning the switch off on the spot.
        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("unlock", false));
    }
}
