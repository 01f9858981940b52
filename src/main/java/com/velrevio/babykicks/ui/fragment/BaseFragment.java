/*
 * Base for the app's fragments. On each `onCreateView` it opens the "babykicks" preferences and
 * applies the saved language. It also offers helpers: building a reward-video dialog, sizing a
 * status-bar spacer, showing toasts, passing messages to the host `BaseActivity`, and starting
 * activities with a slide-in animation. `preferences` and `preferencesEditor` are set only in
 * `onCreateView`, so subclasses should call `super.onCreateView` before using them.
 */
package com.velrevio.babykicks.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DatabaseManager;
import com.velrevio.babykicks.ui.activity.BaseActivity;

public class BaseFragment extends Fragment {

    Intent intent;
    public AlertDialog dialog;
    public DatabaseManager config;
    public SharedPreferences preferences;
    public SharedPreferences.Editor  preferencesEditor;
    public LinearLayout watchVideoLayout;
    public LinearLayout adPurchaseLayout;
    public ImageView closeButton;
    View dialogView;
    public BaseFragment() {
        getClass().getName();
        config = DatabaseManager.getInstance(getContext());
    }

    private void initPreferences() {
        preferences = getActivity().getSharedPreferences("babykicks", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Reads the saved language code, with 0 as the default when none is stored, and applies it
        // to the fragment's context.
        int languageCode = preferences.getInt("Language", 0);
        AppUtils.setAppLanguage(getContext(), languageCode);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Preferences load before any subclass view is built. The call then returns whatever
        // `Fragment.onCreateView` gives, and subclasses supply their own view.
        initPreferences();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showVideoDialog(View.OnClickListener clickListener) {
        // Inflates a new dialog view on every call and overwrites the public fields, so they
        // always refer to the most recently built dialog. The dialog is created but not shown;
        // callers show `dialog` themselves.
        dialogView = getLayoutInflater().inflate(R.layout.videodialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialogNoBg);
        watchVideoLayout = dialogView.findViewById(R.id.watchvideo_llayout);
        adPurchaseLayout = dialogView.findViewById(R.id.adpurchase_llayout);
        closeButton = dialogView.findViewById(R.id.closedialog_iv);
        TextView titleText = dialogView.findViewById(R.id.vediodialog_tv);
        TextView watchVideoText = dialogView.findViewById(R.id.watchvideo_tv);
        TextView videoPurchaseText = dialogView.findViewById(R.id.videopurchase_tv);
        TextView adTipsText = dialogView.findViewById(R.id.adtips_tv);
        builder.setView(dialogView);
        // With cancelling off, the back key and outside taps do not dismiss the dialog; the close
        // button's listener has to.
        builder.setCancelable(false);
        dialog = builder.create();

        // One listener serves all three views, so it must tell them apart, for example by view id.
        closeButton.setOnClickListener(clickListener);
        watchVideoLayout.setOnClickListener(clickListener);
        adPurchaseLayout.setOnClickListener(clickListener);
    }

    public void adjustStatusBarHeight(LinearLayout statusbarlayout) {
        int statusBarHeight;
        Resources res = getResources();
        // Looks up the platform's "status_bar_height" dimension and makes the given spacer layout
        // exactly that many pixels tall.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = res.getDimensionPixelSize(resourceId);
        ViewGroup.LayoutParams params = statusbarlayout.getLayoutParams();
        params.height = statusBarHeight;
        statusbarlayout.setLayoutParams(params);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(),message, Toast.LENGTH_SHORT).show();
    }

    /**
     * getActivity() must return a BaseActivity, or this cast throws ClassCastException.
     */
    public void showMessage(String message, Boolean finish) {
        ((BaseActivity)getActivity()).handleReward(message, finish);
    }

    public void openActivity(Class classActivity, Bundle bundle) {
        intent = new Intent();
        intent.setClass(getContext(), classActivity);
        // Extras are attached only for a non-null bundle; the activity starts either way.
        if (bundle != null) {
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            startActivity(intent);
        }
        // The enter and exit animations are set right after `startActivity`, so they apply to this
        // transition.
        getActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first);
    }
}
