/*
 * Lets the user create several classes in one step, sharing one start and one end date.
 * onCreateView binds the date fields, five name fields and five extra name fields, then wires the
 * listeners. The expand button reveals extra fields one per press. Tapping a date field hands that
 * field to the hosting activity, which must implement EditPickerListener. saveClasses turns each
 * non-blank name into its own JSON record, stores it through HomeworkStore, then starts a
 * background sync, records analytics and closes the activity.
 */
package classes.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.util.DateEditText;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.EditText;

import app.common.AppUtils;
import app.planner.HomeworkStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClassesFragment extends Fragment {
    int classIndex;
    JSONObject selectedClass;
    DateEditText startDateField;
    DateEditText endDateField;
    EditText nameField1;
    EditText nameField2;
    EditText nameField3;
    EditText nameField4;
    EditText nameField5;
    EditText extraTextField1;
    EditText extraTextField2;
    EditText extraTextField3;
    EditText extraTextField4;
    EditText extraTextField5;

    LayoutInflater layoutInflater;

    /**
     * Gives 0 when arguments exist but hold no "index" key, and -1 only when the fragment was
     * created with no arguments at all.
     */
    public int getClassIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("index", 0);
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads every name field, builds one record per non-blank name with the shared dates, saves
     * each record, and only then syncs once and closes the activity.
     */
    public void saveClasses() {
        try {
            String endDate;
            String startDate = startDateField.getStorageFormat();

            // The end date is kept only when a start date is set and the end is either empty or
            // not earlier than the start. With no start date, any end date is dropped as well.
            if (startDateField.getDate() == null) {
                endDate = null;
            }
            else if (endDateField.getDate() == null || endDateField.getDate().compareTo(startDateField.getDate()) >= 0) {
                endDate = endDateField.getStorageFormat();
            }
            else {
                Log.d("myhw:AddClassesFragment", "yo end date messed up");
                endDate = null;
            }

            // The five primary fields come first, then the five extra ones. Extra fields are read
            // whether or not they are visible, so only their text decides whether they yield a
            // record.
            String[] classNames = {
                nameField1.getText().toString(), nameField2.getText().toString(), nameField3.getText().toString(), nameField4.getText().toString(), nameField5.getText().toString(),
                extraTextField1.getText().toString(), extraTextField2.getText().toString(), extraTextField3.getText().toString(), extraTextField4.getText().toString(),
                extraTextField5.getText().toString()
            };
            int i = 0;
            for (int j = 0; j < classNames.length; j++) {
                String name = classNames[j];
                // Empty and whitespace-only entries are skipped. Duplicates are not checked, so
                // typing the same name twice creates two records.
                if (name != null && !name.trim().equals("")) {
                    // Each record gets the name under "t", cut to at most 100 characters, and the
                    // dates under "sd" and "ed". "c" and "u" each get the current UTC timestamp,
                    // and "a" and "z" get the constant 2.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("a", 2);
                    jSONObject.put("c", AppUtils.currentUtcTimestamp());
                    jSONObject.put("z", 2);
                    jSONObject.put("u", AppUtils.currentUtcTimestamp());
                    jSONObject.put("t", AppUtils.truncate(name, 100));
                    jSONObject.put("sd", startDate);
                    // org.json drops the key when put is given null, so a rejected or missing end
                    // date leaves "ed" out of the record rather than storing a null.
                    jSONObject.put("ed", endDate);
                    HomeworkStore.saveClassWithSync(getActivity(), jSONObject);
                    // i counts only the records actually saved and becomes the label of the
                    // analytics event below.
                    i++;
                }
            }
            // The sync runs after the loop, so a single background sync covers all the new
            // records. HomeworkStore.ensureLoaded is called only after that.
            BaseActivity.syncInBackground(getActivity());
            HomeworkStore.ensureLoaded(getActivity());
            App.getTracker(getActivity()).trackScreen(getActivity(), "/classes/addmultiple/success");
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "classes", "addmultiple", i + "");
            // This returns on its own, and the save button's click handler calls closeActivity again
            // after this method.
            ActivityNavigator.closeActivity(getActivity());
        }
        catch (JSONException e) {
            // put can fail partway through the loop. Records saved before the failure stay saved,
            // while the sync, tracking and close calls inside the try are skipped.
            Log.e("myhw", e.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("myhw:AddClassesFragment", "starting");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle args) {
        classIndex = getClassIndex();
        this.layoutInflater = layoutInflater;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View inflate = layoutInflater.inflate(2131492932, container, false);
        startDateField = (DateEditText) inflate.findViewById(2131296476);
        endDateField = (DateEditText) inflate.findViewById(2131296463);
        nameField1 = (EditText) inflate.findViewById(2131296466);
        nameField2 = (EditText) inflate.findViewById(2131296468);
        nameField3 = (EditText) inflate.findViewById(2131296469);
        nameField4 = (EditText) inflate.findViewById(2131296470);
        nameField5 = (EditText) inflate.findViewById(2131296471);
        extraTextField1 = (EditText) inflate.findViewById(2131296472);
        extraTextField2 = (EditText) inflate.findViewById(2131296473);
        extraTextField3 = (EditText) inflate.findViewById(2131296474);
        extraTextField4 = (EditText) inflate.findViewById(2131296475);
        extraTextField5 = (EditText) inflate.findViewById(2131296467);
        startDateField.setDialogTitle("Set Start Date");
        endDateField.setDialogTitle("Set End Date");
        selectedClass = null;
        // Only the fifth primary name field gets this listener.
        nameField5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // On the last name field the "next" action closes the keyboard
                // instead of moving focus.
                if (actionID == EditorInfo.IME_ACTION_NEXT) {
                    ((InputMethodManager) AddClassesFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
        // The cast makes EditPickerListener a requirement on the host activity. Any other activity
        // throws ClassCastException when a date field is tapped.
        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPickerListener) AddClassesFragment.this.getActivity()).openDatePicker(AddClassesFragment.this.startDateField);
            }
        });
        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPickerListener) AddClassesFragment.this.getActivity()).openDatePicker(AddClassesFragment.this.endDateField);
            }
        });
        Button expandButton = (Button) inflate.findViewById(2131296825);
        ThemeColors.styleButton(expandButton);
        // Each press shows the first extra field that is not visible and stops. The button hides
        // itself on the press that finds all five already visible. For example, with fields 1–4
        // showing, one press reveals field 5 and the button stays; the next press reaches i == 4
        // with everything visible and hides the button.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText[] extraSpots = new EditText[]{AddClassesFragment.this.extraTextField1, AddClassesFragment.this.extraTextField2, AddClassesFragment.this.extraTextField3, AddClassesFragment.this.extraTextField4, AddClassesFragment.this.extraTextField5};
                for (int i = 0; i < 5; i++) {
                    EditText extraSpot = extraSpots[i];
                    if (extraSpot.getVisibility() != View.VISIBLE) {
                        extraSpot.setVisibility(View.VISIBLE);
                        // The "next" action lets the keyboard move on from the newly shown field.
                        extraSpot.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        return;
                    } else if (i == 4) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        });
        Button saveButton = (Button) inflate.findViewById(2131297009);
        ThemeColors.styleLightButton(saveButton);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddClassesFragment.this.saveClasses();
                ActivityNavigator.closeActivity(AddClassesFragment.this.getActivity());
            }
        });
        // The screen view is tracked every time the view is created, separately from the success
        // screen tracked in saveClasses.
        App.getTracker(getActivity()).trackScreen(getActivity(), "/classes/addmultiple");
        return inflate;
    }
}
