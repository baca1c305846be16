/*
 * Shows a consent screen built from the "cp" object of a help-info JSON that is passed in as a
 * string argument. newInstance stores the JSON and onCreate parses it back. onResume rebuilds the
 * screen every time: a numbered list of what will be shared, optional first-name, last-name and
 * grade inputs chosen by the "n", "ln" and "gl" flags, HTML terms in a WebView, and a continue
 * button. On continue, validateInputs checks the inputs that are shown. The values then go to the
 * host BradaLorActivity through putDetail, a touched event is tracked, and the activity moves to
 * its next page.
 */
package app.bradalor;

import app.planner.UserStore;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.ExternalLinkWebViewClient;
import app.dialog.AlertDialogFragment;
import app.dialog.KeyValueListDialogFragment;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.Button;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.rey.material.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFragment extends Fragment
{
	ImageView logoView;
    /**
     * Parsed in onCreate from the "hhInfo" argument and read again on every resume. It stays null
     * if parsing fails.
     */
    JSONObject helpInfo;
    /**
     * Set from helpInfo's "cp" on each bind. The bind code, validateInputs and the continue
     * handler read its flags, and validateInputs returns false while it is null.
     */
    JSONObject consentPage;
    Button continueButton;
    EditText firstNameField;
    EditText lastNameField;
    KeyValueEditText gradeLevelField;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // A screen-view event is sent each time the fragment becomes visible, so returning to this
        // page logs it again.
        if(isVisibleToUser)
        {
            visible = true;
            App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Consent Page");
        }
        else
        {
            visible = false;
        }

    }

    /**
     * A Bundle cannot hold a JSONObject, so the JSON is stored as a string under "hhInfo".
     * onCreate parses it back, which gives the fragment its own object and lets it be rebuilt from
     * its saved arguments.
     */
    public static ConsentFragment newInstance(JSONObject helpInfo)
    {
        ConsentFragment fragment = new ConsentFragment();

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
            Log.d("HHConsentFragment", "Creating homework help consent frag");

		return inflater.inflate(R.layout.homework_help_frag_consent, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
        {
            // getBundleJson returns the string to parse. On JSONException the stack trace is
            // printed and helpInfo is left null.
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
		// Binding runs on each resume, not once, so the list and inputs are rebuilt from the JSON
		// whenever the fragment comes back. getView() is set because onCreateView returned the
		// inflated layout.
		View rootView = getView();
		bindConsentView(rootView);
	}

	private void bindConsentView(View rootView)
	{
		logoView = (ImageView) rootView.findViewById(R.id.icon);
        // The logo is loaded from the URL in "l" only when that field is non-empty and the layout
        // has an icon view.
        if(logoView != null && !AppUtils.isEmptyField(helpInfo, "l"))
        {
            Picasso.with(rootView.getContext()).load(helpInfo.optString("l")).into(logoView);
        }

        consentPage = helpInfo.optJSONObject("cp");
        if(consentPage != null)
        {
            // Logs a viewed event with the consent prefix joined to the page's "i" value, e.g.
            // "Consent Page - testing".
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.consentPagePrefix + consentPage.optString("i"), BradaLorConstants.actionViewed);
            TextView intro = (TextView) rootView.findViewById(R.id.guide_step);
            intro.setText(consentPage.optString("b"));
            LinearLayout explSteps = (LinearLayout) rootView.findViewById(R.id.stepsLayout);
            // Views tagged "numberedItem" are dropped before new items are inserted at fixed
            // indexes from 0, because this bind repeats on each resume.
            UIUtils.removeViewsWithTag(explSteps, "numberedItem");
            // cxtMenuIdx is both the insert index and the source of the next item's number. After
            // the two fixed items it is 2, so a name item is labeled 3 and placed at index 2.
            int cxtMenuIdx = 0;

            // These two items are listed on every bind that has a "cp" object, numbered 1 and 2 at
            // indexes 0 and 1.
            LinearLayout requiredItem1 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
            Drawable overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
            RewardsMenuActivity.setMenuIcon(requiredItem1, overrideIcon, ""+1);
            TextView itemText = (TextView) requiredItem1.findViewWithTag("button");
            itemText.setText("Your Homework Details");
            explSteps.addView(requiredItem1, cxtMenuIdx++);

            LinearLayout requiredItem2 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
            overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
            RewardsMenuActivity.setMenuIcon(requiredItem2, overrideIcon, ""+2);
            itemText = (TextView) requiredItem2.findViewWithTag("button");
            itemText.setText("Your Email");

            // The email is shown in parentheses only when UserStore holds one, and the label then
            // gets layout weight 1.
            if(UserStore.email != null)
            {
                TextView extraInfo = (TextView) requiredItem2.findViewWithTag("extraInfo");
                extraInfo.setText("(" + UserStore.email + ")");
                extraInfo.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                itemText.setLayoutParams(layoutParams);
            }

            explSteps.addView(requiredItem2, cxtMenuIdx++);

            // List the stored name unless the page asks for the first name
            if(!consentPage.optBoolean("n"))
            {
                // With neither "n" nor "ln" set, the full stored name is listed only when both
                // first and last names are non-blank. With only "ln" set, the stored first name is
                // listed by itself, because the last name will come from the input field.
                if(!consentPage.optBoolean("ln"))
                {
                    if(!AppUtils.isBlank(UserStore.firstName) && !AppUtils.isBlank(UserStore.lastName))
                    {
                        LinearLayout requiredItem3 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
                        overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
                        RewardsMenuActivity.setMenuIcon(requiredItem3, overrideIcon, ""+(cxtMenuIdx+1));
                        TextView itemText3 = (TextView) requiredItem3.findViewWithTag("button");
                        itemText3.setText("Your Name");

                        TextView extraInfo = (TextView) requiredItem3.findViewWithTag("extraInfo");
                        extraInfo.setText("(" + UserStore.firstName + " " + UserStore.lastName + ")");
                        extraInfo.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        itemText3.setLayoutParams(layoutParams);

                        explSteps.addView(requiredItem3, cxtMenuIdx++);
                    }
                }
                else if(!AppUtils.isBlank(UserStore.firstName))
                {
                    LinearLayout requiredItem3 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
                    overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
                    RewardsMenuActivity.setMenuIcon(requiredItem3, overrideIcon, ""+(cxtMenuIdx+1));
                    TextView itemText3 = (TextView) requiredItem3.findViewWithTag("button");
                    itemText3.setText("Your First Name");

                    TextView extraInfo = (TextView) requiredItem3.findViewWithTag("extraInfo");
                    extraInfo.setText("(" + UserStore.firstName + ")");
                    extraInfo.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    itemText3.setLayoutParams(layoutParams);

                    explSteps.addView(requiredItem3, cxtMenuIdx++);
                }
            }
            // The grade item is listed only when no grade input is asked for. ++cxtMenuIdx numbers
            // it and cxtMenuIdx-1 places it. With a name item, 3 becomes 4, so it is labeled 4 at
            // index 3; without one, 2 becomes 3, so it is labeled 3 at index 2.
            if(!consentPage.optBoolean("gl"))
            {
                LinearLayout requiredItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_context_item, null);
                overrideIcon = AppUtils.getTintedDrawable(R.drawable.ic_home, getActivity());
                RewardsMenuActivity.setMenuIcon(requiredItem, overrideIcon, ""+(++cxtMenuIdx));
                TextView itemText2 = (TextView) requiredItem.findViewWithTag("button");
                itemText2.setText("Your Grade Level");
                explSteps.addView(requiredItem, cxtMenuIdx-1);
            }

            continueButton = (Button) rootView.findViewById(R.id.consentContinue);
            final LinearLayout inputContainer = (LinearLayout)rootView.findViewById(R.id.consentInputs);
            firstNameField = (EditText) rootView.findViewById(R.id.consentFirstName);
            lastNameField = (EditText) rootView.findViewById(R.id.consentLastName);
            gradeLevelField = (KeyValueEditText) rootView.findViewById(R.id.consentGradeLevel);

            // Field visibility is set here only when at least one input flag is on. Otherwise the
            // fields keep the layout's visibility and the whole input container is hidden below.
            if(consentPage.optBoolean("n") || consentPage.optBoolean("gl") || consentPage.optBoolean("ln"))
            {
                if(consentPage.optBoolean("n"))
                {
                    firstNameField.setVisibility(View.VISIBLE);

                    // The first-name field gets its own Next handler only when no last-name field
                    // is shown. With "ln" set, Next on this field is not handled here.
                    if(!consentPage.optBoolean("ln"))
                    {
                        firstNameField.setOnEditorActionListener(new TextView.OnEditorActionListener()
                        {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                            {
                                // On the keyboard's Next action, the keyboard is hidden and focus
                                // moves to the continue button. Returning true consumes the
                                // action; any other action returns false so the system handles it.
                                if(actionId == EditorInfo.IME_ACTION_NEXT)
                                {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    if(continueButton != null)
                                    {
                                        continueButton.setFocusableInTouchMode(true);
                                        continueButton.requestFocus();
                                    }

                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }
                else
                {
                    firstNameField.setVisibility(View.GONE);
                }
                if(consentPage.optBoolean("ln"))
                {
                    lastNameField.setVisibility(View.VISIBLE);

                    // As with the first-name field, Next hides the keyboard and moves focus to the
                    // continue button, and other actions fall through.
                    lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            if(actionId == EditorInfo.IME_ACTION_NEXT)
                            {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                if(continueButton != null)
                                {
                                    continueButton.setFocusableInTouchMode(true);
                                    continueButton.requestFocus();
                                }

                                return true;
                            }
                            return false;
                        }
                    });

                }
                else
                {
                    lastNameField.setVisibility(View.GONE);
                }

                if(consentPage.optBoolean("gl"))
                {
                    // The "glo" array of [key, label] pairs is kept in the field's tag so that
                    // showGradeLevelPicker can read it back on click.
                    JSONArray options = consentPage.optJSONArray("glo");
                    gradeLevelField.setTag(options);
                    gradeLevelField.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showGradeLevelPicker((KeyValueEditText)v);
                        }
                    });
                }
                else
                {
                    gradeLevelField.setVisibility(View.GONE);
                }

            }
            if(!consentPage.optBoolean("n") && !consentPage.optBoolean("ln") && !consentPage.optBoolean("gl"))
            {
                inputContainer.setVisibility(View.GONE);
            }
        }
        // Without a "cp" object nothing below runs. The terms view stays empty, and the continue
        // button is never looked up, so it gets no tag, text or listener.
        if(consentPage == null)
        {
            return;
        }
        // The "tb" HTML is wrapped by AppUtils.wrapHtml and loaded as UTF-8 text/html with a null
        // base URL.
        WebView termsContainer = (WebView) rootView.findViewById(R.id.termsText);
		// This runs only when "cp" is present.
		termsContainer.loadDataWithBaseURL(null, AppUtils.wrapHtml(rootView.getContext(), consentPage.optString("tb")), "text/html", "utf-8", null);
		termsContainer.setWebViewClient(new ExternalLinkWebViewClient());
        // A color of 0 is fully transparent, so the layout's background shows behind the terms.
        termsContainer.setBackgroundColor(0);

        try
        {
            // The page's "i" value rides on the button's tag as "trackid", so the click handler
            // can label its events and validation messages from the view alone.
            JSONObject tmp = new JSONObject();
            tmp.put("trackid", consentPage.optString("i"));
            continueButton.setTag(tmp);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        ThemeColors.styleLightButton(continueButton);
        // The button keeps its layout text unless "tbt" is non-empty.
        if(!AppUtils.isEmptyField(consentPage, "tbt"))
        {
            continueButton.setText(consentPage.optString("tbt"));
        }

		continueButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
                // Inputs are checked first. On any failure validateInputs has already shown a
                // dialog, and nothing is stored or advanced.
                JSONObject tag = (JSONObject)v.getTag();

                if(validateInputs(tag.optString("trackid")))
                {
                    // Values go to the activity only for flags that are set. The "ln" value is
                    // sent alongside "n" or when its own field is shown.
                    if(consentPage.optBoolean("gl"))
                    {
                        ((BradaLorActivity)getActivity()).putDetail("gl", gradeLevelField.getValueString());
                    }
                    if(consentPage.optBoolean("n"))
                    {
                        ((BradaLorActivity)getActivity()).putDetail("fn", firstNameField.getText().toString());
                    }
                    if(consentPage.optBoolean("n") || consentPage.optBoolean("ln"))
                    {
                        ((BradaLorActivity)getActivity()).putDetail("ln", lastNameField.getText().toString());
                    }

                    // The touched event is sent only after validation passes and the details are
                    // stored, just before moving on.
                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.consentPagePrefix + tag.optString("trackid"), BradaLorConstants.actionTouched);
                    // The fragment's context is assumed to be a BradaLorActivity; any other
                    // host throws ClassCastException here.
                    BradaLorActivity hpAct = (BradaLorActivity)v.getContext();
                    hpAct.showNextPage();
                }
            }
        });
	}

    // Shows a dialog and returns false for the first missing required input
    boolean validateInputs(String pgId)
    {
        // Checks run in the order first name, last name, grade, so when several inputs are missing
        // only the first-name dialog appears; a null field counts as empty. Example: with "n" and
        // "gl" set, a filled first name and a blank grade, the result is the "Select your grade
        // level" dialog, a "nogradelevel" event and false.
        if(consentPage != null)
        {
            if (consentPage.optBoolean("n") && (firstNameField == null || AppUtils.isBlank(firstNameField.getText().toString())))
            {
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                AlertDialogFragment tipFrag = AlertDialogFragment.newInstance(null, "Enter your first name");
                tipFrag.show(fm, "dialog");
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.consentPagePrefix + pgId, "nofirstname");

                return false;
            }

            if (consentPage.optBoolean("ln") && (lastNameField == null || AppUtils.isBlank(lastNameField.getText().toString())))
            {
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                AlertDialogFragment tipFrag = AlertDialogFragment.newInstance(null, "Enter your last name");
                tipFrag.show(fm, "dialog");
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.consentPagePrefix + pgId, "nolastname");

                return false;
            }
            // This check reads the field's visible text, while the click handler sends
            // getValueString().
            if (consentPage.optBoolean("gl") && (gradeLevelField == null || AppUtils.isBlank(gradeLevelField.getText().toString())))
            {
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                AlertDialogFragment tipFrag = AlertDialogFragment.newInstance(null, "Select your grade level");
                tipFrag.show(fm, "dialog");
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.consentPagePrefix + pgId, "nogradelevel");

                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Turns the tag's [key, label] pairs into an ordered map and opens KeyValueListDialogFragment
     * on the field under the title "Grade Level". LinkedHashMap keeps the JSON order, so
     * [["7","7th Grade"],["8","8th Grade"]] lists 7th before 8th. A repeated key keeps its first
     * position but takes the later label.
     */
    void showGradeLevelPicker(KeyValueEditText field)
    {
        JSONArray valueData = (JSONArray) field.getTag();
        Map<String, String> items = new LinkedHashMap<>();

        try
        {
            for (int j = 0; j < valueData.length(); j++)
            {
                JSONArray pair = valueData.getJSONArray(j);
                items.put(pair.getString(0), pair.getString(1));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
        KeyValueListDialogFragment numPicker = KeyValueListDialogFragment.newInstance(field, items, "Grade Level");
        numPicker.show(fm, "dialog");
    }
}
