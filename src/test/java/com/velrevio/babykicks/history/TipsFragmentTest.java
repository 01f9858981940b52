/*
 * Robolectric test that opens the Tips tab from MainActivity and checks the six tip cards. Each
 * card must show its text with one image bullet per paragraph, and tapping cards must leave only
 * one of them expanded. The main looper is drained after the tab click so the card views exist.
 * Each card tap is followed by a 500 ms idle before heights are compared.
 */
package com.velrevio.babykicks.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.TestApp;
import com.velrevio.babykicks.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Tips tab's six cards; a tap expands one card and folds the others. */
@RunWith(RobolectricTestRunner.class)
public class TipsFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the database TestApp opened is
        // closed before the next test starts.
        TestApp.closeDatabase();
    }

    @Test
    public void sixCardsShowHtmlWithTheBulletAndATapExpandsOneAndFoldsTheOthers() throws Exception {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.tipsLayout).performClick();
        // Runs the queued main-thread work so the Tips fragment is attached and its card views can
        // be found.
        shadowOf(getMainLooper()).idle();

        int[] contents = {R.id.tips1cv_tv1, R.id.tips2cv_tv1, R.id.tips3cv_tv1, R.id.tips4cv_tv1,
                R.id.tips5cv_tv1, R.id.tips6cv_tv1};
        // Expected image spans per card, in the same order as contents: card 1 has 2, card 2 has
        // 1, and so on. Each paragraph's bullet is one ImageSpan, so these counts equal the
        // paragraph counts.
        int[] paragraphs = {2, 1, 4, 5, 5, 3};
        // The bullet drawable's bounds must be this dimension tall, read in pixels so the
        // comparison matches the density the test runs at.
        int bullet = main.getResources().getDimensionPixelSize(R.dimen.bottomsize);
        for (int i = 0; i < 6; i++) {
            Spanned text = (Spanned) ((TextView) main.findViewById(contents[i])).getText();
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            assertEquals(paragraphs[i], images.length);
            // Only the first span of each card is checked for its source string and its height.
            assertEquals("2131165395", images[0].getSource());
            assertEquals(bullet, images[0].getDrawable().getBounds().height());
        }
        // Beyond the bullets, the first card must contain its first content string and the sixth
        // card's title must equal its string, so the strings are known to reach the views.
        assertTrue(((TextView) main.findViewById(R.id.tips1cv_tv1)).getText().toString()
                .contains(main.getString(R.string.tips1content1)));
        assertEquals(main.getString(R.string.tips6title),
                ((TextView) main.findViewById(R.id.tips6title_tv)).getText().toString());

        View card3 = main.findViewById(R.id.tips3_cv);
        View card4 = main.findViewById(R.id.tips4_cv);
        // Card 3's folded height is the baseline for every later comparison, so card 4 is assumed
        // to fold to the same height.
        int folded = card3.getHeight();
        card3.performClick();
        TestApp.idle(500);
        assertTrue(card3.getHeight() > folded);
        card4.performClick();
        TestApp.idle(500);
        // Tapping card 4 must bring card 3 back to exactly its original height, not just shrink
        // it.
        assertEquals(folded, card3.getHeight());
        assertTrue(card4.getHeight() > folded);
        // A second tap folds the open card.
        card4.performClick();
        TestApp.idle(500);
        assertEquals(folded, card4.getHeight());
    }
}
