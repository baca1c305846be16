/*
 * Shows the confirm step of a help request, built from a JSON string passed as the "hhInfo"
 * argument, and sends that request. onCreate parses the JSON and copies the session homework and
 * id from static fields on BradaLorActivity. onCreateView inflates the page and loads the
 * homework's files, and shows a status panel instead of the form when the JSON has no "cd" object.
 * onResume binds the form from "cd"; the submit button checks the explanation, hands the entered
 * values to the activity through putDetail and runs SubmitHelpRequestTask. That task saves a
 * changed files list to the homework, syncs, then opens the returned session URL or shows an
 * error; when the page becomes visible with no "cd", the task starts at once.
 */
package app.bradalor;

import com.squareup.picasso.Picasso;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.common.ApiClient.ApiException;
import app.common.ApiClient.NoConnectionException;
import app.common.AppUtils;
import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.KeyValueListDialogFragment;
import app.homework.HomeworkGroupAdapter;
import app.planner.HomeworkStore;
import app.sync.PaymentRequiredException;
import app.sync.SyncManager;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.Button;
import com.brasato.widget.EditText;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.homework.help.HHWebViewActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.ui.ThemeColors;

import org.apache.http.conn.HttpHostConnectException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BradaLorConfirmFragment extends AddHomeworkFragment {

    /**
     * Parsed "hhInfo" JSON, set in onCreate and read by every binding step below.
     */
    JSONObject helpInfo;
    /**
     * The "cd" object of helpInfo, re-read in setUserVisibleHint, setupViews and onCreateView;
     * whether it is present decides between showing the form and sending the request straight
     * away.
     */
    JSONObject details;
    boolean isUserVisible;
    /**
     * Set only by the submit button, so it is still null when setUserVisibleHint starts the task;
     * handleResult checks for that before dismissing.
     */
    IndeterminateProgressDialogFragment progressDialog;
    /**
     * Bound only when "cd" field "q" is not "none"; the submit handler treats a null box as a
     * missing explanation.
     */
    EditText explanationEdit;
    Button submitButton;
    /**
     * Bound only when "cd" has a non-empty "rqtq"; its tag holds the option array that
     * showPickerDialog reads back.
     */
    KeyValueEditText requestFields;

    /**
     * Falls back to "{}" when the key is absent, so the JSONObject constructor still gets valid
     * input; an empty object then gives null from optJSONObject("cd") and the page takes its
     * no-details path.
     */
    public static String getBundleJson(Bundle bundle, String name) {
        String json = (String) bundle.get(name);
        return json != null ? json : "{}";
    }

    /**
     * Starts out initialized, so the editor's onStart in AddHomeworkFragment, which also runs when
     * BradaLorActivity.refreshQuestion calls it, never sets up add-homework fields this page lacks.
     */
    public BradaLorConfirmFragment() {
        initialized = true;
    }

    /**
     * Stores the JSON as a string under "hhInfo"; onCreate parses it back through getBundleJson.
     */
    public static BradaLorConfirmFragment newInstance(JSONObject helpInfo) {
        BradaLorConfirmFragment f = new BradaLorConfirmFragment();
        Bundle args = new Bundle();
        args.putString("hhInfo", helpInfo.toString());
        f.setArguments(args);
        return f;
    }

    /**
     * Reacts to the paging visibility hint. When shown with "cd", it logs the screen and a viewed
     * event labeled with the confirm prefix plus the "cd" field "i"; without "cd" there is no form
     * to fill in, so it starts SubmitHelpRequestTask directly, with no validation and no progress
     * dialog.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUserVisible = true;
            // newly visible
            details = helpInfo.optJSONObject("cd");
            if (details != null) {
                App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Confirm Page");
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.confirmPagePrefix + details.optString("i"), BradaLorConstants.actionViewed);
            } else {
                SubmitHelpRequestTask task = new SubmitHelpRequestTask(getActivity());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else {
            isUserVisible = false;
        }
    }

    /**
     * Rebinds the whole page on every resume from helpInfo and the current filesList, and only
     * once the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            setupFilesList(getView());
            setupViews(getView());
        }
    }

    /**
     * Binds nothing when "cd" is missing, which leaves the status panel that onCreateView showed;
     * homeworkJson is refreshed from BradaLorActivity.sessionInfo on each call.
     */
    private void setupViews(View view) {
        homeworkJson = BradaLorActivity.sessionInfo;
        details = helpInfo.optJSONObject("cd");

        if (details!= null) {
            ImageView logoView = (ImageView) view.findViewById(R.id.help_confirm_logo);
            // Picasso loads the logo URL from "l" only when that field is not empty.
            if (!AppUtils.isEmptyField(helpInfo, "l")) {
                Picasso.with(getActivity()).load(helpInfo.optString("l")).into(logoView);
            }

            TextView introView = (TextView) view.findViewById(R.id.help_confirm_intro);
            LinearLayout homeworkDetails = (LinearLayout) view.findViewById(R.id.help_confirm_homework_details);
            // The homework preview appears only with a session homework and "hw" true in "cd";
            // otherwise the whole homework section is hidden.
            if (homeworkJson != null && details.optBoolean("hw", false)) {
                introView.setText("Here's what we'll be sending to Mentored:");
                homeworkDetails.removeAllViews();
                homeworkDetails.addView(HomeworkGroupAdapter.bindView(null, getActivity().getLayoutInflater(), homeworkJson, false));
            } else {
                LinearLayout homeworkDetailsContainer = (LinearLayout) view.findViewById(R.id.help_confirm_homework);
                homeworkDetailsContainer.setVisibility(View.GONE);
            }

            /**
             * Show attach file button
             */
            LinearLayout attachFilesContainer = (LinearLayout) view.findViewById(R.id.help_confirm_attach_button_container);
            // The attach option needs a session homework and "att" true. It is hidden for teacher
            // homework, when AdsActivity reports ads, and at five or more files; with one to four
            // files the prompt changes (three files gives "attach another file"), and with none
            // the layout's own text stays.
            if (homeworkJson != null && details.optBoolean("att", false)) {
                TextView attachText = (TextView) view.findViewById(R.id.help_confirm_attach_text);
                addFileButton.setBackgroundColor(Color.TRANSPARENT);

                if (homeworkJson.optBoolean("_isTeacher", false)) {
                    attachFilesContainer.setVisibility(View.GONE);
                } else if (AdsActivity.hasAdsFor(getActivity())) {
                    attachFilesContainer.setVisibility(View.GONE);
                } else if (filesList != null && filesList.length() >= 5) {
                    attachFilesContainer.setVisibility(View.GONE);
                } else if (filesList != null && filesList.length() >=1){
                    // update the text to be Attach more files?
                    attachText.setText("Do you want to attach another file?");
                }

            } else {
                attachFilesContainer.setVisibility(View.GONE);
            }

            // "q" sets the explanation mode: "none" hides the box, "required" is enforced on
            // submit, and any other value, including a missing field, shows an optional box.
            String explanationStatus = details.optString("q", "");

            if (explanationStatus.equals("none")) {
                View explanationLayout = view.findViewById(R.id.help_confirm_explanation);
                explanationLayout.setVisibility(View.GONE);
            } else {
                explanationEdit = (EditText) view.findViewById(R.id.help_confirm_explanation_edittext);
                explanationEdit.setBackgroundColor(Color.TRANSPARENT);
            }

            // The extra question from "rqtq" gets a picker whose choices come from the "rqt"
            // array, kept as the view's tag.
            if (!AppUtils.isEmptyField(details, "rqtq")) {
                View requestSection = view.findViewById(R.id.homework_help_confirm_more_request_section);
                requestSection.setVisibility(View.VISIBLE);

                TextView requestQuestion = (TextView) view.findViewById(R.id.homework_help_confirm_more_request_question);
                requestQuestion.setText(details.optString("rqtq"));

                requestFields = (KeyValueEditText) view.findViewById(R.id.homework_help_confirm_more_request);
                JSONArray options = details.optJSONArray("rqt");
                requestFields.setTag(options);
                requestFields.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPickerDialog((KeyValueEditText) v);
                    }
                });
            }

            submitButton = (Button) view.findViewById(R.id.help_confirm_submit);
            ThemeColors.styleLightButton(submitButton);

            // The label comes from helpInfo "sbt" when it is present; otherwise the layout's text
            // remains.
            if (!AppUtils.isEmptyField(helpInfo, "sbt"))
                submitButton.setText(helpInfo.optString("sbt"));

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap is logged as touched before validation, so rejected taps are
                    // counted as well.
                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.confirmPagePrefix + details.optString("i"), BradaLorConstants.actionTouched);

                    // when an explanation is required it cannot be blank
                    if (details.optString("q", "").equals("required")) {
                        // A missing box counts as blank, and this early return also makes sure
                        // explanationEdit is non-null for the length check below.
                        if (explanationEdit == null || AppUtils.isBlank(explanationEdit.getText().toString())) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, "Enter an explanation of what you need help with.");
                            dialog.show(ft, "dialog");

                            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.confirmPagePrefix, "nohelpmsg");
                            return;
                        }
                    }

                    // a required explanation must be at least 10 characters long
                    if (details.optString("q", "").equals("required") && explanationEdit.getText().toString().length() < 10) {
                        // Reached only for a non-blank required explanation under 10 characters;
                        // "help me" (7 characters) lands here, while "need a tip" (10) goes on to
                        // submit.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, "Enter a more detailed explanation.");
                        dialog.show(ft, "dialog");

                        App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.confirmPagePrefix, "helpmsgtooshort");
                    } else {

                        // An optional explanation is stored even when it is empty; the request
                        // choice is stored only after the user has picked one.
                        if (explanationEdit != null) {
                            ((BradaLorActivity) getActivity()).putDetail("msg", explanationEdit.getText().toString());
                        }

                        if (requestFields != null && requestFields.getValue() != null) {
                            ((BradaLorActivity) getActivity()).putDetail("rqt", requestFields.getValueString());
                        }

                        // The progress dialog, titled with helpInfo "t", stays up until
                        // handleResult dismisses it; the task uses the button's context for the
                        // store and sync calls.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Connecting to " + helpInfo.optString("t"));
                        progressDialog.show(ft, "dialog");
                        SubmitHelpRequestTask task = new SubmitHelpRequestTask(v.getContext());
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            });
        }
    }

    /**
     * Builds an ordered map from the tag's array of pairs, with element 0 as key and element 1 as
     * value: [["a","Alpha"],["b","Beta"]] gives {a=Alpha, b=Beta} in that order. A repeated key
     * keeps its first position but takes the later value, and a malformed entry ends the loop
     * while keeping the pairs already read.
     */
    void showPickerDialog(KeyValueEditText editText2) {
        JSONArray options = (JSONArray) editText2.getTag();
        Map<String, String> map = new LinkedHashMap<>();

        try {
            for(int i = 0; i < options.length(); i++) {
                JSONArray option = options.getJSONArray(i);
                map.put(option.getString(0), option.getString(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Hands the edit text itself to the list dialog along with the map, under the title "Pick
        // One".
        KeyValueListDialogFragment dialog = KeyValueListDialogFragment.newInstance(editText2, map, "Pick One");
        dialog.show(ft, "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Session homework and id are static on BradaLorActivity and are copied here on
            // every creation.
            helpInfo = new JSONObject(getBundleJson(getArguments(), "hhInfo"));
            // Skipped when the parse above throws, because both copies share its try block.
            homeworkJson = BradaLorActivity.sessionInfo;
            homeworkId = BradaLorActivity.sessionId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (App.debugLogging) {
            Log.d("HHConfirmDetailsFragment", "Creating homework help confirm details frag");
        }

        // filesList is cleared on each view creation and reloaded only for a real homework; the id
        // "justaquestion" is treated as having no stored homework here and in submitRequest.
        filesList = null;
        if (homeworkId != null && !homeworkId.equals("justaquestion")) {
            loadFiles(homeworkId, getActivity());
        }

        View view = inflater.inflate(R.layout.homework_help_details_layout, container, false);

        // Without "cd" the form is swapped for the status panel, while setUserVisibleHint sends
        // the request.
        details = helpInfo.optJSONObject("cd");
        if (details == null) {
            ((LinearLayout) view.findViewById(R.id.homework_help_status)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.help_confirm_content)).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Saves the attached files to the homework, then sends the help request and opens the session.
     */
    private class SubmitHelpRequestTask extends AsyncTask {
        private Context context;
        /**
         * Captured on the main thread at construction, so the background sync can call
         * getSyncDetails on it.
         */
        private BradaLorActivity activity;
        JSONObject response;
        /**
         * Default failure text; only ApiException and NoConnectionException replace it with the
         * connection hint, and the other caught errors keep it.
         */
        String errorMessage = "Please try again";

        public SubmitHelpRequestTask(Context context) {
            this.context = context;
            this.activity = (BradaLorActivity) getActivity();
        }

        /**
         * Runs on the background thread and returns "SUCCESS" after a sync that did not throw,
         * otherwise errorMessage; the sync reply is kept in response for handleResult.
         */
        protected String submitRequest(String... args) {
            if (homeworkId != null && !homeworkId.equals("justaquestion")) {
                JSONObject existingHomework = HomeworkStore.getHomeworkById(context, homeworkId);
                // The list is written only when it is non-empty and its JSON text differs from the
                // stored "fi" array, so the same files in another order count as a change. An
                // empty list never clears stored files, and a JSON failure here does not stop the
                // sync below.
                if (filesList != null && filesList.length() > 0) {
                    JSONArray files = existingHomework.optJSONArray("fi");
                    if ((files == null || !filesList.toString().equals(files.toString()))) {
                        // overwrite with updated files list
                        try {
                            existingHomework.put("fi", filesList);
                            if (App.debugLogging) {
                                Log.d("HHConfirmDetailsFragment", "Updating files list");
                            }
                            HomeworkStore.saveHomeworkRecordWithSync(context, existingHomework);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // now do the sync
            try {
                // Any exception leaves response unset and falls through to return errorMessage.
                response = SyncManager.syncWithData(context, activity.getSyncDetails());
                return "SUCCESS";
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = "Check your Internet Connection and try again.";
            } catch (NoConnectionException e) {
                e.printStackTrace();
                errorMessage = "Check your Internet Connection and try again.";
            } catch (PaymentRequiredException e) {
                e.printStackTrace();
            }

            return errorMessage;
        }

        /**
         * Runs on the main thread after the sync; the progress dialog is dismissed before the
         * detached check, so it does not outlive a fragment that has lost its activity.
         */
        protected void handleResult(String result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            if (getActivity() == null) {
                return;
            }
            // A sync counts as a started session only when "emsg" is empty; optString returns ""
            // for a missing key, so a reply without "emsg" also succeeds.
            if (result != null && result.equals("SUCCESS")) {
                if (response != null && "".equals(response.optString("emsg"))) {
                    String sessionUrl = response.optString("surl");
                    App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Initiate Session");

                    // "surl_wv" true opens the session URL in HHWebViewActivity and keeps this
                    // activity; otherwise the URL goes to an external browser and this activity
                    // finishes.
                    if (response.optBoolean("surl_wv")) {
                        Intent intent = new Intent(getActivity(), HHWebViewActivity.class);
                        intent.putExtra("title", "Mentored");
                        intent.putExtra("url", sessionUrl);
                        getActivity().startActivity(intent);
                    } else {
                        try {
                            // First targets one specific browser component by name; if it is not
                            // installed, startActivity throws ActivityNotFoundException and the
                            // catch falls back to a plain ACTION_VIEW that any browser can take.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            ComponentName cn = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
                            intent.setComponent(cn);

                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setData(Uri.parse(sessionUrl));
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sessionUrl));
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                } else {
                    // A null reply is replaced by an empty object, so the event label falls back
                    // to "default" and the dialog text to "Try again later."
                    if (response == null)
                        response = new JSONObject();
                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, "StartHelpError", response.optString("help_err_code", "default"));
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance("Error", response.optString("emsg", "Try again later."));
                    dialog.show(ft, "dialog");
                }
            } else {
                // The sync threw, and errorMessage serves as both the event label and the dialog
                // text.
                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, "StartHelpOtherError", errorMessage);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                AlertDialogFragment dialog = AlertDialogFragment.newInstance("Error", errorMessage);
                dialog.show(ft, "dialog");
            }
        }

        /**
         * The raw AsyncTask passes its params as Object[]; the cast to String[] holds because both
         * callers pass new String[0].
         */
        @Override
        protected Object doInBackground(Object[] args) {
            return submitRequest((String[])args);
        }

        /**
         * Runs on the main thread with the string that submitRequest returned.
         */
        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }
}
