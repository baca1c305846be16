/*
 * Shows the consent page of the homework help flow. It lists what will be shared as numbered rows,
 * can ask for a name and a grade level, shows terms in a WebView, and moves on when the user
 * accepts. The hhInfo JSON arrives as a string in the arguments bundle and is parsed once in
 * onCreate. Each onResume rebuilds the page from its "cp" object. The continue button runs
 * infoValid, queues any entered name and grade through the host activity's addToSync, logs a
 * tracker event and asks the host for the next fragment.
 */
package com.renlavel.homework.help;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.KeyValueEditText;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.KeyValueListDialogFragment;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.ui.UIUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HHConsentFragment extends Fragment {
    protected final static String LOG_TAG = "HHConsentFragment";

    boolean isViewShown;
    /**
     * Set from hhInfo's "cp" object on every updateView; infoValid and the continue handler read
     * it, so both see null until the first resume has run.
     */
    JSONObject cpInfo;
    ImageView svcImg;
    EditText firstname;
    EditText lastname;
    KeyValueEditText gradeLevel;
    Button continueButton;
    JSONObject hhInfo;

    public HHConsentFragment() {
    }

    /**
     * hhInfo must be non-null because toString is called on it; it travels as a string so the
     * bundle can carry it across fragment re-creation.
     */
    public static HHConsentFragment newInstance(JSONObject hhInfo) {
        HHConsentFragment fragment = new HHConsentFragment();
        Bundle args = new Bundle();
        args.putString("hhInfo", hhInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On a parse failure the stack trace is printed and hhInfo stays null.
            hhInfo = new JSONObject(HHConfirmDetailsFragment._getOptJSONObjStr(getArguments(), "hhInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (App.isDebug)
            Log.d(LOG_TAG, "Creating homework help consent frag");

        View v = inflater.inflate(R.layout.homework_help_consent_layout, container, false);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A page view is tracked each time the hint turns true, so a page shown several times is
        // counted several times.
        if (isVisibleToUser) {
            isViewShown = true;
            App.getTracker(getActivity()).trackPageView(getActivity(), "Homework Help - Consent Page");
        } else {
            isViewShown = false;
        }
    }

    /**
     * Runs on every onResume, so it must undo its own earlier additions before adding rows again.
     * Nothing below the header is built, and the terms are not loaded, unless hhInfo has a "cp"
     * object.
     */
    private void updateView(View v) {
        // hh header
        svcImg = (ImageView) v.findViewById(R.id.hh_service_img2);
        if (svcImg != null) {
            if (!BrasatoUtils.isBlankStringAttribute(hhInfo, "l"))
                CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhInfo.optString("l"));
        }

        // consent items
        cpInfo = hhInfo.optJSONObject("cp");
        if (cpInfo != null) {

            // The action is the consent prefix plus the cp id; with id "testing" it reads "Consent
            // Page - testing".
            App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_CONSENT_PG + cpInfo.optString("i"), HHConsts.GA_VIEWED);

            TextView blurb = (TextView) v.findViewById(R.id.hh_service_blurb);
            blurb.setText(cpInfo.optString("b"));

            // Rows added by the previous pass carry the "numberedItem" tag, so removing them first
            // keeps a resume from duplicating the list.
            LinearLayout content = (LinearLayout) v.findViewById(R.id.hh_exp_content_column);
            // clean up layout if reshown
            UIUtils.removeViewsWithTag(content, "numberedItem");

            // Inflated with no parent; content.addView supplies the row's layout params.
            LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_numbered_item, null);
            // Draws the row's number on a themed circle; rows one and two are always labelled "1"
            // and "2".
            RewardsMenuActivity.updateIcon(itemLayout, BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "1");
            TextView info = (TextView) itemLayout.findViewWithTag("button");
            info.setText("Your Homework Details");
            content.addView(itemLayout, 0);

            LinearLayout itemLayout2 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_numbered_item, null);
            RewardsMenuActivity.updateIcon(itemLayout2, BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "2");
            TextView info2 = (TextView) itemLayout2.findViewWithTag("button");
            info2.setText("Your Email");

            // The stored email is shown only when there is one.
            if (UsersStore.email != null) {
                TextView extraInfo2 = (TextView) itemLayout2.findViewWithTag("extraInfo");
                extraInfo2.setText("(" + UsersStore.email + ")");
                extraInfo2.setVisibility(View.VISIBLE);

                // Weight 1 lets the label take the width left beside the bracketed extra info.
                android.widget.LinearLayout.LayoutParams llp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                info2.setLayoutParams(llp);
            }
            content.addView(itemLayout2, 1);

            // nextNum is both the next row's label and one more than its child index. If the name
            // row is added it takes label 3 at index 2 and nextNum becomes 4, so the grade row
            // gets label 4 at index 3. Otherwise the grade row gets label 3 at index 2.
            int nextNum = 3;
            // The stored name is listed only when the page does not ask for a name ("n" false) and
            // both stored parts are non-blank.
            if (!cpInfo.optBoolean("n") && !BrasatoUtils.isBlankString(UsersStore.firstName) && !BrasatoUtils.isBlankString(UsersStore.lastName)) {
                LinearLayout itemLayout3 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_numbered_item, null);
                RewardsMenuActivity.updateIcon(itemLayout3, BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "" + nextNum);
                TextView info3 = (TextView) itemLayout3.findViewWithTag("button");
                info3.setText("Your Name");
                TextView extraInfo3 = (TextView) itemLayout3.findViewWithTag("extraInfo");
                extraInfo3.setText("(" + UsersStore.firstName + " " + UsersStore.lastName + ")");
                extraInfo3.setVisibility(View.VISIBLE);

                android.widget.LinearLayout.LayoutParams llp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                info3.setLayoutParams(llp);

                content.addView(itemLayout3, 2);
                nextNum++;
            }

            // The numbered grade row is added only when "gl" is false.
            if (!cpInfo.optBoolean("gl")) {

                LinearLayout itemLayout4 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.homework_help_numbered_item, null);
                RewardsMenuActivity.updateIcon(itemLayout4, BrasatoUtils.themeDrawable(R.drawable.white_circle_background, getActivity()), "" + nextNum);
                TextView info4 = (TextView) itemLayout4.findViewWithTag("button");
                info4.setText("Your Grade Level");

                content.addView(itemLayout4, nextNum - 1);

            }

            continueButton = (Button) v.findViewById(R.id.hh_cont_button);

            LinearLayout additionalContent = (LinearLayout) v.findViewById(R.id.hh_additional_content_needed);

            firstname = (EditText) v.findViewById(R.id.firstName);
            lastname = (EditText) v.findViewById(R.id.lastName);
            gradeLevel = (KeyValueEditText) v.findViewById(R.id.gradeLevel);

            // The input fields are configured only when "n" or "gl" asks for input; otherwise the
            // whole additional-content block is hidden further down.
            if (cpInfo.optBoolean("n") || cpInfo.optBoolean("gl")) {
                // editTexts
                if (cpInfo.optBoolean("n")) {
                    // The Next action on the last-name field closes the keyboard and moves focus
                    // to the continue button.
                    lastname.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                if (continueButton != null) {
                                    // A button is normally not focusable in touch mode, so
                                    // requestFocus would do nothing without this line.
                                    continueButton.setFocusableInTouchMode(true);
                                    continueButton.requestFocus();
                                }
                                handled = true;
                            }
                            // Only Next is consumed; returning false for other actions leaves them
                            // to the default editor handling.
                            return handled;
                        }
                    });
                }
                else {
                    firstname.setVisibility(View.GONE);
                    lastname.setVisibility(View.GONE);
                }

                if (cpInfo.optBoolean("gl")) {

                    JSONArray options = cpInfo.optJSONArray("glo");
                    // The grade options ride on the field's tag so showGradePicker can read them
                    // back from the touched view.
                    gradeLevel.setTag(options);
                    gradeLevel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                showGradePicker((KeyValueEditText) v);
                            }

                            // Returning false lets the field's own touch handling run after the
                            // picker is opened on finger-up.
                            return false;
                        }
                    });
                } else {
                    gradeLevel.setVisibility(View.GONE);
                }
            }

            if (!cpInfo.optBoolean("n") && !cpInfo.optBoolean("gl")) {
                // no additional info needed
                additionalContent.setVisibility(View.GONE);
            }
        }
        // The rest of the page needs a "cp" object in hhInfo.
        if (cpInfo == null)
            return;
        WebView terms = (WebView) v.findViewById(R.id.terms);

        // Wraps the terms HTML from "tb" in the app's standard page markup. It is loaded with a
        // null base URL, and EmbeddedWebViewClient handles link taps.
        String html = BrasatoUtils.getStandardWebViewString(v.getContext(), cpInfo.optString("tb"));
        terms.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        terms.setWebViewClient(new EmbeddedWebViewClient());
        // A fully transparent colour lets the page background show through the WebView.
        terms.setBackgroundColor(0x00000000);

        try {
            JSONObject tagInfo = new JSONObject();
            tagInfo.put("trackid", cpInfo.optString("i"));
            // The cp id is stored on the button and read back from the clicked view for tracking.
            continueButton.setTag(tagInfo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ThemeHelper.themeBlueButton(continueButton);

        // The button text is replaced only when "tbt" is non-blank; otherwise the layout's text
        // stays.
        if (!BrasatoUtils.isBlankStringAttribute(cpInfo, "tbt"))
            continueButton.setText(cpInfo.optString("tbt"));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject trackedInfo = (JSONObject) v.getTag();

                // Nothing is queued or tracked unless validation passes; infoValid shows its own
                // alert on failure.
                if (infoValid(trackedInfo.optString("trackid"))) {
                    // good to go
                    if (cpInfo.optBoolean("gl"))
                        ((BradaLorAbstractActivity) getActivity()).addToSync("gl", gradeLevel.getValueString());
                    // Names are queued under "fn" and "ln" and the grade under "gl", and only for
                    // the inputs the page asked for. The host activity must be a
                    // BradaLorAbstractActivity or these casts throw.
                    if (cpInfo.optBoolean("n")) {
                        ((BradaLorAbstractActivity) getActivity()).addToSync("fn", firstname.getText().toString());
                        ((BradaLorAbstractActivity) getActivity()).addToSync("ln", lastname.getText().toString());
                    }

                    // Tracks the touch before navigating, then asks the hosting activity, reached
                    // through the view's context, for the next fragment.
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_CONSENT_PG + trackedInfo.optString("trackid"), HHConsts.GA_TOUCHED);
                    ((BradaLorAbstractActivity) v.getContext()).showNextFrag();
                }
            }
        });
    }

    /**
     * Checks the required inputs in a fixed order: first name, then last name, then grade. The
     * first blank one shows an alert, logs an event named after the missing input, and returns
     * false. It returns true only when cpInfo is set and every required input is non-blank, and
     * false whenever cpInfo is null.
     */
    boolean infoValid(String trackid) {
        if (cpInfo != null) {
            if (cpInfo.optBoolean("n")) {
                if (firstname == null || BrasatoUtils.isBlankString(firstname.getText().toString())) {
                    // alert
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment.newInstance(null, "Enter your first and last name").show(ft, "dialog");
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_CONSENT_PG + trackid, "nofirstname");
                    return false;
                }
                if (lastname == null || BrasatoUtils.isBlankString(lastname.getText().toString())) {
                    // alert
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment.newInstance(null, "Enter your first and last name").show(ft, "dialog");
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_CONSENT_PG + trackid, "nolastname");
                    return false;
                }
            }
            if (cpInfo.optBoolean("gl")) {
                if (gradeLevel == null || BrasatoUtils.isBlankString(gradeLevel.getText().toString())) {
                    // alert
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment.newInstance(null, "Select your grade level").show(ft, "dialog");
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_CONSENT_PG + trackid, "nogradelevel");
                    return false;
                }

            }

        }
        return cpInfo != null;
    }

    /**
     * Turns the tagged JSON options into a key-to-label map and opens a list dialog bound to the
     * field, which receives the chosen pair.
     */
    void showGradePicker(KeyValueEditText field) {
        JSONArray options = (JSONArray) field.getTag();
        // LinkedHashMap keeps the options in their JSON order. A repeated key overwrites the label
        // but keeps its first position.
        Map<String, String> hwTypes = new LinkedHashMap<String, String>();

        try {
            for (int i = 0; i < options.length(); i++) {
                JSONArray keyvalue = options.getJSONArray(i);
                // Each option is a two-element array, key first and label second. A malformed
                // entry stops the loop, and the entries read before it are still shown.
                hwTypes.put(keyvalue.getString(0), keyvalue.getString(1));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        KeyValueListDialogFragment.newInstance(field, hwTypes, "Grade Level").show(ft, "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the page from hhInfo each time the fragment resumes.
        updateView(getView());
    }
}
