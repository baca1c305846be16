/*
 * Lets the user edit a rotating schedule of up to twelve labelled, coloured days, plus a block
 * count, a start-at-zero flag and a start date, all kept in the user settings object from
 * HomeworkStore. bindViews finds every view and wires the colour, label and date pickers, then
 * calls populateDays. populateDays walks the stored "b" array and hands each entry to loadDay,
 * which fills its row and shows or hides it. showDay reveals hidden rows in order as the user adds
 * days. saveSchedule reads the rows back through addDayToArray into a fresh array, saves
 * everything in one HomeworkStore call and closes the screen; the back key and the toolbar save
 * button both go through it.
 */
package com.renlavel.activities;

import app.planner.HomeworkStore;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import app.common.AppUtils;
import app.common.ColorListener;
import app.dialog.ColorPickerDialogFragment;
import app.dialog.KeyValueListDialogFragment;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each day N owns three views: the dayNLayout row, the dayNText label and the dayNColor field.
 * fillDay, bindViews, showDay and saveSchedule all map day numbers 1..12 onto these by hand, so
 * any change to the number of days touches each of them.
 */
public class SettingsBlockScheduleActivity extends AdsActivity {
    LinearLayout day1Layout;
    LinearLayout day2Layout;
    LinearLayout day3Layout;
    LinearLayout day4Layout;
    LinearLayout day5Layout;
    LinearLayout day6Layout;
    LinearLayout day7Layout;
    LinearLayout day8Layout;
    LinearLayout day9Layout;
    LinearLayout day10Layout;
    LinearLayout day11Layout;
    LinearLayout day12Layout;
    EditText day1Text;
    ColorEditText day1Color;
    EditText day2Text;
    ColorEditText day2Color;
    EditText day3Text;
    ColorEditText day3Color;
    EditText day4Text;
    ColorEditText day4Color;
    EditText day5Text;
    ColorEditText day5Color;
    EditText day6Text;
    ColorEditText day6Color;
    EditText day7Text;
    ColorEditText day7Color;
    EditText day8Text;
    ColorEditText day8Color;
    EditText day9Text;
    ColorEditText day9Color;
    EditText day10Text;
    ColorEditText day10Color;
    EditText day11Text;
    ColorEditText day11Color;
    EditText day12Text;
    ColorEditText day12Color;

    /**
     * Holds the block count; its value string is parsed at save time, and it takes focus after the
     * Next action on day 12.
     */
    KeyValueEditText blockCountEditor;
    /**
     * Checked when the stored "lb" is 0; saved as 0 when checked and 1 otherwise.
     */
    CheckBox startAtZeroCheckBox;
    /**
     * Empty text means null is passed as the start date when saving.
     */
    DateEditText startDate;

    /**
     * The most recent date dialog; each showDatePicker call replaces it.
     */
    DialogFragment dateDialog;

    /**
     * Stored day objects from the "b" setting, or null when none exist; only populateDays reads
     * it.
     */
    JSONArray blockSchedule;
    int blockDays;
    /**
     * Hidden once day 12 is shown or loaded with content, because no further row is left to
     * reveal.
     */
    Button addButton;

