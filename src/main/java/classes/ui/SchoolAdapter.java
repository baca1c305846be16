/*
 * An ArrayAdapter over an ArrayList of school JSONObjects. It inflates a school_box row only when
 * no recycled view is given, then always binds through AttachmentViews.bindSchoolView, which
 * resets visibility and padding. Rows therefore match the sticky school list.
 */
package classes.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renlavel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SchoolAdapter extends ArrayAdapter
{
   private ArrayList schools;
   private Context context;

   public SchoolAdapter(Context ctx, int textViewResourceId, ArrayList schools)
   {       
                   super(ctx, textViewResourceId, schools);
                   this.schools = schools;
                   this.context = ctx;
   }
   
 
   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
           View v = convertView;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           if (v == null) {
               

                   v = inflater.inflate(R.layout.school_box, null);

          }



           
           JSONObject school = (JSONObject)schools.get(position);

           AttachmentViews.bindSchoolView(v, school, inflater);
           return v;

   }

}
