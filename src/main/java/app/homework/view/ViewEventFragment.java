/*
 * Shows one stored homework record, looked up by the "id" argument, as a detail screen, and writes
 * the user's edits back. onStart calls setupViews on every start. setupViews loads the record from
 * HomeworkStore, fills the views, and attaches listeners for delete, completion, date and time
 * pickers, priority, reminders, attachments and the extra buttons. saveHomework compares the
 * edited views with the stored record and saves with sync only when something changed. Fields
 * shared between the two include originalDueDate and editedDueDate, attachments and the loading
 * flag. Two AsyncTasks fetch a missing teacher record and request a temporary token to open a web
 * page.
 */
package app.homework.view;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ClickableMovementMethod;
import app.common.ColoredTitleBuilder;
import app.common.ExternalLinkWebViewClient;
import app.common.NetworkUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import app.dialog.DownloadFragment;
import app.dialog.SpinnerDialogFragment;

import app.event.view.ResourceAdapter;

import app.homework.HomeworkGroupAdapter;
import app.homework.HomeworkUtils;
import app.homework.KeyValueEditorListener;
import app.completion.CompleteAllListener;
import app.completion.CompleteLateListener;
import app.completion.CompleteThisListener;

import app.bradalor.HelpFlags;
import app.bradalor.BradaLorConstants;

import app.planner.BradaLorStore;
import app.planner.HomeworkStore;
import app.planner.RewardStore;
import app.planner.TeacherStore;
import app.planner.UserStore;

import app.sync.SyncManager;

import classes.ui.TeacherListAdapter;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.frags.DateDialogFragment;
import com.renlavel.frags.TimeDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.teachers.TeacherActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits notesEdit, priorityEdit, questionCountEdit, reminderEdit, completeCheck, homeworkId and
 * initialized from AddHomeworkFragment, along with helpers such as setupReminderListener,
 * setReminderFromHomework, reminderToJson and getHomework; it reuses them rather than declaring
 * its own.
 */
public class ViewEventFragment extends AddHomeworkFragment {

    /**
     * Read from the "retLoc" argument; within this class its value is only written to a debug log
     * in saveHomework.
     */
    int returnLocation2;
    /**
     * True only for instances made by newListInstance; for a repeating record it makes setupViews
     * show next-instance info rather than one chosen day.
     */
    boolean isHwkList;
    /**
     * Occurrence key of a repeating record, taken from the arguments; null or blank means no
     * particular day was chosen, which changes both the due-date display and whether the
     * completion dialog is attached.
     */
    String dayKey;

    TextView titleView;
    TextView classTitleView;
    TextView dueDateView;
    TextView dueTimeView;
    LinearLayout notesLayout;
    WebView notesWebView;
    Button homeworkButton;
    /**
     * Parsed from the record's "d" value in setupViews; saveHomework compares its millis with
     * editedDueDate to decide whether the date changed.
     */
    Calendar originalDueDate;
    /**
     * Starts as a copy of originalDueDate, so saveHomework sees no date change until a picker
     * edits it.
     */
    Calendar editedDueDate = null;
    ListView attachmentsList;
    SpinnerDialogFragment downloadDialog;
    /**
     * Filled by initFilesList with JSONObjects whose positions match the attachment ListView rows,
     * so onAttachmentClick can index it by the clicked position.
     */
    ArrayList attachments = null;
    /**
     * True while setupViews fills the views, so the completion listener ignores check changes
     * caused by setChecked rather than by the user.
     */
    boolean loading = true;
    /**
     * Kept so that a later setupViews pass can remove the watcher it added before; otherwise each
     * onStart would stack another watcher on notesEdit.
     */
    private TextWatcher notesWatcher;

    /**
     * Set by onAttachmentClick to the position last clicked.
     */
    public int selectedAttachmentIndex;

