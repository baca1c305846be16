/*
 * Shows the explanation screen from the "exp" object of a help-info JSON passed in as a string
 * argument. As in ConsentFragment, newInstance stores the JSON, onCreate parses it back and
 * onResume rebinds on every resume: logo, intro text, numbered steps from "w" and a button.
 * Clicking the button sends a touched tracking event and calls the host BradaLorActivity's
 * showNextPage.
 */
package app.bradalor;

import com.squareup.picasso.Picasso;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.widget.Button;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplanationFragment extends Fragment
{
    /**
     * Parsed from "hhInfo" in onCreate, and left null if parsing fails.
     */
    JSONObject helpInfo;
    boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser)
        {
            visible = true;
            App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Exp Page");
        }
        else
        {
            visible = false;
        }

    }

    public static ExplanationFragment newInstance(JSONObject helpInfo)
    {
        ExplanationFragment fragment = new ExplanationFragment();

        Bundle args = new Bundle();
        args.putString("hhInfo", helpInfo.toString());
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		if(App.debugLogging)
            Log.d("HHExplanationFragment", "Creating homework help explanation frag");
		
		return inflater.inflate(R.layout.homework_help_frag_explains, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        try
        {
            helpInfo = new JSONObject(BradaLorConfirmFragment.getBundleJson(getArguments(), "hhInfo"));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinding on every resume clears and refills the steps list each time.
		View rootView = getView();

		bindExplanationView(rootView);
	}

	private void bindExplanationView(View rootView)
	{
		ImageView logoView = (ImageView) rootView.findViewById(R.id.logo);
        if(!AppUtils.isEmptyField(helpInfo, "l"))
        {
            Picasso.with(rootView.getContext()).load(helpInfo.optString("l")).into(logoView);
        }

        JSONObject explInfoPage = helpInfo.optJSONObject("exp");
        // Without an "exp" object only the logo is bound, and the button gets no tag, text or
        // listener.
        if(explInfoPage != null)
        {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.explanationPagePrefix + explInfoPage.optString("i"), BradaLorConstants.actionViewed);
            TextView intro = (TextView) rootView.findViewById(R.id.guide_step);
            // A fixed sentence is used when "b" is missing.
            intro.setText(explInfoPage.optString("b", "We partnered to give you live help with your school work, for free!"));

            ImageView screenshot = (ImageView) rootView.findViewById(R.id.guide_ss);
            screenshot.setVisibility(View.GONE);
            LinearLayout explSteps = (LinearLayout) rootView.findViewById(R.id.stepsLayout);
            UIUtils.removeViewsWithTag(explSteps, "numberedItem");

            JSONArray stepDetails = explInfoPage.optJSONArray("w");
            if (stepDetails != null)
            {
                // Each step string from "w" is numbered from 1 and inserted at index i+2, after
                // the first two children left in the list. The list must therefore still hold at
                // least two children after the tagged views are removed. Three steps are labeled
                // 1, 2 and 3 at indexes 2, 3 and 4.
                for (int i = 0; i < stepDetails.length(); i++)
                {
                    try
                    {
                        String stepText = stepDetails.getString(i);
                        LinearLayout requiredItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
                        Drawable overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
                        RewardsMenuActivity.setMenuIcon(requiredItem, overrideIcon, "" + (i + 1));
                        TextView itemText = (TextView) requiredItem.findViewWithTag("button");
                        itemText.setText(stepText);
                        explSteps.addView(requiredItem, i + 2);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Button iUnderstand = (Button) rootView.findViewById(R.id.consentContinue);

            try
            {
                JSONObject tmp = new JSONObject();
                // The page's "i" value is stored in the button's tag as "trackid" for the click
                // handler's tracking label.
                tmp.put("trackid", explInfoPage.optString("i"));
                iUnderstand.setTag(tmp);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // "sbt" replaces the button label only when neither a "cp" object (the one
            // ConsentFragment reads) nor a "cd" object is configured. Otherwise the layout's label
            // stays.
            if(helpInfo.optJSONObject("cp") == null && helpInfo.optJSONObject("cd") == null && !AppUtils.isEmptyField(helpInfo, "sbt"))
                iUnderstand.setText(helpInfo.optString("sbt"));
            ThemeColors.styleLightButton(iUnderstand);
            iUnderstand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
					JSONObject tag = (JSONObject)v.getTag();
					// The label is built from the tag, e.g. "Exp Page - testing".
					App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.explanationPagePrefix + tag.optString("trackid"), BradaLorConstants.actionTouched);
					// The host must be a BradaLorActivity, or this cast throws.
					BradaLorActivity hpAct = (BradaLorActivity) v.getContext();
					hpAct.showNextPage();
				}
            });
        }
	}
}
