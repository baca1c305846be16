/*
 * Stand-in for the app's server: one user account of ApiServer, kept in memory. It holds the
 * public login fields (u, ui, e, f, l, a, g, dob, goog_i, fb_i, rdt), the password or linked
 * Google key, points, purchased themes and the current theme, the user's schools and guardians,
 * and the synced records: classes, homework, joined teacher classes with their homework,
 * announcements, events and the settings snapshot. Every change to those records is appended to
 * a log in the shapes SyncResponseHandler reads; the sync cursor (syi) is this account's epoch
 * plus a position in that log, so a cursor from another account or an earlier server run is
 * answered with the full state.
 */
package server;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Account {
    final JSONObject info = new JSONObject();
    String password;
    String googleKey;
    int age;
    JSONObject signupSettings;
    int points;
    JSONObject theme;
    final List<String> purchased = new ArrayList<>();
    final List<String> schools = new ArrayList<>();
    final List<String> guardians = new ArrayList<>();
    final List<JSONObject> helpRequests = new ArrayList<>();
    JSONObject settings;
    final Map<String, JSONObject> classes = new LinkedHashMap<>();
    final Map<String, JSONObject> homework = new LinkedHashMap<>();
    final Map<String, JSONObject> teacherClasses = new LinkedHashMap<>();
    final Map<String, JSONObject> teacherHomework = new LinkedHashMap<>();
    final Map<String, JSONObject> announcements = new LinkedHashMap<>();
    final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final String epoch = ApiServer.token(8);
    private final List<JSONObject> log = new ArrayList<>();

    Account(String ui, String email) throws JSONException {
        info.put("ui", ui);
        info.put("u", email.isEmpty() ? ui : email);
        info.put("e", email);
        info.put("rdt", "");
    }

    String ui() {
        return info.optString("ui");
    }

    /** True when a renewal date is set and has passed: login and sync then answer 402. */
    boolean expired() {
        LocalDate d = renewalDate();
        return d != null && d.isBefore(LocalDate.now(ZoneOffset.UTC));
    }

    /** True when a renewal date is set and has not passed (a premium account). */
    boolean paid() {
        return renewalDate() != null && !expired();
    }

    private LocalDate renewalDate() {
        String rdt = info.optString("rdt").replace("-", "");
        return rdt.length() >= 8 ? LocalDate.parse(rdt.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE) : null;
    }

    String cursor() {
        return epoch + "-" + log.size();
    }

    /** Log position named by a cursor of this account, or -1 when the cursor is not one. */
    int position(String lsi) {
        if (lsi == null || !lsi.startsWith(epoch + "-")) return -1;
        try {
            int p = Integer.parseInt(lsi.substring(epoch.length() + 1));
            return p <= log.size() ? p : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    JSONArray since(int position) {
        return new JSONArray(log.subList(position, log.size()));
    }

    private void record(int t, JSONObject o) throws JSONException {
        JSONObject change = ApiServer.obj("t", t, "o", ApiServer.copy(o));
        if (t == 20) change.put("i", o.optString("i"));
        log.add(change);
    }

    /** Applies one {t, o} change queued by a device and logs what other devices must apply. */
    void apply(JSONObject change) throws JSONException {
        int t = change.optInt("t");
        JSONObject o = change.optJSONObject("o");
        if (o == null) return;
        String i = o.optString("i");
        JSONObject idOnly = ApiServer.obj("i", i);
        switch (t) {
            case 2: case 7:
                homework.put(i, o);
                record(t, o);
                break;
            case 6:
                classes.put(i, o);
                record(6, o);
                break;
            case 3:
                classes.remove(i);
                record(3, idOnly);
                break;
            case 4:
                homework.remove(i);
                record(4, idOnly);
                break;
            case 8:
                settings = o;
                record(8, o);
                break;
            case 9:
                // leaving a class drops it with every homework filed under it, as the client does
                teacherClasses.remove(i);
                classes.remove(i);
                teacherHomework.values().removeIf(h -> i.equals(h.optString("k")));
                homework.values().removeIf(h -> i.equals(h.optString("k")));
                record(9, idOnly);
                break;
            case 10:
                if (teacherHomework.containsKey(i)) {
                    teacherHomework.put(i, o);
                    record(14, o);
                }
                break;
            case 11:
                JSONObject ann = announcements.get(i);
                if (ann != null) {
                    ann.put("r", true);
                    record(12, ann);
                }
                break;
            case 17:
                JSONObject cls = teacherClasses.get(i);
                if (cls != null) {
                    if (o.has("w")) cls.put("w", o.get("w"));
                    if (o.has("clr")) cls.put("clr", o.get("clr"));
                    record(13, cls);
                }
                break;
            case 19:
                events.put(i, o);
                record(19, o);
                break;
            case 20:
                events.remove(i);
                record(20, idOnly);
                break;
            default:
                break;
        }
    }

    /** Adds the announcements the account does not hold yet, as changes. */
    void addAnnouncements(JSONArray an) throws JSONException {
        for (int n = 0; n < an.length(); n++) {
            JSONObject a = an.getJSONObject(n);
            if (announcements.containsKey(a.optString("i"))) continue;
            announcements.put(a.optString("i"), a);
            record(12, a);
        }
    }

    void joinClass(JSONObject cls, JSONArray hw, JSONArray an) throws JSONException {
        teacherClasses.put(cls.optString("i"), cls);
        record(13, cls);
        for (int n = 0; n < hw.length(); n++) {
            JSONObject h = hw.getJSONObject(n);
            teacherHomework.put(h.optString("i"), h);
            record(14, h);
        }
        for (int n = 0; n < an.length(); n++) {
            JSONObject a = an.getJSONObject(n);
            announcements.put(a.optString("i"), a);
            record(12, a);
        }
    }

    void setTheme(JSONObject theme) throws JSONException {
        this.theme = theme;
        record(18, themeChange());
    }

    private JSONObject themeChange() throws JSONException {
        JSONObject o = ApiServer.copy(theme);
        o.put("ispur", purchased.contains(theme.optString("i")));
        return o;
    }

    /** Everything the account holds, as changes, for a first sync. */
    JSONArray fullState() throws JSONException {
        JSONArray c = new JSONArray();
        if (settings != null) c.put(ApiServer.obj("t", 8, "o", settings));
        for (JSONObject o : classes.values()) c.put(ApiServer.obj("t", 6, "o", o));
        for (JSONObject o : teacherClasses.values()) c.put(ApiServer.obj("t", 13, "o", o));
        for (JSONObject o : homework.values()) c.put(ApiServer.obj("t", 2, "o", o));
        for (JSONObject o : teacherHomework.values()) c.put(ApiServer.obj("t", 14, "o", o));
        for (JSONObject o : announcements.values()) c.put(ApiServer.obj("t", 12, "o", o));
        if (theme != null) c.put(ApiServer.obj("t", 18, "o", themeChange()));
        for (JSONObject o : events.values()) c.put(ApiServer.obj("t", 19, "o", o));
        return c;
    }
}
