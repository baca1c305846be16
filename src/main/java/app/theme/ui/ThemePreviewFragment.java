/*
 * Previews one theme, passed as a JSON string under the "themeobj" argument, and offers the action
 * that fits the user: apply, get premium, spend points or buy. onCreateView parses the theme,
 * loads the background image for the screen size, fills in name, description, colors, preview and
 * credit links, then chooses the buttons from ThemeStore purchase state, the "iap" field,
 * UserStore.expirationDate and AdsActivity.hasAdsFor. Applying runs SetCurrentThemeTask and
 * spending points runs PointsPurchaseTask. Both save the theme locally, POST to the sync server
 * with the user's OAuth token, store the returned purchased list on a 200 reply and finish by
 * calling AppUtils.restartHomeworkTask.
 */
package app.theme.ui;

import app.planner.ThemeStore;
import app.planner.UserStore;

import com.squareup.picasso.Picasso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.account.AccountActivity;
import com.renlavel.themes.ThemeImagePreviewActivity;
import com.renlavel.ui.CenteringImageView;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;

import app.dialog.IndeterminateProgressDialogFragment;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePreviewFragment extends Fragment {
    /**
     * Parsed theme JSON, set in onCreateView and read later by click listeners and tasks that run
     * after the view is built.
     */
    JSONObject theme;
    protected static final String TAG = "c";
    /**
     * Held in a field so the inner SetCurrentThemeTask can dismiss the dialog that the apply click
     * showed.
     */
    IndeterminateProgressDialogFragment progressDialog;

    public ThemePreviewFragment() {
    }

    /**
     * Theme ids that get centering on the large-screen landscape image; matched against the raw
     * "i" value, so an id stored as a number never matches these strings.
     */
    List premiumThemes = Arrays.asList("eagle", "toucan", "penguin", "dolphin", "snowboarding");
    String testPurchaseSku = "android.test.purchased";

    /**
     * Parses the arguments again only when theme is null, so listeners reuse the object from
     * onCreateView; on a parse error theme stays null.
     */
    void loadTheme() {
        if (theme == null) {
            try {
                theme = new JSONObject(getArguments().getString("themeobj"));
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Turns the button into Apply: a click shows the progress dialog and starts
     * SetCurrentThemeTask with the theme serialized to a String, which the task parses back from
     * params[0].
     */
    void showApplyButton(Button btn) {
        btn.setText("Apply");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Applying Theme");
                progressDialog.show(ft, "dialog");
                loadTheme();
                if (App.debugLogging) {
                    Log.d(TAG, "Setting current theme:" + theme.optString("sd"));
                }
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                new SetCurrentThemeTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{theme.toString()});
            }
        });
    }

    /**
     * Sets only the label and click target and leaves visibility as it is, so callers show or hide
     * the button themselves.
     */
    void showGetPremiumButton(Button btn) {
        btn.setText("Get Premium");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), AccountActivity.class);
                // Marks the request as coming from this preview's Get Premium button; the buy
                // button in onCreateView sends fromthemeswantstopay instead.
                i.putExtra("fromthemepreviewwantstopay", true);
                ActivityNavigator.startActivityWithTransition((Activity) v.getContext(), i);
            }
        });
    }

    /**
     * Rewires buycurrent to Get Premium and hides it, then labels btnpoints with a spend or an
     * earn offer. With no user or no "upts" object, btnpoints and the points progress bar stay as
     * the layout left them.
     */
    void showPointsButton(View view) {
        Button closeBtn = (Button) view.findViewById(R.id.buycurrent);
        showGetPremiumButton(closeBtn);
        closeBtn.setVisibility(View.GONE);
        Button btn = (Button) view.findViewById(R.id.btnpoints);
        JSONObject user = UserStore.getUserObject(getContext());
        if (user != null) {
            if (user.has("upts")) {
                if (user.optJSONObject("upts") != null) {
                    // Example: with p = 30 and no ppthm (default 50), 30 < 50, so the button reads
                    // "You Need 20 more Upgrade Points" and is tagged earn; with p = 80 it offers
                    // to spend 50.
                    int current = user.optJSONObject("upts").optInt("p", 0);
                    int usePoints = user.optJSONObject("upts").optInt("ppthm", 50);
                    if (current >= usePoints) {
                        btn.setText("Spend " + usePoints + " Points on this theme");
                        btn.setVisibility(View.VISIBLE);
                        // The tag tells the click handler in onCreateView whether a click spends points or
                        // only asks the user to earn more.
                        btn.setTag("purchase");
                        view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                    } else {
                        int needMore = usePoints - current;
                        btn.setText("You Need " + needMore + " more Upgrade Points");
                        btn.setVisibility(View.VISIBLE);
                        btn.setTag("earn");
                        view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_theme, container, false);
        // Without arguments the inflated layout is returned with no theme bound to it.
        if (getArguments() != null) {
            try {
                theme = new JSONObject(getArguments().getString("themeobj"));
                CenteringImageView iv = (CenteringImageView) view.findViewById(R.id.theme_image);
                // Large-screen landscape uses the "mbg" image, plus centering for the listed ids;
                // every other screen uses "sbg".
                if (AppUtils.isLargeScreenLandscape(getActivity())) {
                    Picasso.with(view.getContext())
                            .load(theme.optString("mbg"))
                            .into(iv);
                    if (premiumThemes.contains(theme.opt("i"))) {
                        iv.enableCentering();
                    }
                } else {
                    Picasso.with(view.getContext())
                            .load(theme.optString("sbg"))
                            .into(iv);
                }
                TextView txt = (TextView) view.findViewById(R.id.theme_name);
                txt.setText(theme.optString("sd"));
                // The stored hex digits get a # prefix for Color.parseColor, and a missing "thx"
                // gives FFFFFF, i.e. #FFFFFF, white.
                txt.setTextColor(Color.parseColor("#" + theme.optString("thx", "FFFFFF")));

                if (!AppUtils.isEmptyField(theme, "ld")) {
                    txt = (TextView) view.findViewById(R.id.theme_description);
                    txt.setText(theme.optString("ld"));
                    txt.setVisibility(View.VISIBLE);
                    txt.setTextColor(Color.WHITE);
                }
                // A purchased theme gets Apply. A theme with an "iap" field gets Apply when
                // UserStore.expirationDate is non-blank and Get Premium otherwise. Any other theme
                // gets Apply, labeled FREE when hasAdsFor is true.
                Button setBtn = (Button) view.findViewById(R.id.buycurrent);
                if(ThemeStore.hasThemePurchased(view.getContext(),theme.optString("i"))){
                    showApplyButton(setBtn);
                    view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                }
                else if (!AppUtils.isEmptyField(theme, "iap")) {
                    if (AppUtils.isBlank(UserStore.expirationDate)) {
                        if(ThemeStore.hasThemePurchased(view.getContext(),theme.optString("i"))){
                            showApplyButton(setBtn);
                            view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                        }else{
                            showGetPremiumButton(setBtn);
                        }
                    } else {
                        showApplyButton(setBtn);
                        view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                    }
                } else {
                    if(AdsActivity.hasAdsFor(view.getContext())){
                        showApplyButton(setBtn);
                        view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                        // Set after showApplyButton so it replaces the Apply label while keeping
                        // the apply click.
                        setBtn.setText("FREE");
                    }
                    else{
                        showApplyButton(setBtn);
                        view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                    }
                }
                View bg_phx = view.findViewById(R.id.drawer_background);
                // The drawer background takes the theme's "phx" hex color with a # prefix, as the
                // name color does, but with no default.
                bg_phx.setBackgroundColor(Color.parseColor("#" + theme.optString("phx")));
                Button prevBtn = (Button) view.findViewById(R.id.preview_theme);
                // The button appears when "mpv" or "lpv" is set. A click starts from "mpv" and
                // switches to "tpv" only on large-screen landscape when that field is present.
                if (!AppUtils.isEmptyField(theme, "mpv") || !AppUtils.isEmptyField(theme, "lpv")) {
                    prevBtn.setVisibility(View.VISIBLE);
                    prevBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTheme();
                            String previewUrl = theme.optString("mpv");
                            if (AppUtils.isLargeScreenLandscape(v.getContext())) {
                                if (!AppUtils.isEmptyField(theme, "tpv")) {
                                    previewUrl = theme.optString("tpv");
                                    if (App.debugLogging)
                                        Log.d(TAG, "using tablet image");
                                }
                            }
                            Intent i = new Intent(v.getContext(), ThemeImagePreviewActivity.class);
                            if (App.debugLogging)
                                Log.d(TAG, "ThemeImagePreviewActivity loading:" + previewUrl);
                            i.putExtra("url", previewUrl);
                            i.putExtra("title", "Previewing " + theme.optString("sd"));
                            ActivityNavigator.startActivityWithTransition((Activity) v.getContext(),
                                    i);
                        }
                    });
                }
                TextView textview_copyright = (TextView) view.findViewById(R.id.textview_copyright);
                // The credit line shows only when "crdb" has text, and becomes a link opening
                // "crdu" through ACTION_VIEW only when that field is also set.
                if (!AppUtils.isEmptyField(theme, "crdb")) {
                    textview_copyright.setText(theme.optString("crdb"));
                    textview_copyright.setVisibility(View.VISIBLE);
                    textview_copyright.setClickable(true);
                    if (!AppUtils.isEmptyField(theme, "crdu")) {
                        textview_copyright.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theme.optString("crdu")));
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                }
                View buyButton = (ViewGroup) view.findViewById(R.id.btnccpremium);
                // When hasAdsFor is false the buy button and points progress bar are hidden;
                // otherwise the buy button opens AccountActivity with its own flag.
                if (!AdsActivity.hasAdsFor(view.getContext())) {
                    view.findViewById(R.id.pb_points).setVisibility(View.GONE);
                    buyButton.setVisibility(View.GONE);
                } else {
                            buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(v.getContext(), AccountActivity.class);
                            i.putExtra("fromthemeswantstopay", true);
                            ActivityNavigator.startActivityWithTransition((Activity) v.getContext(), i);
                        }
                    });
                }
                // The click reads the tag set by showPointsButton. Any value other than earn,
                // including no tag, starts a purchase at the ppthm price (default 50), provided
                // the user has an "upts" object.
                Button pointsButton = view.findViewById(R.id.btnpoints);
                pointsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"earn".equals(view.getTag())) {
                            JSONObject user = UserStore.getUserObject(getContext());
                            if (user != null) {
                                if (user.has("upts")) {
                                    if (user.optJSONObject("upts") != null) {
                                        int current = user.optJSONObject("upts").optInt("p", 0);
                                        int usePoints = user.optJSONObject("upts").optInt("ppthm", 50);
                                        // All params are Strings: the theme JSON, a label, the
                                        // literal setCurrent that PointsPurchaseTask compares
                                        // against, and the price as text for Integer.parseInt.
                                        new PointsPurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{theme.toString(), "tradedUpgradePoints", "setCurrent", "" + usePoints});
                                    }
                                }
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try, so for an unpurchased theme with an "iap" field and hasAdsFor
            // true, the points offer replaces the button chosen above.
            if (!ThemeStore.hasThemePurchased(getContext(), theme.optString("i")) && !AppUtils.isEmptyField(theme, "iap")) {
                if (AdsActivity.hasAdsFor(getContext())) {
                    showPointsButton(view);
                }
            }
        }
        return view;
    }


    /**
     * The raw AsyncTask type is why doInBackground casts its params to String[] and onPostExecute
     * casts the result to String.
     */
    public class SetCurrentThemeTask extends AsyncTask {
        private FragmentActivity activity;

        /**
         * The activity from the click is kept and used as the Context for storage, the HTTP client
         * and the restart.
         */
        public SetCurrentThemeTask(FragmentActivity activity) {
            this.activity = activity;
        }

        protected String setCurrentTheme(String... params) {
            try {
                ApiResponse apiResponse = new ApiResponse();
                JSONObject currentTheme = new JSONObject(params[0]);
                // Saved before the request, so the local current theme changes even when the
                // server call fails.
                ThemeStore.saveCurrentTheme(activity,
                        currentTheme);
                // POSTs to syncBaseUrl + themes/<id>/current with a JSON body holding only the app
                // version as av and the device id as di.
                HttpPost request = new HttpPost(App.syncBaseUrl + "themes/" + currentTheme.optString("i") + "/current");
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(activity));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");
                JSONObject requestJson = new JSONObject();
                requestJson.put("av", AppUtils.getAppVersion(activity));
                requestJson.put("di", UserStore.getDeviceId(activity));
                StringEntity body = new StringEntity(requestJson.toString(), "UTF-8");
                request.setEntity(body);
                if (App.debugLogging) {
                    Log.d(TAG, "sending request:" + request.getURI());
                }
                new ApiClient(activity).fetch(apiResponse, request);
                // Only status 200 saves the reply's "pur" array, logs the event and returns
                // SUCCESS; other statuses return the response's access token value, and each
                // caught exception leads to null.
                if (apiResponse.getStatusCode() == 200) {
                    JSONObject responseJson = new JSONObject(apiResponse.getResponseBody());
                    if (App.debugLogging) {
                        Log.d(TAG, "Updating Info:" + apiResponse.getResponseBody());
                    }
                    ThemeStore.savePurchasedThemes(activity, responseJson.optJSONArray("pur"));
                    App.getTracker(activity).sendEventWithValue(activity, "Themes", "SetCurrent","Success", 1L);
                    return "SUCCESS";
                }
                return apiResponse.getAccessToken();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread for every result; dismissAllowingStateLoss avoids an exception
         * if the fragment state was already saved, and the homework task restarts even after a
         * failure.
         */
        protected void onSetCurrentDone(String result) {
            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();
            AppUtils.restartHomeworkTask(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return setCurrentTheme((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSetCurrentDone((String) result);
        }
    }

    /**
     * Unlike SetCurrentThemeTask, it calls the fragment's getContext() and getActivity() each time
     * instead of keeping an activity.
     */
    public class PointsPurchaseTask extends AsyncTask {
        /**
         * Filled from the params by purchaseTheme and read later by onPurchaseDone.
         */
        boolean setCurrent = false;
        String themeId = null;
        int pointsToTrade = 0;

        protected String purchaseTheme(String... params) {
            try {
                ApiResponse apiResponse = new ApiResponse();
                JSONObject currentTheme = new JSONObject(params[0]);
                themeId = params[1];
                // Set before the request, so once parsing gets this far, onPurchaseDone restarts
                // the homework task whatever the server answers.
                setCurrent = (params[2].equals("setCurrent"));
                // Points needed for this purchase, passed in as a String
                pointsToTrade = Integer.parseInt(params[3]);
                ThemeStore.saveCurrentTheme(getContext(),
                        currentTheme);

                HttpPost request = new HttpPost(App.syncBaseUrl + "themes/" + currentTheme.optString("i") + "/purchase");
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(getContext()));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");
                JSONObject requestJson = new JSONObject();
                requestJson.put("av", AppUtils.getAppVersion(getContext()));
                requestJson.put("di", UserStore.getDeviceId(getContext()));
                // Next to av and di the body carries the flag as sc and the price as numpts, e.g.
                // sc true and numpts 50 for the default price.
                requestJson.put("sc", setCurrent);
                requestJson.put("numpts", pointsToTrade);
                StringEntity body = new StringEntity(requestJson.toString(), "UTF-8");
                request.setEntity(body);
                if (App.debugLogging) {
                    Log.d(TAG, "sending request:" + request.getURI());
                }
                new ApiClient(getContext()).fetch(apiResponse, request);
                if (apiResponse.getStatusCode() == 200) {
                    JSONObject responseJson = new JSONObject(apiResponse.getResponseBody());
                    if (App.debugLogging) {
                        Log.d(TAG, "Updating Info:" + apiResponse.getResponseBody());
                    }
                    ThemeStore.savePurchasedThemes(getContext(), responseJson.optJSONArray("pur"));
                    // Remaining points come from the reply's "pts", stored as 0 when absent; the
                    // same number is appended to the event name, e.g. PointsTraded30.
                    UserStore.savePoints(getContext(), responseJson.optInt("pts", 0));
                    App.getTracker(getContext()).sendEventWithValue(getContext(), "Themes", "PointsTraded" + responseJson.optInt("pts", 0),"Success", 1L);
                    return "SUCCESS";
                }
                return apiResponse.getAccessToken();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The result is not checked: the restart depends only on setCurrent, and no progress
         * dialog is shown for this task.
         */
        protected void onPurchaseDone(String result) {
            if (setCurrent) {
                AppUtils.restartHomeworkTask(getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return purchaseTheme((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPurchaseDone((String) result);
        }
    }
}
