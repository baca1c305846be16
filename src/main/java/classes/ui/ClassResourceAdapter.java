/*
 * Renders a class's resource list as rows grouped under sticky headers, with one group for
 * uploaded files and one for web links. Each list entry is a JSONObject that already carries
 * "_groupId" and "_group" tags, which set the header id, the header text and the row layout.
 * getView inflates or recycles a row and passes it to the static bindItemView. bindItemView uses
 * getCategoryIcon for files, getHostIcon for links and formatFileSize for the size text. An entry
 * flagged "_isempty" becomes a placeholder row, whose message is shown as HTML in a WebView or as
 * plain text depending on useWebEmptyText.
 */
package classes.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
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
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;
import app.common.ExternalLinkWebViewClient;
import app.resources.FileIcons;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassResourceAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public LayoutInflater inflater;
    /**
     * Entries are cast to JSONObject when read. getCount tolerates a null list, but getItem and
     * the header and row methods index it directly.
     */
    protected ArrayList items;

    /**
     * When false, placeholder rows show a fixed English sentence in the title view instead of the
     * HTML string resource; only the three-argument constructor sets it.
     */
    boolean useWebEmptyText = false;

    /**
     * Leaves useWebEmptyText false, so placeholders use the plain-text sentences. The caller's
     * list is kept by reference, so the adapter always reads that same list.
     */
    public ClassResourceAdapter(Context c, ArrayList items) {
        super();
        inflater = LayoutInflater.from(c);
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a different entry once the list is
        // reordered.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Caches the header's title view so a recycled header skips the lookup; only header views use
     * it.
     */
    class ViewHolder {
        TextView titleView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the entry's "_groupId", so all files share one header and all links
        // share another. The sticky-header list starts a new header wherever this id changes
        // between neighbouring rows, so each group must form one contiguous run. An entry without
        // a readable "_groupId" falls back to 0.
        long gi = 0;
        try {
            gi = ((JSONObject) items.get(position)).getLong("_groupId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gi;
    }

    @Override
    public View getHeaderView(int position, View arg1, ViewGroup parent) {
        ViewHolder holder;

        if (arg1 == null) {
            holder = new ViewHolder();

            // Both colours are applied only when the header is first inflated; a recycled header
            // keeps them.
            arg1 = inflater.inflate(R.layout.view_agenda_list_header, null);

            holder.titleView = arg1.findViewById(R.id.headerText);
            holder.titleView.setTextColor(ThemeColors.getPrimaryColor(arg1.getContext()));

            ViewGroup groupContainer = arg1.findViewById(R.id.groupContainerView);
            groupContainer.setBackgroundColor(ThemeColors.getLightBackgroundColor(arg1.getContext()));

            arg1.setTag(holder);

        } else {
            holder = (ViewHolder) arg1.getTag();
        }

        // "_group" holds the header text, for example "Files" or "Links"; when it is absent,
        // optString leaves the header empty.
        holder.titleView.setText(((JSONObject) items.get(position)).optString("_group"));

        return arg1;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        JSONObject homework = (JSONObject) items.get(position);
        if (App.debugLogging) Log.d("TeacherClassRes", "getView position=" + position);
        if (arg1 == null) {
            // A recycled row is reused as it is, so bindItemView has to set every visibility and
            // text it relies on rather than trust layout defaults.
            arg1 = inflater.inflate(R.layout.view_class_resource, null);
        }

        bindItemView(arg1, homework, useWebEmptyText);

        return arg1;
    }

    /**
     * Child views are found by tag, not by id, so any row layout bound here needs the tags
     * file_icon, resource_name, resource_details and empty_text. Any JSONException, such as a
     * missing "_groupId" or "t", ends the binding early and leaves the rest of the row as it was.
     */
    public static void bindItemView(View convertView, JSONObject item, boolean useWebEmptyText) {
        ImageView iconView = convertView.findViewWithTag("file_icon");
        TextView titleView = convertView.findViewWithTag("resource_name");
        // An undated link gives the title the full row height; a recycled row gets it back.
        titleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        TextView detailsView = convertView.findViewWithTag("resource_details");
        WebView webView = convertView.findViewWithTag("empty_text");

        try {
            // Both are pixel sizes read from dimension resources. The placeholder WebView uses
            // padding as its side margins and paddingTB as its top and bottom margins. The
            // plain-text placeholder uses padding alone, as its left and top padding.
            int padding = convertView.getContext().getResources().getDimensionPixelSize(R.dimen.eventDateLeftPadding);
            int paddingTB = convertView.getContext().getResources().getDimensionPixelSize(R.dimen.detailEntryTopBottomPadding);
            // group 1 holds files, the other group holds links
            if (item.getInt("_groupId") == 1) {
                // "_isempty" marks a placeholder entry: icon and details are hidden, and either
                // the WebView or the title carries the message.
                if (item.optBoolean("_isempty")) {
                    iconView.setVisibility(View.GONE);
                    detailsView.setVisibility(View.GONE);

                    if (useWebEmptyText) {

                        String emptyMsg = convertView.getResources().getText(R.string.empty_submitted_files).toString();

                        emptyMsg = AppUtils.wrapHtmlAltColor(convertView.getContext(), emptyMsg);
                        webView.loadDataWithBaseURL(null, emptyMsg, "text/html", "utf-8", null);
                        webView.setWebViewClient(new ExternalLinkWebViewClient());
                        webView.setVisibility(View.VISIBLE);
                        // New LinearLayout params replace the WebView's own: full width, content
                        // height, and the two paddings as margins.
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, paddingTB, padding, paddingTB);
                        webView.setLayoutParams(layoutParams);

                        titleView.setVisibility(View.GONE);
                    } else {
                        webView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        // Only left and top padding are given, so the title's right and bottom
                        // padding become 0.
                        titleView.setPadding(padding, padding, 0, 0);
                        titleView.setText("No files have been added for this class yet");
                    }
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    detailsView.setVisibility(View.VISIBLE);
                    // A real file row needs title, icon and details visible and the WebView
                    // hidden, which undoes any placeholder state left on a recycled row.
                    webView.setVisibility(View.GONE);

                    String title = item.getString("t");
                    titleView.setText(title);

                    // optString with a null fallback returns null only when "d" is absent. A
                    // present "d" is parsed as a UTC date, formatted short, and followed by " - ".
                    String date = item.optString("d", null);
                    String details = "";
                    if (date != null) {
                        Date d = AppUtils.parseUtcDate(item.getString("d"));
                        String fmtDate = (String) AppUtils.formatMonthDayYearShort(convertView.getContext(), d);

                        details += fmtDate + " - ";
                    }

                    // "_rtype" "f" marks an uploaded file: the details become the date part plus
                    // the size, for example "1.2 MB" for s = 1234567 in SI units, and the icon
                    // follows the MIME type in "c". Any other type gets the date part alone, which
                    // may be "", and an icon taken from its URL host.
                    if ("f".equals(item.optString("_rtype"))) {
                        String fileDetails = details + formatFileSize(item.getInt("s"), true);

                        detailsView.setText(fileDetails);
                        iconView.setImageResource(getCategoryIcon(item));
                    } else {
                        detailsView.setText(details);
                        iconView.setImageResource(getHostIcon(item));
                    }
                }
            } else {
                // GROUP 2
                if (item.optBoolean("_isempty")) {
                    iconView.setVisibility(View.GONE);
                    detailsView.setVisibility(View.GONE);

                    if (useWebEmptyText) {

                        String emptyMsg = convertView.getResources().getText(R.string.empty_web_res).toString();

                        emptyMsg = AppUtils.wrapHtmlAltColor(convertView.getContext(), emptyMsg);
                        webView.loadDataWithBaseURL(null, emptyMsg, "text/html", "utf-8", null);
                        webView.setWebViewClient(new ExternalLinkWebViewClient());
                        webView.setVisibility(View.VISIBLE);
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, paddingTB, padding, paddingTB);
                        webView.setLayoutParams(layoutParams);

                        titleView.setVisibility(View.GONE);

                    } else {
                        webView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setPadding(padding, padding, 0, 0);
                        titleView.setText("No links have been added for this class yet");
                    }

                } else {
                    // Link rows always show title and icon; the details line appears only for
                    // dated links.
                    titleView.setVisibility(View.VISIBLE);

                    String title = item.getString("t");
                    titleView.setText(title);

                    iconView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    String date = item.optString("d", null);
                    // With no "d", details are hidden and the title is stretched to the row height
                    // and centred vertically. These params replace the title's own, and only their
                    // height is reset on the next bind.
                    if (date != null) {
                        detailsView.setVisibility(View.VISIBLE);

                        Date d = AppUtils.parseUtcDate(item.getString("d"));
                        String fmtDate = (String) AppUtils.formatMonthDayYearShort(convertView.getContext(), d);
                        detailsView.setText(fmtDate);
                    } else {
                        detailsView.setVisibility(View.GONE);
                        titleView.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        titleView.setLayoutParams(params);
                    }


                    iconView.setImageResource(getHostIcon(item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the MIME type in "c" against the FileIcons sets in a fixed order, and the first match
     * wins. Presentations get the generic icon. A missing "c" or an unmatched type keeps the
     * unknown icon.
     */
    public static int getCategoryIcon(JSONObject item) {

        int icon = R.drawable.ic_category_unknown;

        try {
            String category = item.getString("c");

            if (FileIcons.archiveMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_archive;
            } else if (FileIcons.audioMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_audio;
            } else if (FileIcons.presentationMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_generic;
            } else if (FileIcons.imageMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_image;
            } else if (FileIcons.pdfMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_pdf;
            } else if (FileIcons.textMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_text;
            } else if (FileIcons.videoMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_video;
            } else if (FileIcons.documentMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_word;
            } else if (FileIcons.spreadsheetMimeTypes.contains(category)) {
                icon = R.drawable.ic_category_excel;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Picks an icon from the host of the URL in "u". Video, audio and photo site sets are checked
     * before Google Docs and Drive. For Docs and Drive the icon depends on the path segments: a
     * path starting /document/d/x/edit contains "document" and gets the doc icon. A missing "u" or
     * an unmatched host keeps the generic link icon.
     */
    public static int getHostIcon(JSONObject item) {

        int icon = R.drawable.ic_category_link;

        try {
            Uri uri = Uri.parse(item.getString("u"));
            // getHost() is null for URLs without a host; such links keep the generic link icon.
            String host = uri.getHost() != null ? uri.getHost().replace("www.", "") : "";


            if (FileIcons.videoSiteDomains.contains(host)) {
                icon = R.drawable.ic_category_video;
            } else if (FileIcons.audioSiteDomains.contains(host)) {
                icon = R.drawable.ic_category_audio;
            } else if (FileIcons.photoSiteDomains.contains(host)) {
                icon = R.drawable.ic_category_image;
            } else if ("docs.google.com".equals(host) || "drive.google.com".equals(host)) {
                List<String> segs = uri.getPathSegments();
                if (segs.contains("document")) {
                    icon = R.drawable.ic_app_google_doc;
                } else if (segs.contains("spreadsheet")) {
                    icon = R.drawable.ic_app_google_sheet;
                } else if (segs.contains("presentation")) {
                    icon = R.drawable.ic_app_google_slides;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return icon;
    }

    /**
     * Formats a byte count to one decimal place, in units of 1000 (kB, MB) when si is true and
     * 1024 (KiB, MiB) otherwise. fExp is the largest whole power of the unit that fits. For
     * 1234567 with si, the log ratio is about 2.03, so fExp is 2, the prefix is "M" and
     * 1234567/10^6 gives "1.2 MB". For 1536 without si, fExp is 1 and the result is "1.5 KiB".
     * Counts below the unit come back as plain bytes, such as "999 B", which keeps fExp at least 1
     * so charAt(fExp - 1) stays in range.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int fExp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(fExp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, fExp), pre);
    }

    /**
     * Sets useWebEmptyText, so placeholder rows load the HTML string resources into the WebView.
     */
    public ClassResourceAdapter(Context c, ArrayList items, boolean useWebEmptyText) {
        super();
        inflater = LayoutInflater.from(c);
        this.items = items;
        this.useWebEmptyText = useWebEmptyText;
    }
}
