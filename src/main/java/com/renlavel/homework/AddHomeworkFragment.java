/*
 * Builds and runs the form for adding or editing one homework record held as a JSON object.
 * onCreateView inflates the layout and restores or loads the attached files list. The first
 * onStart then calls setupViews, which reads the fragment arguments, fills the fields from the
 * cached record in edit mode or from defaults and the passed day or class in add mode, and wires
 * the pickers to the hosting activity. saveHomework reads the fields back into a JSON record,
 * tracks whether anything changed, stores and syncs it, and returns a status string. The files
 * list, its parsed objects and a pending file are static fields, so every instance shares them;
 * onCreateView clears the list before rebuilding it.
 */
package com.renlavel.homework;

import app.planner.HomeworkStore;
import app.planner.RewardStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import app.dialog.DownloadFragment;

import app.sync.SyncManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.ClickableEditText;
import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.util.TimeEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.files.ViewFileActivity;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.ui.UIUtils;
import com.renlavel.ui.ThemeColors;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import app.common.AppUtils;
import app.common.MapUtils;

import app.dayview.ClassesByDayFragment;

import app.homework.HomeworkUtils;
import app.homework.KeyValueEditorListener;

import classes.ui.ClassResourceAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fragment whose fields are found once per view in setupViews; in edit mode each field reads
 * from getHomework, whose cache homeworkJson is shared by every reader in this class.
 */
public class AddHomeworkFragment extends DownloadFragment{

    /**
     * Id of the record being edited, read from the "id" argument in both onCreateView and
     * setupViews; setupViews takes a blank id as add mode.
     */
    protected String homeworkId;
	protected EditText notesEdit;
	EditText titleEdit;

	int returnLocation;
	KeyValueEditText classEdit,typeEdit;
	protected KeyValueEditText reminderEdit;
	protected ClickableEditText addFileButton;
	protected EditText questionCountEdit;
	protected KeyValueEditText priorityEdit;
	DateEditText dueDateEdit;
	DateEditText repeatEndDateEdit;
	protected KeyValueEditText repeatEdit;
	TimeEditText dueTimeEdit;
	protected CheckBox completeCheck;
	LinearLayout filesLayout;
	/**
	 * Filled in step by step by the custom reminder flow: reset to now, then given a date by the
	 * date dialog and an hour and minute by the time dialog.
	 */
	Calendar reminderDate;

	/**
	 * Copy of the stored record made from its JSON text by getHomework; onCreate sets it back to
	 * null.
	 */
	protected JSONObject homeworkJson;


