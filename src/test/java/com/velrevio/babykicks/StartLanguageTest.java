/*
 * Checks how the language is chosen when the app starts. A value stored under "Language" in the
 * "babykicks" preferences wins over the OS locale. With nothing stored, the OS locale maps to a
 * list index, which is then stored, and a locale outside the list gives English. GermanChosenApp
 * stores a choice before the app's own onCreate reads it.
 */
package com.velrevio.babykicks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.FeedBackActivity;
import com.velrevio.babykicks.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** MyAppLication picks the language at start; the stored choice wins over the OS locale. */
@RunWith(RobolectricTestRunner.class)
public class StartLanguageTest {

    /** The app as started by a user who chose German (index 2) in the language list before. */
    public static class GermanChosenApp extends MyAppLication {
        /**
         * Writes the index before MyAppLication.onCreate runs; commit writes synchronously, so the
         * stored value is there when the language is picked.
         */
        @Override
        public void onCreate() {
            getSharedPreferences("babykicks", Context.MODE_PRIVATE).edit().putInt("Language", 2).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // The database singleton outlives the test, so each test closes it here.
        TestApp.closeDatabase();
    }

    private static int storedLanguage() {
        // -1 means nothing was stored, which keeps that case apart from index 0 (English).
        return TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE).getInt("Language", -1);
    }

    @Test
    @Config(application = GermanChosenApp.class)
    public void aStoredLanguageWinsAndEveryScreenShowsIt() throws Exception {
        // Robolectric's OS locale, en_US, would pick English.
        assertEquals("en_US", AppUtils.getSystemLocale().toString());
        MainActivity main = TestApp.startMain();
        // The start kept the stored index 2 and did not replace it with one taken from en_US.
        assertEquals(2, storedLanguage());
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Letzte Zählung", ((TextView) main.findViewById(R.id.lastsession_tv)).getText().toString());
    }

    @Test
    @Config(application = GermanChosenApp.class)
    public void aScreenOpenedAfterASystemSettingChangesShowsTheStoredLanguage() throws Exception {
        MainActivity main = TestApp.startMain();
        // Opens the Settings tab so the feedback row can be clicked after the configuration
        // changes.
        main.findViewById(R.id.settingLayout).performClick();
        shadowOf(getMainLooper()).idle();
        // Dark mode turned on hands the app the system's configuration again, in English.
        RuntimeEnvironment.setQualifiers("+night");
        main.findViewById(R.id.sendfeedback_layout).performClick();
        FeedBackActivity form = TestApp.startNext(main, FeedBackActivity.class).get();
        assertEquals("Feedback senden", ((TextView) form.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void withNothingStoredAnUnmatchedLocaleGivesEnglish() {
        // Dutch is not in the list, so index 0 is stored and English applied.
        assertEquals(0, storedLanguage());
        assertEquals(Locale.ENGLISH, TestApp.app().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void withNothingStoredAListedLocalePicksItsLanguage() throws Exception {
        assertEquals(new Locale("pt", "BR"), AppUtils.getSystemLocale());
        // pt_BR maps to index 5, and the locale applied is plain pt, without the country.
        assertEquals(5, storedLanguage());
        assertEquals(new Locale("pt"), TestApp.app().getResources().getConfiguration().getLocales().get(0));
        MainActivity main = TestApp.startMain();
        assertEquals("Ajustes", ((TextView) main.findViewById(R.id.setnavigation_tv)).getText().toString());
    }
}
