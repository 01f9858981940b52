/*
 * Lets the user change the movement icon saved with one kick note. Seven icons are held in
 * parallel lists built in populateData. The icon matching the note's stored photo name sits in the
 * center circle, and the other six fill the outer slots. Tapping an outer slot spins the circle
 * layout, swaps image and label between that slot and the circle, works out which icon is now in
 * the center, and writes its file name back through config.updatePhoto. setNoteData or the saved
 * state must supply the time, duration text and note id before onCreateView binds the views and
 * calls populateData.
 */
package com.velrevio.babykicks.ui.history;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.customview.CircleLayout;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryNoteFragment extends BaseFragment
        implements View.OnClickListener {
    TextView durationView;
    CircleLayout rotateLayout;
    TextView timeView;
    /**
     * iconIds, iconLabels and iconFileNames hold seven entries in the same order, so one index
     * names the same icon in all three. iconViews and labelViews hold only the six outer slots.
     */
    List<Integer> iconIds;
    List<ImageView> iconViews;
    List<String> iconLabels;
    List<TextView> labelViews;
    List<String> iconFileNames;
    ImageView iconView0;
    ImageView iconView1;
    ImageView iconView2;
    ImageView iconView3;
    ImageView iconView4;
    ImageView iconView5;
    ImageView circleIconView;
    TextView iconLabelView0;
    TextView iconLabelView1;
    TextView iconLabelView2;
    TextView iconLabelView3;
    TextView iconLabelView4;
    TextView iconLabelView5;
    TextView circleLabelView;
    /**
     * Offset in seconds added to TimeUtils.getReferenceMillis() to give the note's time. It is
     * saved under the key durationSeconds.
     */
    double timeSeconds;
    String durationText;
    SimpleDateFormat dateFormat;
    /**
     * Used to load the note through config.getKick; setNoteData must set it before onCreateView
     * runs. It, timeSeconds and durationText are kept in the saved state for a recreated
     * fragment.
     */
    int noteId;
    /**
     * Loaded in highlightCurrentIcon, then changed in place by swapIcon before config.updatePhoto
     * is called with it.
     */
    ZKicks note;
    /**
     * File name of the icon last moved into the circle. It is set only when swapIcon finds a
     * matching resource.
     */
    String selectedPhoto;

    /**
     * Only the six outer image views get click listeners; the circle does not react to taps.
     */
    private void bindViews(View view) {
        rotateLayout = (CircleLayout) view.findViewById(R.id.rotate_rlayout);
        durationView = (TextView) view.findViewById(R.id.noteduration_tv);
        timeView = (TextView) view.findViewById(R.id.notetime_tv);
        iconView0 = (ImageView) view.findViewById(R.id.imageView0);
        iconView1 = (ImageView) view.findViewById(R.id.imageView1);
        iconView2 = (ImageView) view.findViewById(R.id.imageView2);
        iconView3 = (ImageView) view.findViewById(R.id.imageView3);
        iconView4 = (ImageView) view.findViewById(R.id.imageView4);
        iconView5 = (ImageView) view.findViewById(R.id.imageView5);
        circleIconView = (ImageView) view.findViewById(R.id.circle_iv);
        iconLabelView0 = (TextView) view.findViewById(R.id.iv0_tv);
        iconLabelView1 = (TextView) view.findViewById(R.id.iv1_tv);
        iconLabelView2 = (TextView) view.findViewById(R.id.iv2_tv);
        iconLabelView3 = (TextView) view.findViewById(R.id.iv3_tv);
        iconLabelView4 = (TextView) view.findViewById(R.id.iv4_tv);
        iconLabelView5 = (TextView) view.findViewById(R.id.iv5_tv);
        circleLabelView = (TextView) view.findViewById(R.id.circle_tv);

        iconView0.setOnClickListener(this);
        iconView1.setOnClickListener(this);
        iconView2.setOnClickListener(this);
        iconView3.setOnClickListener(this);
        iconView4.setOnClickListener(this);
        iconView5.setOnClickListener(this);
    }

    /**
     * Must run after bindViews, because it copies the bound views into lists and writes the time
     * and duration text. Labels come from getString, so they follow the locale in effect when the
     * view is created. highlightCurrentIcon comes last because it needs the filled lists.
     */
    private void populateData() {
        iconIds = new ArrayList<Integer>();
        iconViews = new ArrayList<ImageView>();
        iconLabels = new ArrayList<String>();
        labelViews = new ArrayList<TextView>();
        iconFileNames = new ArrayList<String>();
        iconIds.add(R.drawable.icon_flutter2x);
        iconIds.add(R.drawable.icon_jab2x);
        iconIds.add(R.drawable.icon_roll2x);
        iconIds.add(R.drawable.icon_swish2x);
        iconIds.add(R.drawable.icon_turn2x);
        iconIds.add(R.drawable.icon_twish2x);
        iconIds.add(R.drawable.icon_uncertain2x);
        iconFileNames.add("Flutter.png");
        iconFileNames.add("Jab.png");
        iconFileNames.add("Roll.png");
        iconFileNames.add("Swish.png");
        iconFileNames.add("Turn.png");
        iconFileNames.add("Twist.png");
        iconFileNames.add("Uncertain.png");

        iconViews.add(iconView0);
        iconViews.add(iconView1);
        iconViews.add(iconView2);
        iconViews.add(iconView3);
        iconViews.add(iconView4);
        iconViews.add(iconView5);

        iconLabels.add(getString(R.string.Flutter));
        iconLabels.add(getString(R.string.Jab));
        iconLabels.add(getString(R.string.Roll));
        iconLabels.add(getString(R.string.Swish));
        iconLabels.add(getString(R.string.Turn));
        iconLabels.add(getString(R.string.Twist));
        iconLabels.add(getString(R.string.Uncertain));

        labelViews.add(iconLabelView0);
        labelViews.add(iconLabelView1);
        labelViews.add(iconLabelView2);
        labelViews.add(iconLabelView3);
        labelViews.add(iconLabelView4);
        labelViews.add(iconLabelView5);
        dateFormat = DateFormatter.getTimeFormat(getContext());
        // timeSeconds is an offset in seconds from TimeUtils.getReferenceMillis(). For example,
        // 90.5 gives base + 90500 ms. format(Object) accepts the double as a Number of
        // milliseconds.
        timeView.setText(dateFormat.format(timeSeconds * 1000 + TimeUtils.getReferenceMillis()));
        durationView.setText(durationText);
        highlightCurrentIcon();
    }

    /**
     * The spin and the swap start together, so images and labels change at the start of the 500 ms
     * rotation. Both image views must hold BitmapDrawables; any other drawable type makes the
     * casts throw ClassCastException.
     */
    private void swapIcon(ImageView newIconView, TextView newLabelView) {
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(rotateLayout, "rotation",
                new float[]{0, 360});
        flipAnimator.setDuration(500);
        flipAnimator.start();

        Drawable newIconDrawable = newIconView.getDrawable();
        Bitmap newIconBmp = ((BitmapDrawable) newIconDrawable).getBitmap();
        Drawable circleIconDrawable = circleIconView.getDrawable();
        Bitmap circleIconBmp = ((BitmapDrawable) circleIconDrawable).getBitmap();
        circleIconView.setImageBitmap(newIconBmp);
        newIconView.setImageBitmap(circleIconBmp);

        CharSequence newLabelText = newLabelView.getText();
        CharSequence circleLabelText = circleLabelView.getText();
        newLabelView.setText(circleLabelText);
        circleLabelView.setText(newLabelText);
        Bitmap bmp;
        // Finds which of the seven icons now sits in the circle by comparing its bitmap with each
        // resource's bitmap; the first match gives the note that index's file name. If nothing
        // matches, the note keeps its old photo name and is still passed to updatePhoto.
        for (int i = 0; i < iconIds.size(); i++) {
            Drawable drawable = getContext().getResources().getDrawable(iconIds.get(i));
            bmp = ((BitmapDrawable) drawable).getBitmap();
            if (newIconBmp.equals(bmp)) {
                selectedPhoto = iconFileNames.get(i);
                note.setZPHOTO(selectedPhoto);
                break;
            }
        }
        config.updatePhoto(note);
    }

    /**
     * Loads the note by its id in string form and puts the icon named by its ZPHOTO into the
     * circle. A name outside the seven cases leaves the views as inflated. A null name makes the
     * string switch throw NullPointerException.
     */
    private void highlightCurrentIcon() {
        note = config.getKick(String.valueOf(noteId));
        LogUtil.log(HistoryNoteFragment.class.getName(), note.getZPHOTO());
        switch (note.getZPHOTO()) {
            case "Flutter.png": {
                moveIconToCircle(0, R.drawable.icon_flutter2x, getString(R.string.Flutter));
                break;
            }
            case "Jab.png": {
                moveIconToCircle(1, R.drawable.icon_jab2x, getString(R.string.Jab));
                break;
            }
            case "Roll.png": {
                moveIconToCircle(2, R.drawable.icon_roll2x, getString(R.string.Roll));
                break;
            }
            case "Swish.png": {
                moveIconToCircle(3, R.drawable.icon_swish2x, getString(R.string.Swish));
                break;
            }
            case "Turn.png": {
                moveIconToCircle(4, R.drawable.icon_turn2x, getString(R.string.Turn));
                break;
            }
            case "Twist.png": {
                moveIconToCircle(5, R.drawable.icon_twish2x, getString(R.string.Twist));
                break;
            }
            case "Uncertain.png": {
                moveIconToCircle(6, R.drawable.icon_uncertain2x, getString(R.string.Uncertain));
                break;
            }
        }
    }

    // Shows the icon at index in the circle and fills the outer slots with the remaining icons.
    private void moveIconToCircle(int index, int resId, String label) {
        circleIconView.setImageResource(iconIds.get(index));
        circleLabelView.setText(iconLabels.get(index));
        // Removing the circle's entry leaves six, which fill the six slots in order. The entry is
        // then put back at the same index, so the lists keep their seven-entry order for swapIcon.
        // Every caller passes the resId and label that index held. Example: index 2 shows Roll in
        // the circle and fills the slots with Flutter, Jab, Swish, Turn, Twist and Uncertain.
        iconLabels.remove(index);
        iconIds.remove(index);
        for (int i = 0; i < iconIds.size(); i++) {
            iconViews.get(i).setImageResource(iconIds.get(i));
            labelViews.get(i).setText(iconLabels.get(i));
        }
        iconIds.add(index, resId);
        iconLabels.add(index, label);
    }

    /**
     * Stores the values that onCreateView reads. It must run before the view is created, since
     * nothing here refreshes a view that already exists.
     */
    public void setNoteData(int index, double timeSeconds, String durationText, int noteId) {
        this.timeSeconds = timeSeconds;
        this.durationText = durationText;
        this.noteId = noteId;
    }

    /**
     * These keys must match the ones read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("durationSeconds", timeSeconds);
        outState.putString("durationText", durationText);
        outState.putInt("noteId", noteId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved state, when present, overwrites anything set through setNoteData.
        if (savedInstanceState != null) {
            timeSeconds = savedInstanceState.getDouble("durationSeconds");
            durationText = savedInstanceState.getString("durationText");
            noteId = savedInstanceState.getInt("noteId");
        }
        View rootView = inflater.inflate(R.layout.historynotelayout, null);
        bindViews(rootView);
        populateData();
        return rootView;
    }

    /**
     * Each outer slot passes its own image and label views, so swapIcon always trades with the
     * slot that was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView0: {
                swapIcon(iconView0, iconLabelView0);
                break;
            }
            case R.id.imageView1: {
                swapIcon(iconView1, iconLabelView1);
                break;
            }
            case R.id.imageView2: {
                swapIcon(iconView2, iconLabelView2);
                break;
            }
            case R.id.imageView3: {
                swapIcon(iconView3, iconLabelView3);
                break;
            }
            case R.id.imageView4: {
                swapIcon(iconView4, iconLabelView4);
                break;
            }
            case R.id.imageView5: {
                swapIcon(iconView5, iconLabelView5);
                break;
            }
        }
    }
}
