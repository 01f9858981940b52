/*
 * Shows three in-app products, lets the user buy them and marks the ones already owned. A
 * PurchaseManager, built with the three SKU ids and the type "inapp", reports product details and
 * purchases through a listener. Both callbacks move to the UI thread before touching views.
 * Product details fill and reveal each product's row, and purchase state shows or hides its check
 * icon. That icon's visibility is the only ownership record this screen keeps: startPurchase reads
 * it to choose between the billing flow and a toast, and onDestroy ends the billing connection.
 */
package com.velrevio.babykicks.period;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.billing.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout purchaseAppLayout, sessionLayout, exportLayout;
    TextView purchaseAppTitle, purchaseAppPrice, restorePurchaseText, sessionTitle, sessionPrice, exportTitle, exportPrice;
    ImageView adsIcon, sessionIcon, exportIcon;
    View noticeDialogView;
    TextView dialogTitle, dialogMessage, dialogOkText;
    private CardView removeCard;
    /**
     * These SKU ids are sent to PurchaseManager, and the same strings are matched literally in
     * both callbacks and in onClick.
     */
    ArrayList<String> skuIds;

    /**
     * Created in onCreateView through initSkus, after bindViews, and used by the click handlers
     * and by onDestroy.
     */
    PurchaseManager billingManager;

    private void initSkus() {
        skuIds = new ArrayList<>();
        skuIds.add("com.velrevio.babykicks.ads");
        skuIds.add("com.velrevio.babykicks.session");
        skuIds.add("com.velrevio.babykicks.export");
        setupBilling();
    }

    private void setupBilling() {
        // requireContext throws when the fragment is detached; here it runs from onCreateView,
        // where a context exists.
        billingManager = new PurchaseManager(requireContext(), skuIds, new PurchaseManager.PurchaseListener() {
            @Override
            public void onPurchasesLoaded(final List<? extends Purchase> purchases) {
                // Billing callbacks can arrive off the main thread, so runOnUiThread posts the
                // view updates to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Purchase purchase : purchases) {
                            // A purchased item shows its icon, and any other state, such as
                            // pending, hides it. A purchase can carry several SKUs, and each known
                            // one is updated while unknown SKUs are ignored.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                for (String sku : purchase.getSkus()) {
                                    switch (sku) {
                                        case "com.velrevio.babykicks.ads":
                                            adsIcon.setVisibility(View.VISIBLE);
                                            break;
                                        case "com.velrevio.babykicks.session":
                                            sessionIcon.setVisibility(View.VISIBLE);
                                            break;
                                        case "com.velrevio.babykicks.export":
                                            exportIcon.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else {
                                for (String sku : purchase.getSkus()) {
                                    switch (sku) {
                                        case "com.velrevio.babykicks.ads":
                                            adsIcon.setVisibility(View.INVISIBLE);
                                            break;
                                        case "com.velrevio.babykicks.session":
                                            sessionIcon.setVisibility(View.INVISIBLE);
                                            break;
                                        case "com.velrevio.babykicks.export":
                                            exportIcon.setVisibility(View.INVISIBLE);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void onSkuDetailsLoaded(BillingResult billingResult, final List<? extends SkuDetails> skuDetailsList) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Null entries are skipped; each known SKU fills its row's title and
                            // price and makes that row visible.
                            if (skuDetails != null) {
                                String productTitle = skuDetails.getTitle();
                                // Keeps only the text before the first '(': a title "Remove Ads
                                // (My App)" becomes "Remove Ads " with its trailing space, and a
                                // title with no '(' is kept whole.
                                productTitle = productTitle.split("\\(")[0];
                                String itemPrice = skuDetails.getPrice();
                                if (skuDetails.getSku().equals("com.velrevio.babykicks.ads")) {
                                    purchaseAppLayout.setVisibility(View.VISIBLE);
                                    purchaseAppTitle.setText(productTitle);
                                    purchaseAppPrice.setText(itemPrice);
                                } else if (skuDetails.getSku().equals("com.velrevio.babykicks.session")) {
                                    sessionLayout.setVisibility(View.VISIBLE);
                                    sessionTitle.setText(productTitle);
                                    sessionPrice.setText(itemPrice);
                                } else if (skuDetails.getSku().equals("com.velrevio.babykicks.export")) {
                                    exportLayout.setVisibility(View.VISIBLE);
                                    exportTitle.setText(productTitle);
                                    exportPrice.setText(itemPrice);
                                }
                            }
                        }
                    }
                });
            }

            // Left empty: on this screen, ownership comes only from onPurchasesLoaded.
            @Override
            public void onSubscriptionStatus(boolean isSubscribed) {
            }

            @Override
            public void onPurchaseConsumed(Purchase purchase) {
            }
        }, "inapp");
    }

    /**
     * Inflates the notice layout, fills its title, message and button texts, and sends the
     * button's click to this fragment's onClick.
     */
    private void showNoticeDialog() {
        noticeDialogView = LayoutInflater.from(getContext()).inflate(R.layout.notificationdialoglayout, null);
        dialogTitle = (TextView) noticeDialogView.findViewById(R.id.sucesstitle_tv);
        dialogMessage = (TextView) noticeDialogView.findViewById(R.id.sucessmessage_tv);
        dialogOkText = (TextView) noticeDialogView.findViewById(R.id.sucessok_tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog);
        builder.setView(noticeDialogView);
        builder.create();
        dialogTitle.setText(getString(R.string.Note));
        dialogMessage.setText(getString(R.string.Ifyoureinstalledthisapp));
        dialogOkText.setText(getString(R.string.Continue));
        dialogOkText.setOnClickListener(this);
    }

    private void bindViews(View view) {
        purchaseAppLayout = (LinearLayout) view.findViewById(R.id.purchaseapp_llayout);
        purchaseAppTitle = (TextView) view.findViewById(R.id.purchase_tv);
        purchaseAppPrice = (TextView) view.findViewById(R.id.price_tv);
        adsIcon = (ImageView) view.findViewById(R.id.purchase_iv);

        restorePurchaseText = (TextView) view.findViewById(R.id.restorepurchase_tv);
        sessionLayout = (LinearLayout) view.findViewById(R.id.session_llayout);
        exportLayout = (LinearLayout) view.findViewById(R.id.export_llayout);
        sessionTitle = (TextView) view.findViewById(R.id.session_tv);
        sessionPrice = (TextView) view.findViewById(R.id.sessionprice_tv);
        sessionIcon = (ImageView) view.findViewById(R.id.session_iv);
        exportTitle = (TextView) view.findViewById(R.id.export_tv);
        exportPrice = (TextView) view.findViewById(R.id.exportprice_tv);
        exportIcon = (ImageView) view.findViewById(R.id.export_iv);
        removeCard = (CardView) view.findViewById(R.id.remove_cv);
        showNoticeDialog();
        purchaseAppLayout.setOnClickListener(this);
        restorePurchaseText.setOnClickListener(this);
        sessionLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        // The card and the restore text both ask the billing manager to restore purchases.
        removeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingManager.restorePurchases();
            }
        });
    }

    /**
     * A visible icon counts as already owned, so the second purchase is refused with a toast;
     * otherwise the billing flow starts for that SKU on the hosting activity.
     */
    private void startPurchase(ImageView imageView, String sku) {
        if (imageView.getVisibility() != View.VISIBLE) {
            billingManager.startPurchase(sku, requireActivity());
        } else {
            showToast(getString(R.string.Youhavealreadyownedthisitem));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.purchaselayout, null);
        bindViews(view);
        // initSkus runs after bindViews, so the views that the billing callbacks update already
        // exist when billing starts.
        initSkus();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection opened in setupBilling; billingManager is set in
        // onCreateView, so this relies on that having run.
        billingManager.endConnection();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.purchaseapp_llayout:
                startPurchase(adsIcon, "com.velrevio.babykicks.ads");
                break;
            case R.id.restorepurchase_tv:
                billingManager.restorePurchases();
                break;
            case R.id.session_llayout:
                startPurchase(sessionIcon, "com.velrevio.babykicks.session");
                break;
            case R.id.export_llayout:
                startPurchase(exportIcon, "com.velrevio.babykicks.export");
                break;
        }
    }
}
