/*
 * A sticky-header list adapter over a JSONArray of school objects. getView inflates a school_box
 * row and fills it through the static bindSchoolView, which SchoolAdapter also calls, so both
 * lists render schools the same way. Each item's "hId" value is its header id, and getHeaderView
 * turns ids 1, 2 and 4 into fixed titles, with every other id titled "Nearby Schools".
 */
package classes.ui;

import com.squareup.picasso.Picasso;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViews extends BaseAdapter implements StickyListHeadersAdapter {

    private JSONArray schools;
	public LayoutInflater inflater;

    
    public AttachmentViews(Context ctx, JSONArray schools) {
    	 inflater = LayoutInflater.from(ctx);
        this.schools = schools;
    }
    
    /**
     * Starts from optString("c"), which is empty when the key is absent. It appends ", " and "st"
     * only when "st" is present and non-empty, then appends " - " and "pc". For example, c "X", st
     * "Y" and pc "Z" give "X, Y - Z". If "pc" is missing, getString throws and the text built so
     * far is returned, so c "X" alone gives "X".
     */
    public static String schoolDescription(JSONObject school) {
    	String schoolDesc = school.optString("c");
    	try {
			if (!school.isNull("st") && !"".equals(school.getString("st"))) {
				schoolDesc = schoolDesc +  ", " + school.getString("st");
			}
    	
    	schoolDesc = schoolDesc + " - " + school.getString("pc");
    	} catch (JSONException jex) {
    		jex.printStackTrace();
    	}
    	return schoolDesc;
    }
    
    public static void bindSchoolView(View v, JSONObject school, LayoutInflater inflater) {
    	try {
                 // An item flagged "_isFindSchoolItem" is a placeholder row with a fixed label and
                 // no description or avatar. Both branches set padding and visibility explicitly
                 // because recycled rows keep whatever the previous binding left.
                 if (school.optBoolean("_isFindSchoolItem", false)) {
                	 TextView schoolName = (TextView)v.findViewById(R.id.schoolName);
                	 schoolName.setText("Find your School");
                	 schoolName.setPadding(0, 12, 0, 12);
                	 
                	 TextView tv = (TextView)v.findViewById(R.id.schoolDescription);
                	 tv.setVisibility(View.GONE);
                	 
                	 ImageView avatar = (ImageView)v.findViewWithTag("avatar");
                	 avatar.setVisibility(View.GONE);
                 } else {
		            TextView schoolName = (TextView)v.findViewById(R.id.schoolName);
		            // getString throws when "n" is absent, which skips the rest of this branch and
		            // leaves the avatar and description as the previous binding set them.
		            schoolName.setText(school.getString("n"));
		            
		            schoolName.setPadding(0, 0, 0, 0);
		            
		            ImageView avatar = (ImageView)v.findViewWithTag("avatar");
				     // The avatar is shown only for a present, non-empty "a" that is not the
				     // literal text "null". Otherwise it is hidden, so a recycled row doesn't keep
				     // an old image visible.
				     if (school.has("a") && !school.optString("a", "").equals("") && !school.optString("a", "").equals("null")) {
                         avatar.setVisibility(View.VISIBLE);

					    Picasso.with(v.getContext()).load(school.optString("a")).into(avatar);
				     } else {
                         avatar.setVisibility(View.GONE);
                     }
		            

		            TextView tv = (TextView)v.findViewById(R.id.schoolDescription);
                    tv.setText(AttachmentViews.schoolDescription(school));
                    tv.setVisibility(View.VISIBLE);
		            
                 }
	            
	           
	       

    	} catch (JSONException jex) {
    		jex.printStackTrace();
    	} 
    }


    
	@Override
	public long getHeaderId(int position) {
		// Stays 0 when the item has no numeric "hId", so such rows are grouped under the "Nearby
		// Schools" title.
		long id = 0;
		try {
			 id =  schools.getJSONObject(position).getLong("hId");
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return id;
	}

	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parent) {
		HeaderHolder holder;
		
		
		// Header colors are applied only when a header is inflated, because a recycled header
		// keeps them. The title text is set below on every call.
		if (convertView == null) {
			holder = new HeaderHolder();

			convertView = inflater.inflate(R.layout.list_section_header, parent, false);
			holder.title = (TextView)convertView.findViewById(R.id.expandable_header_title);
			holder.title.setTextColor(ThemeColors.getPrimaryColor(convertView.getContext()));
			ViewGroup topHdrLine = (ViewGroup)convertView.findViewById(R.id.topheaderline);
			
			topHdrLine.setBackgroundColor(ThemeColors.getLightBackgroundColor(convertView.getContext()));
			
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder)convertView.getTag();
		}

		
		
		if (getHeaderId(position) == 1) {
			holder.title.setText("Your Schools");
		} else if (getHeaderId(position) == 2) {
			holder.title.setText("Schools from Facebook");
		} else if  (getHeaderId(position) == 4) {
			holder.title.setText("Possible Schools");
		} else {
			holder.title.setText("Nearby Schools");
		}
		
		return convertView;

	}

	class HeaderHolder {
		TextView title;
	}

	@Override
	public int getCount() {
		
		// A null array shows as an empty list instead of throwing.
		if (schools != null) {
			return schools.length();
		}
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		try {
			// JSONArray.get throws for an index out of range, which returns null here.
			return schools.get(pos);
		} catch (JSONException jex) {
			jex.printStackTrace();
			return null;
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		// Only a missing convertView is inflated. Binding runs every time, so recycled rows always
		// get the current school.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.school_box, parent, false);

		}
		try {
			JSONObject school = schools.getJSONObject(pos);
			AttachmentViews.bindSchoolView(convertView, school, inflater);
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return convertView;
	}
}
