package com.velrevio.babykicks.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.velrevio.babykicks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The stored language index picks the locale the date formats and texts branch on, and its strings. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void languageIndexMapsToTheAppLocale() {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = {"en", "fr_FR", "de_DE", "it_IT", "ja_JP", "pt", "ru", "zh_CN", "es", "tr"};
        // Each language's strings name it in its own words, as the language list does.
        int[] ownNames = {R.string.startEn, R.string.startFr, R.string.startDe, R.string.startIt, R.string.startJp,
                R.string.startPt, R.string.startRu, R.string.startZh, R.string.startEs, R.string.TrStart};
        for (int i = 0; i < names.length; i++) {
            AppUtils.setAppLanguage(app, i);
            assertEquals(names[i], AppUtils.getAppLocale(app).toString());
            assertEquals(names[i], app.getResources().getConfiguration().getLocales().get(0).toString());
            assertEquals(app.getString(ownNames[i]), app.getString(R.string.CurrentLanguage));
        }
        AppUtils.setAppLanguage(app, 0);
        assertEquals(Locale.ENGLISH, AppUtils.getAppLocale(app));
        AppUtils.setAppLanguage(app, 7);
        assertEquals(Locale.SIMPLIFIED_CHINESE, AppUtils.getAppLocale(app));
    }
}
