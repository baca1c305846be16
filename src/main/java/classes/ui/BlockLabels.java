/*
 * Builds the schedule rows of a class from its JSON. populateSchedules walks the class's "w" array
 * and dispatches on each entry's "t" type: 1 adds day boxes with times, 2 adds a block row, 3 adds
 * day boxes with period text, and 4 adds a free-text row. Every view it adds goes into a
 * LinearLayout. The shared static map ClassData.scheduleIndexByViewId records which schedule each
 * added view came from. The schedule index comes from the static currentIndex, which
 * populateSchedules uses as its loop counter. In delete mode, clicks pass the view's generated id
 * to ItemActionListener.select, and that id can be looked up in the map. blockText, ordinal,
 * dayName and timeRangeText turn JSON values into labels such as "1st and 3rd Periods", and
 * scheduleText picks one label per schedule.
 */
package classes.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.schedule.ItemActionListener;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.classes.ClassData;
import com.renlavel.ui.ThemeColors;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BlockLabels extends ArrayAdapter {


	
	/**
	 * Holds the index of the schedule populateSchedules is currently building. addScheduleViews
	 * writes this value into ClassData.scheduleIndexByViewId, so a call outside that loop records
	 * whatever index was left from the last run.
	 */
	static int currentIndex;

	/**
	 * Reads arrays "w1", "w2" and so on, up to "w" weeks (default 1). Each entry of a week adds an
	 * optional day box, shown when showDay is set and its "d" array is non-empty, followed by a
	 * times line. The times line shows period text from "p" when showPeriod is set, and begin/end
	 * times otherwise.
	 */
	private static void addScheduleViews(Context context, final ViewGroup rootView, final ItemActionListener listener, JSONObject sched, LayoutInflater inflater, boolean showDelete, boolean showDay, boolean showPeriod) {

		int weeks = sched.optInt("w", 1);
		TextView wk = null;
		for (int wkNum = 1; wkNum <= weeks; wkNum++) {
			try {
				boolean addedWkHdr = false;
				// A "Week N" header exists only for multi-week schedules. It is added once per
				// week, just before that week's first day box, so in modes without day boxes it
				// never appears.
				if (weeks > 1) {
					wk = new TextView(context);
					wk.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					wk.setText("Week " + wkNum);
					wk.setId(AppUtils.generateViewId(rootView));
					wk.setPadding(0, context.getResources().getInteger(R.integer.time_padding_top), 0, 0);
					wk.setTextColor(ThemeColors.getHintColor(rootView
							.getContext()));
					wk.setTextSize(12);

				}

				// getJSONArray throws when a week's array is missing. The catch is inside the
				// loop, so the remaining weeks are still built.
				final JSONArray b = sched.getJSONArray("w" + wkNum);

				if (b != null) {
					for (int i = 0; i < b.length(); i++) {
						LinearLayout dayBox = (LinearLayout) inflater.inflate(
								R.layout.day_box_and_times, null);
						// Generated ids let the click listener and the index map refer to each
						// view.
						dayBox.setId(AppUtils.generateViewId(rootView));
						final JSONObject bObj = b.getJSONObject(i);
						TextView timesTV = new TextView(context);
						timesTV.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						timesTV.setId(AppUtils.generateViewId(rootView));
						timesTV.setPadding(0,
								context.getResources().getInteger(R.integer.time_padding_left), 0, 0);
						timesTV.setTextColor(rootView.getContext()
								.getResources()
								.getColor(R.color.dark_text_color));
						timesTV.setTextSize(12);
						if (showPeriod) {
							timesTV.setText(periodText(dayBox.getContext(),
									bObj.optJSONArray("p")));
						} else {
							timesTV.setText((timeRangeText(dayBox.getContext(),
									bObj)));
						}

						timesTV.setVisibility(View.VISIBLE);

						if (showDay) {
							JSONArray days = bObj.optJSONArray("d");
							if (days != null && days.length() > 0) {
								dayBox.setVisibility(View.VISIBLE);
								// Every box is first styled as off, so days not listed get the off
								// colors and the same padding as highlighted ones.
								setDayHighlight(dayBox, "monbox", false);
								setDayHighlight(dayBox, "tuebox", false);
								setDayHighlight(dayBox, "wedbox", false);
								setDayHighlight(dayBox, "thubox", false);
								setDayHighlight(dayBox, "fribox", false);
								setDayHighlight(dayBox, "satbox", false);
								setDayHighlight(dayBox, "sunbox", false);
								for (int d = 0; d < days.length(); d++) {
									int day = days.getInt(d);

									// Day numbers 1 through 7 map to the tags "monbox" through
									// "sunbox". Any other value highlights nothing.
									if (day == 1) {
										setDayHighlight(dayBox, "monbox", true);
									} else if (day == 2) {
										setDayHighlight(dayBox, "tuebox", true);
									} else if (day == 3) {
										setDayHighlight(dayBox, "wedbox", true);
									} else if (day == 4) {
										setDayHighlight(dayBox, "thubox", true);
									} else if (day == 5) {
										setDayHighlight(dayBox, "fribox", true);
									} else if (day == 6) {
										setDayHighlight(dayBox, "satbox", true);
									} else if (day == 7) {
										setDayHighlight(dayBox, "sunbox", true);
									}
								}

								if (showDelete) {
									dayBox.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											listener.select(v.getId());
											v.setBackgroundColor(ThemeColors
													.getLightBackgroundColor(v
															.getContext()));

										}
									});
								}

								if (wk != null && !addedWkHdr) {

									rootView.addView(wk);

									if (ClassData.scheduleIndexByViewId != null) {
										ClassData.scheduleIndexByViewId.put(wk.getId(),
												currentIndex);
									}
									addedWkHdr = true;
								}

								rootView.addView(dayBox);

								if (ClassData.scheduleIndexByViewId != null) {
									ClassData.scheduleIndexByViewId.put(dayBox.getId(),
											currentIndex);
								}
							}
						}

						// The times line is added after its day box, and it is added even when no
						// day box was shown.
						rootView.addView(timesTV);

						if (ClassData.scheduleIndexByViewId != null) {
							ClassData.scheduleIndexByViewId.put(timesTV.getId(), currentIndex);
						}

					}

				}
			} catch (JSONException jex) {

				jex.printStackTrace();

			}

		}
	}

	/**
	 * Joins ordinals with commas and a final "and", then adds a singular or plural noun. For
	 * example, [1, 3] with isPeriod gives "1st and 3rd Periods". [2] without isPeriod gives "2nd
	 * Block", or uses the capitalized "bpn" setting in place of "Block". An empty array takes the
	 * plural branch, so the text is just the noun.
	 */
	private static String blockText(Context ctx, JSONArray b, boolean isPeriod) {
		final JSONObject settings = HomeworkStore.getUserSettings(ctx);
		int longestBlock = 1;
		if (isPeriod) {
			longestBlock = settings.optInt("lp", 1);
		} else {
			longestBlock = settings.optInt("lb", 1);
		}

		String result = "";
		if (b != null) {
			boolean hasUserBlockName = !AppUtils.isEmptyField(settings, "bpn");
			String blockName = "Block";
			if (hasUserBlockName) {
				String userBlockName = settings.optString("bpn");

				blockName = userBlockName.substring(0, 1).toUpperCase()
						+ userBlockName.substring(1);
			}

			for (int i = 0; i < b.length(); i++) {

				if (i + 1 == b.length()) {
					result = result + ordinal(b.optInt(i));
				} else if (i + 2 == b.length()) {
					result = result + ordinal(b.optInt(i)) + " and ";
				} else {
					result = result + ordinal(b.optInt(i)) + ", ";
				}
			}

			String period = " Period";
			if (b.length() == 1) {
				if (!isPeriod) {
					period = " " + blockName;
				}
			} else {
				period = " Periods";
				if (!isPeriod) {
					period = " " + blockName + "s";
				}
			}

			result = result + period;

		}

		return result;
	}

	public static void addScheduleWithPeriodsAndDays(Context context,
			final ViewGroup rootView, final ItemActionListener listener,
			JSONObject sched, LayoutInflater inflater, boolean showDelete) {
		addScheduleViews(context, rootView, listener, sched, inflater,
				showDelete, true, true);
	}

	public static void addScheduleWithPeriods(Context context,
			final ViewGroup rootView, final ItemActionListener listener,
			JSONObject sched, LayoutInflater inflater, boolean showDelete) {
		addScheduleViews(context, rootView, listener, sched, inflater,
				showDelete, false, true);
	}

	public static void populateSchedules(Context context, ItemActionListener listener,
			JSONObject c, LinearLayout layout, LayoutInflater inflater,
			boolean showDelete) {

		// Delete mode needs a listener to receive clicks. Without one, nothing is built.
		if (listener == null && showDelete) {
			Log.e("ClassListItemAdapter",
					"must have an activity implementing DeleteClassTimeDialogFragmentInterface to show delete dialogs");
			return;
		}

		// view id -> index of the schedule the view belongs to
		ClassData.scheduleIndexByViewId = new HashMap<>();
		if (c.optJSONArray("w") != null) {
			JSONArray sched = c.optJSONArray("w");
			View toAdd = null;

			// The static field is the loop variable so that addScheduleViews, called from within,
			// records the same index.
			for (currentIndex = 0; currentIndex < sched.length(); currentIndex++) {
				JSONObject s = sched.optJSONObject(currentIndex);
				// Types 1 and 3 add several views and record them inside addScheduleViews, so
				// toAdd stays null. Types 2 and 4 return one view, which is recorded below.
				if (s.optInt("t") == 1) {

					toAdd = null;

					addScheduleWithDays(context, layout, listener, s, inflater, showDelete);
				} else if (s.optInt("t") == 2) {

					toAdd = createBlockSchedule(listener, s.optJSONArray("b"), inflater, showDelete);

					layout.addView(toAdd);
				} else if (s.optInt("t") == 3) {

					toAdd = null;
					addScheduleWithPeriodsAndDays(context, layout, listener, s,
							inflater, showDelete);

				} else if (s.optInt("t") == 4) {

					toAdd = createOtherSchedule(listener, s, inflater,
							showDelete);
					layout.addView(toAdd);

				} else {
					toAdd = null;
				}

				if (toAdd != null) {
					ClassData.scheduleIndexByViewId.put(toAdd.getId(), currentIndex);
				} else {
					if (App.debugLogging) {

						Log.d("ClassListItemAdapter",
								"Not adding as deletable schedules -- sched = "
										+ s);

					}
				}

			}
		}
	}

	public static void addScheduleWithDays(Context context,
			final ViewGroup rootView, final ItemActionListener listener,
			JSONObject sched, LayoutInflater inflater, boolean showDelete) {

		addScheduleViews(context, rootView, listener, sched, inflater,
				showDelete, true, false);

	}

	public static void addScheduleTimes(Context context, final ViewGroup rootView,
			final ItemActionListener listener, JSONObject sched, LayoutInflater inflater,
			boolean showDelete) {
		addScheduleViews(context, rootView, listener, sched, inflater,
				showDelete, false, false);

	}

	/**
	 * Covers only 0 to 12. Any other number gives an empty string, so it vanishes from blockText's
	 * output.
	 */
	public static String ordinal(int i) {
		String nth = "";
		switch (i) {
		case 0:
			nth = "0th";
			break;
		case 1:
			nth = "1st";
			break;
		case 2:
			nth = "2nd";
			break;
		case 3:
			nth = "3rd";
			break;
		case 4:
			nth = "4th";
			break;
		case 5:
			nth = "5th";
			break;
		case 6:
			nth = "6th";
			break;
		case 7:
			nth = "7th";
			break;
		case 8:
			nth = "8th";
			break;
		case 9:
			nth = "9th";
			break;
		case 10:
			nth = "10th";
			break;
		case 11:
			nth = "11th";
			break;
		case 12:
			nth = "12th";
			break;
		}
		return nth;

	}

	/**
	 * Adds one day_name row per entry of b. The entry's "d" is looked up with
	 * HomeworkStore.findBlockDay. When a definition is found, its "l" label replaces the default
	 * label, and its "h" color, if not blank, paints a 30 by 40 color box. The entry's own "b"
	 * array becomes text such as "2nd and 3rd Blocks". An entry that fails to parse is skipped and
	 * the others are still added.
	 */
	public static View createBlockSchedule(final ItemActionListener listener,
			JSONArray b, LayoutInflater inflater, boolean showDelete) {
		LinearLayout blockTimesLayout = (LinearLayout) inflater.inflate(
				R.layout.block_times_row, null);
		blockTimesLayout.setId(AppUtils.generateViewId(blockTimesLayout));
		if (b != null) {
			for (int i = 0; i < b.length(); i++) {
				try {

					JSONObject dayName = b.getJSONObject(i);

					JSONObject dayDef = HomeworkStore.findBlockDay(
							blockTimesLayout.getContext(),
							dayName.optInt("d"));

					View dayNameLayout = inflater
							.inflate(R.layout.day_name, null);
					TextView dayNameTv = (TextView) dayNameLayout
							.findViewWithTag("dayname");

					dayNameTv.setText(dayName(
							blockTimesLayout.getContext(),
							dayName.optInt("d"), dayDef));
					dayNameTv.setTextSize(12);
					if (dayDef != null) {
						if (!AppUtils.isBlank(dayDef
								.optString("h"))) {
							TextView dayColorTv = (TextView) dayNameLayout
									.findViewWithTag("colorbox");
							Drawable dayColorDrawable = AppUtils
									.createColorDrawable(
											dayNameLayout.getResources(), 30,
											40,
											dayDef.optString("h"));

							dayColorTv.setBackgroundDrawable(dayColorDrawable);
						}
						dayNameTv.setText(dayDef
								.optString("l"));

					}

					TextView tv = (TextView) dayNameLayout
							.findViewWithTag("blocksdescription");

					JSONArray b2 = dayName.optJSONArray("b");
					tv.setText(blockDescription(
							blockTimesLayout.getContext(), b2));
					tv.setTextSize(12);
					blockTimesLayout.addView(dayNameLayout);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The whole block layout is one click target, matching the single id that
		// populateSchedules records for it.
		if (showDelete) {
			blockTimesLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.select(v.getId());
					v.setBackgroundColor(ThemeColors
							.getLightBackgroundColor(v
									.getContext()));

				}
			});
		}
		return blockTimesLayout;
	}

	private static String blockDescription(Context ctx, JSONArray b) {
		return blockText(ctx, b, false);
	}

	/**
	 * A definition's "l" wins. Otherwise ids 1 to 10 map to "Day A" through "Day J", and any other
	 * id gives an empty string.
	 */
	public static String dayName(Context context, int dayId, JSONObject dayDef) {
		if (dayDef != null) {
			return dayDef.optString("l");
		}
		return (dayId == 1) ? "Day A" : ((dayId == 2) ? "Day B"
				: ((dayId == 3) ? "Day C" : ((dayId == 4) ? "Day D"
						: ((dayId == 5) ? "Day E" : ((dayId == 6) ? "Day F"
								: ((dayId == 7) ? "Day G" : ((dayId == 8) ? "Day H"
										: ((dayId == 9) ? "Day I"
												: ((dayId == 10) ? "Day J"
														: "")))))))));

	}

	public static View createClassRow(View convertView, LayoutInflater inflater,
			JSONObject c) {
		// The passed convertView is replaced by a fresh inflate. populateSchedules appends views
		// to class_row, so a reused row would keep the schedule views from its previous class.
		convertView = inflater.inflate(R.layout.class_row, null);

		LinearLayout class_row = (LinearLayout) convertView
				.findViewById(R.id.class_row);
		TextView class_title = (TextView) class_row
				.findViewById(R.id.class_title);

		class_title.setText(c.optString("t"));
		View color = convertView.findViewById(R.id.class_color);

		if (c.has("clr") && !c.isNull("clr")) {
			try {
				// The "clr" object's "h" value is prefixed with "#" before Color.parseColor.
				color.setBackgroundColor(Color.parseColor("#" + c.getJSONObject("clr").optString("h")));
			} catch (JSONException je) {
				je.printStackTrace();
			}

		} else {
			color.setBackgroundColor(Color.TRANSPARENT);
		}
		// A null listener with showDelete false builds a read-only row without click handlers.
		populateSchedules(convertView.getContext(), null, c, class_row, inflater,
				false);
		return convertView;
	}

	private static View createOtherSchedule(final ItemActionListener listener,
			JSONObject s, LayoutInflater inflater, boolean showDelete) {
		LinearLayout blockTimesLayout = (LinearLayout) inflater.inflate(
				R.layout.other_times_row, null);
		blockTimesLayout.setId(AppUtils.generateViewId(blockTimesLayout));
		TextView tv = (TextView) blockTimesLayout
				.findViewWithTag("otherscheddescriptor");

		// The descriptor is shown only when "ft" has text. Otherwise it keeps the layout's own
		// visibility.
		if (!AppUtils.isEmptyField(s, "ft")) {
			tv.setText(s.optString("ft"));
			tv.setVisibility(View.VISIBLE);
		}

		if (showDelete) {
			blockTimesLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.select(v.getId());
					v.setBackgroundColor(ThemeColors
							.getLightBackgroundColor(v.getContext()));

				}
			});
		}
		return blockTimesLayout;
	}

	private static String periodText(Context ctx, JSONArray per) {
		return blockText(ctx, per, true);
	}

	/**
	 * Builds up to three candidate labels from the "_blockschedforday", "_periodschedforday" and
	 * "_timeschedforday" flags, then returns one of them. For a block schedule whose "b" has
	 * exactly one entry, the label of day "d" is prefixed. With no day definitions, d 1 and b [2]
	 * give "Day A: 2nd Block".
	 */
	public static String scheduleText(Context ctx, JSONObject sched) {
		String blockMsg = "";

		String blockDescription = "";
		if (sched.optBoolean("_blockschedforday")) {
			JSONArray b = sched.optJSONArray("b");
			if (b != null && b.length() == 1) {
				final int dayId = b.optInt(0);
				JSONObject dayDef = HomeworkStore.findBlockDay(ctx, dayId);
				dayName(ctx, dayId, dayDef);

				int day = sched.optInt("d");
				dayDef = HomeworkStore.findBlockDay(ctx, day);
				String dayName = dayName(ctx,
						sched.optInt("d"), dayDef);
				if (dayDef != null) {
					dayName = dayDef.optString("l");

				}
				blockDescription = dayName + ": ";

			}
			blockMsg = blockDescription
					+ blockDescription(ctx, sched.optJSONArray("b"));

		}

		String periodMsg = "";
		if (sched.optBoolean("_periodschedforday")) {
			periodMsg = periodText(ctx, sched.optJSONArray("p"));
		}

		// time
		boolean hasTime = sched.optBoolean("_timeschedforday");
		String timeMsg = "";
		if (hasTime) {
			timeMsg = timeRangeText(ctx, sched);

		}

		// periods take precedence over blocks, blocks over times
		if (sched.optBoolean("_periodschedforday")) {
			return periodMsg;
		}

		if (sched.optBoolean("_blockschedforday")) {
			return blockMsg;
		}

		if (hasTime) {
			return timeMsg;
		}

		return "";

	}

	/**
	 * Uses "b" and "e" when either has text, and falls back to "_b" and "_e" only when both are
	 * empty. The dash appears only when both ends exist, so a begin of "9:05" alone yields just
	 * the formatted 9:05. The result is an empty string when no field has text.
	 */
	private static String timeRangeText(Context context, JSONObject sched) {

		String result = "";
		if (sched != null) {
			if (!AppUtils.isEmptyField(sched, "b") || !AppUtils.isEmptyField(sched, "e")) {

				if (!AppUtils.isEmptyField(sched, "b")) {

					result = result + formatTime(context, sched.optString("b"));
					if (!AppUtils.isEmptyField(sched, "e")) {
						result = result + " - ";
					}
				}

				if (!AppUtils.isEmptyField(sched, "e")) {
					result = result + formatTime(context, sched.optString("e"));
				}
			} else if (!AppUtils.isEmptyField(sched, "_b") || !AppUtils.isEmptyField(sched, "_e")) {

				if (!AppUtils.isEmptyField(sched, "_b")) {

					result = result + formatTime(context, sched.optString("_b"));
					if (!AppUtils.isEmptyField(sched, "_e")) {
						result = result + " - ";
					}
				}

				if (!AppUtils.isEmptyField(sched, "_e")) {
					result = result + formatTime(context, sched.optString("_e"));
				}
			}

		}
		return result;

	}

	/**
	 * Expects hours and minutes separated by a colon, as in "14:30". A value without a colon or
	 * with non-numeric parts throws. An empty string returns null, but the callers above only pass
	 * non-empty values.
	 */
	private static String formatTime(Context ctx, String str) {

		if ("".equals(str)) {
			return null;
		}

		String[] time = str.split(":");
		String formattedTime = AppUtils.formatTimeOfDay(ctx,
				Integer.parseInt(time[0]), Integer.parseInt(time[1]));
		return formattedTime;
	}

	private static void setDayHighlight(View parent, String dayTag,
			boolean isDayOn) {
		// Padding is 4dp on the sides and 2dp on top and bottom, the same for on and off, so
		// highlighting never changes a box's size.
		int topBottom = AppUtils.dpToPx(parent.getContext(), 2);
		int leftRight = AppUtils.dpToPx(parent.getContext(), 4);
		TextView tv = (TextView) parent.findViewWithTag(dayTag);
		if (isDayOn) {
			tv.setBackgroundColor(ThemeColors.getPrimaryColor(parent.getContext()));
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundColor(ThemeColors.getLightBackgroundColor(parent
					.getContext()));
			tv.setTextColor(ThemeColors.getHintColor(parent.getContext()));
		}

		tv.setPadding(leftRight, topBottom, leftRight, topBottom);
	}

	/**
	 * Hands ArrayAdapter a null context and resource 0. Every member of the class is static, so no
	 * adapter state is used.
	 */
	protected BlockLabels() {
		super(null, 0);
	}
}
