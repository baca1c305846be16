/*
 * Adapter that fills announcement rows from JSON objects. getView reuses or inflates an
 * announcement_row view and passes the item to the static bindView, which any view with the same
 * tags and ids can also use. bindView renders the text as HTML in a WebView. It shows either a
 * placeholder for an "_isempty" entry, or the date, the unread icon and the first known class
 * name. Last, it shows a "View Pass" label when "hp_id" is set. Tapping the class name opens that
 * class's details, and tapping the label starts a screen chosen by the device's size.
 */
package ui.announcements;

import app.planner.HomeworkStore;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.events.ViewEventActivity;
import com.renlavel.events.ViewEventDialogActivity;

import app.common.ExternalLinkWebViewClient;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRowAdapter extends ArrayAdapter {

    /**
     * The same list handed to ArrayAdapter; getView reads rows from it by position.
     */
    private ArrayList items;
    /**
     * When false, bindView hides the class name on every row.
     */
    private boolean showClasses;
    private Context context;

    /**
     * This constructor always shows class names.
     */
    public ClassRowAdapter(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        showClasses = true;
    }

    public ClassRowAdapter(Context context, int textViewResourceId, ArrayList items, boolean showClasses) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        this.showClasses = showClasses;
    }

    /**
     * setLayerType may be missing on older platform levels, and catching NoSuchMethodError lets
     * binding go on with the view's default layer.
     */
    protected static void useSoftwareLayer(WebView v) {
        try {

            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } catch (NoSuchMethodError e) {

        }
    }

    /**
     * v must hold a WebView tagged "announcement_text", a TextView tagged "announcementDateTm",
     * and views with ids class_name and broadcast_label; non-placeholder rows also need an
     * "unread_icon" ImageView. A null ann leaves the view as it is, including content left from a
     * recycled row.
     */
    public static void bindView(View v, final JSONObject ann, boolean showClasses) {

        if (ann != null) {

            Context context = v.getContext();
            WebView txText = (WebView) v.findViewWithTag("announcement_text");
            TextView txDate = (TextView) v.findViewWithTag("announcementDateTm");
            TextView txClassName = (TextView) v.findViewById(R.id.class_name);
            txText.setWebViewClient(new ExternalLinkWebViewClient());
            useSoftwareLayer(txText);
            txText.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            txText.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // optBoolean treats a missing key as false, so only entries that mark "_isempty" true
            // get the placeholder text.
            if (ann.optBoolean("_isempty")) {
                String html = AppUtils.wrapHtmlAltColor(context, context.getText(R.string.no_new_messages).toString());
                txText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                txText.setWebViewClient(new ExternalLinkWebViewClient());
                txDate.setVisibility(View.GONE);
                txClassName.setVisibility(View.GONE);

            } else {

                txDate.setVisibility(View.VISIBLE);

                ImageView unreadIcon = (ImageView) v.findViewWithTag("unread_icon");
                // A missing "r" counts as unread, so the icon is shown.
                if (ann.optBoolean("r")) {
                    //If message is read
                    unreadIcon.setVisibility(View.GONE);
                } else {
                    //If message is unread
                    unreadIcon.setVisibility(View.VISIBLE);
                }

                // A missing "th" gives an empty string, which is still wrapped and loaded.
                String html = AppUtils.wrapHtmlAltColor(context, ann.optString("th"));
                txText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                Date d = AppUtils.parseUtcDate(ann.optString("c"));
                // Calendar.getInstance() uses the device's default time zone, so the hour and
                // minute are read as local time from the parsed Date.
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                // The text is the formatted date, then ", ", then the time of day built from that
                // hour and minute.
                txDate.setText(AppUtils.formatMonthDayYearAgain(v.getContext(), d)
                        + ", " + AppUtils.formatTimeOfDay(v.getContext(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));


                if (showClasses) {

                    // "k" holds class ids. The name is hidden first and shown for the first id
                    // that HomeworkStore resolves, then the labeled break ends the loop. For
                    // example, with ["x","y"] where only "y" is known, y's "t" title is shown; if
                    // no id resolves, the name stays hidden.
                    JSONArray ids = ann.optJSONArray("k");
                    if (ids != null) {
                        txClassName.setVisibility(View.GONE);
                        class_id_loop:
                        for (int idIdx = 0; idIdx < ids.length(); idIdx++) {
                            String cid = ids.optString(idIdx);
                            JSONObject clazz = HomeworkStore.getClassById(context, cid);

                            if (clazz != null) {
                                txClassName.setVisibility(View.VISIBLE);
                                txClassName.setText(clazz.optString("t"));
                                // The id goes in the view's tag so the click handler reads it when
                                // tapped, not from the loop.
                                txClassName.setTag(cid);

                                txClassName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String clsId = (String) v.getTag();
                                        // The class is looked up again at click time, so a class
                                        // that can no longer be found makes the tap do nothing.
                                        JSONObject clazz = HomeworkStore.getClassById(v.getContext(), clsId);

                                        if (clazz != null) {
                                            // Sets the static ClassesActivity.joinClassId before
                                            // navigating; the cast needs the view's context to be
                                            // a FragmentActivity.
                                            ClassesActivity.joinClassId = clsId;
                                            ActivityNavigator.openTeacherClassDetails((FragmentActivity) v.getContext(), clsId);
                                        }

                                    }
                                });
                                break class_id_loop;
                            }
                        }
                        if (ids.length() == 0) {
                            txClassName.setVisibility(View.GONE);
                        }
                    } else {
                        txClassName.setVisibility(View.GONE);
                    }

                } else {
                    txClassName.setVisibility(View.GONE);
                }
            }

            TextView broadcastLabel = (TextView) v.findViewById(R.id.broadcast_label);
            // The label appears only when "hp_id" is present and AppUtils.isEmptyField says it is
            // not empty; this check also runs for placeholder rows.
            if (ann.has("hp_id") && !AppUtils.isEmptyField(ann, "hp_id")) {
                broadcastLabel.setText("View Pass");
                broadcastLabel.setTag(ann.optString("hp_id"));

                broadcastLabel.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // The pass id comes from the tag set at bind time,
                                                          // so a recycled label always opens its current row's
                                                          // pass.
                                                          String passId = (String) v.getTag();

                                                          Intent intent;
                                                          // Large screens in landscape open
                                                          // ViewEventDialogActivity, others ViewEventActivity;
                                                          // both get the pass id under the extra "id".
                                                          if (AppUtils.isLargeScreenLandscape(v.getContext())) {
                                                              intent = new Intent(v.getContext(), ViewEventDialogActivity.class);
                                                          } else {
                                                              intent = new Intent(v.getContext(), ViewEventActivity.class);
                                                          }
                                                          intent.putExtra("id", passId);

                                                          v.getContext().startActivity(intent);

                                                      }
                                                  }
                );
                broadcastLabel.setVisibility(View.VISIBLE);
            } else {
                broadcastLabel.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled convertView is rebound fully; only a null one causes a new row to be
        // inflated, with no parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.announcement_row, null);
        }
        // Items must be JSONObject, or this cast throws ClassCastException.
        JSONObject ann = (JSONObject) items.get(position);

        bindView(v, ann, this.showClasses);


        return v;
    }

}
