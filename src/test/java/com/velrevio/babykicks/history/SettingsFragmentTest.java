/*
 * Robolectric tests of the Settings tab's session goal field and switches. setUp opens Settings on
 * a freshly started MainActivity. Each test enters a goal through enter, which sends the Done
 * action, then reads ZSetting back through DatabaseManager. The hours, times and custom tabs store
 * ZKICKSESSION 0, 1 and 2. One field, hourset_et, holds the goal of the current mode. Rejected
 * entries show a note dialog, which note reads and dismisses.
 */
package com.velrevio.babykicks.history;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.util.BadgeManager;
import com.velrevio.babykicks.util.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Kick session goal and switches, on the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private View screen;
    private EditText goal;

    @Before
    public void setUp() throws Exception {
        screen = SettingsTestSupport.openSettings(TestApp.startMain()).getView();
        goal = screen.findViewById(R.id.hourset_et);
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    private ZSetting setting() {
        return DatabaseManager.getInstance(TestApp.app()).getSetting();
    }

    private void enter(String value) {
        goal.setText(value);
        // The Done action is what makes the fragment check and store the entry.
        goal.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The note the last entry showed, or null when none showed. */
    private String note() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Dismissing it means a later entry showing no note gives null, not this dialog again.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.sucessmessage_tv)).getText().toString();
    }

    @Test
    public void hoursTimesAndCustomTabsStoreTheModeAndTheGoal() {
        screen.findViewById(R.id.timekick_tv).performClick();
        assertEquals(1, setting().getZKICKSESSION());
        // The times tab fills the field with the stored times goal, 10 at first.
        assertEquals("10", goal.getText().toString());
        enter("12");
        assertEquals("12", setting().getZTIMESSERT());

        screen.findViewById(R.id.hourkick_tv).performClick();
        assertEquals(0, setting().getZKICKSESSION());
        // The hours tab shows the stored hours goal, 2 at first.
        assertEquals("2", goal.getText().toString());
        enter("24");
        assertEquals("24", setting().getZHOURSSERT());

        screen.findViewById(R.id.customkick_tv).performClick();
        assertEquals(2, setting().getZKICKSESSION());
        // The custom mode hides the goal field's layout.
        assertEquals(View.GONE, screen.findViewById(R.id.timeset_layout).getVisibility());
        assertNull(note());
    }

    @Test
    public void zeroEmptyAndOver24ShowTheirNotesAndStoreNothing() {
        Context c = TestApp.app();
        enter("0");
        assertEquals(c.getString(R.string.TheHourscannotbe0), note());
        enter("");
        assertEquals(c.getString(R.string.TheHourscannotbeempty), note());
        enter("25");
        assertEquals(c.getString(R.string.Thedurationcannotbemorethan24hours), note());
        // None of the three rejected entries changed the stored hours goal.
        assertEquals("2", setting().getZHOURSSERT());

        screen.findViewById(R.id.timekick_tv).performClick();
        enter("0");
        assertEquals(c.getString(R.string.TheTimescannotbe0), note());
        enter("");
        assertEquals(c.getString(R.string.TheTimescannotbeempty), note());
        // Times have no upper limit.
        enter("40");
        assertNull(note());
        assertEquals("40", setting().getZTIMESSERT());
    }

    @Test
    public void badgeNoteKickAndVibrateSwitchesStoreTheirSettings() {
        screen.findViewById(R.id.badge_sbtn).performClick();
        screen.findViewById(R.id.notekick_sbtn).performClick();
        screen.findViewById(R.id.vibrate_sbtn).performClick();
        assertEquals(1, setting().getZBADGE());
        // The static BadgeManager.badgeEnabled follows the badge switch.
        assertTrue(BadgeManager.badgeEnabled);
        assertEquals(1, setting().getZNOTEKICK());
        assertEquals(1, setting().getZVIBRATE());
        // Vibrate is also mirrored into the "babykicks" prefs.
        assertEquals(1, TestApp.app().getSharedPreferences("babykicks", 0).getInt("Vibrate", 0));

        screen.findViewById(R.id.badge_sbtn).performClick();
        screen.findViewById(R.id.notekick_sbtn).performClick();
        screen.findViewById(R.id.vibrate_sbtn).performClick();
        assertEquals(0, setting().getZBADGE());
        assertFalse(BadgeManager.badgeEnabled);
        assertEquals(0, setting().getZNOTEKICK());
        assertEquals(0, setting().getZVIBRATE());
        assertEquals(0, TestApp.app().getSharedPreferences("babykicks", 0).getInt("Vibrate", 1));
    }

    @Test
    public void aTimesGoalTooLongForANumberKeepsItsFirstNineDigits() {
        screen.findViewById(R.id.timekick_tv).performClick();
        // Eleven digits are cut to the first nine, so "12345678901" is stored as "123456789".
        enter("12345678901");
        assertEquals("123456789", setting().getZTIMESSERT());
    }
}
