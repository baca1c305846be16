/*
 * Keeps an in-memory queue of local edits for the server in the static array pending, each entry
 * shaped {"t": type code, "o": payload}. Every enqueue method builds or cleans a payload and hands
 * it to enqueueChange, which appends only while a user token is set and, when its sync flag is
 * true, writes the whole queue out through saveChanges. loadChanges, getChangesToSync (on first
 * use) or initChangesFromLocal must set pending before any enqueue, removeSynced or saveChanges
 * call. After an upload, removeSynced drops the entries the server reports as done and saves what
 * remains.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlavel.App;

import app.common.AppUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the queue of local changes waiting to be synced with the server
 */
public abstract class ChangeTracker {

    /**
     * Together with App.debugLogging this gates the verbose queue logs: both must be true for
     * those Log.d calls to run, except in removeSynced, which checks only App.debugLogging.
     */
    static boolean debugLogging = true;
    /**
     * Shared queue, null until loaded or rebuilt. loadChanges, removeSynced and
     * initChangesFromLocal each replace it with a new array.
     */
    static JSONArray pending;

    /**
     * Queues one type-8 settings change. A bd, pp or q below zero is put as null, which org.json
     * treats as removing the key, so that field is absent from the payload. If building the object
     * throws, the stack trace is printed and nothing is queued.
     */
    public static void enqueueSettings(Context context, int bd, int lb, JSONArray breaks,
                                       String das, int pp, int lp, JSONObject reminders, int q,
                                       boolean hc, boolean dkr, boolean hhh, boolean ocal ) {

        JSONObject data = new JSONObject();
        try {

            // u carries the time of this call as a UTC timestamp from AppUtils.
            data.put("u", AppUtils.currentUtcTimestamp());
            data.put("z", 2);

            if (bd >= 0) data.put("bd", bd);
            else data.put("bd", null);

            data.put("lb", lb);
            data.put("lp", lp);

            if (pp >= 0) data.put("pp", pp);
            else data.put("pp", null);

            data.put("b", breaks);
            data.put("rm", reminders);
            data.put("das", das);


            if (q >= 0) data.put("q", q);
            else data.put("q", null);

            data.put("hc", hc);

            data.put("dkr", dkr);
            data.put("hhh", hhh);
            data.put("ocal", ocal);

            // Settings are always saved at once; no variant keeps them in memory only.
            enqueueChange(context, 8, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public static void enqueueAddClass(Context context, JSONObject data) {
        enqueueAddClassSync(context, data, true);
    }
    /**
     * Class objects flagged _isTeacher true are only logged and never queued. Others are copied
     * without underscore keys, lose their s key, and go out as type 6, the same code
     * enqueueUpdateClassSync uses for non-teacher classes. With sync false the entry stays in
     * memory until a later saveChanges.
     */
    public static void enqueueAddClassSync(Context context, JSONObject data, boolean sync) {
        if(data.optBoolean("_isTeacher", false)) {
           if(debugLogging &&App.debugLogging)  Log.d("myhw:ChangesToSync", "Never Sync Teacher Add class obj: " + data);
        } else {
            enqueueChange(context, 6, stripSyncFlag(cleanForSync(data)), sync);
        }
    }
    public static void enqueueAddHomework(Context context, JSONObject data) {
        enqueueAddHomeworkSync(context, data, true);
    }
    /**
     * Homework payloads are cleaned of underscore keys but, unlike classes, keep any s key.
     */
    public static void enqueueAddHomeworkSync(Context context, JSONObject data, boolean sync) {
        enqueueChange(context, 2, cleanForSync(data), sync);
    }

    /**
     * Central append point. When UserStore reports a blank token the change is discarded silently,
     * so nothing is queued while no user is signed in. The payload object is stored by reference,
     * so later edits to it alter the queued entry.
     */
    private static void enqueueChange(Context context, int type, JSONObject data, boolean sync) {
        try {
            if(!AppUtils.isBlank(UserStore.getUserToken(context))) {
                JSONObject change = new JSONObject();
                change.put("t", type);
                change.put("o", data);
                pending.put(change);
                if (sync) {
                    saveChanges(context);
                }
                if (debugLogging && App.debugLogging)
                    Log.d("myhw:ChangesToSync", "Adding object to Sync Change List:" + change);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the queue, keeping each pending change that no entry of synced matches, then saves
     * it. A match needs the same t and, for t 8, nothing more, so one synced settings entry clears
     * every queued settings change; for other types the o.i strings must also be equal. Example:
     * pending [4/a, 4/b, 8] with synced [4/a, 8] leaves [4/b]. Every pending entry is compared
     * with synced entries until a match, costing up to pending length times synced length lookups.
     */
    public static void removeSynced(Context context, JSONArray synced) {

        JSONArray newChanges = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            // Any JSONException inside this try, such as a missing t, o or i, skips the put at the
            // end of the body, so that pending change is not carried into newChanges.
            try {
                JSONObject theChange = pending.getJSONObject(i);
                boolean found = false;
                for (int k = 0; k < synced.length(); k++) {
                    JSONObject theSyncedChange = synced.getJSONObject(k);
                    JSONObject syncedObj = (JSONObject) theSyncedChange.get("o");
                    if (theSyncedChange.getInt("t") == theChange.getInt("t")) {
                        if (theSyncedChange.getInt("t") == 8) {
                            //just remove the settings change
                            found = true;
                            if (App.debugLogging)
                                Log.d("myhw:ChangesToSync", "syncd changes removed settings item:" + theSyncedChange.toString());
                        } else {
                            String id = syncedObj.getString("i");
                            JSONObject localChanges = theChange.getJSONObject("o");
                            if (id.equals(localChanges.getString("i"))) {
                                //syncd and changes have same id and type, so its the same change
                                found = true;
                                if (App.debugLogging)
                                    Log.d("myhw:ChangesToSync", "syncd changes removed item:" + theSyncedChange.toString());
                            }
                        }
                        // Stop at the first match; later synced entries cannot change the outcome.
                        if (found) break;
                    }
                }


                if (!found) newChanges.put(theChange);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Swaps in the filtered array and saves it even when nothing was removed.
        pending = newChanges;
        saveChanges(context);
        if (App.debugLogging)
            Log.d("myhw:ChangesToSync", "syncd changes removed -- items to sync :" + pending.toString());

    }

    /**
     * Removes s in place; callers pass the fresh copy from cleanForSync, so the caller's own
     * object keeps its s.
     */
    private static JSONObject stripSyncFlag(JSONObject data) {
        if(data.has("s")) data.remove("s");
        return data;
    }

  /**
   * Returns a new object without any key that starts with an underscore. Arrays are rebuilt
   * element by element and JSONObject elements are cleaned recursively; other array elements, and
   * JSONObject values held directly under a key, are copied as they are. Example: {i:x,
   * _isTeacher:true, hw:[{_a:1, b:2}, 5]} becomes {i:x, hw:[{b:2}, 5]}. An object with no keys
   * yields an empty object, and a key whose copy throws is left out.
   */
  private static JSONObject cleanForSync(JSONObject data) {

      if(debugLogging &&App.debugLogging)  Log.d("myhw:ChangesToSync", "Cleaning obj: " + data);

      JSONObject cleaned = new JSONObject();
      JSONArray names = data.names();

      if (names != null) {
          for (int i = 0; i < names.length(); i++) {
              try {
                  String name = names.getString(i);
                  if (name.startsWith("_")) {
                      if(debugLogging &&App.debugLogging)  Log.d("myhw:ChangesToSync", "Cleaning from obj: " + name);
                  } else {

                      // optJSONArray returns null for any non-array value, which selects the plain
                      // copy branch.
                      JSONArray nestedArray = data.optJSONArray(name);
                      if (nestedArray == null) {
                          Object val = data.get(name);
                          cleaned.put(name, val);
                      } else {
                          JSONArray cleanedArray = new JSONArray();
                          for (int k = 0; k < nestedArray.length(); k++) {
                              JSONObject nestedObj = nestedArray.optJSONObject(k);
                              if (nestedObj != null) {
                                  cleanedArray.put(cleanForSync(nestedObj));
                              } else {  //could be array of other stuff...
                                  cleanedArray.put(nestedArray.get(k));
                              }
                          }
                          cleaned.put(name, cleanedArray);
                      }
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
      }

      if(debugLogging &&App.debugLogging)  Log.d("myhw:ChangesToSync", "Returning cleaned obj: " + cleaned);
      return cleaned;
  }

    /**
     * Queues a DATE_DELETE change whose payload is only the id; always saved.
     */
    public static void enqueueDeleteId(Context context, String id) {
        try {
            JSONObject data = new JSONObject();
            data.put("i", id);
            enqueueChange(context, DATE_DELETE, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void enqueueDeleteClass(Context context, String id) {
        enqueueDeleteClassSync(context, id, true);
    }
    /**
     * Type 3 with just the id; sync works as in enqueueAddClassSync.
     */
    public static void enqueueDeleteClassSync(Context context, String id, boolean sync) {
        try {
            JSONObject data = new JSONObject();
            data.put("i", id);
            enqueueChange(context, 3, data, sync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

  public static void enqueueDeleteItem(Context context, String id) {
    enqueueDeleteItemSync(context, id, true);
  }
  /**
   * Same shape as the class delete but with type 4.
   */
  public static void enqueueDeleteItemSync(Context context, String id, boolean sync) {
      try {
          JSONObject data = new JSONObject();
          data.put("i", id);
          enqueueChange(context, 4, data, sync);
      } catch (JSONException e) {
          e.printStackTrace();
      }
    }

    public static void enqueueUpdateClass(Context context, JSONObject data) {
        enqueueUpdateClassSync(context, data, true);
    }
    /**
     * Teacher classes send only schedule data: when w or clr is present, a type-17 payload with
     * the current UTC time in d, the id in i and whichever of w and clr exist is queued; with
     * neither key nothing is queued. A teacher object without i throws inside the try and is not
     * queued. Non-teacher classes take the same path as enqueueAddClassSync.
     */
    public static void enqueueUpdateClassSync(Context context, JSONObject data, boolean sync) {
        if(data.optBoolean("_isTeacher", false)) {
            if(data.has("w") || data.has("clr")) {
                JSONObject sch = new JSONObject();
                try {
                    sch.put("d", AppUtils.currentUtcTimestamp());
                    sch.put("i", data.get("i"));
                    if(data.has("w")) {
                        sch.put("w", data.get("w"));
                    }
                    if(data.has("clr")) {
                        sch.put("clr", data.get("clr"));
                    }
                    enqueueChange(context, 17, sch, sync);
                    if(debugLogging && App.debugLogging) Log.d("myhw:ChangesToSync", "If there's a schedule, sync Teacher Edit class obj: " + sch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            enqueueChange(context, 6, stripSyncFlag(cleanForSync(data)), sync);
        }
    }

    public static void enqueueUpdateItem(Context context, JSONObject data) {
        enqueueUpdateItemSync(context, data, true);
    }
    /**
     * Type 7 with the cleaned item; s is kept, as for homework adds.
     */
    public static void enqueueUpdateItemSync(Context context, JSONObject data, boolean sync) {
        enqueueChange(context, 7, cleanForSync(data), sync);
    }

    /**
     * Task updates and removals always save immediately; they take no sync parameter.
     */
    public static void enqueueUpdateTask(Context context, JSONObject data) {
        enqueueChange(context, UPDATE_TASK, cleanForSync(data), true);
    }

    public static void enqueueRemoveTask(Context context, JSONObject data) {
        enqueueChange(context, REMOVE_TASK, cleanForSync(data), true);
    }

    /**
     * Loads pending from storage on first use, then returns a new array holding the same entry
     * objects, so later additions to or removals from the queue leave the result unchanged, while
     * edits to an entry show in both.
     */
    public static JSONArray getChangesToSync(Context context) {
        JSONArray ret = new JSONArray();

        if(pending == null) loadChanges(context);

        for (int i = 0; i < pending.length(); i++) {
            try {
                ret.put(pending.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(debugLogging && App.debugLogging) Log.d("myhw:ChangesToSync", "getChangesToSync:" + ret);
        return ret;
    }

    /**
     * Replaces pending with the array stored under cs in the cs preferences file, or an empty
     * array when nothing is stored; unsaved in-memory entries are lost. If the stored text is not
     * a JSON array, the exception is printed and pending keeps its old value.
     */
    public static void loadChanges(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("cs", Context.MODE_PRIVATE);
            String changeArr = sp.getString("cs", "[]");
            pending = new JSONArray(changeArr);
            if(debugLogging && App.debugLogging) Log.d("myhw:ChangesToSync", "Initialized Sync Change List:" + pending);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards the current queue and re-queues every local homework item and class as adds, plus
     * one settings change when there is something to send, writing to storage once at the end
     * instead of per entry. With no user token each enqueue is ignored, so the saved queue is
     * empty.
     */
    public static void initChangesFromLocal(Context context) {
        pending = new JSONArray();

        List<JSONObject> hw = HomeworkStore.getAllHomework(context);
        for (JSONObject theItem : hw) {
            enqueueAddHomeworkSync(context, theItem, false);
        }
        Map<String, JSONObject> classes = HomeworkStore.getClassMap(context);
        Collection<JSONObject> classVals = classes.values();
        for (JSONObject theClass : classVals) {
            enqueueAddClassSync(context, theClass, false);
        }

        JSONObject set = HomeworkStore.getUserSettings(context);

        JSONArray breaks = set.optJSONArray("b");

        int bd = set.optInt("bd", -1);
        // A break list without a bd value gets bd 10. Example: settings with b set and no bd give
        // bd 10, which is above zero and so alone causes settings to be queued below.
        if(breaks != null || bd != -1) {
            if(bd == -1) {
                //make it 10
                bd = 10;
            }
        }

        int pp = set.optInt("pp",-1);
        int lp = set.optInt("lp",1);
        int lb = set.optInt("lb",1);
        String das = set.optString("das");
        // optInt gives 0 when q is missing, so a missing q is sent as 0 rather than left out.
        int q = set.optInt("q");
        JSONObject rm = set.optJSONObject("rm");
        boolean showcomphwk = set.optBoolean("showcomphwk");
        boolean rw = set.optBoolean("rewards_enabled");
        boolean hhh = set.optBoolean("hhh");
        boolean ocal = HomeworkStore.isCalendarView(set);
        // isNull is true for a missing key too, so settings are queued only if q or rm holds a
        // non-null value, or bd or pp is positive.
        if(!set.isNull("q") || !set.isNull("rm") || bd > 0 || pp > 0) {
            // hc and dkr are sent inverted: hc is true when showcomphwk is false, dkr when
            // rewards_enabled is false.
            enqueueSettings(context, bd, lb, breaks, das, pp, lp, rm, q,
                    !showcomphwk, !rw, hhh, ocal);
        }

        if(debugLogging && App.debugLogging) Log.d("myhw:ChangesToSync", "initChangesFromLocal:" + pending);

        saveChanges(context);
    }
    public static void enqueueTimestampedDelete(Context context, String id) {
        enqueueTimestampedDeleteSync(context, id, true);
    }
    /**
     * Type 9 with the id and the current UTC time in d. A JSON failure is printed, but the payload
     * built so far is still queued.
     */
    public static void enqueueTimestampedDeleteSync(Context context, String id, boolean sync) {
        JSONObject delOrDate = new JSONObject();
        try {
            delOrDate.put("i", id);
            delOrDate.put("d", AppUtils.currentUtcTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueChange(context, 9, delOrDate, sync);
    }

    public static final int DATE_DELETE = 20;
    public static final int UPDATE_TASK = 10;
    public static final int REMOVE_TASK = 19;
    public static final int DELETE_WITHOUT_DATE = 11;
    /**
     * Type DELETE_WITHOUT_DATE with only the id; the caller chooses whether to save.
     */
    public static void enqueueDeleteWithoutDate(Context context, String id, boolean sync) {
        JSONObject del = new JSONObject();
        try {
            del.put("i", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueChange(context, DELETE_WITHOUT_DATE, del, sync);
    }
    /**
     * Writes the whole queue as one JSON string under key cs through ServerSync.saveStringPref;
     * pending must not be null.
     */
    public static void saveChanges(Context context) {
        ServerSync.saveStringPref(context, "cs", pending.toString());
    }
}
