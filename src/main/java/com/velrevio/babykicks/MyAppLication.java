/*
 * Sets up the application process: onCreate fills in paths, starts the ads SDK and the app open ad
 * manager, prepares the database, preferences, display language and launch count, checks billing,
 * and then counts started activities. Its static fields are shared with the rest of the app:
 * databaseReady tells whether the bundled database file is in place, and startedActivityCount
 * shows when the app returns from the background. On such a return, applyAutolock may send the
 * user to a lock screen based on the autolock settings and times kept in the babykicks
 * preferences. Purchase results trigger a subscription query when any of the three in-app products
 * is not flagged.
 */
package com.velrevio.babykicks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.ui.activity.WelcomeActivity;
import com.velrevio.babykicks.ui.activity.lockactivity.FingerprintActivity;
import com.velrevio.babykicks.ui.activity.lockactivity.UnLockActivity;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DbFileManager;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.billing.PurchaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyAppLication extends MultiDexApplication {
	String dbName = "BabyKicksTracker.sqlite";
	/**
	 * Raised on each activity start and lowered on each stop, so a value of 1 right after a start
	 * means no other activity was started, which is the app coming to the foreground.
	 */
	public static int startedActivityCount=0;
	/**
	 * Stays false until the database file exists or the asset copy reports success, and is set
	 * back to false if the copy fails.
	 */
	public static boolean databaseReady=false;
	/**
	 * While true, applyAutolock never opens a lock screen.
	 */
	public static boolean skipAutolock=false;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	int language;
	private String TAG = getClass().getName();

	private void initDatabase(){
		// dir is the folder and db the file; the asset is copied only when the file is missing,
		// and mkdir creates only the last folder level.
		File dir = new File(Constants.dbfile);
		File db = new File(Constants.dbpath);
		if (!db.exists()) {
			if (!dir.exists()) {
				dir.mkdir();
			}
			DbFileManager manager=DbFileManager.getInstance(this);
			manager.copyAssetAsync(dbName, db.getPath());
			manager.setListener(new DbFileManager.CopyListener() {
				@Override
				public void onCopySucceeded() {
					databaseReady=true;
					LogUtil.log(getClass().getName(),"SUCCESS");
				}

				@Override
				public void onCopyFailed(String result) {
					databaseReady=false;
					LogUtil.log(getClass().getName(),"failed"+result);
				}
			});
		}else{
			// An existing file counts as ready at once, with no copy.
			databaseReady=true;
		}
	}
	
	private void checkPurchases(){
		Boolean isAdsActive = Constants.getSKUFlag("com.velrevio.babykicks.ads", MyAppLication.this);
		Boolean isSessionActive = Constants.getSKUFlag("com.velrevio.babykicks.session", MyAppLication.this);
		Boolean isExportActive = Constants.getSKUFlag("com.velrevio.babykicks.export", MyAppLication.this);
		// Runs when any of the three product flags is false; with all three set, no subscription
		// query is made.
		if(!isAdsActive||!isSessionActive||!isExportActive) {
			querySubscriptions();
		}
	}
	
	private void initAds(){
		MobileAds.initialize(this,
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {

					}
				});
		// The manager registers itself for lifecycle events in its constructor, so no reference is
		// kept here.
		new AppOpenManager(this);
	}
	
	private void initPrefs(){
		initDatabase();
		// prefs and prefsEditor must be set before setupLanguage and recordAppOpen, which both
		// read and write through them.
		prefs = getSharedPreferences("babykicks", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setupLanguage();
		recordAppOpen();

	}
	
	private void queryInAppPurchases() {
		List<String> skuList = new ArrayList<>();
		skuList.add("com.velrevio.babykicks.ads");
		skuList.add("com.velrevio.babykicks.session");
		skuList.add("com.velrevio.babykicks.export");
		// Both the purchases-loaded and the status callbacks run checkPurchases again, which may
		// then start the subscription query.
		PurchaseManager purchaseManager = new PurchaseManager(MyAppLication.this,  skuList ,new PurchaseManager.PurchaseListener() {

			@Override
			public void onPurchasesLoaded(List<? extends Purchase> purchases) {
				checkPurchases();
			}

			@Override
			public void onSkuDetailsLoaded(BillingResult billingResult, List<? extends SkuDetails> skuDetails) {

			}

			@Override
			public void onSubscriptionStatus(boolean isActive) {
				checkPurchases();
			}

			@Override
			public void onPurchaseConsumed(Purchase purchase) {
			}
		},com.android.billingclient.api.BillingClient.SkuType.INAPP);
	}

	private void querySubscriptions() {
		List<String> skuList = new ArrayList<>();
		skuList.add("subscription.com.links.babykicks.6month");
		// The single subscription product is queried as SUBS; its callbacks do nothing with the
		// results.
		PurchaseManager purchaseManager = new PurchaseManager(MyAppLication.this,  skuList , new PurchaseManager.PurchaseListener() {
			@Override
			public void onPurchasesLoaded(List<? extends Purchase> purchases) {

			}

			@Override
			public void onSkuDetailsLoaded(BillingResult billingResult, List<? extends SkuDetails> skuDetails) {

			}

			@Override
			public void onSubscriptionStatus(boolean isActive) {


			}

			@Override
			public void onPurchaseConsumed(Purchase purchase) {

			}
		}, com.android.billingclient.api.BillingClient.SkuType.SUBS);
	}

	private void recordAppOpen() {
		// Example: a stored 0 becomes 1, which also records firstTime; a stored 1 becomes 2 and
		// leaves firstTime as it is.
		int openNum = prefs.getInt("openNum", 0);
		prefsEditor.putInt("openNum", ++openNum);
		if (openNum == 1) {
			prefsEditor.putLong("firstTime", System.currentTimeMillis());
		}
		// commit writes synchronously, so the count is saved before onCreate goes on.
		prefsEditor.commit();
	}
	
	private void setupLanguage(){
		//Reading the locale of the OS
		Locale locale = AppUtils.getSystemLocale();
		// Matching compares the OS locale's language with each listed locale's language, so any
		// region matches (pt_BR picks Portuguese). Only the Chinese check matches by substring.
		// A stored Language always wins, and the locale only picks the default.
		if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
			language=prefs.getInt("Language",0);
		else if(locale.getLanguage().equals(Locale.FRANCE.getLanguage()))
			language=prefs.getInt("Language",1);
		else if(locale.getLanguage().equals(Locale.GERMANY.getLanguage()))
			language=prefs.getInt("Language",2);
		else if(locale.getLanguage().equals(Locale.ITALY.getLanguage()))
			language=prefs.getInt("Language",3);
		else if(locale.getLanguage().equals(Locale.JAPAN.getLanguage()))
			language=prefs.getInt("Language",4);
		else if(locale.getLanguage().equals(new Locale("pt").getLanguage()))
			language=prefs.getInt("Language",5);
		else if(locale.getLanguage().equals(new Locale("ru").getLanguage()))
			language=prefs.getInt("Language",6);
		else if(locale.toString().equals(Locale.SIMPLIFIED_CHINESE.toString())
                || locale.toString().indexOf("zh") != -1) {
			// zh_CN matches the first test; others such as zh_TW or zh_HK match the indexOf test.
			language=prefs.getInt("Language",7);
		}else if (locale.getLanguage().equals(new Locale("es").getLanguage())){
			language=prefs.getInt("Language",8);
		}else if (locale.getLanguage().equals(new Locale("tr").getLanguage())){
			language=prefs.getInt("Language",9);
		}else {
			language=prefs.getInt("Language",0);
		}
		// Saving the resolved index means the locale default applies only while no Language value
		// is stored.
		prefsEditor.putInt("Language", language);
		prefsEditor.commit();

		AppUtils.setAppLanguage(getBaseContext(), language);
		LogUtil.log(getClass().getName(), language + "|||");
	}
	
	public void applyAutolock(Activity act){
        // Only the value 1 turns locking on; the default 0 and any other value skip it.
        int autolock = prefs.getInt("zAutolock", 0);
	    if (autolock == 1) {
            boolean useFP = prefs.getBoolean("useFingerprint", false);
            // Called from onActivityStarted after the count is raised, so 1 means the first
            // activity to start after all were stopped; the welcome and lock screens are excluded,
            // so starting them never opens another lock screen.
            if (autolock == 1
                    && startedActivityCount == 1 //Means we are restoring from the background
                    && !(act instanceof WelcomeActivity) //Not showing the Welcome Activity
                    && !(act instanceof UnLockActivity)
                    && !(act instanceof FingerprintActivity)
                    && !skipAutolock) { //The user is not on his way to lock the app

                long lockTime = prefs.getLong("lockTime", 0);
                long stopTime = prefs.getLong("stopTime", System.currentTimeMillis());
                // Example: a stopTime of 1000000 with a lockTime of 30000 locks only once the
                // clock passes 1030000.
                if (System.currentTimeMillis() > stopTime + lockTime) {
                    Intent intent = new Intent();
                    // The name of the activity being covered is passed in the extra "class".
                    intent.putExtra("class", act.getClass().getName());
                    // Fingerprint unlock is chosen only on API 23 (M) and above and only when
                    // useFingerprint is set; otherwise UnLockActivity is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!useFP) {
                            intent.setClass(act, UnLockActivity.class);
                        } else {
                            intent.setClass(act, FingerprintActivity.class);
                        }
                    } else {
                        intent.setClass(act, UnLockActivity.class);
                    }

                    act.startActivity(intent);
                    act.overridePendingTransition(
                            R.anim.default_anim_first,
                            android.R.anim.fade_out);
                }
            }
        }
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Constants.initPaths(this);

		MultiDex.install(this);
		initAds();
		initPrefs();
		queryInAppPurchases();
		registerActivityLifecycleCallbacks(
				new ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity,
							Bundle savedInstanceState) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle outState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
						startedActivityCount++;
						// Reaching 1 means the app has just come to the foreground, so the
						// autolock check runs and InterstitialAdFlag is cleared.
						if (startedActivityCount==1) {
							applyAutolock(activity);
							Constants.InterstitialAdFlag =false;
						}
					}

					@Override
					public void onActivityStopped(Activity activity) {
						// Paired with the increment above; an activity's stop comes after the next
						// activity's start, so moving between activities never lets the count drop
						// to 0 and rise back to 1.
						startedActivityCount--;
					}
				}
		);
	}
}
