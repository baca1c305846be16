/*
 * Adapts a list of JSON items into rows and sticky headers for a list of calendar days. Items are
 * grouped by "_groupId", and each header shows the item's "_group" text. getView picks a row kind
 * from each item's flags. Items in group 1 become empty, event or homework rows, the homework rows
 * coming from HomeworkGroupAdapter with filterKey. Items in other groups become empty, prompt,
 * event or class-schedule rows, the class-schedule rows coming from ClassScheduleRowBinder.
 * bindEventRow is static and shared by both paths.
 */
package app.schedule;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.renlavel.ui.UIUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import app.common.AppUtils;
import app.homework.HomeworkGroupAdapter;
import app.homework.HomeworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDayListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
  public LayoutInflater inflater;
  /**
   * The list is expected to hold JSONObject entries. getCount treats null as empty, but getItem,
   * getHeaderId and getView index into it directly.
   */
  private ArrayList items;
  /**
   * Passed unchanged to HomeworkGroupAdapter.populateView for homework rows in group 1.
   */
  String filterKey;

  public CalendarDayListItemAdapter(Context paramContext, ArrayList paramArrayList, String paramString)
  {
    this.inflater = LayoutInflater.from(paramContext);
    this.items = paramArrayList;
    this.filterKey = paramString;
  }

  /**
   * Always inflates a new row and ignores paramView. The title comes from "t". The subtitle text
   * depends first on the item's default type, then on "p". A non-blank type other than the three
   * handled here leaves the subtitle text unset.
   */
  public static View bindEventRow(View paramView, LayoutInflater paramLayoutInflater, JSONObject paramJSONObject)
  {
    View localView1 = paramLayoutInflater.inflate(2131492959, null);
    LinearLayout localLinearLayout = (LinearLayout)localView1.findViewById(2131296489);
    ((TextView)localLinearLayout.findViewById(2131296488)).setText(paramJSONObject.optString("t"));
    // The subtitle view is styled here, before the branches below, so it has the accent color and
    // small size in every case.
    TextView localTextView = (TextView)localView1.findViewById(2131297014);
    localTextView.setTextColor(com.renlavel.ui.ThemeColors.getAccentColor(localLinearLayout.getContext()));
    localTextView.setTextSize(12.0F);
    // The extra indicator starts hidden in the layout and is shown only for repeating items.
    if (HomeworkUtils.isRepeating(paramJSONObject))
    {
      TextView localTextView2 = (TextView)localView1.findViewById(2131296978);
      localTextView2.setVisibility(View.VISIBLE);
      localTextView2.setTextColor(com.renlavel.ui.ThemeColors.getAccentColor(localLinearLayout.getContext()));
    }
    String str = EnsureNoSchoolActivity.defaultType(paramJSONObject);
    if (!AppUtils.isBlank(str))
    {
      // parseHourMinute returns an int array, read here as [hour, minute]. The time for an early
      // release comes from "d", and the time for a late start comes from "et".
      if ("noschoolday".equals(str))
      {
        localTextView.setText(AppUtils.formatWeekdayNoYear(localView1.getContext(), AppUtils.parseUtcDate(paramJSONObject.optString("d"))));
      }
      else if ("earlyrelease".equals(str))
      {
        int[] arrayOfInt2 = AppUtils.parseHourMinute(paramJSONObject.optString("d"));
        Context localContext1 = localView1.getContext();
        int k = arrayOfInt2[0];
        int m = arrayOfInt2[1];
        localTextView.setText(AppUtils.formatTimeOfDay(localContext1, k, m));
      }
      else if ("latestart".equals(str))
      {
        int[] arrayOfInt1 = AppUtils.parseHourMinute(paramJSONObject.optString("et"));
        Context localContext = localView1.getContext();
        int i = arrayOfInt1[0];
        int j = arrayOfInt1[1];
        localTextView.setText(AppUtils.formatTimeOfDay(localContext, i, j));
      }
    }
    else if (paramJSONObject.optInt("p", 1) == 2)
    {
      // When "p" is 2 the row shows a time taken from "d". When "p" is missing it defaults to 1,
      // which falls through to the date display. For example, if "d" gives [9, 30] and "et" gives
      // [10, 15], the text is the formatted 9:30, then " - ", then the formatted 10:15.
      int[] arrayOfInt3 = AppUtils.parseHourMinute(paramJSONObject.optString("d"));
      if (!AppUtils.isEmptyField(paramJSONObject, "et"))
      {
        int[] arrayOfInt4 = AppUtils.parseHourMinute(paramJSONObject.optString("et"));
        Context localContext4 = localView1.getContext();
        int n = arrayOfInt3[0];
        int i1 = arrayOfInt3[1];
        Context localContext5 = localView1.getContext();
        int i2 = arrayOfInt4[0];
        int i3 = arrayOfInt4[1];
        String str3 = AppUtils.formatTimeOfDay(localContext4, n, i1) + " - " + AppUtils.formatTimeOfDay(localContext5, i2, i3);
        localTextView.setText(str3);
      }
      else
      {
        Context localContext3 = localView1.getContext();
        int i4 = arrayOfInt3[0];
        int i5 = arrayOfInt3[1];
        localTextView.setText(AppUtils.formatTimeOfDay(localContext3, i4, i5));
      }
    }
    else
    {
      // Not a special type and not p == 2, so "d" is shown as a weekday date without the year.
      localTextView.setText(AppUtils.formatWeekdayNoYear(localView1.getContext(), AppUtils.parseUtcDate(paramJSONObject.optString("d"))));
    }
    return localView1;
  }

  @Override
  public long getHeaderId(int paramInt)
  {
    try
    {
      // getLong throws when "_groupId" is missing or not numeric. That case is logged below and
      // all such items share header id 0.
      long l = ((JSONObject)this.items.get(paramInt)).getLong("_groupId");
      return l;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      if (App.debugLogging) {
        Log.d("CalendarDayListItemAdap", "falling " + paramInt + " through:" + ((JSONObject)this.items.get(paramInt)).optString("t"));
      }
    }
    return 0L;
  }

  @Override
  public View getHeaderView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A new header is inflated on every call, and the recycled paramView is ignored. A missing
    // "_group" gives empty header text.
    View localView = this.inflater.inflate(2131492987, null);
    TextView localTextView = (TextView)localView.findViewById(2131296700);
    localTextView.setTextColor(com.renlavel.ui.ThemeColors.getPrimaryColor(localView.getContext()));
    ((ViewGroup)localView.findViewById(2131296701)).setBackgroundColor(com.renlavel.ui.ThemeColors.getLightBackgroundColor(localView.getContext()));
    localTextView.setText(((JSONObject)this.items.get(paramInt)).optString("_group"));
    return localView;
  }

  @Override
  public int getCount()
  {
    if (this.items != null) {
      return this.items.size();
    }
    return 0;
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    // The position doubles as the id, so ids are not stable across changes to the list.
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Starts from the recycled view only so that a null item returns it unchanged. Every other
    // branch inflates a new row.
    View localView = paramView;
    JSONObject localJSONObject = (JSONObject)this.items.get(paramInt);
    if (localJSONObject != null)
    {
      // Items in group 1 only ever take one of three forms: an empty row, an event row, or a
      // homework row. The prompt rows below are never shown for group 1.
      if (localJSONObject.optLong("_groupId") == 1L)
      {
        if (localJSONObject.optBoolean("_isempty"))
        {
          localView = this.inflater.inflate(2131492967, null);
        }
        else if (localJSONObject.optBoolean("_isEvent"))
        {
          localView = bindEventRow(localView, this.inflater, localJSONObject);
        }
        else
        {
          localView = HomeworkGroupAdapter.populateView(null, this.inflater, localJSONObject, true, this.filterKey);
        }
      }
      else if (localJSONObject.optBoolean("_isempty"))
      {
        // The branch order matters: "_isempty" wins over the prompts, and the prompts win over
        // "_isEvent". optString returns "" for a missing key, which is why the prompt checks
        // compare against "".
        localView = this.inflater.inflate(2131492933, null);
        ((ViewGroup)localView).addView(UIUtils.createDivider(localView.getContext()));
      }
      else if (!"".equals(localJSONObject.optString("_notthisblockday")))
      {
        localView = this.inflater.inflate(2131492933, null);
        ((TextView)localView.findViewWithTag("txtcontent")).setText("Not a '" + localJSONObject.optString("_notthisblockday") + "' day?  Change it...");
        ((ViewGroup)localView).addView(UIUtils.createDivider(localView.getContext()));
      }
      else if (!"".equals(localJSONObject.optString("_notthisweek")))
      {
        localView = this.inflater.inflate(2131492933, null);
        ((TextView)localView.findViewWithTag("txtcontent")).setText("Not week " + localJSONObject.optString("_notthisweek") + "?  Change it...");
        ((ViewGroup)localView).addView(UIUtils.createDivider(localView.getContext()));
      }
      else if (localJSONObject.optBoolean("_isEvent"))
      {
        localView = bindEventRow(localView, this.inflater, localJSONObject);
        // The "bottomline" view is shown only on the final row. For example, with 5 items,
        // position 4 shows it because 4 + 1 == 5.
        if ((this.items != null) && (paramInt + 1 == this.items.size())) {
          localView.findViewWithTag("bottomline").setVisibility(View.VISIBLE);
        }
      }
      else
      {
        localView = ClassScheduleRowBinder.bindEventRow(null, this.inflater, localJSONObject);
        if ((this.items != null) && (paramInt + 1 == this.items.size())) {
          localView.findViewWithTag("bottomline").setVisibility(View.VISIBLE);
        }
      }
    }
    return localView;
  }
}
