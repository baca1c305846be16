package com.renlavel.announcements;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.db.MyHwStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for announcement JSON objects. The list it is given is also kept as a field and read
 * directly in getView.
 */
public class AnnouncementListItemAdapter extends ArrayAdapter<JSONObject> {

    private ArrayList<JSONObject> items;
    private Context context;
    private boolean showClass;

    public AnnouncementListItemAdapter(Context context, int textViewResourceId,
            ArrayList<JSONObject> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        // The three-argument constructor always shows the class name.
        showClass = true;
    }
    
    public AnnouncementListItemAdapter(Context context, int textViewResourceId,
            ArrayList<JSONObject> items, boolean showClass) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        this.showClass = showClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when there is no view to recycle, so drawResourceView has
            // to reset the visibility of every view it touches on each call.
            v = vi.inflate(R.layout.announcement_list_item, null);
        }
        JSONObject o = (JSONObject) items.get(position);
        drawResourceView(v, o, showClass);
        return v;
    }

    /**
     * This runs inside a try block because a NoSuchMethodError on an older API level is caught and
     * ignored; the WebView then keeps its default layer type.
     */
    @TargetApi(11)
    protected static void configureLayerType(WebView webView) {
        try {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError e) {
        }
    }

    /**
     * Draws a single row. A null object leaves the view as it is; an object flagged "_isempty"
     * shows the "no announcements" text and hides the date and class.
     */
    public static void drawResourceView(View v, JSONObject o,
            boolean shouldShowClass) {
        if (o != null) {
            Context context = v.getContext();
            WebView text = (WebView) v.findViewWithTag("announcement_text");
            TextView datetime = (TextView) v
                    .findViewWithTag("announcementDateTm");
            final TextView classname = (TextView) v.findViewById(R.id.className);

            text.setWebViewClient(new EmbeddedWebViewClient());
            configureLayerType(text);
            text.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            text.getSettings().setRenderPriority(
                    WebSettings.RenderPriority.HIGH);
            if (o.optBoolean("_isempty")) {
                String html = BrasatoUtils.getStandardWebViewString(context,
                        context.getText(R.string.school_no_announcements)
                                .toString());
                text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                text.setWebViewClient(new EmbeddedWebViewClient());
                datetime.setVisibility(View.GONE);
                classname.setVisibility(View.GONE);
            } else {
                datetime.setVisibility(View.VISIBLE);
                ImageView unread_icon = (ImageView) v
                        .findViewWithTag("unread_icon");
                // The "r" flag marks an announcement as read, and only unread items show the icon.
                if (o.optBoolean("r")) {
                    unread_icon.setVisibility(View.GONE);
                } else {
                    unread_icon.setVisibility(View.VISIBLE);
                }
                String html = BrasatoUtils.getStandardWebViewString(context,
                        o.optString("th"));
                text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


                Date dt = BrasatoUtils.getLocalFromStorage(o
                        .optString("c"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                datetime.setText(BrasatoUtils.getLongDateFormatNoDayWithYear(
                        v.getContext(), dt)
                        + ", "
                        + BrasatoUtils.getUserPrefTime(v.getContext(),
                                cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE)));

                if (shouldShowClass) {
                    JSONArray classids = o.optJSONArray("k");
                    if (classids != null) {
                        classname.setVisibility(View.GONE);
                        // show the first class that still exists locally
                        for (int i = 0; i < classids.length(); i++) {
                            String id = classids.optString(i);
                            JSONObject clz = MyHwStore.getClassById(context, id);
                            if (clz == null) {
                                continue;
                            }
                            classname.setVisibility(View.VISIBLE);
                            classname.setText(clz.optString("t"));
                            classname.setTag(id);
                            classname.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The class id is read from the tag when the click happens and
                                    // looked up again, because the class may have been removed
                                    // after the row was drawn.
                                    String classid = (String) v.getTag();
                                    JSONObject clz = MyHwStore.getClassById(v.getContext(), classid);
                                    if (clz != null) {
                                        ClassesActivity.selectedClassId = classid;
                                        NavDialogUtils.openTeacherClass((FragmentActivity) v.getContext(), classid);
                                    }
                                }
                            });
                            break;
                        }
                        // An empty id array hides the label, while a missing array is handled in
                        // the else branch below.
                        if (classids.length() == 0) {
                            classname.setVisibility(View.GONE);
                        }
                    } else {
                        classname.setVisibility(View.GONE);
                    }
                } else {
                    classname.setVisibility(View.GONE);
                }

            }
        }
    }
}
