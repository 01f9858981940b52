/*
 * Runs the home screen of a kick-counting session. The start/stop icon opens and closes a session,
 * the kick icon records each kick, and an optional popup tags a kick with one of seven types.
 * Session state lives in shared fields (timerRunning, sessionActive, kickCount, startMillis,
 * currentLog, kickRecord) and in the "startTime" and "kickover" preferences, which onResume and
 * onRestoreComplete read to rebuild a session that is still open. Each session is a log stored
 * through config and marked "Active", with kicks attached to its key. A session ends when a kick
 * count is reached (mode 1) or, in mode 0, when an alarm aimed at RemindReceiver fires; this
 * fragment is registered as that receiver's listener for onRemind.
 */
package com.velrevio.babykicks.history;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.castreceiver.RemindReceiver;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.customview.MyProgressView;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.entity.ZProfile;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.ui.activity.BabyBaseActivity;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.dropbox.DropBoxUserActivity;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.AdManager;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.HtmlReportBuilder;
import com.velrevio.babykicks.util.InterstitialAdManager;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the remind receiver, the Dropbox restore screen and the interstitial ad
 * manager, so those callbacks arrive in onRemind, onRestoreComplete and onAdClosed, and it routes
 * every clickable view of its layouts to onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		RemindReceiver.RemindListener, DropBoxUserActivity.RestoreCompleteListener,
		InterstitialAdManager.AdCloseListener {

	String className = HomeFragment.class.getName();
	StringBuilder          htmlBuilder;
	ZLogs currentLog;
	Formatter              formatter;
	/**
	 * "--/--/--" marks "no kick yet": while kickDateText holds it, showKickInfo forces the
	 * duration to "--:--:--", and a non-session report sets it back to this value.
	 */
	String                    kickDateText = "--/--/--";
	/**
	 * Photo file name saved with the next kick; it is reset to Uncertain.png when notes are off or
	 * when a pause interrupts the note popup.
	 */
	String                    kickPhotoName = "Uncertain.png";
	/**
	 * Key of the newest kick row of the current log, read back after each insert when notes are
	 * on, so selectKickType and onPause can update that row's photo.
	 */
	public int                       lastKickId;
	/**
	 * Elapsed time since session start as HH:MM:SS, taken at the last kick; it is stored both on
	 * each kick and on the finished log.
	 */
	String elapsedText;
	String                     kickTypeLabel = "--";
	/**
	 * timerRunning keeps the timer loop alive; sessionActive decides whether kick taps count and
	 * what the start icon does next.
	 */
	public boolean                      timerRunning;
	public boolean                    sessionActive;
	/**
	 * Set by onRestoreComplete so that the next onResume skips the label refresh and alarm
	 * scheduling; onResume clears it again.
	 */
	public boolean                       resuming;
	/**
	 * Set while an alarm is pending, so startSession and onResume do not schedule a second one;
	 * cancelAlarm and onRemind clear it.
	 */
	public boolean                  alarmScheduled;

	public int kickCount;
	/**
	 * Filled by formatPeriod; weeksElapsed is stored on each new log as its week value.
	 */
	public int weeksElapsed;
	public int daysElapsed;
	/**
	 * Goal mode from settings: 0 ends the session after hoursAlert hours, 1 after timesAlert
	 * kicks, and 2 hides the progress bar.
	 */
	public int sessionMode;
	public int statusBarHeight;

	/**
	 * Both goals are kept as strings and parsed with Integer.valueOf wherever they are used, so a
	 * non-numeric value would throw NumberFormatException there.
	 */
	String     timesAlert;
	String     hoursAlert;

	ZSetting setting;
	List<String>     kickPhotoFiles;
	List<ZKicks> kickList;
	List<String>     kickTypeLabels;
	List<ZLogs>    logList;

	AlertDialog            saveDialog;
	AlertDialog           remindDialog;
	
	SimpleDateFormat  timeFormat;
	/**
	 * Stays null until scheduleAlarm first runs; saveLog(false) uses it to derive the planned
	 * session length.
	 */
	Long                    alarmMillis;
	Long                     startMillis = 1L;
	ZKicks firstKick;
	/**
	 * One ZKicks object reused for every insert and photo update; its fields are overwritten each
	 * time before it is written.
	 */
	ZKicks kickRecord;
	
	/**
	 * Created on first use in showNotePopup and reused afterwards.
	 */
	PopupWindow           notePopup;
	PathMeasure      pathMeasure;
	/**
	 * Backing buffer of formatter; formatElapsed empties it before each call so the returned text
	 * holds only one value.
	 */
	StringBuilder          timeBuffer = new StringBuilder();

	TextView toolbarDateTv;
	MyProgressView progressView;
	TextView startTimeTv;
	TextView noDataTv;
	TextView durationTv;
	TextView numKickTv;
	TextView lastSessionTv;
	TextView startTimeTitleTv;
	TextView durationTitleTv;
	TextView noteTitleTv;
	TextView noteFlutterTv;
	TextView noteJabTv;
	TextView noteRollTv;
	RelativeLayout  startTimeLayoutHolder;
	TextView noteSwishTv;
	TextView noteTurnTv;
	TextView noteTwistTv;
	TextView noteUncertainTv;
	TextView saveButton;
	TextView deleteButton;
	TextView cancelButton;
	TextView remindOkTv;
	TextView remindMessageTv;
	TextView remindTitleTv;
	
	WebView                webView;
	LinearLayout    flutterLayout;
	LinearLayout         jabLayout;
	LinearLayout    rollLayout;
	LinearLayout   swishLayout;
	LinearLayout        turnLayoutHolder;
	LinearLayout       twistLayoutHolder;
	LinearLayout   uncertainLayoutHolder;
	LinearLayout        statusLayoutHolder;
	
	ImageView        startStopIcon;
	ImageView        kickIcon;
	ImageView              timeIcon;
	ImageView      homeIconView;

	View        saveDialogView;
	View         noteView;
	View remindView;
	
	ViewGroup rootView;

	/**
	 * Reused buffer that getPosTan fills with the current x and y of each animation frame.
	 */
	private float[] framePosition = new float[2];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.homefragment, null);
		// bindViews must run first, because initKickTypes colors webView, which only bindViews
		// assigns.
		bindViews(view);
		initKickTypes();
		return view;
	}

	/**
	 * Fills kickPhotoFiles in the fixed order Flutter, Jab, Roll, Swish, Turn, Twist, Uncertain;
	 * refreshLabels later fills kickTypeLabels with localized names in the same order, so index i
	 * of one list matches index i of the other. It ends by loading settings and picking the
	 * current log.
	 */
	private void initKickTypes() {
		RemindReceiver.setListener(this);
		new ArrayList<>();
		new ArrayList<>();
		kickTypeLabels = new ArrayList<String>();
		kickPhotoFiles = new ArrayList<String>();
		kickPhotoFiles.add("Flutter.png");
        kickPhotoFiles.add("Jab.png");
        kickPhotoFiles.add("Roll.png");
        kickPhotoFiles.add("Swish.png");
        kickPhotoFiles.add("Turn.png");
        kickPhotoFiles.add("Twist.png");
        kickPhotoFiles.add("Uncertain.png");
		webView.setBackgroundColor(getResources().getColor(R.color.homebackground));
		loadSettings();
	}

	/**
	 * Looks up the fragment's views and inflates the note popup, save dialog and remind dialog
	 * layouts once, keeping their views in fields for reuse.
	 */
	private void bindViews(View rootView) {
		RemindReceiver.setListener(this);
		DropBoxUserActivity.setRestoreCallback(this);
		homeIconView = (ImageView) rootView.findViewById(R.id.ivhomeicon);
		startTimeTitleTv = (TextView) rootView
				.findViewById(R.id.starttimetitle_tv);
		durationTitleTv = (TextView) rootView
				.findViewById(R.id.durationtitle_tv);
		startStopIcon = (ImageView) rootView.findViewById(R.id.ivstart);
		this.rootView = (ViewGroup) rootView.findViewById(R.id.myroot);
		kickIcon = (ImageView) rootView.findViewById(R.id.ivkick);
		timeIcon = (ImageView) rootView.findViewById(R.id.ivtime);
		lastSessionTv = (TextView) rootView.findViewById(R.id.lastsession_tv);
		toolbarDateTv = (TextView) rootView.findViewById(R.id.toolbardate_tv);
		progressView = (MyProgressView) rootView
				.findViewById(R.id.myprogressview);
		startTimeTv = (TextView) rootView.findViewById(R.id.starttime_tv);
		noDataTv = (TextView) rootView.findViewById(R.id.nodata_tv);
		durationTv = (TextView) rootView.findViewById(R.id.duration_tv);
		numKickTv = (TextView) rootView.findViewById(R.id.numkick_tv);
		webView = (WebView) rootView.findViewById(R.id.hometable_webview);
		startTimeLayoutHolder = (RelativeLayout) rootView
				.findViewById(R.id.starttime_rlayout);
		statusLayoutHolder = (LinearLayout) rootView
				.findViewById(R.id.homestatus_Layout);
		// 弹窗笔记
		noteView = getActivity().getLayoutInflater()
				.inflate(R.layout.notepopuplayout, null);
		flutterLayout = (LinearLayout) noteView
				.findViewById(R.id.flutter_layout);
		jabLayout = (LinearLayout) noteView.findViewById(R.id.jab_layout);
		rollLayout = (LinearLayout) noteView.findViewById(R.id.roll__layout);
		swishLayout = (LinearLayout) noteView.findViewById(R.id.swish__layout);
		turnLayoutHolder = (LinearLayout) noteView.findViewById(R.id.turn__layout);
		twistLayoutHolder = (LinearLayout) noteView
				.findViewById(R.id.twish__layout);
		uncertainLayoutHolder = (LinearLayout) noteView
				.findViewById(R.id.uncertain_layout);
		noteTitleTv = (TextView) noteView.findViewById(R.id.notepoptitle_tv);
		noteFlutterTv = (TextView) noteView
				.findViewById(R.id.notepopflutter_tv);
		noteJabTv = (TextView) noteView.findViewById(R.id.notepopjab_tv);
		noteRollTv = (TextView) noteView
				.findViewById(R.id.notepoproll_tv);
		noteSwishTv = (TextView) noteView
				.findViewById(R.id.notepopswish_tv);
		noteTurnTv = (TextView) noteView
				.findViewById(R.id.notepopturn_tv);
		noteTwistTv = (TextView) noteView
				.findViewById(R.id.notepoptwist_tv);
		noteUncertainTv = (TextView) noteView
				.findViewById(R.id.notepopuncertain_tv);
		// 弹窗保存
		saveDialogView = getActivity().getLayoutInflater().inflate(R.layout.savekickdialoglayout, null);
		saveButton = (TextView) saveDialogView.findViewById(R.id.stopandsave_tv);
		deleteButton = (TextView) saveDialogView.findViewById(R.id.stopanddelete_tv);
		cancelButton = (TextView) saveDialogView.findViewById(R.id.stopandcancel_tv);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialogNoBg);
		builder.setView(saveDialogView);
		saveDialog = builder.create();
		// The save dialog cannot be dismissed by Back or an outside tap, so the user must pick
		// Save, Delete or Cancel, each of which ends in finishSession.
		saveDialog.setCancelable(false);
		// 定时器提醒
		remindView = getActivity().getLayoutInflater().inflate(R.layout.remindlayout, null);
		remindOkTv = (TextView) remindView.findViewById(R.id.remindok_tv);
		remindMessageTv = (TextView) remindView.findViewById(R.id.remindmessage_tv);
		remindTitleTv = (TextView) remindView.findViewById(R.id.remindtitle_tv);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext(), R.style.dialog);
		builder1.setView(remindView);
		remindDialog = builder1.create();
		
		kickIcon.setOnClickListener(this);
		startStopIcon.setOnClickListener(this);
		flutterLayout.setOnClickListener(this);
		jabLayout.setOnClickListener(this);
		rollLayout.setOnClickListener(this);
		
		swishLayout.setOnClickListener(this);
		turnLayoutHolder.setOnClickListener(this);
		twistLayoutHolder.setOnClickListener(this);
		uncertainLayoutHolder.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		remindOkTv.setOnClickListener(this);
		
		Resources res = getResources();
		// Reads the platform's status bar height; it sizes the spacer at the top of the layout and
		// offsets the animated icon's final Y in animateKick.
		statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
		ViewGroup.LayoutParams params = statusLayoutHolder.getLayoutParams();
		params.height = statusBarHeight;
		statusLayoutHolder.setLayoutParams(params);
		showVideoDialog(this);
		new AdManager(getContext(), getActivity());
	}

	/**
	 * 使 PopupWindow 消失
	 */
	private void dismissNotePopup() {
		// notePopup is null until the first kick with notes on has opened it.
		if (notePopup != null) {
			if (notePopup.isShowing()) {
				notePopup.dismiss();
			}
		}
	}

	/**
	 * 关闭会话
	 * 
	 * @param tag
	 *            1：Save 2：Delete 3：Cancel
	 */
	private void finishSession(int tag) {
		// The dialog is closed first for all three choices.
		if (saveDialog.isShowing()) {
			saveDialog.dismiss();
		}
		switch (tag) {
		// The log is saved before stopSession resets kickCount to 0; in the other order the saved
		// count would be zero.
		case 1:
			saveLog(true);
			stopSession();
			break;
		// Deletes the first log marked "Active", or the first log of the list when none is marked;
		// with no logs nothing is deleted, and the session still stops.
		case 2:
			List<ZLogs> list = config.getLogs();
			if (list.size() > 0) {
				currentLog = list.get(0);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getZATTRIBUTE().equals("Active")) {
						currentLog = list.get(i);
						break;
					}
				}
				config.deleteLog(currentLog);
			}
			stopSession();
			break;
		case 3:
			// onClick cleared sessionActive before opening the dialog; setting it back lets kicks
			// count again. timerRunning was never cleared, so the clock keeps running, and the
			// table is redrawn with the last kick's type, or "--" before any kick.
			sessionActive = true;
			if (kickCount != 0) {
				showKickInfo(true, kickDateText, elapsedText, kickTypeLabel);
			} else {
				showKickInfo(true, kickDateText, elapsedText, "--");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when the note setting ZNOTEKICK is nonzero; when it is zero it also resets
	 * kickPhotoName, so kicks saved without a note get Uncertain.png.
	 */
	private boolean isNoteEnabled() {
		boolean isNoteEnabled = false;
		if (setting.getZNOTEKICK() == 0) {
			kickPhotoName = "Uncertain.png";
			isNoteEnabled = false;
		} else {
			isNoteEnabled = true;
		}
		return isNoteEnabled;
	}

	/**
	 * Reduces a duration to at most one day by taking its remainder modulo 86,400,000 ms:
	 * 90,000,000 ms (25 h) becomes 3,600,000 ms, shown as 01:00:00. Exactly one day is returned
	 * unchanged, and callers cast the result to int, which any value up to one day fits.
	 */
	private long wrapToDay(long millis) {
		long dayMillis = 60*60*24*1000;
		if(millis > dayMillis) {
			millis = millis%(dayMillis);
			wrapToDay(millis);
		}
		return millis;
	}

    
	/**
	 * 返回日期和时间
	 * 
	 * @param timeStamp
	 *            指定的时间戳
	 */
	public static String formatDateTime(long timeStamp, Context context) {
		// The date and time parts are joined with an HTML line break because the text is placed in
		// the web view's table.
		Date date = new Date(timeStamp);
		SimpleDateFormat dateFormat = DateFormatter.getLocalizedDate(context);
		SimpleDateFormat timeFormat = DateFormatter.getTimeFormat(context);
		return dateFormat.format(date) + "<Br/>"
				+ timeFormat.format(date);
	}

	/**
	 * 打开的时候赋值
	 */
	private void loadSettings() {
		setting = config.getSetting();
		formatter = new Formatter(timeBuffer);
		sessionMode = setting.getZKICKSESSION();
		timesAlert = setting.getZTIMESSERT();
		hoursAlert = setting.getZHOURSSERT();
		logList = config.getLogs();
		if (logList.size() > 0) {
			currentLog = logList.get(0);
			for (int i = 0; i < logList.size(); i++) {
				if (logList.get(i).getZATTRIBUTE().equals("Active")) {
					currentLog = logList.get(i);
					break;
				}
			}
		} else {
			currentLog = null;
		}
	}

	/**
	 * Unless the session ad flag is set, lowers the stored allowance SessionSNum (default 50) by
	 * one each time saveLog runs, and once five or fewer remain it shows a rewarded ad if one is
	 * ready. Exceptions from the ad code are swallowed so saving continues.
	 */
	private void countAdSession() {
		boolean isAdShow = Constants.getADFlag("com.velrevio.babykicks.session", requireContext());
		if(!isAdShow) {
			BabyBaseActivity activity = (BaseActivity) getActivity();
			Integer num = activity.spUtils.getPreference("SessionSNum", 50);
			num--;
			activity.spUtils.putPreference("SessionSNum", num);
			try {
				if(num<=5) {
					if(activity.videoAdUtil.isRewardedAdReady()) {
						activity.setRewardType(0);
						activity.videoAdUtil.showRewardedAd();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示统计信息
	 */
	private void refreshLabels() {
		ZProfile profiles = config.getProfile();
		// ZPERIOD is a time in seconds counted from TimeUtils.getReferenceMillis(); the age passed
		// to formatPeriod is now minus (ZPERIOD × 1000 + reference). A zero period shows week 0,
		// day 0.
		if (profiles.getZPERIOD() != 0) {
			double currentMillis = System.currentTimeMillis();
			Double startMillis = profiles.getZPERIOD() * 1000;
			Double systemMillis = (double) TimeUtils.getReferenceMillis();
			toolbarDateTv
					.setText(formatPeriod((long)(currentMillis - (startMillis + systemMillis))));
		} else {
			toolbarDateTv.setText(formatPeriod(0L));
		}
		noDataTv.setText(getString(R.string.PleasetapStarticon));
		lastSessionTv.setText(getString(R.string.LastSession));
		startTimeTitleTv.setText(getString(R.string.StartTime) + ":");
		durationTitleTv.setText(getString(R.string.Duration) + ":");
		saveButton.setText(getString(R.string.StopandSave));
		cancelButton.setText(getString(R.string.Cancel));
		deleteButton.setText(getString(R.string.StopandDelete));
		noteTitleTv.setText(getString(R.string.Notethiskick));
		noteFlutterTv.setText(getString(R.string.Flutter));
		noteJabTv.setText(getString(R.string.Jab));
		noteRollTv.setText(getString(R.string.Roll));
		noteSwishTv.setText(getString(R.string.Swish));
		noteTurnTv.setText(getString(R.string.Turn));
		noteTwistTv.setText(getString(R.string.Twist));
		noteUncertainTv.setText(getString(R.string.Uncertain));
		kickTypeLabels.clear();
		kickTypeLabels.add(getString(R.string.Flutter));
		kickTypeLabels.add(getString(R.string.Jab));
		kickTypeLabels.add(getString(R.string.Roll));
		kickTypeLabels.add(getString(R.string.Swish));
		kickTypeLabels.add(getString(R.string.Turn));
		kickTypeLabels.add(getString(R.string.Twist));
		kickTypeLabels.add(getString(R.string.Uncertain));
	}

	/**
	 * 加载 Html 显示时间和胎动信息
	 */
	private void showKickInfo(boolean isSession, String timeText,
			String durationText, String kickText) {
		HtmlReportBuilder.clearHtml();
		// Before any kick has a time, the duration is blanked whatever the caller passed.
		if (kickDateText.equals("--/--/--")) {
			durationText = "--:--:--";
		}
		if (isSession) {
			htmlBuilder = HtmlReportBuilder.buildSessionTable(getContext(), timeText,
					durationText, kickText, setting.getZNOTEKICK());
		} else {
			htmlBuilder = HtmlReportBuilder.buildSingleLogReport(getContext(),
					currentLog);
			kickDateText = "--/--/--";
		}
		// When the builder returns null, the web view keeps its previous content.
		if (htmlBuilder != null) {
			webView.loadDataWithBaseURL("", htmlBuilder.toString(), "text/html",
					"UTF-8", "");
		}
	}

	/**
	 * 显示结束时保存弹窗
	 */
	private void showSaveDialog() {
		// The window attributes are applied after show(): 90% of display width, 95% opacity,
		// anchored to the bottom and raised by 16 dp.
		saveDialog.show();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = saveDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9);
	    //设置窗口的透明度
		lp.alpha = 0.95f;
		lp.y = DisplayUtils.dp2px(getContext(), 16f);
		saveDialog.getWindow().setGravity(Gravity.BOTTOM);
		saveDialog.getWindow().setAttributes(lp);
	}
	/**
	 * 显示笔记弹窗
	 */
	private void showNotePopup() {
		// The popup fills the screen and is anchored through startTimeTv at bottom center; it
		// stays open until a kick type is picked.
		if (notePopup != null) {
			if (!notePopup.isShowing()) {
				notePopup.showAtLocation(startTimeTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else {
			notePopup = new PopupWindow(noteView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			notePopup.showAtLocation(startTimeTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 显示定时器弹窗
	 */
	private void showRemindDialog() {
		remindOkTv.setText(getString(R.string.ok));
		remindTitleTv.setText(getString(R.string.SessionComplete));
		// Word order depends on the app locale: Japanese puts the count before "times", simplified
		// Chinese puts the duration first. In English, 10 kicks in 01:00:00 gives the
		// congratulation text, then " 10 ", the times and in words, then " 01:00:00.".
		if(AppUtils.getAppLocale(getContext()).equals(Locale.JAPAN)) {
			remindMessageTv.setText(getString(R.string.CongratulationsYourbabyhaskicked)+kickCount+getString(R.string.times)+getString(R.string.in)+elapsedText+"。");
		}else if(AppUtils.getAppLocale(getContext()).equals(Locale.SIMPLIFIED_CHINESE)) {
			remindMessageTv.setText(getString(R.string.CongratulationsYourbabyhaskicked)+getString(R.string.in)+elapsedText+"内有"+kickCount+"次胎动。");
		}else {
			remindMessageTv.setText(getString(R.string.CongratulationsYourbabyhaskicked)+" "+kickCount+" "+getString(R.string.times)+" "+getString(R.string.in)+ " "+elapsedText+".");
		}
		remindDialog.show();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
		// The dialog is sized to 70% of display width and 20% of its height once it is showing.
		lp.width = (int) (display.getWidth() * 0.7);
		lp.height = (int) (display.getHeight() * 0.2);
		remindDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 胎动逻辑
	 */
	private void onKick() {
		final boolean vibrate = preferences.getInt("Vibrate", 0) == 1;
		if (vibrate) {
			// 定义一个振动器对象
			Vibrator vibrator = (Vibrator) getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
		if (isNoteEnabled()) {
			showNotePopup();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							animateKick(homeIconView);
							numKickTv.setText(String.valueOf(++kickCount));
							updateCountProgress();
							kickDateText = formatDateTime(
									System.currentTimeMillis(), getContext());
							long durationMillis = System.currentTimeMillis() - startMillis;
							// Elapsed time is measured from startMillis and wrapped to under one
							// day before formatting.
							elapsedText = formatElapsed((int) wrapToDay(durationMillis));
							// Reloading picks up the active log, so the kick is attached to it
							// through its key.
							loadSettings();
							if (kickRecord == null) {
								kickRecord = new ZKicks();
							}
							kickRecord.setZNUMBER(kickCount);
							kickRecord
									.setZKICKTIME((System.currentTimeMillis() - TimeUtils.getReferenceMillis()) / 1000);
							// The kick row keeps its elapsed text, which onResume and
							// onRestoreComplete read back from the first kick returned.
							kickRecord.setZATTRIBUTE(elapsedText);
							kickRecord.setZLOGS(currentLog.getZ_PK());
							kickRecord.setZPHOTO(kickPhotoName);
							config.insertKick(kickRecord);
							// With notes on, the first kick that getKicks returns is taken as the
							// row just inserted, and the table update and goal check wait until
							// selectKickType runs after a type is picked.
							if (isNoteEnabled()) {
								List<ZKicks> list = config.getKicks(String.valueOf(currentLog
										.getZ_PK()));
								lastKickId = list.get(0).getZ_PK();
							} else {
								showKickInfo(true, kickDateText, elapsedText,
										"");
								checkGoalReached(sessionMode);
							}
						}
					});
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * 达到计划完成之后
	 */
	private void checkGoalReached(int mode) {
		if (mode == 1
				&& kickCount >= Integer.valueOf(timesAlert)) {
			sessionActive = !sessionActive;
			saveLog(true);
			showRemindDialog();
			stopSession();
		}
	}

	/**
	 * 按时间登记的话计算进度百分比
	 * 
	 * @param durationMillis
	 *            已经过去的毫秒数
	 */
	private void updateTimeProgress(long durationMillis) {
		if (sessionMode == 0) {
			// Progress is elapsed time over the goal in milliseconds, capped at 1: with hoursAlert
			// "2" and 30 minutes elapsed, 1,800,000 / 7,200,000 = 0.25.
			double progress = durationMillis
					/ (double) (Integer.valueOf(hoursAlert) * 60 * 60 * 1000);
			if (progress > 1) {
				progressView.setProgress((float) 1);
			} else {
				progressView.setProgress((float) progress);
			}
			// A tick posted just before timerRunning turned false sets the bar back to 0 instead.
			if (!timerRunning) {
				progressView.setProgress((float) 0.0);
			}
		}
	}

	/**
	 * 按计数登记的话计算进度百分比
	 */
	private void updateCountProgress() {
		if (sessionMode == 1) {
			// Progress is the share of the kick goal: 3 kicks with timesAlert "10" gives 0.3. It
			// is not capped here.
			progressView.setProgress((float) kickCount
					/ Integer.valueOf(timesAlert));
		}
	}

    /**
	 * 根据设置切换表现样式
	 */
	private void setProgressVisible(int mode) {
		// The bar is hidden only in mode 2 and visible in every other mode.
		progressView.setVisibility(View.INVISIBLE);
		if (mode != 2) {
			progressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示时间线程
	 */
	private void startTimer() {
		// Background loop that, while timerRunning is true and an activity is attached, posts the
		// elapsed text and time progress to the UI thread and then sleeps 300 ms; the loop ends
		// once timerRunning is false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (timerRunning) {
						try {
							if(getActivity()!=null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(durationTv!=null) {
											long durationMillis = System.currentTimeMillis()
													- startMillis;
											durationTv.setText(formatElapsed((int) wrapToDay(durationMillis)));
											updateTimeProgress(durationMillis);
										}
									}
								});
								Thread.sleep(300);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 胎动图标的贝塞尔动画
	 */
	private void animateKick(final View view) {
		
		homeIconView.setVisibility(View.VISIBLE);
		int[] position = new int[2];
		timeIcon.getLocationInWindow(position);
		int startX = position[0];
		int startY = position[1];
		int[] endPosition = new int[2];
		view.getLocationInWindow(endPosition);
		final int endX = endPosition[0];
		final int endY = endPosition[1];
		LogUtil.log(className, startY+"|||||"+endY+"||||");
		final PointF endPointF = new PointF();
		final  PointF startPointF = new PointF();
		int[] kickPosition = new int[2];
		kickIcon.getLocationInWindow(kickPosition);
		final int kickX = kickPosition[0];
		endPointF.x= endX ;
		endPointF.y= endY;
		startPointF.x= startX;
		startPointF.y= startY;
		Path path = new Path();
		path.moveTo(0, 0);
		int itemW = kickIcon.getWidth();
		// 贝塞尔曲线的控制点和终点
		path.quadTo((kickX - endX)*3, -(startPointF.y - endPointF.y)/4,
				(float)(startPointF.x  - itemW/2.3), (startPointF.y - endPointF.y));
		pathMeasure = new PathMeasure(path, false);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
		valueAnimator.setDuration(800);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (Float) valueAnimator.getAnimatedValue();
				// Writes the point at the current distance along the curve into framePosition,
				// which then becomes the translation.
				pathMeasure.getPosTan(value, framePosition, null); // 获取当前点坐标封装到point
				// 将坐标付给动画图片
				view.setTranslationX(framePosition[0]);
				view.setTranslationY(framePosition[1]);
			}
		});
		// The kick icon stays unclickable until the flight ends, so a new kick cannot start a
		// second animation on the same view.
		kickIcon.setClickable(false);
		// 开始执行前面定义好的属性动画
		valueAnimator.start();
		// The listener is added right after start(); it still receives onAnimationEnd, which fires
		// only after the 800 ms.
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setX(endPointF.x);
				// The final Y is the window Y measured at the start, less 40 dp and the status bar
				// height; afterwards the view is hidden and kicks are accepted again.
				view.setY(endPointF.y - DisplayUtils.dp2px(getContext(), 40f) -statusBarHeight);
				homeIconView.setVisibility(View.GONE);
				kickIcon.setClickable(true);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * 开始会话
	 */
	private void startSession() {
		timerRunning = true;
		lastSessionTv.setText(getString(R.string.LastKick));
		startStopIcon.setImageResource(R.drawable.btn_stop2x);
		// startTime and kickover=1 are committed at once so that onResume can rebuild an unfinished
		// session after the process restarts.
		startMillis = System.currentTimeMillis();
		preferencesEditor.putLong("startTime", startMillis);
		preferencesEditor.putInt("kickover", 1);
		preferencesEditor.commit();
		startTimeTv.setText(timeFormat.format(startMillis));
		startTimer();
		// An alarm is set only in time mode and only when none is pending.
		if (sessionMode == 0 && !alarmScheduled) {
			alarmScheduled = true;
			scheduleAlarm(startMillis, Integer.valueOf(hoursAlert));
		}
		noDataTv.setVisibility(View.INVISIBLE);
		startTimeLayoutHolder.setVisibility(View.VISIBLE);
		ZLogs item = new ZLogs();
		// The log stores its start as seconds since the reference millis, the same unit
		// onRestoreComplete converts back.
		item.setZSTARTTIME((startMillis - TimeUtils.getReferenceMillis()) / 1000);
		item.setZWEEKDAY(String.valueOf(weeksElapsed));
		// "Active" marks the open log that loadSettings, onResume and finishSession look for.
		item.setZATTRIBUTE("Active");
		config.insertLog(item);
		showKickInfo(sessionActive, "--/--/--", "--:--:--", "--");
	}

	/**
	 * Sets a wakeup alarm aimed at RemindReceiver at startMillis plus hoursAlert hours; 2 hours
	 * after a start at T gives T + 7,200,000 ms. Request code 2 with FLAG_UPDATE_CURRENT makes a
	 * new call replace the pending one, and cancelAlarm builds the matching intent.
	 */
	private void scheduleAlarm(Long mStartMillis, int hoursAlert) {
		SimpleDateFormat dateFormat = DateFormatter.getFullDateTimeFormat(getContext());
		LogUtil.log(HomeFragment.class.getName(), dateFormat.format(mStartMillis) + "|||" + hoursAlert);
		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getContext(), RemindReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//6.0以上，使用setExactAndAllowWhileIdle
		alarmMillis = startMillis + 60 * 60 * 1000 * hoursAlert;
		// From API 23 the alarm may fire while the device is idle; on 19–22 it is exact; below 19
		// it repeats every hoursAlert hours.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(
					AlarmManager.RTC_WAKEUP, alarmMillis,
					pendingIntent);
			LogUtil.log(HomeFragment.class.getName(), "开始定时"+ hoursAlert);
		    //4.4以上到6.0，使用setExact
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);
			LogUtil.log(HomeFragment.class.getName(), "开始定时"+hoursAlert );
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmMillis, 60 * 60 * 1000 * hoursAlert, pendingIntent);
			LogUtil.log(HomeFragment.class.getName(), "开始定时"+hoursAlert );
		}
	}

	/**
	 * 停止会话
	 */
	private void stopSession() {
		loadSettings();
		startStopIcon.setImageResource(R.drawable.btn_start2x);
		noDataTv.setVisibility(View.VISIBLE);
		startTimeLayoutHolder.setVisibility(View.GONE);
		timerRunning = false;
		lastSessionTv.setText(getString(R.string.LastSession));
		startTimer();
		showKickInfo(false, "", "", "--");
		kickCount = 0;
		numKickTv.setText(String.valueOf(0));
		progressView.setProgress(0f);
		cancelAlarm();
		// Clearing kickover stops onResume from rebuilding the session after the app restarts.
		preferencesEditor.putInt("kickover", 0);
		preferencesEditor.commit();
	}

	private void cancelAlarm() {
		LogUtil.log(HomeFragment.class.getName(), "取消定时");
		Intent intent = new Intent(getContext(), RemindReceiver.class);
		// Same target class and request code 2 as scheduleAlarm, so the intent matches the pending
		// alarm and cancels it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 2, intent, 0);
		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		alarmScheduled = false;
	}

	/**
	 * Writes the session's end to the current log: ZDURATION gets the current time as seconds
	 * since the reference millis, ZCOUNT the kick count, and ZATTRIBUTE the elapsed text in place
	 * of "Active".
	 */
	private void saveLog(boolean timesUp) {

		countAdSession();

		loadSettings();
		final ZLogs item = new ZLogs();
		item.setZ_PK(currentLog.getZ_PK());
		item.setZDURATION((System.currentTimeMillis() - TimeUtils.getReferenceMillis()) / 1000);

		long durationMillis = System.currentTimeMillis() - startMillis;
		// timesUp (Save or count goal) uses the real elapsed time. For an alarm the planned length
		// is used instead: alarmMillis − startMillis, so a 2-hour goal gives 02:00:00; after a
		// restore it comes straight from hoursAlert. If alarmMillis is null and no restore
		// happened, the last elapsed text is kept.
		if (timesUp) { 
			elapsedText = formatElapsed((int) wrapToDay(durationMillis));
		} else {
			if (alarmMillis != null && !resuming) {
				elapsedText = formatElapsed((int) wrapToDay((alarmMillis
						- startMillis)));
			} else if (resuming) {
				elapsedText = formatElapsed(Integer
						.valueOf(hoursAlert) * 60 * 60 * 1000);
			}
		}

		item.setZATTRIBUTE(elapsedText);
		item.setZCOUNT(kickCount);
		config.updateLogDetails(item);
	}

	/**
	 * 选择胎动弹窗类型
	 */
	private void selectKickType(int number) {
		dismissNotePopup();
		loadSettings();
		kickRecord.setZ_PK(lastKickId);
		kickRecord.setZPHOTO(kickPhotoName);
		config.updatePhoto(kickRecord);
		// The index must follow the order used in kickPhotoFiles and kickTypeLabels (Flutter
		// through Uncertain), because onResume maps a stored photo name back to its label by that
		// position.
		kickTypeLabel = kickTypeLabels.get(number);
		showKickInfo(true, kickDateText, elapsedText, kickTypeLabel);
		checkGoalReached(sessionMode);
	}

	/**
	 * Formats milliseconds as HH:MM:SS without wrapping the hours: 3,725,000 ms is 3725 s, so
	 * 01:02:05. The shared formatter appends to timeBuffer, so the buffer is emptied first;
	 * otherwise the returned text would grow with every call.
	 */
	public String formatElapsed(int durationMillis) {
		int totalSeconds = durationMillis / 1000;
		int minute = (totalSeconds / 60) % 60;
		int hour = totalSeconds / 3600;
		int second = totalSeconds % 60;
		timeBuffer.setLength(0);
		return formatter.format("%02d:%02d:%02d", hour, minute, second)
				.toString();
	}

	/**
	 * Splits a duration into whole weeks and a day count rounded up inside the week, stores both
	 * in fields and returns localized text. 10 days and 1 hour gives 1 week, and the remaining 3
	 * days 1 hour rounds up to 4 days; an exact week boundary gives 0 days.
	 */
	public String formatPeriod(Long diffTime) {
		Integer dayMillis = 1000 * 60 * 60 * 24;
		Integer weekMillis = dayMillis * 7;
		weeksElapsed = (int) (diffTime / weekMillis);
		daysElapsed = (int) Math.ceil((diffTime % weekMillis)
				/ (double) dayMillis);
		String template = getString(R.string.Week) + " " + weeksElapsed
				+ " " + getString(R.string.Day) + " " + daysElapsed;
		// In simplified Chinese each number comes before its unit word.
		if(AppUtils.getAppLocale(getContext()).equals(Locale.SIMPLIFIED_CHINESE)) {
			template = weeksElapsed
					+ " " + getString(R.string.Week) + " " + daysElapsed
					+ " " + getString(R.string.Day);
		}
		return template;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored language is applied first so every getString below returns text in that
		// language.
		int language = preferences.getInt("Language", 0);
		AppUtils.setAppLanguage(getContext(),language);
		// After a restore the labels were already redrawn, so this refresh is skipped once.
		if (!resuming) {
			showKickInfo(sessionActive, kickDateText, elapsedText, "");
			// timeFormat is first assigned here; startSession and the rebuild below depend on
			// onResume having run.
			timeFormat = DateFormatter.getTimeFormat(getContext());
			DateFormatter.getFullDateTimeFormat(getContext());
			refreshLabels();
			setProgressVisible(sessionMode);
		}
		// 判断是否存在没有结束的会话
		if (preferences.getInt("kickover", 0) != 0) {
			LogUtil.log(className, "kickover");
			lastSessionTv.setText(getString(R.string.LastKick));
			timerRunning = true;
			sessionActive = true;
			startStopIcon.setImageResource(R.drawable.btn_stop2x);
			// The start time comes from the preference that startSession or onRestoreComplete
			// wrote together with kickover.
			startMillis = preferences.getLong("startTime", 0);
			startTimeTv.setText(timeFormat.format(startMillis));
			startTimer();
			// Skipped after a restore, since onRestoreComplete decides about the alarm itself.
			if (sessionMode == 0 && !alarmScheduled && !resuming) {
				alarmScheduled = true;
				scheduleAlarm(startMillis, Integer.valueOf(hoursAlert));
			}
			noDataTv.setVisibility(View.INVISIBLE);
			startTimeLayoutHolder.setVisibility(View.VISIBLE);
			List<ZLogs> log = config.getLogs();
			ZLogs item = log.get(0);
			for (int i = 0; i < log.size(); i++) {
				if (log.get(i).getZATTRIBUTE().equals("Active")) {
					item = log.get(i);
					break;
				}
			}
			config.updateLogDetails(item);
			List<ZKicks> kickList = config.getKicks(String
					.valueOf(item.getZ_PK()));
			if (kickList.size()>0) {
				firstKick = kickList.get(0);
				// Converts seconds since the reference millis back to milliseconds: ZKICKTIME 100
				// gives reference + 100,000 ms.
				kickDateText = formatDateTime((long)(firstKick.getZKICKTIME() * 1000.0+(double)TimeUtils.getReferenceMillis()),getContext());
				elapsedText = firstKick.getZATTRIBUTE();
				kickCount = kickList.size();
				numKickTv.setText(String.valueOf(kickCount));
				// The stored photo name is mapped to its label by position, which is why both
				// lists must keep the same order.
				for(int i=0; i<kickPhotoFiles.size(); i++) {
					if(firstKick.getZPHOTO().equals(kickPhotoFiles.get(i))) {
						kickTypeLabel = kickTypeLabels.get(i);
						break;
					}
				}
				showKickInfo(sessionActive, kickDateText, firstKick.getZATTRIBUTE(), kickTypeLabel);
				loadSettings();
				setting = config.getSetting();
				sessionMode = setting.getZKICKSESSION();
				setProgressVisible(sessionMode);
				timesAlert = setting.getZTIMESSERT();
				hoursAlert = setting.getZHOURSSERT();
				// Settings are reread before the goal check, so a count goal that is already met
				// under the current settings ends the session at once.
				checkGoalReached(sessionMode);
				updateCountProgress();
			} else {
				kickCount = kickList.size();
				numKickTv.setText(String.valueOf(kickCount));
				showKickInfo(sessionActive, "--/--/--", "--:--:--", "--");
			}
		}
		// Cleared so later resumes refresh fully again.
		resuming = false;
	}

	@Override
	public void onRestoreComplete() {
		loadSettings();
		// This makes the following onResume skip refreshing labels and scheduling the alarm a second
		// time.
		resuming = true;
		// Same age calculation as refreshLabels, since the restored profile may hold a different
		// period.
		ZProfile profiles = config.getProfile();
		if (profiles.getZPERIOD() != 0) {
			double currentMillis = System.currentTimeMillis();
			Double startMillis = profiles.getZPERIOD() * 1000;
			Double systemMillis = (double) TimeUtils.getReferenceMillis();
			toolbarDateTv
					.setText(formatPeriod((long)(currentMillis - (startMillis + systemMillis))));
		} else {
			toolbarDateTv.setText(formatPeriod(0L));
		}
		if(currentLog!=null) {
			// The restored data still has an open log, so the session is rebuilt from the log's
			// start time, and startTime and kickover are rewritten so later resumes agree with it.
			if (currentLog.getZATTRIBUTE().equals("Active")) {
				lastSessionTv.setText(getString(R.string.LastKick));
				timerRunning = true;
				sessionActive = true;
				startStopIcon.setImageResource(R.drawable.btn_stop2x);
				// The log start is stored in seconds since the reference millis and is converted
				// back to milliseconds here.
				startMillis = (long) (currentLog.getZSTARTTIME() * 1000
						+ (double) TimeUtils.getReferenceMillis());
				startTimeTv.setText(timeFormat.format(startMillis));
				preferencesEditor.putLong("startTime", startMillis);
				preferencesEditor.putInt("kickover", 1);
				preferencesEditor.commit();
				startTimer();
				noDataTv.setVisibility(View.INVISIBLE);
				startTimeLayoutHolder.setVisibility(View.VISIBLE);
				List<ZKicks> kickList = config.getKicks(String
						.valueOf(currentLog.getZ_PK()));
				if (kickList.size()>0) {
					ZKicks firstKick = kickList.get(0);
					kickDateText = formatDateTime((long)(firstKick.getZKICKTIME() * 1000.0+(double)TimeUtils.getReferenceMillis()),getContext());
					elapsedText = firstKick.getZATTRIBUTE();
					kickCount = kickList.size();
					numKickTv.setText(String.valueOf(kickCount));
					for(int i=0; i<kickPhotoFiles.size(); i++) {
						if(firstKick.getZPHOTO().equals(kickPhotoFiles.get(i))) {
							kickTypeLabel = kickTypeLabels.get(i);
							break;
						}
					}
					showKickInfo(sessionActive, kickDateText, firstKick.getZATTRIBUTE(), kickTypeLabel);
				}else {
					showKickInfo(sessionActive, "--/--/--", "--:--:--", "--");
				}
				// Cleared so the choice below can schedule a fresh alarm.
				alarmScheduled = false;
				
				// In time mode, if the target time has already passed during the restore, the
				// reminder runs right away instead of scheduling an alarm in the past.
				if(sessionMode == 0 && System.currentTimeMillis()>=startMillis + 60 * 60 * 1000 * Integer.valueOf(hoursAlert)) {
					// With hoursAlert "2" and a start 3 hours before the restore, now is past
					// start + 7,200,000 ms, so the session ends here.
					onRemind();
				}else if (sessionMode == 0 && !alarmScheduled) {
					alarmScheduled = true;
					scheduleAlarm(startMillis, Integer.valueOf(hoursAlert));
				}
			} else {
				// No open log remains, so the screen returns to idle.
				sessionActive = false;
				stopSession();
			}
		}else {
			sessionActive = false;
			stopSession();
		}
	}

	@Override
	public void onRemind() {
		// When the alarm fires, the session counts as stopped, even when the stop dialog had
		// already cleared the flag; that dialog closes, as the session it offered to end is over.
		// alarmScheduled is cleared so the next time-mode session can schedule again.
		if (saveDialog.isShowing()) {
			saveDialog.dismiss();
		}
		sessionActive = false;
		// saveLog(false) records the planned session length, not the wall-clock time that has
		// passed.
		saveLog(false);
		showRemindDialog();
		stopSession();
		alarmScheduled = false;
	}

	@Override
	public void onAdClosed() {
		int times = preferences.getInt("SessionSNum", 50);
		preferencesEditor.putInt("SessionSNum", times + 10);
		preferencesEditor.commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		HtmlReportBuilder.clearHtml();
		if (saveDialog.isShowing()) {
			saveDialog.dismiss();
		}
		if (notePopup != null) {
			if (notePopup.isShowing()) {
				kickPhotoName = "Uncertain.png";
				kickRecord.setZ_PK(lastKickId);
				kickRecord.setZPHOTO(kickPhotoName);
				config.updatePhoto(kickRecord);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// The fragment registers for the interstitial close callback each time it becomes
			// visible.
			InterstitialAdManager.setCloseListener(this);
			loadSettings();
			// Settings may have changed while hidden, so mode and goals are reread and the goal
			// check runs again.
			setting = config.getSetting();
			sessionMode = setting.getZKICKSESSION();
			setProgressVisible(sessionMode);
			timesAlert = setting.getZTIMESSERT();
			hoursAlert = setting.getZHOURSSERT();
			checkGoalReached(sessionMode);
			updateCountProgress();
			// Outside time mode any pending alarm is removed; in time mode with a session open it
			// is set again, and the same request code replaces an earlier one.
			if (sessionMode != 0) {
				cancelAlarm();
			} else if (sessionMode == 0 && sessionActive) {
				scheduleAlarm(startMillis, Integer.valueOf(hoursAlert));
			}
			if (currentLog != null) {
				// The log's stored count is brought in line with the number of kick rows saved for
				// it.
				kickList = config.getKicks(String.valueOf(currentLog.getZ_PK()));
				currentLog.setZCOUNT(kickList.size());
				config.updateLogCount(currentLog);
				if (kickList.size() != 0) {
					showKickInfo(sessionActive, kickDateText, elapsedText, kickTypeLabel);
				} else {
					showKickInfo(sessionActive, "--/--/--", "--:--:--", "--");
				}
			} else {
				showKickInfo(sessionActive, "--/--/--", "--:--:--", "--");
			}
		}else {
			loadSettings();
			if (currentLog != null) {
				kickList = config.getKicks(String.valueOf(currentLog.getZ_PK()));
				currentLog.setZCOUNT(kickList.size());
				config.updateLogCount(currentLog);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivkick:
			// Kick taps are ignored unless a session is open.
			if (sessionActive) {
				onKick();
			}
			break;
		case R.id.ivstart:
			config.getLogs();
			int times = preferences.getInt("SessionSNum", 50);
			// Starting a new session is blocked when the allowance is used up (0 or less) and the
			// session ad flag is not set; stopping is always allowed.
			if(times<=0 && !sessionActive && !Constants.getADFlag("com.velrevio.babykicks.session", requireContext())) {
				showMessage("SessionSNum", true);
				break;
			}
			// The flag is flipped before the dialog opens; stopping only completes when a dialog
			// button is pressed, and Cancel sets the flag back.
			sessionActive = !sessionActive;
			if (sessionActive) {
				startSession();
				// kickRecord is created once and reused for all later kicks.
				if (kickRecord == null) {
					kickRecord = new ZKicks();
				}
			} else {
				showSaveDialog();
			}
			break;
		case R.id.flutter_layout:
			// Each type sets the photo name, then passes its index in the Flutter-to-Uncertain
			// order shared by kickPhotoFiles and kickTypeLabels.
			kickPhotoName = "Flutter.png";
			selectKickType(0);
			break;
		case R.id.jab_layout:
			kickPhotoName = "Jab.png";
			selectKickType(1);
			break;
		case R.id.roll__layout:
			kickPhotoName = "Roll.png";
			selectKickType(2);
			break;
		case R.id.swish__layout:
			kickPhotoName = "Swish.png";
			selectKickType(3);
			break;
		case R.id.turn__layout:
			kickPhotoName = "Turn.png";
			selectKickType(4);
			break;
		case R.id.twish__layout:
			kickPhotoName = "Twist.png";
			selectKickType(5);
			break;
		case R.id.uncertain_layout:
			kickPhotoName = "Uncertain.png";
			selectKickType(6);
			break;
		case R.id.stopandcancel_tv:
			finishSession(3);
			break;
		case R.id.stopanddelete_tv:
			finishSession(2);
			dismissRemindDialog();
			break;
		case R.id.stopandsave_tv:
			finishSession(1);
			dismissRemindDialog();
			break;
		case R.id.remindok_tv:
			remindDialog.dismiss();
			dismissRemindDialog();
			break;
		case R.id.closedialog_iv:
			dialog.dismiss();
			break;
		case R.id.watchvideo_llayout:
			// After the ad closes, onAdClosed adds ten sessions to the allowance.
			InterstitialAdManager.showAd(getActivity());
			dialog.dismiss();
			break;
		case R.id.adpurchase_llayout:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void dismissRemindDialog() {
	}
}