    /**
     * Appends one day object only if its label is non-empty; a colour alone does not keep a day.
     * The object holds the day number under "d", the label under "l", the hex colour under "h"
     * and, under "c", the name found for that hex in ColorEditText.COLOR_NAMES.
     */
    private void addDayToArray(JSONArray myblocks, int d, EditText lbl, ColorEditText color) {
        if (hasDayText(lbl, color)) {
            JSONObject day = new JSONObject();
            try {
                day.put("d", d);
                day.put("l", lbl.getText().toString());
                day.put("h", color.getHexColor());
                day.put("c", ColorEditText.COLOR_NAMES.get(color.getHexColor()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a caught JSONException, so a partly filled object is still appended.
            myblocks.put(day);
        }
    }

    private void showLayout(LinearLayout dayLayout) {
        dayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Routes a day number 1..12 to that day's views; any other number is ignored. populateDays
     * passes the day number, the stored object's own "d" value.
     */
    private void fillDay(int d, JSONObject day) {
        switch (d) {
            case 1:
                loadDay(day1Layout, day1Text, day1Color, day);
                break;
            case 2:
                loadDay(day2Layout, day2Text, day2Color, day);
                break;
            case 3:
                loadDay(day3Layout, day3Text, day3Color, day);
                break;
            case 4:
                loadDay(day4Layout, day4Text, day4Color, day);
                break;
            case 5:
                loadDay(day5Layout, day5Text, day5Color, day);
                break;
            case 6:
                loadDay(day6Layout, day6Text, day6Color, day);
                break;
            case 7:
                loadDay(day7Layout, day7Text, day7Color, day);
                break;
            case 8:
                loadDay(day8Layout, day8Text, day8Color, day);
                break;
            case 9:
                loadDay(day9Layout, day9Text, day9Color, day);
                break;
            case 10:
                loadDay(day10Layout, day10Text, day10Color, day);
                break;
            case 11:
                loadDay(day11Layout, day11Text, day11Color, day);
                break;
            case 12:
                loadDay(day12Layout, day12Text, day12Color, day);
                break;
        }
    }

    private void populateDays() {
        // With no stored array, rows 3..12 are hidden and rows 1 and 2 keep their layout
        // visibility.
        if (blockSchedule == null) {
            day3Layout.setVisibility(View.GONE);
            day4Layout.setVisibility(View.GONE);
            day5Layout.setVisibility(View.GONE);
            day6Layout.setVisibility(View.GONE);
            day7Layout.setVisibility(View.GONE);
            day8Layout.setVisibility(View.GONE);
            day9Layout.setVisibility(View.GONE);
            day10Layout.setVisibility(View.GONE);
            day11Layout.setVisibility(View.GONE);
            day12Layout.setVisibility(View.GONE);
        } else {
            // Always visits all twelve days. A day with no saved entry gets an object holding
            // only "d", which loadDay hides unless d is 1 or 2. Example: entries for days 1, 2
            // and 4 fill those rows and hide day 3 and days 5..12.
            for (int d = 1; d <= 12; d++) {

                try {
                    JSONObject day = HomeworkStore.findBlockDay(this, d);
                    if (day == null) {
                        throw new JSONException("No entry for day " + d);
                    }
                    fillDay(d, day);
                } catch (JSONException e) {
                    // just clear it out
                    JSONObject day = new JSONObject();
                    try {
                        // "d" must be present so loadDay can still keep rows 1 and 2 for a missing
                        // entry.
                        day.put("d", d);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    fillDay(d, day);
                }
            }
        }
    }

    /**
     * True when the label is non-null and non-empty; whitespace counts as text, and the colour
     * argument is not consulted.
     */
    private boolean hasDayText(EditText lbl, ColorEditText color) {
        return !(lbl.getText() == null || "".equals(lbl.getText().toString()));
    }

    /**
     * Fills a day's blank label from a newly picked colour name, with the shade words removed and
     * " Day" appended.
     */
    class DayLabelWatcher extends ColorListener {
        EditText editText;
        /**
         * Removed in this order by replaceAll; for example "Bright Orange" becomes " Orange", then
         * trims to "Orange Day".
         */
        String[] dayNames = { "Lighter", "Light", "Darker", "Dark", "Bright", "Aqua" };

        public DayLabelWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onColorSelected(String color) {
            // fills an empty label from the picked color name, without shade words
            if (AppUtils.isBlank(editText.getText().toString())) {
                // A null colour skips the rewrite, and null is then passed to setText on the blank
                // label.
                if (color != null) {
                    for (String n : dayNames) {
                        color = color.replaceAll(n, "");
                    }
                    color = color.trim() + " Day";
                }
                editText.setText(color);
            }
        }
    }

    /**
     * A row is shown when its object has a non-empty "l" label or a non-empty "h" colour; hasColor
     * records either. Rows with neither are hidden, except days 1 and 2, which keep their current
     * visibility. When day 12 has content, the add button is hidden.
     */
    private void loadDay(LinearLayout dayLayout, EditText dayText, ColorEditText dayColor, JSONObject day) {
        boolean hasColor = false;

        // optString yields an empty string, not null, for a missing key, so the empty-string test
        // is the check that matters.
        if (day.optString("l") != null && !"".equals(day.optString("l"))) {
            dayText.setText(day.optString("l"));
            dayLayout.setVisibility(View.VISIBLE);
            hasColor = true;
        }
        if (!AppUtils.isEmptyField(day, "h")) {
            dayColor.setColor(day.optString("h"));
            dayLayout.setVisibility(View.VISIBLE);
            hasColor = true;
        }
        if (!hasColor && (day.optInt("d") == 1 || day.optInt("d") == 2)) {
            // always show days 1 & 2
        } else if (!hasColor) {
            dayLayout.setVisibility(View.GONE);
        } else if (day.optInt("d") == 12) {
            // Null until bindViews assigns it; bindViews sets it before populateDays, so days
            // loaded at startup can hide it.
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the list dialog for a key/value editor without a back-stack entry, unlike
     * showColorPicker.
     */
    void showKeyValuePicker(KeyValueEditText color, Map<String, String> items, String title) {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        KeyValueListDialogFragment f = KeyValueListDialogFragment.newInstance(color, items, title);
        f.show(fragmentManager, "dialog");
    }

    void showColorPicker(ColorEditText color) {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.addToBackStack(null); // if the colorPicker is over the
        // ColorEditText, pressing back
        // should close the colorPicker
        // and not also close the edit day
        // screen

        ColorPickerDialogFragment f = ColorPickerDialogFragment.newInstanceWithClassNames(color, "Pick a Color",
                false);
        f.show(fragmentManager, "dialog");
    }

    @Override
    public void onBackPressed() {
        // Back saves before it closes, so edits are kept even when the save button is never
        // tapped.
        saveSchedule();
        ActivityNavigator.closeActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById here or in bindViews; bindViews comes
        // after the title changes and re-finds those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_blockdays_new);
        applyToolbarStyle();

        JSONObject userData = HomeworkStore.getUserSettings(this);

        // When "bn" is set, its value renames the toolbar title and header text, and "bpn" renames
        // the checkbox and the count hint. The add-day button is hidden from the start.
        if (!AppUtils.isEmptyField(userData, "bn")) {
            setToolbarTitle(AppUtils.capitalize(userData.optString("bn", "Block")) + " Schedule");

            TextView t = (TextView) findViewById(R.id.txtYourBlockSchedule);
            t.setText("Your school's " + userData.optString("bn", "block") + " days");

            Button addDay = (Button) findViewById(R.id.btnAddDay);
            addDay.setVisibility(View.GONE);
            CheckBox addDays = ((CheckBox) findViewById(R.id.chkStartAtZero));
            addDays.setText(AppUtils.capitalize(userData.optString("bpn", "Block")) + "s start with 0 instead of 1");
            KeyValueEditText dayCount = (KeyValueEditText) findViewById(R.id.txtDayCount);
            dayCount.setHint("Number of " + userData.optString("bpn", "block") + "s in a day");
        } else {
            setToolbarTitle("Block Schedule");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews(savedInstanceState);
        // Keeps the keyboard closed on entry, and pans the window rather than resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_add_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save entry uses a custom action view, so its click listener is attached to that view
        // here instead of being handled in onOptionsItemSelected. Each menu preparation sets the
        // listener again, replacing the previous one.
        MenuItem save = menu.findItem(R.id.menu_save);

        if (save != null) {
            View btnSave = MenuItemCompat.getActionView(save);
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveSchedule();
                }
            });
            BaseActivity.themifyMenuItem(btnSave);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void showDatePicker(DateEditText txtDate) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        // The listener writes into whatever field DateDialogFragment reports through its static
        // getter, not into the txtDate argument, and does nothing when the getter returns null.
        dateDialog = DateDialogFragment.newInstance(txtDate, new DateDialogFragment.DateSetListener() {
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                DateEditText date = DateDialogFragment.getDateEditText();
                if (date != null) {
                    date.setYearMonthDay(year, monthOfYear, dayOfMonth);
                }
            }
        });
        dateDialog.show(fm, "frag");
    }

    /**
     * Reveals the first hidden row among days 3..12, checked in that order, so a new row appears
     * after the visible ones. When day 12 is the one revealed, the add button is hidden too. If
     * every row is already visible, nothing changes.
     */
    public void showDay(View nextContainer) {
        if (day3Layout.getVisibility() != View.VISIBLE) {
            showLayout(day3Layout);
        } else if (day4Layout.getVisibility() != View.VISIBLE) {
            showLayout(day4Layout);
        } else if (day5Layout.getVisibility() != View.VISIBLE) {
            showLayout(day5Layout);
        } else if (day6Layout.getVisibility() != View.VISIBLE) {
            showLayout(day6Layout);
        } else if (day7Layout.getVisibility() != View.VISIBLE) {
            showLayout(day7Layout);
        } else if (day8Layout.getVisibility() != View.VISIBLE) {
            showLayout(day8Layout);
        } else if (day9Layout.getVisibility() != View.VISIBLE) {
            showLayout(day9Layout);
        } else if (day10Layout.getVisibility() != View.VISIBLE) {
            showLayout(day10Layout);
        } else if (day11Layout.getVisibility() != View.VISIBLE) {
            showLayout(day11Layout);
        } else if (day12Layout.getVisibility() != View.VISIBLE) {
            showLayout(day12Layout);
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    void saveSchedule() {
        JSONArray myblocks = new JSONArray();

        // Blank days 1 and 2 get default labels, so they are always saved. Days 3..12 are saved
        // only when labelled, whether or not their row is visible.
        if (!hasDayText(day1Text, day1Color)) {
            day1Text.setText("Day A");
        }
        if (!hasDayText(day2Text, day2Color)) {
            day2Text.setText("Day B");
        }

        // Appended in day order with unlabelled days skipped, so the array holds only the labelled
        // days.
        addDayToArray(myblocks, 1, day1Text, day1Color);
        addDayToArray(myblocks, 2, day2Text, day2Color);
        addDayToArray(myblocks, 3, day3Text, day3Color);
        addDayToArray(myblocks, 4, day4Text, day4Color);
        addDayToArray(myblocks, 5, day5Text, day5Color);
        addDayToArray(myblocks, 6, day6Text, day6Color);
        addDayToArray(myblocks, 7, day7Text, day7Color);
        addDayToArray(myblocks, 8, day8Text, day8Color);
        addDayToArray(myblocks, 9, day9Text, day9Color);
        addDayToArray(myblocks, 10, day10Text, day10Color);
        addDayToArray(myblocks, 11, day11Text, day11Color);
        addDayToArray(myblocks, 12, day12Text, day12Color);
        int blockDays = 0;
        JSONObject userSettings = HomeworkStore.getUserSettings(this);
        // The editor's value string takes precedence; when it is null or empty, the stored "bd" is
        // kept, and that is 0 if absent. Example: a value of "6" saves 6.
        String blockDayString = blockCountEditor.getValueString();
        if (blockDayString != null && !blockDayString.equals("")) {
            blockDays = Integer.parseInt(blockDayString);
        } else {
            blockDays = userSettings.optInt("bd");
        }
        // The checkbox maps to 0 when checked and 1 otherwise; an empty date field passes null;
        // "pp" and "lp" are passed back unchanged, each defaulting to 1.
        HomeworkStore.saveScheduleSettings(this, blockDays, startAtZeroCheckBox.isChecked() ? 0 : 1, myblocks,
                !"".equals(startDate.getText().toString()) ? startDate.getCalendarDate() : null,
                userSettings.optInt("pp", 1), userSettings.optInt("lp", 1));
        ActivityNavigator.closeActivity(this);
    }

    /**
     * Reads the settings once, finds and wires every view, then loads the stored days. It must run
     * after setContentView.
     */
    public void bindViews(Bundle savedInstanceState) {
        JSONObject userData = HomeworkStore.getUserSettings(this);
        blockSchedule = userData.optJSONArray("b");
        blockDays = userData.optInt("bd");

        day1Layout = (LinearLayout) findViewById(R.id.linDay1);
        day2Layout = (LinearLayout) findViewById(R.id.linDay2);
        day3Layout = (LinearLayout) findViewById(R.id.linDay3);
        day4Layout = (LinearLayout) findViewById(R.id.linDay4);
        day5Layout = (LinearLayout) findViewById(R.id.linDay5);
        day6Layout = (LinearLayout) findViewById(R.id.linDay6);
        day7Layout = (LinearLayout) findViewById(R.id.linDay7);
        day8Layout = (LinearLayout) findViewById(R.id.linDay8);
        day9Layout = (LinearLayout) findViewById(R.id.linDay9);
        day10Layout = (LinearLayout) findViewById(R.id.linDay10);
        day11Layout = (LinearLayout) findViewById(R.id.linDay11);
        day12Layout = (LinearLayout) findViewById(R.id.linDay12);

        blockCountEditor = (KeyValueEditText) findViewById(R.id.txtDayCount);

        // Shows the stored "bd" as both key and value, and falls back to "4" when it is missing.
        blockCountEditor.setKeyValue("" + userData.optInt("bd", 4), "" + userData.optInt("bd", 4));

        addButton = (Button) findViewById(R.id.btnAddDay);
        ThemeColors.styleButton(addButton);

        day1Text = (EditText) findViewById(R.id.txtDay1);
        day1Color = (ColorEditText) findViewById(R.id.txtDay1Color);
        day2Text = (EditText) findViewById(R.id.txtDay2);
        day2Color = (ColorEditText) findViewById(R.id.txtDay2Color);
        day3Text = (EditText) findViewById(R.id.txtDay3);
        day3Color = (ColorEditText) findViewById(R.id.txtDay3Color);
        day4Text = (EditText) findViewById(R.id.txtDay4);
        day4Color = (ColorEditText) findViewById(R.id.txtDay4Color);
        day5Text = (EditText) findViewById(R.id.txtDay5);
        day5Color = (ColorEditText) findViewById(R.id.txtDay5Color);
        day6Text = (EditText) findViewById(R.id.txtDay6);
        day6Color = (ColorEditText) findViewById(R.id.txtDay6Color);
        day7Text = (EditText) findViewById(R.id.txtDay7);
        day7Color = (ColorEditText) findViewById(R.id.txtDay7Color);
        day8Text = (EditText) findViewById(R.id.txtDay8);
        day8Color = (ColorEditText) findViewById(R.id.txtDay8Color);
        day9Text = (EditText) findViewById(R.id.txtDay9);
        day9Color = (ColorEditText) findViewById(R.id.txtDay9Color);
        day10Text = (EditText) findViewById(R.id.txtDay10);
        day10Color = (ColorEditText) findViewById(R.id.txtDay10Color);
        day11Text = (EditText) findViewById(R.id.txtDay11);
        day11Color = (ColorEditText) findViewById(R.id.txtDay11Color);
        day12Text = (EditText) findViewById(R.id.txtDay12);
        day12Color = (ColorEditText) findViewById(R.id.txtDay12Color);

        // Parallel arrays let the wiring loop treat day i+1 as index i, with the following day at
        // index i+1.
        EditText[] dayTexts = { day1Text, day2Text, day3Text, day4Text, day5Text, day6Text, day7Text, day8Text,
                day9Text, day10Text, day11Text, day12Text };
        ColorEditText[] dayColors = { day1Color, day2Color, day3Color, day4Color, day5Color, day6Color, day7Color,
                day8Color, day9Color, day10Color, day11Color, day12Color };
        LinearLayout[] dayLayouts = { day1Layout, day2Layout, day3Layout, day4Layout, day5Layout, day6Layout,
                day7Layout, day8Layout, day9Layout, day10Layout, day11Layout, day12Layout };

        for (int i = 0; i < 12; i++) {
            EditText d = dayTexts[i];
            ColorEditText c = dayColors[i];
            LinearLayout lin = dayLayouts[i];
            EditText next = null;
            LinearLayout linNext = null;
            // Day 12 has no following row, so next and linNext stay null for it.
            if (i < 11) {
                next = dayTexts[i + 1];
                linNext = dayLayouts[i + 1];
            }
            final EditText nextContainer = next;
            final LinearLayout nextLayoutContainer = linNext;
            c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showColorPicker((ColorEditText) v);
                }
            });
            // Picking a colour for a day may fill that same day's label if the label is blank.
            c.setListener(new DayLabelWatcher(d));
            c.setShowText(false);
            d.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Next on a label reveals a row when the following one is hidden, then moves
                    // focus to the following label, or to the block count after day 12. Returning
                    // true consumes the action. showDay reveals the first hidden row, which is the
                    // following one only when every row before it is visible.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (nextLayoutContainer != null && nextLayoutContainer.getVisibility() != View.VISIBLE) {
                            showDay(nextContainer);
                        }
                        if (nextContainer != null) {
                            nextContainer.requestFocus();
                        } else {
                            blockCountEditor.requestFocus();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        startAtZeroCheckBox = ((CheckBox) findViewById(R.id.chkStartAtZero));
        // Defaults to -1 when "lb" is absent, which leaves the box unchecked; only 0 checks it.
        int lb = userData.optInt("lb", -1);

        if (lb == 0) {
            startAtZeroCheckBox.setChecked(true);
        } else {
            startAtZeroCheckBox.setChecked(false);
        }

        blockCountEditor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showKeyValuePicker(blockCountEditor, SettingsActivity.periodOptions, "Blocks in a Day");
            }
        });

        // Must stay after addButton and all day views are assigned, since loadDay uses them.
        populateDays();
        startDate = (DateEditText) findViewById(R.id.txtBlockStartDate);
        // Prefilled from HomeworkStore.semesterStart when that is set; otherwise the field stays
        // empty and saving passes no date.
        Calendar startCal = HomeworkStore.semesterStart;
        if (startCal != null) {
            startDate.setDate(startCal);
        }
        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(startDate);
            }
        });

        App.getTracker(this).trackPageView(this, "/settings/block-schedule");

        onResumeAds();

    }

}
