/*
 * Shows the "how it works" page of the homework help flow: a service logo, a blurb and a numbered
 * list of steps built from hhInfo's "exp" object. hhInfo arrives as a string in the arguments
 * bundle and is parsed in onCreate. Every onResume rebuilds the steps. The continue button logs a
 * tracker event and asks the host activity for the next fragment.
 */
package com.renlavel.homework.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.ui.UIUtils;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HHExplanationFragment extends Fragment {
    protected final static String LOG_TAG = "HHExplanationFragment";

    boolean isViewShown;
    JSONObject hhInfo;

    public HHExplanationFragment() {
    }

    /**
     * hhInfo must be non-null; it is stored as a string so the bundle can carry it across
     * re-creation.
     */
    public static HHExplanationFragment newInstance(JSONObject hhInfo) {
        HHExplanationFragment fragment = new HHExplanationFragment();
        Bundle args = new Bundle();
        args.putString("hhInfo", hhInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On a parse failure hhInfo stays null and only the stack trace is printed.
            hhInfo = new JSONObject(HHConfirmDetailsFragment._getOptJSONObjStr(getArguments(), "hhInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (App.isDebug)
            Log.d(LOG_TAG, "Creating homework help explanation frag");

        View v = inflater.inflate(R.layout.homework_help_explanation_layout, container, false);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A page view is logged each time the fragment becomes visible.
        if (isVisibleToUser) {
            isViewShown = true;
            App.getTracker(getActivity()).trackPageView(getActivity(), "Homework Help - Exp Page");
        } else {
            isViewShown = false;
        }
    }

    /**
     * Everything except the logo depends on hhInfo having an "exp" object; without one the button
     * is left untouched.
     */
    private void updateView(View v) {
        // hh header
        ImageView svcImg = (ImageView) v.findViewById(R.id.hh_service_img);
        // The logo is loaded only when "l" is non-blank.
        if (!BrasatoUtils.isBlankStringAttribute(hhInfo, "l"))
            CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhInfo.optString("l"));

        // steps
        JSONObject expInfo = hhInfo.optJSONObject("exp");
        if (expInfo != null) {

            // The action joins the explanation prefix with the exp id, for example "Exp Page -
            // testing".
            App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_EXPLANATION_PG + expInfo.optString("i"), HHConsts.GA_VIEWED);

            TextView blurb = (TextView) v.findViewById(R.id.hh_service_blurb);
            // When "b" is missing, the fixed fallback text is shown.
            blurb.setText(expInfo.optString("b", "We partnered to give you live help with your school work, for free!"));
            // screenshot is always hidden
            ImageView screenshot = (ImageView) v.findViewById(R.id.hh_service_screenshot);
            screenshot.setVisibility(View.GONE);

            LinearLayout content = (LinearLayout) v.findViewById(R.id.hh_exp_content_column);
            // clean up layout if reshown
            UIUtils.removeViewsWithTag(content, "numberedItem");
            // Each string in "w" becomes one numbered step.
            JSONArray howItWorksItems = expInfo.optJSONArray("w");
            if (howItWorksItems != null) {
                for (int i = 0; i < howItWorksItems.length(); i++) {
                    try {
                        String item = howItWorksItems.getString(i);
                        LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_numbered_item, null);
                        // Labels count from 1, so the step at index 0 is shown as "1".
                        RewardsMenuActivity.updateIcon(itemLayout, BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "" + (i + 1));
                        TextView info = (TextView) itemLayout.findViewWithTag("button");
                        info.setText(item);
                        // Steps go after the column's first two children, so the column must
                        // already hold at least two views or addView throws. The first step goes
                        // to index 2, the second to index 3, and so on.
                        content.addView(itemLayout, i + 2);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            Button continueButton = (Button) v.findViewById(R.id.hh_cont_button);
            try {
                JSONObject tagInfo = new JSONObject();
                // The exp id rides on the button's tag and is read back from the clicked view for
                // tracking.
                tagInfo.put("trackid", expInfo.optString("i"));
                continueButton.setTag(tagInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "sbt" replaces the button text only when hhInfo has neither a "cp" nor a "cd" object
            // and "sbt" is non-blank.
            if (hhInfo.optJSONObject("cp") == null && hhInfo.optJSONObject("cd") == null && !BrasatoUtils.isBlankStringAttribute(hhInfo, "sbt"))
                continueButton.setText(hhInfo.optString("sbt"));

            ThemeHelper.themeBlueButton(continueButton);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject trackedInfo = (JSONObject) v.getTag();
                    // Tracks the touch, then the host, reached through the view's context, must be
                    // a BradaLorAbstractActivity to advance.
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_EXPLANATION_PG + trackedInfo.optString("trackid"), HHConsts.GA_TOUCHED);
                    ((BradaLorAbstractActivity) v.getContext()).showNextFrag();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the page on every resume; the tag-based removal above keeps steps from piling
        // up.
        updateView(getView());
    }
}
