/*
 * Turns class records held as JSON objects into list rows and schedule views. getView inflates a
 * checkable row, sets the title from "t" and a swatch colour from the "clr" object's "h" hex, then
 * passes the row's inner layout to addSchedules. addSchedules walks the "w" array and, by each
 * entry's "t" code, appends views from the builder helpers; with removeOnClick set, those views
 * ask the activity for a delete dialog by view id. The static counter tschedloop and the static
 * map AddClassManualFragment.ctViewidToIndex are shared with _addSchedule, which records each
 * added view id against the index of the schedule that made it. Text helpers turn block and period
 * numbers into ordinal phrases and stored hour:minute strings into the user's preferred time
 * format.
 */
package com.renlavel.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.R;
import com.renlavel.classtimes.DeleteClassTimeDialogFragmentInterface;
import com.renlavel.db.MyHwStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.holoeverywhere.FontLoader;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one class and the views built for its schedules; the same static builders are
 * public so other screens can add schedule views with delete-on-click enabled.
 */
public class ClassListItemAdapter extends ArrayAdapter<JSONObject> {

    private static final String LOG_TAG = "ClassListItemAdapter";
    /**
     * The same list handed to the ArrayAdapter superclass, so a position from getView indexes the
     * item the adapter counts.
     */
    private ArrayList<JSONObject> classes;
    private Context context;
    /**
     * Stays null when the three-argument constructor is used; getView never needs it because it
     * builds schedules with removeOnClick false.
     */
    private DeleteClassTimeDialogFragmentInterface activity;

