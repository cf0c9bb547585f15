/*
 * Checks choosing a client for a new activity through ClientChoiceActivity, opened from the
 * activity form. choose() taps the form's client row, picks the client entry in the kinds dialog
 * and launches the chooser. returnTo() requires the chooser to be finishing and passes its result
 * to the form. Tests cover the first open after a client was added, and returning a client from
 * the org tree or from a confirmed search hit.
 */
package com.dalnorex.sunjincnsfa.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.dalnorex.sunjincnsfa.AppTestSupport;
import com.dalnorex.sunjincnsfa.MainActivity;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.active.detail.ActiveAddModifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalnorex.sunjincnsfa.AppTestSupport.text;
import static com.dalnorex.sunjincnsfa.client.ClientScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the client of a new activity: ClientChoiceActivity from the activity form. */
@RunWith(RobolectricTestRunner.class)
public class ClientChoiceActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        loginHome();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** The form's client row, then "거래처" in its dialog: opens the chooser. */
    private static ClientChoiceActivity choose(ActiveAddModifyActivity form) {
        form.findViewById(R.id.ll_active_client).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        // The entry is matched by the app's client string resource, not by fixed text.
        tap(kinds.findViewById(R.id.lv_client_company_list), R.id.tv_client_company, form.getString(R.string.client));
        return launch(ClientChoiceActivity.class);
    }

    private static void returnTo(ActiveAddModifyActivity form, Activity chooser) {
        assertTrue(chooser.isFinishing());
        // The form's pending request intent pairs the result with the call that started the
        // chooser.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The chooser opened first just after a client was added loads once and closes its dialog. */
    @Test
    public void firstOpenAfterAClientWasAddedLoadsOnce() {
        openMenu("401004").findViewById(R.id.btn_schedule_add).performClick();
        ActiveAddModifyActivity form = launch(ActiveAddModifyActivity.class);
        // The static flag is set before the chooser opens, as if a client had just been added.
        MainActivity.mClientAddState = true;
        ClientChoiceActivity chooser = choose(form);
        // Every progress dialog shown during loading must be closed, and the org list must show 5
        // clients.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) assertFalse(d.isShowing());
        assertEquals(5, clients(page(chooser, ClientOrgFragmentVn.class), R.id.lv_dept_user).size());
    }

    @Test
    public void rowOrConfirmedSearchHitReturnsTheClientToTheForm() {
        openMenu("401004").findViewById(R.id.btn_schedule_add).performClick();
        ActiveAddModifyActivity form = launch(ActiveAddModifyActivity.class);

        ClientChoiceActivity chooser = choose(form);
        View org = page(chooser, ClientOrgFragmentVn.class);
        // Two tree levels are opened before the client list holds the wanted row. The result then
        // carries that client's customer number.
        tapTree(org, "달노렉스(주)");
        tapTree(org, "식육영업본부");
        tapClient(org, R.id.lv_dept_user, "남해양돈");
        assertEquals("N0004", shadowOf(chooser).getResultIntent().getStringExtra("custNo"));
        returnTo(form, chooser);
        assertEquals("남해양돈", text(form.getWindow().getDecorView(), R.id.tv_active_client));

        chooser = choose(form);
        chooser.findViewById(R.id.rl_provider).performClick();
        View target = page(chooser, ClientTargetFragmentVn.class);
        ((EditText) target.findViewById(R.id.et_user_search)).setText("ㅅㅂ");
        tap(target.findViewById(R.id.lv_user_search), R.id.tv_search_client_name, "(P20001)새봄농장");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("'새봄농장", text(confirm.findViewById(android.R.id.content), R.id.tv_dialog_msg));
        // Cancel leaves the chooser open, and only OK returns the hit, whose result carries cdStop
        // 3.
        confirm.findViewById(R.id.btn_pofile_logout_cancel).performClick();
        assertTrue(!chooser.isFinishing());
        tap(target.findViewById(R.id.lv_user_search), R.id.tv_search_client_name, "(P20001)새봄농장");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        assertEquals("3", shadowOf(chooser).getResultIntent().getStringExtra("cdStop"));
        returnTo(form, chooser);
        assertEquals("새봄농장", text(form.getWindow().getDecorView(), R.id.tv_active_client));
    }
}
