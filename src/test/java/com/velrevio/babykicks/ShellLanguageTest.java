package com.velrevio.babykicks;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.velrevio.babykicks.ui.activity.MainActivity;
import com.velrevio.babykicks.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** J02: MyAppLication picks the language at start; the stored choice wins over the OS locale. */
@RunWith(RobolectricTestRunner.class)
public class ShellLanguageTest {

    /** The app as started by a user who chose German (index 2) in the language list before. */
    public static class GermanChosenApp extends MyAppLication {
        @Override
        public void onCreate() {
            getSharedPreferences("babykicks", Context.MODE_PRIVATE).edit().putInt("Language", 2).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        TestApp.closeDatabase();
    }

    private static int storedLanguage() {
        return TestApp.app().getSharedPreferences("babykicks", Context.MODE_PRIVATE).getInt("Language", -1);
    }

    @Test
    @Config(application = GermanChosenApp.class)
    public void aStoredLanguageWinsAndEveryScreenShowsIt() throws Exception {
        // Robolectric's OS locale, en_US, would pick English.
        assertEquals("en_US", AppUtils.getSystemLocale().toString());
        MainActivity main = TestApp.startMain();
        assertEquals(2, storedLanguage());
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Letzte Zählung", ((TextView) main.findViewById(R.id.lastsession_tv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void withNothingStoredAnUnmatchedLocaleGivesEnglish() {
        assertEquals(0, storedLanguage());
        assertEquals(Locale.ENGLISH, TestApp.app().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void withNothingStoredAListedLocalePicksItsLanguage() throws Exception {
        assertEquals(new Locale("pt", "BR"), AppUtils.getSystemLocale());
        assertEquals(5, storedLanguage());
        assertEquals(new Locale("pt"), TestApp.app().getResources().getConfiguration().getLocales().get(0));
        MainActivity main = TestApp.startMain();
        assertEquals("Ajustes", ((TextView) main.findViewById(R.id.setnavigation_tv)).getText().toString());
    }
}
