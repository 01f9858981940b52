/*
 * Shows a screen of six tip cards whose bodies are HTML built from string resources, and opens at
 * most one card at a time when tapped. onCreateView looks up the views, fills them through
 * bindTexts and registers for language changes; each change fills the texts again and collapses
 * the cards. Cards 1–5 share a set of expanded flags. A tap on one of them collapses any other
 * open card, then animates its own height between 100 dp and its measured content height. Card 6
 * is never resized: a tap on it collapses the others and scrolls to the bottom.
 */
package com.velrevio.babykicks.history;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.period.LanguageFragment;
import com.velrevio.babykicks.util.DisplayUtils;

import java.lang.reflect.Method;

public class TipsFragment extends BaseFragment
        implements View.OnClickListener, LanguageFragment.LanguageChangeListener {

    /**
     * There is one flag per resizable card. It is true from the tap that opens the card until the
     * tap that closes it. Every branch that sets a flag to true first clears the others, and
     * bindTexts clears them all, so at most one is true at a time. Card 6 has no flag because its
     * height never changes.
     */
    boolean card1Expanded, card2Expanded, card3Expanded,
            card4Expanded, card5Expanded;
    CardView tipsCard1;
    CardView tipsCard2;
    CardView tipsCard3;
    CardView tipsCard4;
    CardView tipsCard5;
    CardView tipsCard6;

    TextView tipsTitleView;
    TextView tips1TitleView;
    TextView tips2TitleView;
    TextView tips3TitleView;
    TextView tips4TitleView;
    TextView tips5TitleView;
    TextView tips6TitleView;
    /**
     * These receive Spanned text from Html.fromHtml, so each paragraph in a body shows an inline
     * image in front of it.
     */
    TextView tips1ContentView;
    TextView tips2ContentView;
    TextView tips3ContentView;
    TextView tips4ContentView;
    TextView tips5ContentView;
    TextView tips6ContentView;

    LinearLayout statusLayout;
    /**
     * Scrolled to the top when card 1 opens, and to the bottom after card 6 is tapped.
     */
    ScrollView scrollView;

    /**
     * Builds the body for a one-paragraph tip: an img tag, then the string resource with each
     * newline turned into <br>. Html.fromHtml would otherwise fold raw line breaks into spaces.
     */
    private String tip1Html(int content1){
        StringBuilder sb = new StringBuilder();
        sb.append("<img src='");
        // The image getter from createImageGetter reads this src text with Integer.parseInt and
        // loads it as a drawable resource id.
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content1).replace("\n", "<br>"));
        return sb.toString();
    }

    /**
     * Same layout for two paragraphs. The <br> before the second img starts that paragraph on a
     * new line with its own image.
     */
    private String tip2Html(int content1, int content2){
        StringBuilder sb = new StringBuilder();
        sb.append("<img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content1).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content2).replace("\n", "<br>"));
        return sb.toString();
    }

    /**
     * Three paragraphs in the same pattern, each with its own image and separated by <br>.
     */
    private String tip3Html(int content1, int content2, int content3){
        StringBuilder sb = new StringBuilder();
        sb.append("<img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content1).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content2).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content3).replace("\n", "<br>"));
        return sb.toString();
    }

    private String tip4Html(int content1, int content2, int content3, int content4){
        StringBuilder sb = new StringBuilder();
        sb.append("<img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content1).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content2).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content3).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content4).replace("\n", "<br>"));
        return sb.toString();
    }

    /**
     * The five-paragraph variant, used by tips 4 and 5.
     */
    private String tip5Html(int content1, int content2, int content3, int content4, int content5){
        StringBuilder sb = new StringBuilder();
        sb.append("<img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content1).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content2).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content3).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content4).replace("\n", "<br>"));
        sb.append("<br><img src='");
        sb.append("2131165395");
        sb.append("'/>");
        sb.append(getString(content5).replace("\n", "<br>"));
        return sb.toString();
    }

    // Measures the card's full content height by invoking its onMeasure reflectively.
    private int measureCardHeight(View card) {
        try {
            // getDeclaredMethod searches only the card's own runtime class. If that class does not
            // declare onMeasure itself, NoSuchMethodException is thrown and the catch leaves the
            // previous measurement in place.
            Method m = card.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            // Width is capped at the parent's last measured width and height is UNSPECIFIED. The
            // card can then report the full height its content needs at that width, rather than
            // its current 100 dp layout height.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    ((View)card.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST
            );
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED
            );
            m.invoke(card, widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            // falls back to the last measured height
        }
        return card.getMeasuredHeight();
    }


    /**
     * Sets every title and body from the current resources, so calling it again after a language
     * change shows the new language. Each body goes through Html.fromHtml with a fresh image
     * getter and no tag handler. Tip 1 has two paragraphs, tip 2 one, tip 3 four, tips 4 and 5
     * five each, and tip 6 three.
     */
    private void bindTexts() {
        tipsTitleView.setText(getString(R.string.tips));
        tips1TitleView.setText(getString(R.string.tips1title));
        tips2TitleView.setText(getString(R.string.tips2title));
        tips3TitleView.setText(getString(R.string.tips3title));
        tips4TitleView.setText(getString(R.string.tips4title));
        tips5TitleView.setText(getString(R.string.tips5title));
        tips6TitleView.setText(getString(R.string.tips6title));
        tips1ContentView.setText(Html.fromHtml(
                tip2Html(R.string.tips1content1, R.string.tips1content2)
                ,createImageGetter(), null));
        tips2ContentView.setText(Html.fromHtml(
                tip1Html(R.string.tips2content1)
                ,createImageGetter(), null));
        tips3ContentView.setText(Html.fromHtml(
                tip4Html(R.string.tips3content1, R.string.tips3content2,
                        R.string.tips3content3, R.string.tips3content4)
                ,createImageGetter(), null));
        tips4ContentView.setText(Html.fromHtml(
                tip5Html(R.string.tips4content1, R.string.tips4content2,
                        R.string.tips4content3, R.string.tips4content4,
                        R.string.tips4content5)
                ,createImageGetter(), null));
        tips5ContentView.setText(Html.fromHtml(
                tip5Html(R.string.tips5content1, R.string.tips5content2,
                        R.string.tips5content3, R.string.tips5content4,
                        R.string.tips5content5)
                ,createImageGetter(), null));
        tips6ContentView.setText(Html.fromHtml(
                tip3Html(R.string.tips6content1, R.string.tips6content2,
                        R.string.tips6content3)
                ,createImageGetter(), null));

        // Also runs after a language change, so every rebinding returns cards 1–5 to the collapsed
        // 100 dp height and clears their flags to match.
        resetCardHeight(tipsCard1);
        resetCardHeight(tipsCard2);
        resetCardHeight(tipsCard3);
        resetCardHeight(tipsCard4);
        resetCardHeight(tipsCard5);
        card1Expanded = card2Expanded = card3Expanded = card4Expanded = card5Expanded = false;
    }

    /**
     * Must run before bindTexts, which dereferences every view looked up here. All six cards share
     * this fragment as their click listener, and onClick tells them apart by view id.
     */
    private void bindViews(View view) {
        tipsTitleView = (TextView) view.findViewById(R.id.tipstitle_tv);
        tips1TitleView = (TextView) view.findViewById(R.id.tips1title_tv);
        tips2TitleView = (TextView) view.findViewById(R.id.tips2title_tv);
        tips3TitleView = (TextView) view.findViewById(R.id.tips3title_tv);
        tips4TitleView = (TextView) view.findViewById(R.id.tips4title_tv);
        tips5TitleView = (TextView) view.findViewById(R.id.tips5title_tv);
        tips6TitleView = (TextView) view.findViewById(R.id.tips6title_tv);

        tipsCard1 = (CardView) view.findViewById(R.id.tips1_cv);
        tips1ContentView = (TextView) view.findViewById(R.id.tips1cv_tv1);
        tipsCard2 = (CardView) view.findViewById(R.id.tips2_cv);
        tips2ContentView = (TextView) view.findViewById(R.id.tips2cv_tv1);
        tipsCard3 = (CardView) view.findViewById(R.id.tips3_cv);
        tips3ContentView = (TextView) view.findViewById(R.id.tips3cv_tv1);
        tipsCard4 = (CardView) view.findViewById(R.id.tips4_cv);
        tips4ContentView = (TextView) view.findViewById(R.id.tips4cv_tv1);
        tipsCard5 = (CardView) view.findViewById(R.id.tips5_cv);
        tips5ContentView = (TextView) view.findViewById(R.id.tips5cv_tv1);
        tipsCard6 = (CardView) view.findViewById(R.id.tips6_cv);
        tips6ContentView = (TextView) view.findViewById(R.id.tips6cv_tv1);
        scrollView = (ScrollView) view.findViewById(R.id.myscrollview);
        statusLayout = (LinearLayout) view.findViewById(R.id.tipsstatus_layout);
        adjustStatusBarHeight(statusLayout);

        tipsCard1.setOnClickListener(this);
        tipsCard2.setOnClickListener(this);
        tipsCard3.setOnClickListener(this);
        tipsCard4.setOnClickListener(this);
        tipsCard5.setOnClickListener(this);
        tipsCard6.setOnClickListener(this);
    }

    /**
     * An action of 1 grows the card from 100 dp to its measured content height; any other value
     * shrinks it from that measured height back to 100 dp. A collapse starts from a fresh
     * measurement, not from the card's current height. Example: if 100 dp converts to 200 px and
     * the content measures 640 px, an expansion runs 200 → 640 over 300 ms.
     */
    private void animateCard(final CardView card, int action) {
        ValueAnimator anim;
        if (action == 1) {
            anim = ValueAnimator.ofInt(DisplayUtils.dp2px(getContext(), 100), measureCardHeight(card));
        } else {
            anim = ValueAnimator.ofInt(measureCardHeight(card), DisplayUtils.dp2px(getContext(), 100));
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the card's existing layout params and
                // requests a layout pass, which applies the new height.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
                layoutParams.height = val;
                card.requestLayout();
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Sets the height at once, with no animation. setLayoutParams makes the card lay out again
     * with the new value.
     */
    private void resetCardHeight(CardView card) {
        ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
        layoutParams.height = DisplayUtils.dp2px(getContext(), 100);
        card.setLayoutParams(layoutParams);
    }

    /**
     * Returns a getter that scales each inline image to the height of the bottomsize dimension
     * while keeping its aspect ratio. The src text must be a decimal integer, because
     * Integer.parseInt throws NumberFormatException on anything else. Example: an image of
     * intrinsic size 48×24 with a size of 30 px gives ratio 2.0, width 60 and bounds 60×30.
     */
    public Html.ImageGetter createImageGetter() {
        return new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                int size = (int) getResources().getDimension(R.dimen.bottomsize);
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                double ratio = d.getIntrinsicWidth()/ (float) d.getIntrinsicHeight();
                int w = (int) (ratio * size);
                // Very narrow images truncate to zero width. For example, 1×100 at size 30 gives
                // 0.3, which becomes 0, so the intrinsic width of 1 is used instead.
                if (w == 0) w = d.getIntrinsicWidth();
                d.setBounds(0, 0, w, size);
                return d;
            }
        };
    }
    @Override
    public void onLanguageChanged(int newLanguage) {
        bindTexts();
    }

    /**
     * Order matters here. Views are bound before bindTexts reads them, and the language listener
     * is added only after both, so onLanguageChanged always finds bound views. The layout is
     * inflated with no parent, so it is not attached here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.tipsfragment, null);
        bindViews(rootView);
        bindTexts();
        LanguageFragment.addLanguageListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cards 1, 3, 4 and 5 toggle the same way. Opening one first collapses any other open card and
     * clears its flag, then expands it; tapping an open card collapses it. In both cases the flag
     * flips after the animation has started. Card 1 also scrolls to the top, card 2 delays its
     * expansion, and card 6 only collapses the others.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips1_cv: {
                int fullHeight = measureCardHeight(tipsCard1);
                int peekHeight = DisplayUtils.dp2px(getContext(), 70);
                if (!card1Expanded) {
                    if (card2Expanded) animateCard(tipsCard2, 0);
                    if (card3Expanded) animateCard(tipsCard3, 0);
                    if (card4Expanded) animateCard(tipsCard4, 0);
                    if (card5Expanded) animateCard(tipsCard5, 0);
                    card2Expanded = false;
                    card3Expanded = false;
                    card4Expanded = false;
                    card5Expanded = false;
                    animateCard(tipsCard1, 1);
                    // The scroll happens right away, while the height animation has only just
                    // started.
                    scrollView.fullScroll(View.FOCUS_UP);
                } else {
                    animateCard(tipsCard1, 0);
                }
                card1Expanded = !card1Expanded;
                break;
            }
            case R.id.tips2_cv: {
                if (!card2Expanded) {
                    if (card1Expanded) animateCard(tipsCard1, 0);
                    if (card3Expanded) animateCard(tipsCard3, 0);
                    if (card4Expanded) animateCard(tipsCard4, 0);
                    if (card5Expanded) animateCard(tipsCard5, 0);
                    card1Expanded = false;
                    card3Expanded = false;
                    card4Expanded = false;
                    card5Expanded = false;

                    // Card 2 starts expanding 200 ms after the other cards begin collapsing. The
                    // Handler posts to the looper of the thread running onClick. card2Expanded
                    // flips at once, before the expansion actually starts; a second tap in
                    // those 200 ms clears it again, and the expansion is then skipped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (card2Expanded) animateCard(tipsCard2, 1);
                        }
                    }, 200);
                } else {
                    animateCard(tipsCard2, 0);
                }
                card2Expanded = !card2Expanded;
                break;
            }
            case R.id.tips3_cv: {
                if (!card3Expanded) {
                    if (card2Expanded) animateCard(tipsCard2, 0);
                    if (card1Expanded) animateCard(tipsCard1, 0);
                    if (card4Expanded) animateCard(tipsCard4, 0);
                    if (card5Expanded) animateCard(tipsCard5, 0);
                    card2Expanded = false;
                    card1Expanded = false;
                    card4Expanded = false;
                    card5Expanded = false;
                    animateCard(tipsCard3, 1);
                } else {
                    animateCard(tipsCard3, 0);
                }
                card3Expanded = !card3Expanded;
                break;
            }
            case R.id.tips4_cv: {
                if (!card4Expanded) {
                    if (card2Expanded) animateCard(tipsCard2, 0);
                    if (card3Expanded) animateCard(tipsCard3, 0);
                    if (card1Expanded) animateCard(tipsCard1, 0);
                    if (card5Expanded) animateCard(tipsCard5, 0);
                    card2Expanded = false;
                    card3Expanded = false;
                    card1Expanded = false;
                    card5Expanded = false;
                    animateCard(tipsCard4, 1);
                } else {
                    animateCard(tipsCard4, 0);
                }
                card4Expanded = !card4Expanded;
                break;
            }
            case R.id.tips5_cv: {
                if (!card5Expanded) {

                    if (card2Expanded) animateCard(tipsCard2, 0);
                    if (card3Expanded) animateCard(tipsCard3, 0);
                    if (card4Expanded) animateCard(tipsCard4, 0);
                    if (card1Expanded) animateCard(tipsCard1, 0);
                    card2Expanded = false;
                    card3Expanded = false;
                    card4Expanded = false;
                    card1Expanded = false;
                    animateCard(tipsCard5, 1);
                } else {
                    animateCard(tipsCard5, 0);
                }
                card5Expanded = !card5Expanded;

                break;
            }
            case R.id.tips6_cv: {
                if (card2Expanded) animateCard(tipsCard2, 0);
                if (card3Expanded) animateCard(tipsCard3, 0);
                if (card4Expanded) animateCard(tipsCard4, 0);
                if (card5Expanded) animateCard(tipsCard5, 0);
                if (card1Expanded) animateCard(tipsCard1, 0);
                card2Expanded = false;
                card3Expanded = false;
                card4Expanded = false;
                card1Expanded = false;
                // Leaves card5Expanded false whatever its value was, matching the other flags
                // cleared above.
                if (card5Expanded) {
                    card5Expanded = !card5Expanded;
                }
                // Waits 300 ms on a background thread, the length of the collapse animations, and
                // then scrolls to the bottom on the UI thread. The scroll therefore sees the
                // layout after the other cards have shrunk.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try{
                            Thread.sleep(300);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                } });
                        }catch(InterruptedException e){ e.printStackTrace(); }
                    }
                }).start();

                break;
            }
        }
    }
}
