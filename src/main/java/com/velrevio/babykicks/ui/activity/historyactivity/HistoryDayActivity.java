/*
 * Shows the kicks of one log, picked by the "zLogsPK" intent extra, in a swipeable list titled
 * with the log's start date. initSettings loads the log's kicks and the note-kick setting, builds
 * the list and then the title. Swiping a row to its delete item removes the kick from the database
 * and from the list, writes the new count back to the log and notifies the static refreshListener.
 * Tapping a row opens HistoryDayItemActivity with that kick's fields, and the send button hands an
 * HTML report and a subject to HistoryEmailActivity. onResume reloads the data before the adapter
 * redraws.
 */
package com.velrevio.babykicks.ui.activity.historyactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.adapter.KicksAdapter;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.HtmlReportBuilder;
import com.velrevio.babykicks.util.TimeUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryDayActivity extends BaseActivity {
    ImageView backButton, sendButton;
    TextView titleView;
    SwipeMenuRecyclerView recyclerView;
    FrameLayout adLayout;
    KicksAdapter adapter;
    List<ZKicks> kicks;
    int logsPk;
    DatabaseManager dataManager;
    ZLogs currentLog;
    String subject;
    Boolean noteKickEnabled;
    List dayNumbers;
    /**
     * Static, so one listener set through setRefreshListener serves every instance and stays set
     * until it is replaced; it is told after each swipe delete.
     */
    static DayChangeListener refreshListener;
    LinearLayout statusLayout;


    /**
     * The extra keys "subjectSring" and "webTableString" are the ones
     * HistoryEmailActivity.readTableFromIntent reads back. HtmlReportBuilder is cleared before and
     * after building, so content it keeps between calls is not carried into this report or the
     * next one.
     */
    private void shareRecords(){
        int noteKick = dataManager.getSetting().getZNOTEKICK();
        Intent shareIntent=new Intent(HistoryDayActivity.this, HistoryEmailActivity.class);
        shareIntent.putExtra("subjectSring", subject);
        HtmlReportBuilder.clearHtml();
        String webTable = HtmlReportBuilder.buildKicksReport(HistoryDayActivity.this, currentLog, noteKick).toString();
        shareIntent.putExtra("webTableString", webTable);
        HtmlReportBuilder.clearHtml();
        startActivity(shareIntent);
        overridePendingTransition(R.anim.default_anim_in, R.anim.default_anim_first);
    }

    public static void setRefreshListener(DayChangeListener listener){
        refreshListener = listener;
    }


    private void setupList(){
        adapter = new KicksAdapter(HistoryDayActivity.this, kicks, noteKickEnabled);
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteitem = new SwipeMenuItem(getBaseContext());
                deleteitem.setImage(R.drawable.btn_delete2x);
                // The delete item takes a fifth of the screen width: on a screen 1080 px wide it
                // is 216 px wide, with a height of 40 dp.
                deleteitem.setWidth((int)(0.2 * DisplayUtils.getScreenWidth(getBaseContext())));
                deleteitem.setHeight(DisplayUtils.dp2px(getBaseContext(), 40));
                rightMenu.addMenuItem(deleteitem);
            }

        };
        recyclerView.setSwipeMenuCreator(menuCreator);
        SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The kick is fetched by adapter position before it is removed, so the database
                // delete and the list removal act on the same row.
                dataManager.deleteKick(kicks.get(menuBridge.getAdapterPosition()));
                kicks.remove(menuBridge.getAdapterPosition());
                ZLogs log = new ZLogs();
                log.setZ_PK(logsPk);
                // A fresh ZLogs carrying only the key and the new size is passed to
                // updateLogCount; deleting one of 6 kicks stores 5.
                log.setZCOUNT(kicks.size());
                dataManager.updateLogCount(log);
                // Setting the adapter again makes the list redraw without the removed row.
                recyclerView.setAdapter(adapter);
                if (refreshListener != null){
                    refreshListener.onDayChanged();
                }
            }
        };
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        recyclerView.setAdapter(adapter);
        adapter.setOnKickClickListener(new KicksAdapter.OnKickClickListener() {
            @Override
            public void onKickClick(int position) {
                // These bundle keys are the ones HistoryDayItemActivity.initSettings reads;
                // "zlogPk" and "zpk" let it find the log and the kick's place in it.
                Bundle b = new Bundle();
                b.putDouble("time", kicks.get(position).getZKICKTIME());
                b.putString("duration", kicks.get(position).getZATTRIBUTE());
                b.putInt("count", kicks.get(position).getZNUMBER());
                b.putInt("zpk", kicks.get(position).getZ_PK());
                b.putInt("zlogPk", kicks.get(position).getZLOGS());
                navigateTo(HistoryDayItemActivity.class, b);
            }
        });
    }

    /**
     * Finds the log whose key is logsPk by a linear scan, so loadData must have run first.
     */
    private void loadTitle(){
        List<ZLogs> logs = dataManager.getLogs();
        for (int i = 0; i < logs.size(); i++){
            if(logs.get(i).getZ_PK() == logsPk){
                currentLog = logs.get(i);
                break;
            }
        }
        // The stored start time is in seconds from TimeUtils' reference point: a value of 3600 is
        // formatted as 3,600,000 ms past getReferenceMillis().
        double time = currentLog.getZSTARTTIME()*1000.0 + TimeUtils.getReferenceMillis();
        SimpleDateFormat dateFormat = DateFormatter.getLongNumericDate(getBaseContext());

        // subject reaches the email screen through shareRecords. The title puts the word before
        // the date only when the app locale is English.
        subject = getString(R.string.KickRecordsin) +" "+ dateFormat.format(time);
        if(AppUtils.getAppLocale(getBaseContext()).equals(Locale.ENGLISH)){
            titleView.setText(getString(R.string.Kick)+" "+dateFormat.format(time));
        }else {
            titleView.setText(dateFormat.format(time)+" "+getString(R.string.Kick));
        }
    }

    private void loadData(){
        // Falls back to 0 when the extra is missing.
        logsPk = getIntent().getIntExtra("zLogsPK", 0);
        kicks = dataManager.getKicks(String.valueOf(logsPk));
        // Any non-zero ZNOTEKICK counts as enabled.
        if(dataManager.getSetting().getZNOTEKICK()==0){
            noteKickEnabled = false;
        }else {
            noteKickEnabled = true;
        }
    }

    @Override
    public void initSettings() {
        super.initSettings();
        dayNumbers = new ArrayList();
        for (int i = 0; i < 80; i++){
            dayNumbers.add(""+i);
        }

        // Order matters here. loadData sets logsPk, kicks and noteKickEnabled for setupList and
        // loadTitle, and those two use recyclerView and titleView, which initAds looks up.
        dataManager = DatabaseManager.getInstance(getBaseContext());
        loadData();
        setupList();
        loadTitle();

    }

    @Override
    public void initAds() {
        super.initAds();
        // Looks up every view that initSettings and onStart use, and routes both buttons to
        // onClick.
        adLayout = findViewById(R.id.ad_flayout);
        backButton = findViewById(R.id.dayback_iv);
        sendButton = findViewById(R.id.daysend_iv);
        titleView = findViewById(R.id.historydaytitle_tv);
        statusLayout = findViewById(R.id.historydaystatuslayout);
        applyStatusBarPadding(statusLayout);
        recyclerView = findViewById(R.id.myDayRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.dayback_iv:
                finish();
                break;
            case R.id.daysend_iv:
                shareRecords();
                break;
            default:
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.historydayactlayout;
    }

    public interface DayChangeListener{
        public void onDayChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the kicks and the setting, so changes made while another screen was in front
        // show here.
        loadData();
        adapter.notifyDataSetChanged();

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
