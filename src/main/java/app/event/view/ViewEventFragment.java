/*
 * Shows one stored event and lets the user change its due date and time, its reminder and its
 * description, with any attachments listed below. onCreateView only inflates the layout and clears
 * boundEvent. onResume binds the views through setupViews, but skips this when the stored event's
 * text has not changed since the last bind, so unsaved edits survive a pause. setupViews loads the
 * event by the "id" argument into fields shared with the click handlers: event, originalDueDate,
 * dueDate, attachments and reminderDate. The host later calls saveEvent, which reloads the stored
 * event, copies the on-screen values into it and persists it only when something differs.
 */
package app.event.view;

import app.planner.HomeworkStore;
import app.planner.RewardStore;
import app.planner.SchoolStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import app.dialog.SpinnerDialogFragment;
import app.dialog.DownloadFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.util.KeyValueEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.UIUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;

import app.homework.HomeworkUtils;
import app.homework.HomeworkGroupAdapter;
import app.sync.SyncManager;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ClickableMovementMethod;
import classes.ui.AttachmentViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewEventFragment extends DownloadFragment {

	/**
	 * Set by onAttachmentClick to the index of the last tapped attachment row.
	 */
	public int selectedPosition;
	/**
	 * Read from the arguments in setupViews. For a repeating event, a non-blank value makes the
	 * view show that occurrence, and "This one" in the delete dialog excludes that day.
	 */
	String dayKey;
	boolean viewCreated = false;
	/**
	 * String form of the stored event at the last bind. onResume compares it with the current
	 * stored event to decide whether to rebind.
	 */
	String boundEvent = null;
	int returnLocation;
	protected String eventId;
	
	SpinnerDialogFragment downloadDialog;
	
	protected EditText descriptionField;
	private TextWatcher descriptionWatcher;
	protected KeyValueEditText reminderField;
	ListView listView;
	TextView titleView;
	TextView dueDateView;
	TextView timeView;
	/**
	 * Parsed from the event's "d" field. saveEvent compares it with dueDate in milliseconds to
	 * detect a date edit.
	 */
	Calendar originalDueDate;
	/**
	 * Working copy that the date and time pickers edit in place; it is written back only by
	 * saveEvent.
	 */
	Calendar dueDate = null;
	/**
	 * Built step by step by the custom reminder flow: the date dialog sets year, month and day,
	 * then the time dialog sets hour and minute.
	 */
	Calendar reminderDate;
	
	JSONObject event = null;
	/**
	 * JSONObjects from the event's "fi" or "r" array, each tagged with _groupId 1 and _group
	 * "Files" by loadAttachments.
	 */
	ArrayList attachments = null;
	boolean loading = true;
	boolean showRepeatDetails;
	
	
	/**
	 * Puts id, retLoc and dayKey into the arguments, so they are still there when the fragment is
	 * recreated; setupViews and the delete handlers read id and dayKey back from them.
	 */
	public static ViewEventFragment newInstance(String id, int returnLocation, String dayKey)
	{
		ViewEventFragment frag = new ViewEventFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("retLoc", returnLocation);
		b.putString("dayKey", dayKey);
		frag.setArguments(b);
		return frag;
	}
	
	public static ViewEventFragment newInstanceForDay(String id, String dayKey)
	{
		// Uses 0 as the return location.
		return newInstance(id, 0, dayKey);
	}
	
	
	/**
	 * Called on the first resume of each view, and again on resume if the stored event changed or is
	 * gone. loading stays true until binding ends, on both the normal and the early-return path.
	 */
	private void setupViews(View v) {
		
		viewCreated = true;
		loading = true;
		if (getArguments() != null)
			dayKey = getArguments().getString("dayKey");
		
		descriptionField = (EditText) v.findViewById(R.id.editDescription);
		reminderField = (KeyValueEditText) v.findViewById(R.id.editReminder);
		
		// track screen view
		App.getTracker(getActivity()).trackPageView(getActivity(), "/events/view");
		
		// get res fields
		eventId = getArguments().getString("id");
		
		// load event details
		event = UserEventsStore.getCurrentEvent(getActivity(), eventId);
		// The stored event is gone: the activity is finished and no other view is bound. The
		// reminder picker listener is still installed, because reminderField was already found
		// above, and loading is cleared.
		if (event == null) {
			if (App.debugLogging)
				Log.d("ViewEventFragment", "event is was deleted");
			getActivity().finish();
			setupReminderPicker();
			loading = false;
			return;
		}
		
		titleView = (TextView) v.findViewById(R.id.resourceTitle);
		dueDateView = (TextView) v.findViewById(R.id.tv_A_B_dueDate);
		timeView = (TextView) v.findViewById(R.id.tv_A_B_time);
		titleView.setText(event.optString("t"));
		final LinearLayout ll = (LinearLayout) v.findViewById(R.id.removeRow);
		
		// Teacher events and school-linked events ("ss" set) both hide the remove row, so the
		// delete dialogs below are only wired for the user's own events.
		if (event.optBoolean("_isTeacher", false)) {
			ll.setVisibility(View.GONE);
		}
		else if (event != null && !AppUtils.isEmptyField(event, "ss")) {
			ll.setVisibility(View.GONE);
			v.findViewById(R.id.tv_next_class_label).setVisibility(View.GONE);
			
			JSONObject school = SchoolStore.findUserSchool(getActivity() , event.optString("ss"));
			
			final LinearLayout classContainer = (LinearLayout)v.findViewById(R.id.class_container);
			
			if (school !=null){
				classContainer.setVisibility(View.VISIBLE);
				
				LayoutInflater vi = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vv = vi.inflate(R.layout.cell_school, null);
				AttachmentViews.bindSchoolView(vv,
						school,
						vi);
				final LinearLayout schoolContainer = (LinearLayout)v.findViewById(R.id.school_container);
		    	schoolContainer.removeAllViews();
		    	schoolContainer.addView(vv);
		    	schoolContainer.setClickable(true);
		    	// The school JSON is kept as a string in the tag, and the click listener passes it
		    	// to openSchoolDetails.
		    	schoolContainer.setTag(school.toString());
		    	schoolContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityNavigator.openSchoolDetails(getActivity(),(String)v.getTag(),null);
						
					}
				});
			} else {
				classContainer.setVisibility(View.GONE);
			}
			
			
		}
		else {
			ll.setVisibility(View.VISIBLE);
			
			// check for repeating event
			if (HomeworkUtils.isRepeating(event)) {
				ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						UIUtils.showDialogWithTwoButtons(getActivity(), getActivity().getSupportFragmentManager(),
								"Delete repeating event", "Do you want to remove just this one or everything?",
								"This one", new UIUtils.DialogCallback() {
									
									@Override
									public void onSelected(DialogFragment dialog) {
										UserEventsStore.addExcludedDate(getActivity(), getArguments().getString("id"), getArguments().getString("dayKey"));
										HomeworkStore.ensureLoaded(getActivity());
										
										getActivity().finish();
									}
								}, "All", new UIUtils.DialogCallback() {
									
									@Override
									public void onSelected(DialogFragment dialog) {
										UserEventsStore.removeCurrentEvent(getActivity(), getArguments().getString("id"));
										HomeworkStore.ensureLoaded(getActivity());
										getActivity().finish();
									}
								});
					}
				});
			}
			else {
			
			// A one-off event gets a plain confirmation: "Yes" removes it and closes the screen,
			// and "Cancel" only dismisses the dialog.
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIUtils.showDialogWithTwoButtons(getActivity(), getActivity().getSupportFragmentManager(), "Do you really want to delete this event?",null,
							"Yes", new UIUtils.DialogCallback() {
								
								@Override
								public void onSelected(DialogFragment dialog) {
									UserEventsStore.removeCurrentEvent(getActivity(), getArguments().getString("id"));
									HomeworkStore.ensureLoaded(getActivity());
									
									getActivity().finish();
								}
							}, "Cancel", new UIUtils.DialogCallback() {
							@Override
							public void onSelected(DialogFragment dialog) {
								dialog.dismissAllowingStateLoss();
							}
						
					});
				}
			});
			
			}
		}
		
		
		// The working copy starts equal to the stored date, so saveEvent sees no change unless a
		// picker alters it.
		originalDueDate = Calendar.getInstance();
		originalDueDate.setTime(AppUtils.parseUtcDate(event.optString("d")));
		
		dueDate = Calendar.getInstance();
		dueDate.setTime(originalDueDate.getTime());
		
		
		
		// check for repeating event
				if (HomeworkUtils.isRepeating(event) && showRepeatDetails) {
					bindRepeatingEvent(v, event);
				}
				else if (HomeworkUtils.isRepeating(event) & !AppUtils.isBlank(dayKey)) {
					bindRepeatingEventWithDay(v, event, dayKey);
				}
				else {
		
		
		dueDateView.setText(AppUtils.formatDayWithYear(v.getContext(), AppUtils.parseDateOrTime(event.optString("d"))));
		
		// When "p" is 2, the start time from "d" is shown; if "et" is present, its time is
		// appended after " - ", giving start - end in one label.
		int period = event.optInt("p");
		// display times
		if (period == 2) {
			int[] timeParts = AppUtils.parseHourMinute(event.optString("d"));
			String timeString = AppUtils.formatTimeOfDay(getActivity(), timeParts[0], timeParts[1]);
			if (!AppUtils.isEmptyField(event, "et")) {
				timeString += " - ";
				timeParts = AppUtils.parseHourMinute(event.optString("et"));
				timeString += AppUtils.formatTimeOfDay(getActivity(), timeParts[0], timeParts[1]);
			}
			timeView.setText(timeString);
			timeView.setVisibility(View.VISIBLE);
			v.findViewById(R.id.tv_A_B_date_label).setVisibility(View.VISIBLE);
		}
				}
		// you can't edit your teacher's due date and time
		if (event !=null && !event.optBoolean("_isTeacher",false) && !HomeworkUtils.isRepeating(event)) {
		dueDateView.setClickable(true);
		dueDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// prompt for start date
				if (dueDate == null) {
					dueDate = Calendar.getInstance();
					dueDate.setTime(originalDueDate.getTime());
				}
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		        DateDialogFragment frag = DateDialogFragment.newInstance(
		        		dueDate.getTime(), new DateDialogFragment.DateSetListener() {
					
					@Override
					public void onDateSet(int year, int month, int day) {
						// Only year, month and day change, so any time of day already in dueDate
						// is kept. The label updates at once, but nothing is stored until
						// saveEvent.
						dueDate.set(Calendar.YEAR, year);
						dueDate.set(Calendar.MONTH, month);
						dueDate.set(Calendar.DAY_OF_MONTH, day);
						dueDateView.setText(AppUtils.formatDayWithYear(getActivity(), dueDate.getTime()));
						
					}
				});
		        frag.show(ft, "dialog");
			}
		});
		
		timeView.setClickable(true);
		timeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// prompt for time
				if (dueDate == null) {
					dueDate = Calendar.getInstance();
					dueDate.setTime(originalDueDate.getTime());
				}
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		        TimeDialogFragment frag = TimeDialogFragment.newInstance(dueDate.get(Calendar.HOUR_OF_DAY), dueDate.get(Calendar.MINUTE), new TimeDialogFragment.TimeSetListener() {
					
					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						// Only hour and minute change; the date part and the seconds are left as
						// they were.
						dueDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
						dueDate.set(Calendar.MINUTE, minute);
						timeView.setText(AppUtils.formatTimeOfDay(getActivity(), dueDate.get(Calendar.HOUR_OF_DAY), dueDate.get(Calendar.MINUTE)));
					}
				});
		        frag.show(ft, "dialog");
			}
		});
		}
		
		loadReminderFromEvent();
		
		// Links in the loaded description are marked, and the auto-link mask plus
		// ClickableMovementMethod let them be tapped inside the editable field.
		AppUtils.setTextFromJson(descriptionField, event, "n");
		Linkify.addLinks(descriptionField.getText(), Linkify.ALL
                );
		
		descriptionField.setLinksClickable(true);
		descriptionField.setAutoLinkMask(Linkify.ALL);
		descriptionField.setMovementMethod(ClickableMovementMethod.getInstance());
		
		Linkify.addLinks(descriptionField.getEditableText(), Linkify.ALL
                );
		
		// The previous watcher is removed first, because setupViews runs again on resume when the
		// event changed, and without this the watchers would pile up on the same field.
		if (descriptionWatcher != null) {
			descriptionField.removeTextChangedListener(descriptionWatcher);
		}
		descriptionWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				Linkify.addLinks(s, Linkify.WEB_URLS
		                );
				
			}
		};
		descriptionField.addTextChangedListener(descriptionWatcher);
		
		// Reminders need a user token: without one, a sign-up prompt is shown. With one, the host,
		// which must be a ViewEventActivity for this cast, shows the reminderNames picker.
		reminderField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.isBlank(UserStore.getUserToken(getActivity())))
				{
					showLoginPrompt();
				} else {
					((ViewEventActivity) getActivity()).showKeyValuePicker(reminderField, HomeworkStore.reminderNames, "Reminder");
				}
				
			}
		});
		
		
		// Attachments are read from "fi" first, falling back to "r".
		JSONArray resourceArray = event.optJSONArray("fi");
		if (resourceArray == null)
			resourceArray = event.optJSONArray("r");
		
		if (resourceArray != null && event.optString("k") != null) {
			 loadAttachments(resourceArray);
			// The resource section stays hidden unless at least one attachment object was parsed.
			if (attachments != null && attachments.size() > 0) {
				LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.resourceSection);
				ll2.setVisibility(View.VISIBLE);
				listView = (ListView) v.findViewById(R.id.resourceListView);
				listView.setAdapter(new ResourceAdapter(getActivity(), 0, attachments));
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,
		                    long id) {
		            	if (App.debugLogging)
		            		Toast.makeText(getActivity(), position+"", Toast.LENGTH_SHORT).show();	            	
		            	onAttachmentClick(parent, view, position, id);
		            }
				});
				AppUtils.fixListViewHeight(listView);
			}
			
		}
		
		
		// Runs after the reminder field has been filled from the event; loading is then cleared
		// once all binding is done.
		setupReminderPicker();
		
		loading = false;
	}
	
	protected void setupReminderPicker()
	{
		// Reacts only to the custom key "c". A null value or one containing "Z" returns at once;
		// any other value starts the date-then-time prompt.
		reminderField.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener() {
            @Override
            public void onSelected(Object key, Object value) {
               
                if ("c".equals(key))
                {
                	if (value == null || ((String)value).contains("Z"))
                	return;
                	
                	// Resets the field to "Reminder" with no key first, so if the dialogs are
                	// abandoned, no custom value remains selected.
                	reminderField.selectKeyValue("Reminder", null, null);
                	reminderDate = Calendar.getInstance();
                	
                	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                	DateDialogFragment frag = DateDialogFragment.newInstance((Date) null, new DateDialogFragment.DateSetListener() {
                		
                		@Override
                		public void onDateSet(int year, int month, int day) {
    						reminderDate.set(Calendar.YEAR, year);
    						reminderDate.set(Calendar.MONTH, month);
    						reminderDate.set(Calendar.DAY_OF_MONTH, day);
    						
    						
    						// The date dialog, shown under the tag "dialog", is dismissed before
    						// the time dialog takes the same tag.
    						FragmentTransaction ft2 = getActivity().getSupportFragmentManager().beginTransaction();
    						
    						DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
		    				"dialog");
									if (prev != null) {
										prev.dismissAllowingStateLoss();
									}
						
    						TimeDialogFragment frag = TimeDialogFragment.newInstance(null, new TimeDialogFragment.TimeSetListener() {
    							
    							@Override
    							public void onTimeSet(int hourOfDay, int minute) {
    								// The final selection shows the weekday, month, day and time,
    								// keyed "c", with the UTC string from formatCalendarUtc as its
    								// value; saveEvent wraps that value as {"c": value}.
    								reminderDate.set(Calendar.MINUTE, minute);
    								reminderDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
    								reminderField.selectKeyValue(AppUtils.formatWeekdayMonthDay(getActivity(), reminderDate.getTime()) + " " + AppUtils.formatTimeOfDay(getActivity(), reminderDate.get(Calendar.HOUR_OF_DAY), reminderDate.get(Calendar.MINUTE)),
    										"c", AppUtils.formatCalendarUtc(reminderDate));
    								
    								
    								DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
    				    				"dialog");
    										if (prev != null) {
    											prev.dismissAllowingStateLoss();
    										}
    								
    							}
    						});
    				        frag.show(ft2, "dialog");
                		}
                	});
                	
                	frag.show(ft, "dialog");
                	
                }
            }
        });
	}
	
	
	@Override
	public void onResume() {
		// Binding happens here, on resume, rather than at view creation. While the stored event is
		// unchanged since binding, the unsaved edits on screen stay.
		viewCreated = true;
		super.onResume();
		// Equal text means the stored event is unchanged since binding, so the screen keeps the
		// user's edits. After a bind that found no event, boundEvent is null and every resume
		// rebinds.
		if (boundEvent != null && boundEvent.equals(String.valueOf(UserEventsStore.getCurrentEvent(getActivity(), eventId))))
			return;
		View v = getView();
		setupViews(v);
		// Recorded only after binding; it stays null when the event was missing.
		boundEvent = event == null ? null : String.valueOf(UserEventsStore.getCurrentEvent(getActivity(), eventId));
	}
	
	protected void loadReminderFromEvent()
	{
		// An "rm" object with a non-null "c" is a custom time: it is shown as weekday, month, day
		// and time, and the raw "c" string is kept as the value.
		if (event!=null && event.opt("rm") != null) {
			JSONObject rm = event.optJSONObject("rm");
			if (rm != null && rm.has("c") && !rm.isNull("c")) {
				// custom time
				Calendar c = Calendar.getInstance();
				c.setTime(AppUtils.parseUtcDate(rm.optString("c")));
				
				reminderField.setTextAndKeyValue(AppUtils.formatWeekdayMonthDay(getActivity(), c.getTime()) + " " + AppUtils.formatTimeOfDay(getActivity(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), "c", rm.optString("c"));
			}
			else {
				// Any other "rm" becomes a key made from its JSON text with the braces stripped,
				// so {"a":1} gives "a":1, and its label is looked up in reminderNames through
				// reminderFromJson.
				reminderField.setKeyValue(event.optString("rm").replace("}", "").replace("{", ""), HomeworkStore.reminderNames.get(AddHomeworkFragment.reminderFromJson(event.optJSONObject("rm"))));
			}
		}
	}
	
	
	/**
	 * Replaces the list on every call. Each element that is an object gets the "Files" group tags
	 * written into it, which changes the event's own array objects; elements that are not objects
	 * are skipped after a stack trace is printed.
	 */
	private void loadAttachments(JSONArray resourceArray) {
		attachments = new ArrayList();
		for (int i2 = 0; i2 < resourceArray.length(); i2++) {
			try {
				JSONObject att = resourceArray.getJSONObject(i2);
				att.put("_groupId", 1);
				att.put("_group", "Files");
				
				attachments.add(att);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void onAttachmentClick(AdapterView<?> parent, View view, int position,
            long id) {
		// launch resource intent
		selectedPosition = position;
		
		// When the list was never built, it is rebuilt from the homework stored under the same id,
		// but only if that homework's class is in the class map.
		if (attachments == null) {
			// load attachments inline
			
			String homeworkId = getArguments().getString("id");
			JSONObject homework = HomeworkStore.getHomeworkById(getActivity(), homeworkId);
			JSONArray resourceArray = homework.optJSONArray("r");
			if (resourceArray != null && homework.optString("k") != null
					&& HomeworkStore.getClassMap(getActivity()).get(homework.optString("k")) != null) {
				loadAttachments(resourceArray);
			}
			
		}
		
		JSONObject classResource = (JSONObject) attachments.get(position);
		// Group 1, the default when _groupId is absent, is downloaded under a spinner dialog with
		// "u" and "c" as the task parameters. Any other group opens "u" with ACTION_VIEW.
		if (classResource.optInt("_groupId",1)==1) {
			// attachments
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		downloadDialog = SpinnerDialogFragment.newInstance(null, "Downloading");
		 downloadDialog.show(ft, "dialog");
		 
		 try {
			// THREAD_POOL_EXECUTOR lets this download run in parallel with other AsyncTasks
			// instead of queueing on the default serial executor.
			new DownloadFragment.DownloadTask(downloadDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  new String[]{classResource.getString("u"), classResource.getString("c")});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		else {
			// open link externally
			
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					    Uri.parse(classResource.getString("u")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	
	/**
	 * A null dayKey makes bindRepeatingEventWithDay show the next instance computed from the
	 * completion dates.
	 */
	private void bindRepeatingEvent(View v, JSONObject event) {
		bindRepeatingEventWithDay(v, event , null);
		
	}
	
	/**
	 * txt_date shows the series' original start weekday, plus the start time when "p" is 2.
	 * dueDateView shows either the dayKey day or the next instance. The schedule line reads the
	 * repeat name, then " until ", then the month and day of "rpt"."e".
	 */
	private void bindRepeatingEventWithDay(View v, JSONObject event, String dayKey) {
		if (HomeworkUtils.isRepeating(event)) {
			v.findViewById(R.id.layout_next_occurence_label).setVisibility(View.VISIBLE);
			v.findViewById(R.id.full_view).setVisibility(View.VISIBLE);
		
			TextView txtDate = (TextView) v.findViewById(R.id.txt_date);
			
			Date c = AppUtils.parseDateOrTime(event.optString("d"));
			
			String value = (String) AppUtils.formatWeekdayNoYear(v.getContext(), c);
			
			int period = event.optInt("p");
			// display times
			if (period == 2) {
				int[] timeParts = AppUtils.parseHourMinute(event.optString("d"));
				value +=" " + AppUtils.formatTimeOfDay(getActivity(), timeParts[0], timeParts[1]);
				
			} 
			txtDate.setText(value);
			
			
			JSONArray completionDates = event.optJSONObject("rpt").optJSONArray("cd");
			String nextDueDate;
			
			
			if (!AppUtils.isBlank(dayKey)) {
				// With a dayKey, the repeating info is updated from the completion dates
				// "rpt"."cd" for that day, and the label shows the day parsed from dayKey.
				HomeworkGroupAdapter.updateRepeatingInfo(event , completionDates , dayKey);
				
				nextDueDate  = (String) AppUtils.formatWeekdayNoYear(v.getContext(), AppUtils.parseDate(dayKey));
				dueDateView.setText(nextDueDate);
				
				
			} else {
			 nextDueDate = HomeworkGroupAdapter
					.formatNextInstanceDate(v.getContext(), event, completionDates , true);
			dueDateView.setText(nextDueDate);
			}
			
			TextView tvRepeating = (TextView)v.findViewById(R.id.txtRepeatingSchedule);
			String repeatingSchedule = HomeworkStore.repeatNames.get(AddHomeworkFragment.repeatTypeOf(event)) + " until ";
			
			
			repeatingSchedule +=AppUtils.formatMonthDay(v.getContext(), AppUtils
					.parseDateOrTime(event.optJSONObject("rpt").optString("e")));
			
			tvRepeating.setText(repeatingSchedule);
		
		}
			}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; data
	 * goes through the arguments set by newInstance.
	 */
	public ViewEventFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Returns a status string: "SUCCESS", "WIDGET_SUCCESS" (the only open activity and a reward
	 * is earnable), "NO_CUSTOM_REMINDER_ON_REPEATING", or "ERROR" on a JSON failure. "z" and "u" are
	 * set before any check, but the event is persisted only when something changed.
	 */
	public String saveEvent(Context context) {
		
		try {
		
			// load event
			
			JSONObject event = UserEventsStore.getCurrentEvent(context, eventId);
			if (event == null && getArguments() != null) {
				
				event = UserEventsStore.getCurrentEvent(context, getArguments().getString("id"));
				
				eventId = getArguments().getString("id");
			}
			
			event.put("z", 2);
			event.put("u", AppUtils.currentUtcTimestamp());
			
			boolean changed = false;
			boolean reminderChanged = false;
			
			// A date edit in a date-only event (p 1, also the default) is stored as
			// year-month-day, with one added to the zero-based month; MONTH 0 and DATE 7 give
			// "-01-07" after the year. Other events store the full UTC form.
			if (dueDate != null && dueDate.getTimeInMillis() != originalDueDate.getTimeInMillis()) {
				if (event.optInt("p", 1)==1)
					// date only save
					event.put("d", dueDate.get(Calendar.YEAR) + "-" +  AppUtils.padTwoDigits(dueDate.get(Calendar.MONTH) + 1) + "-" +  AppUtils.padTwoDigits(dueDate.get(Calendar.DATE)) );
				else
					event.put("d", AppUtils.formatCalendarUtc(dueDate));
				
				changed = true;
				
				if (App.debugLogging)
					Log.d("ViewEventFragment", "Saving new due date:"+event.optString("d"));
			}
			
			// A custom key "c" is refused for repeating events, returning before anything is
			// persisted. Any other key is turned into JSON by reminderToJson.
			if (reminderField.getKeyString() != null) {
				JSONObject reminderObj;
				if ("c".equals(reminderField.getKeyString())) {
				
					if (HomeworkUtils.isRepeating(event))
						return "NO_CUSTOM_REMINDER_ON_REPEATING";
					
					reminderObj = new JSONObject("{\"c\":\"" + reminderField.getValueString() + "\"}");

				}
				else  {
					reminderObj = AddHomeworkFragment.reminderToJson(reminderField.getKeyString());
				}

				// Only a non-null reminder that differs from the stored "rm" marks the event
				// changed. reminderChanged is set whenever a key is chosen, but it matters only
				// inside the changed branch below.
				if (reminderObj != null && !AppUtils.isJsonEqual(reminderObj,event.optJSONObject("rm")))
				changed = true;

				reminderChanged = true;
				event.put("rm",reminderObj);
				
			}
			
			
			// The description is always written back, but it counts as a change only when it
			// differs from the stored "n".
			if (!event.optString("n").equals(descriptionField.getText().toString())) {
				changed = true;
			}
			
			event.put("n", descriptionField.getText().toString());
			
			
			// Persisting is followed by a HomeworkStore reload and a widget update. Reminder
			// handling runs only when a reminder key was chosen, and gets the event marked with
			// _isEvent.
			if (changed) {
				UserEventsStore.saveCurrentUserEvent(context, event);
				
				HomeworkStore.ensureLoaded(context);
				SyncManager.forceWidgetUpdate(context);
				
				if (reminderChanged) {
					
					try {
						event.put("_isEvent", true);
					} catch (JSONException e) {
						
					}
					SyncManager.handleReminder(context, event);
				}
				
				
				App.getTracker(context).trackPage("/events/edit/success");
				
			}
			
			if (App.debugLogging)
				Log.d("ViewEventFragment", "returning to loc:" + returnLocation);
			
			// The context must be a BaseActivity. This check runs whether or not anything changed,
			// so an unchanged save can still return WIDGET_SUCCESS.
			if (((BaseActivity)context).getActivityCount() == 1
					&& RewardStore.canEarnReward(context)) {
				
				if (App.debugLogging)
					Log.d("ViewEventFragment", "earned reward!");
				return "WIDGET_SUCCESS";
			}
			return "SUCCESS";
			
			
			
		} catch (JSONException e) {
			Log.e("ViewEventFragment", e.toString());
		}
		return "ERROR";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		// A new view has been inflated, so clearing boundEvent forces the next onResume to bind
		// it.
		boundEvent = null;
		if (App.debugLogging)
			Log.d("ViewEventFragment", "Showing view event frag");
		return inflater.inflate(R.layout.view_event, container,
				false);
			
	}
	
	void showLoginPrompt()
	{
		// "Ok" only dismisses the dialog; "Sign up" opens the sign-up screen.
		new ColoredTitleBuilder(getActivity()).setMessage("You must have a myHomework account to setup reminders.")
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}

		}).setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				ActivityNavigator.openSignup(getActivity());
			}
		}).create().show();
	}
}
