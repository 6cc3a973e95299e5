/*
 * Base for activities that sell hints and the solution through a billing service created in
 * onCreate, and that also offer free hints through shares and native actions. The store dialog
 * asks for prices once its view is built, and a selected item starts a purchase. A completed
 * purchase credits hints, marks the user as paid, logs the purchase event with the cached price
 * and refreshes the indications. GameActivity overrides the purchase callback to add its solution
 * product, calling this one first.
 */
package com.lanrevio.mathacademy;

import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.SkuDetails;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionManager;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.dialog.StoreDialog;
import com.lanrevio.mathacademy.interfaces.StoreDialogListener;
import com.lanrevio.mathacademy.manager.AppEventFacebookManager;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.item.InAppItem;
import com.lanrevio.mathacademy.utils.URLFactory;

/**
 * Base of the activities that sell hints: the store dialog, the purchases through the billing
 * service, and the ways of earning hints offered by the "more hints" dialog.
 */
public class InAppActivity extends BaseActivity implements StoreDialogListener, BillingService.BillingListener {

    private static final String TAG_STORE_DIALOG = "store_dialog";
    private static final String SHARE_REF_NO_INDICATIONS = "no_indications";
    private static final String STORE_URL_FORMAT = "http://play.google.com/store/apps/details?id=%s";

    /**
     * Protected so subclasses can query prices and start purchases of their own products.
     */
    protected BillingService mBillingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity acts both as the context and as the listener that receives purchase
        // results.
        mBillingService = new BillingService(this, InAppBillingManager.GG_KEY, this);

        // The prices are cached now, so a purchase event always has its price and currency.
        for (InAppItem inAppItem : InAppBillingManager.getInAppItems()) {
            SkuDetails skuDetails = mBillingService.getSkuDetails(inAppItem.getProductId());
            // Items without details are skipped, so their currency and price stay uncached.
            if (skuDetails != null) {
                InAppBillingManager.cacheSkuDetails(inAppItem.getProductId(), skuDetails.currency, skuDetails.priceValue);
            }
        }
    }

    public void showStore() {
        StoreDialog.newInstance().show(getSupportFragmentManager(), TAG_STORE_DIALOG);
    }

    @Override
    public void onStoreViewCreated() {
        StoreDialog storeDialog = (StoreDialog) getSupportFragmentManager().findFragmentByTag(TAG_STORE_DIALOG);
        if (storeDialog != null) {
            // Only hint items receive a price here; an item with no known details keeps whatever
            // the dialog shows.
            for (InAppItem inAppItem : InAppBillingManager.getHintsInAppItems()) {
                SkuDetails skuDetails = mBillingService.getSkuDetails(inAppItem.getProductId());
                if (skuDetails != null) {
                    storeDialog.setPrice(inAppItem.getProductId(), skuDetails.priceText);
                }
            }
        }
    }

    @Override
    public void onInAppSelected(InAppItem inAppItem) {
        mBillingService.purchase(this, inAppItem.getProductId());
    }

    @Override
    public void onProductPurchased(String productId) {
        // A product that matches no hint item credits nothing here, yet it still counts below as
        // paid and as a purchase event; for example, a 10-hint item credits 10 and toasts that
        // amount.
        for (InAppItem inAppItem : InAppBillingManager.getHintsInAppItems()) {
            if (inAppItem.getProductId().equals(productId)) {
                PlayerManager.creditIndication(inAppItem.getValue());
                Toast.makeText(this, getString(R.string.ntf_common_credit_indication_format, inAppItem.getValue()), Toast.LENGTH_SHORT).show();
            }
        }

        InAppBillingManager.setPaidUser();
        AppEventFacebookManager.sendPurchaseEvent(this, productId, InAppBillingManager.getCurrency(productId),
                InAppBillingManager.getPrice(productId), AppManager.getCurrentLocation());

        // The refresh comes last so the display includes any hints just credited.
        updateIndicationsUI();
    }

    @Override
    public void onPurchaseFailed(String productId) {
        Toast.makeText(this, getString(R.string.ntf_purchase_failed), Toast.LENGTH_SHORT).show();
    }

    /* Sharing from the "more hints" dialog */

    private String getNoIndicationsShareUrl() {
        // The link shared is the store page of this app's own package.
        return String.format(STORE_URL_FORMAT, getPackageName());
    }

    private String getNoIndicationsShareImageUrl() {
        return String.format(URLFactory.TWITTER_IMAGE_NI_URL_FORMAT, SettingsManager.getLocaleSelected().getIso());
    }

    @Override
    public void onFacebookShareStoreClicked() {
        // Whether the share earns hints is decided at click time by AppManager; the amount is the
        // no-indications popup value.
        postOnFacebook(getNoIndicationsShareUrl(), getNoIndicationsShareImageUrl(), getString(R.string.share_no_indications_title),
                getString(R.string.share_no_indications_content), SHARE_REF_NO_INDICATIONS,
                AppManager.canRewardedShare(), ProfileManager.getRewardedIndicationsPerShareNoIndicationsPopup());
    }

    @Override
    public void onTwitterShareStoreClicked() {
        postOnTwitter(getNoIndicationsShareUrl(), getNoIndicationsShareImageUrl(), getString(R.string.share_no_indications_title),
                AppManager.canRewardedShare(), ProfileManager.getRewardedIndicationsPerShareNoIndicationsPopup());
    }

    @Override
    public void onVkShareStoreClicked() {
        postOnVk(getNoIndicationsShareUrl(), getNoIndicationsShareImageUrl(), getString(R.string.share_no_indications_title),
                getString(R.string.share_no_indications_content),
                AppManager.canRewardedShare(), ProfileManager.getRewardedIndicationsPerShareNoIndicationsPopup());
    }

    @Override
    public void onStoreIndicationButtonClicked() {
        showStore();
    }

    @Override
    public void onNativeActionSelected(NativeAction nativeAction) {
        // Starting the action stores it as started, so getNativeActionToOffer will not offer it
        // again.
        NativeActionManager.startNativeAction(this, nativeAction);
    }
}
