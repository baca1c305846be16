/*
 * Hosts a SnoozeWarningFragment for the item id passed as the "id" intent extra, under the tag
 * "frag". Subclasses set a layout containing showSnoozeContainer and then call setUpFragment.
 * After recreation, it reuses the restored fragment instead of adding a second copy.
 */
package com.renlavel.snoozed;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.snooze.SnoozeWarningFragment;

import com.renlavel.AdsActivity;
import com.renlavel.R;

public class SnoozedManyAbstractActivity extends AdsActivity {

    SnoozeWarningFragment snoozeFragment;

    void setUpFragment(final Bundle savedState) {
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        setToolbarTitle("Snooze Alert");

        if (savedState != null)
            snoozeFragment = (SnoozeWarningFragment) getSupportFragmentManager().findFragmentByTag("frag");

        // Built from the intent on first launch, or when no fragment tagged "frag" was found.
        if (snoozeFragment == null)
            snoozeFragment = SnoozeWarningFragment.newInstance(getIntent().getStringExtra("id"));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (snoozeFragment.isAdded()) {
            ft.show(snoozeFragment);
        } else {
            ft.remove(snoozeFragment);
            ft.add(R.id.showSnoozeContainer, snoozeFragment, "frag");
        }
        ft.commit();

    }

}
