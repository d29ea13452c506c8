package com.jaldera.carball;

import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

/**
 * In-app purchases through Google Play billing. Unity is told each outcome with
 * PurchaseSuccessFromAndroid or PurchaseFailedFromAndroid and the SKU.
 */
public class PurchaseHelper implements BillingProcessor.IBillingHandler {
	public String[] coinSkus;
	private final MainActivity activity;
	private BillingProcessor billing;
	private String sku;

	public PurchaseHelper(MainActivity activity) {
		this.activity = activity;
	}

	public void createBilling() {
		if (billing == null) {
			billing = new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
		}
	}

	public void callBilling(String sku) {
		this.sku = sku;
		// false when there is no store, or billing is not set up yet
		if (!billing.purchase(activity, sku)) {
			UnityPlayer.UnitySendMessage("Platform", "PurchaseFailedFromAndroid", sku);
		}
	}

	public boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
		return billing != null && billing.handleActivityResult(requestCode, responseCode, intent);
	}

	public void onDestroy() {
		if (billing != null) {
			billing.release();
			billing = null;
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Log.i("tag", "purchased " + productId);
		// Coins are consumable, so they can be bought again.
		if (Arrays.asList(coinSkus).contains(productId)) {
			billing.consumePurchase(productId);
		}
		UnityPlayer.UnitySendMessage("Platform", "PurchaseSuccessFromAndroid", productId);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		Log.i("tag", "billing error " + errorCode);
		UnityPlayer.UnitySendMessage("Platform", "PurchaseFailedFromAndroid", sku);
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingInitialized() {
	}
}
