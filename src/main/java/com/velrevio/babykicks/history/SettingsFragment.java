/*
 * Runs a settings screen: it binds the layout's views, fills their labels from string resources
 * and stored settings, and writes user changes back through the inherited config object and the
 * "babykicks" SharedPreferences file. The kick-session mode is held in kickMode (0 hours, 1 times,
 * 2 custom). The tab clicks switch it, refreshKickMode redraws the tabs, and saveKickValue checks
 * and stores the number typed for the current mode. Saving happens when the keyboard closes, on
 * the editor action, on pause, when hidden and before a tab change. A global layout listener
 * watches the visible window frame to detect the keyboard and resize the root layout, and
 * updateSubscriptionUi uses stored purchase flags to pick which purchase rows and subscription
 * texts appear.
 */
package com.velrevio.babykicks.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrevio.babykicks.MyAppLication;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.entity.ZSetting;
import com.velrevio.babykicks.ui.activity.BaseActivity;
import com.velrevio.babykicks.ui.activity.SubscribeActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.FeedBackActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.PasscodeActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.SettingActivity;
import com.velrevio.babykicks.ui.activity.settingactivity.dropbox.DropBoxUserActivity;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.period.LanguageFragment;
import com.velrevio.babykicks.util.AdManager;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.BadgeManager;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.DisplayUtils;
import com.velrevio.babykicks.util.InterstitialAdManager;
import com.velrevio.babykicks.util.KeyboardHelper;
import com.velrevio.babykicks.util.KeyboardUtils;
import com.suke.widget.SwitchButton;

