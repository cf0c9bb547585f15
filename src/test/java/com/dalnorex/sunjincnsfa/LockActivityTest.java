/*
 * These tests cover the four-digit app lock. From Home's settings, the lock switch opens
 * LockActivity: setting a lock asks for the PIN twice, clearing it asks once, and the returned
 * result flips the switch icon. Later, a start with a saved login and a saved lock puts the PIN
 * screen over Home. There a wrong PIN is refused, and Back finishes Home too. Robolectric only
 * records started activities, so tapLock builds the requested LockActivity from its intent, and
 * returnResult hands the result code and intent back to the caller by hand.
 */
package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.settings.CncSettingActivity;
import com.dalnorex.sunjincnsfa.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock: set and cleared from the settings screen, asked for at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * This is the stored form that preferences hold once PIN 1234 is set, and it is compared
     * directly with getLockPw.
     */
    private static final String MD5_1234 = "81dc9bdb52d04dc20036dbd8313ed055";
    /**
     * Each test reads this instance to check what LockActivity saved or cleared.
     */
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        prefs = PreferenceUtil.getInstance(AppTestSupport.app());
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static Activity settings() throws Exception {
        // The test logs in as sfa01, taps Home's settings button, then follows to the settings
        // screen it starts.
        Activity home = AppTestSupport.loginHome("sfa01").get();
        home.findViewById(R.id.btn_home_setting).performClick();
        return AppTestSupport.follow(home);
    }

    /** Taps the lock switch and opens the LockActivity it asks for. */
    private static Activity tapLock(Activity settings) {
        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        // The intent carries the "unlock" extra chosen by settings. Building LockActivity from
        // that same intent makes it run in that mode.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private static void type(Activity lock, String pin) {
        // There is one field per digit, filled in order. The asserts read title, toast and
        // preferences right after type() with no settle, so the screen reacts as each field is
        // set.
        int[] ids = {R.id.et_lock_one, R.id.et_lock_two, R.id.et_lock_three, R.id.et_lock_four};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) lock.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
    }

    /** Hands LockActivity's result back to the screen that started it. */
    private static void returnResult(Activity lock, Activity caller) {
        // The caller's shadow matches the result to a request it started by intent, so the lock
        // screen's own intent must be passed back.
        shadowOf(caller).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    private static int lockIcon(Activity settings) {
        // The icon is identified by the drawable resource it was created from, not by comparing
        // images.
        return shadowOf(((ImageButton) settings.findViewById(R.id.ibtn_cnc_lock)).getDrawable()).getCreatedFromResId();
    }

    private static String title(Activity lock) {
        return ((TextView) lock.findViewById(R.id.tv_lock_title)).getText().toString();
    }

    /** A user who logged in before and set a lock starts the app again: the PIN screen comes over Home. */
    private Activity startWithLock() throws Exception {
        prefs.putUserId("sfa01");
        prefs.putUserPw("pass1234");
        prefs.putLoginUrl(Globals.getInstance().TOTAL_LOGIN_URL);
        // Saving a lock value in advance makes the next start from the intro ask for the PIN.
        prefs.putLockPw(MD5_1234);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppTestSupport.settle();
        // With a lock saved, the screen that follows the intro is LockActivity. Home has still
        // been started beneath it, which is why HomeActivity.sActivity is set in the tests below.
        Activity lock = AppTestSupport.follow(intro);
        assertTrue(lock instanceof LockActivity);
        assertEquals(lock.getString(R.string.lock_input), title(lock));
        return lock;
    }

    @Test
    public void lockIsSetThenClearedFromSettings() throws Exception {
        Activity settings = settings();
        Activity lock = tapLock(settings);
        // With no lock set, the switch asks in set mode: unlock is false.
        assertFalse(lock.getIntent().getBooleanExtra("unlock", false));
        type(lock, "1234");
        // The first full entry moves the title to the confirm prompt and saves nothing yet.
        assertEquals(lock.getString(R.string.lock_check), title(lock));
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        // A matching second entry saves the stored form and finishes the screen.
        assertEquals(MD5_1234, prefs.getLockPw());
        returnResult(lock, settings);
        // An OK result turns the switch icon on.
        assertEquals(R.drawable.btn_modify_on, lockIcon(settings));

        Activity unlock = tapLock(settings);
        // With a lock saved, the same switch asks in unlock mode, which takes a single entry.
        assertTrue(unlock.getIntent().getBooleanExtra("unlock", false));
        assertEquals(unlock.getString(R.string.lock_input), title(unlock));
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
        // Clearing leaves an empty string, whereas a lock never set reads as null, as in the next
        // test.
        assertEquals("", prefs.getLockPw());
        returnResult(unlock, settings);
        assertEquals(R.drawable.btn_modify_off, lockIcon(settings));
    }

    @Test
    public void mismatchedSecondEntryAsksAgain() throws Exception {
        Activity settings = settings();
        Activity lock = tapLock(settings);
        type(lock, "1234");
        type(lock, "5678");
        // A second entry that differs shows the fail toast, keeps the confirm prompt and saves
        // nothing. The next entry matching the first one still saves, so the first entry is kept.
        assertEquals(lock.getString(R.string.lock_edit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.lock_check), title(lock));
        assertNull(prefs.getLockPw());
        type(lock, "1234");
        assertEquals(MD5_1234, prefs.getLockPw());
    }

    @Test
    public void nextStartAsksForThePinBeforeHome() throws Exception {
        Activity lock = startWithLock();
        // Home is reached through its static handle, because follow returned the PIN screen on
        // top.
        Activity home = HomeActivity.sActivity;
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        returnResult(lock, home);
        // A correct PIN returns a result that leaves Home running, and the saved lock is
        // unchanged.
        assertFalse(home.isFinishing());
        assertEquals(MD5_1234, prefs.getLockPw());
    }

    @Test
    public void wrongPinIsRefusedAndBackClosesTheApp() throws Exception {
        Activity lock = startWithLock();
        Activity home = HomeActivity.sActivity;
        type(lock, "0000");
        assertEquals(lock.getString(R.string.lock_edit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // A wrong PIN leaves the screen open, so Back is the only way out.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isFinishing());
        returnResult(lock, home);
        // Home finishes on the result from a lock screen that was backed out of, which closes the
        // app. The lock stays saved.
        assertTrue(home.isFinishing());
        assertEquals(MD5_1234, prefs.getLockPw());
    }
}
