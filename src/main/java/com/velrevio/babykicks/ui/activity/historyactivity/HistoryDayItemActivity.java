/*
 * Shows one kick from a log. initSettings reads the kick's count, time, duration and keys from the
 * bundle built by HistoryDayActivity's row click. It then sets a title giving the kick's ordinal
 * place in its log together with the log date, and puts one of two fragments in the container.
 * Both fragments get the same data: a non-zero ZNOTEKICK setting shows the note fragment and zero
 * shows the text fragment. initAds creates the fragments and finds the views, so it has to run
 * before initSettings.
 */
package com.velrevio.babykicks.ui.activity.historyactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.ui.history.HistoryNoteFragment;
import com.velrevio.babykicks.ui.history.HistoryTextFragment;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryDayItemActivity extends BaseActivity {
    ImageView backButton;
    TextView titleView;
    FrameLayout dayContainer, adLayout;
    HistoryNoteFragment noteFragment;
    HistoryTextFragment textFragment;
    DatabaseManager dataManager;
    int noteKickEnabled;
    List<String> suffixes;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    LinearLayout statusLayout;

    /**
     * Builds an English ordinal from the suffixes list (st, nd, rd, th). Numbers 1 to 3 index the
     * list directly, 4 to 20 all take "th", and from 21 on the last digit decides. So 22 gives
     * "22nd", 13 gives "13th" and 30 gives "30th".
     */
    private String ordinalSuffix(int n) {
        String result;
        if (n<4){
            result = n + suffixes.get(n-1);
        }else {
            if (n < 21) {
                result = n + suffixes.get(3);
            } else {
                String digits = String.valueOf(n);
                String last = digits.substring(digits.length() - 1);
                if (Integer.valueOf(last) > 0 && Integer.valueOf(last) < 4) {
                    result = n + suffixes.get(Integer.valueOf(last) - 1);
                } else {
                    result = n + suffixes.get(3);
                }
            }
        }
        return result;
    }

    private void showKickTitle(int logPk, int kickPk){
        // The log list supplies the start date and the kick list supplies the kick's place.
        List<ZLogs> logs = dataManager.getLogs();
        List<ZKicks> kicks = dataManager.getKicks(String.valueOf(logPk));
        int kickNumber = 0;
        ZLogs currentLog = null;
        for (int i = 0; i < logs.size(); i++){
            if(logs.get(i).getZ_PK() == logPk){
                currentLog = logs.get(i);
                break;
            }
        }
        for (int i = 0; i < kicks.size(); i++) {
            if (kicks.get(i).getZ_PK() == kickPk){
                // Numbers count from the end of the list: with 5 kicks, index 0 is the 5th and
                // index 4 the 1st. An unmatched kickPk leaves kickNumber at 0.
                kickNumber = kicks.size() - i;
                break;
            }
        }

        // Same seconds-to-milliseconds conversion as HistoryDayActivity.loadTitle.
        double time = currentLog.getZSTARTTIME()*1000.0 + TimeUtils.getReferenceMillis();
        SimpleDateFormat dateFormat = DateFormatter.getLongNumericDate(getBaseContext());
        if(AppUtils.getAppLocale(getBaseContext()).equals(Locale.ENGLISH)){
            titleView.setText(ordinalSuffix(kickNumber)+" "+getString(R.string.Kick) + " " + dateFormat.format(time));
        }else if(AppUtils.getAppLocale(getBaseContext()).equals(Locale.SIMPLIFIED_CHINESE)){
            titleView.setText(dateFormat.format(time) + "第" + kickNumber + "次胎动");
        }else {
            titleView.setText(ordinalSuffix(kickNumber)+" "+dateFormat.format(time)+ " "+getString(R.string.Kick));
        }
    }

    @Override
    public void initSettings() {
        super.initSettings();
        // ordinalSuffix depends on this order: indexes 0 to 2 hold 1st to 3rd, and index 3 holds
        // the suffix for every "th".
        suffixes = new ArrayList<>();
        suffixes.add("st");
        suffixes.add("nd");
        suffixes.add("rd");
        suffixes.add("th");
        dataManager = DatabaseManager.getInstance(getBaseContext());
        noteKickEnabled = dataManager.getSetting().getZNOTEKICK();

        fragmentManager = getSupportFragmentManager();
        // These keys match the ones put by HistoryDayActivity's row click.
        Bundle bundle = getIntent().getExtras();
        int count = bundle.getInt("count");
        double time = bundle.getDouble("time");
        String duration = bundle.getString("duration");
        int kickPk = bundle.getInt("zpk");
        int logPk = bundle.getInt("zlogPk");
        showKickTitle(logPk, kickPk);
        // textFragment and noteFragment come from initAds. Both get the data although only one is
        // shown, and only the note fragment also gets kickPk.
        textFragment.setNoteData(count,time,duration);
        noteFragment.setNoteData(count,time,duration, kickPk);

        fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps the chosen fragment into the container; commit schedules the change rather
        // than applying it at once.
        if (noteKickEnabled == 0) {
            fragmentTransaction.replace(R.id.historyday_flayout, textFragment);
        } else {
            fragmentTransaction.replace(R.id.historyday_flayout, noteFragment);
        }
        fragmentTransaction.commit();

    }

    @Override
    public void initAds() {
        super.initAds();
        adLayout = findViewById(R.id.ad_flayout);
        statusLayout = findViewById(R.id.dayitemstatus_layout);
        applyStatusBarPadding(statusLayout);
        dayContainer = findViewById(R.id.historyday_flayout);
        noteFragment = new HistoryNoteFragment();
        textFragment = new HistoryTextFragment();
        titleView = findViewById(R.id.daytitle_tv);
        backButton = findViewById(R.id.dayback_iv);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case  R.id.dayback_iv:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.historydayitemlayout;
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The banner is shown only when BaseActivity supplied an adHelper.
        if (adHelper != null) {
            adHelper.showBanner(getApplicationContext(), null, adLayout, this);
        }
    }
}
