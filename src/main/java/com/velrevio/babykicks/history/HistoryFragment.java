/*
 * Shows the saved kick-count logs in two views that flip like a card: a swipeable list grouped by
 * weekday on the front and a bar chart on the back. loadData is the shared refresh step. It reads
 * every log from DatabaseManager and rebuilds dLogsList, the list rows with a null header before
 * each weekday group. It also builds chartLogs, a copy without entries whose ZATTRIBUTE is null or
 * "Active", and gives the chart selectedCount bars. The tab clicks, custom count dialog, swipe
 * delete, day-change callback and visibility changes all end in loadData. A tapped bar opens a
 * detail popup, and the send buttons build an HTML report for the email screen.
 */
package com.velrevio.babykicks.history;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.adapter.HistoryAdapter;
import com.velrevio.babykicks.customview.MyChartView;
import com.velrevio.babykicks.entity.HistoryEntity;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.ui.activity.historyactivity.HistoryDayActivity;
import com.velrevio.babykicks.ui.activity.historyactivity.HistoryEmailActivity;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.HtmlReportBuilder;
import com.velrevio.babykicks.util.KeyboardVisibilityWatcher;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.TimeFormatUtil;
import com.velrevio.babykicks.util.TimeUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the chart's listener, receiving bar taps through onClick(int, ...) and popup moves
 * through updateWindow, and as the day screen's listener through onDayChanged.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, MyChartView.OnChartClickListener, HistoryDayActivity.DayChangeListener {

    /**
     * True while the chart side is showing. flipCard reads it to pick the flip direction and
     * toggles it as soon as the animations start, not when they finish.
     */
    private boolean flipped;

    MyChartView chartView;

    HistoryAdapter historyAdapter;

    DatabaseManager dataManager;

    SwipeMenuRecyclerView recyclerView;

    TextView allNoteTv;
    TextView tenNoteTv;
    TextView twentyNoteTv;
    TextView thirtyNoteTv;
    TextView customNoteTv;
    TextView customDialogTv;
    EditText customEditText;
    TextView noteOkTv;

    AlertDialog customInputDialog;

    Handler handler = new Handler();
    TextView noteTitleTv;
    TextView noteMessageTv;
    AlertDialog noteDialog;
    View custDialogView;
    View noteDialogView;
    LinearLayout frontLayout;

    LinearLayout chartLayout;

    LinearLayout rootLayout;

    ImageView graphButton;

    ImageView logsButton;

    ImageView frontImage;

    ImageView chartImage;

    List<Map<Integer, ZLogs>> groupedLogs;
    List<String> weekdays;

    PopupWindow detailPopup;

    View popupContentView;
    TextView popupStartTv;
    TextView popupDurationTv;

    TextView popupKicksTv;

    /**
     * Popup texts. initData sets them to the bare labels. onClick(int, ...) replaces them with
     * label plus value before showDetailPopup copies them into the popup views.
     */
    String startTimeText, durationText, kicksText;
    SimpleDateFormat popupDateFormat;

    /**
     * Rows for the list: each weekday group is a null header entry followed by that weekday's
     * logs. The same list object is given to HistoryAdapter, and loadData refills it in place.
     */
    List<ZLogs> dLogsList;
    /**
     * Logs the chart draws. Bar numbers from the chart index into it starting at 1.
     */
    List<ZLogs> chartLogs;

    float touchDownX;
    float touchDownY;

    /**
     * Number of bars requested from the chart. -1 means all, so loadData passes chartLogs.size()
     * instead. The tabs set 10, 20 or 30, and the custom dialog sets the typed number, or 0 when
     * the field is empty.
     */
    int selectedCount = -1;
    List<ZLogs> allLogs;

    LinearLayout statusLayout;

    LinearLayout frontStatusLayout;

    TextView frontStartTv;

    TextView frontDurationTv;

    ImageView frontSendButton;

    ImageView chartSendButton;

    Bitmap drawingCacheBitmap;

    /**
     * Set when a bar tap arrives while the chart is scrolled (xOffset not 0). The next
     * showDetailPopup dismisses its new popup at once and clears the flag.
     */
    private boolean dismissPending;


    /**
     * Label texts are set again on every resume, so they are read from the current resources each
     * time the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        frontStartTv.setText(getString((R.string.StartTime)));
        frontDurationTv.setText(getString(R.string.Duration));
        allNoteTv.setText(getString(R.string.All));
        tenNoteTv.setText(getString(R.string.Logs10));
        twentyNoteTv.setText(getString(R.string.Logs20));
        thirtyNoteTv.setText(getString(R.string.Logs30));
        customNoteTv.setText(getString(R.string.Custom));
    }

    /**
     * Registers this fragment as the static refresh listener of HistoryDayActivity, so edits made
     * there call onDayChanged. The popup label defaults and the three lists must exist before the
     * first loadData.
     */
    private void initData() {
        HistoryDayActivity.setRefreshListener(this);
        startTimeText = getResources().getString(R.string.StartTime);
        durationText = getResources().getString(R.string.Duration);
        kicksText = getResources().getString(R.string.Kicks);
        dLogsList = new ArrayList<ZLogs>();
        groupedLogs = new ArrayList<Map<Integer, ZLogs>>();
        weekdays = new ArrayList<String>();
        // Must run before bindAdapter. loadData assigns dataManager only while historyAdapter is
        // still null, and the adapter is built over the dLogsList this call fills.
        loadData("initdata");
        setupSwipeMenu();
        bindAdapter();
    }


    private void setupSwipeMenu() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Only rows of view type 1 get a delete button, 20% of the screen width wide and
                // 40 dp high. Other rows, such as the weekday headers, get no swipe menu.
                if (viewType == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                            .setImage(R.drawable.btn_delete2x)
                            .setWidth((int) (DisplayUtils.getScreenWidth(getContext()) * 0.2))
                            .setHeight(DisplayUtils.dp2px(getContext(), 40));
                    rightMenu.addMenuItem(deleteItem);
                }
            }
        };
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // Only finished sessions can be deleted. A null row or one whose ZATTRIBUTE is
                // "Active" falls to the note dialog instead.
                if (dLogsList.get(menuBridge.getAdapterPosition()) != null && !"Active".equals(dLogsList.get(menuBridge.getAdapterPosition()).getZATTRIBUTE())) {
                    // The first visible row is remembered so the list can scroll back to it after
                    // the adapter is set again below.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    Map<Integer, HistoryEntity> map = historyAdapter.getHistoryEntities();
                    dataManager.deleteLog(dLogsList.get(menuBridge.getAdapterPosition()));
                    dLogsList.remove(menuBridge.getAdapterPosition());
                    // The adapter's per-row map is keyed by list position, so each key above the
                    // deleted row moves down by one. Example: delete row 2 of 5, then keys 3 and 4
                    // become 2 and 3. The loop must run upward, or moving key 4 to 3 would
                    // overwrite key 3 before it moved. It runs to size inclusive because the list
                    // is already one shorter.
                    for (int i = 0; i <= dLogsList.size(); i++) {
                        if (map.get(i) != null) {
                            if (i > menuBridge.getAdapterPosition()) {
                                HistoryEntity historyEntity = map.get(i);
                                map.put(i - 1, historyEntity);
                                map.remove(i);
                            }
                        }
                    }

                    // If the deleted log was the last of its weekday, its header now sits right
                    // before another header. That header is removed and the keys from this
                    // position up shift down again. Example: [null, A, null, B] minus A leaves
                    // [null, null, B], which becomes [null, B].
                    if (menuBridge.getAdapterPosition() - 1 >= 0 && menuBridge.getAdapterPosition() != dLogsList.size()) {
                        if ((dLogsList.get(menuBridge.getAdapterPosition() - 1) == null) && (dLogsList.get(menuBridge.getAdapterPosition()) == null)) {
                            dLogsList.remove(menuBridge.getAdapterPosition() - 1);
                            for (int i = 0; i <= dLogsList.size(); i++) {
                                if (map.get(i) != null) {
                                    if (i >= menuBridge.getAdapterPosition()) {
                                        HistoryEntity historyEntity = map.get(i);
                                        map.put(i - 1, historyEntity);
                                        map.remove(i);
                                    }
                                }
                            }
                        }
                    } else {
                        // Deleting the very last row can leave a header at the end with no logs
                        // after it. That header and any map entry at its old position are removed.
                        if (menuBridge.getAdapterPosition() == dLogsList.size() && dLogsList.get(menuBridge.getAdapterPosition() - 1) == null) {
                            dLogsList.remove(dLogsList.size() - 1);
                            if (map.get(dLogsList.size()) != null) {
                                map.remove(dLogsList.size());
                            }
                        }
                    }

                    // Resetting the adapter and then calling loadData rebuilds dLogsList from the
                    // database. The map edits above keep its keys in line with the row positions
                    // the rebuilt list will have.
                    historyAdapter.setHistoryEntities(map);
                    recyclerView.setAdapter(historyAdapter);
                    loadData("");
                    layoutManager.scrollToPosition(position);
                    // When the last log is gone, the filter is reset to all (-1) so the chart is
                    // redrawn with no data.
                    if (allLogs.size() == 0) {
                        applyFilter(-1);
                        LogUtil.log(getClass().getName(), allLogs.size() + "|||");
                    }
                } else {
                    // Attempts to delete a header or an active session end here with a note
                    // telling the user the session cannot be deleted.
                    showNoteDialog(noteDialog);
                }


            }
        });
    }


    /**
     * Finds every view and attaches this fragment as the click and chart listener. It also builds
     * the note dialog and, through setupInputDialog, the custom count dialog. setupInputDialog
     * runs last because it resizes statusLayout and frontStatusLayout, which must already be
     * found.
     */
    private void bindViews(View rootView) {
        // Inflated once. Each PopupWindow created in showDetailPopup reuses this same content view
        // and its three text views.
        popupContentView = getActivity().getLayoutInflater().inflate(R.layout.historyupdow, null);
        popupStartTv = (TextView) popupContentView.findViewById(R.id.starttime_tv);
        popupDurationTv = (TextView) popupContentView.findViewById(R.id.durationtime_tv);
        popupKicksTv = (TextView) popupContentView.findViewById(R.id.kicksnum_tv);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.historyRootLayout);
        frontLayout = (LinearLayout) rootView.findViewById(R.id.historyFrontLayout);
        chartLayout = (LinearLayout) rootView.findViewById(R.id.historyChartLayout);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.myLRecyclerView);
        chartView = (MyChartView) rootView.findViewById(R.id.history_mychartview);
        graphButton = (ImageView) rootView.findViewById(R.id.ivbtn_graph2x);
        logsButton = (ImageView) rootView.findViewById(R.id.ivbtn_logs2x);
        ImageView toggle = (ImageView) rootView.findViewById(R.id.ivbtn_graphx);

        allNoteTv = (TextView) rootView.findViewById(R.id.allnote_tv);
        tenNoteTv = (TextView) rootView.findViewById(R.id.tennote_tv);
        twentyNoteTv = (TextView) rootView.findViewById(R.id.twentynote_tv);
        thirtyNoteTv = (TextView) rootView.findViewById(R.id.thirtynote_tv);
        customNoteTv = (TextView) rootView.findViewById(R.id.customnote_tv);

        statusLayout = (LinearLayout) rootView.findViewById(R.id.status_layout);
        frontStatusLayout = (LinearLayout) rootView.findViewById(R.id.frontstatus_layout);

        frontStartTv = (TextView) rootView.findViewById(R.id.frontstart_tv);
        frontDurationTv = (TextView) rootView.findViewById(R.id.frontduration_tv);
        frontSendButton = (ImageView) rootView.findViewById(R.id.frontsend_iv);
        frontSendButton.setOnClickListener(this);

        chartSendButton = (ImageView) rootView.findViewById(R.id.chartsend_iv);
        chartSendButton.setOnClickListener(this);

        frontImage = (ImageView) rootView.findViewById(R.id.myimg);
        chartImage = (ImageView) rootView.findViewById(R.id.myimg2);
        graphButton.setOnClickListener(this);
        logsButton.setOnClickListener(this);
        allNoteTv.setOnClickListener(this);
        tenNoteTv.setOnClickListener(this);
        twentyNoteTv.setOnClickListener(this);
        thirtyNoteTv.setOnClickListener(this);
        customNoteTv.setOnClickListener(this);
        chartView.setOnChartClickListener(this);

        // The note dialog is built once and shown again for each blocked delete. Its OK text view
        // dismisses it through onClick.
        noteDialogView = getLayoutInflater().inflate(R.layout.downdialoglayout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        builder.setView(noteDialogView);
        noteDialog = builder.create();
        noteOkTv = (TextView) noteDialogView.findViewById(R.id.sucessok_tv);
        noteTitleTv = (TextView) noteDialogView.findViewById(R.id.sucesstitle_tv);
        noteMessageTv = (TextView) noteDialogView.findViewById(R.id.sucessmessage_tv);

        custDialogView = getLayoutInflater().inflate(R.layout.customdialoglayout, null);
        customDialogTv = (TextView) custDialogView.findViewById(R.id.customdialog_tv);
        customEditText = (EditText) custDialogView.findViewById(R.id.custom_et);
        noteOkTv.setOnClickListener(this);
        // Done, Send or a hardware Enter press applies the typed count and closes the dialog.
        customEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE  // Check IME action
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() // Check hardware enter key
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Empty input maps to 0. The field takes at most nine digits, so Integer.valueOf
                    // always reads it.
                    if (!v.getText().toString().isEmpty()) {
                        selectedCount = Integer.valueOf(v.getText().toString());
                        applyFilter(selectedCount);
                    } else {
                        selectedCount = 0;
                        applyFilter(0);
                    }
                    // Dismissing fires the dialog's dismiss listener, which reads the same text
                    // and applies the same count a second time.
                    customInputDialog.dismiss();
                }
                // Returning false leaves the event unconsumed, so the default handling of the
                // action still runs.
                return false;
            }
        });
        setupInputDialog();
        // A third path to apply the count: the keyboard being hidden while the custom dialog is
        // open.
        KeyboardVisibilityWatcher watcher = new KeyboardVisibilityWatcher(requireActivity());
        watcher.setListener(new KeyboardVisibilityWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyBoardHeight) {
                // While the custom dialog is showing, the keyboard closing applies the typed
                // count and closes the dialog.
                if (customInputDialog.isShowing()) {
                    if (!customEditText.getText().toString().isEmpty()) {
                        selectedCount = Integer.valueOf(customEditText.getText().toString());
                        applyFilter(selectedCount);
                    } else {
                        selectedCount = 0;
                        applyFilter(0);
                    }
                    customInputDialog.dismiss();
                }
            }

            @Override
            public void onKeyboardShown(int keyBoardHeight) {

            }
        });
    }

    /**
     * Opens the email screen with a subject and an HTML table built from the current list rows.
     * With no logs, only the table extra is sent. The report builder is cleared both before
     * building and after the string is taken.
     */
    private void sendEmail() {
        HtmlReportBuilder.clearHtml();
        Intent intent = new Intent(getContext(), HistoryEmailActivity.class);
        if (allLogs != null && allLogs.size() > 0) {
            // ZSTARTTIME counts seconds from the reference instant given by
            // TimeUtils.getReferenceMillis. Example: 120 gives 120000 ms after that instant.
            long firstStartMillis = (long) (allLogs.get(0).getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis());
            long lastStartMillis = (long) (allLogs.get(allLogs.size() - 1).getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis());
            SimpleDateFormat dateFormat = DateFormatter.getMediumDate(getContext());
            // The subject range runs from the start time of the last entry of allLogs to that of
            // the first, both in the medium date format.
            intent.putExtra("subjectSring", getString(R.string.KickRecords) + ": " + dateFormat.format(lastStartMillis) + " - " + dateFormat.format(firstStartMillis));
        }
        intent.putExtra("webTableString", HtmlReportBuilder.buildHistoryReport(getContext(), dLogsList).toString());
        HtmlReportBuilder.clearHtml();
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.default_anim_in, R.anim.default_anim_first);
    }

    AnimatorSet outAnim;
    AnimatorSet inAnim;
    AnimatorSet leftOutAnim;
    AnimatorSet rightInAnim;


    /**
     * Loads the four flip animators and uses their listeners to block the flip buttons while a
     * flip runs. The button that starts a flip is disabled when its out animation starts. The
     * button on the arriving side is enabled, and the leftover snapshot hidden, when its in
     * animation ends.
     */
    private void initAnimators() {
        outAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_out);
        inAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_in);
        leftOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_leftout);
        rightInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_rightin);
        outAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // graphButton flips to the chart, so it stays disabled until rightInAnim ends on
                // the way back.
                graphButton.setClickable(false);
            }


        });


        inAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The chart side is now shown, so its logsButton can flip back.
                logsButton.setClickable(true);
                chartImage.setVisibility(View.GONE);
            }
        });

        leftOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logsButton.setClickable(false);
            }
        });

        rightInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                graphButton.setClickable(true);
                frontImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every filter change starts the chart from its first position, closes any open bar popup and
     * reloads all data with the new bar count.
     */
    private void applyFilter(int barsNum) {
        selectedCount = barsNum;
        chartView.setOffsetX(0);
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
        loadData("");
    }

    /**
     * Sets the 3D camera distance for the flipped views, scaled by screen density. For example,
     * density 3 gives 48000. A far camera keeps the rotating layouts and snapshots from looking
     * stretched as they turn.
     */
    private void setCameraDistances() {
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        frontLayout.setCameraDistance(scale);
        chartLayout.setCameraDistance(scale);
        rootLayout.setCameraDistance(scale);
        frontImage.setCameraDistance(scale);
        chartImage.setCameraDistance(scale);
    }

    /**
     * Builds the custom count dialog as a transparent, undimmed window pinned to the top of the
     * screen. It also sizes the two status bar spacers in the page to the system status bar
     * height.
     */
    private void setupInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(custDialogView);
        customInputDialog = builder.create();
        // The empty ColorDrawable and a dim of 0 remove the dialog's usual frame and the darkening
        // behind it.
        customInputDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        customInputDialog.getWindow().setDimAmount(0);
        // Each way of closing the dialog, including back or an outside tap, applies the typed
        // count. An empty field means 0.
        customInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!customEditText.getText().toString().isEmpty()) {
                    selectedCount = Integer.valueOf(customEditText.getText().toString());
                    applyFilter(selectedCount);
                } else {
                    selectedCount = 0;
                    applyFilter(0);
                }
            }
        });

        Window window = customInputDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Resources myResources = getResources();
        // The height comes from the platform's own status_bar_height dimension.
        int statusBarId = myResources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = myResources.getDimensionPixelSize(statusBarId);

        ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
        params.height = statusBarHeight;
        statusLayout.setLayoutParams(params);
        // Both spacers share one LayoutParams object, so both get the status bar height.
        frontStatusLayout.setLayoutParams(params);

        // Above KitKat the dialog sits 70 dp from the top. On KitKat and below the status bar
        // height is added to that offset.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            layoutParams.y = DisplayUtils.dp2px(getContext(), 70);
        } else {
            layoutParams.y = DisplayUtils.dp2px(getContext(), 70) + statusBarHeight;
        }
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.TOP);
    }

    /**
     * Creates a new adapter over dLogsList and sets it on the list each time it is called. Tapping
     * a log row (type 1) opens the day screen for that log's key.
     */
    private void bindAdapter() {
        historyAdapter = new HistoryAdapter(getContext(), dLogsList);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryClickListener(new HistoryAdapter.OnHistoryClickListener() {

            @Override
            public void onItemClick(View view, int position, int type) {
                if (type == 1) {

                    Intent intent = new Intent(getContext(), HistoryDayActivity.class);
                    intent.putExtra("zLogsPK", dLogsList.get(position).getZ_PK());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
                }

            }
        });
    }


    /**
     * Returns a filter tab to its unselected look: no background and the normal text color.
     */
    private void resetTab(TextView textView) {
        textView.setBackground(null);
        textView.setTextColor(getResources().getColor(R.color.homehtmltextcolor));
    }

    /**
     * Replaces any open popup with a new one half the chart's width, filled from the three popup
     * texts and placed next to the tap point.
     */
    private void showDetailPopup(float x, float y) {
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
        detailPopup = new PopupWindow(
                popupContentView, chartView.getWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupStartTv.setText(startTimeText);
        popupDurationTv.setText(durationText);
        popupKicksTv.setText(kicksText);
        int offsetX;
        // In the right half of the chart the offset works out to half the width, so the popup
        // fills the right half. Example: width 1000, x 800 gives 200 < 500, and 800 - 500 + 200 =
        // 500. Elsewhere the popup starts at x. The vertical offset -y - 30 lifts it from below
        // the chart to 30 px above the tap height.
        if (chartView.getWidth() - x < chartView.getWidth() / 2) {
            offsetX = (int) (x - chartView.getWidth() / 2 + (chartView.getWidth() - x));
        } else {
            offsetX = (int) x;
        }
        if (chartView.getWidth() - x < chartView.getWidth() / 2) {
            detailPopup.showAsDropDown(
                    chartView, // 要依附的控件
                    offsetX, // X轴偏移，负数为向左
                    (int) -y - 30); // Y轴偏移，负数为向上
        } else {
            detailPopup.showAsDropDown(
                    chartView, // 要依附的控件
                    (int) x, // X轴偏移，负数为向左
                    (int) -y - 30); // Y轴偏移，负数为向上
        }
        // A tap made while the chart was scrolled arms this flag, so the popup shown next is
        // closed right away.
        if (dismissPending) {
            detailPopup.dismiss();
            dismissPending = false;
        }
    }


    /**
     * Shows the note dialog with the cannot-delete message. The window is sized after show() to
     * 70% of the display width and 25% of its height, so the dialog's own layout does not replace
     * these sizes.
     */
    private void showNoteDialog(AlertDialog alertDialog) {
        noteOkTv.setText(getString(R.string.ok));
        noteMessageTv.setText(getString(R.string.Thesessionisunabletodelete));
        noteTitleTv.setText(getString(R.string.Note));
        alertDialog.show();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * 0.7);
        p.height = (int) (d.getHeight() * 0.25);
        dialogWindow.setAttributes(p);
    }


    /**
     * Reloads allLogs and refills dLogsList and chartLogs in place, then redraws the chart with
     * selectedCount bars. Lists found null are recreated, and non-empty ones are cleared.
     */
    private void loadData(String fromWhere) {
        // dataManager is fetched only before the first adapter exists. Later calls reuse it.
        if (historyAdapter == null) {
            dataManager = DatabaseManager.getInstance(getContext());
        }
        allLogs = dataManager.getLogs();
        if (dLogsList != null && dLogsList.size() > 0) {
            dLogsList.clear();
        } else if (dLogsList == null) {
            dLogsList = new ArrayList<>();
        }
        if (groupedLogs != null && groupedLogs.size() > 0) {
            groupedLogs.clear();
        } else if (groupedLogs == null) {
            groupedLogs = new ArrayList<>();
        }
        if (weekdays != null && weekdays.size() > 0) {
            weekdays.clear();
        } else if (weekdays == null) {
            weekdays = new ArrayList<>();
        }
        // Weekday keys are collected in log order and duplicates are removed, so groups appear in
        // the order their weekday first occurs.
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < allLogs.size(); i++) {
            strings.add(allLogs.get(i).getZWEEKDAY());
        }
        removeDuplicates(strings);
        weekdays = strings;
        // a null entry is inserted before the first log of each weekday group
        for (int i = 0; i < weekdays.size(); i++) {
            // Example: logs L0, L1, L2 with weekdays Mon, Mon, Sun become [null, L0, L1, null,
            // L2]. Logs keep their allLogs order within each group.
            boolean isFirst = true;
            for (int j = 0; j < allLogs.size(); j++) {
                if (weekdays.get(i).equals(allLogs.get(j).getZWEEKDAY())) {
                    if (isFirst) {
                        dLogsList.add(null);
                        dLogsList.add(allLogs.get(j));
                        isFirst = false;
                    } else {
                        dLogsList.add(allLogs.get(j));
                    }
                }

            }
        }

        if (allLogs != null && allLogs.size() > 0) {
            chartLogs = new ArrayList<>();
            chartLogs.addAll(allLogs);
            for (int i = 0; i < chartLogs.size(); i++) {
                // remove(i--) steps the index back so the element shifted into position i is
                // checked too.
                if (chartLogs.get(i).getZATTRIBUTE() == null || chartLogs.get(i).getZATTRIBUTE().equals("Active"))
                    chartLogs.remove(i--);
            }

            // With the All filter the chart gets every chartLogs entry. Otherwise it gets the
            // chosen count.
            if (selectedCount == -1) {
                chartView.setData(chartLogs, chartLogs.size());
                chartView.invalidate();
            } else {
                chartView.setData(chartLogs, selectedCount);
                chartView.invalidate();
            }

        } else {
            // With no logs the chart gets the empty allLogs list and the current count.
            LogUtil.log(HistoryFragment.class.getName(), allLogs.size() + "__barNum" + selectedCount);
            chartView.setData(allLogs, selectedCount);
            chartView.invalidate();
        }
    }

    Bitmap viewBitmap;

    /**
     * 建立bitmap
     */
    public Bitmap captureView(View view) {

            if (view == null)
                return null;
            // A view not yet laid out has height 0, so the screen height is used instead. The
            // width is always the screen width.
            int h = view.getHeight() == 0 ? DisplayUtils.getScreenHeight(getContext()) : view.getHeight();
            viewBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(getContext()),
                    h, Bitmap.Config.ARGB_4444);
            Canvas cvs = new Canvas(viewBitmap);
            // Shifting by the view's scroll offsets draws the part currently scrolled into sight
            // at the bitmap's origin.
            cvs.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(cvs);
            return viewBitmap;
    }

    /**
     * 获取Bitmap
     */
    public Bitmap captureViewCache(View view) {
        // The side about to appear may be hidden and have no size of its own. It is measured and
        // laid out exactly at screen width and rootLayout's height so its drawing cache has the
        // full page size. The returned bitmap is the view's own cache.
        view.measure(MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rootLayout.getHeight(), MeasureSpec.EXACTLY));

        // 布局位置
        view.layout(0, 0, DisplayUtils.getScreenWidth(getContext()),
                rootLayout.getHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        drawingCacheBitmap = view.getDrawingCache();
        return drawingCacheBitmap;
    }

    /**
     * Flips between the list and chart by animating bitmap snapshots of both sides. 250 ms later,
     * on the UI thread, the real layouts are swapped in and the outgoing snapshot is hidden.
     */
    public void flipCard() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Any open swipe menu is closed so it does not show in the snapshot.
        recyclerView.smoothCloseMenu();
        if (!flipped) {

            // Flipping to the chart: the hidden chart side is captured through a forced layout,
            // and the visible list is drawn as it stands.
            Bitmap cacheBitmap = captureViewCache(chartLayout);
            chartImage.setImageBitmap(cacheBitmap);

            Bitmap frontBitmap = captureView(frontLayout);
            frontImage.setImageBitmap(frontBitmap);

            // On Android M and later the outgoing snapshot gets the foreground color overlay until
            // the swap.
            if (sdkInt >= Build.VERSION_CODES.M) {
                frontImage.setForeground(getResources().getDrawable(R.color.foreground));
            }
            chartView.setIsTouch(false);
            outAnim.setTarget(frontImage);
            inAnim.setTarget(chartImage);
            frontImage.setVisibility(View.VISIBLE);

            outAnim.start();
            inAnim.start();

            // The 250 ms wait runs on a separate thread, and the view changes are posted back with
            // runOnUiThread because views may only be changed on the UI thread.
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(250);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frontImage.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    frontImage.setForeground(null);
                                }
                                frontLayout.setVisibility(View.GONE);
                                chartImage.setVisibility(View.VISIBLE);
                                chartLayout.setVisibility(View.VISIBLE);

                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            myThread.start();
            flipped = true;
        } else {
            // Flipping back: the visible chart is drawn directly, and the hidden front side is
            // captured through a forced layout.
            Bitmap chartBitmap = captureView(chartLayout);
            chartImage.setImageBitmap(chartBitmap);
            Bitmap frontBitmap = captureViewCache(frontLayout);
            frontImage.setImageBitmap(frontBitmap);
            if (sdkInt >= Build.VERSION_CODES.M) {
                chartImage.setForeground(getResources().getDrawable(R.color.foreground));
            }

            chartImage.setVisibility(View.VISIBLE);
            leftOutAnim.setTarget(chartImage);
            rightInAnim.setTarget(frontImage);
            leftOutAnim.start();
            rightInAnim.start();
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(250);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                chartImage.setVisibility(View.GONE);
                                chartLayout.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    chartImage.setForeground(null);
                                }
                                frontImage.setVisibility(View.VISIBLE);
                                frontLayout.setVisibility(View.VISIBLE);

                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            myThread.start();
            // The bar popup belongs to the chart and is closed when leaving it.
            if (detailPopup != null) {
                detailPopup.dismiss();
            }
            flipped = false;
        }
    }
    public static void setCallback(Callback cb) {}

    public interface Callback {
    }

    /**
     * Removes repeated items by equals and hashCode, keeping the first occurrence and the original
     * order. The given list is changed in place and also returned. Example: [Mon, Sun, Mon]
     * becomes [Mon, Sun].
     */
    public List removeDuplicates(List list) {
        Set<Object> seen = new HashSet<Object>();
        List<Object> newList = new ArrayList<Object>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (seen.add(item)) {
                newList.add(item);
            }
        }
        list.clear();
        list.addAll(newList);
        return list;
    }


    /**
     * Called after a change on the day screen. It reloads all data and sets a fresh adapter.
     */
    @Override
    public void onDayChanged() {
        loadData("changedata");
        bindAdapter();
    }
    /**
     * Order matters: views must be found before initData loads data into them. The animators and
     * camera distances are set up after the data is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View rootView = inflater.inflate(R.layout.historyfragment, null);
        bindViews(rootView);
        initData();
        initAnimators();
        setCameraDistances();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending handler work, such as the delayed keyboard request posted by the custom
        // tab.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The filter tabs highlight the chosen tab, reset the other four, and apply -1 (all), 10, 20
     * or 30. The custom tab shows the count dialog instead. Both send buttons share one path, and
     * both flip buttons call flipCard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivbtn_graph2x:
                flipCard();
                break;
            case R.id.allnote_tv:
                // The outer tabs use left and right rounded shapes, and the middle tabs a plain
                // color.
                allNoteTv.setBackgroundResource(R.drawable.setting_shapeleft);
                allNoteTv.setTextColor(getResources().getColor(R.color.white));
                resetTab(tenNoteTv);
                resetTab(twentyNoteTv);
                resetTab(thirtyNoteTv);
                resetTab(customNoteTv);
                applyFilter(-1);
                break;
            case R.id.tennote_tv:
                tenNoteTv.setBackgroundResource(R.color.switchbg);
                tenNoteTv.setTextColor(getResources().getColor(R.color.white));
                resetTab(allNoteTv);
                resetTab(twentyNoteTv);
                resetTab(thirtyNoteTv);
                resetTab(customNoteTv);
                applyFilter(10);
                break;
            case R.id.twentynote_tv:
                twentyNoteTv.setBackgroundResource(R.color.switchbg);
                twentyNoteTv.setTextColor(getResources().getColor(R.color.white));
                resetTab(tenNoteTv);
                resetTab(allNoteTv);
                resetTab(thirtyNoteTv);
                resetTab(customNoteTv);
                applyFilter(20);
                break;
            case R.id.thirtynote_tv:
                thirtyNoteTv.setBackgroundResource(R.color.switchbg);
                thirtyNoteTv.setTextColor(getResources().getColor(R.color.white));
                resetTab(tenNoteTv);
                resetTab(twentyNoteTv);
                resetTab(allNoteTv);
                resetTab(customNoteTv);
                applyFilter(30);
                break;
            case R.id.customnote_tv:
                customNoteTv.setBackgroundResource(R.drawable.setting_shaperight);
                customNoteTv.setTextColor(getResources().getColor(R.color.white));
                resetTab(tenNoteTv);
                resetTab(twentyNoteTv);
                resetTab(thirtyNoteTv);
                resetTab(allNoteTv);
                customDialogTv.setText(getText(R.string.Logs));
                customInputDialog.show();
                // The focus request and keyboard open wait 100 ms after show(). The Runnable goes
                // through handler, so onDestroy can cancel it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.focusAndShowKeyboard(getActivity(), customEditText);
                    }
                }, 100);
                break;
            case R.id.chartsend_iv:
                sendEmail();
                break;
            case R.id.frontsend_iv:
                sendEmail();
                break;
            case R.id.ivbtn_logs2x:
                flipCard();
                break;
            case R.id.sucessok_tv:
                if (noteDialog != null) {
                    noteDialog.dismiss();
                }
                break;
        }

    }

    /**
     * Any show or hide closes the popup. Coming back into view reloads data and sets a fresh
     * adapter.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
        if (!hidden) {
            loadData("onhide");
            bindAdapter();
        }
    }

    /**
     * Moves an open popup with the same placement rule as showDetailPopup.
     */
    @Override
    public void updateWindow(float x, float y) {
        // Does nothing until a popup has been created. The popup keeps half the chart's width
        // while it moves.
        if (detailPopup != null) {
            int offsetX;

            if (chartView.getWidth() - x < chartView.getWidth() / 2) {
                offsetX = (int) (x - chartView.getWidth() / 2 + (chartView.getWidth() - x));
                detailPopup.update(
                        chartView, // 要依附的控件
                        offsetX, // X轴偏移，负数为向左
                        (int) -y - 30, // Y轴偏移，负数为向上
                        chartView.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                offsetX = (int) x;
                detailPopup.update(chartView, // 要依附的控件
                        offsetX, // X轴偏移，负数为向左
                        (int) -y - 30, // Y轴偏移，负数为向上
                        chartView.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Closes the popup so it does not stay on screen over another page.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
    }


    /**
     * index counts from 1, so index - 1 picks the entry in chartLogs. Nothing happens unless
     * show is true.
     */
    @Override
    public void onClick(int index, float x, float y, float xOffset, boolean show) {
        if (show) {
            // The popup date follows the device clock setting: day/month/two-digit year with a
            // 24-hour time, or a 12-hour time with an AM/PM marker.
            if (TimeFormatUtil.is24HourFormat(getContext())) {
                popupDateFormat = new SimpleDateFormat("dd/M/yy, HH:mm", AppUtils.getAppLocale(getContext()));
            } else {
                popupDateFormat = new SimpleDateFormat("dd/M/yy, hh:mm aa", AppUtils.getAppLocale(getContext()));
            }
            // Only a tap while the chart is not scrolled shows the popup. Otherwise only the
            // pending-dismiss flag is set.
            if (xOffset == 0) {
                if (chartLogs != null) {
                    // If chartLogs is still null, the popup shows the texts left from before.
                    ZLogs log = chartLogs.get(index - 1);
                    startTimeText = getText(R.string.StartTime) + ": " + popupDateFormat.format(log.getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis());
                    // Every chartLogs entry has a ZATTRIBUTE that is neither null nor "Active",
                    // and that value is shown after the Duration label.
                    durationText = getText(R.string.Duration) + ": " + log.getZATTRIBUTE();
                    kicksText = getText(R.string.Kicks) + ": " + log.getZCOUNT();
                }
                showDetailPopup(x, y);


                // Each shown popup installs a listener that closes it on the next touch of the
                // chart. Returning false lets the chart still handle that touch.
                chartView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        detailPopup.dismiss();
                        touchDownX = 0;
                        touchDownY = 0;
                        return false;
                    }
                });
            } else {

                dismissPending = true;
            }
        }
    }
}