    public ClassListItemAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        classes = objects;
        this.context = context;
    }
    public ClassListItemAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects, DeleteClassTimeDialogFragmentInterface activity) {
        super(context, textViewResourceId, objects);
        classes = objects;
        this.context = context;
        this.activity = activity;
    }
    /**
     * A new row is inflated on each call with a non-null item; for a null item the given
     * convertView is returned as it is, cast to CheckableFrameLayout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableFrameLayout v = (CheckableFrameLayout) convertView;

        JSONObject item = classes.get(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (item != null) {
            v = (CheckableFrameLayout) vi.inflate(R.layout.class_list_item_checkable, null);
            LinearLayout classstuff = (LinearLayout) v.findViewById(R.id.classstuff);
            TextView classname = (TextView) classstuff.findViewById(R.id.classname);

            classname.setText(item.optString("t"));
            View color_swatch = v.findViewById(R.id.color_swatch);
            // The colour is applied only when "clr" exists and is not JSON null; an "h" of
            // "FF0000" becomes "#FF0000" before parsing, and a "clr" that is not an object throws
            // JSONException, which is caught and leaves the swatch unchanged.
            if (item.has("clr") && !item.isNull("clr")) {
                try {
                    color_swatch.setBackgroundColor(Color.parseColor("#" + item.getJSONObject("clr").optString("h")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }			
            } else {
                // A colour value of 0 is fully transparent, so classes without a colour show no
                // swatch.
                color_swatch.setBackgroundColor(0);
            }
            // removeOnClick is false here, so rows in the list get no delete listeners and the
            // activity may be null.
            addSchedules(context, activity, item, classstuff, vi, false);
        }

        return v;
    }
    /**
     * Deletable views need an activity to call back, so asking for removeOnClick without one only
     * logs an error and adds no schedule views at all.
     */
    public static void addSchedules(Context context, DeleteClassTimeDialogFragmentInterface activity, JSONObject item, LinearLayout classstuff, LayoutInflater vi, boolean removeOnClick) {
    	if (removeOnClick && activity == null) {
    		Log.e(LOG_TAG, "must have an activity implementing DeleteClassTimeDialogFragmentInterface to show delete dialogs");
    	} else {
	        // The map is replaced on every call, so it holds only the ids added by the latest
	        // call; ids from earlier calls no longer resolve.
	        AddClassManualFragment.ctViewidToIndex = new HashMap<Integer,Integer>();
	
	        if (item.optJSONArray("w") != null) {
	            JSONArray schedules;
	
	            JSONObject sched;
	            schedules = item.optJSONArray("w");
	            // The loop uses the static field tschedloop rather than a local so that
	            // _addSchedule, called from inside the loop, can read the index of the schedule it
	            // is drawing.
	            for (tschedloop = 0; tschedloop < schedules.length(); tschedloop++) {
	                sched = schedules.optJSONObject(tschedloop);
	                // v stays null for types 1 and 3 because those helpers add their own views and
	                // record their ids themselves; it is set only for types 2 and 4, and unknown
	                // type codes add nothing.
	                View v = null;
	
	                if (sched.optInt("t") == 1) {
	                	addTimeBasedSchedule(context, classstuff, activity, sched, vi, removeOnClick);
	                } else if (sched.optInt("t") == 2) {
	                    // block based
	                    v = getBlockBasedSchedule(activity, sched.optJSONArray("b"), vi, removeOnClick);
	                    // The block layout gets its id here, from findId over classstuff, before
	                    // being added; this is the id its click listener later reports.
	                    v.setId(BrasatoUtils.findId(classstuff));
	                    classstuff.addView(v);
	                } else if (sched.optInt("t") == 3) {
	                	addPeriodBasedSchedule(context, classstuff, activity, sched, vi, removeOnClick);
	                } else if (sched.optInt("t") == 4) {
	                	// getOtherSchedule assigns the id itself, so it is not set again here.
	                	v = getOtherSchedule(activity, sched, vi, removeOnClick);
	                    classstuff.addView(v);
	                }
	
	                if (v != null) {
	                    AddClassManualFragment.ctViewidToIndex.put(Integer.valueOf(v.getId()), tschedloop);
	                } else if (App.isDebug) {
	                	Log.d(LOG_TAG, "Not adding as deletable schedules -- sched = "+sched);
	                }
	            }
	        }
    	}
    }
    /**
     * Each element of ja is an object with a day number "d" and an array "b" of block numbers; one
     * row is added per element, under a single layout that is clickable as a whole.
     */
    public static View getBlockBasedSchedule(final DeleteClassTimeDialogFragmentInterface activity, JSONArray ja, LayoutInflater vi, boolean removeOnClick) {
        LinearLayout ll = (LinearLayout) vi.inflate(R.layout.class_time_blockday_list_item_layout, null);

        if (ja != null) {
            int i;
            for (i = 0; i < ja.length(); i++) {
                try {
                    JSONObject j = ja.getJSONObject(i);
                    // The stored preferences for that block day may be null, in which case the
                    // default "Day X" label is kept and no colour box is drawn.
                    JSONObject pref = MyHwStore.getBlockPrefsForDay(ll.getContext(), j.optInt("d"));

                    TextView dayname;
                    TextView blocksdescription;
                    TextView color;
                    View v = vi.inflate(R.layout.class_time_blockday_list_item, null);

                    dayname = (TextView) v.findViewWithTag("dayname");
                    dayname.setText(getBlockScheduleDayName(ll.getContext(), j.optInt("d"), pref));
                    dayname.setTextSize(12);

                    if (pref != null) {
                        // The colour box is filled only when the preference has a non-blank "h",
                        // using a 30 by 40 bitmap built from that hex value.
                        if (!BrasatoUtils.isBlankString(pref.optString("h"))) {
                            color = (TextView) v.findViewWithTag("colorbox");
                            color.setBackgroundDrawable(BrasatoUtils.getColorBitmap(v.getResources(), 30, 40, pref.optString("h")));
                        }
                        dayname.setText(pref.optString("l"));
                    }
                    blocksdescription = (TextView) v.findViewWithTag("blocksdescription");
                    blocksdescription.setText(getBlockDescriptionFromDays(j.optJSONArray("b")));
                    blocksdescription.setTextSize(12);

                    ll.addView(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    	if (removeOnClick) {
	        // The layout's id is never set here, unlike getOtherSchedule. The id passed to
	        // showDeleteClassTime and used as the map key is the one addSchedules assigns
	        // before adding the layout.
	        ll.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	// The click both requests the delete dialog for this layout and paints it with
	            	// the light background colour as a visual mark.
	            	activity.showDeleteClassTime(view.getId());
	
	            	view.setBackgroundColor(Color.parseColor(view.getResources().getString(R.color.light_background)));
	            }
	        });
            
    	}
        return ll;
    }

    /**
     * With preferences present their "l" label wins whatever the day number; without them, day 1
     * gives "Day A" through day 10 giving "Day J", and any other number gives an empty string.
     */
    public static String getBlockScheduleDayName(Context c, int daynum, JSONObject blockprefsforday) {
        String blockscheddayname = "";
        if (blockprefsforday != null)
            blockscheddayname = blockprefsforday.optString("l");
        else if (daynum == 1) blockscheddayname = "Day A";
        else if (daynum == 2) blockscheddayname = "Day B";
        else if (daynum == 3) blockscheddayname = "Day C";
        else if (daynum == 4) blockscheddayname = "Day D";
        else if (daynum == 5) blockscheddayname = "Day E";
        else if (daynum == 6) blockscheddayname = "Day F";
        else if (daynum == 7) blockscheddayname = "Day G";
        else if (daynum == 8) blockscheddayname = "Day H";
        else if (daynum == 9) blockscheddayname = "Day I";
        else if (daynum == 10) blockscheddayname = "Day J";

        return blockscheddayname;
    }

    /**
     * The three flags are checked in order and each later match replaces the text, so a period
     * schedule overrides a block one, which overrides a time one.
     */
    public static String getScheduleDescription(Context c, JSONObject classscheduleforday) {
        String schedDescription = "";
        if (classscheduleforday.optBoolean("_timeschedforday")) {
            schedDescription = getStartEndTimesText(c, classscheduleforday);
        }
        if (classscheduleforday.optBoolean("_blockschedforday")) {
            schedDescription = "";
            //allowed to do this when we're dealing with just one day
            JSONArray bdays = classscheduleforday.optJSONArray("b");
            // The day name prefix is added only for a single entry; for "b" = [2] with no stored
            // preferences, the day is 2 and the result is "Day B: 2nd Block".
            if (bdays != null && bdays.length() == 1) {
                int day = bdays.optInt(0);
                schedDescription = schedDescription +
                        getBlockScheduleDayName(c, day, MyHwStore.getBlockPrefsForDay(c, day));
                schedDescription = schedDescription + ": ";
            }
            schedDescription = schedDescription + ClassListItemAdapter.getBlockDescriptionFromDays(classscheduleforday.optJSONArray("b"));
        }
        if (classscheduleforday.optBoolean("_periodschedforday")) {
            schedDescription = ClassListItemAdapter.getPeriodsDescriptionFromDays(classscheduleforday.optJSONArray("p"));
        }
        return schedDescription;
    }

    private static String getBlockDescriptionFromDays(JSONArray arr) {
        return _getDescriptionFromDays(arr, false);
    }
    private static String getPeriodsDescriptionFromDays(JSONArray arr) {
        return _getDescriptionFromDays(arr, true);
    }
    /**
     * Numbers are joined with ", " except that the last two are joined by " and ", then a singular
     * or plural suffix is added; [1,2,3] with isPeriods gives "1st, 2nd and 3rd Periods". A null
     * array yields "", while an empty array yields just the plural suffix with its leading space.
     */
    private static String _getDescriptionFromDays(JSONArray arr, boolean isPeriods) {
        String ret = "";
        String typeend;

        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if (i + 1 == arr.length()) {
                    //last one here
                    ret += formatWordingOfBlock(arr.optInt(i));
                } else if (i + 2 == arr.length()) {
                    ret += formatWordingOfBlock(arr.optInt(i)) + " and ";
                } else {
                    ret += formatWordingOfBlock(arr.optInt(i)) + ", ";
                }
            }
            
            if (arr.length() == 1) {
            	if (isPeriods) {
            		typeend = " Period";
            	} else {
            		typeend = " Block";
            	}
            } else {
            	if (isPeriods) {
            		typeend = " Periods";
            	} else {
            		typeend = " Blocks";
            	}
            }
            ret = ret + typeend;
        }
        return ret;
    }
    /**
     * Only 1 to 12 have wording; any other number yields an empty string, although its separators
     * are still added by the caller.
     */
    private static String formatWordingOfBlock(int i) {
        String ret = "";
        switch (i) {
            case 1:
                ret = "1st";
                break;
            case 2:
                ret = "2nd";
                break;
            case 3:
                ret = "3rd";
                break;
            case 4:
                ret = "4th";
                break;
            case 5:
                ret = "5th";
                break;
            case 6:
                ret = "6th";
                break;
            case 7:
                ret = "7th";
                break;
            case 8:
                ret = "8th";
                break;
            case 9:
                ret = "9th";
                break;
            case 10:
                ret = "10th";
                break;
            case 11:
                ret = "11th";
                break;
            case 12:
                ret = "12th";
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Unlike the block layout, this view takes its id from findId over itself before being
     * returned.
     */
    private static View getOtherSchedule(final DeleteClassTimeDialogFragmentInterface activity, JSONObject jsonobj, LayoutInflater vi, boolean removeOnClick) {
        LinearLayout sv = (LinearLayout) vi.inflate(R.layout.class_time_otherbased_list_item, null);
        sv.setId(BrasatoUtils.findId(sv));

        TextView scheddescriptor;
        scheddescriptor = (TextView) sv.findViewWithTag("otherscheddescriptor");
        // The free-text descriptor "ft" is shown only when non-blank; otherwise the text view
        // keeps the visibility set in its layout.
        if (!BrasatoUtils.isBlankStringAttribute(jsonobj, "ft")) {
            scheddescriptor.setText(jsonobj.optString("ft"));
            scheddescriptor.setVisibility(View.VISIBLE);
        }
        if (removeOnClick) {
	        sv.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	activity.showDeleteClassTime(view.getId());
	
	            	view.setBackgroundColor(Color.parseColor(view.getResources().getString(R.color.light_background)));
	            }
	        });
        }
        return sv;
    }
    
    
    
    
    /**
     * Shared loop index written by addSchedules and read by _addSchedule to map view ids to
     * schedule positions; when the helpers are called outside that loop it still holds whatever
     * value the last loop left.
     */
    static int tschedloop = 0;

    /**
     * Draws the weekly time schedule with its day boxes; the ForDay variant below omits the day
     * boxes.
     */
    public static void addTimeBasedSchedule(Context context, ViewGroup classstuff, final DeleteClassTimeDialogFragmentInterface activity, JSONObject sched, LayoutInflater vi, boolean removeOnClick) {
    	_addSchedule(context, classstuff, activity, sched, vi, removeOnClick, true, false);
    }
    public static void addTimeBasedScheduleForDay(Context context, ViewGroup classstuff, final DeleteClassTimeDialogFragmentInterface activity, JSONObject sched, LayoutInflater vi, boolean removeOnClick) {
    	_addSchedule(context, classstuff, activity, sched, vi, removeOnClick, false, false);
    }
    /**
     * Draws the weekly period schedule with its day boxes; the ForDay variant below omits the day
     * boxes and shows only the period text.
     */
    public static void addPeriodBasedSchedule(Context context, ViewGroup classstuff, final DeleteClassTimeDialogFragmentInterface activity, JSONObject sched, LayoutInflater vi, boolean removeOnClick) {
    	_addSchedule(context, classstuff, activity, sched, vi, removeOnClick, true, true);
    }
    public static void addPeriodBasedScheduleForDay(Context context, ViewGroup classstuff, final DeleteClassTimeDialogFragmentInterface activity, JSONObject sched, LayoutInflater vi, boolean removeOnClick) {
    	_addSchedule(context, classstuff, activity, sched, vi, removeOnClick, false, true);
    }

    /**
     * "w" gives the number of weeks, defaulting to 1, and each week's entries live under "w1",
     * "w2" and so on; each entry yields a day box (only with showWeekStuff and non-empty days)
     * followed by a time or period description.
     */
    private static void _addSchedule(Context context, ViewGroup classstuff, final DeleteClassTimeDialogFragmentInterface activity, JSONObject sched, LayoutInflater vi, 
    		boolean removeOnClick, boolean showWeekStuff, boolean isPeriod) {
        TextView weekname = null;
    	LinearLayout daybox;
        TextView scheddescriptor;
        JSONArray jsonArray;
        JSONObject jsonobj;
        

        int weeknum;
        int weeks;

        weeks = sched.optInt("w", 1);
        for (weeknum = 1; weeknum <= weeks; weeknum++) {
            try {
            	boolean addedWeekName = false;
                // A heading is built only when there are two or more weeks; addedWeekName resets
                // for each week so the heading is added once, just before that week's first added
                // day box.
                if (weeks > 1) {
                	weekname =  new TextView(context);
                	weekname.setText("Week " + weeknum);
                	weekname.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	weekname.setId(BrasatoUtils.findId(classstuff));
                	
                    int padding = context.getResources().getInteger(R.integer.padding_small);
                	weekname.setPadding(0, 
                			padding, 
                			0, 0);
                    FontLoader.apply(weekname, FontLoader.ROBOTO_LIGHT);
                	
                    int selText = Color.parseColor(classstuff.getContext().getResources().getString(R.color.primary_text_color));
                	
                	weekname.setTextColor(selText);
                	weekname.setTextSize(12);
                }

                // getJSONArray throws when a "w<n>" key is missing; the catch below then skips the
                // rest of that week and the loop moves on to the next one.
                jsonArray = sched.getJSONArray("w" + weeknum);

                if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A day box is inflated for every entry, but it is only added when day boxes
                    // are shown and the entry lists at least one day.
                    daybox = (LinearLayout) vi.inflate(R.layout.class_time_timebased_list_item_daybox, null);
                    daybox.setId(BrasatoUtils.findId(classstuff));

                    jsonobj = jsonArray.getJSONObject(i);

                    //show the hours/periods even if no days
                    scheddescriptor = new TextView(context);
                	scheddescriptor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	scheddescriptor.setId(BrasatoUtils.findId(classstuff));
                	
                    int padding = context.getResources().getInteger(R.integer.padding_xsmall);
                	scheddescriptor.setPadding(0, 
                			padding, 
                			0, 0);
                    scheddescriptor.setTextColor(classstuff.getContext().getResources().getColor(R.color.secondary_text_color));
                	scheddescriptor.setTextSize(12);
                    FontLoader.apply(scheddescriptor, FontLoader.ROBOTO_LIGHT);
                    if (isPeriod) {
                        scheddescriptor.setText(getPeriodsDescriptionFromDays(jsonobj.optJSONArray("p")));
                    } else {
                    	scheddescriptor.setText( getStartEndTimesText(daybox.getContext(), jsonobj));
                    }
                    scheddescriptor.setVisibility(View.VISIBLE);

                    //show the days only if showWeekStuff is set
                    if (showWeekStuff) {
                        JSONArray ja;
                        int j;
                        int k;
                        ja = jsonobj.optJSONArray("d");
                        // All seven boxes are first reset to unselected, then day numbers 1 to 7
                        // select Monday to Sunday; d = [1,3] highlights only monbox and wedbox,
                        // and other numbers are ignored.
                        if (ja != null && ja.length() > 0) {
                            daybox.setVisibility(View.VISIBLE);
                            setDaySelected(daybox, "monbox", false);
                            setDaySelected(daybox, "tuebox", false);
                            setDaySelected(daybox, "wedbox", false);
                            setDaySelected(daybox, "thubox", false);
                            setDaySelected(daybox, "fribox", false);
                            setDaySelected(daybox, "satbox", false);
                            setDaySelected(daybox, "sunbox", false);

                            for (j = 0; j < ja.length(); j++) {
                                // getInt throws on a non-numeric day, which aborts the rest of
                                // this week through the outer catch.
                                k = ja.getInt(j);
                                if (k == 1) {
                                    setDaySelected(daybox, "monbox", true);
                                } else if (k == 2) {
                                    setDaySelected(daybox, "tuebox", true);
                                } else if (k == 3) {
                                    setDaySelected(daybox, "wedbox", true);
                                } else if (k == 4) {
                                    setDaySelected(daybox, "thubox", true);
                                } else if (k == 5) {
                                    setDaySelected(daybox, "fribox", true);
                                } else if (k == 6) {
                                    setDaySelected(daybox, "satbox", true);
                                } else if (k == 7) {
                                    setDaySelected(daybox, "sunbox", true);
                                }
                            }
                            if (removeOnClick) {
	                            daybox.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View view) {
	                                    activity.showDeleteClassTime(view.getId());
	
	                                    view.setBackgroundColor(Color.parseColor(view.getResources().getString(R.color.light_background)));
	                                }
	                            });
                            }
			                if (weekname != null && !addedWeekName) {
			                	addedWeekName = true;
			                	classstuff.addView(weekname);
			                    // The heading, the day box and the descriptor are all mapped to
			                    // the same schedule index, so a delete request from any of them
			                    // resolves to that schedule; puts are skipped when the map is
			                    // null.
			                    if (AddClassManualFragment.ctViewidToIndex != null) {
			                        AddClassManualFragment.ctViewidToIndex.put(Integer.valueOf(weekname.getId()), tschedloop);
			                    }
			                }
                            classstuff.addView(daybox);
                            if (AddClassManualFragment.ctViewidToIndex != null) {
                                AddClassManualFragment.ctViewidToIndex.put(Integer.valueOf(daybox.getId()), tschedloop);
                            }
                        }
                    }
                    // The descriptor is added for every entry, even without days, so the hours or
                    // periods still appear.
                    classstuff.addView(scheddescriptor);
                    if (AddClassManualFragment.ctViewidToIndex != null) {
                        AddClassManualFragment.ctViewidToIndex.put(Integer.valueOf(scheddescriptor.getId()), tschedloop);
                    }
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selected boxes use the theme's primary colour with white text, unselected ones the light
     * background with primary text colour; both get 4dp horizontal and 2dp vertical padding.
     */
    private static void setDaySelected(View v, String boxTag, boolean isSelected) {
        int tp = BrasatoUtils.dpToPixel(v.getContext(), 2);
        int lp = BrasatoUtils.dpToPixel(v.getContext(), 4);

        TextView tv = (TextView) v.findViewWithTag(boxTag);
        if (isSelected) {
        	tv.setBackgroundColor(App.getPrimaryThemeHex(v.getContext()));
        	tv.setTextColor(Color.WHITE);
        } else {
            int selText = Color.parseColor(v.getContext().getResources().getString(R.color.primary_text_color));
        	tv.setBackgroundColor(v.getContext().getResources().getColor(R.color.light_background));
        	tv.setTextColor(selText);
        }
        tv.setPadding(lp, tp, lp, tp);
    }

    /**
     * The "b"/"e" pair is used if either is non-blank, otherwise "_b"/"_e"; the " - " separator
     * appears only when both ends are present, so a lone start time shows without a dash.
     */
    private static String getStartEndTimesText(Context c, JSONObject item) {
        String ret = "";
        if (item != null) {
            if (!BrasatoUtils.isBlankStringAttribute(item, "b") || !BrasatoUtils.isBlankStringAttribute(item, "e")) {
                if (!BrasatoUtils.isBlankStringAttribute(item, "b")) {
                    ret += getUserPrefTimeFromStorageString(c, item.optString("b"));
                    if (!BrasatoUtils.isBlankStringAttribute(item, "e")) {
                        ret += " - ";
                    }
                }
                if (!BrasatoUtils.isBlankStringAttribute(item, "e")) {
                    ret += getUserPrefTimeFromStorageString(c, item.optString("e"));
                }
            } else {
                if (!BrasatoUtils.isBlankStringAttribute(item, "_b") || !BrasatoUtils.isBlankStringAttribute(item, "_e")) {
                    if (!BrasatoUtils.isBlankStringAttribute(item, "_b")) {
                        ret += getUserPrefTimeFromStorageString(c, item.optString("_b"));
                        if (!BrasatoUtils.isBlankStringAttribute(item, "_e")) {
                            ret += " - ";
                        }
                    }
                    if (!BrasatoUtils.isBlankStringAttribute(item, "_e")) {
                        ret += getUserPrefTimeFromStorageString(c, item.optString("_e"));
                    }
                }
            }
        }
        return ret;
    }
    /**
     * The stored string is split on ":" and its first two parts are parsed as hour and minute
     * before formatting; an empty string returns null, and callers only pass non-blank values.
     */
    private static String getUserPrefTimeFromStorageString(Context c, String optString) {
        String ret = null;
        if ("".equals(optString)) {
            ret = null;
        } else {
            String[] split = optString.split(":");
            int th = Integer.parseInt(split[0]);
            int tm = Integer.parseInt(split[1]);
            ret = BrasatoUtils.getUserPrefTime(c, th, tm);
        }
        return ret;
    }
    
    
}
