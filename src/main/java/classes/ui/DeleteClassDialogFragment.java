/*
 * A confirmation dialog for deleting a class. newInstance stores the class id in the fragment
 * arguments. On "Yes", the handler looks up the class, deletes its homework and then the class
 * itself using the class's "i" value, and calls HomeworkStore.ensureLoaded. It then finishes the
 * current activity and starts ClassesActivity. "Cancel" only dismisses the dialog.
 */
package classes.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.common.ColoredTitleBuilder;
import app.planner.HomeworkStore;

import com.renlavel.activities.ClassesActivity;

import org.json.JSONObject;

public class DeleteClassDialogFragment extends androidx.fragment.app.DialogFragment {

	static String classId;
	
	public static DeleteClassDialogFragment newInstance(String classId) {
		
		DeleteClassDialogFragment df = new DeleteClassDialogFragment();

		Bundle args = new Bundle();
		args.putString("id", classId);
		
		// The id is kept in both the arguments and a static field. The click handler reads the
		// arguments, so each dialog keeps its own id.
		DeleteClassDialogFragment.classId = classId;
		
		df.setArguments(args);

		return df;
	
	}



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
        	

        	Dialog d = new ColoredTitleBuilder(getActivity()).setMessage("Do you really want to delete this class and its homework?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// getArguments is used rather than the static field, because arguments are
					// kept per instance and survive fragment recreation.
					JSONObject clazz = HomeworkStore.getClassById(getActivity(), getArguments().getString("id"));

					HomeworkStore.deleteHomeworkForClass(getActivity(), clazz.optString("i"));

					HomeworkStore.deleteClass(getActivity(), clazz.optString("i"));
					HomeworkStore.ensureLoaded(getActivity());
					// The current activity is finished and a new ClassesActivity is started from
					// it.
					getActivity().finish();
					Intent i = new Intent(getActivity(), ClassesActivity.class);

					getActivity().startActivity(i);
				}
        	}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
        	
        	
            return d;
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }
    

}
