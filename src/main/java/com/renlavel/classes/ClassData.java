/*
 * Edits one class's details in a form. onCreateView inflates the layout, binds the fields and loads the
 * class JSON, either by id through HomeworkStore or by position in ClassListFragment.classes, then
 * fills the fields from its keys. onResume redraws the weekly time blocks through populateWeeks and,
 * when the static saveOnResume flag is set, saves at once. The static savedWeekSchedule carries
 * the week array between this form and the class-time screens. saveClass merges that array with
 * the field values into the stored class before closing. Static state is shared by every instance,
 * and onCreate and onCreateView reset parts of it.
 */
package com.renlavel.classes;

import app.schedule.ItemActionListener;

import app.planner.HomeworkStore;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.rey.material.widget.EditText;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import classes.ui.BlockLabels;
import classes.ui.ClassListFragment;
import classes.ui.EditPickerListener;

public class ClassData extends Fragment
    {
    /**
     * Checked only in saveClass: when true, a non-teacher class cannot be saved without a start
     * date. It is static, so it persists across instances until onCreate clears it.
     */
    public static boolean alternatingWeek = false;
    /**
     * Week schedule shared with the class-time screens. populateWeeks adopts the class's "w" array
     * into it on the first pass and writes it back into the class on later passes. saveClass
     * stores it when it is non-empty, or always on an edit, and onCreate clears it.
     */
    public static JSONArray savedWeekSchedule;

    public static Map scheduleIndexByViewId;
    /**
     * Set by onResume before sending a times-only edit that has no blocks to the add-first-time screen,
     * so the next onResume saves immediately; onCreateView clears it.
     */
    public static boolean saveOnResume = false;
    LayoutInflater layoutInflater;
    DateEditText startDateField, endDateField;
    EditText titleField, locationField, roomField, professorField, notesField;
    ColorEditText colorField;
    /**
     * Id of the loaded class, read from its "i" key; saveClass treats any non-null value as an
     * edit of an existing stored class.
     */
    String classId;
    /**
     * Result of getClassIndex when the view was built; -1 means there were no arguments, which
     * populateWeeks treats as a new class.
     */
    int classIndex;
    JSONObject classJson;
    LinearLayout weekContainer, actionContainer;
    Button hiddenButton;


    public ClassData()
        {
        }

    /**
     * Packs the list position under "index" and the class id under "id"; getClassIndex and onCreateView read
     * them back through getArguments().
     */
    public static ClassData newInstance(int classIndex, String classId)
        {
        ClassData f = new ClassData();
        Bundle args = new Bundle();
        args.putInt("index", classIndex);
        args.putString("id", classId);
        f.setArguments(args);
        return f;
        }

    /**
     * Returns -1 only when getArguments() yields null. With a bundle but no "index" key it returns 0, so
     * callers reach the first listed class.
     */
    public int getClassIndex()
        {
        if (getArguments() != null)
            {
            int index = getArguments().getInt("index", 0);
            return index;
            }
        return -1;
        }

    /**
     * Redraws the week blocks first so the screen reflects savedWeekSchedule. It then either saves
     * straight away or, in times-only mode, redirects when the class still has no time blocks.
     */
    @Override
    public void onResume()
        {
        super.onResume();
        Log.d("myhw:AddClassFragment", "resuming");
        populateWeeks();
        if (saveOnResume)
            {
            saveClass();
            }
        else if (getArguments() != null && getArguments().getBoolean("manageClassTimesOnly", false))
            {
            // An absent or an empty "w" array both count as no blocks. Setting saveOnResume first
            // means that when onResume runs again after the add-time screen, the class is saved with the
            // new schedule.
            JSONArray blockArray = classJson.optJSONArray("w");
            if (blockArray == null || blockArray.length() == 0)
                {
                saveOnResume = true;
                ActivityNavigator.openAddClassTime(getActivity(), classJson.optString("i"));
                }
            }
        }

    /**
     * Rebuilds weekContainer from the class's "w" array, keeping it in step with the static
     * savedWeekSchedule. Nothing is redrawn when neither the class nor savedWeekSchedule has a
     * schedule.
     */
    public void populateWeeks()
        {
        if (classIndex >= 0)
            {
            if (classJson == null)
                {
                int index = getClassIndex();
                // An out-of-range index falls back to the first class; for example, index 5 with
                // three listed classes loads element 0.
                if (ClassListFragment.classes == null)
                    {
                    ClassListFragment.classes = new ArrayList(HomeworkStore.getClassMap(getActivity()).values());
                    }
                if (ClassListFragment.classes != null && index < ClassListFragment.classes.size())
                    {
                    classJson = (JSONObject) ClassListFragment.classes.get(index);
                    }
                else
                    {
                    classJson = (JSONObject) ClassListFragment.classes.get(0);
                    }
                }
            classId = classJson.optString("i");
            if (classJson.optJSONArray("w") != null)
                {
                // Cleared before each rebuild so repeated calls do not stack duplicate rows.
                weekContainer.removeAllViews();
                // The first pass adopts the class's own array. Later passes push the shared
                // schedule back into the class so that changes made on other screens are shown.
                if (savedWeekSchedule == null)
                    savedWeekSchedule = classJson.optJSONArray("w");
                else
                    {
                    try
                        {
                        classJson.put("w", savedWeekSchedule);
                        } catch (JSONException e)
                        {
                        e.printStackTrace();
                        }
                    }
                // getActivity() must implement ItemActionListener or this cast throws ClassCastException.
                BlockLabels.populateSchedules(getActivity(), (ItemActionListener)getActivity(), classJson, weekContainer, layoutInflater, true);
                weekContainer.setVisibility(View.VISIBLE);
                }
            else if (savedWeekSchedule != null)
                {
                try
                    {
                    weekContainer.removeAllViews();
                    classJson.put("w", savedWeekSchedule);
                    BlockLabels.populateSchedules(getActivity(), (ItemActionListener)getActivity(), classJson, weekContainer, layoutInflater, true);
                    weekContainer.setVisibility(View.VISIBLE);
                    } catch (JSONException e)
                    {
                    e.printStackTrace();
                    }
                }
            }
        else if (savedWeekSchedule != null)
            {
            // With no position argument, the shared schedule is rendered through a throwaway
            // object that holds only "w", leaving classJson untouched.
            try
                {
                weekContainer.removeAllViews();
                JSONObject tempClass = new JSONObject();
                tempClass.put("w", savedWeekSchedule);
                BlockLabels.populateSchedules(getActivity(), (ItemActionListener)getActivity(), tempClass, weekContainer, layoutInflater, true);
                weekContainer.setVisibility(View.VISIBLE);
                } catch (JSONException e)
                {
                e.printStackTrace();
                }
            }
        }

    @Override
    public void onStart()
        {
        super.onStart();
        Log.d("myhw:AddClassFragment", "starting");

        }

    /**
     * Builds or updates the class record from the form and stores it; an empty title closes the
     * screen without saving anything.
     */
    public void saveClass()
        {
        try
            {
            String title = titleField.getText().toString();
            if (!"".equals(title))
                {
                JSONObject obj;
                boolean isEdit = false;
                // Existing classes are loaded from HomeworkStore and updated in place, so keys the
                // form does not touch are kept. New ones get their "a" value and creation
                // timestamp "c" only once.
                if (classId != null)
                    {
                    obj = HomeworkStore.getClassById(getActivity(), classId);
                    isEdit = true;
                    }
                else
                    {
                    obj = new JSONObject();
                    obj.put("a", 2);
                    obj.put("c", AppUtils.currentUtcTimestamp());
                    }
                obj.put("z", 2);
                obj.put("u", AppUtils.currentUtcTimestamp());
                // Title is limited to 100 characters; location, room and professor below use 40,
                // and notes use 1024.
                obj.put("t", AppUtils.truncate(title, 100));
                // Stops the save without closing: the date fields are revealed, a dialog asks for
                // a start date, and the user must save again.
                if (alternatingWeek && !obj.optBoolean("_isTeacher") && startDateField.getDate() == null)
                    {
                    startDateField.setVisibility(View.VISIBLE);
                    endDateField.setVisibility(View.VISIBLE);
                    new ColoredTitleBuilder(getActivity())
                            .setMessage("This class has an alternating week schedule.  Please enter the start date so it appears correctly in the calendar.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                                {
                                dialog.dismiss();
                                }
                            }).create().show();
                    return;
                    }
                // Teacher classes never get "sd" or "ed" from this form. When no end date is
                // picked, an existing "ed" is left as stored.
                if (!obj.optBoolean("_isTeacher") && startDateField.getDate() != null)
                    {
                    obj.put("sd", startDateField.getStorageFormat());
                    if (endDateField.getDate() != null)
                        {
                        // An end date earlier than the start date is dropped: putting null under
                        // "ed" removes the key in org.json rather than storing the bad range.
                        if (endDateField.getDate().compareTo(startDateField.getDate()) < 0)
                            {
                            Log.d("myhw:AddClassFragment", "yo end date messed up");
                            obj.put("ed", null);
                            }
                        else
                            obj.put("ed", endDateField.getStorageFormat());
                        }
                    }

                obj.put("b", AppUtils.truncate(locationField.getText().toString(), 40));
                obj.put("r", AppUtils.truncate(roomField.getText().toString(), 40));
                obj.put("p", AppUtils.truncate(professorField.getText().toString(), 40));
                obj.put("ai", AppUtils.truncate(notesField.getText().toString(), 1024));
                // The color name is looked up from the hex value in COLOR_NAMES; a blank color
                // removes "clr", in the same way as the end date.
                if (!AppUtils.isBlank(colorField.getHexColor()))
                    {
                    JSONObject color = new JSONObject();
                    color.put("h", colorField.getHexColor());
                    color.put("c", ColorEditText.COLOR_NAMES.get(colorField.getHexColor()));
                    obj.put("clr", color);
                    }
                else
                    obj.put("clr", null);
                // An empty schedule is not written for a new class. An edit writes it, so
                // deleting every time clears the stored "w".
                if (savedWeekSchedule != null && (isEdit || savedWeekSchedule.length() > 0))
                    obj.put("w", savedWeekSchedule);

                // The record is stored, persisted and then broadcast before the screen closes; the
                // page-view path records whether this was an add or an edit.
                HomeworkStore.saveClassWithSync(getActivity(), obj);
                HomeworkStore.ensureLoaded(getActivity());
                if (isEdit)
                    App.getTracker(getActivity()).trackPageView(getActivity(), "/classes/edit/success");
                else
                    App.getTracker(getActivity()).trackPageView(getActivity(), "/classes/add/success");
                BaseActivity.syncInBackground(getActivity());
                ActivityNavigator.closeActivity(getActivity());
                }
            else
                ActivityNavigator.closeActivity(getActivity());
            } catch (JSONException e)
            {
            // A JSON failure is only logged, leaving the screen open.
            Log.e("myhw", e.toString());
            }
        }

    /**
     * Clears the shared schedule and the alternating-week flag so a new instance does not start
     * with state left by an earlier one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        savedWeekSchedule = null;
        alternatingWeek = false;
        }

    /**
     * Builds the form: resets saveOnResume, binds every field, hides all but the schedule in
     * times-only mode and wires the picker listeners. It loads classJson before filling the fields
     * from it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                   Bundle savedInstanceState)
        {
        saveOnResume = false;
        classIndex = getClassIndex();
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.add_class_row, container, false);
        startDateField = (DateEditText) view.findViewById(R.id.start_date);
        endDateField = (DateEditText) view.findViewById(R.id.end_date);
        titleField = (EditText) view.findViewById(R.id.class_name);
        locationField = (EditText) view.findViewById(R.id.class_building);
        roomField = (EditText) view.findViewById(R.id.class_room);
        professorField = (EditText) view.findViewById(R.id.class_professor);
        notesField = (EditText) view.findViewById(R.id.class_notes);
        weekContainer = (LinearLayout) view.findViewById(R.id.weekContainer);
        actionContainer = (LinearLayout) view.findViewById(R.id.action_buttons);
        colorField = (ColorEditText) view.findViewById(R.id.class_color);
        TextView manageHint = (TextView) view.findViewById(R.id.manage_hint);
        startDateField.setDialogTitle("Set Start Date");
        endDateField.setDialogTitle("Set End Date");
        hiddenButton = (Button) view.findViewById(R.id.button2);
        hiddenButton.setVisibility(View.GONE);
        // Times-only mode leaves just the week list, the add-time action and a hint visible.
        if (getArguments() != null && getArguments().getBoolean("manageClassTimesOnly", false))
            {
            startDateField.setVisibility(View.GONE);
            endDateField.setVisibility(View.GONE);
            titleField.setVisibility(View.GONE);
            locationField.setVisibility(View.GONE);
            roomField.setVisibility(View.GONE);
            professorField.setVisibility(View.GONE);
            notesField.setVisibility(View.GONE);
            colorField.setVisibility(View.GONE);
            startDateField.setVisibility(View.GONE);
            endDateField.setVisibility(View.GONE);
            manageHint.setVisibility(View.VISIBLE);
            }
        else
            manageHint.setVisibility(View.GONE);
        actionContainer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
                {
                // Opens the add-time screen for the "id" argument, or with a null id when none was
                // given.
                String id = (getArguments() != null && getArguments().getString("id") != null) ? getArguments().getString("id") : null;
                ActivityNavigator.openAddClassTime((Activity) view.getContext(), id);
                }
        });
        // Reset so that a rebuilt view reloads the class instead of reusing the previous object.
        classJson = null;
        if (classIndex >= 0)
            {
            App.getTracker(getActivity()).trackPageView(getActivity(), "/classes/edit");
            // Lookup by id wins over position. The list is built from HomeworkStore only when
            // ClassListFragment has not loaded it yet.
            if (getArguments() != null && getArguments().getString("id") != null)
                {
                classJson = HomeworkStore.getClassById(getActivity(), getArguments().getString("id"));
                }
            else
                {
                if (ClassListFragment.classes == null)
                    {
                    ClassListFragment.classes = new ArrayList(HomeworkStore.getClassMap(getActivity()).values());
                    }
                classJson = (JSONObject) ClassListFragment.classes.get(getClassIndex());
                }

            }
        titleField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent)
                {
                // Pressing next on the title opens the start-date picker; returning false leaves
                // the keyboard's default next handling in place.
                if (action == EditorInfo.IME_ACTION_NEXT)
                    {
                    ((EditPickerListener) getActivity()).openDatePicker(startDateField);
                    }
                return false;
                }
        });

        professorField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent)
                {
                // Same pattern: next on the professor field jumps to the color picker.
                if (action == EditorInfo.IME_ACTION_NEXT)
                    {
                    ((EditPickerListener) getActivity()).openColorPicker(colorField);
                    }
                return false;
                }
        });


        // Taps on the color and date fields open pickers; getActivity() must implement EditPickerListener or
        // each cast throws ClassCastException.
        colorField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
                {
                ((EditPickerListener) getActivity()).openColorPicker(colorField);
                }
        });
        startDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
                {
                ((EditPickerListener) getActivity()).openDatePicker(startDateField);
                }
        });
        endDateField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
                {
                ((EditPickerListener) getActivity()).openDatePicker(endDateField);
                }
        });

        // Fills every field from the stored keys. A "clr" key holding JSON null is skipped, so the
        // color field keeps its default.
        if (classJson != null)
            {
            classId = classJson.optString("i");
            AppUtils.setTextFromJson(titleField, classJson, "t");
            startDateField.setDateFromStorageString(classJson.optString("sd"));
            endDateField.setDateFromStorageString(classJson.optString("ed"));
            AppUtils.setTextFromJson(locationField, classJson, "b");
            AppUtils.setTextFromJson(roomField, classJson, "r");
            AppUtils.setTextFromJson(professorField, classJson, "p");
            AppUtils.setTextFromJson(notesField, classJson, "ai");
            if (classJson.has("clr") && !classJson.isNull("clr"))
                {
                try
                    {
                    colorField.setColor(classJson.getJSONObject("clr").optString("h"));
                    } catch (JSONException e)
                    {
                    e.printStackTrace();
                    }
                }
            }
        else
            App.getTracker(getActivity()).trackPageView(getActivity(), "/classes/add");

        return view;
        }
    }
