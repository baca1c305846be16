/*
 * Feeds a sticky-header list with class resources, each a JSONObject whose "_groupId" picks both
 * its header and how its row is drawn. Group 1 rows are files showing name, optional date, size
 * and an icon chosen from the "c" type; any other group is drawn as a link with an optional date
 * and an icon chosen from the "u" host. An item flagged "_isempty" becomes a placeholder row,
 * drawn as HTML in a WebView or as plain text depending on useWebEmpty. bindResourceView,
 * getCategoryIcon, getUrlIcon and formatFileSize are static and use no adapter state.
 */
package app.classes.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import app.common.AppUtils;
import app.common.ExternalLinkWebViewClient;
import app.resources.FileIcons;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassResourceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Passed as the third argument of bindResourceView for every row; it starts false, which picks
     * the plain-text placeholder.
     */
    boolean useWebEmpty = false;
    public LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list reference, so changes the caller makes show up the next
     * time the list redraws.
     */
    protected ArrayList items;

    /**
     * Caches the header's title view in the view tag so a reused header skips findViewById.
     */
    class GroupHolder {
        TextView titleView;

        GroupHolder() {
        }
    }

    public ClassResourceAdapter(Context context, ArrayList arrayList) {
        this.inflater = LayoutInflater.from(context);
        this.items = arrayList;
    }

    /**
     * Child views are found by tag, so any view passed in must carry the tags "file_icon",
     * "resource_name", "resource_details" and "empty_text". Each branch sets the visibility of the
     * views it uses, because a recycled row may arrive in the state another kind of row left it
     * in. z chooses the WebView placeholder over plain text for empty rows.
     */
    public static void bindResourceView(View view, JSONObject jSONObject, boolean z) {
        ImageView imageView = (ImageView) view.findViewWithTag("file_icon");
        TextView textView = (TextView) view.findViewWithTag("resource_name");
        TextView textView2 = (TextView) view.findViewWithTag("resource_details");
        WebView webView = (WebView) view.findViewWithTag("empty_text");
        // b serves as side margin and text padding; the line-spacing size, cast to int, is the top
        // and bottom margin of the WebView placeholder.
        int b = view.getContext().getResources().getDimensionPixelSize(R.dimen.nicecard_title_header_padding);
        float b2 = view.getContext().getResources().getDimensionPixelSize(R.dimen.nicecard_line_spacing);
        try {
            int i = (int) b2;
            // getInt throws when "_groupId" is missing, which lands in the catch with the row only
            // partly bound.
            if (jSONObject.getInt("_groupId") == 1) {
                if (jSONObject.optBoolean("_isempty")) {
                    imageView.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                    if (z) {
                        webView.loadDataWithBaseURL(null, AppUtils.wrapHtml(view.getContext(), view.getResources().getText(R.string.no_resources_added_yet).toString()), "text/html", "utf-8", null);
                        webView.setWebViewClient(new ExternalLinkWebViewClient());
                        webView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.setMargins(b, i, b, i);
                        webView.setLayoutParams(layoutParams);
                        textView.setVisibility(View.GONE);
                        return;
                    }
                    webView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setPadding(b, b, 0, 0);
                    textView.setText("No files have been added for this class yet");
                    return;
                }
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                textView.setText(jSONObject.getString("t"));
                // A missing "d" gives null here, and the details line then shows only the size.
                if (jSONObject.optString("d", null) != null) {
                    Date t = AppUtils.parseUtcDate(jSONObject.getString("d"));
                    String str = "" + ((String) AppUtils.formatMonthDayYearShort(view.getContext(), t));
                    // getInt("s") throws when the size is missing; sizes use 1000-based units,
                    // e.g. 2048 gives "<date> - 2.0 kB".
                    textView2.setText(str + " - " + formatFileSize(jSONObject.getInt("s"), true));
                } else {
                    textView2.setText(formatFileSize(jSONObject.getInt("s"), true));
                }
                imageView.setImageResource(getCategoryIcon(jSONObject));
            } else if (jSONObject.optBoolean("_isempty")) {
                imageView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                if (z) {
                    webView.loadDataWithBaseURL(null, AppUtils.wrapHtml(view.getContext(), view.getResources().getText(R.string.no_links_added_translated).toString()), "text/html", "utf-8", null);
                    webView.setWebViewClient(new ExternalLinkWebViewClient());
                    webView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.setMargins(b, i, b, i);
                    webView.setLayoutParams(layoutParams2);
                    textView.setVisibility(View.GONE);
                    return;
                }
                webView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setPadding(b, b, 0, 0);
                textView.setText("No links have been added for this class yet");
            } else {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                textView.setText(jSONObject.getString("t"));
                if (jSONObject.optString("d", null) != null) {
                    textView2.setVisibility(View.VISIBLE);
                    Date t2 = AppUtils.parseUtcDate(jSONObject.optString("d", null));
                    textView2.setText((String) AppUtils.formatMonthDayYearShort(view.getContext(), t2));
                } else {
                    // Without a date the details line is removed and the title's gravity and
                    // layout params are changed so it sits alone in the row.
                    textView2.setVisibility(View.GONE);
                    textView.setGravity(16);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -1);
                    layoutParams3.gravity = 16;
                    textView.setLayoutParams(layoutParams3);
                }
                imageView.setImageResource(getUrlIcon(jSONObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the FileIcons type lists in a fixed order and returns on the first match, so a type
     * found in two lists gets the earlier list's value; an unknown or missing "c" gives
     * 2131230920.
     */
    public static int getCategoryIcon(JSONObject jSONObject) {
        try {
            String string = jSONObject.getString("c");
            if (FileIcons.pdfMimeTypes.contains(string)) {
                return 2131230922;
            }
            if (FileIcons.imageMimeTypes.contains(string)) {
                return R.drawable.ic_picture_in_picture_white_24dp;
            }
            if (FileIcons.archiveMimeTypes.contains(string)) {
                return R.drawable.ic_folder_zip_white_24dp;
            }
            if (FileIcons.documentMimeTypes.contains(string)) {
                return R.drawable.ic_description_white_24dp;
            }
            if (FileIcons.spreadsheetMimeTypes.contains(string)) {
                return 2131230919;
            }
            if (FileIcons.presentationMimeTypes.contains(string)) {
                return 2131230917;
            }
            if (FileIcons.textMimeTypes.contains(string)) {
                return 2131230924;
            }
            if (FileIcons.videoMimeTypes.contains(string)) {
                return 2131230921;
            }
            if (FileIcons.audioMimeTypes.contains(string)) {
                return 2131230911;
            }
            return 2131230920;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2131230920;
        }
    }

    public static int getUrlIcon(JSONObject jSONObject) {
        try {
            Uri parse = Uri.parse(jSONObject.getString("u"));
            String host = parse.getHost();
            // Links without a host keep the generic link icon
            if (host == null) {
                return R.drawable.ic_public_white_24dp;
            }
            String replace = host.replace("www.", "");
            if (FileIcons.videoSiteDomains.contains(replace)) {
                return 2131230921;
            }
            if (FileIcons.audioSiteDomains.contains(replace)) {
                return 2131230911;
            }
            if (FileIcons.photoSiteDomains.contains(replace)) {
                return R.drawable.ic_picture_in_picture_white_24dp;
            }
            if ("docs.google.com".equals(replace) || "drive.google.com".equals(replace)) {
                List<String> pathSegments = parse.getPathSegments();
                if (pathSegments.contains("document")) {
                    return R.drawable.ic_google_docs_white_24dp;
                }
                if (pathSegments.contains("spreadsheet")) {
                    return R.drawable.ic_google_sheets_white_24dp;
                }
                if (pathSegments.contains("presentation")) {
                    return R.drawable.ic_gogle_slides_white_24dp;
                }
            }
            return R.drawable.ic_public_white_24dp;
        } catch (JSONException e) {
            e.printStackTrace();
            return R.drawable.ic_public_white_24dp;
        }
    }

    /**
     * z picks 1000-based units with prefixes "kMGTPE", otherwise 1024-based ones with an added
     * "i". The exponent is the whole part of log base i of j: 1500 with z gives exponent 1 and
     * "1.5 kB", without z 1500/1024 gives "1.5 KiB". Values below the base print as whole bytes,
     * e.g. "999 B". String.format uses the default locale, so the decimal mark may be a comma.
     */
    public static String formatFileSize(long j, boolean z) {
        int i = z ? 1000 : 1024;
        if (j < i) {
            return j + " B";
        }
        int log = (int) (Math.log(j) / Math.log(i));
        StringBuilder sb = new StringBuilder();
        sb.append((z ? "kMGTPE" : "KMGTPE").charAt(log - 1));
        sb.append(z ? "" : "i");
        return String.format("%.1f %sB", Double.valueOf(j / Math.pow(i, log)), sb.toString());
    }

    @Override
    public long getHeaderId(int i) {
        try {
            return ((JSONObject) this.items.get(i)).getLong("_groupId");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (view == null) {
            groupHolder = new GroupHolder();
            view = this.inflater.inflate(R.layout.call_list_item_header, (ViewGroup) null);
            groupHolder.titleView = (TextView) view.findViewById(R.id.call_header_title);
            groupHolder.titleView.setTextColor(ThemeColors.getPrimaryColor(view.getContext()));
            ((ViewGroup) view.findViewById(R.id.call_header_bar)).setBackgroundColor(ThemeColors.getLightBackgroundColor(view.getContext()));
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }
        // The title is the item's "_group", or empty when absent.
        groupHolder.titleView.setText(((JSONObject) this.items.get(i)).optString("_group"));
        return view;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        ArrayList arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        JSONObject jSONObject = (JSONObject) this.items.get(i);
        if (App.debugLogging) {
            Log.d("myhw:TeacherClassResourceListItemAdapter", "getView position=" + i);
        }
        // Only a null convertView inflates a new layout; reused rows are re-bound in full by
        // bindResourceView.
        if (view == null) {
            view = this.inflater.inflate(R.layout.class_resources_item, (ViewGroup) null);
        }
        bindResourceView(view, jSONObject, this.useWebEmpty);
        return view;
    }
}
