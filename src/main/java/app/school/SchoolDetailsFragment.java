/*
 * Shows one school's details, taken from the host activity, in one of two forms. Premium schools
 * get a grouped agenda of homework and events; other schools get a teacher list. On resume the
 * fragment reads the school's cached details from SchoolStore, using the school's "s" value as the
 * key, and renders them at once. If nothing is cached yet, SchoolLoadTask polls the store in the
 * background and then either renders the details or shows an error dialog. refresh re-renders from
 * the store but never starts a load, and buildAgendaItems tags JSON objects with "_group…" and
 * "_itemtype" fields that the agenda adapter and click listener read back.
 */
package app.school;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.events.ViewEventDialogActivity;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.ui.ThemeColors;

import app.common.ApiClient;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;
import app.common.ExternalLinkWebViewClient;

import classes.ui.TeacherListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Implements Refreshable, so the host can ask it to re-render from the store without waiting for a
 * resume.
 */
public class SchoolDetailsFragment extends Fragment implements Refreshable {

  /**
   * The details object last read from SchoolStore; it is only replaced by onResume, refresh or the
   * load task.
   */
  JSONObject schoolData;
  /**
   * Holds the "tchr" array from the last showTeachers call; the row click listener indexes into
   * it.
   */
  JSONArray teachers;
  /**
   * The school object from the host activity; its "s" value keys every SchoolStore lookup, and it
   * decides whether the agenda or the teacher list is shown.
   */
  JSONObject schoolInfo;
  ExpandableStickyListHeadersListView stickyList;
  ListView teacherList;
  ApiClient dbHelper;
  ProgressBar progressBar;
  /**
   * Default text for the failure dialog; once a poll result of "unavailable" replaces it, the new
   * text stays for the life of the fragment.
   */
  String errorMessage = "Please try again";
  /**
   * The flat agenda list in display order; a tapped position in the sticky list is used directly
   * as an index into it.
   */
  ArrayList items;

