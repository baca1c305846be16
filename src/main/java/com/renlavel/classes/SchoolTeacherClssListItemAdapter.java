/*
 * Binds a JSONArray of class objects to a list with sticky section headers, one row per array
 * element. Each element is read by key: "t" title, "d" description, "i" class id, "e" end date,
 * "hId" header group id and "header" header text. Each row offers leave when MyHwStore.hazClass
 * reports the class, join when its end date is still ahead, and an ended label otherwise. Button
 * clicks pass the row's class id and the adapter's teacher id to the
 * SchoolTeacherClassJoinLeaveInterface callback.
 */
package com.renlavel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.BrasatoUtils;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTeacherClssListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	protected static final String LOG_TAG = "SchoolTeacherClssListItemAdapter";
	
	
	private JSONArray  classes;
    public LayoutInflater inflater;

    String teacherid;
    
    SchoolTeacherClassJoinLeaveInterface activity;
    
    public SchoolTeacherClssListItemAdapter(Context context, JSONArray al,
    		String teacherid, SchoolTeacherClassJoinLeaveInterface activity)
    {
         inflater = LayoutInflater.from(context);
         this.classes = al;
         this.teacherid=teacherid;
         this.activity=activity;
    }

    @Override
    public int getCount() {
         // A null array is treated as an empty list.
         return (classes!=null)? classes.length():0;
    }

    @Override
    public Object getItem(int location) {
    	Object o=null;
    	try {
			// Returns null when the index is out of range or the read fails, since the
			// JSONException is only printed.
			o = classes.get(location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
         return o;
    }

    @Override
    public long getItemId(int position) {
         return position;
    }
    
    @Override
	public long getHeaderId(int position) {
	    long ret = 0;
		try {
			// Rows are grouped under headers by this id; a missing or non-numeric hId yields 0, so
			// such rows share header group 0.
			ret = classes.getJSONObject(position).getLong("hId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	class HeaderViewHolder {
    	TextView text;
    }
    
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder holder;
		if (convertView == null) {
		    holder = new HeaderViewHolder();
		    // Inflated only when no recycled view is passed in; the holder kept in the tag spares
		    // a findViewById on reuse.
		    convertView = inflater.inflate(R.layout.homework_list_group_header, null);
		    holder.text = (TextView) convertView.findViewById(R.id.hw_list_header_text);
		    convertView.setTag(holder);
		} else {
		    holder = (HeaderViewHolder) convertView.getTag();
		}
		
		try {
			// optString gives an empty header text when "header" is missing.
			holder.text.setText(classes.getJSONObject(position).optString("header"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v=convertView;
    
         if(v == null)
         {        	
              v = inflater.inflate(R.layout.school_teacher_class_list_item_checkable, null);
              
         }
        
         try {
				JSONObject clz

            = classes.getJSONObject(position);
         
              TextView schoolname = (TextView)v.findViewById(R.id.name);
              schoolname.setText(clz.getString("t"));
              
              TextView info = (TextView)v.findViewById(R.id.info);
              String desc = clz.optString("d");
              // optString returns "" for a missing "d", so rows without a description hide the
              // info line. Both branches set visibility because recycled rows keep the previous
              // state.
              if ("".equals(desc)) {
            	  info.setVisibility(View.GONE);
              } else {
            	  info.setVisibility(View.VISIBLE);
            	  info.setText(clz.getString("d"));
              }
              
              Button leave = (Button)v.findViewById(R.id.leave);
              Button join = (Button)v.findViewById(R.id.join);
              
              TextView classended = (TextView)v.findViewById(R.id.classended);
   		      
              // already in the class: offer leave; otherwise offer join unless the class has ended
              if (MyHwStore.hazClass(v.getContext(),clz.getString("i"))) {
            	  leave.setVisibility(View.VISIBLE);
            	  // The class id is stored on the button tag so the listener reads the id of the
            	  // row it was bound for from the clicked view.
            	  leave.setTag(clz.getString("i"));
            	  leave.setOnClickListener(new View.OnClickListener() {
   		        	 
          			 @Override
   		             public void onClick(View view)
   		             {
	   		        	String classid = (String)view.getTag();
			        	activity.leaveClass(view.getContext(), classid, teacherid);
   		             }
          		});
   		       
            	     	  
            	  join.setVisibility(View.GONE);
            	  classended.setVisibility(View.GONE);
              } else {
            	  // A missing "e" falls back to the far-future date string, so such a class counts
            	  // as still running and can be joined.
            	  Date endDate =  BrasatoUtils.getLocalFromStorage(clz.optString("e", "2999-08-30"));
            	  // Join is offered only when the end date is strictly after now. Each branch sets
            	  // the visibility of all three widgets so a recycled row shows none of its
            	  // previous class's controls.
            	  if (endDate.compareTo(new Date())>0) {
            	  
	            	  join.setVisibility(View.VISIBLE);
	       		      join.setTag(clz.getString("i"));
	       		   
	       		      join.setOnClickListener(new View.OnClickListener() {
	       		        	 
	           			 @Override
	    		             public void onClick(View view)
	    		             {
	    		        	String classid = (String)view.getTag();
				        	activity.joinClass(view.getContext(), classid, teacherid);
	    		             }
	           		});
	       		  
            	  
                
            	      classended.setVisibility(View.GONE);
            	      leave.setVisibility(View.GONE);
                      
            	  } else {
            		  classended.setText("Class ended "+BrasatoUtils.getLongDateFormatNoDayWithYear(v.getContext(), endDate));
            		  classended.setVisibility(View.VISIBLE);
            		  
            		  join.setVisibility(View.GONE);
            		  leave.setVisibility(View.GONE);
            		             		  
            	  }
              } 
        	
              
         } catch (JSONException e) {
			// If "t" or "i" is missing, the exception is only printed and the row is returned
			// partly bound.
			e.printStackTrace();
         }
         
         
         return v;
    }
    
    

}
