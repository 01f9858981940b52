package com.velrevio.babykicks.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The stored language index picks the locale the date formats and texts branch on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void languageIndexMapsToTheAppLocale() {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = {"en", "fr_FR", "de_DE", "it_IT", "ja_JP", "pt", "ru", "zh_CN", "es", "tr"};
        for (int i = 0; i < names.length; i++) {
            AppUtils.setAppLanguage(app, i);
            assertEquals(names[i], AppUtils.getAppLocale(app).toString());
            assertEquals(names[i], app.getResources().getConfiguration().getLocales().get(0).toString());
        }
        AppUtils.setAppLanguage(app, 0);
        assertEquals(Locale.ENGLISH, AppUtils.getAppLocale(app));
        AppUtils.setAppLanguage(app, 7);
        assertEquals(Locale.SIMPLIFIED_CHINESE, AppUtils.getAppLocale(app));
    }
}
