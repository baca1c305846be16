/*
 * Shows a non-cancelable prompt dialog described by a JSON object. newInstance stores the JSON
 * text in the fragment arguments, and onCreateDialog parses it, sends tracking events, loads the
 * HTML body into a WebView and wires an action button and dismiss views. The keys read are i
 * (appended to tracking labels), b (HTML body), bt and nibt (button labels), and url and wbv
 * (action target and how to open it). PromptButtonListener routes the action URL to an app screen,
 * the in-app web view or an external browser before dismissing, whereas DismissClickListener only
 * records the tap and closes the dialog; both hold the dialog and parsed JSON given at
 * construction.
 */
package app.prompt;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ExternalLinkWebViewClient;
import app.bradalor.BradaLorConstants;
import app.planner.UserStore;
import app.planner.UserStuffStore;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.account.AccountActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.homework.help.HHWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptDialogFragment extends DialogFragment {
    public static String logTag = "GenericPrompt..";

    /**
     * Switches the WebView to software rendering; a NoSuchMethodError from setLayerType is
     * swallowed so the dialog still builds.
     */
    protected static void useSoftwareLayer(WebView theWebView) {
        try {
            theWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError e) {
            // ignored when setLayerType is unavailable
        }
    }

    /**
     * The prompt is stored as JSON text under "gpi" in the arguments, and onCreateDialog parses it back from
     * there.
     */
    public static PromptDialogFragment newInstance(JSONObject promptJSON) {
        PromptDialogFragment frag = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString("gpi", promptJSON.toString());
        frag.setArguments(args);
        // Together with dialog.setCancelable(false) in onCreateDialog, back presses and outside
        // taps do not close the prompt, leaving the wired views to close it.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (App.debugLogging)
            Log.d(logTag, "on createDialog");
        JSONObject promptData = null;
        try {
            // Reads back the JSON text that newInstance stored; a parse failure jumps to the catch
            // block, and the method then returns null.
            promptData = new JSONObject(getArguments().getString("gpi"));
            App.getTracker(getActivity()).trackPageView(getActivity(), "Generic Prompt");
            // Tracking labels are promptPrefix followed by the prompt's "i" value, or by an empty
            // string when the key is missing.
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "Generic Prompt", BradaLorConstants.promptPrefix + promptData.optString("i"), BradaLorConstants.actionViewed);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The typed null parent inflates the layout without attaching it, because the builder
            // sets it as the dialog's view.
            final ViewGroup nullParent = null;
            View dialogView = (ViewGroup) inflater.inflate(R.layout.gprompt, nullParent);
            ColoredTitleBuilder builder = new ColoredTitleBuilder(getActivity());
            builder.setView(dialogView);
            Dialog dialog = builder.create();
            WebView promptWebView = (WebView) dialogView.findViewById(R.id.wb);
            // The "b" body (an empty string when missing) is wrapped by AppUtils.wrapHtml and
            // loaded as data with no base URL.
            promptWebView.loadDataWithBaseURL(null,
                    AppUtils.wrapHtml(dialogView.getContext(), promptData.optString("b")),
                    "text/html", "utf-8", null);
            promptWebView.setWebViewClient(new ExternalLinkWebViewClient());
            useSoftwareLayer(promptWebView);
            promptWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            promptWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            Button actionButton = (Button) dialogView.findViewById(R.id.trybtn);
            // The label comes from "bt", defaulting to "Try It Now" when the key is missing.
            actionButton.setText(promptData.optString("bt", "Try It Now"));
            ThemeColors.styleLightButton(actionButton);
            actionButton.setOnClickListener(new PromptButtonListener(dialog, promptData));
            ((TextView) dialogView.findViewById(R.id.dlmSelectedDialog)).setOnClickListener(new DismissClickListener(dialog, promptData));
            TextView gotItView = (TextView) dialogView.findViewById(R.id.ok);
            // The ok view is labeled, colored and given a click listener only when "nibt" is
            // present and non-empty; otherwise it keeps its layout state and has no listener.
            if (!"".equals(promptData.optString("nibt", ""))) {
                gotItView.setText(promptData.optString("nibt", "Got it"));
                gotItView.setTextColor(ThemeColors.getPrimaryColor(getActivity()));
                gotItView.setOnClickListener(new DismissClickListener(dialog, promptData));
            }
            dialog.setCancelable(false);
            // The stored "gpi" user flag is cleared only after the dialog has been built; a JSON
            // failure skips this step.
            UserStuffStore.clearUserFlag(getActivity(), "gpi");
            return dialog;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the arguments' JSON fails to parse.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Handles the main action: records the tap, resolves the target URL, opens it, then dismisses
     * the dialog.
     */
    class PromptButtonListener implements View.OnClickListener {
        Dialog dialog;
        JSONObject promptData;

        public PromptButtonListener(Dialog theDialog, JSONObject promptData) {
            this.dialog = theDialog;
            this.promptData = promptData;
        }

        @Override
        public void onClick(View v) {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "Generic Prompt", BradaLorConstants.promptPrefix + promptData.optString("i"), "Try it on Prompt");
            String url = promptData.optString("url", "");
            // Every __MYHWUID__ placeholder in the URL is replaced with the current user id.
            url = url.replace("__MYHWUID__", UserStore.getUserId(v.getContext()));
            // A blank URL is only tracked and still continues below; since it lacks the app
            // scheme, it takes the web-view or browser branch.
            if (AppUtils.isBlank(url)) {
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "Generic Prompt", "blankurl", promptData.optString("i"));
            }
            // in-app links open a screen of the app instead of a browser
            if (url.startsWith("com.myhomeworkapp:")) {
                // Keeps the text after the scheme and removes every hyphen, so
                // "com.myhomeworkapp:up-grade" becomes "upgrade"; only "themes" and "upgrade" open
                // a screen, and any other name just dismisses the dialog.
                url = url.split("com.myhomeworkapp:")[1].replace("-", "");
                if (url.equals("themes")) {
                    ActivityNavigator.openThemesChoices(PromptDialogFragment.this.getActivity());
                } else if (url.equals("upgrade")) {
                    Intent upgradeIntent = new Intent(v.getContext(), AccountActivity.class);
                    upgradeIntent.putExtra("fromgpiwantstopay", true);
                    ActivityNavigator.startActivityWithTransition(PromptDialogFragment.this.getActivity(), upgradeIntent);
                }
            } else {
                // "wbv" true opens the URL in the app's HHWebViewActivity instead of an external
                // browser.
                if (promptData.optBoolean("wbv", false)) {
                    Intent i = new Intent(PromptDialogFragment.this.getActivity(), HHWebViewActivity.class);
                    String titleText = url;
                    if (titleText.indexOf("?") > 0) {
                        titleText = titleText.substring(0, titleText.lastIndexOf("?"));
                    }
                    i.putExtra("title", titleText);
                    i.putExtra("url", url);
                    PromptDialogFragment.this.startActivity(i);
                } else {
                    // Any app that handles ACTION_VIEW may open the URL; if none exists, the
                    // failure is tracked and the dialog still closes.
                    Intent externalBrowsingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        v.getContext().startActivity(externalBrowsingIntent);
                    } catch (ActivityNotFoundException e) {
                        App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "Generic Prompt", "Failedtolaunchbrowserintent", url);
                    }
                }
            }

            dialog.dismiss();
        }
    }

    /**
     * Records a "Dismissed Prompt" event with the prompt's label and closes the dialog; it is
     * attached to the dlmSelectedDialog view and, when "nibt" is set, to the ok view.
     */
    class DismissClickListener implements View.OnClickListener {
        Dialog dialog;
        JSONObject promptData;

        public DismissClickListener(Dialog theDialog, JSONObject promptData) {
            this.dialog = theDialog;
            this.promptData = promptData;
        }

        @Override
        public void onClick(View v) {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "Generic Prompt", BradaLorConstants.promptPrefix + promptData.optString("i"), "Dismissed Prompt");
            dialog.dismiss();
        }
    }

}