  public SchoolDetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Attaches an empty argument bundle; no code in this class reads anything back from it.
   */
  public static SchoolDetailsFragment newInstance() {
    SchoolDetailsFragment fragment = new SchoolDetailsFragment();
    Bundle args = new Bundle();
    // pass values to fragment using this bundle
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Mutates the teacher object in place. "_name" gets "k" when that is present and non-empty,
   * otherwise "f" and "l" joined by a space. For example {"f":"Ann","l":"Lee","k":""} gets "_name"
   * "Ann Lee", while "k":"Ms L" gives "Ms L". "_t" is copied from the nested "s" object's "t" only
   * when "s" is an object.
   */
  public static void addDisplayFields(JSONObject teacherObj) {
    String fullName = teacherObj.optString("f") + " " + teacherObj.optString("l");
    // The "" default means a missing "k" and an empty "k" both fall back to the full name.
    String displayName = "".equals(teacherObj.optString("k", ""))? fullName : teacherObj.optString("k");

    try {
      teacherObj.put("_name", displayName);
      JSONObject schoolObj = teacherObj.optJSONObject("s");
      if (schoolObj != null) {
        teacherObj.put("_t", schoolObj.optString("t"));
      }
    } catch(JSONException je) {
      je.printStackTrace();
    }
  }

  /**
   * A null array is ignored. An element that is not an object is skipped with a printed stack
   * trace, and the loop carries on with the rest.
   */
  public static void addDisplayFieldsToAll(JSONArray teacherArray) {
    if (teacherArray == null) return;

    for (int i = 0; i < teacherArray.length(); ++i) {
      try {
        JSONObject teacherObj = teacherArray.getJSONObject(i);
        addDisplayFields(teacherObj);
      } catch(JSONException je) {
        je.printStackTrace();
      }
    }

  }

  /**
   * Renders the premium layout: it hides the teacher section, shows the sticky list and hides the
   * spinner. The agenda rows come from buildAgendaItems, which reads HomeworkStore and
   * UserEventsStore rather than the details object.
   */
  private void showAgenda(JSONObject schoolObj) {
    View view = getView();
    ((SchoolDetailsActivity) getActivity()).bindSchool(view, schoolInfo);
    View teacherLayout = view.findViewById(R.id.teacher_list_layout);
    teacherLayout.setVisibility(View.GONE);
    stickyList = (ExpandableStickyListHeadersListView)view.findViewById(R.id.listGrouped);
    stickyList.setVisibility(View.VISIBLE);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // The spinner is looked up only when onResume has not already cached it, and it is
    // null-checked before being hidden.
    if (progressBar == null) progressBar = (ProgressBar)view.findViewById(R.id.classdetails_spinner);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    int classCount = HomeworkStore.getVisibleClassTitles(getActivity()).size();
    // Rebuilt on every call, so the new adapter and the click listener below both see the current
    // homework and events.
    buildAgendaItems();

    PremiumSchoolAdapter itemAdapter = new PremiumSchoolAdapter(getActivity(), items);

    stickyList.setAdapter(itemAdapter);

    stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int group, long l) {
        // Rebuilds the agenda first if items is null, so that the index lookup below has a list to
        // read.
        if (items == null) {
          ((SchoolDetailsActivity) getActivity()).bindSchool(view, schoolInfo);
          buildAgendaItems();
        }

        // Placeholder rows and the "latecnt" summary fall through without opening anything; "hw"
        // opens homework by its "i" value.
        JSONObject item = (JSONObject) items.get(group);
        // get the adapter and open this item for viewing
        if (item.optBoolean("_isempty") || "latecnt".equals(item.optString("_itemtype"))) {

        } else if ("hw".equals(item.optString("_itemtype"))) {
          String hwId = item.optString("i");
          ActivityNavigator.openViewHomework(getActivity(), hwId);
        } else if ("ev".equals(item.optString("_itemtype")) || "hallpass".equals(item.opt("_itemtype"))) {
          Intent intent;
          // Large landscape screens open the dialog-style event activity and other screens the
          // full one; both receive the event's "i" value as the "id" extra.
          if (AppUtils.isLargeScreenLandscape(getActivity())) {
            intent = new Intent(getActivity(), ViewEventDialogActivity.class);
          } else {
            intent = new Intent(getActivity(), ViewEventActivity.class);
          }
          // A hall-pass row is a wrapper, so the id comes from the event stored under "_passobj";
          // a plain event row uses its own "i".
          JSONObject eventItem = "hallpass".equals(item.optString("_itemtype")) ? item.optJSONObject("_passobj") : item;
          intent.putExtra("id", eventItem.optString("i"));

          ActivityNavigator.startActivityWithTransition(getActivity(), intent);
        }
      }
    });

  }


  /**
   * Renders the non-premium layout: it shows the teacher section with a themed header, an adapter
   * over "tchr", and a footer with the action buttons and an empty state. The header and footer
   * are attached at most once, so repeated refreshes do not stack them. Nothing is drawn when
   * schoolObj is null.
   */
  private void showTeachers(JSONObject schoolObj) {
    View view = getView();
    ((SchoolDetailsActivity) getActivity()).bindSchool(view, schoolInfo);
    View teacherLayout = view.findViewById(R.id.teacher_list_layout);
    teacherLayout.setVisibility(View.VISIBLE);
    teacherList = (ListView)view.findViewById(R.id.classdetails_listview);
    // The list stays hidden until its adapter is set further down.
    teacherList.setVisibility(View.GONE);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    if (progressBar == null) progressBar = (ProgressBar)view.findViewById(R.id.classdetails_spinner);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    // Inflated on every call, but attached only when the list has no header yet.
    LinearLayout header = (LinearLayout)inflater.inflate(R.layout.listitem_titleheader, null);
    ViewGroup hdr =  (ViewGroup) header.findViewById(R.id.title_container);
    hdr.setBackgroundColor(ThemeColors.getLightBackgroundColor(header.getContext()));
    TextView title = (TextView) header.findViewById(R.id.list_title);
    title.setTextColor(ThemeColors.getPrimaryColor(header.getContext()));


    if (schoolObj != null) {
      teachers = schoolObj.optJSONArray("tchr");
      if (teachers == null || teachers.length() == 0) {
        title.setText("Teachers");
      } else {
        // With teachers present, the header's "bottomhdrline" view is hidden; the title text is
        // the same in both branches.
        header.findViewWithTag("bottomhdrline").setVisibility(View.GONE);
        title.setText("Teachers");
      }
      if (teacherList.getHeaderViewsCount() == 0) {
        teacherList.addHeaderView(header);
      }

      // Adds "_name" and "_t" to each teacher object in place before the array is given to the
      // adapter.
      addDisplayFieldsToAll(teachers);
      TeacherListAdapter adapter = new TeacherListAdapter(getActivity(), teachers);
      teacherList.setAdapter(adapter);
      teacherList.setVisibility(View.VISIBLE);

      // The footer's contents are decided only the first time it is added; later calls reuse that
      // footer even if the teacher count has changed since.
      if (teacherList.getFooterViewsCount() == 0) {
        // inflate the empty state footer
        LinearLayout footer = (LinearLayout)inflater.inflate(R.layout.details_emptystate2, null);
        Button checklistBtn = (Button)footer.findViewById(R.id.class_checklist_btn);
        ThemeColors.styleLightButton(checklistBtn);

        com.brasato.widget.Button importBtn = (com.brasato.widget.Button)footer.findViewById(R.id.import_events_btn);
        ThemeColors.styleLightButton(importBtn);

        // With no visible class titles, the import button is relabelled "Add Classes".
        if (HomeworkStore.getVisibleClassTitles(getActivity()).values().size() == 0) {
          importBtn.setText("Add Classes");
        }
        // if this is empty state, update the empty text layout
        if (teachers == null || teachers.length() == 0) {
          // For an empty teacher list, the plain empty text is hidden and replaced by a WebView.
          // The WebView renders the no_teachers_in_school string wrapped as HTML and has the same
          // margin on all four sides.
          int margin = header.getContext().getResources().getDimensionPixelSize(2131166023);
          TextView emptyText = (TextView) footer.findViewById(2131296873);
          WebView emptyWebView = (WebView) footer.findViewWithTag("empty_text");
          emptyWebView.loadDataWithBaseURL(null,
              AppUtils.wrapHtml(header.getContext(), header.getResources().getText(R.string.no_teachers_in_school).toString()),
              "text/html", "utf-8", null);
          emptyWebView.setWebViewClient(new ExternalLinkWebViewClient());
          emptyWebView.setVisibility(View.VISIBLE);
          ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params.setMargins(margin, margin, margin, margin);
          emptyWebView.setLayoutParams(params);
          emptyText.setVisibility(View.GONE);
        }

        teacherList.addFooterView(footer);
        teacherList.setFooterDividersEnabled(false);
      }
      // Position 0 is the header, so the teacher index is position minus 1; for example, tapping
      // the first teacher gives position 1 and index 0. A tap on the header or footer gives an
      // index outside the array, which getJSONObject reports as a JSONException that is printed
      // and ignored.
      teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
          // With no teacher array only the header and footer rows can be tapped.
          if (teachers == null) return;
          try {
            JSONObject teacherObj = teachers.getJSONObject(position - 1);
            ActivityNavigator.openSchoolTeacherDetails(getActivity(), teacherObj);
          } catch (JSONException je) {
            je.printStackTrace();
          }
        }
      });

    }

  }


  /**
   * A raw AsyncTask: doInBackground polls the store off the main thread, and onPostExecute hands
   * the String result to onSchoolLoaded.
   */
  private class SchoolLoadTask extends AsyncTask {
    /**
     * Checks the store up to 10 times with 500 ms sleeps in between, about 5 seconds at most. It
     * returns "success" as soon as details exist, or "unavailable" once the activity is gone or
     * the tries run out. The loaded object is dropped here and read again on the main thread.
     */
    protected String waitForSchool(String... params) {
      for (int i = 10; i > 0; i--) {
        // Re-checked on each round, because the fragment can detach while this thread sleeps.
        FragmentActivity activity = getActivity();
        if (activity == null) return "unavailable";
        JSONObject json = SchoolStore.loadSchoolDetails(activity, schoolInfo.optString("s"));
        if (json != null) return "success";
        try {
          Thread.sleep(500);
        } catch (Exception e) {
          Log.e("SchoolDetailsFragment", "error sleeping", e);
        }
      }
      return "unavailable";

    }

    /**
     * Runs on the main thread and returns quietly if the fragment has lost its activity or view.
     * Otherwise it reads the store again and either renders the details or shows a dismiss-only
     * error dialog.
     */
    protected void onSchoolLoaded(String result) {
      if (getActivity() == null || getView() == null) return;
      schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
      if (schoolData != null) {
        if (SchoolStore.isPremiumSchool(getActivity(), schoolInfo)) {
          showAgenda(schoolData);
        } else {
          showTeachers(schoolData);
        }
      } else {
        // Only an "unavailable" result switches the message; a "success" result whose data then
        // reads as null keeps the current text.
        if ("unavailable".equals(result)) {
          errorMessage = "Check your internet connection.";
        }
        new ColoredTitleBuilder(getActivity())
            .setTitle("Couldn't fetch school information.").setMessage(errorMessage)
            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            }).create().show();
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return waitForSchool((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
      onSchoolLoaded((String)o);
    }
  }


  /**
   * Re-reads the school from the host on each resume and caches the spinner. Cached details are
   * rendered right away; otherwise a load task is started.
   */
  @Override
  public void onResume() {
    super.onResume();
    schoolInfo = SchoolDetailsActivity.getSchool(getActivity());
    View view = getView();
    progressBar = (ProgressBar) view.findViewById(R.id.classdetails_spinner);

    dbHelper = new ApiClient(getActivity());
    schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
    if (schoolData != null) {
      if (SchoolStore.isPremiumSchool(getActivity(), schoolInfo)) {
        showAgenda(schoolData);
      } else {
        showTeachers(schoolData);
      }
    } else {
      SchoolLoadTask schoolLoader = new SchoolLoadTask();
      // Runs on the thread-pool executor; the empty parameter array is enough because
      // waitForSchool reads the schoolInfo field, not its params.
      schoolLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
  }

  /**
   * Builds the agenda in group order. Group 1, "Needs Attention", holds the overdue summary and
   * hall passes; group 2, "Upcoming", and group 3, "Important", hold homework; group 4, "Upcoming
   * Events", holds events. Groups 2 and 3 get a single "_isempty" placeholder row when their
   * source list is empty.
   */
  void buildAgendaItems() {
    items = new ArrayList();

    // Overdue homework becomes one summary row, not one row per item; for example, 3 overdue items
    // give a single row with "_latecnt" 3.
    ArrayList<JSONObject> overdueItems = HomeworkStore.getDueHomework(getActivity());
    try {
      if (overdueItems.size() > 0) {
        JSONObject overdueObj = new JSONObject();
        overdueObj.put("_groupId", 1);
        overdueObj.put("_group", "Needs Attention");
        overdueObj.put("_itemtype", "latecnt");
        overdueObj.put("_latecnt", overdueItems.size());

        items.add(overdueObj);
      }
    } catch(JSONException je) {
    }

    // Each hall-pass event is wrapped in a new object under "_passobj", so the source event itself
    // gets no group fields.
    JSONArray spgEvents = UserEventsStore.getSpgEvents(getActivity(), UserStore.getAuthToken(getActivity()));
    if (spgEvents.length() > 0) {
      for (int i = 0; i < spgEvents.length(); ++i) {
        try {
          JSONObject eventObj = new JSONObject();
          eventObj.put("_groupId", 1);
          eventObj.put("_group", "Needs Attention");
          eventObj.put("_itemtype", "hallpass");
          eventObj.put("_passobj", spgEvents.getJSONObject(i));
          items.add(eventObj);
        } catch (JSONException e) {

        }
      }
    }

    ArrayList upcomingHw = HomeworkStore.getUpcomingHomeworkList(getActivity());
    ArrayList thisWeek = HomeworkStore.getUpcomingWeekHomework(getActivity());
    if (upcomingHw.size() == 0) {
      try {
        JSONObject eventObj = new JSONObject();
        eventObj.put("_groupId", 2);
        eventObj.put("_group", "Upcoming");
        eventObj.put("_isempty", true);
        eventObj.put("_itemtype", "hw");
        eventObj.put("_itemcat", "upcoming");
        items.add(eventObj);
      } catch (JSONException e) {

      }
    } else {
      for (int i = 0; i < upcomingHw.size(); ++i) {
        try {
          // Homework objects from the store are tagged in place rather than copied.
          JSONObject eventObj = (JSONObject)upcomingHw.get(i);
          eventObj.put("_groupId", 2);
          eventObj.put("_group", "Upcoming");
          eventObj.put("_itemtype", "hw");
          eventObj.put("_itemcat", "upcoming");
          items.add(eventObj);
        } catch (JSONException e) {

        }
      }
    }
    if (thisWeek.size() == 0) {
      try {
        JSONObject eventObj = new JSONObject();
        eventObj.put("_groupId", 3);
        eventObj.put("_group", "Important");
        eventObj.put("_isempty", true);
        eventObj.put("_itemtype", "hw");
        eventObj.put("_itemcat", "important");
        items.add(eventObj);
      } catch (JSONException e) {

      }
    } else {
      for (int i = 0; i < thisWeek.size(); ++i) {
        try {
          JSONObject eventObj = (JSONObject)thisWeek.get(i);
          eventObj.put("_groupId", 3);
          eventObj.put("_group", "Important");
          eventObj.put("_itemtype", "hw");
          eventObj.put("_itemcat", "important");
          items.add(eventObj);
        } catch (JSONException e) {

        }
      }
    }
    // Skips any upcoming event whose "id" matches the "id" of an already-listed hall-pass event,
    // using a linear scan for each event. For example, pass ids [a] and event ids [a, b] add only
    // b to group 4.
    JSONArray upcomingEvents = UserEventsStore.getUpcomingEvents(getActivity(), UserStore.getAuthToken(getActivity()));
    if (upcomingEvents.length() > 0) {
      for (int i = 0; i < upcomingEvents.length(); ++i) {
        try {
          JSONObject eventObj = upcomingEvents.getJSONObject(i);
          int ind = 0;
          boolean passFound = false;
          while (ind < spgEvents.length()) {
            if (spgEvents.getJSONObject(ind).optString("id").equals(eventObj.optString("id"))) {
              passFound = true;
              break;
            }
            ++ind;
          }
          if (passFound) {
            continue;
          }
          eventObj.put("_groupId", 4);
          eventObj.put("_group", "Upcoming Events");
          eventObj.put("_itemtype", "ev");
          items.add(eventObj);
        } catch (JSONException e) {

        }
      }
    }
  }

  /**
   * Picks the plus layout for premium schools and the plain layout otherwise; the same three
   * button ids are styled in either case.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Resolved here if still unset, because the layout choice needs the school before onResume
    // runs.
    if (schoolInfo == null) schoolInfo = SchoolDetailsActivity.getSchool(getActivity());
    View view;
    if (SchoolStore.isPremiumSchool(getActivity(), schoolInfo)) {
      // Inflate the layout for this fragment
      view = inflater.inflate(R.layout.fragment_schooldetails_plus, container, false);
    } else {
      view = inflater.inflate(R.layout.fragment_schooldetails, container, false);

    }

    Button btn = (com.brasato.widget.Button)view.findViewById(R.id.import_schedule_btn);
    ThemeColors.styleLightButton(btn);

    btn = (com.brasato.widget.Button)view.findViewById(R.id.subjects_layout);
    ThemeColors.styleLightButton(btn);

    btn = (com.brasato.widget.Button)view.findViewById(R.id.address_layout);
    ThemeColors.styleLightButton(btn);
    return view;
  }

  /**
   * Returns silently when the host has no school, and renders only when details are already
   * cached; unlike onResume, it never starts a load task.
   */
  @Override
  public void refresh() {
    schoolInfo = SchoolDetailsActivity.getSchool(getActivity());
    if (schoolInfo == null) return;

    schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
    if (schoolData != null) {
      if (SchoolStore.isPremiumSchool(getActivity(), schoolInfo)) {
        showAgenda(schoolData);
      } else {
        showTeachers(schoolData);
      }
    }

  }
}
