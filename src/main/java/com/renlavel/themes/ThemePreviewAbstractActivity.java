/*
 * Shows a theme preview fragment and, when the theme JSON has an "iap" product id and App.isAmazon
 * is off, binds the in-app billing service so the theme can be bought. Once bound, a background
 * scan of owned purchases records unrecorded theme purchases on the server and consumes ones
 * already recorded. A purchase starts in launchPurchaseTheme, through billing with request code
 * 1001 or through a web view. onActivityResult checks the result and runs SetPurchasedTheme, which
 * posts to the sync server, saves the returned purchase list and then consumes the token. mService
 * is shared by all of these and stays null until the binding connects.
 */
package com.renlavel.themes;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.googiabv3.IabHelper;
import com.renlavel.googiabv3.Security;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemePreviewAbstractActivity extends AdsActivity {

	public static final String LOG_TAG = ThemePreviewAbstractActivity.class
			.getName();

	/**
	 * Found again by the "frag" tag after recreation, so a restored fragment is reused instead of
	 * added twice.
	 */
	ThemePreviewFragment frag;
	/**
	 * Null until onServiceConnected and again after a disconnect; launchPurchaseTheme checks it
	 * through IabHelper.isBillingSupported, while the background tasks call it directly.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	/**
	 * Parsed from the "themeobj" intent extra in setupContent; purchases recorded from the restore
	 * scan also send this object.
	 */
	JSONObject themeobj;
	/**
	 * Bought instead of the theme's "iap" product when App.isLocal, and the only sku whose
	 * signature check is skipped.
	 */
	String testProductId="android.test.purchased";

	void setupContent(Bundle savedInstanceState) {
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		setCustomActionBarTitle("Theme Preview");

		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// by tag before a new one is made.
		if (savedInstanceState != null) {
			frag = (ThemePreviewFragment) getSupportFragmentManager()
					.findFragmentByTag("frag");
		}
		if (frag == null) {
			frag = new ThemePreviewFragment();
			frag.setArguments(getIntent().getExtras());

		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// An attached fragment is only shown; a new one is added under the "frag" tag so the
		// lookup above finds it next time.
		if (frag.isAdded()) {
			fragmentTransaction.show(frag);
		} else {
			fragmentTransaction.remove(frag);
			fragmentTransaction.add(R.id.main_content, frag, "frag");

		}
		fragmentTransaction.commit();

		// A JSONException skips tracking and billing setup, but onAdsResume below still runs.
		try {
			themeobj = new JSONObject(getIntent().getStringExtra("themeobj"));
			App.getTracker(this).trackPageView(
					"/themes/" + themeobj.getString("i") + "/preview");

			// Binds only for a non-blank "iap" product id with isAmazon off; otherwise mService
			// stays null and purchases take the web view path.
			if (!App.isAmazon && !BrasatoUtils.isBlankStringAttribute(themeobj, "iap")) {

				mServiceConn = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mService = null;
					}

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						mService = IInAppBillingService.Stub
								.asInterface(service);
						// The restore scan starts here because it needs the bound mService.
						new ConsumeAnyPurchasedThemes().execute();
					}
				};

				bindService(new Intent(
						"com.android.vending.billing.InAppBillingService.BIND"),
						mServiceConn, Context.BIND_AUTO_CREATE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		onAdsResume();

	}

	/**
	 * Uses billing only when neither store flag is set and billing is supported; otherwise opens
	 * PayForThemeWebViewActivity with the theme JSON. Both paths log the same page view and event.
	 */
	void launchPurchaseTheme(JSONObject themeobj){
		if (!App.isAmazon && !App.isSamsung && IabHelper.isBillingSupported(this, mService)) {

			String productId = themeobj.optString("iap");

			try {

				Bundle buyIntentBundle = null;
				// The user token is sent as the developer payload; onActivityResult and the
				// restore scan compare it with the current token before recording anything.
				if (App.isLocal) {
					buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
							testProductId, "inapp", UsersStore.getUserToken(this));
				} else {
					buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
							productId, "inapp", UsersStore.getUserToken(this));
				}
				
				
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				// Request code 1001 ties this launch to the check in onActivityResult.
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						1001, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));

				

				App.getTracker(this).trackPageView("/purchaseTheme");
				App.getTracker(this).trackEvent("Themes",
						themeobj.optString("i"), "purchase-click", (long) 1);

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		} else {

			Intent payForThemeIntent = new Intent(this,
					PayForThemeWebViewActivity.class);
			payForThemeIntent.putExtra("title", "store.example/purchaseTheme");
			payForThemeIntent.putExtra("themeobj", themeobj.toString());
			NavDialogUtils.openActivityFromBottom(this, payForThemeIntent);

			
			App.getTracker(this).trackPageView("/purchaseTheme");
			App.getTracker(this).trackEvent("Themes",
					themeobj.optString("i"), "purchase-click", (long) 1);

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while connected; after a disconnect mService is null and no unbind is made.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only the 1001 purchase launch; a missing RESPONSE_CODE reads as 0, which counts
		// as success.
		if (requestCode == 1001 && data != null) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == RESULT_OK && responseCode == 0) {

				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					boolean skipV = false;

					// Local builds skip signature checks for the test product only; any other sku
					// is still verified.
					if (App.isLocal && sku.equals(testProductId)) {
						skipV = true;
					}

					if (App.isDebug) {
						Log.d(LOG_TAG, "Purchased:" + sku);
					}
					// Verify the purchase signature on the client
					if (skipV || Security.verifyPurchase(
							"123456", purchaseData,
							dataSignature)) {

						// The payload must equal the current user token, so a purchase made under
						// another token is logged and not recorded.
						if (jo.getString("developerPayload").equals(
								UsersStore.getUserToken(this))) {
							// make call to our server to record the theme
							// purchase only after device verification

							new SetPurchasedTheme().execute(
									themeobj.toString(),
									jo.getString("purchaseToken"), "setCurrent");
						} else {
							Log.e(LOG_TAG,
									"Developer verification failed...make sure they're on same device they purchased from...");
						}

					} else {
						Log.e(LOG_TAG, "Signature verification failed....");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				if (App.isDebug) {
					Log.d(LOG_TAG,
							"something failed on google payments...most likely payment was cancelled");
				}

			}
		}
	}

	// Restores theme purchases not yet recorded and consumes those already recorded
	private class ConsumeAnyPurchasedThemes extends
			AsyncTask<String, Void, String> {

		/**
		 * Asks billing for owned "inapp" items, then walks the returned lists by index, recording
		 * or consuming each theme purchase found.
		 */
		@Override
		protected String doInBackground(String... arg0) {

			try {

				if (App.isDebug) {
					Log.d(LOG_TAG, "ConsumeAnyPurchasedThemes ");
				}

				Bundle ownedItems = mService.getPurchases(3, getPackageName(),
						"inapp", null);

				// Any non-zero response code ends the scan with nothing processed.
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems
							.getStringArrayList("INAPP_DATA_SIGNATURE");

					String ownedSkusLog;

					if (ownedSkus != null) {
						ownedSkusLog = ownedSkus.toString();
						if (App.isDebug) {
							Log.d(LOG_TAG, "Owned Purchases: " + ownedSkusLog);
						}
					} else {
						if (App.isDebug) {
							Log.d(LOG_TAG, "No Owned SKUS");
						}
					}
					// The data, sku and signature lists are read in parallel: index i of each
					// describes the same purchase.
					for (int i = 0; i < purchaseDataList.size(); i++) {
						String purchaseData = purchaseDataList.get(i);
						String sku = ownedSkus.get(i);
						String signature = null;
						JSONObject pd = new JSONObject(purchaseData);
						boolean skipV = false;

						if (signature == null && App.isLocal && sku.equals(testProductId)) {
							skipV = true;
						} else {
							if (signatureList != null) {
								signature = signatureList.get(i);
							}
						}
						
						// Only skus starting with "theme." (or the test sku in local builds) are
						// handled; other owned items are left alone.
						if (sku.startsWith("theme.") || (App.isLocal && sku.equals(testProductId))) {
							if (App.isDebug) {
								Log.d(LOG_TAG, "Unconsumed Theme!!!"
										+ pd.toString());
							}

							// A theme missing from ThemeStore is verified and recorded with
							// "setPurchased", so no forced reload follows; a stored one has its
							// token consumed straight away.
							if (!ThemeStore.isThemePurchased(
									ThemePreviewAbstractActivity.this, sku)) {
								// Verify the purchase signature on the client

								if (skipV || Security.verifyPurchase("123456",
										purchaseData, signature)) {

									if (pd.getString("developerPayload")
											.equals(UsersStore
													.getUserToken(ThemePreviewAbstractActivity.this))) {
										App.getTracker(ThemePreviewAbstractActivity.this).trackEvent("InApp", "ThemePurchase", "Restored!");
										new SetPurchasedTheme().execute(
												themeobj.toString(),
												pd.getString("purchaseToken"),
												"setPurchased");

									} else {
										if (App.isDebug) {
											Log.d(LOG_TAG,
													"Developer verification failed...make sure they're on same device they purchased from...");
										}
									}
								} else {
									if (App.isDebug) {
										Log.d(LOG_TAG,
												" Signature verification failed....");
									}

								}
							} else {
								
								//We have already processed this theme. No need to do so again from restore process
								new ConsumePurchaseTask().execute(pd
										.getString("purchaseToken"));
							}
						}

					}
				}

				return "";
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "";
		}
	}

	public class ConsumePurchaseTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			if (App.isDebug) {
				Log.d(LOG_TAG, "ConsumePurchaseTask -" + arg0[0]);
			}

			// Consuming the token makes the same sku purchasable again.
			String purchaseToken = arg0[0];
			try {
				mService.consumePurchase(3, getPackageName(), purchaseToken);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "";

		}
	}

	public class SetPurchasedTheme extends AsyncTask<String, Void, String> {

		/**
		 * Set from the third argument in doInBackground and read in onPostExecute; only the
		 * "setCurrent" mode passed by onActivityResult makes it true.
		 */
		boolean setCurrent=false;
		@Override
		protected String doInBackground(String... args) {

			try {

				RestClient httpclient = new RestClient();
				JSONObject themeobj = new JSONObject(args[0]);
				String purchaseToken = args[1];
				setCurrent=args[2].equals("setCurrent");

				// mark the theme as current before the server call returns
				ThemeStore.setCurrentTheme(ThemePreviewAbstractActivity.this,
						themeobj);

				// Posts to syncUri + "themes/<i>/purchase" with the user token as the OAuth header
				// and a body of app version, device id and the setCurrent flag.
				HttpPost httpost = new HttpPost(App.syncUri
						+ "themes/" + themeobj.optString("i") + "/purchase");
				httpost.setHeader("Authorization", "OAuth "
						+ UsersStore
								.getUserToken(ThemePreviewAbstractActivity.this));
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				JSONObject jsonobj = new JSONObject();
				jsonobj.put("av",
						BrasatoUtils
								.getVersion(ThemePreviewAbstractActivity.this));
				jsonobj.put("di",
						UsersStore
								.getDeviceId(ThemePreviewAbstractActivity.this));
				jsonobj.put("sc", setCurrent);
				
				StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
				httpost.setEntity(se);
				if (App.isDebug) {
					Log.d(LOG_TAG,
							"sending request:"
									+ httpost.getURI());
				}
				new DroidClient(ThemePreviewAbstractActivity.this)
						.executeRequest(httpclient, httpost);
	
				// On a non-200 status the server message is returned before saving or consuming,
				// so the purchase stays owned in billing.
				if (httpclient.getStatusCode() != 200) {

					return httpclient.getMessage();
				}

				JSONObject jr = new JSONObject(httpclient.getResponse());
				if (App.isDebug) {
					Log.d(LOG_TAG, "Updating Info:" + httpclient.getResponse());
				}

				// Stores the "pur" array from the server reply as the saved purchase list.
				ThemeStore.savePurchased(ThemePreviewAbstractActivity.this,
						jr.optJSONArray("pur"));

				if (purchaseToken != "") {
					// now we should consume the item in google play
					new ConsumePurchaseTask().execute(purchaseToken);
				}

				// "SUCCESS" on success and null after any caught exception; onPostExecute ignores
				// the result either way.
				return "SUCCESS";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException e) {
				e.printStackTrace();
			} catch (DroidClient.NoNetworkException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The reload runs for purchases from onActivityResult even when the server call
			// failed, since only setCurrent is checked.
			if (setCurrent==true)
				BrasatoUtils
				.showDefaultForceReload(ThemePreviewAbstractActivity.this);

		}
	}

}
