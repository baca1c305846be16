package com.renlavel.themes;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.AccountActivity;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.CenteringImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemePreviewFragment extends Fragment {

	protected static final String LOG_TAG = ThemePreviewFragment.class
			.getSimpleName();
	/**
	 * Theme "i" values whose tablet background is scaled from the top center instead of the
	 * default centering.
	 */
	List<String> imagesTopFocused = Arrays.asList("eagle", "toucan",
			"penguin", "dolphin", "snowboarding");

	/**
	 * The object is kept as a JSON string because a Bundle cannot hold a JSONObject, and arguments
	 * are restored when the fragment is recreated.
	 */
	public static ThemePreviewFragment newInstance(JSONObject themeobj) {
		ThemePreviewFragment f = new ThemePreviewFragment();

		// Supply the theme object as an argument.
		Bundle args = new Bundle();
		args.putString("themeobj", themeobj.toString());
		f.setArguments(args);

		return f;
	}

	/**
	 * Shared by the click handlers and the async task; filled in onCreateView or lazily by
	 * initThemeObj.
	 */
	JSONObject themeobj;
	/**
	 * The "Applying Theme" spinner; set when Apply is tapped and dismissed in
	 * SetCurrentTheme.onPostExecute.
	 */
	SpinnerDialogFragment frag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.theme_preview_layout,
				container, false);
		Bundle arguments = getArguments();
		try {

			// With no arguments, the inflated layout is returned unchanged and no handlers are
			// attached.
			if (arguments != null) {
				themeobj = new JSONObject(getArguments().getString("themeobj"));
				final CenteringImageView theme_back_preview = (CenteringImageView) v
						.findViewById(R.id.thm_back_preview);
				// On tablets "sbg" is only fetched through the helper, not bound to a view, while
				// "mbg" is displayed; phones display "sbg".
				if (BrasatoUtils.isTablet(getActivity())) {
					CustUrlImageViewHelper.loadUrlDrawable(v.getContext(),
							themeobj.optString("sbg"));
					// opt returns an Object, so this matches only when "i" is a string equal to
					// one of the listed names.
					if (imagesTopFocused.contains(themeobj.opt("i"))) {
						theme_back_preview.setScaleTopCenter();
					}
					CustUrlImageViewHelper.setUrlDrawable(theme_back_preview,
							themeobj.optString("mbg"));
				} else {
					CustUrlImageViewHelper.setUrlDrawable(theme_back_preview,
							themeobj.optString("sbg"));
				}

				TextView thm_title_txt = (TextView) v
						.findViewById(R.id.thm_title_txt);
				thm_title_txt.setText(themeobj.optString("sd"));
				// "thx" is a hex color without the leading "#", so it is prefixed here; if it is
				// absent the title is white.
				thm_title_txt.setTextColor(Color.parseColor("#"
						+ themeobj.optString("thx", "FFFFFF")));

				if (!BrasatoUtils.isBlankStringAttribute(themeobj, "ld")) {
					TextView thm_long_description = (TextView) v
							.findViewById(R.id.thm_long_description);
					thm_long_description.setText(themeobj.optString("ld"));
					thm_long_description.setVisibility(View.VISIBLE);
					thm_long_description.setTextColor(Color.WHITE);
				}
				Button thm_title_purchase = (Button) v
						.findViewById(R.id.thm_title_purchase);
				thm_title_purchase.setBackgroundDrawable(App
						.getPrimaryThemeHexTouchable(themeobj));
				thm_title_purchase.setTextColor(Color.WHITE);
				// A non-blank "iap" makes the theme paid. It can be applied when renewal_dt is set
				// or when ThemeStore records it as purchased, otherwise it shows the buy button.
				// For example, with "iap" set, a blank renewal_dt and no purchase record, the
				// button becomes the buy button.
				if (!BrasatoUtils.isBlankStringAttribute(themeobj, "iap")) {
					if (BrasatoUtils.isBlankString(UsersStore.renewal_dt)) {
						boolean isPurchased = ThemeStore.isThemePurchased(
								v.getContext(), themeobj.optString("i"));
						if (isPurchased) {
							setButtonToApplyTheme(thm_title_purchase);
						} else {
							setButtonToBuyTheme(thm_title_purchase);

						}
					} else {
						setButtonToApplyTheme(thm_title_purchase);
					}
				} else {
					// Free themes are always applied; the label switches to "FREE" only when the
					// ads check reports true.
					if (AdsActivity.hasAds(v.getContext())) {
						setButtonToApplyTheme(thm_title_purchase);
						thm_title_purchase.setText("FREE");
					} else {
						setButtonToApplyTheme(thm_title_purchase);
					}
				}
				View thm_preview_primary_color_layout = v
						.findViewById(R.id.thm_preview_primary_color_layout);
				thm_preview_primary_color_layout.setBackgroundColor(Color
						.parseColor("#" + themeobj.optString("phx", "1e82b4")));

				Button thm_preview_image_button = (Button) v
						.findViewById(R.id.thm_preview_image_button);
				// Either "mpv" or "lpv" reveals the button, but the click below reads only "mpv"
				// and "tpv".
				if (!BrasatoUtils.isBlankStringAttribute(themeobj, "mpv")
						|| !BrasatoUtils
								.isBlankStringAttribute(themeobj, "lpv")) {
					thm_preview_image_button.setVisibility(View.VISIBLE);
					thm_preview_image_button
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									initThemeObj();
									String imgurl = themeobj
											.optString("mpv");
									// "tpv" replaces "mpv" only on tablets and only when it is
									// non-blank.
									if (BrasatoUtils.isTablet(v.getContext())
											&& !BrasatoUtils
													.isBlankStringAttribute(
															themeobj, "tpv")) {
										imgurl = themeobj
												.optString("tpv");
										if (App.isDebug)
											Log.d(LOG_TAG, "using tablet image");
									}

									Intent intent = new Intent(
											v.getContext(),
											ThemeImagePreviewActivity.class);
									if (App.isDebug)
										Log.d(LOG_TAG,
												"ThemeImagePreviewActivity loading:"
														+ imgurl);
									intent.putExtra("url", imgurl);
									intent.putExtra("title", "Previewing "
											+ themeobj.optString("sd"));
									NavDialogUtils.openActivity(
											(Activity) v.getContext(), intent);
								}
							});
				}
				TextView thm_image_copyright = (TextView) v
						.findViewById(R.id.thm_image_copyright);
				if (!BrasatoUtils.isBlankStringAttribute(themeobj, "crdb")) { // thm_image_copyright
																				// Description
					thm_image_copyright
							.setText(themeobj
									.optString("crdb"));
					thm_image_copyright.setVisibility(View.VISIBLE);
					thm_image_copyright.setClickable(true);
					if (!BrasatoUtils.isBlankStringAttribute(themeobj,
							"crdu")) {// thm_image_copyright_URl
						thm_image_copyright
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Opens "crdu" in whatever app handles ACTION_VIEW for
										// that URI.
										Intent browserIntent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(themeobj
																.optString("crdu")));
										v.getContext().startActivity(
												browserIntent);
									}
								});

					}
				}
				RelativeLayout thm_preview_upgrade_layout = (RelativeLayout) v
						.findViewById(R.id.thm_preview_upgrade_layout);
				// The upgrade banner appears only when the ads check is true, and tapping it opens
				// the account screen with the "fromthemeswantstopay" flag.
				if (!AdsActivity.hasAds(v.getContext())) {
					thm_preview_upgrade_layout.setVisibility(View.GONE);
				} else {
					thm_preview_upgrade_layout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											v.getContext(),
											AccountActivity.class);
									intent.putExtra("fromthemeswantstopay",
											true);
									NavDialogUtils.openActivity(
											(Activity) v.getContext(), intent);

								}
							});
				}
			}
		} catch (JSONException e) {
			// A parse failure here leaves the layout partly filled, and the view is still
			// returned.
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Replaces any listener already on the button, so this and setButtonToBuyTheme decide its
	 * final behavior.
	 */
	void setButtonToApplyTheme(Button thm_title_purchase) {
		thm_title_purchase.setText("Apply");
		thm_title_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				// Stored in the field rather than a local so the task can dismiss it when it
				// finishes.
				frag = SpinnerDialogFragment.newInstance(null,
						"Applying Theme");
				frag.show(ft, "dialog");
				initThemeObj();
				if (App.isDebug)
					Log.d(LOG_TAG, "Setting current theme:"
							+ themeobj.optString("sd"));
				// The theme is passed as a string and parsed again inside the task.
				new SetCurrentTheme((FragmentActivity) getActivity())
						.execute(themeobj.toString());

			}
		});

	}

	/**
	 * The label and the click action are chosen separately. When App.isAmazon is set, the click
	 * opens the account screen with "fromthemepreviewwantstopay". Otherwise the theme goes to the
	 * host activity.
	 */
	void setButtonToBuyTheme(Button thm_title_purchase) {
		if (App.isAmazon) {
			thm_title_purchase.setText("Get Premium");
		} else if (App.isSamsung) {
			thm_title_purchase.setText("$0.99");
		} else {
			thm_title_purchase.setText("$0.99");
		}

		if (App.isAmazon) {
			thm_title_purchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							AccountActivity.class);
					intent.putExtra("fromthemepreviewwantstopay", true);
					NavDialogUtils.openActivity((Activity) v
							.getContext(), intent);
				}
			});
		} else {

			thm_title_purchase.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initThemeObj();
					((ThemePreviewAbstractActivity) getActivity())
							.launchPurchaseTheme(themeobj);
				}
			});
		}
	}

	/**
	 * Parses the arguments again only when themeobj is null. A JSONException is swallowed and
	 * leaves themeobj null. Click handlers call this before they read the field.
	 */
	void initThemeObj() {
		if (themeobj == null) {
			try {
				themeobj = new JSONObject(getArguments().getString("themeobj"));
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns "SUCCESS" on an HTTP 200, the client's message for any other status, and null when
	 * parsing, I/O or network errors are caught.
	 */
	public class SetCurrentTheme extends AsyncTask<String, Void, String> {

		private FragmentActivity myCtx;

		public SetCurrentTheme(FragmentActivity ctx) {
			myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... args) {

			// args[0] is the theme object as a JSON string.
			try {
				RestClient httpclient = new RestClient();

				JSONObject themeobj = new JSONObject(args[0]);
				// The theme is saved locally before the request, so it stays current even if the
				// server call fails.
				ThemeStore.setCurrentTheme(myCtx, themeobj);
				// The endpoint is syncUri + "themes/" + the theme's "i" + "/current". The body
				// carries "av" from getVersion and "di" from getDeviceId.
				HttpPost httpost = new HttpPost(App.syncUri + "themes/"
						+ themeobj.optString("i") + "/current");
				httpost.setHeader("Authorization", "OAuth "
						+ UsersStore.getUserToken(myCtx));
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				JSONObject jsonobj = new JSONObject();
				jsonobj.put("av", BrasatoUtils.getVersion(myCtx));
				jsonobj.put("di", UsersStore.getDeviceId(myCtx));
				StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");

				httpost.setEntity(se);
				if (App.isDebug)
					Log.d(LOG_TAG, "sending request:" + httpost.getURI());
				new DroidClient(myCtx).executeRequest(httpclient, httpost);
				if (httpclient.getStatusCode() == 200) {
					final JSONObject jr = new JSONObject(
							httpclient.getResponse());

					if (App.isDebug)
						Log.d(LOG_TAG, "Updating Info:"
								+ httpclient.getResponse());
					// Only the "pur" array from the response is kept as the stored purchase list.
					ThemeStore.savePurchased(myCtx,
							jr.optJSONArray("pur"));

					App.getTracker(myCtx).trackCommerce(
							myCtx,
							System.currentTimeMillis() + "",
							"Purchase Theme",
							themeobj.optString("i"),
							"Themes",
							0.7);
					App.getTracker(myCtx).trackEvent(myCtx,
							"Themes", "Purchase", "Success", 1L);

					return "SUCCESS";
				} else {
					return httpclient.getMessage();

				}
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
			// Runs on the UI thread whatever the result. The spinner is dismissed allowing state
			// loss, so it works even after the activity has saved its state, and the reload is
			// triggered even when the request failed.
			if (frag != null)
				frag.dismissAllowingStateLoss();
			BrasatoUtils.showDefaultForceReload(myCtx);

		}
	}

}
