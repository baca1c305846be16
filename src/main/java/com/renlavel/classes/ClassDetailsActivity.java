package com.renlavel.classes;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;

/**
 * Used only in portrait. In landscape the list shows the details in a side pane, so this activity
 * closes at once.
 */
public class ClassDetailsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// If the screen is now in landscape mode, we can show the
        // details in-line with the list so we don't need this activity.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            return;
        }else{
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        setCustomActionBarTitle("Class Details");
	        // On recreation the fragment manager restores the details fragment into the layout, so
	        // it is added only on first creation. The intent extras replace the "id" argument from
	        // newInstance.
	        setContentView(R.layout.add_layout);
	        if (savedInstanceState == null) {
	            // During initial setup, plug in the details fragment.
	            ClassDetailsFragment details = ClassDetailsFragment.newInstance(ClassesActivity.selectedClassId);
	            details.setArguments(getIntent().getExtras());
	            getSupportFragmentManager().beginTransaction().add(R.id.main_content, details).commit();
	        }
        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns to the class list
        Intent intent = new Intent(ClassDetailsActivity.this, ClassesActivity.class);
        // Up always rebuilds the class list instead of popping the back stack.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        return false;
	}

}
