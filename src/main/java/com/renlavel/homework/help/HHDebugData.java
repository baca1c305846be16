/*
 * Builds sample homework help JSON for testing when the constructor runs. DEBUG_HH holds the
 * help-button settings, and DEBUG_HHSESSION holds session settings, including a near-future date
 * and a "cd" object.
 */
package com.renlavel.homework.help;

import com.brasato.util.BrasatoUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HHDebugData {
    public JSONObject DEBUG_HH;
    public JSONObject DEBUG_HHSESSION;

    /**
     * Everything is built inside one try, so if any JSON call fails, the two public fields may be
     * left null or partly filled.
     */
    public HHDebugData() {
        try {
            // Parsed from a literal, then given its "ghwt" text below.
            DEBUG_HH = new JSONObject("{\"hbq\":false,\"hbti\":\"newgethelp\",\"ia\":true,\"hbt\":\"**New** Get live help with this {homework_type}!\",\"hu\":false}");
            JSONObject debugHhInfo = new JSONObject();
            debugHhInfo.put("i", "testing id");
            debugHhInfo.put("l", "https://cdn.example/mlogo.png");
            debugHhInfo.put("b", "<h1>Congrats!</h1><p>You're one of the lucky few selected for free homework help</p><p>Visit any homework page to get live help</p><p>For now, help is available 4-9pm eastern M-Thurs</p>");
            debugHhInfo.put("bt", "Got it!");

            DEBUG_HH.put("ghwt", "Free Live Tutor");
            DEBUG_HHSESSION = new JSONObject();
            DEBUG_HHSESSION.put("ia", true);
            DEBUG_HHSESSION.put("t", "Mentored");
            DEBUG_HHSESSION.put("sbt", "Start Live Help");
            DEBUG_HHSESSION.put("l", "https://cdn.example/mlogo.png");
            DEBUG_HHSESSION.put("nam", "<p>Mentored help is not available right now.</p><p>Come back <b>Mon-Thu 4-9 pm eastern time</b>.</p><p>Thanks!</p>");
            Calendar cal = Calendar.getInstance();
            // Calendar is lenient by default, so adding two to minute 59 rolls over into the next
            // hour instead of failing.
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 2);
            // "nad" holds that moment, about two minutes after construction, as a UTC date string.
            DEBUG_HHSESSION.put("nad", BrasatoUtils.getUTCdate(cal));
            JSONObject testing = new JSONObject("{\"w\":[\"We'll get your assignment details and send them to a tutor.\",\"A live help session will start where you can chat and speak with your tutor.\",\"That’s it! Get answers to your questions within seconds.\"],\"b\":\"We’ve partnered with Mentored to give you live help with your school work, for free!\",\"ss\":\"https://cdn.example/mscreenshot.png\",\"i\":\"testing\"}");
            JSONObject cpInfo = new JSONObject();
            cpInfo.put("n", false);

            JSONArray grades = new JSONArray();
            // Each grade option is a two-element array of key and label, such as "7" and "7th
            // Grade".
            JSONArray grade = new JSONArray();
            grade.put("7");
            grade.put("7th Grade");
            grades.put(grade);
            grade = new JSONArray();
            grade.put("8");
            grade.put("8th Grade");
            grades.put(grade);
            cpInfo.put("glo", grades);
            cpInfo.put("gl", true);

            cpInfo.put("i", "testing");
            cpInfo.put("tb", "By continuing, you are agreeing to share the above myHomework account information with Mentored and you are agreeing to the Mentored free live homework help <a href=\"https://tutoring.example/terms\" target=\"_blank\">terms of use</a>");
            cpInfo.put("tbt", "I Accept");
            cpInfo.put("b", "We will be sending the following information to Mentored...");
            // Built with id, "hw", "att" and "q" fields and attached to the session object under
            // "cd".
            JSONObject cdInfo = new JSONObject();
            // debug data
            cdInfo.put("i", "testingmore");
            cdInfo.put("hw", true);
            cdInfo.put("att", false);
            cdInfo.put("q", true);
            DEBUG_HHSESSION.put("cd", cdInfo);
        } catch (JSONException e) {
            // Only the stack trace is reported; the constructor still returns normally.
            e.printStackTrace();
        }
    }
}