import java.text.DateFormat;
import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,LanguageFragment.LanguageChangeListener,InterstitialAdManager.AdCloseListener, AdManager.AdStateListener {

    /**
     * Inflated once in bindViews and reused by every showNoteDialog call; the dialog is built
     * non-cancelable, so its OK button (successOk, handled in onClick) is the way to close it.
     */
    View noteDialogView;
    AlertDialog noteDialog;
    TextView successTitle, successMessage, successOk;
    TextView settingTitleText;
    TextView purchaseText, inPurchaseText, tapSessionsText, sessionsText, tapExportText, exportText, freeTimeTipsText, freeTimeText;
    TextView profileText;
    TextView generalText;
    TextView passcodeText;
    TextView kickSessionText;
    TextView noteKickText;
    TextView badgeText;
    TextView vibrateText;
    TextView dailyRemindText;
    TextView languageText;
    TextView backupRestoreText;
    TextView throughDropboxText;
    TextView feedbackText;
    TextView sendFeedbackText;
    TextView tellFriendText;
    TextView rateAppText;
    TextView hourKickText;
    TextView timeKickText;
    TextView customKickText;
    TextView hourSetText;
    TextView timeSetText;
    TextView currentLanguageText;
    TextView passcodeSwitchText;
    TextView sessionNumText, exportNumText;

    /**
     * rootLayout's height is rewritten by the keyboard listener in watchKeyboard each time the
     * visible frame's bottom changes.
     */
    LinearLayout profileLayout, passcodeLayout, timeSetLayout, dailyRemindLayout, languageLayout, dropboxLayout, purchaseLayout, settingStatusLayout, sendFeedbackLayout, tellFriendLayout, rateAppLayout, rootLayout, sessionLayout, exportLayout, spaceLayout, subscribeLayout, removeAdLayout;

    SwitchButton badgeSwitch, noteKickSwitch, vibrateSwitch;
    EditText hourSetEdit;
    ImageView purchaseLine, sessionLine, exportLine;

    ArrayList<String> packageNames;

    /**
     * Cached copies of stored settings, refreshed by updateTexts; for the switch states 0 means
     * off and any other value on, while kickMode takes 0, 1 or 2 and decides what saveKickValue
     * validates.
     */
    ZSetting zSetting;
    int autolockState;
    int badgeState;
    int noteKickState;
    int vibrateState;
    int kickMode;

    TextView subTitleText;
    TextView subDateText;
    ImageView subIcon;

    LinearLayout purchaseInfoLayout;

    /**
     * Bottom of the visible window frame in pixels from the previous layout pass; it starts at 0,
     * so the first pass with a non-zero bottom counts as a change.
     */
    private int lastWindowBottom;

    /**
     * One editor is shared by setupSwitches and the vibrate listener, and each of them commits
     * right after its put.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Watches the visible window frame to detect the soft keyboard and resizes the root layout to fit.
     */
    private void watchKeyboard() {
        // A new listener is added to the decor view each time this runs; it acts only when the
        // visible bottom differs from lastWindowBottom, so layout passes with an unchanged frame
        // do nothing.
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        if (lastWindowBottom != rect.bottom ) {
                            lastWindowBottom = rect.bottom;
                            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
                            // The root is stretched from its own top down to the visible bottom,
                            // for example bottom 1200 px and top 100 px give a height of 1100 px.
                            params.height = rect.bottom - rootLayout.getTop();
                            rootLayout.setLayoutParams(params);
                            if (!isKeyboardVisible()) {
                                // Keyboard closed: save the entered value and leave room at the bottom
                                hourSetEdit.setCursorVisible(false);
                                // Passing true makes an empty or zero entry raise a note dialog,
                                // so closing the keyboard acts like confirming the field.
                                saveKickValue(true);
                                // With the keyboard gone the height is recomputed, now less the
                                // value dp2px returns for 50, leaving that space free at the
                                // bottom of the screen.
                                params.height = rect.bottom - rootLayout.getTop() - DisplayUtils.dp2px(getContext(), 50.0F);
                                rootLayout.setLayoutParams(params);
                            }else {
                                hourSetEdit.setCursorVisible(true);
                                if (hourSetEdit.getText() != null) {
                                    // When the keyboard appears the cursor is placed after the
                                    // last character so typing appends to the stored value.
                                    hourSetEdit.setSelection(hourSetEdit.getText().length());
                                }
                            }
                        }
                    }
                }
        );
    }

    private void initPreferences() {
        // Registers this fragment so AdManager can call onAdReady and onAdHidden, which toggle the
        // spacer row.
        AdManager.setStateListener(this);
        // prefs must be assigned before updateTexts runs, because updateTexts reads the
        // "zAutolock" key from it.
        prefs = getActivity().getSharedPreferences("babykicks",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The stored language index, 0 when none was saved, is applied before updateTexts reads
        // the string resources.
        int index=prefs.getInt("Language", 0);
        AppUtils.setAppLanguage(getContext(),index);
        updateTexts();
        double widthDp = DisplayUtils.px2dp(getContext(), DisplayUtils.getScreenWidth(getContext()));
        Math.ceil(widthDp / 8.28);
        initPackageNames();

    }

    private void initPackageNames() {
        packageNames = new ArrayList<String>();
        packageNames.add("com.velrevio.babykicks.ads");
        packageNames.add("com.velrevio.babykicks.session");
        packageNames.add("com.velrevio.babykicks.export");
    }

    private void updateSubscriptionUi() {
        // Each of the first three flags stands for one one-time purchase and hides its own row;
        // the fourth switches the subscribe row between its subscribed and unsubscribed forms.
        boolean purchased = Constants.getSKUFlag("com.velrevio.babykicks.session", requireContext());
        boolean purchased2 = Constants.getSKUFlag("com.velrevio.babykicks.export", requireContext());
        boolean purchased3 = Constants.getSKUFlag("com.velrevio.babykicks.ads", requireContext());
        boolean purchased4 = Constants.getSKUFlag("subscription.com.links.babykicks.6month", requireContext());
        // The purchase row and its divider are removed only when none of the three items has been
        // bought.
        if(!purchased && !purchased2 && !purchased3){
            purchaseLayout.setVisibility(View.GONE);
            purchaseLine.setVisibility(View.GONE);
        }
        // With all three items bought the subscribe row is removed entirely; the code below still
        // sets its texts and click handler.
        if(purchased && purchased2 && purchased3){
            subscribeLayout.setVisibility(View.GONE);
        }
        if(purchased){
            sessionLayout.setVisibility(View.GONE);
            sessionLine.setVisibility(View.GONE);
        }
        if(purchased2){
            exportLayout.setVisibility(View.GONE);
            exportLine.setVisibility(View.GONE);
        }
        if(purchased3){
            removeAdLayout.setVisibility(View.GONE);
        }
        if(purchased4){
            final BaseActivity activity = (BaseActivity) getActivity();
            purchaseInfoLayout.setVisibility(View.GONE);
            subDateText.setVisibility(View.VISIBLE);
            // If no purchase date was stored, the current time is the default, so the row then
            // shows today's date as the start.
            Long purchaseDate = activity.spUtils.getPreference("purchaseDate",System.currentTimeMillis());
            subTitleText.setText(getString(R.string.BeingSubscribed));
            DateFormat df = DateFormatter.getMediumDate(requireContext());
            String purchaseDateText = df.format(purchaseDate);
            subDateText.setText(getString(R.string.Starting,purchaseDateText));
            subIcon.setVisibility(View.VISIBLE);
            subscribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the subscribed state a click only shows an informational message through
                    // the activity's error dialog instead of opening the subscribe screen.
                    activity.errorDialog.getTitleTv().setText(getString(R.string.Note));
                    activity.errorDialog.getEnterTv().setText(getString(R.string.ok));
                    activity.showErrorMessage(getString(R.string.Yourecurrentlyubscribedtothis));
                }
            });
        }else{
            subTitleText.setText(getString(R.string.SubscribePremiumVersion));
            purchaseInfoLayout.setVisibility(View.VISIBLE);
            subIcon.setVisibility(View.GONE);
            subscribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SubscribeActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
                }
            });
            // Remaining counts default to 50 sessions and 5 exports when the keys were never
            // written.
            int sessionNumber = prefs.getInt("SessionSNum", 50);
            sessionNumText.setText(String.valueOf(sessionNumber));
            int emailNumber = prefs.getInt("EMAILNUM_KEY", 5);
            exportNumText.setText(String.valueOf(emailNumber));
            // A stored reward time of 0 means none; a positive value is shown as a time of day in
            // the locale's time format. Only that branch makes freeTimeText visible.
            long removeAdTime = prefs.getLong("Reward_Time", 0);
            if (removeAdTime > 0) {
                freeTimeText.setVisibility(View.VISIBLE);
                DateFormat timeFmt = DateFormatter.getTimeFormat(requireContext());
                freeTimeText.setText(String.format(getString(R.string.ToADTIME), timeFmt.format(removeAdTime)));
            } else {
                freeTimeText.setText(getString(R.string.Taptoremoveadsforfree));
            }
        }

    }

    @Override
    public void onAdHidden() {
        spaceLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAdReady() {
        spaceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLanguageChanged(int langIndex) {
        // updateTexts re-reads every label and stored state, so the new language shows without
        // rebuilding the view.
        updateTexts();
    }

    private void bindViews(View view) {
        purchaseLine = (ImageView) view.findViewById(R.id.purchase_line_iv);
        freeTimeTipsText = (TextView) view.findViewById(R.id.tv_set_freetimetips);
        subTitleText = (TextView) view.findViewById(R.id.tv_fragment_settings_subtitle);
        subDateText = (TextView) view.findViewById(R.id.tv_fragment_settings_subdate);
        subIcon = (ImageView) view.findViewById(R.id.iv_fragment_settings_subicon);

        purchaseInfoLayout = (LinearLayout) view.findViewById(R.id.purchase_llayout);

        sessionsText = (TextView) view.findViewById(R.id.sessions_tv);
        tapSessionsText = (TextView) view.findViewById(R.id.tapsessions_tv);
        exportText = (TextView) view.findViewById(R.id.export_tv);
        tapExportText = (TextView) view.findViewById(R.id.tapexport_tv);
        sessionLine = (ImageView) view.findViewById(R.id.sessionline_iv);
        exportLine = (ImageView) view.findViewById(R.id.sessionline_iv1);

        spaceLayout = (LinearLayout) view.findViewById(R.id.space_llayout);
        sessionNumText = (TextView) view.findViewById(R.id.sessionnum_tv);
        exportNumText = (TextView) view.findViewById(R.id.exportnum_tv);
        freeTimeText = (TextView) view.findViewById(R.id.tv_set_freetime);
        sessionLayout = (LinearLayout) view.findViewById(R.id.session_llayout);
        exportLayout = (LinearLayout) view.findViewById(R.id.export_llayout);

        rootLayout = (LinearLayout) view.findViewById(R.id.root_llayout);

        // Inflated without a parent because the view becomes the dialog's content set on the
        // builder below.
        noteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.downdialoglayout, null);
        successOk = (TextView) noteDialogView.findViewById(R.id.sucessok_tv);
        successTitle = (TextView) noteDialogView.findViewById(R.id.sucesstitle_tv);
        successMessage = (TextView) noteDialogView.findViewById(R.id.sucessmessage_tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        builder.setView(noteDialogView);
        builder.setCancelable(false);
        // setCancelable(false) above means back presses and outside touches do not dismiss this
        // dialog.
        noteDialog = builder.create();

        settingTitleText = (TextView) view.findViewById(R.id.settingitle_tv);
        profileText = (TextView) view.findViewById(R.id.profile_tv);
        generalText = (TextView) view.findViewById(R.id.general_tv);
        passcodeText = (TextView) view.findViewById(R.id.passcode_tv);
        kickSessionText = (TextView) view.findViewById(R.id.kicksession_tv);
        noteKickText = (TextView) view.findViewById(R.id.notekick_tv);
        badgeText = (TextView) view.findViewById(R.id.badge_tv);
        vibrateText = (TextView) view.findViewById(R.id.vibrate_tv);
        dailyRemindText = (TextView) view.findViewById(R.id.dailyremind_tv);
        languageText = (TextView) view.findViewById(R.id.language_tv);
        backupRestoreText = (TextView) view.findViewById(R.id.backuporrestore_tv);
        throughDropboxText = (TextView) view.findViewById(R.id.throughdropbox_tv);
        purchaseText = (TextView) view.findViewById(R.id.purchase_tv);
        inPurchaseText = (TextView) view.findViewById(R.id.inpurchase_tv);
        feedbackText = (TextView) view.findViewById(R.id.feedback_tv);
        sendFeedbackText = (TextView) view.findViewById(R.id.sendfeedback_tv);
        tellFriendText = (TextView) view.findViewById(R.id.tellfriend_tv);
        rateAppText = (TextView) view.findViewById(R.id.rateapp_tv);

        subscribeLayout = (LinearLayout) view.findViewById(R.id.llayout_fragment_settings_subscribe);
        profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
        passcodeLayout = (LinearLayout) view.findViewById(R.id.passcode_layout);
        timeSetLayout = (LinearLayout) view.findViewById(R.id.timeset_layout);
        dailyRemindLayout = (LinearLayout) view.findViewById(R.id.dailyremind_layout);
        languageLayout = (LinearLayout) view.findViewById(R.id.language_layout);
        dropboxLayout = (LinearLayout) view.findViewById(R.id.throughdropbox_layout);
        purchaseLayout = (LinearLayout) view.findViewById(R.id.purchase_layout);
        settingStatusLayout = (LinearLayout) view.findViewById(R.id.settingstatus_layout);
        sendFeedbackLayout = (LinearLayout) view.findViewById(R.id.sendfeedback_layout);
        tellFriendLayout = (LinearLayout) view.findViewById(R.id.tellfriend_layout);
        rateAppLayout = (LinearLayout) view.findViewById(R.id.rateapp_layout);
        hourKickText = (TextView) view.findViewById(R.id.hourkick_tv);
        timeKickText = (TextView) view.findViewById(R.id.timekick_tv);
        customKickText = (TextView) view.findViewById(R.id.customkick_tv);
        hourSetText = (TextView) view.findViewById(R.id.hourset_tv);
        hourSetEdit = (EditText) view.findViewById(R.id.hourset_et);
        timeSetText = (TextView) view.findViewById(R.id.timeset_tv);
        currentLanguageText = (TextView) view.findViewById(R.id.currentlanguage_tv);
        badgeSwitch = (SwitchButton) view.findViewById(R.id.badge_sbtn);
        noteKickSwitch = (SwitchButton) view.findViewById(R.id.notekick_sbtn);
        vibrateSwitch = (SwitchButton) view.findViewById(R.id.vibrate_sbtn);
        passcodeSwitchText = (TextView) view.findViewById(R.id.passcodeswitch_tv);

        removeAdLayout = (LinearLayout) view.findViewById(R.id.llayout_set_removead);

        // Runs after settingStatusLayout is bound, since it is the view passed in.
        this.adjustStatusBarHeight(settingStatusLayout);
        profileLayout.setOnClickListener(this);
        passcodeLayout.setOnClickListener(this);
        dailyRemindLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        dropboxLayout.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        sendFeedbackLayout.setOnClickListener(this);
        tellFriendLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        hourKickText.setOnClickListener(this);
        timeKickText.setOnClickListener(this);
        customKickText.setOnClickListener(this);
        successOk.setOnClickListener(this);
        sessionLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        removeAdLayout.setOnClickListener(this);
        // The listener returns false, so after the value is saved the editor action still gets its
        // normal handling.
        hourSetEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                saveKickValue(true);
                return false;
            }
        });
        hourSetEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hourSetEdit.getText() != null) {
                    hourSetEdit.setSelection(hourSetEdit.getText().length());
                }
            }
        });
        // Any touch on the time-set row focuses the field and shows the keyboard; returning false
        // lets the touch continue to normal handling.
        timeSetLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.focusAndShowKeyboard(getActivity(), hourSetEdit);
                if (hourSetEdit.getText() != null) {
                    hourSetEdit.setSelection(hourSetEdit.getText().length());
                }
                return false;
            }
        });
        // Called after every view is bound, because the layout listener uses rootLayout and
        // hourSetEdit.
        watchKeyboard();
        // The fragment itself is passed as the click listener, which is why onClick also handles
        // the dialog ids at its end.
        showVideoDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout_ attributes are not applied
        // against a parent.
        View view = inflater.inflate(R.layout.settingsfragment, null);
        // bindViews must run before initPreferences, since updateTexts writes into the bound
        // views.
        bindViews(view);
        initPreferences();
        LanguageFragment.addLanguageListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spacer row is shown unless ads are disabled, matching what onAdReady and onAdHidden
        // do later.
        if(AdManager.isAdsDisabled()){
            spaceLayout.setVisibility(View.GONE);
        }else{
            spaceLayout.setVisibility(View.VISIBLE);
        }
        InterstitialAdManager.setCloseListener(this);

        // Sets the passcode row to ON or OFF from the stored "zAutolock" value.
        loadAutolockState();

        // Clears the flag set when the user left for the market or the share sheet.
        if (MyAppLication.skipAutolock) {
            MyAppLication.skipAutolock = false;
        }

        // Settings are reloaded on every resume, so changes made in other screens appear here.
        zSetting = this.config.getSetting();
        kickMode = zSetting.getZKICKSESSION();
        updateTexts();
        this.updateSubscriptionUi();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rateapp_layout:
                // skipAutolock is set after the market is opened, so the flag is up when the
                // fragment comes back.
                KeyboardUtils.openMarket(getContext(), getContext().getPackageName());
                // This flag is set after leaving for the market or the share sheet. onResume clears it
                // the next time this fragment resumes.
                MyAppLication.skipAutolock = true;
                break;
            case R.id.tellfriend_layout:
                KeyboardUtils.shareText(getContext(), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                MyAppLication.skipAutolock = true;
                break;
            // OK closes the note and reopens the keyboard on the field so the rejected value can
            // be corrected.
            case R.id.sucessok_tv:
                noteDialog.dismiss();
                AppUtils.focusAndShowKeyboard(getActivity(), hourSetEdit);
                break;
            case R.id.profile_layout:
                this.openSettingPage(0);
                break;
            case R.id.passcode_layout:
                // The keyboard is closed first so it does not stay open over the next screen.
                if (isKeyboardVisible()) {
                    KeyboardHelper.hideKeyboard(hourSetEdit, getContext());
                }
                this.openActivity(PasscodeActivity.class, null);
                break;
            case R.id.session_llayout:
                // The key tells showMessage which counter the message concerns; the same pattern
                // is used for exports and the reward time.
                showMessage("SessionSNum", false);
                break;
            case R.id.export_llayout:
                showMessage("EMAILNUM_KEY", false);
                break;
            case R.id.dailyremind_layout:
                this.openSettingPage(2);
                break;
            case R.id.language_layout:
                this.openSettingPage(3);
                break;
            case R.id.throughdropbox_layout:
                if (isKeyboardVisible()) {
                    KeyboardHelper.hideKeyboard(hourSetEdit, getContext());
                }
                startActivity(new Intent(getContext(), DropBoxUserActivity.class));
                getActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
                break;
            case R.id.purchase_layout:
                this.openSettingPage(5);
                break;
            case R.id.sendfeedback_layout:
                if (isKeyboardVisible()) {
                    KeyboardHelper.hideKeyboard(hourSetEdit, getContext());
                }
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
                break;
            case R.id.hourkick_tv:
                // Saving comes first, while kickMode still holds the old mode; selectHourKick then
                // switches the mode and replaces the field text with the stored value, which would
                // drop the typed text if saving came after.
                saveKickValue(false);
                selectHourKick();
                // Persists the new mode at once; the two other tab cases below follow the same
                // order with modes 1 and 2.
                this.config.updateKickSession(0);
                if (isKeyboardVisible()) {
                    AppUtils.hideKeyboard(getActivity());
                }
                break;
            case R.id.timekick_tv:
                saveKickValue(false);
                selectTimeKick();
                this.config.updateKickSession(1);
                if (isKeyboardVisible()) {
                    AppUtils.hideKeyboard(getActivity());
                }
                break;
            case R.id.customkick_tv:
                saveKickValue(false);
                selectCustomKick();
                this.config.updateKickSession(2);
                if (isKeyboardVisible()) {
                    AppUtils.hideKeyboard(getActivity());
                }
                break;
            case R.id.llayout_set_removead:
                this.showMessage("Reward_Time", false);
                break;
            // These ids belong to no view bound in bindViews; each of these cases dismisses the
            // inherited dialog, and the watch-video case shows an interstitial ad first.
            case R.id.watchvideo_llayout:
                InterstitialAdManager.showAd(getActivity());
                dialog.dismiss();
                break;
            case R.id.closedialog_iv:
                dialog.dismiss();
                break;
            case R.id.adpurchase_llayout:
                dialog.dismiss();
                break;
        }
    }

    /**
     * The page index goes to SettingActivity as the "fragment" extra; this class passes 0 for
     * profile, 2 for daily reminder, 3 for language and 5 for purchases.
     */
    private void openSettingPage(final int page) {
        if (isKeyboardVisible()) {
            KeyboardHelper.hideKeyboard(hourSetEdit, getContext());
        }
        // The delay runs on a worker thread so the UI thread is not blocked for 500 ms, and the
        // Intent is then started back on the UI thread. If the thread is interrupted, or the
        // fragment has left its activity meanwhile, the page is not opened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short delay so the keyboard can close before the page opens
                    Thread.sleep(500);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), SettingActivity.class);
                            intent.putExtra("fragment", page);
                            startActivity(intent);
                            // getActivity is read again on the UI thread rather than reusing the
                            // earlier local.
                            getActivity().overridePendingTransition(
                                    R.anim.rightin, R.anim.default_anim_first);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the screen refreshes like onResume does, but through refreshKickMode
        // instead of updateTexts, so labels are not reloaded.
        if (!hidden) {
            if(AdManager.isAdsDisabled()){
                spaceLayout.setVisibility(View.GONE);
            }else{
                spaceLayout.setVisibility(View.VISIBLE);
            }
            InterstitialAdManager.setCloseListener(this);

            zSetting = this.config.getSetting();
            kickMode = zSetting.getZKICKSESSION();
            refreshKickMode();
            // Any exception from updateSubscriptionUi is caught and ignored here, so a failed
            // subscription refresh does not stop showing the fragment.
            try{
                updateSubscriptionUi();
            }catch(Exception e){

            }

        } else {
            // When hidden, the value is saved quietly, without note dialogs.
            saveKickValue(false);
        }
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves quietly on pause: invalid input is dropped without a dialog.
        saveKickValue(false);
    }

    /**
     * Validates the entered value for the current kick mode and stores it.
     */
    private void saveKickValue(boolean onEnterClick) {
        Integer value;
        // hourSetEdit is null until bindViews has run.
        if (hourSetEdit != null) {
            if (!hourSetEdit.getText().toString().isEmpty()) {
                // The text is parsed with Integer.valueOf. The field takes at most nine digits,
                // so it always holds a plain int.
                value = Integer.valueOf(String.valueOf(hourSetEdit.getText()));
                // In hours mode only 1 to 24 is stored: 12 is saved, 30 shows the over-24-hours
                // note and stores nothing, and 0 shows a note only when onEnterClick is true.
                if (kickMode == 0) {
                    if (value != 0) {
                        if (value < 25) {
                            config.updateHoursSert(value);
                        } else {
                            showNoteDialog(getString(R.string.Thedurationcannotbemorethan24hours));
                        }
                    } else {
                        if (value == 0 && onEnterClick) {
                            showNoteDialog(getString(R.string.TheHourscannotbe0));
                        }
                    }
                } else if (kickMode == 1) {
                    // In times mode any non-zero number is stored; zero is rejected with a note
                    // only when onEnterClick is true.
                    if (value != 0) {
                        config.updateTimesSert(value);
                    } else {
                        if (value == 0 && onEnterClick) {
                            showNoteDialog(getString(R.string.TheTimescannotbe0));
                        }
                    }
                }
            } else {
                // An empty field is never stored; a note appears only on the keyboard-close or
                // editor-action path, and custom mode (2) gets no check at all.
                if (kickMode == 0 && onEnterClick) {
                    showNoteDialog(getString(R.string.TheHourscannotbeempty));
                } else if (kickMode == 1 && onEnterClick) {
                    showNoteDialog(getString(R.string.TheTimescannotbeempty));
                }
            }
        }
        // The mode is written even when the value was rejected, so the stored mode always follows
        // the selected tab.
        this.config.updateKickSession(kickMode);
    }

    private void loadAutolockState() {
        zSetting = this.config.getSetting();
        // 0, also the default when the key is missing, shows OFF; any other value shows ON.
        autolockState = prefs.getInt("zAutolock", 0);
        if (autolockState == 0) {
            passcodeSwitchText.setText(R.string.OFF);
        } else {
            passcodeSwitchText.setText(R.string.ON);
        }
    }

    private void updateTexts() {
        ArrayList<String> tabTexts = new ArrayList<String>();
        tabTexts.add(getString(R.string.hour));
        tabTexts.add(getString(R.string.Times));
        tabTexts.add(getString(R.string.Custom));
        // Picks the longest of the three tab labels, for example labels of 4, 5 and 6 characters
        // give the 6-character one, and uses it as the hint for all three tabs.
        String maxString = tabTexts.get(0);
        for (String tempString : tabTexts) {
            if (tempString.length() > maxString.length()) {
                maxString = tempString;
            }
        }
        hourKickText.setHint(maxString);
        timeKickText.setHint(maxString);
        customKickText.setHint(maxString);

        this.zSetting = this.config.getSetting();
        this.autolockState = this.prefs.getInt("zAutolock", 0);
        // kickMode is reloaded from stored settings, and refreshKickMode then refills the field
        // from the stored value, so text typed but not saved is replaced.
        this.kickMode = this.zSetting.getZKICKSESSION();
        this.badgeState = this.zSetting.getZBADGE();
        this.noteKickState = this.zSetting.getZNOTEKICK();
        this.vibrateState = this.zSetting.getZVIBRATE();
        this.refreshKickMode();
        // The switch positions are set from the states loaded just above.
        this.setupSwitches();

        currentLanguageText.setText(getString(R.string.CurrentLanguage));
        profileText.setText(getString(R.string.Profile));
        passcodeText.setText(getString(R.string.Passcode));
        kickSessionText.setText(getString(R.string.KickSession));
        noteKickText.setText(getString(R.string.NoteKick));
        badgeText.setText(getString(R.string.Badge));
        vibrateText.setText(getString(R.string.Vibrate));
        dailyRemindText.setText(getString(R.string.DailyReminder));
        languageText.setText(getString(R.string.Language));
        backupRestoreText.setText(getString(R.string.BackuporRestore));
        throughDropboxText.setText(getString(R.string.ThroughDropbox));
        purchaseText.setText(getString(R.string.InAppPurchase));
        inPurchaseText.setText(getString(R.string.InAppPurchase));
        feedbackText.setText(getString(R.string.Feedback));
        sendFeedbackText.setText(getString(R.string.SendFeedback));
        tellFriendText.setText(getString(R.string.TellaFriend));
        rateAppText.setText(getString(R.string.RatethisAPP));
        hourKickText.setText(R.string.Hours);
        timeKickText.setText(getString(R.string.Times));
        customKickText.setText(getString(R.string.Custom));
        hourSetText.setText(R.string.Hours);
        generalText.setText(getString(R.string.General));
        settingTitleText.setText(getString(R.string.settings));
        sessionsText.setText(getString(R.string.RemaingSessions));
        tapSessionsText.setText(getString(R.string.Taptogetmoresessions));
        exportText.setText(getString(R.string.RemaingExportChances));
        tapExportText.setText(getString(R.string.Taptogetmorechances));

        freeTimeTipsText.setText(getString(R.string.RemoveAds));
    }

    private void setupSwitches() {
        if (this.badgeState == 0) {
            this.badgeSwitch.setChecked(false);
            // BadgeManager.badgeEnabled is kept in step with the stored badge state and the
            // switch.
            BadgeManager.badgeEnabled = false;
        } else {
            this.badgeSwitch.setChecked(true);
            BadgeManager.badgeEnabled = true;
        }
        if (this.noteKickState == 0) {
            this.noteKickSwitch.setChecked(false);
        } else {
            this.noteKickSwitch.setChecked(true);
        }
        if (this.vibrateState == 0) {
            this.vibrateSwitch.setChecked(false);
            // The vibrate state is also copied into the "Vibrate" preference, so the key matches
            // the config value after every updateTexts.
            prefsEditor.putInt("Vibrate", 0);
        } else {
            this.vibrateSwitch.setChecked(true);
            prefsEditor.putInt("Vibrate", 1);
        }
        prefsEditor.commit();
        // Toggles are written straight to config; turning the badge off also calls updateBadge
        // with a count of 0.
        this.badgeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    config.updateBadge(1);
                    BadgeManager.badgeEnabled = true;
                } else {
                    config.updateBadge(0);
                    BadgeManager.badgeEnabled = false;
                    BadgeManager.updateBadge(getContext(), 0);

                }
            }
        });
        this.noteKickSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    config.updateNoteKick(1);
                } else {
                    config.updateNoteKick(0);
                }
            }
        });
        // Each toggle updates both the config and the "Vibrate" preference, committing right away.
        this.vibrateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    config.updateVibrate(1);
                    prefsEditor.putInt("Vibrate", 1);
                } else {
                    config.updateVibrate(0);
                    prefsEditor.putInt("Vibrate", 0);
                }
                prefsEditor.commit();
            }
        });
    }

    /**
     * The keyboard counts as shown when the visible frame ends above two thirds of the window height.
     */
    private boolean isKeyboardVisible() {
        View decorView = getActivity().getWindow().getDecorView();
        int displayHight = decorView.getHeight();
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Integer two thirds of the decor height: a 1800 px window gives 1200, so a visible bottom
        // of 1000 counts as keyboard shown and 1800 does not.
        int hight = displayHight * 2 / 3;
        if (hight > rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * The chosen tab gets white text and the other two the normal text color; the callers set the
     * backgrounds themselves.
     */
    private void highlightKickTab(TextView clickedTab, TextView otherTab1, TextView otherTab2) {
        clickedTab.setTextColor(getResources().getColor(R.color.white));
        otherTab1.setTextColor(getResources().getColor(R.color.homehtmltextcolor));
        otherTab2.setTextColor(getResources().getColor(R.color.homehtmltextcolor));
    }

    private void selectHourKick() {
        this.zSetting = this.config.getSetting();
        // Only the field state changes here; the caller or saveKickValue persists the mode.
        kickMode = 0;
        hourKickText.setBackgroundResource(R.drawable.setting_shapeleft);
        timeKickText.setBackground(null);
        customKickText.setBackground(null);
        highlightKickTab(hourKickText, timeKickText, customKickText);
        timeSetText.setText(R.string.HoursSet);
        if (zSetting != null) {
            // Fills the field from the stored hours value, then puts the cursor at the end.
            hourSetEdit.setText(zSetting.getZHOURSSERT());
        }
        hourSetEdit.setSelection(hourSetEdit.getText().length());
        if (timeSetLayout.getVisibility() == View.GONE) {
            timeSetLayout.setVisibility(View.VISIBLE);
        }
        // The hours suffix is shown only in hours mode; selectTimeKick hides it again.
        if (hourSetText.getVisibility() == View.GONE) {
            hourSetText.setVisibility(View.VISIBLE);
        }
    }

    private void selectTimeKick() {
        this.zSetting = this.config.getSetting();
        kickMode = 1;
        timeKickText.setBackgroundResource(R.color.switchbg);
        hourKickText.setBackground(null);
        customKickText.setBackground(null);
        highlightKickTab(timeKickText, customKickText, hourKickText);
        timeSetText.setText(R.string.TimesSet);
        if (zSetting != null) {
            hourSetEdit.setText(zSetting.getZTIMESSERT());
        }
        hourSetEdit.setSelection(hourSetEdit.getText().length());
        if (timeSetLayout.getVisibility() == View.GONE) {
            timeSetLayout.setVisibility(View.VISIBLE);
        }
        // Times mode uses the same input field but without the hours suffix.
        if (hourSetText.getVisibility() == View.VISIBLE) {
            hourSetText.setVisibility(View.GONE);
        }
    }

    private void selectCustomKick() {
        this.zSetting = this.config.getSetting();
        kickMode = 2;
        customKickText.setBackgroundResource(R.drawable.setting_shaperight);
        timeKickText.setBackground(null);
        hourKickText.setBackground(null);
        highlightKickTab(customKickText, hourKickText, timeKickText);
        // Custom mode hides the whole input row, so no value can be typed for it and saveKickValue
        // stores only the mode.
        timeSetLayout.setVisibility(View.GONE);
    }

    private void showNoteDialog(String msg) {
        successTitle.setText(getString(R.string.Note));
        successMessage.setText(msg);
        successOk.setText(getString(R.string.ok));
        noteDialog.show();
        Display windowsize = getActivity().getWindowManager().getDefaultDisplay();
        Window dialogwindow = noteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // Size is set after show(), at 70 percent of the display width and 20 percent of its
        // height, for example 1080 by 1920 px gives 756 by 384.
        lp.width = (int) ((double) windowsize.getWidth() * 0.7);
        lp.height = (int) ((double) windowsize.getHeight() * 0.2);
        noteDialog.getWindow().setAttributes(lp);
    }

    private void refreshKickMode() {
        // A mode other than 0, 1 or 2 leaves the tabs and field unchanged.
        if (kickMode == 0) {
            selectHourKick();
        } else if (kickMode == 1) {
            selectTimeKick();
        } else if (kickMode == 2) {
            selectCustomKick();
        }
    }
}
