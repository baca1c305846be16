/*
 * Lists a school's files ("fls") and links ("lnk") from its cached SchoolStore details as one
 * sorted "Resources" group. Tapping a file downloads it through DownloadTask behind a spinner
 * dialog, and tapping a link opens it with an ACTION_VIEW intent. Loading follows the same pattern
 * as the details screen: onResume renders cached details or starts ResourcesLoadTask to poll the
 * store, while refresh only re-renders.
 */
package app.school;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.renlavel.R;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.ui.ThemeColors;

import app.common.ApiClient;
import app.common.ColoredTitleBuilder;
import app.planner.SchoolStore;

import app.dialog.DownloadFragment;
import app.dialog.SpinnerDialogFragment;

import classes.ui.ClassResourceAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DownloadFragment, which supplies the DownloadTask started on file taps.
 */
public class SchoolResourcesFragment extends DownloadFragment implements Refreshable {

  JSONObject schoolData;
  JSONArray files;
  JSONArray links;
  JSONObject schoolInfo;
  StickyListHeadersListView resourceList;
  ApiClient dbHelper;
  ProgressBar progressBar;
  String errorMessage = "Please try again";
  /**
   * Resource rows in sorted order; a tapped list position indexes into it directly.
   */
  ArrayList items;

  public SchoolResourcesFragment() {
    // Required empty public constructor
  }

