/*
 * Edits or creates one class record, held as a JSONObject with short keys: "t" name, "sd"/"ed"
 * dates, "b" building, "r" room, "p" teacher, "ai" extra info, "clr" color, "w" class times and
 * "i" id. onCreateView loads the record by id or by list position, fills the form and wires fields
 * to the host activity's pickers. redrawSchedules rebuilds class-time rows from the static
 * classTimes array on every resume. saveClass validates, writes the record to MyHwStore and closes
 * the activity. The host must implement IClassEditControls and
 * DeleteClassTimeDialogFragmentInterface, because listeners cast it to both.
 */
package com.renlavel.classes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classtimes.DeleteClassTimeDialogFragmentInterface;
import com.renlavel.db.MyHwStore;
import com.renlavel.ui.ThemeHelper;

import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassManualFragment extends Fragment{
	protected static final String LOG_TAG = "myhw:AddClassFragment";
	DateEditText endDate;
	DateEditText startDate;
	EditText className;
	EditText teacher;
	EditText room;
	/**
	 * Static working copy of the class-time list ("w"). Null means no copy exists yet, and
	 * redrawSchedules then adopts the record's own array.
	 */
	public static JSONArray classTimes;
	public static Map<Integer, Integer> ctViewidToIndex;
	EditText building;
	EditText additionalInfo;
	ColorEditText color;
	LinearLayout schedules;
	TextView addClassTime;
	LayoutInflater inflater;
	JSONObject cls;
	/**
	 * When true, saveClass refuses to save while either date is empty and shows an alert instead.
	 * onCreate resets it to false.
	 */
	public static boolean requireStartEndDates;
	static boolean isDialogShowing = false;
	/**
	 * Id of the record being edited. A non-null value makes saveClass reload and update that
	 * record instead of building a new one.
	 */
	String id;
	/**
	 * List position taken from the arguments, or -1 when there are none, which means add mode.
	 */
	int index;
	/**
	 * onCreateView prefers the id argument and falls back to the index only when the id is null.
	 */
	public static AddClassManualFragment newEditableInstance(int index, String id) {
        AddClassManualFragment f = new AddClassManualFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("id", id);
        f.setArguments(args);
        return f;
	}
    public int getShownIndex() {
        // With arguments that lack "index" this returns 0, not -1. Intent extras without "index"
        // therefore open the first class for editing unless "id" is given. Null extras give -1,
        // which is add mode.
        return getArguments() != null ? getArguments().getInt("index", 0) : -1;
    }
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics outlive instances, so values left by an earlier editor are discarded here.
        classTimes = null;
        requireStartEndDates = false;
    }

    public void onResume(){
    	super.onResume();

    	Log.d(LOG_TAG,"resuming");
    	// Changes made to the shared classTimes while this fragment was paused appear when it
    	// resumes.
    	redrawSchedules();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG,"starting");
    }
    public void redrawSchedules(){
    	// In edit mode, if cls is still null, the record comes from ClassListFragment.classes at
    	// the shown index. An index past the end falls back to element 0; for example, index 5
    	// with 3 classes uses the first class.
    	if(index >= 0){
    		if(cls == null){
    			int curidx = getShownIndex();
    			if(ClassListFragment.classes != null && curidx < ClassListFragment.classes.size()){
	    			cls = ClassListFragment.classes.get(curidx);
	    		}else{
	    			cls = ClassListFragment.classes.get(0);
	    		}
    		}
    		id = cls.optString("i");
    		if(cls.optJSONArray("w") != null){
    			schedules.removeAllViews();
        		// The first redraw adopts the record's own "w" array, so classTimes and cls share
        		// one JSONArray. Later redraws put the working copy back into cls before drawing.
        		if(classTimes == null){

        			classTimes = cls.optJSONArray("w");
        		}else{
        			try {
						cls.put("w", classTimes);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
        		ClassListItemAdapter.addSchedules(getActivity(), (DeleteClassTimeDialogFragmentInterface)getActivity(), cls, schedules, inflater, true);
        		schedules.setVisibility(View.VISIBLE);
    		}else if(classTimes != null){
    			try {
    				schedules.removeAllViews();
					cls.put("w", classTimes);
					ClassListItemAdapter.addSchedules(getActivity(),(DeleteClassTimeDialogFragmentInterface)getActivity(),  cls, schedules, inflater, true);
					schedules.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}else if(classTimes != null){
    		try {
    			schedules.removeAllViews();
    			JSONObject tmp = new JSONObject();
				tmp.put("w", classTimes);
				ClassListItemAdapter.addSchedules(getActivity(),(DeleteClassTimeDialogFragmentInterface)getActivity(),  tmp, schedules, inflater, true);
				schedules.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Set here because onCreateView runs before onResume, and redrawSchedules reads index.
		index = getShownIndex();
		// Kept so redrawSchedules can inflate schedule rows later.
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.class_add_fragment, container, false);
        startDate = (DateEditText)v.findViewById(R.id.classStartDate);
        endDate = (DateEditText)v.findViewById(R.id.classEndDate);
        className = (EditText)v.findViewById(R.id.className);
        building = (EditText)v.findViewById(R.id.building);
        room = (EditText)v.findViewById(R.id.room);
        teacher = (EditText)v.findViewById(R.id.teacher);
        additionalInfo = (EditText)v.findViewById(R.id.additionalInfo);
        schedules = (LinearLayout)v.findViewById(R.id.schedlist);
        addClassTime = (TextView)v.findViewById(R.id.addClassTime);
        color = (ColorEditText)v.findViewById(R.id.color);

        final TextView classtimestxt = (TextView)v.findViewById(R.id.classtimestxt);
        startDate.setDialogTitle("Set Start Date");
        endDate.setDialogTitle("Set End Date");
        boolean manageClassTimesOnly = false;
        if(getArguments() != null){
        	manageClassTimesOnly = getArguments().getBoolean("manageClassTimesOnly", false);
        }
        // This mode hides every class field, leaving only the class-time list and its heading.
        if(manageClassTimesOnly){
        	startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
            className.setVisibility(View.GONE);
            building.setVisibility(View.GONE);
            room.setVisibility(View.GONE);
            teacher.setVisibility(View.GONE);
            additionalInfo.setVisibility(View.GONE);
            color.setVisibility(View.GONE);
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
            classtimestxt.setVisibility(View.VISIBLE);
        }else{
        	classtimestxt.setVisibility(View.GONE);
        }

    	addClassTime.setCompoundDrawablesWithIntrinsicBounds(BrasatoUtils.themeDrawable(R.drawable.add_b, getActivity()), null,
                null, null);
        addClassTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Opens the add-class-time screen, using the clicked view's context as the
            	// Activity.
            	NavDialogUtils.openAddClassTime((Activity)arg0.getContext());
            }
        });
        addClassTime.setTextColor(ThemeHelper.getPrimaryThemeHex(getActivity()));

        // Cleared so a recreated view reloads the record rather than keeping a stale one.
        cls = null;
        if(index >= 0){
        	App.getTracker(getActivity()).trackPageView(getActivity(),"/classes/edit");
            if(getArguments() != null && getArguments().getString("id") != null){

            	cls = MyHwStore.getClassById(getActivity(), getArguments().getString("id"));
            }else{
            	// If the list screen never built its list, it is loaded here from the store's
            	// values in map order, without the alphabetical sort.
            	if(ClassListFragment.classes == null)
            		ClassListFragment.classes = new ArrayList<JSONObject>(MyHwStore.getClassess(getActivity()).values());
    			cls = ClassListFragment.classes.get(getShownIndex());
            }
        }
        className.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			public boolean onEditorAction(android.widget.TextView v, int actionId,
					KeyEvent event) {
				// IME Next on the name field opens the start-date picker. Returning false lets the
				// default Next handling continue.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					((IClassEditControls)getActivity()).showDateDialog(startDate);
				}
				return false;
			}
        });
        teacher.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			public boolean onEditorAction(android.widget.TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					((IClassEditControls)getActivity()).showColorPicker(color);
				}
				return false;
			}
        });
        startDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// The picker opens only on finger-up, so one tap opens one dialog. Returning false
            	// still passes the touch to the field.
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		((IClassEditControls)getActivity()).showDateDialog(startDate);
            	}

				return false;
			}
        });
        endDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                	((IClassEditControls)getActivity()).showDateDialog(endDate);
                }

				return false;
			}
        });
        color.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		((IClassEditControls)getActivity()).showColorPicker((ColorEditText)v);
            	}

				// Returning true consumes every touch, so the color field never handles one
				// itself. Only the picker changes its value.
				return true;
			}
        });

        if(cls != null){
            id = cls.optString("i");
        	BrasatoUtils.setEditTextStringValue(className, cls, "t");
        	startDate.setDateFromStorageString(cls.optString("sd"));
        	endDate.setDateFromStorageString(cls.optString("ed"));
        	BrasatoUtils.setEditTextStringValue(building, cls, "b");
        	BrasatoUtils.setEditTextStringValue(room, cls, "r");
        	BrasatoUtils.setEditTextStringValue(teacher, cls, "p");
        	BrasatoUtils.setEditTextStringValue(additionalInfo, cls, "ai");
            // If "clr" is absent or JSON null, the color field is left empty. Otherwise its hex
            // "h" is shown.
            if(cls.has("clr") && !cls.isNull("clr")){
                try {
                    color.setColor(cls.getJSONObject("clr").optString("h"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
        	App.getTracker(getActivity()).trackPageView(getActivity(),"/classes/add");
        }
        return v;
	}
    public void saveClass(){
        try {
        	String name = className.getText().toString();
        	boolean isEdit = false;
        	// An empty name closes the screen without writing anything, in both add and edit
        	// modes. A whitespace-only name is not empty and is saved.
        	if(!"".equals(name)){
	            JSONObject classobj = null;
	            // An edit reloads the stored record, so keys this form does not touch are kept. A
	            // new record gets "a" 2 and a creation time "c".
	            if(this.id != null){
	                isEdit = true;
	            	classobj = MyHwStore.getClassById(getActivity(), this.id);
				}else{
	                classobj = new JSONObject();
	                classobj.put("a", 2);
	                classobj.put("c", BrasatoUtils.getUTCNow());
	            }
	            // "z" and the update time "u" are set on every save.
	            classobj.put("z", 2);
	            classobj.put("u", BrasatoUtils.getUTCNow());
                classobj.put("t", BrasatoUtils.truncateString(name, 100));
            	// With dates required and either one missing, only the alert is shown. Nothing is
            	// stored and the activity stays open.
            	if(requireStartEndDates && (startDate.getDate() == null || endDate.getDate() == null)) {
                    Dialog d = new AlertDialog.Builder(this.getActivity())
                            .setMessage(
                                    "This class has an alternating week schedule.  Please enter the start and end date so it appears correctly in the calendar.")
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                    d.show();
            	}else{
                    // Dates are written only when a start date is set; otherwise existing
                    // "sd"/"ed" stay as they were. An end date before the start is put as null,
                    // and org.json removes the key. For example, start Mar 10 and end Mar 1 give
                    // compareTo < 0, so "ed" is dropped.
                    if(startDate.getDate() != null){
                        classobj.put("sd", startDate.getStorageFormat());
                        if(endDate.getDate() != null && endDate.getDate().compareTo(startDate.getDate()) < 0){
                            //end date is before start date, bogus!
                            Log.d(LOG_TAG, "yo end date messed up");
                            classobj.put("ed",null);
                        }else{
                            classobj.put("ed", endDate.getStorageFormat());
                        }
                    }
                    // Text fields are cut to 40 characters, the extra info to 1024, and the name
                    // (above) to 100.
                    classobj.put("b", BrasatoUtils.truncateString(building.getText().toString(), 40));
                    classobj.put("r", BrasatoUtils.truncateString(room.getText().toString(), 40));
                    classobj.put("p", BrasatoUtils.truncateString(teacher.getText().toString(), 40));
                    classobj.put("ai", BrasatoUtils.truncateString(additionalInfo.getText().toString(), 1024));
                    if(!BrasatoUtils.isBlankString(color.getHexColor())){
                        JSONObject colorObj = new JSONObject();
                        colorObj.put("h", color.getHexColor());
                        // The companion "c" value is looked up in ColorEditText.COLORS by the hex.
                        // An empty hex puts null, which removes "clr".
                        colorObj.put("c", ColorEditText.COLORS.get(color.getHexColor()));
                        classobj.put("clr", colorObj);
                    }else{
                        classobj.put("clr", null);
                    }

                    // An empty times list is not written for a new class. An edit writes it, so
                    // deleting every time clears the stored "w".
                    if(classTimes != null && (isEdit || classTimes.length() > 0)){
                        classobj.put("w", classTimes);
                    }

                    // The record is written and the store refreshed before the activity is closed.
                    MyHwStore.updateClass(getActivity(), classobj);
                    MyHwStore.refreshData(getActivity());

                    if(isEdit){
                        App.getTracker(getActivity()).trackPageView(getActivity(),"/classes/edit/success");
                    }else{
                        App.getTracker(getActivity()).trackPageView(getActivity(),"/classes/add/success");
                    }

                    NavDialogUtils.finishAndSlideOut(getActivity());
	            }
        	}else{
        		NavDialogUtils.finishAndSlideOut(getActivity());
        	}
        } catch (JSONException e) {
            Log.e("myhw", e.toString());
        }
	}
}
