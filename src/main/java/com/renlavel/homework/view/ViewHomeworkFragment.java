/*
 * Shows one stored homework record, loaded by the "id" argument from MyHwStore, and lets the user
 * change its completion, priority, reminder and notes, plus the due date and time when the record
 * is not a teacher's. onCreateView only inflates the layout. Each onResume calls updateView, which
 * rereads the record, fills the widgets and attaches the listeners. Date and time pickers write
 * into the shared newDueDate, and saveHomework reads it later. saveHomework rereads the record,
 * compares each field and persists only when something changed. Attachments taken from "fi" or "r"
 * are listed, and tapping one starts a download or opens a browser.
 */
package com.renlavel.homework.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.KeyValueEditText;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DatePicker;
import com.brasato.widget.DatePickerDialog;
import com.brasato.widget.TimePicker;
import com.brasato.widget.TimePickerDialog;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.BradaLorStore;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.RewardsStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.DownloadProgressDialogFragment;
import com.renlavel.frags.DownloadableFilesFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.homework.IHomeworkDetails;
import com.renlavel.homework.help.HHConsts;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.web.Sync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHomeworkFragment extends AddHomeworkFragment {
	protected static final String LOG_TAG = "ViewHomeworkFragment";
	Button bradaLorButton;
	TextView description, className, dueDate, dueTime;
	WebView teacherNotes;
	LinearLayout additionalInfoSection;
	/**
	 * Due moment as loaded from the record; the first picker tap copies it into newDueDate so
	 * edits start from the stored value.
	 */
	Calendar curDueDate;
	Calendar newDueDate= null; // set once the due date or time is modified
	public int mCurCheckPosition;

	DownloadProgressDialogFragment dlgfrag;
	ListView stickyList;
	/**
	 * Attachment rows built by initializeObjects and shared with the adapter and onListItemClick;
	 * stays null until a record with resources and a known class is shown.
	 */
	ArrayList<JSONObject> objects=null;
	/**
	 * Read from the arguments but used only in a debug log in saveHomework.
	 */
	int retLoc;
	/**
	 * When true, the quick-complete button is not shown and saveHomework skips its SUCCESS
	 * returns, so it ends at "ERROR" even after saving.
	 */
	boolean isHomeworkList;

	static boolean isDialogShowing=false;
	public static AddHomeworkFragment newEditableInstance(String _id) {
		return newEditableInstanceById(_id);
	}

	public static AddHomeworkFragment newEditableInstance(String _id, int locationReturn, String dayKey) {
		return newEditableInstanceWithDay(_id, locationReturn, dayKey);
	}
	
	public static ViewHomeworkFragment newEditableInstanceById(String _id) {	
		return newEditableInstance(_id, 0, null, false);
	}
	public static ViewHomeworkFragment newEditableHwkListInstance(String _id) {	
		return newEditableInstance(_id, 0, null, true);
	}	
	
	public static ViewHomeworkFragment newEditableInstanceWithDay(String id, int locationReturn, String dayKey) {
		return newEditableInstance(id, 0, dayKey, false);
	}
	/**
	 * All factories end here; the bundle keys are read back in onCreateView and updateView, so
	 * renaming one means changing both sides.
	 */
	public static ViewHomeworkFragment newEditableInstance(String id, int locationReturn, String dayKey, boolean isHwkList) {
		ViewHomeworkFragment f = new ViewHomeworkFragment();

		Bundle args = new Bundle();
		args.putString("id", id );
		args.putInt("retLoc", locationReturn);
		args.putString("dayKey", dayKey);
		args.putBoolean("isHwkList", isHwkList);
		f.setArguments(args);

		return f;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only arguments and layout are handled here; widgets are bound in updateView from
		// onResume, once getView() returns this inflated view.
		isedit=true;
		if(getArguments()!=null){
			isHomeworkList=getArguments().getBoolean("isHwkList",false);
			retLoc=getArguments().getInt("retLoc");
		}
		if(App.isDebug) Log.d(LOG_TAG, "Showing teacher edit hwk frag");
		View v = inflater.inflate(R.layout.homework_edit_teacher_fragment, container, false);
		return v;
	}
	


	/**
	 * Runs on every resume, so the record is reloaded and all listeners are attached again each
	 * time; it keeps no state between calls except newDueDate and objects.
	 */
	private void updateView(View v){
		isedit=true;
		if(getArguments()!=null){
			isHomeworkList=getArguments().getBoolean("isHwkList",false);
			retLoc=getArguments().getInt("retLoc");
		}	
		Calendar c;
		additionalInfo = (EditText) v.findViewById(R.id.additionalInfo);
		priority = (KeyValueEditText) v.findViewById(R.id.priority);
		reminder = (KeyValueEditText) v.findViewById(R.id.reminder);
		completed = (CheckBox) v.findViewById(R.id.completed);
		quickComplete = (Button) v.findViewById(R.id.quickComplete);
		// Counted once per resume, not once per fragment, because updateView runs from onResume.
		App.getTracker(getActivity()).trackPageView(getActivity(), "/homeworks/view");
		id = getArguments().getString("id");

		// A null result means the record is gone; the activity is finished, but the method still
		// goes on to initCustomReminderEdit.
		JSONObject hwk =   MyHwStore.getHomeworkById(getActivity(), id);
		
		if(hwk==null) {
			if(App.isDebug) Log.d(LOG_TAG, "hwk is was deleted");
			getActivity().finish();
		} else {
			description = (TextView) v.findViewById(R.id.description);
			className =  (TextView) v.findViewById(R.id.className);
			dueDate =   (TextView) v.findViewById(R.id.dueDate);
			dueTime =  (TextView) v.findViewById(R.id.dueTime);

			description.setText(hwk.optString("t"));
			className.setText(hwk.optString("_class_title"));
			
			// "_java_dd_tm" is read as epoch milliseconds; a missing value gives 0 and so the
			// epoch start.
			Date dt = new Date();
			dt.setTime(hwk.optLong("_java_dd_tm"));
			
			curDueDate = Calendar.getInstance();
			curDueDate.setTime(dt);
			
			dueDate.setText(BrasatoUtils.getMediumDateFormatWithYear(getActivity(),  dt));
			// The time is shown only for "p" equal to 2; saveHomework uses the same flag to choose
			// between a date-only string and a UTC value.
			if(hwk.optInt("p")==2) {
				c = Calendar.getInstance();
				c.setTime(dt);
				dueTime.setText(BrasatoUtils.getUserPrefTime(getActivity(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
				dueTime.setVisibility(View.VISIBLE);
				v.findViewById(R.id.dueDateTimeSeparator).setVisibility(View.VISIBLE);
			}
			if(hwk!=null && ! hwk.optBoolean("_isTeacher",false)) {//make student-only
			
				dueDate.setClickable(true);
				dueDate.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
						// Opening a picker is enough to make newDueDate non-null, and saveHomework
						// then writes the due date and marks the record edited even if no value
						// was picked.
						if(newDueDate==null) {
							newDueDate = Calendar.getInstance();
							newDueDate.setTime(curDueDate.getTime());
						}						
						DatePickerDialog dpd = new DatePickerDialog(getActivity(), 
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										// DatePicker months are zero-based like Calendar.MONTH, so
										// they are stored unchanged; hour and minute in newDueDate
										// are kept.
										newDueDate.set(Calendar.YEAR, year);
										newDueDate.set(Calendar.MONTH, monthOfYear);
										newDueDate.set(Calendar.DATE, dayOfMonth);
										dueDate.setText(BrasatoUtils.getMediumDateFormatWithYear(getActivity(), newDueDate.getTime()));
									}
								}
								, newDueDate.get(Calendar.YEAR)
								, newDueDate.get(Calendar.MONTH), newDueDate.get(Calendar.DATE)
								);
						dpd.show();
		            		
		            }
		        });
				dueTime.setClickable(true);
				dueTime.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
						if(newDueDate==null) {
							newDueDate = Calendar.getInstance();
							newDueDate.setTime(curDueDate.getTime());
						}							
						TimePickerDialog dpd = new TimePickerDialog(getActivity(),
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										newDueDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
										newDueDate.set(Calendar.MINUTE, minute);
										dueTime.setText(BrasatoUtils.getUserPrefTime(getActivity(), newDueDate.get(Calendar.HOUR_OF_DAY), newDueDate.get(Calendar.MINUTE)));
									}
								}
								, newDueDate.get(Calendar.HOUR_OF_DAY), newDueDate.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())
								);
						dpd.show();
		            		
		            }
		        });
			}
			
			// Teacher notes "tn" are HTML, wrapped by getStandardWebViewString and loaded with a
			// null base URL; the section stays hidden when they are blank.
			if(!BrasatoUtils.isBlankStringAttribute(hwk,"tn")) {
				additionalInfoSection=(LinearLayout) v.findViewById(R.id.additionalInfoSection);
				teacherNotes = (WebView)  v.findViewById(R.id.teacherNotes);
				
				String html = BrasatoUtils.getStandardWebViewString(v.getContext(), hwk.optString("tn"));
				teacherNotes.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				teacherNotes.setWebViewClient(new EmbeddedWebViewClient());
						
				additionalInfoSection.setVisibility(View.VISIBLE);
			}

			setUpBradaLor(v,hwk);
			

			// Status 2 means completed and any other value means open, matching the 2/1 values
			// saveHomework writes.
			if(hwk.optInt("s")== 2) {
				completed.setChecked(true);
			} else {
				// Outside list mode an open item shows a one-tap button in place of the checkbox.
				if(!isHomeworkList) {
					quickComplete.setVisibility(View.VISIBLE);
					completed.setVisibility(View.INVISIBLE);
	
					ThemeHelper.themeBlueButton(quickComplete);
					quickComplete.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
							completed.setChecked(true);
							// Cleared so saveHomework reaches its SUCCESS/WIDGET_SUCCESS returns
							// before the activity slides out.
							isHomeworkList=false;
			            	saveHomework(v.getContext());
		            		NavDialogUtils.finishAndSlideOut(getActivity());
			            }
			        });				
				}
				
				completed.setChecked(false);
			}

			// The stored key and its label from HW_PRIORITIES seed the field, and saveHomework
			// reads the key back through getKeyInt.
			if(hwk.opt("q")!=null) {
				priority.init(hwk.optString("q"), 
						MyHwStore.HW_PRIORITIES.get(hwk.optString("q"))
						);
			}


			initReminderField();
	

			BrasatoUtils.setEditTextStringValue(additionalInfo, hwk, "n");
				
			
			// Reacting only to ACTION_UP opens one dialog per tap; returning false leaves the
			// event to the field's own handling.
			priority.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((IHomeworkDetails) getActivity()).showListDialog(priority, MyHwStore.HW_PRIORITIES, "Priority");
					}
					return false;
				}
			});
	
			reminder.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Reminders need a signed-in user; a blank token shows the sign-up prompt
						// and not the list.
						if(BrasatoUtils.isBlankString(UsersStore.getUserToken(getActivity())))  {
							showNeedAccountForRemindersDialog();
						} else {
							((IHomeworkDetails) getActivity()).showRemindersListDialog(reminder, MyHwStore.HW_REMINDERS, "Reminder");					
						}
					}
					return false;
				}
			});
	
			// "fi" takes priority, and "r" is used only when "fi" is absent or not an array.
			JSONArray resources = hwk.optJSONArray("fi");
			if(resources == null) {
				resources = hwk.optJSONArray("r");
			}
			
			if(resources != null) {
				String cls_id = hwk.optString("k");
				if(cls_id != null) {
					// Attachments are shown only when the record's class "k" is found in the
					// stored classes map.
					JSONObject clz = (JSONObject) MyHwStore.getClassess(getActivity()).get(cls_id);
					if(clz != null){
						initializeObjects(clz, resources);
						if (objects != null  && objects.size() > 0) {
							((LinearLayout) v.findViewById(R.id.AttachmentsSection)).setVisibility(View.VISIBLE);
							stickyList = (ListView) v.findViewById(R.id.resourceslist);												
							stickyList.setAdapter(new ViewHomeworkResourceListItemAdapter(getActivity(), 0, objects));
							stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
																												int position, long id) {

										if( App.isDebug) Toast.makeText(getActivity(), "" + position, Toast.LENGTH_SHORT).show();
										onListItemClick(parent, view, position, id);
				 				
				 				
									}}
								);
	
							// size the list to show all of its items
						  BrasatoUtils.setListViewHeightBasedOnChildren(stickyList);
						 
					
						}
					}
				}
			}

			
		}
				
		// Runs even when the record was missing and the activity is finishing.
		initCustomReminderEdit();
	
	}
	
	/**
	 * The button starts hidden and is shown only when help info exists, its "ia" flag is true and
	 * the record has a class "k". Its label is "hbt" with {homework_type} replaced by the
	 * lowercased HW_TYPES name for "y", or "homework" when "y" is empty; for example "Help with
	 * {homework_type}" with a type named "Essay" becomes "Help with essay".
	 */
	private void setUpBradaLor(View v, JSONObject hwk) {
		this.bradaLorButton = (Button) v.findViewById(R.id.bradaLorButton);
		bradaLorButton.setVisibility(View.GONE);
		JSONObject hhinfo = BradaLorStore
				.getHomeworkDetailsHelpInfo(getActivity());
		if (hhinfo != null	&& !BrasatoUtils.isBlankStringAttribute(hwk, "k")
				&& hhinfo.optBoolean("ia", false)						
			) {
			String hbtxt = hhinfo.optString("hbt");
			String typestr="homework";
			if(!"".equals(hwk.optString("y"))) {
				typestr = MyHwStore.HW_TYPES.get(hwk.optString("y"));
			}
			hbtxt = hbtxt.replace("{homework_type}", typestr.toLowerCase());
			
			bradaLorButton.setText(hbtxt);
			bradaLorButton.setVisibility(View.VISIBLE);
			ThemeHelper.themeBlueButton(bradaLorButton);
			
			App.getTracker(getActivity()).trackBradaLorOnlyPageView(v.getContext(),
					"Homework Details");
			App.getTracker(getActivity())
					.trackEvent(
							getActivity(),
							HHConsts.GA_CATEGORY,
							HHConsts.GA_HELP_BUTTON + hhinfo.optString("hbti"),
							HHConsts.GA_VIEWED
							);
			// The tag carries "hbti" and the record id "i" so the click handler needs no access to
			// hwk; if building it fails, the tag stays unset.
			try {
				JSONObject tagInfo = new JSONObject();
				tagInfo.put("hbti", hhinfo.optString("hbti"));
				tagInfo.put("i", hwk.optString("i"));

				bradaLorButton.setTag(tagInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			bradaLorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// open homework help for this homework
					Button b = (Button) v;
					JSONObject info = (JSONObject) b.getTag();
					App.getTracker(getActivity())
							.trackEvent(
									getActivity(),
									HHConsts.GA_CATEGORY,
									HHConsts.GA_HELP_BUTTON
											+ info.optString("hbti"),
									HHConsts.GA_TOUCHED);
					NavDialogUtils.openBradaLor(getActivity(),  info.optString("i"));

				}

			});

		}
	}
	void showNeedAccountForRemindersDialog() {
		Dialog d = new AlertDialog.Builder(getActivity())
		.setMessage("You must have a myHomework account to setup reminders.")
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.dismiss();
	             }
	         })
			.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	NavDialogUtils.openSignup(getActivity());
		                    }
			        }).create();
		
		d.show();
	}
	@Override
	public String saveHomework(Context context) {
		try { 
			boolean editedObject=false;
			JSONObject hwobj = MyHwStore.getHomeworkById(context, id);
			hwobj.put("z", 2);
			hwobj.put("u", BrasatoUtils.getUTCNow());
			if(completed.isChecked()) {
				// Only a switch between 1 and 2 counts as an edit; a record with status 0 that is
				// saved unchecked gets 1 written but is not counted as edited.
				if( hwobj.optInt("s",0)==1) editedObject=true; 
				hwobj.put("s",2);
			} else { 
				if( hwobj.optInt("s", 0)==2) editedObject=true; 
				hwobj.put("s",1);
			} 
			

			// A key of 0 or less means no priority was chosen, so the stored "q" is kept; a
			// missing "q" compares as -1.
			if(priority.getKeyInt()>0) {
				if(hwobj.optInt("q",-1) != priority.getKeyInt()) editedObject=true; 
				hwobj.put("q", priority.getKeyInt());
			}
			
			
			if(newDueDate!=null) {
				// Date-only records ("p" 1 or missing) store YYYY-MM-DD; Calendar.MONTH 2 becomes
				// "03" through +1 and getTwoDigit. Other records store a UTC value from
				// getUTCdate.
				if(hwobj.optInt("p",1)==1) {
					hwobj.put("d", 
				    		newDueDate.get(Calendar.YEAR)
				    		+"-"+BrasatoUtils.getTwoDigit(newDueDate.get(Calendar.MONTH)+1)
				    		+"-"+BrasatoUtils.getTwoDigit(newDueDate.get(Calendar.DAY_OF_MONTH)));								
				} else {
					hwobj.put("d", BrasatoUtils.getUTCdate(newDueDate));
				}
				editedObject=true;
				if(App.isDebug) Log.d(LOG_TAG,"Saving new due date:" + hwobj.optString("d"));
			} 

			JSONObject newreminder;
			boolean hazReminder=false;
			// A null key means no reminder was picked. Key "c" stores the custom value under "c";
			// any other key is expanded by getJSONReminder. The result is compared with the old
			// "rm" before it replaces it.
			if(reminder.getKeyString() !=null  ) {
				hazReminder=true;
				if("c".equals(reminder.getKeyString())) {
					newreminder = new JSONObject();
					newreminder.put("c", String.valueOf(reminder.getValueString()));
				} else {		
					newreminder = getJSONReminder(reminder.getKeyString());
				}
				if(!BrasatoUtils.jsonObjsAreEqual(newreminder, hwobj.optJSONObject("rm"))){
					editedObject=true;				
				}
				hwobj.put("rm",newreminder);
			}
			

			// Notes are always written back, but only a text difference counts as an edit.
			if(!hwobj.optString("n").equals(additionalInfo.getText().toString())) editedObject=true;
			hwobj.put("n", additionalInfo.getText().toString());
			if(editedObject) {
				// The store update comes first, then the data refresh, the widget refresh and, if
				// a reminder was set, reminder rescheduling, so each step sees the saved record.
				MyHwStore.updateHomework(context,hwobj);
				MyHwStore.refreshData(context);
				Sync.forceWidgetUpdate(context);
				if(hazReminder){
					Sync.HomeworkReminderUpdated(context, hwobj);
				}
				App.getTracker(context).trackPageView("/homeworks/edit/success"); 
			}
			if(! isHomeworkList) {
				if(App.isDebug) Log.d(LOG_TAG,"returning to loc:"+retLoc);
				// With a single activity open and an earned reward, the caller is told
				// "WIDGET_SUCCESS" and not "SUCCESS".
				if(((BaseActivity)context).getActivityCnt()==1 && RewardsStore.hazEarnedReward(context)){
					if(App.isDebug) Log.d(LOG_TAG,"earned reward!");
					return "WIDGET_SUCCESS";
				} else {
					return "SUCCESS";
				}
				
			}
		} catch (JSONException e) {
			Log.e("AddHomeworkFragment: Problem Saving--", e.toString());
		}
		
		// Reached after a JSONException, or whenever isHomeworkList is true.
		return "ERROR";
		
	}
	/**
	 * Marks every resource with group 1 "Files" by changing the JSON objects taken from the
	 * record; an entry that cannot be read as an object is skipped. The cls argument is not read.
	 */
	private void initializeObjects(JSONObject cls, JSONArray resources) {
		this.objects = new ArrayList<JSONObject>();
		
		for(int i=0; i < resources.length(); i++) {
			
 			try {
				JSONObject it = resources.getJSONObject(i);
				it.put("_groupId", 1);
				it.put("_group","Files");
				objects.add(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public void onListItemClick( AdapterView<?> parent, View v, int position, long id) {
		
		mCurCheckPosition = position;
	

		// objects is rebuilt only when null, and then from "r" alone, not "fi".
		if(this.objects == null) {
			String _id = getArguments().getString("id");				 	
			JSONObject hwk =   MyHwStore.getHomeworkById(getActivity(), _id);

			JSONArray resources = hwk.optJSONArray("r");
			if(resources != null) {
				String cls_id = hwk.optString("k");
				if(cls_id != null) {
					JSONObject clz = (JSONObject) MyHwStore.getClassess(getActivity()).get(cls_id);
					if(clz != null) initializeObjects(clz, resources);
				}
			}
			
		}
		JSONObject resource = objects.get(position);
		// initializeObjects always sets _groupId to 1, so items built there take the download
		// branch; the browser branch needs another value.
		if(resource.optInt("_groupId", 1) == 1) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();		     

			//1 means download
		    dlgfrag = DownloadProgressDialogFragment.newInstance(null, "Downloading");
	        dlgfrag.show(ft, "dialog");
			try {
				// The download gets the resource's "u" and "c" strings; a missing key throws
				// before execute and the dialog stays open.
				new DownloadableFilesFragment.DownloadFile().execute(resource.getString("u"), resource.getString("c"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        	                	
		} else {
	// do website
			try {
				// Opens the resource URL "u" with whatever app handles ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("u")));
				startActivity(browserIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	}
	public String getHwkId() {
		return id;
	}
	
	@Override
	public void onResume() {
		// Set before super.onResume so the parent sees edit mode; updateView then rebinds the view
		// so changes made elsewhere show on return.
		isedit=true;

		super.onResume();
        updateView(getView());
	
	}	
}
