/*
 * Shows a promotion dialog that cannot be cancelled, built from JSON passed under "hhp": a logo,
 * an HTML body in a WebView and three actions. onCreate parses the JSON into promptInfo before
 * onCreateDialog reads it, logs the view and wires the buttons. Each listener logs an event
 * labeled with the prompt prefix plus the prompt's "i", clears the pending prompt through
 * BradaLorStore and dismisses the dialog; "Learn More" also opens an in-app page and "Try It Now"
 * opens the help flow.
 */
package app.bradalor;

import com.squareup.picasso.Picasso;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ExternalLinkWebViewClient;
import app.planner.BradaLorStore;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;
import com.renlavel.homework.help.HHWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This dialog is for promoting Homework help.
 */

public class BradaLorPromptDialog extends androidx.fragment.app.DialogFragment {

    public static String TAG = "HHAvailableDialogFragment";

    JSONObject promptInfo;

    /**
     * setLayerType is missing on older platform versions, so the NoSuchMethodError is caught and
     * the WebView keeps its default layer there.
     */
    protected static void enableSoftwareLayer(WebView webView) {
        try {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError error) {

        }
    }

    /**
     * Stores the prompt JSON as a string under "hhp"; onCreate parses it back when the fragment is
     * created.
     */
    public static BradaLorPromptDialog newInstance(JSONObject helpInfo) {
        BradaLorPromptDialog f = new BradaLorPromptDialog();
        Bundle args = new Bundle();
        args.putString("hhp", helpInfo.toString());
        f.setArguments(args);
        f.setCancelable(false);
        return f;
    }

    /**
     * Runs after onCreate, so promptInfo is already set; a screen view and a viewed event are
     * logged each time the dialog is built.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (App.debugLogging) {
            Log.d(TAG, "on createDialog");
        }

        App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Prompt");
        App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.promptPrefix + promptInfo.optString("i"), BradaLorConstants.actionViewed);

        ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.homework_help_available_dialog, null);

        ColoredTitleBuilder ctb = new ColoredTitleBuilder(this.getActivity());
        ctb.setView(view);

        Dialog dialog = ctb.create();

        ImageView logoView = (ImageView) view.findViewById(R.id.help_prompt_logo);
        // The logo loads only when "l" is non-empty.
        if (!AppUtils.isEmptyField(promptInfo, "l"))  {
            Picasso.with(getActivity()).load(promptInfo.optString("l")).into(logoView);
        }

        WebView webview = (WebView) view.findViewById(R.id.help_prompt_text);
        // The "b" HTML is wrapped by AppUtils.wrapHtml and loaded with no base URL; links go
        // through ExternalLinkWebViewClient, and caching is turned off.
        webview.loadDataWithBaseURL(null, AppUtils.wrapHtml(view.getContext(), promptInfo.optString("b")), "text/html", "utf-8", null);
        webview.setWebViewClient(new ExternalLinkWebViewClient());
        enableSoftwareLayer(webview);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        final Button learnMoreButton = (Button) view.findViewById(R.id.help_prompt_learn_more);
        learnMoreButton.setText("Learn More");
        ThemeColors.styleButton(learnMoreButton);
        learnMoreButton.setOnClickListener(new LearnMoreListener(dialog));

        Button tryItButton = (Button) view.findViewById(R.id.help_prompt_try_it);
        tryItButton.setText("Try It Now");
        ThemeColors.styleLightButton(tryItButton);
        tryItButton.setOnClickListener(new TryItListener(dialog));

        TextView dismissButton = (TextView) view.findViewById(R.id.help_prompt_dismiss);
        dismissButton.setOnClickListener(new DismissListener(dialog));

        // The second dismiss control is wired only in large-screen landscape, where it reads "Got
        // it" in the theme's primary color.
        if (AppUtils.isLargeScreenLandscape(getActivity())) {
            TextView dismissButton2 = (TextView) view.findViewById(R.id.help_prompt_dismiss2);
            dismissButton2.setText("Got it");
            dismissButton2.setTextColor(ThemeColors.getPrimaryColor(getActivity()));
            dismissButton2.setOnClickListener(new DismissListener(dialog));
        }

        // With setCancelable(false) also set in newInstance, back presses and outside taps do not
        // close the dialog, so one of the listeners has to.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getBundleJson supplies "{}" when "hhp" is absent, so promptInfo becomes an empty
            // object and each optString read on it yields an empty string.
            promptInfo = new JSONObject(BradaLorConfirmFragment.getBundleJson(getArguments(), "hhp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the tap, opens a fixed help page in HHWebViewActivity, clears the pending prompt and
     * closes the dialog.
     */
    class LearnMoreListener implements View.OnClickListener {
        Dialog dialog;

        public LearnMoreListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.promptPrefix + promptInfo.optString("i"), "Learn More on Prompt");
            Intent intent = new Intent(getActivity(), HHWebViewActivity.class);
            intent.putExtra("title", "What's Mentored?");
            intent.putExtra("url", "https://study-planner.example/mentored?isapp=t");
            startActivity(intent);
            BradaLorStore.clearPendingBradaLor(v.getContext());
            dialog.dismiss();
        }
    }

    /**
     * Clears the pending prompt before ActivityNavigator opens the help flow, then closes the
     * dialog.
     */
    class TryItListener implements View.OnClickListener {
        Dialog dialog;

        public TryItListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.promptPrefix + promptInfo.optString("i"), "Try it on Prompt");
            BradaLorStore.clearPendingBradaLor(v.getContext());
            ActivityNavigator.openBradaLorFromTryItNowPrompt(getActivity(), null, true);
            dialog.dismiss();
        }
    }

    /**
     * Only logs, clears the pending prompt and closes; both dismiss controls use it.
     */
    class DismissListener implements View.OnClickListener {
        Dialog dialog;

        public DismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.promptPrefix + promptInfo.optString("i"), "Dismissed Prompt");
            BradaLorStore.clearPendingBradaLor(getActivity());
            dialog.dismiss();
        }
    }
}
