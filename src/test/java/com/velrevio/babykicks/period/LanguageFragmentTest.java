/*
 * Robolectric tests for the language page. Choosing a list row must write its index under
 * "Language" in the "babykicks" preferences and switch the app locale. It must also mark the
 * chosen row and relabel MainActivity and the open settings page through the static
 * LanguageFragment.languageListeners list. The second test checks that a settings page that was
 * closed and destroyed keeps its old title, so only screens still open are relabeled. setUp and
 * tearDown empty that static list, and setUp stores language 0, so each test starts unaffected by
 * others in the same JVM.
 */
package com.velrevio.babykicks.period;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.SettingsTestSupport;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;
import com.velrevio.babykicks.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The language page stores the choice and relabels every open screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @Before
    public void setUp() {
        // The list is static: screens of earlier tests in this JVM are gone.
        LanguageFragment.languageListeners.clear();
        // Index 0 is the language every test starts from. commit writes synchronously, so the page
        // reads it when it opens.
        TestApp.app().getSharedPreferences("babykicks", 0).edit().putInt("Language", 0).commit();
    }

    @After
    public void tearDown() {
        LanguageFragment.languageListeners.clear();
        TestApp.closeDatabase();
    }

    private static TextView label(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void pickingALanguageStoresItAndRelabelsTheOpenScreens() throws Exception {
        MainActivity main = TestApp.startMain();
        SettingActivity page = SettingsTestSupport.openPage(main, R.id.language_layout).get();
        ListView list = page.findViewById(R.id.language_lv);
        // Ten languages are listed. Index 1 is the endFr string, and picking it must give
        // Locale.FRANCE.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(page.getString(R.string.endFr), list.getAdapter().getItem(1));

        // performItemClick needs a row view; getView with a null convertView builds one. Position
        // and id are both 1 for the French row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, page.getSharedPreferences("babykicks", 0).getInt("Language", 0));
        assertEquals(Locale.FRANCE, AppUtils.getAppLocale(page));
        // A newly built row view must show the select mark, so the adapter reads the stored choice
        // when it binds rows.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.select_iv).getVisibility());
        // Both the bottom navigation label and the Settings title on MainActivity must change to
        // the French text without the activity being restarted.
        assertEquals("Réglages", label(main, R.id.setnavigation_tv).getText().toString());
        assertEquals("Réglages", label(main, R.id.settingitle_tv).getText().toString());
        assertEquals("Langue", label(page, R.id.title_tv).getText().toString());
    }

    @Test
    public void aClosedSettingsPageIsNoLongerRelabeled() throws Exception {
        MainActivity main = TestApp.startMain();
        ActivityController<SettingActivity> closed = SettingsTestSupport.openPage(main, R.id.profile_layout);
        closed.get().findViewById(R.id.back_iv).performClick();
        // The profile page goes through back, pause, stop and destroy before the language page
        // opens.
        closed.pause().stop().destroy();

        SettingActivity page = SettingsTestSupport.openPage(main, R.id.language_layout).get();
        ListView list = page.findViewById(R.id.language_lv);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(getMainLooper()).idle();

        assertEquals("Langue", label(page, R.id.title_tv).getText().toString());
        // The destroyed page's title stays in English, showing it received no relabel.
        assertEquals("Profile", label(closed.get(), R.id.title_tv).getText().toString());
    }
}
