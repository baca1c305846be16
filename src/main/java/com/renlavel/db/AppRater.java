/*
 * Counts app opens per app version in the "apprater" shared preferences and decides when a rating
 * prompt may be shown. addAppOpen is meant to run once per open; it bumps "openings" and stamps
 * "lastUseDtTm". isQualifiedToPrompt reads that count and the "haveprompted" flag, and the buttons
 * of showRateDialog write back either haveprompted=true or a count reset to 1.
 * getHoursSinceLastUse reads the stamp that addAppOpen overwrites, so it measures the gap since
 * the previous open only if it is called before addAppOpen.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.renlavel.App;
import com.renlavel.activities.AboutActivity;

import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;

public class AppRater {

	final static int DEBUG_NUMBER_OF_OPENS_BEFORE_PROMPT = 8;
	/**
	 * Release threshold: the first open of a version stores 1 and each later open adds 1, so the
	 * 14th open of a version is the first to qualify.
	 */
	final static int NUMBER_OF_OPENS_BEFORE_PROMPT = 14;
	static Dialog d = null;

	/**
	 * A first call, or a version string different from the stored one, starts a fresh count for
	 * that version; otherwise the stored count goes up by one.
	 */
	public static void addAppOpen(Context c, String version) {
		// get prefs
		SharedPreferences appraterstuff = c.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		// get the stored version number
		String curversion = appraterstuff.getString("curversion", "");
		SharedPreferences.Editor editor = appraterstuff.edit();
		// "curversion" is written on the first call and whenever version changes; a new version
		// restarts "openings" and clears "haveprompted".
		if ("".equals(curversion) || !curversion.equals(version)) {
			// if we havent been set up yet, set it up.
			editor.putString("curversion", version);
			// The count starts at 1 because this call is itself an open.
			editor.putInt("openings", 1);
			editor.putBoolean("haveprompted", false);
		} else {
			// increment the number of openings
			int versionOpenings = appraterstuff.getInt("openings", 1);
			versionOpenings++;
			editor.putInt("openings", versionOpenings);
		}
		// The timestamp is refreshed on every call, whether or not the version changed.
		editor.putString("lastUseDtTm", BrasatoUtils.getUTCNow());
		editor.commit();

	}

	/**
	 * Returns whole hours since the stored timestamp, truncated down, or 100000000 when no
	 * timestamp has been stored yet.
	 */
	public static int getHoursSinceLastUse(Context c) {
		String lastUsedDt = 
		c.getSharedPreferences("apprater", Context.MODE_PRIVATE).getString("lastUseDtTm", "");
		int i = 100000000;
		if (!lastUsedDt.equals("")) {
			Date ludt = BrasatoUtils.getLocalFromStorage(lastUsedDt);
			// Integer division truncates: a gap of 150 minutes is 9,000,000 ms, which gives 9,000
			// s and then 2 hours.
			i = (int)  ((new Date().getTime() - ludt.getTime()) / 1000 / 3600 )   ;
		}
		
		return i;
	}

	/**
	 * True only when this version has not been marked as prompted and the count has reached the
	 * threshold.
	 */
	public static boolean isQualifiedToPrompt(Context c) {
		// get prefs
		SharedPreferences appraterstuff = c.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		// If we have not been prompted for this version
		if (!appraterstuff.getBoolean("haveprompted", false)) {
			int versionOpenings = appraterstuff.getInt("openings", 1);
			// && binds tighter than ||, so a debug build qualifies at 8 opens and any build
			// qualifies at 14.
			if (versionOpenings >= NUMBER_OF_OPENS_BEFORE_PROMPT
					|| App.isDebug && versionOpenings >= 8) {
				// enough opens, so qualify for showing prompt
				return true;
			}

		}
		return false;
	}

	/**
	 * Sets the flag that blocks isQualifiedToPrompt; addAppOpen clears it only when the version
	 * string changes.
	 */
	public static void dontAskUntilNextVersion(Context c) {
		SharedPreferences appraterstuff = c.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appraterstuff.edit();
		editor.putBoolean("haveprompted", true);
		editor.commit();
	}

	/**
	 * Resets the count without setting the flag, so in a release build the prompt qualifies again
	 * after 13 more opens.
	 */
	public static void notNow(Context c) {
		SharedPreferences appraterstuff = c.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appraterstuff.edit();
		editor.putInt("openings", 1);
		editor.commit();
	}

	/**
	 * All three buttons dismiss the dialog and log a page view; "Rate it" and "Never" block
	 * prompts for this version, while "Not now" only restarts the count.
	 */
	public static void showRateDialog(final Context mContext,
			LayoutInflater inflater) {

		Dialog d = new AlertDialog.Builder(mContext)
				.setTitle("Rate myHomework")
				.setMessage("If you enjoy using myHomework, please take a moment to rate it.")
				.setPositiveButton("Rate it",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mContext.startActivity(AboutActivity
										.getMarketIntent(mContext));
								dialog.dismiss();
								AppRater.dontAskUntilNextVersion(mContext);
								App.getTracker(mContext).trackPageView(
										mContext, "/rate-myHomework/yes");
							}
						})
				.setNeutralButton("Not now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppRater.notNow(mContext);
								dialog.dismiss();
								App.getTracker(mContext).trackPageView(
										mContext, "/rate-myHomework/notnow");
							}
						})
				.setNegativeButton("Never",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppRater.dontAskUntilNextVersion(mContext);
								dialog.dismiss();
								App.getTracker(mContext).trackPageView(
										mContext, "/rate-myHomework/never");
							}
						}).create();

		d.show();
		
	}

}
