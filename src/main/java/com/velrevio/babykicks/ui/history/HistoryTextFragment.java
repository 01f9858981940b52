/*
 * Shows one history entry as plain text: its duration string and its time of day, computed from a
 * seconds offset. setNoteData must supply these values before the view is created.
 */
package com.velrevio.babykicks.ui.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.TimeFormatUtil;
import com.velrevio.babykicks.util.TimeUtils;

import java.text.SimpleDateFormat;

public class HistoryTextFragment extends BaseFragment {
    TextView durationView;
    TextView timeView;
    double timeSeconds;
    String durationText;
    SimpleDateFormat dateFormat;

    private void bindViews(View view) {
        timeView = (TextView) view.findViewById(R.id.historytime_tv);
         durationView = (TextView) view.findViewById(R.id.historyduration_tv);
    }
    public void setNoteData(int index, double timeSeconds, String durationText) {
        this.timeSeconds = timeSeconds;
        this.durationText = durationText;
    }

    /**
     * The pattern follows the device's 24-hour setting; the 12-hour form puts the AM/PM marker
     * first. The time is the reference millis plus timeSeconds in milliseconds, so 3661.5 gives
     * base + 3,661,500 ms.
     */
    private void updateTime() {
        durationView.setText(durationText);
        if (TimeFormatUtil.is24HourFormat(getContext())) {
            dateFormat = new SimpleDateFormat( "HH:mm:ss" );
        } else {
            dateFormat = new SimpleDateFormat( "aa hh:mm:ss" );
        }
        timeView.setText(dateFormat.format(timeSeconds* 1000 + TimeUtils.getReferenceMillis()));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.historytextlayout, null);
        bindViews(rootView);
        updateTime();
        return rootView;
    }
}
