/*
 * Builds the row view for one class-schedule JSON entry: a title from "_t", a color bar from
 * "_class_color", a text line built from "_r" and "_b", and schedule views added by BlockLabels.
 * Each schedule kind wraps the single entry in a one-week object, {"w": 1, "w1": [entry]}, before
 * handing it over. The class is abstract and only its static helpers are used.
 * CalendarDayListItemAdapter calls bindEventRow from here.
 */
package app.schedule;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import app.common.AppUtils;

import classes.ui.BlockLabels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClassScheduleRowBinder extends BaseAdapter implements StickyListHeadersAdapter
{
  /**
   * Returns paramView untouched only when the JSON is null. Otherwise it returns a newly inflated
   * row. paramBoolean picks the BlockLabels variants that also show days.
   */
  private static View bindRow(View paramView, LayoutInflater paramLayoutInflater, JSONObject paramJSONObject, boolean paramBoolean)
  {
    View localView5 = paramView;
    if (paramJSONObject != null)
    {
      CheckableFrameLayout localCheckableFrameLayout = (CheckableFrameLayout)paramLayoutInflater.inflate(2131492923, null);
      LinearLayout localLinearLayout1 = (LinearLayout)localCheckableFrameLayout.findViewById(2131296489);
      TextView localTextView = (TextView)localLinearLayout1.findViewById(2131296488);
      String str1 = paramJSONObject.optString("_t");
      localTextView.setText(str1);
      View localView10 = localCheckableFrameLayout.findViewById(2131296500);
      // "_class_color" gets "#" prepended before parsing. A value that Color.parseColor rejects
      // raises IllegalArgumentException out of this method, because only JSONException is caught
      // below. A blank value clears the bar to transparent (0).
      if (!AppUtils.isBlank(paramJSONObject.optString("_class_color")))
      {
        String str2 = paramJSONObject.optString("_class_color");
        int i = Color.parseColor("#" + str2);
        localView10.setBackgroundColor(i);
      }
      else
      {
        localView10.setBackgroundColor(0);
      }
      String str3 = paramJSONObject.optString("_r");
      String str4 = paramJSONObject.optString("_b");
      // The text line is shown when either value is non-empty. Otherwise it keeps the visibility
      // it has in the layout.
      if ((!"".equals(str3)) || (!"".equals(str4)))
      {
        LinearLayout localLinearLayout2 = (LinearLayout)localCheckableFrameLayout.findViewById(2131296772);
        localLinearLayout2.setVisibility(View.VISIBLE);
        TextView localTextView2 = (TextView)localLinearLayout2.findViewById(2131296483);
        CharSequence localCharSequence = buildTimeText(paramJSONObject);
        localTextView2.setText(localCharSequence);
      }
      try
      {
        // The three flags are independent. An entry with several of them set gets each schedule
        // view appended into the title container, in this order: time, block, period.
        if (paramJSONObject.optBoolean("_timeschedforday"))
        {
          JSONArray localJSONArray2 = new JSONArray();
          localJSONArray2.put(paramJSONObject);
          JSONObject localJSONObject4 = new JSONObject();
          localJSONObject4.put("w", 1);
          localJSONObject4.put("w1", localJSONArray2);
          if (paramBoolean) {
            BlockLabels.addScheduleWithDays(localCheckableFrameLayout.getContext(), localLinearLayout1, null, localJSONObject4, paramLayoutInflater, false);
          } else {
            BlockLabels.addScheduleTimes(localCheckableFrameLayout.getContext(), localLinearLayout1, null, localJSONObject4, paramLayoutInflater, false);
          }
        }
        if (paramJSONObject.optBoolean("_blockschedforday"))
        {
          JSONArray localJSONArray1 = new JSONArray();
          localJSONArray1.put(paramJSONObject);
          if (App.debugLogging) {
            String str7 = "rendering " + localJSONArray1.length() + "schedules";
            Log.d("ClassSchedulesListItemAdapter", str7);
          }
          View localView7 = BlockLabels.createBlockSchedule(null, localJSONArray1, paramLayoutInflater, false);
          localLinearLayout1.addView(localView7);
        }
        if (paramJSONObject.optBoolean("_periodschedforday"))
        {
          JSONArray localJSONArray3 = new JSONArray();
          localJSONArray3.put(paramJSONObject);
          JSONObject localJSONObject7 = new JSONObject();
          localJSONObject7.put("w", 1);
          localJSONObject7.put("w1", localJSONArray3);
          if (paramBoolean) {
            BlockLabels.addScheduleWithPeriodsAndDays(localCheckableFrameLayout.getContext(), localLinearLayout1, null, localJSONObject7, paramLayoutInflater, false);
          } else {
            BlockLabels.addScheduleWithPeriods(localCheckableFrameLayout.getContext(), localLinearLayout1, null, localJSONObject7, paramLayoutInflater, false);
          }
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      // A JSONException from building the wrapper objects is only printed. The row is still
      // returned, holding whatever views were added before the failure.
      localView5 = localCheckableFrameLayout;
    }
    return localView5;
  }

  /**
   * Always passes false, so rows built through this entry point use the variants without days.
   */
  public static View bindEventRow(View paramView, LayoutInflater paramLayoutInflater, JSONObject paramJSONObject)
  {
    return bindRow(paramView, paramLayoutInflater, paramJSONObject, false);
  }

  /**
   * Examples: "_r" = "A" and "_b" = "B" gives "A\nB". Only "_b" = "B" gives "B". Both missing
   * gives "".
   */
  public static CharSequence buildTimeText(JSONObject paramJSONObject)
  {
    String str = paramJSONObject.optString("_r");
    String str3 = paramJSONObject.optString("_b");
    String str4 = "";
    if ((str != null) || (str3 != null))
    {
      String str2 = "" + str;
      // Put the two values on separate lines only when both are present.
      str4 = ((!"".equals(str)) && (!"".equals(str3)) ? str2 + "\n" : str2) + str3;
    }
    return str4;
  }
}