    /**
     * Replaces attachments with a new list, tagging each entry with "_groupId" 1 and "_group"
     * "Files". An entry that is not a JSONObject is skipped after its stack trace is printed, so
     * the list can be shorter than the array. Entries built here all carry group 1, which sends
     * them down the download branch of onAttachmentClick.
     */
    private void initFilesList(JSONArray files) {
        attachments = new ArrayList();
        for (int i=0; i<files.length(); i++) {
            try {
                JSONObject fileMap = files.getJSONObject(i);
                fileMap.put("_groupId", 1);
                fileMap.put("_group", "Files");
                attachments.add(fileMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills every view from the stored record and attaches the listeners. It runs on each onStart,
     * so it must handle views that were already filled by an earlier pass. The steps run inside
     * loading true / false, and the reminder listener is attached last.
     */
    private void setupViews(View v) {

        initialized = true;
        loading = true;
        // Arguments are read again here as well as in onCreateView, so the fields are current even
        // when onCreateView was skipped.
        if (getArguments() != null) {
            isHwkList = getArguments().getBoolean("isHwkList", false);
            returnLocation2 = getArguments().getInt("retLoc");
            dayKey = getArguments().getString("dayKey");
        }

        notesEdit = (EditText)v.findViewById(R.id.add_homework_due_notes);
        priorityEdit = (KeyValueEditText)v.findViewById(R.id.homeworkPriorityEdit);
        questionCountEdit = (EditText)v.findViewById(R.id.homeworkQuestionCountEdit);

        reminderEdit = (KeyValueEditText)v.findViewById(R.id.homeworkReminderEdit);
        completeCheck = (CheckBox)v.findViewById(R.id.add_homework_due_pending_check);
        App.getTracker(getActivity()).trackScreen(getActivity(), "/homeworks/view");
        // getArguments() is used without a null check here, so the fragment must be built through
        // one of the factory methods.
        homeworkId = getArguments().getString("id");

        JSONObject homeworkObj = HomeworkStore.getHomeworkById(getActivity(), homeworkId);

        // A missing record means it was deleted; the hosting activity is finished, the reminder
        // listener is still attached and loading is cleared before returning, so none of the views
        // below are filled.
        if(homeworkObj == null) {
            if (App.debugLogging) android.util.Log.d("ViewEventFragment", "event is was deleted");
            getActivity().finish();
            setupReminderListener();
            loading = false;
            return;
        }

        titleView = (TextView)v.findViewById(R.id.add_homework_title_edit);
        classTitleView = (TextView)v.findViewById(R.id.class_title_text);
        dueDateView = (TextView)v.findViewById(R.id.add_homework_due_date_edit);
        dueTimeView = (TextView)v.findViewById(R.id.add_homework_due_time_edit);

        // Key "4" always shows the question-count field. Any other key hides it only when it is
        // empty, so a count the user already typed stays visible.
        priorityEdit.setOnSelectedListener(new KeyValueEditText.ValueSelectionListener() {
            @Override
            public void onSelected(Object key, Object value) {
                if(key != null && key.equals("4")) {
                    questionCountEdit.setVisibility(View.VISIBLE);
                } else {
                    if (AppUtils.isBlank(questionCountEdit.getText().toString())) {
                        questionCountEdit.setVisibility(View.GONE);
                    } else {
                        questionCountEdit.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        titleView.setText(homeworkObj.optString("t"));
        // With no "_class_title" the class row is hidden. Otherwise the title is shown, and if a
        // class is found for the record's "k" value, its "i" is stored as the view tag, which the
        // click handler passes on for navigation.
        if(AppUtils.isEmptyField(homeworkObj, "_class_title")) {
            classTitleView.setVisibility(View.GONE);
        }else {
            classTitleView.setText(homeworkObj.optString("_class_title"));
            JSONObject classObj = HomeworkStore.getClassById(getActivity(), homeworkObj.optString("k"));
            if(classObj != null) {
                classTitleView.setTag(classObj.optString("i"));
                classTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openTeacherClassDetails(getActivity(), (String) v.getTag());
                    }
                });
            }
        }
        // The question count comes from the record returned by the inherited getHomework; a null
        // or missing "npsq" hides the field.
        if (!getHomework(homeworkId, getActivity()).isNull("npsq")) {
            questionCountEdit.setText(getHomework(homeworkId, getActivity()).optString("npsq"));
            questionCountEdit.setVisibility(View.VISIBLE);
        } else {
            questionCountEdit.setVisibility(View.GONE);
        }

        LinearLayout deleteLayout = (LinearLayout)v.findViewById(R.id.view_homework_delete_layout);
        // Records flagged "_isTeacher" get no delete option.
        if(homeworkObj.optBoolean("_isTeacher", false) == true) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);

            // Repeating records get a two-choice dialog. "This one" adds an exception date for the
            // dayKey argument, leaving the other occurrences. "All" deletes the whole record. Both
            // branches call ensureLoaded and then finish the activity.
            if(HomeworkUtils.isRepeating(homeworkObj)) {
               deleteLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      //  Alert dialog for deciding to delete single or all days
                      //
                      UIUtils.showDialogWithTwoButtons(getActivity(),
                              getActivity().getSupportFragmentManager(),
                              "Delete repeating item",
                              "Do you want to remove just this one or everything?",
                              "This one",
                              new UIUtils.DialogCallback() {
                                  @Override
                                  public void onSelected(DialogFragment dialog) {

                                      HomeworkUtils.addExceptionDate(getActivity(), getArguments().getString("id"), getArguments().getString("dayKey"));
                                      HomeworkStore.ensureLoaded(getActivity());
                                      getActivity().finish();
                                  }
                              },
                              "All",
                              new UIUtils.DialogCallback() {
                                  @Override
                                  public void onSelected(DialogFragment dialog) {
                                      HomeworkStore.deleteHomework(getActivity(), getArguments().getString("id"));
                                      HomeworkStore.ensureLoaded(getActivity());
                                      getActivity().finish();
                                  }
                              });

                  }
               });
            } else {
                // Non-repeating records get a yes/cancel confirmation. Only "Yes" deletes and
                // closes the screen; "Cancel" just dismisses the dialog.
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UIUtils.showDialogWithTwoButtons(getActivity(),
                                getActivity().getSupportFragmentManager(),
                                "Do you really want to delete this homework?",
                                null,
                                "Yes",
                                new UIUtils.DialogCallback() {
                                    @Override
                                    public void onSelected(DialogFragment dialog) {
                                        HomeworkStore.deleteHomework(getActivity(), getArguments().getString("id"));
                                        HomeworkStore.ensureLoaded(getActivity());
                                        getActivity().finish();
                                    }
                                },
                                "Cancel",
                                new UIUtils.DialogCallback() {
                                    @Override
                                    public void onSelected(DialogFragment dialog) {
                                        dialog.dismiss();
                                    }
                                } );

                    }
                });
            }
        }

        // "d" is parsed as a UTC timestamp, and editedDueDate gets its own copy of the time rather
        // than sharing the Calendar, so picker edits never change originalDueDate.
        originalDueDate = Calendar.getInstance();
        originalDueDate.setTime(AppUtils.parseUtcDate(homeworkObj.optString("d")));
        editedDueDate = Calendar.getInstance();
        editedDueDate.setTime(originalDueDate.getTime());

        // Chooses one of three due displays: the next instance for a repeating record opened from
        // the list, the chosen day for a repeating record with a dayKey, or the plain date
        // otherwise.
        if (HomeworkUtils.isRepeating(homeworkObj) && isHwkList) {
        	showRepeatInfo(v, homeworkObj);
        } else if (HomeworkUtils.isRepeating(homeworkObj) & !AppUtils.isBlank(dayKey)) {
        	showRepeatDueInfo(v, homeworkObj, dayKey);
        } else {
            dueDateView.setText(AppUtils.formatDayWithYear(v.getContext(), AppUtils.parseDateOrTime(homeworkObj.optString("d"))));
            // Only when "p" is 2 is a time of day shown next to the date, using the hour and
            // minute parsed from "d".
            if(homeworkObj.optInt("p") == 2) {
                int[] hm = AppUtils.parseHourMinute(homeworkObj.optString("d"));
                dueTimeView.setText(AppUtils.formatTimeOfDay(getActivity(),hm[0], hm[1]));
                dueTimeView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.add_homework_due_time_edit_label).setVisibility(View.VISIBLE);
            }
            
        }

        // Date and time can be edited only for records that are neither teacher-owned nor
        // repeating; the other records keep the non-clickable text set above.
        if (!homeworkObj.optBoolean("_isTeacher", false) && !HomeworkUtils.isRepeating(homeworkObj)) {

            dueDateView.setClickable(true);

            dueDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editedDueDate is set earlier in setupViews, but this guard recreates it from
                    // originalDueDate if it has been cleared.
                    if (editedDueDate == null) {
                        editedDueDate = Calendar.getInstance();
                        editedDueDate.setTime(originalDueDate.getTime());
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    // The picker opens on the edited date. onDateSet changes only the year, month
                    // and day fields, so a time chosen earlier is kept.
                    DateDialogFragment dialog = DateDialogFragment.newInstance(editedDueDate.getTime(), new DateDialogFragment.DateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int day) {
                            editedDueDate.set(Calendar.YEAR, year);
                            editedDueDate.set(Calendar.MONTH, month);
                            editedDueDate.set(Calendar.DAY_OF_MONTH, day);
                            dueDateView.setText(AppUtils.formatDayWithYear(getActivity(), editedDueDate.getTime()));
                        }
                    });
                    dialog.show(transaction, "dialog");
                }
            });

            dueTimeView.setClickable(true);
            // onTimeSet changes only the hour and minute on the same Calendar, keeping the picked
            // day.
            dueTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editedDueDate == null) {
                        editedDueDate = Calendar.getInstance();
                        editedDueDate.setTime(originalDueDate.getTime());
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    TimeDialogFragment dialog = TimeDialogFragment.newInstance(
                            editedDueDate.get(Calendar.HOUR_OF_DAY),
                            editedDueDate.get(Calendar.MINUTE),
                            new TimeDialogFragment.TimeSetListener() {

                        @Override
                        public void onTimeSet(int hour, int minute) {
                            editedDueDate.set(Calendar.HOUR_OF_DAY, hour);
                            editedDueDate.set(Calendar.MINUTE, minute);
                            dueTimeView.setText(AppUtils.formatTimeOfDay(getActivity(),editedDueDate.get(Calendar.HOUR_OF_DAY), editedDueDate.get(Calendar.MINUTE)));

                        }
                    });
                    dialog.show(transaction, "dialog");
                }
            });
        }

        // Notes in "tn" are wrapped as HTML and shown in the WebView, with
        // ExternalLinkWebViewClient set as its client; the notes layout stays hidden when "tn" is
        // empty.
        if(!AppUtils.isEmptyField(homeworkObj, "tn")) {
            notesLayout = (LinearLayout)v.findViewById(R.id.add_homework_notesLayout);
            notesWebView = (WebView)v.findViewById(R.id.add_homework_notesWebView);
            String notesHtml = AppUtils.wrapHtml(v.getContext(), homeworkObj.optString("tn"));
            notesWebView.loadDataWithBaseURL(null, notesHtml, "text/html", "utf-8", null);
            notesWebView.setWebViewClient(new ExternalLinkWebViewClient());
            notesLayout.setVisibility(View.VISIBLE);
        }

        setupHomeworkButton(v, homeworkObj);
        setupTeacherCard(v, homeworkObj);

        // For a repeating record the box reflects whether the occurrence in
        // "_next_repeating_instance_due" is done; otherwise it reflects HomeworkUtils.isComplete
        // for the whole record.
        if (HomeworkUtils.isRepeating(homeworkObj) && HomeworkUtils.isDoneForDate(homeworkObj, homeworkObj.optString("_next_repeating_instance_due"))) {
            completeCheck.setChecked(true);
        } else if (HomeworkUtils.isComplete(homeworkObj)) {
            completeCheck.setChecked(true);
        } else {
            completeCheck.setChecked(false);
        }

        // Check if it is a repeating event
        if (AppUtils.isBlank(dayKey) && HomeworkUtils.isRepeating(homeworkObj)) {

            // Only attached for repeating records viewed without a dayKey. setupViews runs again
            // on each onStart, so a listener from an earlier pass is still attached when
            // setChecked runs above; loading is true then, which keeps that call from opening a
            // dialog.
            completeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (App.debugLogging) android.util.Log.d("ViewEventFragment", "completed onCheckedChanged");
                    if(!loading) {
                        // The record is read again by id at click time rather than using the one
                        // captured when the views were built.
                        JSONObject homeworkObj = HomeworkStore.getHomeworkById(getActivity(), getArguments().getString("id"));
                        if (isChecked) {
                            // Checking offers "This one" against "All Late" when late or
                            // incomplete repeats exist, and "This one" against "All Items"
                            // otherwise. Unchecking opens no dialog here; saveHomework works out
                            // the status from the box.
                            if (HomeworkUtils.hasIncompleteOrLateRepeats(homeworkObj)) {

                                UIUtils.showDialogWithTwoButtons(getActivity(),
                                        getActivity().getSupportFragmentManager(),
                                        "Complete repeating item",
                                        "Do you want to complete just this one or all late item?",
                                        "This one", new CompleteThisListener(getActivity(), null, homeworkObj),
                                        "All Late", new CompleteLateListener(getActivity(), null, homeworkObj));

                            } else {
                                UIUtils.showDialogWithTwoButtons(getActivity(),
                                        getActivity().getSupportFragmentManager(),
                                        "Complete repeating item",
                                        "Do you want to complete just this one or all items?",
                                        "This one",
                                        new CompleteThisListener(getActivity(), null, homeworkObj),
                                        "All Items",
                                        new CompleteAllListener(getActivity(), null, homeworkObj));
                            }
                        }
                    }
                }
            });
        }

        // opt returns null for a missing key, so priority is only set when "q" exists; its display
        // text comes from priorityNames.
        if (homeworkObj.opt("q") != null) {
           priorityEdit.setKeyValue(homeworkObj.optString("q"), HomeworkStore.priorityNames.get(homeworkObj.optString("q")));
        }

        //hall passes

        if(homeworkObj.opt("ivi") != null) {

            // This runs after the delete setup above, so for records with an "ivi" value it hides
            // the delete row, the completion box and the due row whatever was set earlier, and
            // shows the ivi button. The whole record goes into the button's tag and is passed to
            // OpenHallPassTask on click.
            v.findViewById(R.id.view_homework_delete_layout).setVisibility(View.GONE);
            completeCheck.setVisibility(View.GONE);
            v.findViewById(R.id.RowDueAt).setVisibility(View.GONE);

            v.findViewById(R.id.ivi_btn).setVisibility(View.VISIBLE);
            ThemeColors.styleLightButton((Button)v.findViewById(R.id.ivi_btn));

            //open the hall pass
            v.findViewById(R.id.ivi_btn).setTag(R.id.tag_item, homeworkObj);

            v.findViewById(R.id.ivi_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject ivi = (JSONObject) view.getTag(R.id.tag_item);
                    new OpenHallPassTask(view.getContext(), ivi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            });
        } else {
            v.findViewById(R.id.view_homework_delete_layout).setVisibility(View.VISIBLE);
            completeCheck.setVisibility(View.VISIBLE);
            v.findViewById(R.id.RowDueAt).setVisibility(View.VISIBLE);
            v.findViewById(R.id.ivi_btn).setVisibility(View.GONE);
        }
        // Fills the reminder field from the record through the inherited helper before the notes
        // are set.
        setReminderFromHomework();
        AppUtils.setTextFromJson(notesEdit, homeworkObj, "n");

        // Links are added to both the displayed text and the editable text, and
        // ClickableMovementMethod is set so tapping a link works while the field stays editable.
        Linkify.addLinks(notesEdit.getText(), Linkify.ALL);
        notesEdit.setLinksClickable(true);
        notesEdit.setAutoLinkMask(Linkify.ALL);
        notesEdit.setMovementMethod(ClickableMovementMethod.getInstance());
        Linkify.addLinks(notesEdit.getEditableText(), Linkify.ALL);

        // Removes the watcher from a previous setupViews pass before adding a new one, so only one
        // watcher relinks the text.
        if (notesWatcher != null) {
            notesEdit.removeTextChangedListener(notesWatcher);
        }
        notesWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Links web URLs again after each edit, so URLs the user types become clickable.
                Linkify.addLinks(s, Linkify.WEB_URLS);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        notesEdit.addTextChangedListener(notesWatcher);

        // The hosting activity must implement KeyValueEditorListener; otherwise this cast throws
        // ClassCastException on click.
        priorityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KeyValueEditorListener)getActivity()).onAddEntry(priorityEdit, HomeworkStore.priorityNames, "Priority");
            }
        });

        // With a blank user token the account dialog is shown instead of the reminder editor.
        reminderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isBlank(UserStore.getUserToken(getActivity()))) {
                    showAccountDialog();
                } else {
                    ((KeyValueEditorListener) getActivity()).onRemoveEntry(reminderEdit, HomeworkStore.reminderNames, "Reminder");
                }
            }
        });

        // attachment list
        //

        JSONArray homeworkFiles = null;
        // "fi" is used when present; "r" is used only when "fi" is missing.
        if (homeworkObj.optJSONArray("fi") != null) {
            homeworkFiles = homeworkObj.optJSONArray("fi");
        } else if (homeworkObj.optJSONArray("r") != null) {
            homeworkFiles = homeworkObj.optJSONArray("r");
        }

        if(homeworkFiles != null && homeworkObj.optString("k") != null) {
            initFilesList(homeworkFiles);
            // The attachments row is shown only when at least one entry survived initFilesList.
            if (attachments != null && attachments.size() > 0) {
                LinearLayout attRow = (LinearLayout)v.findViewById(R.id.attachmentsRow);
                attRow.setVisibility(View.VISIBLE);

                attachmentsList = (ListView)v.findViewById(R.id.attachmentList);
                attachmentsList.setAdapter(new ResourceAdapter(getActivity(), 0, attachments));
                attachmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // In debug builds the clicked position is shown as a toast before the
                        // click is handled.
                        if (App.debugLogging) Toast.makeText(getActivity(), "" + i, Toast.LENGTH_SHORT).show();
                        onAttachmentClick(adapterView, view, i, l);
                    }
                });
                // Called after the adapter is set, so the height is based on the rows just added.
                AppUtils.fixListViewHeight(attachmentsList);
            }
        }


        // The reminder listener is attached only after all fields are filled, and loading is
        // cleared last so later check changes are treated as user actions.
        setupReminderListener();
        loading = false;

    }

    /**
     * Passing a null day key makes showRepeatDueInfo show the next instance date.
     */
    private void showRepeatInfo(View v, JSONObject eventObj) {
        showRepeatDueInfo(v, eventObj, null);
    }

    /**
     * Fills the repeat section for a repeating record. The weekday of "d", plus the time when "p"
     * is 2, goes in the repeating due label. dueDateView gets either the next instance date worked
     * out from the completed dates in "rpt"."cd", or the weekday of the given day key. The repeat
     * label reads the repeat type name, then " until ", then the month and day of "rpt"."e".
     */
    private void showRepeatDueInfo(View v, JSONObject eventObj, String dayKey) {

        if (HomeworkUtils.isRepeating(eventObj)) {
            String nextDueDate = null;
            v.findViewById(R.id.due_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.divider_view_events).setVisibility(View.VISIBLE);
            TextView dueDateLabel = (TextView) v.findViewById(R.id.repeating_due_text);

            String repeatDay = (String) AppUtils.formatWeekdayNoYear(v.getContext(), AppUtils.parseDateOrTime(eventObj.optString("d")));

            if(eventObj.optInt("p")==2) {
                int[] hm = AppUtils.parseHourMinute(eventObj.optString("d"));
                repeatDay = repeatDay + " " + AppUtils.formatTimeOfDay(getActivity(),hm[0], hm[1]);
            }

            dueDateLabel.setText(repeatDay);
            // The 'due on' date depends on whether a specific day was selected
            //
            JSONArray compDates = eventObj.optJSONObject("rpt")
                    .optJSONArray("cd");
            if (AppUtils.isBlank(dayKey)) {
                nextDueDate = HomeworkGroupAdapter.formatNextInstanceDate(v.getContext(),
                        eventObj, compDates, true);
                this.dueDateView.setText(nextDueDate);
            } else {
                // A specific day was selected
                //
                HomeworkGroupAdapter.updateRepeatingInfo(eventObj, compDates, dayKey);

                String dueDate = (String)AppUtils.formatWeekdayNoYear(
                        v.getContext(), AppUtils.parseDate(dayKey));

                this.dueDateView.setText(dueDate);

            }


            TextView repeatLabel = (TextView) v
                    .findViewById(R.id.repeating_repeat_text);
            String type = (String) HomeworkStore.repeatNames.get(AddHomeworkFragment
                    .repeatTypeOf(eventObj));

            type += " until ";

            repeatLabel.setText(type
                    + AppUtils
                    .formatMonthDay(
                            v.getContext(),
                            AppUtils.parseDateOrTime(eventObj
                                    .optJSONObject("rpt").optString("e"))
                    	)
            );
        }
    }

    /**
     * All state comes from the arguments Bundle set by the factories below, so a fragment
     * recreated through this constructor keeps its record id.
     */
    public ViewEventFragment() {
        // Required empty public constructor
    }

    /**
     * For the homework list: isHwkList true, return location 0 and no day key.
     */
    public static ViewEventFragment newListInstance(String homeworkId) {
    	return newInstanceWithArgs(homeworkId, 0, null, true);
    }
    
    /**
     * Same as the list instance but with isHwkList false, so repeating records show the day-key or
     * plain display.
     */
    public static ViewEventFragment newInstance2(String homeworkId) {
        return newInstanceWithArgs(homeworkId, 0, null, false);
    }

    /**
     * Stores the given day key with isHwkList false; the stored return location is 0.
     */
    public static ViewEventFragment newInstanceWithDayKey(String homeworkId,
            int returnLocation, String dayKey) {
    	return newInstanceWithArgs(homeworkId, 0, dayKey, false);
    }
    
    /**
     * Every factory ends here; it writes the four argument keys that setupViews and onCreateView
     * read back.
     */
    public static ViewEventFragment newInstanceWithArgs(String homeworkId,
            int returnLocation, String dayKey, boolean newIsHwkList) {
        ViewEventFragment fragment = new ViewEventFragment();
        Bundle args = new Bundle();
        args.putString("id", homeworkId);
        args.putInt("retLoc", returnLocation);
        args.putString("dayKey", dayKey);
        args.putBoolean("isHwkList", newIsHwkList);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Hidden by default, the button is shown only when the stored help settings have "ia" true and
     * HelpFlags reports it available. Its text is the "hbt" template with "{homework_type}"
     * replaced by a lowercased type name. Showing it sends a viewed event, and a click sends a
     * touched event and opens the help screen with the record's "i".
     */
    private void setupHomeworkButton(View v, JSONObject homeworkObj) {
    	
    	homeworkButton = (Button)v.findViewById(R.id.homeworkButton); 
    	homeworkButton.setVisibility(View.GONE);
    	
    	JSONObject hwkHelpStore = BradaLorStore.loadBradaLor(v.getContext());
    	
    	if (!hwkHelpStore.optBoolean("ia") || !HelpFlags.isAvailable(v.getContext())) {
    		return;
    	}
    	
    	// The type name comes from typeNames for the record's "y". When "y" is empty or one of
    	// "4", "3", "12" or "13", the word "homework" is used instead; for example, "y" equal to
    	// "3" puts "homework" into the template.
    	String buttonText = hwkHelpStore.optString("hbt").replace("{homework_type}", 
    	        (!homeworkObj.optString("y").equals("")  
                  && homeworkObj.optString("y").equals("4")  == false
                  && homeworkObj.optString("y").equals("3") == false
                  && homeworkObj.optString("y").equals("12") == false
                  && homeworkObj.optString("y").equals("13") == false ?
                (String)HomeworkStore.typeNames.get(homeworkObj.optString("y")) :
                "homework" ).toLowerCase());

    	homeworkButton.setText(buttonText);
    	homeworkButton.setVisibility(View.VISIBLE);

        ThemeColors.styleLightButton(homeworkButton);

    	App.getTracker(getActivity()).trackScreen(v.getContext(), "Homework Details");
    	App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, 
    			BradaLorConstants.helpButtonPrefix + hwkHelpStore.optString("hbti"), BradaLorConstants.actionViewed);


    	
    	// The help id and record id are stored in the button tag, and the click handler reads them
    	// from the clicked view.
    	try {
        	JSONObject buttonTag = new JSONObject();
        	buttonTag.put("hbti", hwkHelpStore.optString("hbti"));
        	buttonTag.put("i", homeworkObj.optString("i"));
        	homeworkButton.setTag(buttonTag);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	homeworkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		JSONObject buttonTag = (JSONObject)((Button)v).getTag();
	    	   	App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, 
	    				BradaLorConstants.helpButtonPrefix + buttonTag.optString("hbti"), BradaLorConstants.actionTouched);
				ActivityNavigator.openBradaLor(getActivity(), buttonTag.optString("i"));
			}
		});
    }

    /**
     * An empty "f" shows no teacher. A teacher found locally is drawn as a card that opens the
     * teacher screen. A teacher not found starts FetchTeacherTask, and this pass shows no card
     * because the task does not touch the views.
     */
    private void setupTeacherCard(View v, JSONObject eventObj) {
		if ("".equals(eventObj.optString("f", ""))) {
			// No teacher, don't do anything
		} else {
			JSONObject teacherObj = TeacherStore.findTeacher(v.getContext(), eventObj.optString("f"));
			if (teacherObj == null) {
				new FetchTeacherTask(v.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[]{eventObj.optString("f")});
			} else {
				LinearLayout teacherLayout = (LinearLayout) v.findViewById(R.id.add_homework_teacher_layout);
				teacherLayout.setVisibility(View.VISIBLE);
				View teacherView =TeacherListAdapter.createTeacherView(v.getContext(), teacherObj);
				LinearLayout teacherCollection = (LinearLayout) v.findViewById(R.id.add_homework_teacher_card_list);
				// The card list is cleared first, so setupViews passes on later starts do not add
				// duplicate cards.
				teacherCollection.removeAllViews();
				teacherCollection.addView(teacherView);
				teacherCollection.setClickable(true);
				teacherCollection.setTag(teacherObj.optString("i"));
				teacherCollection.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The static TeacherActivity.teacherId is set before navigating, besides
						// being passed to openTeacher.
						TeacherActivity.teacherId = (String)v.getTag();
						ActivityNavigator.openTeacher(getActivity(), TeacherActivity.teacherId);
					}
				});
			}
		}
    }

	/**
	 * Marks or unmarks one occurrence of a repeating record as done in "rpt"."cd" and returns
	 * whether anything changed. When the wanted state already matches isDoneForDate, it returns
	 * false without touching the record. Unchecking rebuilds "cd" without every entry that equals
	 * calDate once its dashes are removed, so any duplicate entries go too. Checking appends the
	 * dashed form of calDate.
	 */
	public static boolean toggleRepeatDate(Context context, JSONObject eventObj, String calDate, 
			boolean checked) throws JSONException {
		// Requires an "rpt" object, since repeatObj is used without a null check.
		JSONObject repeatObj = eventObj.optJSONObject("rpt");
		JSONArray compDates = repeatObj.optJSONArray("cd");
		// A missing "cd" array counts as empty; it is written back only if the status changes.
		if (compDates == null) {
			compDates = new JSONArray();
		}
		boolean currentStatus = HomeworkUtils.isDoneForDate(eventObj, calDate);
		if (currentStatus == checked) {
			// No change
			return false;
		} else if (checked == false) {
			// Remove the date
			JSONArray filteredCompDates = new JSONArray();
			// calDate is compact, while the stored entries have dashes, so each entry has its
			// dashes removed before the comparison.
			for (int i = 0; i < compDates.length(); i++) {
				String cd = compDates.optString(i);
				String dk = cd.replaceAll("-", "");
				if (!calDate.equals(dk)) {
					filteredCompDates.put(cd);
				}
			}
			repeatObj.put("cd", filteredCompDates);
			eventObj.put("rpt", repeatObj);
		} else {
			// Complete the date
			compDates.put(AppUtils.compactToDashedDate(calDate));
			repeatObj.put("cd", compDates);
			eventObj.put("rpt", repeatObj);
		}
		return true;
	}
    
    /**
     * setupViews runs on every start with the already-inflated view, so the screen is rebuilt from
     * the stored record each time the fragment becomes visible.
     */
    @Override
    public void onStart() {
        initialized = true;
        super.onStart();
        setupViews(getView());
    }

    /**
     * "Ok" only dismisses; "Sign up" opens the signup screen. Reminder clicks show this when no
     * user token is stored.
     */
    void showAccountDialog() {
        new ColoredTitleBuilder(getActivity())
                .setMessage("You must have a myHomework account to setup reminders.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Sign up", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityNavigator.openSignup(getActivity());
                    }
                }).create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles an attachment row click. If attachments has not been built, it is rebuilt from "r",
     * but only when the record's "k" is found in the class map. Entries with "_groupId" 1, or
     * without one, are downloaded; any other group is opened as a link.
     */
    public void onAttachmentClick(AdapterView<?> adapterView, View view, int i, long l) {

        selectedAttachmentIndex = i;

        if (attachments == null) {
            String eventId = getArguments().getString("id");
            JSONObject homeworkObj = HomeworkStore.getHomeworkById(getActivity(), eventId);
            JSONArray resources = homeworkObj.optJSONArray("r");
            if (resources != null) {
                String classId = homeworkObj.optString("k");
                if (classId != null) {
                    JSONObject classMap = (JSONObject) HomeworkStore.getClassMap(getActivity()).get(classId);
                    if (classMap != null) {
                        initFilesList(resources);
                    }
                }
            }
        }

        JSONObject resource = (JSONObject)attachments.get(i);
        if (resource.optInt("_groupId", 1) == 1) {
            // File Download, not Link
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            downloadDialog = SpinnerDialogFragment.newInstance(null, "Downloading");
            downloadDialog.show(transaction, "dialog");

            try {
                new DownloadFragment.DownloadTask(downloadDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{resource.getString("u"), resource.getString("c")});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Link
            try {
                // Links open through an ACTION_VIEW intent on the entry's "u" value, so the system
                // chooses the app that handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("u")));
                startActivity(browserIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the edited views into the stored record and returns a status: "SUCCESS" or
     * "WIDGET_SUCCESS" after a normal run, "NO_CUSTOM_REMINDER_ON_REPEATING" when a custom
     * reminder is set on a repeating record, and "ERROR" after a JSONException. The record is
     * looked up by the homeworkId field, then by the "id" argument, then by the id parameter.
     */
    public String saveHomework(Context context, String id) {
        try {
            JSONObject homework = HomeworkStore.getHomeworkById(context, homeworkId);
            if (homework == null && getArguments() != null) {
                homeworkId = getArguments().getString("id");
                homework = HomeworkStore.getHomeworkById(context, homeworkId);
            }
            if (homework == null) {
                homework = HomeworkStore.getHomeworkById(context, id);
            }
            boolean hasChanges = false;
            // "z" and "u" are set on each call, but they are persisted only when some other field
            // sets hasChanges.
            homework.put("z", 2);
            homework.put("u", AppUtils.currentUtcTimestamp());

            // Status "s": 2 when checked as complete, 1 otherwise
            if (HomeworkUtils.isRepeating(homework)) {
                if (HomeworkUtils.isDoneForDate(homework, homework.optString("_java_dd_key"))) {
                    if (!completeCheck.isChecked()) {
                        if (homework.optInt("s", 0) == 2) {
                            hasChanges = true;
                        }
                        homework.put("s", 1);
                    }
                } else if (completeCheck.isChecked()) {
                    hasChanges = toggleRepeatDate(context, homework, homework.optString("_next_repeating_instance_due"), completeCheck.isChecked());
                }
            } else {
            	// A change is counted only on a real flip between 1 and 2. For example, an "s" of
            	// 0 with the box checked is stored as 2, but this step does not set hasChanges.
            	if (completeCheck.isChecked()) {
                    if (homework.optInt("s", 0) == 1) {
                        hasChanges = true;
                    }
            		homework.put("s", 2);
            	} else {
                    if (homework.optInt("s", 0) == 2) {
                        hasChanges = true;
                    }
            		homework.put("s", 1);
            	}
            }

            // Only keys above 0 other than 4 are written to "q"; key 4 or no selection leaves the
            // stored priority as it was.
            if(priorityEdit.getKeyInt() > 0 && priorityEdit.getKeyInt() != 4) {
                if (homework.optInt("q", -1) != priorityEdit.getKeyInt()) {
                    hasChanges = true;
                }
                homework.put("q", priorityEdit.getKeyInt());

            }

            // When the stored "npsq" differs from the field text, a change is counted. For
            // example, a stored 10 with the text "10" matches, while the text "12" counts as a
            // change and is stored as the Integer 12. The text must parse as an int.
            if (homework.has("npsq")) {
                if (!AppUtils.isBlank(questionCountEdit.getText().toString())) {
                    if (!homework.optString("npsq").equals(questionCountEdit.getText().toString())) {
                        hasChanges = true;
                    }
                    homework.put("npsq", Integer.parseInt(questionCountEdit.getText().toString()));
                } else {
                    // optString returns a string rather than null here, so a blank field with an
                    // existing "npsq" always counts as a change; in org.json, putting null removes
                    // the key.
                    if (homework.optString("npsq") != null) {
                        hasChanges = true;
                    }
                    homework.put("npsq", null);
                }
            } else if (!AppUtils.isBlank(questionCountEdit.getText().toString())) {
                hasChanges = true;
                homework.put("npsq", Integer.parseInt(questionCountEdit.getText().toString()));
            }

            //due date update
            //
            if (editedDueDate!= null && editedDueDate.getTimeInMillis() != originalDueDate.getTimeInMillis()) {

                if (homework.optInt("p", 1) == 1) {
                    String newDate = editedDueDate.get(Calendar.YEAR) + "-"
                            + AppUtils.padTwoDigits(editedDueDate.get(Calendar.MONTH) + 1) 
                                + "-" + AppUtils.padTwoDigits(editedDueDate.get(Calendar.DAY_OF_MONTH));
                    homework.put("d", newDate);
                } else {
                    homework.put("d", AppUtils.formatCalendarUtc(editedDueDate));
                }
                if (App.debugLogging)
                    android.util.Log.d("ViewEventFragment", "Saving new due date:" + homework.optString("d"));
                hasChanges = true;
            }

            boolean hasReminderChanges = false;
            // A null reminder key leaves "rm" untouched. A custom reminder on a repeating record
            // returns early, before anything is saved. Otherwise "rm" is replaced, and
            // hasReminderChanges is set even when the value is unchanged, so a save caused by
            // another field also runs handleReminder.
            if (reminderEdit.getKeyString() != null) {
                JSONObject reminderObj = null;
                if ("c".equals(reminderEdit.getKeyString())) {
                    // Custom reminders can't be saved on repeating items
                    //
                    if (HomeworkUtils.isRepeating(homework)) {
                        // error
                        return "NO_CUSTOM_REMINDER_ON_REPEATING";
                    } else {
                        // A custom reminder is stored as its "c" value converted to a string; the
                        // other keys are turned into JSON by the inherited reminderToJson.
                        reminderObj = new JSONObject().put("c", String.valueOf(reminderEdit.getValueString()));
                    }
                } else {
                    reminderObj = reminderToJson(reminderEdit.getKeyString());
                }
                if (reminderObj != null && !AppUtils.isJsonEqual(reminderObj, homework.optJSONObject("rm"))) {
                    hasChanges = true;
                }
                homework.put("rm", reminderObj);
                hasReminderChanges = true;
            }

            // The notes are always copied into "n", but they count as a change only when the text
            // differs from the stored value.
            if (!homework.optString("n").equals(notesEdit.getText().toString())) {
                hasChanges = true;
            }
            homework.put("n", notesEdit.getText().toString());

            // Nothing is written when no field changed. Otherwise the record is saved with sync,
            // the store and widget are updated, and reminders are rescheduled when the reminder
            // field was set.
            if (hasChanges) {
                HomeworkStore.saveHomeworkRecordWithSync(context, homework);
                HomeworkStore.ensureLoaded(context);
                SyncManager.forceWidgetUpdate(context);
                if (hasReminderChanges) {
                	SyncManager.handleReminder(context, homework);
                }
                App.getTracker(context).trackPage("/homeworks/edit/success");
            }

            if (App.debugLogging)
                android.util.Log.d("ViewEventFragment", "returning to loc:" + returnLocation2);

            // The context must be a BaseActivity. The return value depends only on the activity
            // count and the reward check, not on whether anything was saved.
            if (((BaseActivity)context).getActivityCount() == 1 && RewardStore.canEarnReward(context) == true) {
                if (App.debugLogging)
                    android.util.Log.d("ViewEventFragment", "earned reward!");
            	return "WIDGET_SUCCESS";
            } else {
            	return "SUCCESS";
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; after logging, execution falls through to
            // "ERROR".
            android.util.Log.e("AddHomeworkFragment", e.toString());
        }
        return "ERROR";
    }
    
    /**
     * Reads the same arguments as setupViews and inflates the layout without attaching it, since
     * the fragment manager attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initialized = true;
        if (getArguments() != null) {
            isHwkList = getArguments().getBoolean("isHwkList", false);
            returnLocation2 = getArguments().getInt("retLoc");
            dayKey = getArguments().getString("dayKey");
        }

        if(App.debugLogging) android.util.Log.d("ViewEventFragment", "Showing teacher edit event frag");

        return inflater.inflate(R.layout.view_homework_layout,
                container, false);
    }

    /**
     * Looks up a teacher missing from the local store and calls TeacherStore.fetchTeacher when it
     * is still absent. It has no onPostExecute, so its empty-string result is never used and the
     * screen is not updated by it.
     */
    private class FetchTeacherTask extends AsyncTask {
		private Context context;
		public FetchTeacherTask(Context context) {
			this.context = context;
		}
		protected String fetchTeacher(String... params) {
			// The store is checked again on the background thread, so a teacher that arrived after
			// the task was scheduled is not fetched twice.
			JSONObject teacherObj = TeacherStore.findTeacher(context, params[0]);
			if (teacherObj == null) {
				TeacherStore.fetchTeacher(context, params[0]);
				return "";
			}
			return "";
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchTeacher((String[])params);
		}
	}

    /**
     * Trades the user token for a temporary auth token, then opens the hall pass URL with that
     * token in an HHWebViewActivity and closes this screen.
     */
    public class OpenHallPassTask extends AsyncTask {
        /**
         * Set only after an HTTP 200 reply; handleResult requires it to be non-null as well as a
         * "success" result.
         */
        String resultUrl = null;
        Context context;
        JSONObject hallPass;

        public OpenHallPassTask(Context context, JSONObject hallPass) {
            this.context = context;
            this.hallPass = hallPass;
        }

        /**
         * Returns null when offline or on any caught exception, "success" after a 200 reply with a
         * URL, and apiResponse.getAccessToken() for any other status. The POST body carries the
         * app version, device id, the ivi and "i" values from the record, and fixed "extt" and
         * "iw" values, authorized with the stored user token.
         */
        protected String requestHallPass(String... params) {
            if (!NetworkUtils.isConnected(context))
                return null;

            try {
                ApiResponse apiResponse = new ApiResponse();

                HttpPost req = new HttpPost(App.syncBaseUrl + "temp-auth-tokens/");
                req.setHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
                req.setHeader("Accept", "application/json");
                req.setHeader("Content-type", "application/json");
                JSONObject requestObj = new JSONObject();
                requestObj.put("av", AppUtils.getAppVersion(context));
                requestObj.put("di", UserStore.getDeviceId(context));
                requestObj.put("extt", "open_ivi_activity");
                requestObj.put("iw", true);
                requestObj.put("ivi", hallPass.optString("ivi"));
                requestObj.put("hw", hallPass.optString("i"));

                req.setEntity(new StringEntity(requestObj.toString(), "UTF-8"));

                if(App.debugLogging) android.util.Log.d("OpenViewIviActivity", "sending request:" + req.getURI());

                ApiClient apiClient = new ApiClient(context);
                apiClient.fetch(apiResponse, req);
                if (apiResponse.getStatusCode() == 200) {
                    JSONObject responseObj = new JSONObject(apiResponse.getResponseBody());
                    String url = responseObj.getString("url");
                    // Adds the returned "t" token as the "tat" query parameter, joined with "&"
                    // when the URL already has a "?" after its first character and with "?"
                    // otherwise; for example, a URL with no "?" gets "?tat=" and the token
                    // appended.
                    if (url.indexOf("?") > 0) {
                        resultUrl = url + "&tat=" + responseObj.getString("t");
                    } else {
                        resultUrl = url + "?tat=" + responseObj.getString("t");
                    }

                    return "success";
                } else {
                    // Any non-200 status returns the access token value, which handleResult treats
                    // as a failure unless it equals "success".
                    return apiResponse.getAccessToken();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
                return null;
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Only a "success" result with a URL opens the web view with a title and URL extra, then
         * finishes the hosting activity; every other result does nothing here.
         */
        protected void handleResult(String result) {
            if(result != null && result.equals("success") && resultUrl != null) {
                Intent intent = new Intent(context, HHWebViewActivity.class);
                intent.putExtra("title", "View Hall Pass");
                intent.putExtra("url", resultUrl);
                startActivity(intent);
                getActivity().finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestHallPass((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, this dialog is shown before the background step runs; requestHallPass then
            // checks the connection again and returns null, so nothing opens.
            if (!NetworkUtils.isConnected(context)) {
                UIUtils.showSimpleDialog(context, getActivity().getSupportFragmentManager(),
                        "Need a network connection",
                        "You need a network connection to view a hall pass",
                        "Ok");
            }
        }
    }
}