	/**
	 * Turns a stored reminder object into the "key:value" string used as a key into
	 * HomeworkStore.reminderNames, for example {"d":1} gives "d:1". The keys are checked in a
	 * fixed order and a later match overwrites an earlier one, so an object holding both "a" and
	 * "d" yields the "d" form. A null object, or one with none of these keys, gives null. A
	 * JSONException ends the checks and returns whatever was built before it.
	 */
	public static String reminderFromJson(JSONObject rem){
		String type = null;
		try {
			if(rem!=null){
				if(rem.has("a")) type="a:"+rem.getInt("a");
				if(rem.has("d")) type="d:"+rem.getInt("d");
				if(rem.has("w")) type="w:"+rem.getInt("w");
				if(rem.has("n")) type="n:"+rem.getInt("n");
				// The custom key holds text, the picked moment that saveHomework writes as a
				// string, so it is read with getString rather than getInt.
				if(rem.has("c")) type="c:"+rem.getString("c");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(App.debugLogging)Log.d("AddHomeworkFragment","getJSONReminder returning:"+type);
		return type;
	}
	/**
	 * Reverse of reminderFromJson for the numeric kinds: "d:1" splits into key "d" and integer 1,
	 * giving {"d":1}. Quote and backslash characters are stripped from the key, so text made by
	 * removing the braces from a stored object's JSON, such as "\"d\":1", also works. Null or
	 * empty input gives null. A missing colon or a non-integer value throws inside the try, and
	 * that also gives null.
	 */
	public static JSONObject reminderToJson(String reminder){
		if(reminder!=null && !reminder.equals("")){
			String parts[] = reminder.split(":");
			JSONObject obj = new JSONObject();
			try {
				obj.put(parts[0].replace("\"", "").replace("\\", ""),Integer.parseInt(parts[1]));
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Maps the "rpt" type code to a repeat key for HomeworkStore.repeatNames, matching what
	 * saveHomework writes. Type 1 with seven "dd" entries gives "everyday" and with five gives
	 * "everyweekday". Types 2, 3 and 4 give "everyweek", "biweekly" and "everymonth". Any other
	 * case, including type 1 with another day count, gives the empty string. The record must hold
	 * an "rpt" object, and for type 1 a "dd" array, because both are dereferenced directly.
	 */
	public static String repeatTypeOf(JSONObject homework){
		int repeatT;
		String repeatStr = "";
		repeatT = homework.optJSONObject("rpt").optInt("t");
		if(repeatT==1){
			JSONArray ds = homework.optJSONObject("rpt").optJSONArray("dd");
			if(ds.length()==7)
				repeatStr="everyday";
			else if(ds.length()==5)
				repeatStr="everyweekday";
		}else if (homework.optJSONObject("rpt").optInt("t")==2){
			//repeat weekly
			repeatStr="everyweek";
		}
		else if (homework.optJSONObject("rpt").optInt("t")==3){
			//repeat biweekly
			repeatStr="biweekly";
		}
		else if (homework.optJSONObject("rpt").optInt("t")==4){
			//repeat monthly
			repeatStr="everymonth";
		}
		return repeatStr;
	}

	/**
	 * Holds notesEdit while the notes field has focus; it is set to null when either the notes
	 * field or the title field loses focus.
	 */
	EditText focusedField = null;

	/**
	 * Linear scan that compares value.toString() with each item's "_i" entry by String.equals, so
	 * a match needs "_i" stored as an equal string. The first match wins, and null means no item
	 * matched.
	 */
	private JSONObject findItemById(Object value, ArrayList<JSONObject> items){
		String strValue = value.toString();
		for(int i=0;i<items.size();i++){
			JSONObject obj = items.get(i);
			if(strValue.equals(obj.opt("_i"))){
				return obj;
			}
		}
		return null;
	}

	/**
	 * How many days after today autoSelectDate looks at.
	 */
	int daysToSearch=14;

	/**
	 * Sets the due date to the first upcoming day on which the given id appears among that day's
	 * events and classes, looking at most daysToSearch days ahead. The add-mode class listener
	 * passes the selected class key as the first argument, and that key is the id searched for.
	 * Nothing changes when the id is null or blank, when there is no date field, or when no day in
	 * the window matches.
	 */
	public void autoSelectDate(Object value,Object key){
		Calendar c;
		if(value==null || AppUtils.isBlank(value.toString()) || dueDateEdit==null){
			return;
		}
		c=Calendar.getInstance();
		for(int i=0;i<daysToSearch;i++){
			// Advancing before the first check means the search starts tomorrow and never picks
			// today; with 14 days it tries tomorrow through the fourteenth day out.
			c.add(Calendar.DATE, 1);

			String dayKey = AppUtils.formatDateCompact(c);
			// Off days are skipped but still use up one of the daysToSearch iterations.
			if(UserEventsStore.isOffDay(getActivity(),dayKey)) continue;

			// The day's items come from HomeworkStore, given that day's week, block and period
			// codes from ClassesByDayFragment and the events already notified for that day.
			JSONArray responded = UserEventsStore.getNotifiedEventsForDay(getActivity(),UserStore.getAuthToken(getActivity()),dayKey);
			String weekCode = ClassesByDayFragment.getWeekCode(c);
			String blockCode = ClassesByDayFragment.getBlockCode(getActivity(), c);
			String periodCode = ClassesByDayFragment.getPeriodCode(c);
			ArrayList<JSONObject> items = new ArrayList<JSONObject>();
			items.addAll(HomeworkStore.getEventsAndClassesByDay(getActivity(), c, weekCode, blockCode, periodCode,false,responded));
			JSONObject item = findItemById(value, items);
			if(item!=null){
				//item found on this day: use it as due date, with its start time if scheduled
				dueDateEdit.setDate(c);
				// The time is copied only when the matched item carries "_timeschedforday". Its
				// "b" field is read as hour:minute, so "13:05" sets hour 13 and minute 5; an empty
				// "b" leaves the time field alone.
				if(dueTimeEdit!=null && item.optBoolean("_timeschedforday")){
					String timeString = item.optString("b");
					if(!"".equals(timeString)){
						String parts[] = timeString.split(":");
						int hour = Integer.parseInt(parts[0]);
						int min = Integer.parseInt(parts[1]);
						dueTimeEdit.setHourMinute(hour, min);
					}
				}
				// Pushing i past the limit ends the loop at the first match, so the earliest
				// matching day is kept.
				i=daysToSearch+1;
			}
		}
	}

	/**
	 * Runs when the title loses focus. The lowercased, trimmed title is tested against keyword
	 * rules in order, and the first match picks a type key, which is shown with its name from
	 * HomeworkStore.typeNames. Order matters: "homework quiz" hits the homework rule before the
	 * quiz rule, and "midterm exam" gets the midterm key because that rule comes before the exam
	 * rule. A title that matches no rule leaves the current type unchanged.
	 */
	private void guessTypeFromTitle(){
		if(titleEdit!=null){
			String title = titleEdit.getText().toString();
			String type = null;
			// Emptiness is checked before trimming, so a title of only spaces passes this test,
			// but once trimmed it matches no rule.
			if(!title.equals("")){
				title = title.toLowerCase().trim();
				if(title.equals("final exam") || title.equals("finals") || title.equals("final text") || title.equals("final")){
					type="8";
				}else if(title.equals("read") || title.equals("reading") || title.startsWith("read ") || title.startsWith("reading ")){
					type="4";
				}else if(title.equals("study") ||title.equals("studying") || title.startsWith("study ") || title.startsWith("studying ") || title.contains(" studying")){
					type="3";
				}else if(title.contains("homework") || title.contains("assignment") ||title.contains(" hw") ||title.contains("hw ")){ 
					type="1";
				}else if(title.equals("paper") || title.startsWith("paper") || title.contains(" paper")){ 
					type="5";
				}else if(title.equals("presentation") || title.startsWith("presentation ") || title.contains(" presentation")){ 
					type="6";
				}else if(title.equals("lab") || title.startsWith("lab ") || title.contains(" lab ") || title.endsWith(" lab")){ 
					type="7";
				}else if(title.equals("project") || title.startsWith("project ") || title.contains(" project ") || title.endsWith(" project")){ 
					type="11";
				}else if(title.contains("worksheet") || title.contains("workbook") || title.contains("work book") || title.contains("work sheet")){ 
					type="12";
				}else if(title.contains("quiz")){ 
					type="10";
				}else if(title.contains("midterm") || title.contains("mid-term") || title.contains("mid term")){ 
					type="9";
				}else if(title.equals("test") || title.equals("exam") || title.startsWith("test ") || title.startsWith("exam ") ||title.endsWith(" test") || title.endsWith(" exam")){ 
					type="2";
				}else if(title.contains("essay")){ 
					type="5";
				}else if(title.contains("lesson")){ 
					type="14";
				}
				if(type!=null){
					typeEdit.setKeyValue(type, HomeworkStore.typeNames.get(type));
				}
			}
		}
	}
	protected boolean initialized=false;
	 /**
	  * Wires the form fields once per view. It reads the arguments, attaches the listeners common
	  * to both modes, and then branches on homeworkId. Edit mode fills the fields from the cached
	  * record and casts the host to EditManualHomeworkActivity; add mode applies defaults and
	  * casts it to AddHomeworkActivity. The fragment therefore has to sit in the matching activity
	  * type. setupReminderListener runs last, after the reminder field has been filled, except
	  * when a missing record returns early.
	  */
	 private void setupViews(View v){
		if(getArguments()!=null){
			returnLocation = getArguments().getInt("retLoc");
			homeworkId = getArguments().getString("id");
		}
		titleEdit = (EditText)v.findViewById(R.id.titleEdit);
		dueDateEdit = (DateEditText)v.findViewById(R.id.dueDateEdit);
		dueTimeEdit = (TimeEditText)v.findViewById(R.id.dueTimeEdit);
		notesEdit = (EditText)v.findViewById(R.id.notesEdit);
		classEdit = (KeyValueEditText)v.findViewById(R.id.classEdit);
		typeEdit = (KeyValueEditText)v.findViewById(R.id.typeEdit);
		priorityEdit=(KeyValueEditText)v.findViewById(R.id.priorityEdit);
		questionCountEdit = (EditText)v.findViewById(R.id.questionCountEdit);
		reminderEdit = (KeyValueEditText)v.findViewById(R.id.reminderEdit);
		completeCheck =(CheckBox)v.findViewById(R.id.completeCheck);
		repeatEdit = (KeyValueEditText)v.findViewById(R.id.repeatEdit);
		repeatEndDateEdit=(DateEditText)v.findViewById(R.id.repeatEndDateEdit);
		dueDateEdit.setDialogTitle("Set Due Date");
		dueTimeEdit.setDialogTitle("Set Due Time");
		repeatEndDateEdit.setDialogTitle("Repeat Ends Date");
		titleEdit.setBackgroundTintList(ThemeColors.createPressedColorList(getActivity()));
		// Leaving the title field is when the type gets guessed, so typing a title and moving on
		// fills in the type field.
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					guessTypeFromTitle();
					focusedField=null;
				}
			}
		});
		// Pressing Next on the keyboard from the title opens the class chooser through the host,
		// which must implement KeyValueEditorListener. Returning false leaves the action
		// unconsumed, so the default Next handling still runs.
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					// The class map is ordered by its values before it is shown; the same sort is
					// done in every class-click handler below.
					Map<String,String> vClasses = HomeworkStore.getVisibleClassTitles(getActivity());
					vClasses= MapUtils.sortByValue(vClasses);
					((KeyValueEditorListener)getActivity()).onValueChange(classEdit, vClasses, "Class");
				}

				return false;
			}
		});
		 
		 setupFilesList(v);
		 
		// Decides whether the question count field is shown whenever a priority is picked.
		// saveHomework never writes key "4" into "q", so for that choice only the question count
		// is stored.
		priorityEdit.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener(){

			@Override
			public void onSelected(Object key, Object value) {
				if(key!=null && key.equals("4")){
					//key "4" always shows the question count field
					questionCountEdit.setVisibility(View.VISIBLE);
					
				}else if(!AppUtils.isBlank(questionCountEdit.getText().toString())){
					//show only if there is already a question count entered
					questionCountEdit.setVisibility(View.VISIBLE);
				}else{
					questionCountEdit.setVisibility(View.GONE);
				}
			}
			 
		 });
		 notesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						focusedField=null;
					}else{
						focusedField=notesEdit;
					}
				}
			});

		// A non-blank id means edit mode. After the first call, each getHomework call below
		// returns the same cached copy, so all the fields read one record.
		if(!AppUtils.isBlank(homeworkId)){
			App.getTracker(getActivity()).trackPageView(getActivity(), "/homeworks/edit");
			// A missing record only opens the homework screen and stops the setup here.
			if(getHomework(homeworkId,getActivity())==null){
				Log.e("AddHomeworkFragment", "hwk is null...your code stinks!");
				AppUtils.openHomework(getActivity());
				return;
			}
			//edit mode
			initFilesList(getHomework(homeworkId,getActivity()).optJSONArray("fi"));
			titleEdit.setText(getHomework(homeworkId,getActivity()).optString("t"));
			dueDateEdit.setDateFromStorageString(getHomework(homeworkId,getActivity()).optString("d"));
			// "p" 2 is what saveHomework writes when both hour and minute were set, so only then
			// is the time part of "d" read back.
			if(getHomework(homeworkId,getActivity()).optInt("p")==2)
				dueTimeEdit.setTimeFromStorageString(getHomework(homeworkId,getActivity()).optString("d"));
			// saveHomework writes "s" 2 when the box is checked and 1 when it is not, so the value
			// maps straight back to the check state.
			if(getHomework(homeworkId,getActivity()).optInt("s") == 2){
				completeCheck.setChecked(true);
			}else{
				completeCheck.setChecked(false);
			}
			if(HomeworkUtils.isRepeating(getHomework(homeworkId,getActivity()))){
				//rename complete checkbox
				completeCheck.setText("All Items Complete");
			}
			// Type and priority keys are shown with their display names from the HomeworkStore
			// maps, looked up by the stored key's string form.
			if(getHomework(homeworkId,getActivity()).opt("y")!=null)
				typeEdit.setKeyValue(getHomework(homeworkId,getActivity()).optString("y"), HomeworkStore.typeNames.get(getHomework(homeworkId,getActivity()).optString("y")));
			if(getHomework(homeworkId,getActivity()).opt("q")!=null)
				priorityEdit.setKeyValue(getHomework(homeworkId,getActivity()).optString("q"),HomeworkStore.priorityNames.get(getHomework(homeworkId,getActivity()).optString("q")));
			// A stored question count makes its field visible whatever the priority is; otherwise
			// the field keeps its layout visibility until a priority is picked.
			if(getHomework(homeworkId,getActivity()).opt("npsq")!=null){
				questionCountEdit.setText(getHomework(homeworkId,getActivity()).optString("npsq"));
				questionCountEdit.setVisibility(View.VISIBLE);
			}

			setReminderFromHomework();

			if(getHomework(homeworkId,getActivity()).optString("k")!=null){
				classEdit.setKeyValue(getHomework(homeworkId,getActivity()).optString("k"),HomeworkStore.getClassTitleMap(getActivity()).get(getHomework(homeworkId,getActivity()).optString("k")));
			}
			// Repeat fields are filled only for repeating records, the same test that relabels the
			// complete checkbox above.
			if(HomeworkUtils.isRepeating(getHomework(homeworkId,getActivity())))
				setRepeatFromHomework();
			AppUtils.setTextFromJson(notesEdit, getHomework(homeworkId,getActivity()), "n");
			// The edit-mode click handlers match the add-mode ones below, except that they cast
			// the host to EditManualHomeworkActivity.
			classEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Map<String,String> vClasses = HomeworkStore.getVisibleClassTitles(getActivity());
					vClasses= MapUtils.sortByValue(vClasses);
					((EditManualHomeworkActivity)getActivity()).onValueChange(classEdit, vClasses, "Class");

				}
			});
			typeEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("AddHomeworkFragment","clicked type list");
					((EditManualHomeworkActivity)getActivity()).onAddEntry(typeEdit, HomeworkStore.typeNames, "Homework Type");

				}
			});
			priorityEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditManualHomeworkActivity)getActivity()).onAddEntry(priorityEdit, HomeworkStore.priorityNames, "Priority");

				}
			});
			repeatEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditManualHomeworkActivity)getActivity()).showRepeatDialog(repeatEdit,repeatEndDateEdit, HomeworkStore.repeatNames, "Repeats");
					// The soft keyboard is hidden after the repeat dialog is requested, using the
					// clicked view's window token.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			repeatEndDateEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditManualHomeworkActivity)getActivity()).showDatePicker(repeatEndDateEdit);
				}
			});
			reminderEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reminders need a signed-in user: without a user token the sign-up offer is
					// shown instead of the reminder chooser.
					if(AppUtils.isBlank(UserStore.getUserToken(getActivity()))){
						showAccountDialog();
					}else
						((EditManualHomeworkActivity)getActivity()).onRemoveEntry(reminderEdit, HomeworkStore.reminderNames, "Reminder");
				}
			});
			dueDateEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditManualHomeworkActivity)getActivity()).showDatePicker(dueDateEdit);

				}
			});
			dueTimeEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EditManualHomeworkActivity)getActivity()).showTimePicker(dueTimeEdit);

				}
			});
		}else{
			// Add mode. A "dayKey" argument fixes the due date to that day. Only without one does
			// picking a class search ahead for its next day through autoSelectDate.
			App.getTracker(getActivity()).trackPageView(getActivity(), "/homeworks/add");
			if(getArguments()!=null && getArguments().getString("dayKey")!=null){
				Calendar day = AppUtils.parseCompactDate(getArguments().getString("dayKey"));
				dueDateEdit.setDate(day);
			}else{
				classEdit.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener(){
					@Override
					public void onSelected(Object key, Object value) {
						autoSelectDate(key,value);
					}
				});

			}
			// The count field starts hidden in add mode until a priority choice or typed count
			// shows it.
			questionCountEdit.setVisibility(View.GONE);
			if(getArguments()!=null){
				// A "classid" argument preselects that class, shown with its title from the class
				// map.
				String classId= getArguments().getString("classid");
				if(!AppUtils.isBlank(classId)){
					classEdit.setKeyValue(classId,HomeworkStore.getClassTitleMap(getActivity()).get(classId));
				}
			}
			classEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String,String> vClasses = HomeworkStore.getVisibleClassTitles(getActivity());
					vClasses= MapUtils.sortByValue(vClasses);
					((AddHomeworkActivity)getActivity()).onValueChange(classEdit, vClasses, "Class");

				}
			});
			typeEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("AddHomeworkFragment","clicked type list");
					((AddHomeworkActivity)getActivity()).onAddEntry(typeEdit, HomeworkStore.typeNames, "Homework Type");

				}
			});
			priorityEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddHomeworkActivity)getActivity()).onAddEntry(priorityEdit, HomeworkStore.priorityNames, "Priority");

				}
			});
			repeatEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddHomeworkActivity)getActivity()).showRepeatDialog(repeatEdit,repeatEndDateEdit, HomeworkStore.repeatNames, "Repeats");
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			repeatEndDateEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddHomeworkActivity)getActivity()).showDatePicker(repeatEndDateEdit);
				}
			});
			reminderEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(AppUtils.isBlank(UserStore.getUserToken(getActivity()))){
						showAccountDialog();
					}else
						((AddHomeworkActivity)getActivity()).onRemoveEntry(reminderEdit, HomeworkStore.reminderNames, "Reminder");
				}
			});
			// The user settings supply the default priority and reminder, each only when its key
			// is present and not null.
			JSONObject settings = HomeworkStore.getUserSettings(getActivity());
			if(!settings.isNull("q")){
				priorityEdit.setKeyValue(settings.optString("q"),HomeworkStore.priorityNames.get(settings.optString("q")));
			}
			if(!settings.isNull("rm")){
				// The reminder key is the stored object's JSON text with its braces removed, for
				// example {"d":1} becomes "\"d\":1". reminderToJson later strips the quotes when
				// saving. The display name is looked up through reminderFromJson's "d:1" form of
				// the same object.
				reminderEdit.setKeyValue(settings.optString("rm").replace("}", "").replace("{",""),HomeworkStore.reminderNames.get(reminderFromJson(settings.optJSONObject("rm"))));
			}
			dueDateEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddHomeworkActivity)getActivity()).showDatePicker(dueDateEdit);

				}
			});
			dueTimeEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddHomeworkActivity)getActivity()).showTimePicker(dueTimeEdit);

				}
			});
		}
		setupReminderListener();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Views are set up once per created view; later starts only refresh the files list, where
		// one was set up (a subclass that starts out initialized may have none).
		if(!initialized){
			setupViews(getView());
			initialized=true;
		}else if(filesLayout!=null && getView()!=null){
			setupFilesList(getView());
		}
	}


	/**
	 * Caches a copy of the stored record; later calls return the cache whatever id is passed.
	 * onCreate clears it. A record missing from the store gives null.
	 */
	public JSONObject getHomework(String id, FragmentActivity context){
		if(homeworkJson!=null) return homeworkJson;
		// The store is queried twice, once to test for the record and once to copy it. A
		// JSONException while copying leaves the cache null, so null is returned and the next call
		// tries again.
		if(HomeworkStore.getHomeworkById(context, id)==null) return null;
		try {
			homeworkJson = new JSONObject(HomeworkStore.getHomeworkById(context, id).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return homeworkJson;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(filesList!=null)
			outState.putString("filesList", filesList.toString());
	}

    /**
     * Size at which setupFilesList hides the add-file button.
     */
    int maxFiles = 5;
	/**
	 * Handles the custom reminder key. When "c" is chosen and its value does not contain "Z", a
	 * date dialog and then a time dialog collect the moment. A value that already contains "Z" is
	 * taken as a picked moment and left alone, so only other values start the dialogs.
	 */
	protected void setupReminderListener(){
		reminderEdit.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener(){

			@Override
			public void onSelected(Object key, Object value) {
				if("c".equals(key) && value!=null && !((String)value).contains("Z")){
					//custom reminder selected, prompt to ask for date/time
					reminderEdit.selectKeyValue("Reminder",null,null);
					// Starts from now, so the seconds and milliseconds of the current moment stay
					// in the reminder, while the dialogs overwrite the year, month, day, hour and
					// minute.
					reminderDate=Calendar.getInstance();
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					DateDialogFragment frag = DateDialogFragment.newInstance((DateEditText) null, new DateDialogFragment.DateSetListener(){

						@Override
						public void onDateSet(int year, int month, int day) {
							reminderDate.set(Calendar.YEAR, year);
							reminderDate.set(Calendar.MONTH, month);
							reminderDate.set(Calendar.DAY_OF_MONTH, day);
							//now get a time
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							// Any dialog still held under the shared "dialog" tag is dismissed
							// before the time dialog is shown under that same tag.
							Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
							if (prev != null) {
								DialogFragment dialog = (DialogFragment) prev;
								dialog.dismiss();
							}
							TimeDialogFragment tfrag = TimeDialogFragment.newInstance(null, new TimeDialogFragment.TimeSetListener(){
								@Override
								public void onTimeSet(int hour, int min) {
									reminderDate.set(Calendar.MINUTE, min);
									reminderDate.set(Calendar.HOUR_OF_DAY, hour);
									// The shown text is the weekday, month and day plus the time
									// of day. The stored value is the UTC form of the same moment,
									// under key "c".
									reminderEdit.selectKeyValue(AppUtils.formatWeekdayMonthDay(getActivity(),reminderDate.getTime())+" "+AppUtils.formatTimeOfDay(getActivity(), reminderDate.get(Calendar.HOUR_OF_DAY), reminderDate.get(Calendar.MINUTE)),
											"c", AppUtils.formatCalendarUtc(reminderDate));

									Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
									if (prev != null) {
										DialogFragment dialog = (DialogFragment) prev;
										dialog.dismiss();
									}
								}

							});
							tfrag.show(ft, "dialog");
						}

					});
					frag.show(ft, "dialog");
				}

			}});
	}

	/**
	 * Fills the reminder field from the cached record's "rm". A custom reminder, meaning a
	 * non-null "c", is parsed as a UTC date and shown formatted, with the raw string kept as its
	 * value. Any other reminder uses the brace-stripped JSON text as its key and its reminderNames
	 * entry as its name, as in the add-mode settings default.
	 */
	protected void setReminderFromHomework(){
		if(getHomework(homeworkId,getActivity()).opt("rm")!=null){
			JSONObject rem = getHomework(homeworkId,getActivity()).optJSONObject("rm");
			if(rem!=null && rem.has("c") && !rem.isNull("c")){
				Calendar c = Calendar.getInstance();
				c.setTime(AppUtils.parseUtcDate(rem.optString("c")));
				reminderEdit.setTextAndKeyValue(AppUtils.formatWeekdayMonthDay(getActivity(),c.getTime())+" "+AppUtils.formatTimeOfDay(getActivity(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
						"c", rem.optString("c"));
			}else{
				reminderEdit.setKeyValue(getHomework(homeworkId,getActivity()).optString("rm").replace("}", "").replace("{","")
						, HomeworkStore.reminderNames.get(reminderFromJson(getHomework(homeworkId,getActivity()).optJSONObject("rm"))));
			}
		}
	}

	/**
	 * Shows the end date field and fills it from the "e" entry of "rpt", then selects the repeat
	 * key that repeatTypeOf derives. setupViews calls this only for repeating records, so "rpt" is
	 * expected to be present.
	 */
	protected void setRepeatFromHomework(){
		JSONObject homework = getHomework(homeworkId,getActivity());

		repeatEndDateEdit.setVisibility(View.VISIBLE);
		repeatEndDateEdit.setDateFromStorageString(homework.optJSONObject("rpt").optString("e"));
		String repeatStr = repeatTypeOf(homework);
		repeatEdit.setKeyValue(repeatStr, HomeworkStore.repeatNames.get(repeatStr));
	}
	
    /**
     * Rebuilds the attachment rows from the static filesList on each call. fileObjects is
     * recreated, the layout is cleared, and each file gets a row followed by a divider. Each row's
     * tag holds its index as a string, and the click handler parses it to find the file object and
     * open it in ViewFileActivity. With no files the layout is hidden.
     */
    protected void setupFilesList(View v){
    	addFileButton=(ClickableEditText)v.findViewById(R.id.addFileButton);
    	addFileButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				addFile();
			}});
    	filesLayout=(LinearLayout)v.findViewById(R.id.filesLayout);
    	if(filesList!=null && filesList.length()>0){
    		initFilesList(filesList);
    		if(filesList.length() >= maxFiles) addFileButton.setVisibility(View.GONE);
    		if(App.debugLogging)Log.d("AddHomeworkFragment","set files list layout visible!:"+fileObjects);
    		// Clearing first stops later calls from onStart from stacking duplicate rows.
    		filesLayout.removeAllViews();
    		filesLayout.setVisibility(View.VISIBLE);
    		for(int i=0;i<fileObjects.size();i++){
	    		View item = getActivity().getLayoutInflater().inflate(R.layout.resourceitemlayout, null);
	    		ClassResourceAdapter.bindItemView(item, fileObjects.get(i),false);
	    		// The index tag links the row to its entry in fileObjects, the list the click
	    		// handler reads.
	    		item.setTag(""+i);
	    		item.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						String id = (String)v.getTag();
						JSONObject fileobj = fileObjects.get(Integer.parseInt(id));
						Intent intent = new Intent(getActivity(), ViewFileActivity.class);
						intent.putExtra("fileobj",fileobj.toString());
						intent.putExtra("openingClass",AddHomeworkFragment.class.getName());
						App.getTracker(getActivity()).trackPageView(getActivity(), "/files/view");
						ActivityNavigator.startActivityWithFadeIn(getActivity(), intent);
						
					}});
	    		filesLayout.addView(item);
	    		filesLayout.addView(UIUtils.createDivider(getActivity()));
    		}
    	}else{
    		if(App.debugLogging)Log.d("AddHomeworkFragment","set files list layout GONE!");
    		filesLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Checks come before the upload. A user with no token gets an account-required dialog, and a
     * user for whom ads are shown gets a premium-required dialog. A list already holding five
     * files records an event and hides the add button. Only past all of these is the upload screen
     * opened for "homework".
     */
    public void addFile(){
    	if(App.debugLogging) maxFiles=5;
    	if(AppUtils.isBlank(UserStore.getUserToken(getActivity()))){
    		MyhwFileUtils.createAccountRequiredDialog(getActivity()).show(getActivity().getSupportFragmentManager(), "dialog");
    		return;
		}
    	if(AdsActivity.hasAdsFor(getActivity())){
    		
    		MyhwFileUtils.createPremiumRequiredDialog(getActivity()).show(getActivity().getSupportFragmentManager(), "dialog");
    		return;
    	}
    	if(filesList!=null && filesList.length() >= 5){
    		App.getTracker(getActivity()).sendEvent(getActivity(), "homework-max-files", "reached");
    		// The button may not be bound yet if setupFilesList has not run, so it is looked up
    		// from the view here.
    		if(addFileButton==null) addFileButton=(ClickableEditText)getView().findViewById(R.id.addFileButton);
			//hide the button
			addFileButton.setVisibility(View.GONE);
    		return;
    	}
		ActivityNavigator.openUploadFile(getActivity(),null,"homework");
    }
    
    /**
     * Returns the shared filesList. It is loaded from the record's "fi" array only while it is
     * still null and an id is given, and otherwise starts as an empty array. Any pendingFile is
     * appended once and then cleared, so a second call does not add it again. When loaded from the
     * record, filesList is the same array held in the cached copy, so appending to it changes that
     * copy too.
     */
    public JSONArray loadFiles(String id, FragmentActivity context){

        //load the file list if needed
        if(filesList==null && id!=null){
	        JSONObject homework = getHomework(id,context);
	        if(homework!=null)
	        	filesList = homework.optJSONArray("fi");
        }
        if(filesList==null) filesList = new JSONArray();
        if(pendingFile!=null){
        	filesList.put(pendingFile);
        	pendingFile=null;
        }
        return filesList;
    }


    /**
     * Convenience form with return location 0 and no preset day.
     */
    public static AddHomeworkFragment newInstance(String id){
		return newInstance(id,0,null);
	}
	/**
	 * Bundles the arguments that setupViews and onCreateView read: a null id means add mode, and a
	 * non-null dayKey fixes the due date in add mode.
	 */
	public static AddHomeworkFragment newInstance(String id,int retLoc,String dayKey){
		AddHomeworkFragment frag=new AddHomeworkFragment();
    	
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("id",id);
        args.putInt("retLoc", retLoc);
        args.putString("dayKey",dayKey);
        frag.setArguments(args);
        
        return frag;
	}

	/**
	 * Static, so the list outlives any one fragment and is shared between instances; onCreateView
	 * clears it and rebuilds it from saved state or from the record.
	 */
	public static JSONArray filesList;
	/**
	 * Parsed file entries behind the rows, rebuilt by initFilesList; the row click handler indexes
	 * into this list.
	 */
	public static ArrayList<JSONObject> fileObjects;
	/**
	 * A file waiting to be attached, merged into filesList by the next loadFiles call.
	 */
	public static JSONObject pendingFile;
	/**
	 * Fills fileObjects from the given array, adding "_groupId" 1 and "_group" "Files" to each
	 * entry in place, so the objects in the passed array change too. A null or empty array gives
	 * an empty list. A non-object entry stops the loop and keeps the entries read so far.
	 */
	private void initFilesList(JSONArray fileList){
		fileObjects = new ArrayList<JSONObject>();
		if(fileList!=null && fileList.length()!=0){
			try {
				for(int i=0;i<fileList.length();i++){
					JSONObject obj = fileList.getJSONObject(i);
					obj.put("_groupId", 1);
					obj.put("_group", "Files");
					fileObjects.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(App.debugLogging)Log.d("AddHomeworkFragment","initialized files list!:"+fileList);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		homeworkJson = null;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reads the id, inflates the form and marks it uninitialized so the next onStart wires the
	 * fresh views. The static files list is then cleared and taken from saved state when present,
	 * falling back to loadFiles from the record when it is absent or fails to parse.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getArguments()!=null){
			homeworkId = getArguments().getString("id");
		}
		View v = inflater.inflate(R.layout.fragment_add_homework, container, false);
		initialized=false;
		//clear files list
    	filesList=null;
    	//attempt to restore from bundle if available
    	if(savedInstanceState!=null){
    		String fileslistString = savedInstanceState.getString("filesList");
    		if(fileslistString!=null){
    			try {
    				filesList = new JSONArray(fileslistString);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	//reload files list if needed (restored from bundle failed)
    	if(filesList==null)
    		loadFiles(homeworkId,getActivity());
		return v;
	}

	/**
	 * Writes the form into a record and returns a status string. "NO_CUSTOM_REMINDER_ON_REPEATING"
	 * and "MAX_REPEAT_1_YEAR" come from checks made before anything is stored. A BaseActivity
	 * context gets "WIDGET_SUCCESS" or "SUCCESS", and a JSONException or null context gets
	 * "ERROR". A form with no title, no notes and no type stores nothing but still reports
	 * success. In edit mode the object from HomeworkStore.getHomeworkById is modified and stored
	 * only if a compared field changed, while add mode always stores.
	 */
	public String saveHomework(Context context){
		try{
			boolean changed=false;
			JSONObject hwObj;
			String title = null;
			if(titleEdit!=null && titleEdit.getText()!=null)
				title = titleEdit.getText().toString();
			if(!AppUtils.isBlank(title) || !AppUtils.isBlank(notesEdit.getText().toString()) || typeEdit.getKeyInt()>0){
				//create/save the new/modified homework object!
				boolean isEdit=false;
				JSONObject origPrefs = null;
				boolean newlyCompleted=false;
			    if(homeworkId!=null){
			    	isEdit=true;
			    	hwObj = HomeworkStore.getHomeworkById(context, homeworkId);
			    	// The old repeat settings are copied so that repeat edits start from them.
			    	origPrefs = (hwObj.optJSONObject("rpt")!=null ? new JSONObject(hwObj.optJSONObject("rpt").toString()) : new JSONObject());
			    }
			    else{
			        hwObj = new JSONObject();
			    	hwObj.put("a", 2);		
			    	hwObj.put("c",AppUtils.currentUtcTimestamp());
			    }
			    
			    // A record stored with "s" 1 that is now checked counts as newly completed, which
			    // later records a completion. A new record has no "s", so optInt's default 0 does
			    // not count as newly completed.
			    if(completeCheck.isChecked()){
			    	if(hwObj.optInt("s",0)==1){
			    		newlyCompleted=true;
			    		changed = true;
			    	}
			    	hwObj.put("s", 2);
			    }else{
			    	if(hwObj.optInt("s",0)==2) changed = true;
			    	hwObj.put("s", 1);
			    }
			    // The title change is checked against the raw field text, before any fallback
			    // title is substituted.
			    if(!hwObj.optString("t").equals(title)){
			    	changed = true;
	            }
			    // Title fallbacks, in order: the first 64 characters of the notes, then, further
			    // down, the type's display name.
			    if(AppUtils.isBlank(title) && !AppUtils.isBlank(notesEdit.getText().toString())){
                    title = AppUtils.truncate(notesEdit.getText().toString(),64);
                    changed = true;
                }
                if(typeEdit.getKeyInt()>0){
                	if(!(hwObj.optInt("y",-1)==typeEdit.getKeyInt())) changed = true;
                	if(AppUtils.isBlank(title)) title=typeEdit.getValueString();
                	hwObj.put("y",typeEdit.getKeyInt());
                }
            	hwObj.put("t",AppUtils.truncate(title,1024));
                // Priority key 4 is never written to "q"; that choice shows up only as the
                // question count.
                if(priorityEdit.getKeyInt()>0 && priorityEdit.getKeyInt()!=4){
                	if(hwObj.optInt("q",-1)!=priorityEdit.getKeyInt()) changed = true;
                	hwObj.put("q",priorityEdit.getKeyInt());
                }
                if(!hwObj.optString("k").equals(classEdit.getKeyString())){ 
                	changed = true;
                }
                hwObj.put("k",classEdit.getKeyString());
                // For a record that already had a count, a filled field replaces it and an empty
                // field puts null, which removes the key in org.json. A record without a count
                // only gains one when the field is filled.
                if(hwObj.has("npsq")){
                	if(!AppUtils.isBlank(questionCountEdit.getText().toString())){
                		// The stored count is compared as text, so a stored 7 and a typed "7"
                		// count as unchanged.
                		if(!hwObj.optString("npsq").equals(questionCountEdit.getText().toString())) changed = true;
	                	hwObj.put("npsq", Integer.parseInt(questionCountEdit.getText().toString()));                		
                	}else{
                		if(hwObj.optString("npsq")!=null) changed = true;
                		hwObj.put("npsq",null);
                	}
                }else{
                	if(!AppUtils.isBlank(questionCountEdit.getText().toString()))
                		hwObj.put("npsq", Integer.parseInt(questionCountEdit.getText().toString()));                	
                }
                boolean setReminder=false;
                if(reminderEdit.getKeyString()!=null){
                	JSONObject obj;
                	// A custom reminder is refused when the repeat field has a value.
                	if("c".equals(reminderEdit.getKeyString())){
                		if(!AppUtils.isBlank(repeatEdit.getValueString()))
                			return "NO_CUSTOM_REMINDER_ON_REPEATING";
                		// The custom value is the UTC string picked in setupReminderListener,
                		// wrapped as {"c": value}. Any other key, such as "\"d\":1", goes through
                		// reminderToJson.
                		obj = new JSONObject("{\"c\":\""+reminderEdit.getValueString()+"\"}");
                	}else
                		obj = reminderToJson(reminderEdit.getKeyString());
                	// isJsonEqual compares against the old reminder, so only a real difference
                	// marks the record as changed.
                	if(!AppUtils.isJsonEqual(obj, hwObj.optJSONObject("rm"))) changed=true;
                	hwObj.put("rm", obj);
                	setReminder=true;
                }

                if(!hwObj.optString("n").equals(notesEdit.getText().toString())){
                	changed = true;
                }
            	hwObj.put("n",AppUtils.truncate(notesEdit.getText().toString(),4096));

                //add files if there are any
                if(filesList!=null && filesList.length()>0){
                	JSONArray origList = hwObj.optJSONArray("fi");
                	// The lists are compared by their JSON text, so a change in order also counts
                	// as a change.
                	if(origList==null || !filesList.toString().equals(origList.toString())){
                		changed = true;
                	}
            		hwObj.put("fi", filesList);
            	}
                
                // A due date whose hour and minute are both at least 0 is stored as a UTC
                // timestamp with "p" 2; otherwise the date alone is stored in storage format with
                // "p" 1. Without a date, today is written into the field and saved.
                if(dueDateEdit.getDate()!=null){
                	String dueDate;
                	if(dueTimeEdit.getHour()>=0 && dueTimeEdit.getMinute()>=0){
                		dueDate = AppUtils.formatUtcTimestamp(dueDateEdit.getYear(), dueDateEdit.getMonth(), dueDateEdit.getDay(), dueTimeEdit.getHour(), dueTimeEdit.getMinute());
                		hwObj.put("p", 2);
                	}else{
                		dueDate = dueDateEdit.getStorageFormat();
                		hwObj.put("p", 1);
                	}
	                if(!dueDate.equals(hwObj.opt("d"))){
	                	changed = true;
	                }
	                hwObj.put("d",dueDate);
                }else{
                	//default due date of today
                	Calendar c = Calendar.getInstance();
        			dueDateEdit.setYear(c.get(Calendar.YEAR));
        			dueDateEdit.setMonth(c.get(Calendar.MONTH));
        			dueDateEdit.setDay(c.get(Calendar.DAY_OF_MONTH));
                	hwObj.put("d", dueDateEdit.getStorageFormat());
                	hwObj.put("p", 1);
                }
                if(!AppUtils.isBlank(repeatEdit.getValueString())){
                	// In edit mode the repeat settings start from the copy of the old "rpt", so
                	// keys the chosen option does not set, such as "dd", keep their old values.
                	JSONObject reps = (origPrefs==null? new JSONObject() : origPrefs);

                	if(repeatEdit.getKeyString().equals("everyday")){
                		//everyday
                		reps.put("t", 1);
                		reps.put("dd", new JSONArray("[1,2,3,4,5,6,7]"));
                	}else if(repeatEdit.getKeyString().equals("everyweekday")){
                		//everyweekday
                		reps.put("t", 1);
                		reps.put("dd", new JSONArray("[1,2,3,4,5]"));
                	}else if(repeatEdit.getKeyString().equals("everyweek")){
                		//everyweek (single type)
                		reps.put("t", 2);
                	}else if(repeatEdit.getKeyString().equals("biweekly")){
                		//biweekly
                		reps.put("t", 3);
                	}else if(repeatEdit.getKeyString().equals("everymonth")){
                		//every month
                		reps.put("t", 4);
                	}
                	// The repeat type is compared only when the record already had an "rpt"
                	// object.
                	if(hwObj.optJSONObject("rpt")!=null && hwObj.optJSONObject("rpt").optInt("t")!=reps.optInt("t")){
                		changed=true;
                	}
                	if(!AppUtils.isBlank(repeatEndDateEdit.getStorageFormat())){
	                	reps.put("e",repeatEndDateEdit.getStorageFormat());
	                	// The end may be at most 366 days after the due date. 366*24*60*60 is
	                	// 31,622,400, and multiplying by the long 1000l gives 31,622,400,000
	                	// milliseconds as a long.
	                	if(repeatEndDateEdit.getDate().getTime()-dueDateEdit.getDate().getTime() > 366*24*60*60*1000l){
	                		return "MAX_REPEAT_1_YEAR";
	                	}
                	}else{
                		//90 days from today
                		Calendar c = Calendar.getInstance();
                		// With no end date the repeat ends 90 days from today. Calendar's lenient
                		// default rolls a day of year past the year's end into the next year, for
                		// example day 300 plus 90 becomes day 25 of the next year after a 365-day
                		// year.
                		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR)+90);
                		reps.put("e",AppUtils.formatCalendarUtc(c));
                	}	
                	if(hwObj.optJSONObject("rpt")!=null && !hwObj.optJSONObject("rpt").optString("e","").equals(reps.optString("e"))){
                		changed=true;
                	}
                	hwObj.put("rpt",reps);
                }
    			//only save if edit mode and data has changed OR always save if add mode
                if((isEdit && changed)||(!isEdit)){
                	// An empty in-memory homework list before this store means the record is the
                	// first one, which earns a reward.
                	if(HomeworkStore.homeworkArray==null ||HomeworkStore.homeworkArray.length()==0){
                		RewardStore.setRewardEarned(context,"adding first homework!");
                	}
	                // After storing, the store is reloaded and the widget refreshed; the reminder
	                // is handled only when the form had a reminder key.
	                HomeworkStore.saveHomeworkRecordWithSync(context, hwObj);

	                HomeworkStore.ensureLoaded(context);
					SyncManager.forceWidgetUpdate(context);
                	if(setReminder){
                		SyncManager.handleReminder(context, hwObj);
                	}
                    if(isEdit){
                    	App.getTracker(context).trackPageView(context,"/homeworks/edit/success");
                    }
                    else{
						if(HomeworkStore.getAllHomework(context).size()>3){
							RewardStore.recordHomeworkCompleted(context);
						}
                    	App.getTracker(context).trackPageView(context,"/homeworks/add/success");
                    }
					BaseActivity.syncInBackground(getActivity());
                }
                if(newlyCompleted)
                	RewardStore.recordHomeworkCompleted(context);
                
			}
			if(context!=null){
				// WIDGET_SUCCESS needs an activity count of exactly one and an earnable reward.
				// The context is cast to BaseActivity, so callers pass one.
				if(((BaseActivity)context).getActivityCount()==1 && RewardStore.canEarnReward(context)){
					if(App.debugLogging)Log.d("AddHomeworkFragment","earned reward!");
					return "WIDGET_SUCCESS";
				}else{
					return "SUCCESS";
				}
			}
		} catch(JSONException ex){
			Log.e("AddHomeworkFragment", ex.toString());
		}
		return "ERROR";
	}

	/**
	 * Offers sign-up: the positive action opens the sign-up screen and the negative action only
	 * closes the dialog. The dialog is shown under the same "dialog" tag the other dialogs here
	 * use.
	 */
	void showAccountDialog(){
			SimpleDialog.Builder b = new SimpleDialog.Builder(){

				@Override
				public void onNegativeActionClicked(DialogFragment dialog) {

					super.onNegativeActionClicked(dialog);
				}

				@Override
				public void onPositiveActionClicked(DialogFragment dialog) {
					ActivityNavigator.openSignup(getActivity());
					super.onPositiveActionClicked(dialog);
				}
			};
			b.message("A myHomework account is needed to setup reminders.").positiveAction("Sign up (Free)").negativeAction("Ok");
			DialogFragment sd = DialogFragment.newInstance(b);
			sd.show(getActivity().getSupportFragmentManager(), "dialog");
	}
}
