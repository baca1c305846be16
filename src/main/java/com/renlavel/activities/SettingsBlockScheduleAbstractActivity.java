/*
 * Edits a block schedule of up to twelve lettered days, each a row with a label field and a color
 * field, plus a blocks-per-day count and the start date of the next A day. setupContent reads the
 * stored settings ("b" day array, "bd" count, "pp" periods), binds the views, wires focus and
 * picker listeners, and calls initVisibility to show rows that hold saved data. showDay reveals
 * one more hidden row, either from an editor "next" action or from the view passed to it. The save
 * action view calls saveIfValid, which collects rows with labels into a new JSON array, stores it
 * through MyHwStore.saveScheduleSettings, and closes the screen. periodsperday is not edited here;
 * it is read and passed back unchanged.
 */
package com.renlavel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;
import com.brasato.util.InputFilterMinMax;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.DialogFragment;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.ColorPickerListDialogFragment;
import com.renlavel.frags.DateDialogFragment;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsBlockScheduleAbstractActivity extends
		AdsActivity {

	private static final String LOG_TAG = "SettingsBlockScheduleAbstractActivity";
	
	DialogFragment dialogfrag;
	/**
	 * Null when the settings have no "b" array; initVisibility takes that as "nothing saved yet".
	 */
	JSONArray curblocksettings;
	LinearLayout aday;
	EditText aday_edit;
	ColorEditText aday_color;
	LinearLayout bday;
	EditText bday_edit;
	ColorEditText bday_color;
	LinearLayout cday;
	EditText cday_edit;
	ColorEditText cday_color;
	LinearLayout dday;
	EditText dday_edit;
	ColorEditText dday_color;
	LinearLayout eday;
	EditText eday_edit;
	ColorEditText eday_color;
	LinearLayout fday;
	EditText fday_edit;
	ColorEditText fday_color;
	LinearLayout gday;
	EditText gday_edit;
	ColorEditText gday_color;
	LinearLayout hday;
	EditText hday_edit;
	ColorEditText hday_color;
	LinearLayout iday;
	EditText iday_edit;
	ColorEditText iday_color;
	LinearLayout jday;
	EditText jday_edit;
	ColorEditText jday_color;
	LinearLayout kday;
	EditText kday_edit;
	ColorEditText kday_color;
	LinearLayout lday;
	EditText lday_edit;
	ColorEditText lday_color;
	/**
	 * -1 when "pp" is absent; it is only carried through to the save call.
	 */
	int periodsperday;
	/**
	 * optInt gives 0 when "bd" is absent, which leaves the count field empty.
	 */
	int curblocksperday;
	EditText blocksperday;
	Button adddaybutton;
	DateEditText nextADayDate;
	
	public void setupContent(Bundle savedInstanceState) {
		JSONObject curappsettings = MyHwStore.getAppSettings(this);
		curblocksettings = curappsettings.optJSONArray("b");
		curblocksperday = curappsettings.optInt("bd");
		periodsperday = curappsettings.optInt("pp", -1);

		aday = (LinearLayout) findViewById(R.id.aday);
		bday = (LinearLayout) findViewById(R.id.bday);
		cday = (LinearLayout) findViewById(R.id.cday);
		dday = (LinearLayout) findViewById(R.id.dday);
		eday = (LinearLayout) findViewById(R.id.eday);
		fday = (LinearLayout) findViewById(R.id.fday);
		gday = (LinearLayout) findViewById(R.id.gday);
		hday = (LinearLayout) findViewById(R.id.hday);
		iday = (LinearLayout) findViewById(R.id.iday);
		jday = (LinearLayout) findViewById(R.id.jday);
		kday = (LinearLayout) findViewById(R.id.kday);
		lday = (LinearLayout) findViewById(R.id.lday);
		blocksperday = (EditText) findViewById(R.id.blocksperday);
		// Limits what can be typed in the count field, using 1 and 100 as the bounds.
		blocksperday.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "100")});
		// A zero or negative stored count leaves the field blank instead of showing "0".
		if (curblocksperday > 0) {
			blocksperday.setText(curblocksperday + "");
		}
		adddaybutton = (Button) findViewById(R.id.adddaybutton);
		aday_edit = (EditText) findViewById(R.id.aday_edit);
		aday_color = (ColorEditText) findViewById(R.id.aday_color);
		bday_edit = (EditText) findViewById(R.id.bday_edit);
		bday_color = (ColorEditText) findViewById(R.id.bday_color);
		cday_edit = (EditText) findViewById(R.id.cday_edit);
		cday_color = (ColorEditText) findViewById(R.id.cday_color);
		dday_edit = (EditText) findViewById(R.id.dday_edit);
		dday_color = (ColorEditText) findViewById(R.id.dday_color);
		eday_edit = (EditText) findViewById(R.id.eday_edit);
		eday_color = (ColorEditText) findViewById(R.id.eday_color);
		fday_edit = (EditText) findViewById(R.id.fday_edit);
		fday_color = (ColorEditText) findViewById(R.id.fday_color);
		gday_edit = (EditText) findViewById(R.id.gday_edit);
		gday_color = (ColorEditText) findViewById(R.id.gday_color);
		hday_edit = (EditText) findViewById(R.id.hday_edit);
		hday_color = (ColorEditText) findViewById(R.id.hday_color);
		iday_edit = (EditText) findViewById(R.id.iday_edit);
		iday_color = (ColorEditText) findViewById(R.id.iday_color);
		jday_edit = (EditText) findViewById(R.id.jday_edit);
		jday_color = (ColorEditText) findViewById(R.id.jday_color);
		kday_edit = (EditText) findViewById(R.id.kday_edit);
		kday_color = (ColorEditText) findViewById(R.id.kday_color);
		lday_edit = (EditText) findViewById(R.id.lday_edit);
		lday_color = (ColorEditText) findViewById(R.id.lday_color);
		
		
		// The three arrays run in parallel, so index i is day i+1 in each (index 0 is A, index 11
		// is L).
		EditText[] ets = { aday_edit, bday_edit, cday_edit, dday_edit, eday_edit, fday_edit, gday_edit, hday_edit, iday_edit, jday_edit, kday_edit, lday_edit  };
		ColorEditText[] cets = { aday_color, bday_color, cday_color, dday_color, eday_color, fday_color, gday_color, hday_color, iday_color, jday_color, kday_color, lday_color};
		LinearLayout[] lls = { aday, bday, cday, dday, eday, fday, gday, hday, iday, jday, kday, lday };
		
		for (int i = 0; i < ets.length; i++) {
			final EditText curet;
			final ColorEditText curcet;
			final LinearLayout layout;
			curet = ets[i];
			curcet = cets[i];
			layout = lls[i];
			
			// Handler next block on each field when the field is entered (or "next" pushed or the color selected)
			final EditText nextEt;
			final LinearLayout nextLL;
			EditText tnet = null;
			LinearLayout tnextLL = null;
			// The last row has no next row, so its "next" action moves focus to the blocks-per-day
			// field instead.
			if (i < ets.length - 1) {
				tnet = ets[i + 1];
				tnextLL = lls[i + 1];
			}
			nextEt = tnet;
			nextLL = tnextLL;
			
			// Returning true consumes every touch, so the color field never takes normal touch
			// input. The picker opens on finger-up only.
			curcet.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						showColorPicker((ColorEditText) v);
					}
					return true;
				}
			});
			curet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						// When the following row is hidden, showDay reveals the first hidden row
						// from C onward, and focus then moves to the next label field.
						if (nextLL != null && nextLL.getVisibility() != View.VISIBLE) {
							showDay(nextEt);
						}
						if (nextEt != null) {
							nextEt.requestFocus();
						} else {
							blocksperday.requestFocus();
						}
						return true;
					}
					return false;
				}
			});
		}
		initVisibility();
		
		nextADayDate = (DateEditText) findViewById(R.id.nextADayDate);
		if (MyHwStore.blocksStartDate != null) {
			nextADayDate.setDate(MyHwStore.blocksStartDate);
		}
		// Returns false, so the date field still gets its normal touch handling, unlike the color
		// fields.
		nextADayDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					showDateDialog(nextADayDate);
				}
				return false;
			}
		});
		
		App.getTracker(this)
				.trackPageView(this, "/settings/block-schedule");
		
		onAdsResume();
	}

	/**
	 * With nothing saved, rows C to L are hidden and A and B keep their layout visibility.
	 * Otherwise each of the twelve rows is set from its saved entry.
	 */
	private void initVisibility() {
		if (curblocksettings == null) {
			cday.setVisibility(View.GONE);
			dday.setVisibility(View.GONE);
			eday.setVisibility(View.GONE);
			fday.setVisibility(View.GONE);
			gday.setVisibility(View.GONE);
			hday.setVisibility(View.GONE);
			iday.setVisibility(View.GONE);
			jday.setVisibility(View.GONE);
			kday.setVisibility(View.GONE);
			lday.setVisibility(View.GONE);
		} else {
			// A day with no saved object entry becomes a bare {"d": i}, so every row is set.
			// For example, with 3 saved entries, the other 9 rows get a bare object and are
			// hidden.
			for (int i = 1; i <= 12; i++) {
				try {
					JSONObject bs = getDayEntry(i);
					initDay(i, bs);
				} catch (JSONException e) {
					// A day with no saved object entry becomes a bare {"d": i}, so every row is
					// set. For example, with 3 saved entries, the other 9 rows get a bare object
					// and are hidden.
					JSONObject obj = new JSONObject();
					try {
						obj.put("d", i);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					initDay(i, obj);
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first object whose "d" equals d, so with duplicate entries
	 * the earlier one wins. Elements that are not objects are skipped. A missing "d" reads as 0
	 * and so never matches days 1 to 12. The exception tells the caller to use a bare entry
	 * instead.
	 */
	private JSONObject getDayEntry(int d) throws JSONException {
		for (int j = 0; j < curblocksettings.length(); j++) {
			JSONObject o = curblocksettings.optJSONObject(j);
			if (o != null && o.optInt("d") == d) {
				return o;
			}
		}
		throw new JSONException("No entry for day " + d);
	}

	/**
	 * Maps day numbers 1 to 12 onto the matching row's fields. Any other number is ignored.
	 */
	private void initDay(int i, JSONObject bs) {
		switch (i) {
		case 1:
			setDayInfo(aday, aday_edit, aday_color, bs);
			break;
		case 2:
			setDayInfo(bday, bday_edit, bday_color, bs);
			break;
		case 3:
			setDayInfo(cday, cday_edit, cday_color, bs);
			break;
		case 4:
			setDayInfo(dday, dday_edit, dday_color, bs);
			break;
		case 5:
			setDayInfo(eday, eday_edit, eday_color, bs);
			break;
		case 6:
			setDayInfo(fday, fday_edit, fday_color, bs);
			break;
		case 7:
			setDayInfo(gday, gday_edit, gday_color, bs);
			break;
		case 8:
			setDayInfo(hday, hday_edit, hday_color, bs);
			break;
		case 9:
			setDayInfo(iday, iday_edit, iday_color, bs);
			break;
		case 10:
			setDayInfo(jday, jday_edit, jday_color, bs);
			break;
		case 11:
			setDayInfo(kday, kday_edit, kday_color, bs);
			break;
		case 12:
			setDayInfo(lday, lday_edit, lday_color, bs);
			break;
		default:
			break;
		}
	}

	/**
	 * A row is shown when it has a non-empty label ("l") or a non-blank color ("h"). Days 1 and 2
	 * are never hidden here, even when empty. For example, a bare {"d":5} hides row E, but a bare
	 * {"d":2} leaves row B as the layout set it. If day 12 is kept, the add-day button is hidden
	 * because no row is left to reveal.
	 */
	private void setDayInfo(LinearLayout aday2, EditText aday_edit2,
			ColorEditText aday_color2, JSONObject bs) {
		boolean setVisible = false;
		if (bs.optString("l") != null && !("".equals(bs.optString("l")))) {
			aday_edit2.setText(bs.optString("l"));
			aday2.setVisibility(View.VISIBLE);
			setVisible = true;
		}
		if(!BrasatoUtils.isBlankStringAttribute(bs, "h")) {
			aday_color2.setColor(bs.optString("h"));
			aday2.setVisibility(View.VISIBLE);
			setVisible = true;
		}
		if (setVisible || bs.optInt("d") == 1 || bs.optInt("d") == 2) {
			if (bs.optInt("d") == 12 && adddaybutton != null ) {
				adddaybutton.setVisibility(View.GONE);
			}
		} else {
			aday2.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Open the color picker for the given field
	 */
	void showColorPicker(ColorEditText sel) {
		// Putting the transaction on the back stack means Back pops it and closes the picker
		// before it closes the screen.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		
		ColorPickerListDialogFragment.newInstance(sel, "Pick a Color").show(ft, "dialog");
	}

	/**
	 * Walks rows C to L in order and shows the first one that is not visible, one row per call.
	 * Rows A and B are never revealed here. Revealing L also hides the add-day button. When every
	 * row is already visible, nothing changes.
	 */
	public void showDay(View v) {
		if (cday.getVisibility() != View.VISIBLE) {
			animateVisibility(cday);
		} else if (dday.getVisibility() != View.VISIBLE) {
			animateVisibility(dday);
		} else if (eday.getVisibility() != View.VISIBLE) {
			animateVisibility(eday);
		} else if (fday.getVisibility() != View.VISIBLE) {
			animateVisibility(fday);
		} else if (gday.getVisibility() != View.VISIBLE) {
			animateVisibility(gday);
		} else if (hday.getVisibility() != View.VISIBLE) {
			animateVisibility(hday);
		} else if (iday.getVisibility() != View.VISIBLE) {
			animateVisibility(iday);
		} else if (jday.getVisibility() != View.VISIBLE) {
			animateVisibility(jday);
		} else if (kday.getVisibility() != View.VISIBLE) {
			animateVisibility(kday);
		} else if (lday.getVisibility() != View.VISIBLE) {
			animateVisibility(lday);
			if (adddaybutton != null) {
				adddaybutton.setVisibility(View.GONE);
			}
		}
	}

	private void animateVisibility(LinearLayout dday2) {
		dday2.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.options_menu_save_only, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem saveActionItem = menu.findItem(R.id.options_menu_save);
		if (saveActionItem != null) {
			// The save item uses a custom action view, so its click is handled on that view
			// instead of through options-item selection. The listener is attached again on every
			// menu prepare.
			View saveActionView = saveActionItem.getActionView();
			saveActionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View item) {
					saveIfValid();
				}
			});
			themifyMenuItem(saveActionView);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		// Leaves the screen without saving any edits.
		NavDialogUtils.finishAndSlideOut(this);
	}
	/**
	 * Fill in default names for days A and B if empty, then save the block schedule settings.
	 */
	void saveIfValid() {
		JSONArray blockdays = new JSONArray();
		// Filling the default names before the addDay calls guarantees that days A and B are
		// always written. Rows C to L are written only if their label is non-empty, whether or not
		// the row is visible.
		if (!notEmpty(aday_edit, aday_color)) {
			aday_edit.setText("Day A");
		}
		if (!notEmpty(bday_edit, bday_color)) {
			bday_edit.setText("Day B");
		}
		addDay(blockdays, 1, aday_edit, aday_color);
		addDay(blockdays, 2, bday_edit, bday_color);
		addDay(blockdays, 3, cday_edit, cday_color);
		addDay(blockdays, 4, dday_edit, dday_color);
		addDay(blockdays, 5, eday_edit, eday_color);
		addDay(blockdays, 6, fday_edit, fday_color);
		addDay(blockdays, 7, gday_edit, gday_color);
		addDay(blockdays, 8, hday_edit, hday_color);
		addDay(blockdays, 9, iday_edit, iday_color);
		addDay(blockdays, 10, jday_edit, jday_color);
		addDay(blockdays, 11, kday_edit, kday_color);
		addDay(blockdays, 12, lday_edit, lday_color);
		
		// -1 stands for a blank count field.
		int bd = -1;
		String bdinput = blocksperday.getText().toString();
		if (bdinput != null && !bdinput.equals("")) {
			bd = Integer.parseInt(bdinput);
		}

		// Stays null when the date field is empty, so no start date is passed.
		Calendar nextADay = null;
		if (!"".equals(nextADayDate.getText().toString())) {
			nextADay = nextADayDate.getCalendarDate();
		}
		MyHwStore.saveScheduleSettings(this, bd, blockdays, nextADay, periodsperday);

		NavDialogUtils.finishAndSlideOut(this);
	}

	/**
	 * Appends one entry such as {"d":3,"l":"Day C","h":<hex>,"c":<color>}, where "c" is the value
	 * ColorEditText.COLORS holds for that hex. Calls happen in day order, so entries are stored
	 * from day 1 upward. A row with an empty label adds nothing.
	 */
	private void addDay(JSONArray blockdays, int i, EditText aday_edit2,
			ColorEditText aday_color2) {
		if (!notEmpty(aday_edit2, aday_color2)) {
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("d", i);
			obj.put("l", aday_edit2.getText().toString());
			obj.put("h", aday_color2.getHexColor());
			obj.put("c", ColorEditText.COLORS.get(aday_color2.getHexColor()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		blockdays.put(obj);
	}

	private boolean notEmpty(EditText aday_edit2,
			ColorEditText aday_color2) {
		// Only the label text decides; a row with a color but no label counts as empty.
		return aday_edit2.getText() != null && !("".equals(aday_edit2.getText().toString()));
	}
	
	/**
	 * Bring up the fragment-anchored dialog for selecting a date.
	 * 
	 * @param date
	 *            The DateEditText that will be modified when the date is
	 *            selected.
	 */
	public void showDateDialog(DateEditText date) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				
		// The listener writes the picked date into DateDialogFragment.getCurrentTextField() rather
		// than into the date argument, and does nothing if that returns null. The dialog is also
		// kept in dialogfrag.
		dialogfrag = DateDialogFragment.newInstance(date,
				new DateDialogFragment.DateDialogFragmentListener() {
					@Override
					public void updateChangedDate(int year, int month, int day) {
						DateEditText et = DateDialogFragment.getCurrentTextField();
						if (et != null) {
							et.setDate(year, month, day);
						}
					}
				});
		dialogfrag.show(ft);
	}

}
