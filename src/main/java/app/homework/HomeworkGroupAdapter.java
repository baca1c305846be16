/*
 * Binds homework records, held as JSONObjects, to list rows and to sticky group headers. Inside
 * populateView, the row pipeline fills the text fields, repeat icon, class color bar and
 * attachment indicator, then applyStatusStyle colors the due date and sets or clears
 * strike-through. For repeating homework, advanceToNextInstance finds the first repeat date not
 * yet done, and updateRepeatingInfo writes derived keys such as _complete, _java_dd_key and
 * _due_status back into the record. formatDueDate and the styling read those keys later. Grouping
 * under headers uses a numeric field on each record whose name is groupType followed by "Id".
 */
package app.homework;

import app.planner.HomeworkStore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.R;

import app.common.AppUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    public LayoutInflater inflater;
    /**
     * Passed as forceDate for every row; it is set to false here, so rows are recycled and the
     * stored next-instance date is shown.
     */
    boolean showRepeatingDate;
    private ArrayList items;
    /**
     * Selects header behavior: "_cg" labels headers with the record's own _cg text, while any
     * other value, suffixed with "Id", names the record field holding the header id.
     */
    private String groupType;

    public HomeworkGroupAdapter(Context context, String groupType, ArrayList items)
    {
        inflater = LayoutInflater.from(context);
        this.items=items;
        showRepeatingDate = false;
        this.groupType = groupType;
    }

    /**
     * Returns true when currentInstanceDate equals any entry of cd once that entry's dashes are
     * removed, so the key must be dash-free; for example an entry "12-34" matches "1234". A null
     * key or null array gives false.
     */
    public static boolean isInstanceComplete(JSONObject rec, String currentInstanceDate, JSONArray cd)
    {
        if (App.debugLogging) Log.d("HomeworkGroupsListIte", "Entering isInstanceComplete:"+currentInstanceDate);
        if (currentInstanceDate != null && cd != null)
        {
            for (int i=0; i < cd.length(); i++)
            {
                String c_date = cd.optString(i);
                // strip out the dashes
                c_date = c_date.replaceAll("-", "");
                if (currentInstanceDate.equals(c_date)) return true;
            }
        }
        return false;
    }

    public static String formatDueDate(Context context, JSONObject item, boolean showYearIfNeeded)
    {
        // Reads the derived _java_dd_key set by updateRepeatingInfo, so the text follows the
        // record's current instance rather than its raw "d" field.
        Date date2 = AppUtils.parseDate(item.optString("_java_dd_key"));
        if (showYearIfNeeded) return (String) AppUtils.formatWeekdayNoYear(context, date2);
        return (String) AppUtils.formatWeekdayMonthDay(context, date2);
    }

    public static View bindView(View view, LayoutInflater inflater, JSONObject item, boolean forceDate)
    {
        return populateView(view, inflater, item, forceDate, null);
    }

    /**
     * A fresh row is inflated when there is no view to recycle or forceDate is set; otherwise the
     * given view is refilled. A null item returns the view untouched.
     */
    public static View populateView(View view, LayoutInflater inflater, JSONObject item, boolean forceDate, String repeatingInstanceDate)
    {
        if (view == null || forceDate)
        {
            view = inflater.inflate(R.layout.homeworklistitem_general, null);
        }
        if (item != null)
        {
            TextView textView_classTitle = (TextView)view.findViewById(R.id.homeworkViewItem_type);
            TextView textView_title = (TextView)view.findViewById(R.id.homeworkViewItem_title);
            TextView textView_dueDate = (TextView)view.findViewById(R.id.homeworkViewItem_dueDate);
            TextView textView_className = (TextView)view.findViewById(R.id.homeworkViewItem_classTitle);
            textView_title.setText(item.optString("t"));
            textView_className.setText(item.optString("_class_title"));
            textView_classTitle.setText(item.optString("_type_disp"));
            // Default date text comes from the raw "d" field; repeating items replace it below.
            Date date2 = AppUtils.parseDateOrTime(item.optString("d"));
            String fmDate = (String) AppUtils.formatWeekdayMonthDay(view.getContext(),date2);
            com.brasato.widget.TextView repeatIcon = view.findViewById(R.id.imageView_repeatIconSpot);
            if (HomeworkUtils.isRepeating(item))
            {
                JSONObject rpt = item.optJSONObject("rpt");
                JSONArray cd = rpt.optJSONArray("cd");
                // With forceDate and an explicit instance date, the row shows that instance;
                // otherwise it shows the record's stored next-instance key through formatDueDate.
                if (forceDate && repeatingInstanceDate != null)
                    fmDate = (String) AppUtils.formatWeekdayMonthDay(view.getContext(), AppUtils.parseDate(repeatingInstanceDate));
                else fmDate = formatDueDate(view.getContext(), item, false);
                repeatIcon.setVisibility(View.VISIBLE);
            } else repeatIcon.setVisibility(View.GONE);

            // On wide layouts, an item with p equal to 2 gets a time of day appended, parsed from
            // "d" as hour then minute.
            if (AppUtils.isLargeScreenLandscape(view.getContext()) || view.getContext().getResources().getBoolean(R.bool.is_landscape_tablet))
            {
                if (item.optInt("p")==2)
                {
                    int[] hmpt = AppUtils.parseHourMinute(item.optString("d"));
                    fmDate += " " + AppUtils.formatTimeOfDay(view.getContext(), hmpt[0], hmpt[1]);
                }
            }

            // With forceDate on, a timed item (p equal to 2) shows only its time, replacing any
            // date text set above.
            if (forceDate)
            {
                if (item.optInt("p")==2)
                {
                    int[] hmpt = AppUtils.parseHourMinute(item.optString("d"));
                    fmDate =  "" + AppUtils.formatTimeOfDay(view.getContext(), hmpt[0], hmpt[1]);
                }
            }
            textView_dueDate.setText(fmDate);

            // Colors and strike-through are reapplied on every bind because recycled views keep
            // the previous row's paint state.
            styleItem(view,item);

            View lblColor = view.findViewById(R.id.view_label_left);
            // _class_color is stored without a leading hash; for example "FF0000" is parsed as
            // "#FF0000". A blank value hides the color bar.
            if (!AppUtils.isBlank(item.optString("_class_color")))
            {
                lblColor.setVisibility(View.VISIBLE);
                lblColor.setBackgroundColor(Color.parseColor("#" + item.optString("_class_color")));
            }
            else lblColor.setVisibility(View.GONE);

            ImageView attachments = (ImageView)view.findViewById(R.id.imageView_attachment_indicator);
            JSONArray repeatDates = item.optJSONArray("r");
            JSONArray fiArray = item.optJSONArray("fi");
            // The indicator shows when either the "r" or "fi" array is non-empty and is hidden
            // otherwise, so recycled rows do not keep it.
            if (repeatDates != null && repeatDates.length() > 0) attachments.setVisibility(View.VISIBLE);
            else if (fiArray != null && fiArray.length() > 0) attachments.setVisibility(View.VISIBLE);
            else attachments.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Expects the record to carry an "rpt" object and checks the instance against its "cd" array.
     */
    public static boolean isRepeatInstanceComplete(JSONObject record, String instanceDate)
    {
        JSONObject rpt = record.optJSONObject("rpt");
        JSONArray cd = rpt.optJSONArray("cd");
        return isInstanceComplete(record, instanceDate, cd);
    }

    public static void styleItem(View view, JSONObject item)
    {
        applyStatusStyle(view, item, null);
    }

    /**
     * Shared by styleItem and updateDisplayDate; a non-blank dateTextOverride replaces the
     * due-date text first. Colors are looked up on each call from the view's context.
     */
    private static void applyStatusStyle(View view, JSONObject item, String dateTextOverride)
    {
        int titleColor = view.getContext().getResources().getColor(R.color.homeworklistitem_title);
        int tertiaryColor = view.getContext().getResources().getColor(R.color.homeworklistitem_tertiarytext);
        int dueColor = view.getContext().getResources().getColor(R.color.homeworklistitem_due_soon);
        int upcomingColor = view.getContext().getResources().getColor(R.color.homeworklistitem_upcoming);
        int completeColor = view.getContext().getResources().getColor(R.color.homeworklistitem_complete);

        TextView textView_title = (TextView)view.findViewById(R.id.homeworkViewItem_title);
        TextView textView_dueDate = (TextView)view.findViewById(R.id.homeworkViewItem_dueDate);

        if (!AppUtils.isBlank(dateTextOverride)) textView_dueDate.setText(dateTextOverride);

        textView_title.setTextColor(titleColor);
        TextView textView_classTitle = (TextView) view.findViewById(R.id.homeworkViewItem_type);
        TextView textView_className = (TextView) view.findViewById(R.id.homeworkViewItem_classTitle);
        textView_classTitle.setTextColor(tertiaryColor);
        textView_className.setTextColor(tertiaryColor);

        String ds = item.optString("_due_status");
        // An item counts as complete when "s" is 2 (a missing "s" counts as 1) or the derived
        // _complete flag is true.
        if (item.optInt("s", 1) == 2 || item.optBoolean("_complete"))
        {
            // completed items
            textView_dueDate.setTextColor(completeColor);
            textView_title.setPaintFlags(textView_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView_dueDate.setPaintFlags(textView_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView_className.setPaintFlags(textView_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textView_classTitle.setPaintFlags(textView_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            // For open items the due-date color follows _due_status: "due", "upcoming", or the
            // title color for any other value, including empty. Strike-through is then cleared on
            // all four texts.
            if (ds.equals("due")) textView_dueDate.setTextColor(dueColor);
            else if (ds.equals("upcoming")) textView_dueDate.setTextColor(upcomingColor);
            else textView_dueDate.setTextColor(titleColor);
            textView_title.setPaintFlags(textView_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textView_dueDate.setPaintFlags(textView_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textView_className.setPaintFlags(textView_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textView_classTitle.setPaintFlags(textView_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    /**
     * Updates only the date text and styling of an already bound row from the record's derived
     * fields, adding the same wide-screen time suffix that populateView uses.
     */
    public static void updateDisplayDate(View view, JSONObject item)
    {
        String dueDate = formatDueDate(view.getContext(), item, false);
        if (AppUtils.isLargeScreenLandscape(view.getContext()) || view.getContext().getResources().getBoolean(R.bool.is_landscape_tablet))
        {
            if (item.optInt("p")==2)
            {
                int[] hmpt = AppUtils.parseHourMinute(item.optString("d"));
                dueDate += " " + AppUtils.formatTimeOfDay(view.getContext(), hmpt[0], hmpt[1]);
            }
        }
        applyStatusStyle(view, item, dueDate);
    }

    public static void setRepeatingInstance(JSONObject item, String ci)
    {
        updateRepeatingInfo(item,null,ci);
    }

    /**
     * Writes the derived fields for instance ci into item. For a timed item (p equal to 2), the
     * due moment is ci combined with the hour and minute from "d"; otherwise ci is parsed as a UTC
     * date. The day key and due status come from that moment. A JSONException is only printed, and
     * fields written before it stay set.
     */
    public static void updateRepeatingInfo(JSONObject item, JSONArray cd, String ci)
    {
        if (App.debugLogging) Log.d("HomeworkGroupsListIte", "Entering updateHwkWithRepeatingInfo:"+item.opt("i"));
        if (cd == null)
        {
            JSONObject rpt = item.optJSONObject("rpt");
            if (rpt != null) cd = rpt.optJSONArray("cd");
        }

        try
        {
            item.put("_complete", HomeworkUtils.isDoneForDate(item,ci));

            Date date2=null;
            if (item.optInt("p")==2)
            {
                Calendar fd = AppUtils.parseDateTimeWithTime(ci,AppUtils.parseHourMinute(item.optString("d")));
                date2=fd.getTime();
                item.put("_java_dd_tm",fd.getTimeInMillis());
                item.put("_java_dd_key",HomeworkStore.dayKeyFormat.format(fd.getTimeInMillis()));
            }
            else
            {
                date2 = AppUtils.parseUtcDate(ci);
                item.put("_java_dd_tm",date2.getTime());
                item.put("_java_dd_key",HomeworkStore.dayKeyFormat.format(date2));
            }
            item.put("_due_status", HomeworkStore.getDueStatusForMillis(item,date2.getTime()));
            item.put("_next_repeating_instance_due", ci);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Walks the repeat dates in order and takes the first that is not done, writes that instance's
     * derived fields into item, and returns its key. If every date is done, it returns
     * formatDateCompact(null) and leaves item unchanged.
     */
    private static String advanceToNextInstance(Context context, JSONObject item, JSONArray cd, boolean showYearIfNeeded)
    {
        if (App.debugLogging) Log.d("HomeworkGroupsListIte", "Entering updateRepeatingItemInfoAndGetDateKey:"+item.opt("i"));
        if (cd == null)
        {
            JSONObject rpt = item.optJSONObject("rpt");
            cd = rpt.optJSONArray("cd");
        }
        String[] repeatingInstances = HomeworkUtils.getRepeatDates(item);
        for (int k=0;k<repeatingInstances.length;k++)
        {
            String ci = repeatingInstances[k];
            if (!HomeworkUtils.isDoneForDate(item,ci))
            {
                updateRepeatingInfo(item,cd,ci);
                return ci;
            }
        }
        return AppUtils.formatDateCompact(null);
    }

    /**
     * Changes item as a side effect, because it advances the record to its next open instance.
     */
    public static String getNextInstanceKey(JSONObject item)
    {
        return advanceToNextInstance(null, item, null, false);
    }

    public static String getNextDisplayDate(Context context, JSONObject item, JSONArray cd)
    {
        return formatNextInstanceDate(context, item, cd, false);
    }

    /**
     * Advances the record first, then formats the returned key; showYearIfNeeded selects the
     * weekday format without a year.
     */
    public static String formatNextInstanceDate(Context context, JSONObject item, JSONArray cd, boolean showYearIfNeeded)
    {
        String nextInstanceKey = advanceToNextInstance(context, item, cd, showYearIfNeeded);
        if (showYearIfNeeded) return (String) AppUtils.formatWeekdayNoYear(context, AppUtils.parseDate(nextInstanceKey));
        return (String) AppUtils.formatWeekdayMonthDay(context, AppUtils.parseDate(nextInstanceKey));
    }

    @Override
    public long getHeaderId(int i)
    {
        long p = 0;
        try
        {
            JSONObject item = (JSONObject) items.get(i);
            String idStr = groupType+"Id";
            p = item.getLong(idStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return p;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent)
    {
        // Header views are recycled through a ViewHolder tag, so theme colors are applied only
        // when a header is first inflated.
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.homeworkgrouplistitem_displaytext, null);
            holder.label = (TextView) convertView.findViewById(R.id.textView_grouptitle);
            holder.label.setTextColor(com.renlavel.ui.ThemeColors.getPrimaryColor(convertView.getContext()));

            ViewGroup vg = convertView.findViewById(R.id.linearLayout_childpart);
            vg.setBackgroundColor(com.renlavel.ui.ThemeColors.getLightBackgroundColor(convertView.getContext()));

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // "_cg" groups use the record's own text as the label; other groups map the numeric header
        // id to a label.
        if (groupType.equals("_cg"))
        {
            JSONObject record = (JSONObject)items.get(i);
            holder.label.setText(record.optString("_cg"));
        }
        else holder.label.setText(HomeworkLabels.getFilterLabel(getHeaderId(i),groupType));

        return convertView;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows.
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the item id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        JSONObject item = (JSONObject)items.get(i);
        View view = HomeworkGroupAdapter.bindView(convertView, inflater, item, showRepeatingDate);
        // Only the last row shows its bottom line. Recycled views are reset to hide it.
        if (items != null && i+1==items.size())
        {
            view.findViewWithTag("bottomline").setVisibility(View.VISIBLE);
        }
        else view.findViewWithTag("bottomline").setVisibility(View.GONE);
        return view;
    }

    class ViewHolder
    {
        TextView label;
    }
}