  /**
   * Tags every file with "_rtype" "f" and every link with "l", mutating the objects in place, all
   * in group 1. Files are added before links, then the whole list is sorted. For example, 2 files
   * and no links give 2 sorted rows, while null or empty arrays give one "_isempty" row. A
   * JSONException stops the build part-way and leaves whatever rows were added so far.
   */
  private void buildItems(JSONArray files, JSONArray links) {
    items = new ArrayList();
    try {
      if (files != null && files.length() > 0) {
        for (int i = 0; i < files.length(); ++i) {
          JSONObject fileObj = files.getJSONObject(i);
          fileObj.put("_groupId", 1);
          fileObj.put("_group", "Resources");
          fileObj.put("_rtype", "f");
          items.add(fileObj);
        }
      }
      if (links != null && links.length() > 0) {
        for (int i = 0; i < links.length(); ++i) {
          JSONObject linkObj = links.getJSONObject(i);
          linkObj.put("_groupId", 1);
          linkObj.put("_group", "Resources");
          linkObj.put("_rtype", "l");
          items.add(linkObj);
        }

      }
      if (items.size() == 0) {
        // add the empty state
        JSONObject emptyObj = new JSONObject();
        emptyObj.put("_isempty", true);
        emptyObj.put("_groupId", 1);
        emptyObj.put("_group", "Resources");
        items.add(emptyObj);
      } else {
        // Sorted only when real rows exist; a lone placeholder needs no ordering.
        Collections.sort(items, new ItemOrderComparator());
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }


  /**
   * Attaches an empty argument bundle that this class never reads back.
   */
  public static SchoolResourcesFragment newInstance() {
    SchoolResourcesFragment fragment = new SchoolResourcesFragment();
    Bundle args = new Bundle();
    // pass values to fragment using this bundle
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Hides the teacher section and the spinner, then rebuilds the rows and binds them to the sticky
   * list. Nothing is bound when schoolData is null.
   */
  private void showResources(JSONObject schoolData) {
    View view = getView();
    ((SchoolDetailsActivity) getActivity()).bindSchool(view, schoolInfo);
    View teacherLayout = view.findViewById(R.id.teacher_list_layout);

    teacherLayout.setVisibility(View.GONE);
    resourceList = (StickyListHeadersListView)view.findViewById(R.id.listGrouped);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    if (progressBar == null) progressBar = (ProgressBar)view.findViewById(R.id.classdetails_spinner);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (schoolData != null) {
      files = schoolData.optJSONArray("fls");
      links = schoolData.optJSONArray("lnk");
      buildItems(files, links);
      ClassResourceAdapter adapter = new ClassResourceAdapter(getActivity(), items, true);
      resourceList.setAdapter(adapter);
      resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // If items is null, reloads the details from the store and rebuilds the rows before
          // indexing.
          if (items == null) {
            SchoolResourcesFragment.this.schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
            files = SchoolResourcesFragment.this.schoolData.optJSONArray("fls");
            links = SchoolResourcesFragment.this.schoolData.optJSONArray("lnk");
            buildItems(files, links);
          }

          JSONObject item = (JSONObject) items.get(i);
          // get the adapter and open this item for viewing
          if ("f".equals(item.optString("_rtype"))) {
            try {
              // Passes the "u" and "c" values to the download task; if either is missing, no
              // spinner is shown, the download is not started and the error is logged.
              String url = item.getString("u");
              String type = item.getString("c");
              // The spinner dialog is committed in its own transaction and then handed to the
              // download task.
              FragmentTransaction transaction = getFragmentManager().beginTransaction();
              SpinnerDialogFragment newFragment = SpinnerDialogFragment.newInstance(null, "Downloading");
              transaction.add(newFragment, "spinner");
              transaction.commit();
              new DownloadTask(newFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                  new String[]{url, type});

            } catch (JSONException je) {
              je.printStackTrace();
            }
          } else {
            try {
              Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse(item.getString("u")));
              startActivity(viewIntent);
            } catch (JSONException je) {
              je.printStackTrace();
            } catch (ActivityNotFoundException anfe) {
              Log.e("SchoolResourcesFragment", "no viewer for link", anfe);
            }
          }

        }
      });
    }
  }

  /**
   * Re-renders only from cached details and starts no load when they are missing.
   */
  @Override
  public void refresh() {
    schoolInfo = SchoolDetailsActivity.getSchool(getActivity());
    if (schoolInfo == null) return;

    schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
    if (schoolData != null) {
      showResources(schoolData);
    }

  }

  private class ResourcesLoadTask extends AsyncTask {
    /**
     * Checks the store up to 10 times with 500 ms sleeps in between, about 5 seconds at most. It
     * returns "success" once details exist and "unavailable" otherwise; the object itself is read
     * again in onSchoolLoaded.
     */
    protected String waitForSchool(String... params) {
      for (int i = 10; i > 0; i--) {
        JSONObject json = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
        if (json != null) return "success";
        try {
          Thread.sleep(500);
        } catch (Exception e) {
          Log.e("SchoolResourcesFragment", "error sleeping", e);
        }
      }
      return "unavailable";

    }

    /**
     * Runs on the main thread and returns if the fragment is detached. Otherwise it renders the
     * resources or shows the error dialog, which uses the connection message after an
     * "unavailable" result.
     */
    protected void onSchoolLoaded(String result) {
      if (getActivity() == null || getView() == null) return;
      schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
      if (schoolData != null) {
        showResources(schoolData);
      } else {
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

  @Override
  public void onResume() {
    super.onResume();
    schoolInfo = SchoolDetailsActivity.getSchool(getActivity());
    View view = getView();
    progressBar = (ProgressBar) view.findViewById(R.id.classdetails_spinner);

    dbHelper = new ApiClient(getActivity());
    // Without a school, the method returns after caching the spinner and starts no load task.
    if (schoolInfo == null) return;
    schoolData = SchoolStore.loadSchoolDetails(getActivity(), schoolInfo.optString("s"));
    if (schoolData != null) {
      showResources(schoolData);
    } else {
      // The empty parameter array is enough, since the task reads the schoolInfo field.
      ResourcesLoadTask schoolLoader = new ResourcesLoadTask();
      schoolLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
  }

  /**
   * Always inflates the plus layout, whatever the school type, and applies the light button style
   * to the same three buttons as the details screen.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_schooldetails_plus, container, false);

    Button btn = (com.brasato.widget.Button)view.findViewById(R.id.import_schedule_btn);
    ThemeColors.styleLightButton(btn);

    btn = (com.brasato.widget.Button)view.findViewById(R.id.subjects_layout);
    ThemeColors.styleLightButton(btn);

    btn = (com.brasato.widget.Button)view.findViewById(R.id.address_layout);
    ThemeColors.styleLightButton(btn);
    return view;
  }

}
