/*
 * Decides whether and how an activity shows an ad, based on the ad session info in
 * UserStore.adInfo. hasAdsFor and shouldShowAd gate the work, and loadAds picks a path from the
 * configured network list. When that list is empty, the code falls back to an image ad from the
 * session or the current theme and tracks impressions and clicks through SyncManager. Each load
 * path reports its outcome by calling empty hooks such as onAdShown and onNoAdsLoaded, and both
 * onAdShown and onAdsHidden end in onAdsCleared. loadAds and onResumeAds look up views by id, so
 * the content view must be set first.
 */
package com.renlavel;

import app.planner.ThemeStore;
import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;

import app.sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends BaseActivity {
    protected boolean hasAds = false;
    static boolean debugAds;
    static boolean mopubDebug;
    /**
     * These values are what shouldShowAd compares adMode against.
     */
    public static int modeNone=0;
    public static int modeAdaptive=1;
    public static int modePortrait=2;
    public static boolean adsForced;



    /**
     * 0 equals modeNone, so by default shouldShowAd returns true for every orientation and screen
     * size.
     */
    int adMode = 0;

    boolean adsLoaded = false;

    ImageView adImage ;
    String adId;
    String clientId;
    String clickUrl;
    /**
     * The field is static, so sponsor info loaded by one activity is visible to every AdsActivity
     * until the next fallback load resets it.
     */
    static JSONObject sponsorInfo;


    public static boolean hasAdsFor(Context ctx) {
        boolean result=false;
        JSONObject adInfo = UserStore.adInfo;
        // The session is reloaded once when no ad info is cached. If it is still null afterwards,
        // the result stays false.
        if (adInfo == null) {
            UserStore.loadSession(ctx);
            adInfo = UserStore.adInfo;
        }
        // Ads count only when "si" is absent or JSON null, and either "ntwk" is a non-empty array
        // or "ci" is a non-empty string. For example, {"ntwk":["a"]} gives true, {"ci":""} gives
        // false, and any object with a non-null "si" gives false.
        if (adInfo != null && adInfo.isNull("si") ) {
            JSONArray nets = adInfo.optJSONArray("ntwk");
            if (nets != null && adInfo.optJSONArray("ntwk").length() > 0)  {
                result = true;
            } else if (!adInfo.isNull("ci") && !"".equals(adInfo.optString("ci"))) {
                result = true;
            }
        }
        if (App.debugLogging && debugAds) Log.d("AdsActivity", "hazAds returning:" +  result);
        return result;
    }


    private void fitAdContainer(View v) {
        // line is always false here, so the container gets the fixed max_ad_height rather than
        // wrap-content.
        fitAdContainerFrom(v,false);
    }

    private void fitAdContainerFrom(View v, boolean line) {
        // The search starts at v's parent. If that parent is a LinearLayout or RelativeLayout,
        // ad_view_container gets matching layout params: full width, with either wrap-content
        // height or the max_ad_height dimension. Otherwise the search continues from the
        // grandparent.
        View o = (View) v.getParent();
        final ViewGroup.LayoutParams params ;
        if (o instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) this.findViewById(R.id.ad_view_container);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, line ? ViewGroup.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(R.dimen.max_ad_height));
            vg.setLayoutParams((LinearLayout.LayoutParams) params);
        } else if (o instanceof RelativeLayout) {
            ViewGroup vg = (ViewGroup) this.findViewById(R.id.ad_view_container);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, line ? ViewGroup.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(R.dimen.max_ad_height));
            vg.setLayoutParams((RelativeLayout.LayoutParams) params);
        } else if (o.getParent() != null && o.getParent() instanceof View) {
            fitAdContainerFrom((View) o.getParent(), line);
        }
    }

    private boolean shouldShowAd(int mode) {
        // modeNone always passes, modePortrait passes only in portrait, and modeAdaptive also
        // passes in landscape on large or xlarge screens. Any other mode fails. For example,
        // adaptive mode on a normal-size screen in landscape returns false.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return mode==modeNone || ( mode ==  modePortrait  ? getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT : (
                (mode == modeAdaptive) &&
                (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ) ) );

    }

    public void onAdsReady() {

    }

    /**
     * Fires the ad hooks one after another and then hides the ad container.
     */
    public void hideAllAds() {
        onNoAdsLoaded();
        onAdShown();
        onAdsReady();
        onAdsSkipped();
        onAdsHidden();
        ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_view_container);
        adLayout.setVisibility(View.GONE);
    }

    public void onNoAdsLoaded() {

    }

    void onAdsSkipped() {

    }

    void onAdsHidden() {
        onAdsCleared();
    }

    void onAdsCleared() {
    }

    private void loadAdmob() {
        if (App.debugLogging&&debugAds) Log.d("AdsActivity","Loading Admob");
        return ;
    }

    String[] localNetworksOverride = null ;

    // Falls back to the ad delivered with the session info when no ad network is configured
    private void loadBrasatoAd() {
        // UserStore.adInfo is read directly, so callers must first check that it is non-null, as
        // loadAds and onResumeAds do. Resetting sponsorInfo keeps a sponsor from an earlier load
        // from carrying over.
        sponsorInfo = null;
        // Without an ad id, a client id and an "hp" object there is nothing to show, so the image
        // is hidden and the no-ads hooks fire.
        if (AppUtils.isBlank(UserStore.adInfo.optString("ai")) || AppUtils.isBlank(UserStore.adInfo.optString("ci")) || UserStore.adInfo.optJSONObject("hp") == null) {
            if (adImage != null) adImage.setVisibility(View.GONE);
            onNoAdsLoaded();
            onAdShown();
            if (App.debugLogging) Log.d("AdsActivity", "Not showing any ads");
        } else {
            if (App.debugLogging&&debugAds) Log.d("AdsActivity", "We've got an brasato ad to fallback to");
            clientId = UserStore.adInfo.optString("ci");
            adId = UserStore.adInfo.optString("ai");
            sponsorInfo = UserStore.adInfo.optJSONObject("si");
            JSONObject theme =  ThemeStore.loadCurrentTheme(this);
            // A theme ad with a non-empty image URL takes priority over the session's "hp" ad.
            // This path tracks no impression and no click.
            if (this.adImage != null && theme != null && theme.optJSONObject("adi") != null && !theme.optJSONObject("adi").optString("i").equals("")) {
                JSONObject finalAdObj = theme.optJSONObject("adi");
                Picasso.with(this).load(finalAdObj.optString("i"))
                        .into(adImage);
                adImage.setVisibility(View.VISIBLE);
                onAdShown();
                // The theme ad's JSON is stored as a string in the view's tag, and the click
                // handler parses the ad from the clicked view. A parse failure is only printed.
                adImage.setTag(finalAdObj.toString());
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pressAdObjSTR = (String) v.getTag();
                        try {
                            JSONObject pressAdObj = new JSONObject(pressAdObjSTR);
                            // If "sp" is true, school details open for "ss". Otherwise a non-empty
                            // "u" opens in a browser, and with neither the click does nothing.
                            if (pressAdObj.optBoolean("sp")) {
                                ActivityNavigator.openSchoolDetails(AdsActivity.this, null, pressAdObj.optString("ss"));
                            } else if (!pressAdObj.optString("u").equals("")) {
                                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(pressAdObj.optString("u")));
                                v.getContext().startActivity(openBrowser);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                JSONObject displayAd = UserStore.adInfo.optJSONObject("hp");
                // The session ad needs a non-blank image URL and an adImage view. If either is
                // missing, the no-ads hooks fire instead.
                if (!AppUtils.isBlank(displayAd.optString("i")) && this.adImage != null) {
                    Picasso.with(this).load(displayAd.optString("i"))
                            .into(adImage);
                    // The impression is tracked as unauthenticated when the user token is blank,
                    // and with the token otherwise.
                    if (AppUtils.isBlank(UserStore.getUserToken(AdsActivity.this))) {
                        SyncManager.trackUnauthImpression(AdsActivity.this, clientId, adId);
                    } else {
                        SyncManager.trackImpression(AdsActivity.this, UserStore.getUserToken(AdsActivity.this), clientId, adId);
                    }
                    adImage.setVisibility(View.VISIBLE);
                    onAdShown();
                    // With neither a URL nor sponsor info, the image stays visible but gets no
                    // click listener here.
                    if (AppUtils.isBlank(displayAd.optString("u")) && sponsorInfo == null) return;
                    clickUrl = displayAd.optString("u");
                    adImage.setClickable(true);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click is tracked the same way as the impression before any
                            // navigation happens.
                            if (AppUtils.isBlank(UserStore.getUserToken(v.getContext()))) {
                                SyncManager.trackUnauthClick(v.getContext(), clientId, adId);
                            } else {
                                SyncManager.trackClick(v.getContext(), UserStore.getUserToken(v.getContext()), clientId, adId);
                            }
                            // sponsorInfo is static and may have been cleared by a later fallback
                            // load, so it is read again from the session when it is null.
                            if (sponsorInfo == null) {
                                sponsorInfo = UserStore.adInfo.optJSONObject("si");
                            }
                            // A sponsor with "sp" set to true and an "s" entry wins over the click
                            // URL.
                            if (sponsorInfo != null && sponsorInfo.optBoolean("sp", false) && sponsorInfo.has("s")) {
                                ActivityNavigator.openSchoolDetails(AdsActivity.this, null, sponsorInfo.optString("s"));
                            } else if (!AppUtils.isBlank(clickUrl)) {
                                // clickUrl may be blank when only sponsor info exists but lacks
                                // "sp" or "s"; then no browser is opened.
                                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                                v.getContext().startActivity(openBrowser);
                            }
                        }
                    });
                } else {
                    if (adImage != null) adImage.setVisibility(View.GONE);
                    onNoAdsLoaded();
                    onAdShown();
                    if (App.debugLogging) Log.d("AdsActivity", "Not showing any ads");
                }
            }

        }
    }

    /**
     * Holds the network list from the last loadAds call that found one. While debug logging is on,
     * localNetworksOverride can replace it.
     */
    JSONArray networks = null;


    void onAdShown() {
        onAdsCleared();
    }


    private void loadTestAds() {
    }

    /**
     * Fires onAdShown, onNoAdsLoaded, onAdsReady and onAdsSkipped in that order, without loading
     * any ad view.
     */
    private void loadMopubAds() {
        onAdShown();
        onNoAdsLoaded();
        onAdsReady();
        onAdsSkipped();
    }

    public void loadAds() {
        // adImage is looked up again on each call. A missing view leaves it null, which the
        // fallback path checks for.
        adImage = (ImageView) findViewById(R.id.adImage);
        JSONObject adInfo = UserStore.adInfo;
        // When the mode rejects the current screen, nothing loads and no hook fires.
        if (shouldShowAd(adMode)) {
            if (adInfo != null) {
                if (!adInfo.isNull("ntwk") && adInfo.optJSONArray("ntwk") != null && adInfo.optJSONArray("ntwk").length() > 0) {
                    networks = adInfo.optJSONArray("ntwk");
                    // override per local dev idea
                    if (App.debugLogging && localNetworksOverride != null) {
                        networks = new JSONArray();
                        for (int i = 0 ; i < localNetworksOverride.length ; i++ ) {
                            networks.put(localNetworksOverride[i]);
                        }
                        if (App.debugLogging) Log.d("AdsActivity","Ad Networks Local Override:" + networks);
                    }

                        // Only the first network decides the path. "mopub" goes to loadMopubAds,
                        // and anything else runs loadAdmob unless both debug logging and
                        // mopubDebug are on, which selects loadTestAds. Neither loadAdmob nor
                        // loadTestAds fires a hook. For example, ["admob","mopub"] takes the
                        // loadAdmob path.
                        if ("mopub".equals(networks.optString(0))) {
                            loadMopubAds();
                        } else if (!App.debugLogging||!mopubDebug){
                            loadAdmob();
                        } else
                            loadTestAds();
                } else {
                    // An absent or empty network list falls back to the session or theme ad.
                    loadBrasatoAd();
                }
            } else {
                // Missing ad info counts as no ads, and the no-ads and shown hooks fire.
                onNoAdsLoaded();
                onAdShown();
            }
        }
    }

    protected void onResumeAds()
    {
        // hasAdsFor may reload the session, so the adInfo read below reflects that reload.
        hasAds = hasAdsFor(this);
        if (App.debugLogging&&debugAds) Log.d("AdsActivity","onResume");

        adImage = (ImageView)findViewById(R.id.adImage);

        if (hasAds) {
            ViewGroup adLayout = (ViewGroup)findViewById(R.id.ad_view_container);
            if (adLayout != null) {
                // The ad container is resized only on large screens in landscape, and the search
                // starts from the container itself.
                if (AppUtils.isLargeScreenLandscape(this)) {
                    fitAdContainer(adLayout);
                }
            }
        } else {
            JSONObject adInfo = UserStore.adInfo;
            if (adInfo != null) {
                // When there are no ads and no network list, the fallback ad is loaded here. This
                // runs without checking adMode.
                if (!(!adInfo.isNull("ntwk") && adInfo.optJSONArray("ntwk") != null && adInfo.optJSONArray("ntwk").length() > 0)) {
                    loadBrasatoAd();
                }
            }
        }

    }

    /**
     * These lifecycle overrides only delegate to the superclass, and ad loading happens only when
     * loadAds or onResumeAds is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    public DialogFragment hallPassDialog;

    public void showHallPassDialog() {
        // beginTransaction() is called on the fragment manager and its result is used as the transaction for
        // show.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The fragment is kept in hallPassDialog and added under the tag "new hall pass", and show
        // commits the transaction.
        hallPassDialog = IndeterminateProgressDialogFragment.newInstance(null, "Opening New Hall Pass");
        hallPassDialog.show(ft, "new hall pass");
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}
