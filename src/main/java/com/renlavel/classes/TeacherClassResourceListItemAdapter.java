/*
 * Backs a sticky-header list of a class's files and links, where each row is a JSONObject tagged
 * with "_groupId" (1 for files, any other value for links) and "_group" (the header text). The
 * list's header ids and header texts come straight from those tags, so rows of one group must sit
 * next to each other. getView reuses or inflates a row and hands it to the static
 * drawResourceView. That method picks one of four layouts: empty placeholder or real entry, each
 * for files or for links. It uses the icon, date and size helpers below it.
 */
package com.renlavel.classes;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.Consts;
import com.renlavel.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.drawable.ColorDrawable;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassResourceListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	protected static final String LOG_TAG = "myhw:TeacherClassResourceListItemAdapter";
	/**
	 * When true, empty placeholders render an HTML message in the row's WebView instead of a plain
	 * text line.
	 */
	boolean forSchoolPage = false;
	public LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show up on the
	 * next redraw.
	 */
	protected ArrayList<JSONObject> resources;

	public TeacherClassResourceListItemAdapter(Context context, ArrayList<JSONObject> res) {
		inflater = org.holoeverywhere.LayoutInflater.from(context);
		resources = res;
	}
	
	/**
	 * Same as the two-argument constructor, but also sets forSchoolPage for every row this adapter
	 * draws.
	 */
	public TeacherClassResourceListItemAdapter(Context context, ArrayList<JSONObject> res, boolean forSchoolPg) {
		inflater = org.holoeverywhere.LayoutInflater.from(context);
		resources = res;
		forSchoolPage = forSchoolPg;
	}

	@Override
	public int getCount() {
	    // A null list counts as empty, so the list view shows no rows instead of failing.
	    int ret = 0;
	    if (resources != null) {
	        ret = resources.size();
	    }
		return ret;
	}

	@Override
	public Object getItem(int position) {
	    return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The position doubles as the id, so ids are stable only while the list order is
	    // unchanged.
	    return position;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Rows with equal "_groupId" share one sticky header; a row missing the key logs the
		// exception and falls into header 0.
		long ret = 0;
		try {
			ret = resources.get(position).getLong("_groupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return ret;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
	    HeaderViewHolder holder;
	    // The holder is stored as the view's tag so a recycled header skips the lookup; the
	    // background colour is set only when the header is first inflated.
	    if (convertView == null) {
	        holder = new HeaderViewHolder();
	        convertView = inflater.inflate(R.layout.homework_list_group_header, null);
	        holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
	        convertView.setTag(holder);
	        convertView.setBackgroundDrawable(new ColorDrawable(App.getPrimaryBackgroundColor(convertView.getContext())));
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }
	
	    //set header text to the group name
	    holder.text.setText(resources.get(position).optString("_group"));
	
	    return convertView;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		JSONObject item = resources.get(position);
		if (App.isDebug) Log.d(LOG_TAG, "getView position="+position);
		
		// Rows are inflated only when there is nothing to recycle; every field is then rewritten
		// by drawResourceView, so no state from an earlier row may survive.
		if (v == null) {
			//make a basic view which contains the fields
			v = (CheckableFrameLayout) inflater.inflate(R.layout.teacher_class_resource_list_item, null);
		}
		drawResourceView(v, item, forSchoolPage);
		return v;
	}
	
	/**
	 * Static and free of adapter fields, so any row view with the same tagged children can be
	 * drawn from one item. Every branch sets the visibility of each child it touches, because a
	 * recycled row may have come from another layout.
	 */
	public static void drawResourceView(View v, JSONObject item, boolean forSchoolPage) {
		// Children are found by tag rather than by id, so the row layout must carry these exact
		// tag strings.
		ImageView iv = (ImageView) v.findViewWithTag("file_icon");
		TextView resource_name = (TextView) v.findViewWithTag("resource_name");
		// An undated link gives the name the full row height; a recycled row gets it back.
		resource_name.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		TextView resource_details = (TextView) v.findViewWithTag("resource_details");
		WebView empty_text = (WebView) v.findViewWithTag("empty_text");
		try {
			// getInt throws when "_groupId" is missing; the catch at the end then leaves the row
			// as it was.
			if (item.getInt("_groupId") == 1) {
				if (item.optBoolean("_isempty")) {
		            iv.setVisibility(View.GONE);
		            resource_details.setVisibility(View.GONE);
			        // School pages load a string resource through the WebView so it can hold
			        // markup, and they hide the plain name; other pages show a fixed sentence in
			        // the name field.
			        if (forSchoolPage) {
					    String html = BrasatoUtils.getStandardWebViewString(v.getContext(), v.getResources().getText(R.string.school_no_files).toString());
					    empty_text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					    empty_text.setWebViewClient(new EmbeddedWebViewClient());
					    empty_text.setVisibility(View.VISIBLE);
					    resource_name.setVisibility(View.GONE);
			        } else {
						empty_text.setVisibility(View.GONE);
						resource_name.setVisibility(View.VISIBLE);
						resource_name.setText("No files have been added for this class yet");
			        }
				} else {
					resource_name.setVisibility(View.VISIBLE);
					resource_name.setText(item.getString("t"));
	
					iv.setVisibility(View.VISIBLE);
					resource_details.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.GONE);
					// The date is optional: with "d" the details read as date, " - ", then size;
					// without it they read as size alone.
					String dtstr = item.optString("d",null);
					String str = "";
					if (dtstr != null) {
						Date dt = BrasatoUtils.getLocalFromStorage(item.getString("d"));
						str += (String) BrasatoUtils.getMediumDateFormatNoDayWithYear(v.getContext(), dt);
						str += " - ";
					}
					// The size "s" is required here; if it is missing, the exception skips the
					// icon step. Example: 2500 bytes with SI units gives "2.5 kB".
					str += humanReadableByteCount(item.getInt("s"), true);
					resource_details.setText(str);
	
					// The icon is chosen from the content type "c" only.
					iv.setImageResource(getDrawableForFile(item));
				}
			} else {
				if (item.optBoolean("_isempty")) {
		            iv.setVisibility(View.GONE);
		            resource_details.setVisibility(View.GONE);
			        if (forSchoolPage) {
					    String html = BrasatoUtils.getStandardWebViewString(v.getContext(), v.getResources().getText(R.string.school_no_links).toString());
					    empty_text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					    empty_text.setWebViewClient(new EmbeddedWebViewClient());
					    empty_text.setVisibility(View.VISIBLE);
					    resource_name.setVisibility(View.GONE);
			        } else {
						empty_text.setVisibility(View.GONE);
						resource_name.setVisibility(View.VISIBLE);
						resource_name.setText("No links have been added for this class yet");
			        }
				} else {
	
					resource_name.setVisibility(View.VISIBLE);
					resource_name.setText(item.getString("t"));
		
					iv.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.GONE);
					String dtstr = item.optString("d",null);
					// A dated link shows just its date as details; unlike files, links show no
					// size.
					if (dtstr != null) {
						resource_details.setVisibility(View.VISIBLE);
						Date dt = BrasatoUtils.getLocalFromStorage(dtstr);
						String str = (String) BrasatoUtils.getMediumDateFormatNoDayWithYear(v.getContext(), dt);
						resource_details.setText(str);
					} else {
						resource_details.setVisibility(View.GONE);
						resource_name.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams para  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
						para.gravity = Gravity.CENTER_VERTICAL;
						resource_name.setLayoutParams(para);
					}
					
					iv.setImageResource(getDrawableForLink(item));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks a link icon from its host, checked in the order video, audio, image, then Google Docs
	 * and Drive; the generic link icon is kept when nothing matches or "u" is missing.
	 */
	public static int getDrawableForLink(JSONObject item) {
		int ret = R.drawable.file_icon_lnk;
		try {
			Uri url = Uri.parse(item.getString("u"));
			// links without a scheme have no host
			String u = url.getHost() == null ? "" : url.getHost().replace("www.", "");
			if (Consts.VIDEO_HOSTNAMES.contains(u)) {
				ret = R.drawable.file_icon_vid;
			} else if (Consts.AUDIO_HOSTNAMES.contains(u)) {
				ret = R.drawable.file_icon_aud;
			} else if (Consts.IMAGE_HOSTNAMES.contains(u)) {
				ret = R.drawable.file_icon_img;
			} else if ("docs.google.com".equals(u) || "drive.google.com".equals(u)) {
				List<String> path = url.getPathSegments();
				if (path.contains("document")) {
					ret = R.drawable.file_icon_gw;
				} else if (path.contains("spreadsheet")) {
					ret = R.drawable.file_icon_gs;
				} else if (path.contains("presentation")) {
					ret = R.drawable.file_icon_gp;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Maps the exact content-type string "c" to an icon, and the first matching set wins. An
	 * unmatched or missing type leaves the unknown-file icon.
	 */
	public static int getDrawableForFile(JSONObject item) {
		int ret = R.drawable.file_icon_unkown;
		try {
			String file_content_type = item.getString("c");
			if (Consts.WORD_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_word;
			} else if (Consts.EXCEL_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_xls;
			} else if (Consts.POWERPOINT_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_ppt;
			} else if (Consts.IMAGE_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_img;
			} else if (Consts.TEXT_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_txt;
			} else if (Consts.PDF_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_pdf;
			} else if (Consts.ZIP_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_zip;
			} else if (Consts.VIDEO_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_vid;
			} else if (Consts.AUDIO_CONTENT_TYPES.contains(file_content_type)) {
				ret = R.drawable.file_icon_aud;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Formats a byte count with one decimal place. The si flag picks base 1000 with prefixes k, M,
	 * G… or base 1024 with Ki, Mi, Gi…
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the largest power of the unit not above bytes. Example: 1,500,000 with si gives
	    // log ratio 2.06, so exp is 2, the prefix is "M", and the result is "1.5 MB".
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
}
