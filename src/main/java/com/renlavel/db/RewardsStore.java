/*
 * Tracks reward state in the private "rewards" preferences. homeworkCompleted counts completions
 * and draws a fresh roll from 1 to 3, and setRewardEarned records a named reward. hazEarnedReward
 * decides from these and the hours since "lastRewardedDtTm" whether a reward is due and reports it
 * to the tracker. userRewarded resets the count, the named reward and the timestamp. Every method
 * does nothing for a null Context, and hazEarnedReward then returns false.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;

import java.util.Date;
import java.util.Random;

public class RewardsStore {

	public static void homeworkCompleted(Context c) {
		if (c != null) {
			SharedPreferences rewardsstuff = c.getSharedPreferences("rewards", Context.MODE_PRIVATE);
			int completedHwks = rewardsstuff.getInt("hwkscompleted", 0);

			SharedPreferences.Editor editor = rewardsstuff.edit();
			completedHwks += 1;
			editor.putInt("hwkscompleted", completedHwks);
			
			// Each completion replaces the roll, so only the latest draw counts; hazEarnedReward
			// grants only on 1, one chance in three.
			editor.putInt("rand", randInt(1,3));
			
			editor.commit();
		}
	}

	public static void userRewarded(Context c) {
		if (c != null) {
			SharedPreferences rewardsstuff = c.getSharedPreferences("rewards", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = rewardsstuff.edit();
			editor.putInt("hwkscompleted", 0);
			// "" is the not-earned marker that hazEarnedReward checks.
			editor.putString("rewardEarned", "");
			editor.putString("lastRewardedDtTm", BrasatoUtils.getUTCNow());
			editor.commit();
		}
	}
	
	public static void setRewardEarned(Context c, String rewardStr) {
		if (c != null) {
			SharedPreferences rewardsstuff = c.getSharedPreferences("rewards", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = rewardsstuff.edit();
			editor.putString("rewardEarned", rewardStr);
			editor.commit();
		}
	}

	public static boolean hazEarnedReward(Context c) {
		boolean retval = false;

		if (c != null) {

			SharedPreferences rewardsstuff = c.getSharedPreferences("rewards", Context.MODE_PRIVATE);

			String rewardEarned = rewardsstuff.getString("rewardEarned", "");

			if (!"".equals(rewardEarned)) {
				// Both paths need a truncated hour count above 1, so at least two full hours, e.g.
				// 1h59m gives 1 and fails. A named reward is checked first, and nothing is cleared
				// here, so repeated calls keep returning true and tracking until userRewarded
				// runs.
				if (getHoursSinceLastReward(rewardsstuff) > 1) {
					App.getTracker(c).trackEvent(c, "rewardEarned", "auto", rewardEarned.replace(" ", ""), 1L);
					retval = true;
				}
			} else {

				if (getHoursSinceLastReward(rewardsstuff) > 1) {
					int completedHwks = rewardsstuff.getInt("hwkscompleted", 0);
					if (completedHwks > 0) {
						// A missing "rand" defaults to 0, which never grants.
						int rand = rewardsstuff.getInt("rand", 0);
						if (rand == 1) {
							App.getTracker(c).trackEvent(c, "rewardEarned", "hwk", "completed", 1L);
							if (App.isDebug) {
								Log.d("Reward Earned:", "for adding/completing homework");
							}
							retval = true;
						}
					}
				}
			}
		}
		return retval;
	}


	/**
	 * Example: randInt(1,3) calls nextInt(3) for 0 to 2 and adds 1, giving 1, 2 or 3.
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	static int getHoursSinceLastReward(SharedPreferences rewardsstuff) {
		int retval;
		String lastRewardedDtTm = rewardsstuff.getString("lastRewardedDtTm", "");
		// A user never rewarded gets a very large hour count, so the above-one-hour checks pass.
		if (lastRewardedDtTm.equals("")) {
			retval = 100000000;
		} else {

			Date ludt = BrasatoUtils.getLocalFromStorage(lastRewardedDtTm);
			// Elapsed milliseconds are divided down to whole hours, truncated toward zero, then
			// cast to int.
			retval = (int) (((new Date()).getTime() - ludt.getTime()) / 1000 / 3600);
		}
		return retval;
	}

}
