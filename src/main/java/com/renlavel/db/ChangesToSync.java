/*
 * Keeps a static in-memory queue of change records, each {"t": type code, "o": payload}, and
 * persists it. init loads the queue from the "cs" preferences, and saveChangeListToDisk passes it
 * to Util.saveJson under the name "cs". The add, edit and delete methods strip UI-only keys and
 * append through addObject, which queues only while a user token exists. changesSynced removes the
 * records matched by a list it is given. initChangesFromLocal rebuilds the whole queue from local
 * data. Only getChangesToSync loads the queue on demand, so addObject and changesSynced need init,
 * getChangesToSync or initChangesFromLocal to have run first.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangesToSync {
	private static final String LOG_TAG = "myhw:ChangesToSync";
	/**
	 * Shared by every caller; null until it is loaded or rebuilt.
	 */
	static JSONArray changesarr;
	static boolean printDebugs = true;

	public static void init(Context c) {
		try {
			SharedPreferences prefs = c.getSharedPreferences("cs", Context.MODE_PRIVATE);
			// An empty array is used when nothing is stored; a parse failure is logged and leaves
			// the queue as it was.
			changesarr = new JSONArray(prefs.getString("cs", "[]"));
			if (printDebugs) if (App.isDebug) {
				Log.d(LOG_TAG, "Initialized Sync Change List:" + changesarr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static JSONArray getChangesToSync(Context c) {
		// Returns a new array so callers can't add to or remove from the queue, though the record
		// objects themselves are shared; non-object entries are skipped.
		JSONArray copy = new JSONArray();
		if (changesarr == null) {
			init(c);
		}

		for (int i = 0; i < changesarr.length(); i++) {
				try {
					JSONObject h = changesarr.getJSONObject(i);
					copy.put(h);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "getChangesToSync:" + copy);
		return copy;
	}

	/**
	 * We set changes to pretend that the user has added every local item.
	 */
	public static void initChangesFromLocal(Context c) {
		// Any pending records are discarded before the queue is rebuilt.
		changesarr = new JSONArray();
		// add a "new" for every homework object and class object locally.
		for (JSONObject h : MyHwStore.getHomeworks(c)) {
			addManualHomework(c, h, false);
		}

		HashMap<String, JSONObject> clsses = MyHwStore.getClassess(c);
		for (JSONObject cls : clsses.values()) {
			addManualClass(c, cls, false);
		}

		JSONObject settings = MyHwStore.getAppSettings(c);
		JSONArray blockdays = settings.optJSONArray("b");
		int blocksperday = settings.optInt("bd", -1);
		// With neither "b" nor "bd" set, blocksperday stays -1; with "b" present but no "bd", it
		// becomes 10.
		if (blockdays == null && blocksperday == -1) {
			//nothing to do
		} else {
			if (blocksperday == -1) {
				blocksperday = 10;
			}
		}
		int periodsperday = settings.optInt("pp", -1);
		// isNull is also true for missing keys, so settings are queued only if "q" or "rm" exists
		// or a block or period count is positive.
		if (!settings.isNull("q") || !settings.isNull("rm") 
				||  blocksperday > 0 || periodsperday > 0) {
			updatedGlobalSettings(c, 
					blocksperday, 
					blockdays, 
					periodsperday, 
					settings.optJSONObject("rm"), 
					settings.optInt("q"), 
					!settings.optBoolean("showcomphwk"),
					!settings.optBoolean("rewards_enabled"));
		}
		
		if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "initChangesFromLocal:" + changesarr);
		
		// The homework and class adds above passed false, so the rebuilt queue is written here.
		saveChangeListToDisk(c);
	}

	public static void addManualHomework(Context c, JSONObject h) {
		addManualHomework(c, h, true);
	}

	public static void addManualHomework(Context c, JSONObject h,
			boolean saveToDisk) {
		// cleanUiStuff builds a new object, so the caller's h is never modified.
		JSONObject cleanedObj = cleanUiStuff(h);
		addObject(c, 2, cleanedObj, saveToDisk);
	}

	public static void editManualHomework(Context c, JSONObject h) {
		editManualHomework(c, h, true);
	}

	public static void editManualHomework(Context c, JSONObject h,
			boolean saveToDisk) {

		JSONObject cleanedObj = cleanUiStuff(h);
		addObject(c, 7, cleanedObj, saveToDisk);
	}

	public static void deleteManualHomework(Context c, String id) {
		deleteManualHomework(c, id, true);
	}

	public static void deleteManualHomework(Context c, String id,
			boolean saveToDisk) {
		try {
			JSONObject h = new JSONObject();
			h.put("i", id);
			addObject(c, 4, h, saveToDisk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addManualClass(Context c, JSONObject h) {
		addManualClass(c, h, true);
	}

	public static void addManualClass(Context c, JSONObject h,
			boolean saveToDisk) {
		// Added teacher classes are never queued.
		if (h.optBoolean("_isTeacher", false)) {
			if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "Never Sync Teacher Add class obj: " + h);
			
		} else {
		JSONObject cleanedObj = cleanUiStuff(h);
		cleanedObj = cleanClass(cleanedObj);
		addObject(c, 6, cleanedObj, saveToDisk);
		}
	}

	public static void editManualClass(Context c, JSONObject h) {
		editManualClass(c, h, true);
	}

	public static void editManualClass(Context c, JSONObject h,
			boolean saveToDisk) {

		if (h.optBoolean("_isTeacher", false)) {
			// Teacher Class
			
			// only "d", "i", "w" and "clr" are sent for a teacher class
			
			if (h.has("w") || h.has("clr")) {
				JSONObject cleanedObj = new JSONObject();
				try {
					
					cleanedObj.put("d", BrasatoUtils.getUTCNow());
					cleanedObj.put("i", h.get("i"));
					if (h.has("w")) { cleanedObj.put("w", h.get("w")); }
					if (h.has("clr")) { cleanedObj.put("clr", h.get("clr")); }
					addObject(c, 17, cleanedObj, saveToDisk);
					if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "If there's a schedule, sync Teacher Edit class obj: " + cleanedObj);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		} else {
			JSONObject cleanedObj = cleanUiStuff(h);
			cleanedObj = cleanClass(cleanedObj);
			addObject(c, 6, cleanedObj, saveToDisk);
		}
	}
	
	
	public static void markAnnouncementAsRead(Context c, String id, boolean saveToDisk) {
		JSONObject cleanedObj = new JSONObject();
		try {
			cleanedObj.put("i", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addObject(c, 11, cleanedObj, saveToDisk);
	}

	/**
	 * Mutates and returns the same object; callers pass it the copy from cleanUiStuff, so their
	 * own object keeps "s".
	 */
	private static JSONObject cleanClass(JSONObject h) {
		// remove the "s" item
		if (h.has("s")) {
			h.remove("s");
		}
		return h;
	}

	/**
	 * Copies h without keys starting with "_", cleaning objects found inside arrays as well.
	 * Nested objects that are not in an array are copied unchanged. Example:
	 * {"t":"x","_sel":true,"a":[{"_v":1,"n":2},5]} becomes {"t":"x","a":[{"n":2},5]}.
	 */
	private static JSONObject cleanUiStuff(JSONObject h) {
		if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "Cleaning obj: " + h);
		JSONObject obj = new JSONObject();
		JSONArray names = h.names();
		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
				try {
					String name = names.getString(i);
					// ignore UI stuff
					if (name.startsWith("_")) {
						if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "Cleaning from obj: "
								+ name);
					} else {
						// add everything else
						JSONArray arr = h.optJSONArray(name);
						if (arr != null) {
							JSONArray newarr = new JSONArray();
							for (int j = 0; j < arr.length(); j++) {
								JSONObject obj2 = arr.optJSONObject(j);
								if (obj2 != null) {
									newarr.put(cleanUiStuff(obj2));
								} else {
									newarr.put(arr.get(j));
								}

							}
							obj.put(name, newarr);
						} else {
							obj.put(name, h.get(name));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "Returning cleaned obj: " + obj);

		return obj;
	}

	public static void deleteManualClass(Context c, String id) {
		deleteManualClass(c, id, true);
	}

	public static void deleteManualClass(Context c, String id,
			boolean saveToDisk) {
		try {
			JSONObject h = new JSONObject();
			h.put("i", id);
			addObject(c, 3, h, saveToDisk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative count or priority, and a null blockdays or reminder, leaves that key out, because
	 * org.json's put with a null value removes the mapping.
	 */
	public static void updatedGlobalSettings(Context c,
			int numblocksperday, JSONArray blockdays, int pp, JSONObject defaultReminder, int defaultPriority, boolean hideCompletes,
			boolean disableKiipRewards) {
		JSONObject updates = new JSONObject();
		try {
			updates.put("u", BrasatoUtils.getUTCNow());
			updates.put("z", 2);
			if (numblocksperday >= 0) {
				updates.put("bd", numblocksperday);
			} else {updates.put("bd", null); }
			if (pp >= 0) {
				updates.put("pp", pp);
			} else{ updates.put("pp", null); }
			updates.put("b", blockdays);
			updates.put("rm", defaultReminder);
			if (defaultPriority >= 0) {
				updates.put("q", defaultPriority);
			} else {updates.put("q", null);}
			
			updates.put("hc", hideCompletes);
			updates.put("dkr", disableKiipRewards);
					
			
			// Settings changes are always saved at once.
			addObject(c, 8, updates, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * "i" and "s" are required; if either is missing, get throws and nothing is queued.
	 */
	public static void editTeachersHomework(Context c, JSONObject h) {
		JSONObject updates = new JSONObject();
		try {
			updates.put("i", h.get("i"));
			updates.put("s", h.get("s"));
			updates.put("q", h.opt("q"));
			updates.put("rm", h.opt("rm"));
			updates.put("n", h.opt("n"));
			
		addObject(c, 10, updates, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void leaveTeachersClass(Context c, String id) {
		leaveTeachersClass(c, id, true);
	}
	
	public static void leaveTeachersClass(Context c, String id,
			boolean saveToDisk) {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("i", id);
			obj.put("d", BrasatoUtils.getUTCNow());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addObject(c, 9, obj, saveToDisk);
	}
	

	
	/**
	 * With a blank user token the change is dropped and nothing is saved.
	 */
	private static void addObject(Context c, int type, JSONObject h, boolean autosave) {
		try {
			String userToken = UsersStore.getUserToken(c);
			if (!BrasatoUtils.isBlankString(userToken)) {
				JSONObject change = new JSONObject();
				change.put("t", type); 
				change.put("o", h);
				changesarr.put(change);
			
			if (autosave) {
				saveChangeListToDisk(c);
			}

			if (printDebugs) if (App.isDebug) Log.d(LOG_TAG, "Adding object to Sync Change List:" + change);
		} 
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A queued record is dropped if any synced item has the same "t" and, except for type 8, the
	 * same "o"."i". Every queued type 8 record goes once any type 8 item is synced. Surviving
	 * records keep their order. A record whose comparison throws is also left out.
	 */
	public static void changesSynced(Context c, JSONArray itemsSyncd) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < changesarr.length(); i++) {
			try {
				JSONObject h = changesarr.getJSONObject(i);
				boolean removed = false;
				for (int j = 0; j < itemsSyncd.length(); j++) {
					JSONObject itemSyncd = itemsSyncd.getJSONObject(j);
					JSONObject itemObj = (JSONObject) itemSyncd.get("o");
					if (itemSyncd.getInt("t") == h.getInt("t") )  {
						if (itemSyncd.getInt("t") == 8) {
							if (App.isDebug) Log.d(LOG_TAG, "syncd changes removed settings item:" + itemSyncd.toString());
							removed = true;
							break;
						} else if (itemObj.getString( "i").equals(h.getJSONObject("o").getString("i")) ) {
							if (App.isDebug) Log.d(LOG_TAG, "syncd changes removed item:" + itemSyncd.toString());
							removed = true;
							break;
						}
					}
					if (removed) { break; // we know its already been removed.
					}
					
				}
				if (!removed) {
					arr.put(h);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}

		// The filtered queue replaces the old one and is saved.
		changesarr = arr;
		saveChangeListToDisk(c);
		if (App.isDebug) Log.d(LOG_TAG, "syncd changes removed -- items to sync :" + changesarr.toString());

	}

	public static void saveChangeListToDisk(Context c) {
		Util.saveJson(c, "cs", changesarr.toString());

	}
}
