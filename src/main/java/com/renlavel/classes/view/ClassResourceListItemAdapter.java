/*
 * Renders a class's resources, given as JSON objects, in a list with sticky section headers.
 * getView inflates a row or reuses one, then hands it to the static drawResourceView. That method
 * chooses between a file row, a link row and an empty-group placeholder, using the item's _groupId
 * and _isempty keys. getHeaderId and getHeaderView read the _groupId and _group keys, so rows with
 * equal _groupId sit under one header. The two icon helpers map a file content type or a link host
 * to a drawable, falling back to a generic icon.
 */
package com.renlavel.classes.view;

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

@SuppressWarnings("deprecation")
public class ClassResourceListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	public LayoutInflater inflater; 
	/**
	 * The list is the caller's own reference, so rows show whatever the caller's list holds;
	 * getCount treats a null list as empty.
	 */
	protected ArrayList<JSONObject> resources;
	protected static final String LOG_TAG = "myhw:TeacherClassResourceListItemAdapter";
	/**
	 * Picks the style of empty-group placeholders: true loads the school_no_files or
	 * school_no_links string as HTML into the WebView, false shows fixed text in the name field.
	 */
	boolean forSchoolPage=false;
	
	
	public ClassResourceListItemAdapter(Context context, ArrayList<JSONObject> res){
		inflater = LayoutInflater.from(context);
		resources = res;
	}

	public ClassResourceListItemAdapter(Context context, ArrayList<JSONObject> res, boolean forSchoolPage){
		inflater = LayoutInflater.from(context);
		resources = res;
		this.forSchoolPage = forSchoolPage;
	}

	@Override
	public int getCount() {
		int ret=0;
		if (resources!=null)
			ret = resources.size();
		return ret;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a non-null list and an in-range position.
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id changes if the list is reordered.
		return position;
	}
	
	/**
	 * Prints one decimal: the exponent is the floor of the log in base unit, and its letter comes
	 * from the prefix string. For 1500 with si, exp is 1 and the result is "1.5 kB"; for 2048
	 * without si it is "2.0 KiB"; anything under the unit, such as 999, prints as "999 B".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/*
	 * Methods for when this is used as a sticky list
	 */
	@Override
	public long getHeaderId(int position) {
		// Rows with the same _groupId share a header; an item without the key logs the exception
		// and falls under header 0.
		long ret=0;
		try {
			ret = resources.get(position).getLong("_groupId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	class HeaderViewHolder {
		TextView text;
	}
	
	
	/**
	 * Header views are reused through the holder tag; the background colour is set only on first
	 * inflation, since a recycled view already has it.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.homework_list_group_header,null);
			holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
			convertView.setTag(holder);
			convertView.setBackgroundDrawable(new ColorDrawable(App.getPrimaryBackgroundColor(convertView.getContext())));
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// optString gives an empty header text when _group is absent.
		holder.text.setText(resources.get(position).optString("_group"));

		return convertView;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		JSONObject item = resources.get(position);
		

		if (App.isDebug)
			Log.d(LOG_TAG, "getView position="+position);

		if (v == null) {
			// The cast throws ClassCastException unless the layout's root is a
			// CheckableFrameLayout.
			v = (CheckableFrameLayout) inflater.inflate(R.layout.teacher_class_resource_list_item, null);
		} 

		// Every branch of drawResourceView sets the visibility of all four child views, so a
		// recycled row keeps none of the previous item's visibility.
		drawResourceView(v, item, forSchoolPage);

		
		return v;
	}



	/**
	 * Views are found by tag, not by id, so any layout passed in must tag file_icon,
	 * resource_name, resource_details and empty_text, and empty_text must be a WebView.
	 */
	public static void drawResourceView(View v, JSONObject item, boolean forSchoolPage) {
		ImageView iv = (ImageView) v.findViewWithTag("file_icon");
		TextView resource_name = (TextView) v.findViewWithTag("resource_name");
		// An undated link gives the name the full row height; a recycled row gets it back.
		resource_name.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		TextView resource_details = (TextView) v.findViewWithTag("resource_details");
		
		WebView empty_text = (WebView) v.findViewWithTag("empty_text");
		
		try {
			

			// Group 1 is files; any other value is drawn as a link. A missing _groupId throws
			// here, and the catch leaves the row with only the height reset applied.
			if (item.getInt("_groupId")==1) {  // files group
				
				if (item.optBoolean("_isempty")) {
					iv.setVisibility(View.GONE);
					resource_details.setVisibility(View.GONE);
					if (forSchoolPage) {
						String html = BrasatoUtils.getStandardWebViewString(v.getContext(), v.getResources().getText(R.string.school_no_files).toString());
						empty_text.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
						empty_text.setWebViewClient(new EmbeddedWebViewClient());
						empty_text.setVisibility(View.VISIBLE);
						resource_name.setVisibility(View.GONE);
					}
					else {
						empty_text.setVisibility(View.GONE);
						resource_name.setVisibility(View.VISIBLE);
						resource_name.setText("No files have been added for this class yet");
					}
				}
				else {
					resource_name.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
					resource_details.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.GONE);
					resource_name.setText(item.getString("t"));
					// A null fallback lets a missing date skip the date part, while a missing t or
					// s still throws and is caught below.
					String dtstr = item.optString("d",null);

					String str="";
					if (dtstr!=null) {
						Date dt = BrasatoUtils.getLocalFromStorage(item.getString("d"));
						str += (String) BrasatoUtils.getMediumDateFormatNoDayWithYear(v.getContext(), dt);

						str+=" - ";
					}
					// Details are the date, a dash, then the SI size: with d present and s of 2500
					// this gives "<medium date> - 2.5 kB"; with no d it gives "2.5 kB".
					str += humanReadableByteCount(item.getInt("s"),true);
					resource_details.setText(str);
					iv.setImageResource(getDrawableForFile(item));
				}
			}
			else  // link group
			{
				if (item.optBoolean("_isempty")) {
					iv.setVisibility(View.GONE);
					resource_details.setVisibility(View.GONE);
					if (forSchoolPage) {
						String html = BrasatoUtils.getStandardWebViewString(v.getContext(), v.getResources().getText(R.string.school_no_links).toString());
						empty_text.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
						empty_text.setWebViewClient(new EmbeddedWebViewClient());
						empty_text.setVisibility(View.VISIBLE);
						resource_name.setVisibility(View.GONE);
					}
					else {
						empty_text.setVisibility(View.GONE);
						resource_name.setVisibility(View.VISIBLE);
						resource_name.setText("No links have been added for this class yet");
					}
				}
				else {
					resource_name.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
					empty_text.setVisibility(View.GONE);
					resource_name.setText(item.getString("t"));
					String dtstr = item.optString("d",null);
					if (dtstr!=null) {
						resource_details.setVisibility(View.VISIBLE);
						Date dt = BrasatoUtils.getLocalFromStorage(dtstr);
						String str = (String) BrasatoUtils.getMediumDateFormatNoDayWithYear(v.getContext(), dt);
						resource_details.setText(str);
					}
					else {
						resource_details.setVisibility(View.GONE);
						// With no details line, the name is centred vertically in the full row
						// height.
						resource_name.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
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

	public static int getDrawableForLink(JSONObject item) {
		// The generic link icon stays when u is missing or when the host matches no set.
		int ret = R.drawable.file_icon_lnk;
		try {
			Uri url = Uri.parse(item.getString("u"));
			// links without a host fall back to the generic link icon
			String u = url.getHost() == null ? "" : url.getHost().replace("www.", "");
			if (Consts.VIDEO_HOSTNAMES.contains(u))
				ret = R.drawable.file_icon_vid;
			else if (Consts.AUDIO_HOSTNAMES.contains(u))
				ret = R.drawable.file_icon_aud;
			else if (Consts.IMAGE_HOSTNAMES.contains(u))
				ret = R.drawable.file_icon_img;
			else if ("docs.google.com".equals(u) ||
					"drive.google.com".equals(u)) {
				// Chooses by path segment: docs.google.com/spreadsheet/ccc has the segment
				// spreadsheet and gets the sheet icon; a path with none of the three segments
				// keeps the link icon.
				List<String> path = url.getPathSegments();
				if (path.contains("document"))
					ret = R.drawable.file_icon_gw;
				else if (path.contains("spreadsheet"))
					ret = R.drawable.file_icon_gs;
				else if (path.contains("presentation"))
					ret = R.drawable.file_icon_gp;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getDrawableForFile(JSONObject item) {
		// The content type c must equal a set entry exactly, and the first matching set in the
		// order below wins; no match, or a missing c, leaves the unknown icon.
		int ret = R.drawable.file_icon_unkown;
		
		try {
			String file_content_type = item.getString("c");

			if (Consts.WORD_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_word;
			else if (Consts.EXCEL_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_xls;
			else if (Consts.POWERPOINT_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_ppt;
			else if (Consts.IMAGE_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_img;
			else if (Consts.TEXT_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_txt;
			else if (Consts.PDF_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_pdf;
			else if (Consts.ZIP_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_zip;
			else if (Consts.VIDEO_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_vid;
			else if (Consts.AUDIO_CONTENT_TYPES.contains(file_content_type))
				ret = R.drawable.file_icon_aud;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
