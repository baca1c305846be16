/*
 * Builds fixed sample configurations in memory in the constructor. These are a help-button object
 * and a partner object holding an "exp" page, a "cp" consent page and a "cd" page, shaped like the
 * JSON the fragments read. A JSONException prints its stack trace and stops the build, leaving
 * later fields unset or partly filled.
 */
package app.bradalor;

import app.common.AppUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHelpConfig
{
	public JSONObject partnerConfig;
	public JSONObject helpButtonConfig;
	
	public TestHelpConfig()
	{
		try
        {
            // The literal sets "hu" to false. The put below replaces it with true, because
            // JSONObject.put overwrites an existing key.
            helpButtonConfig = new JSONObject("{\"hbq\":false,\"hbti\":\"newgethelp\",\"ia\":true,\"hbt\":\"**New** Get live help with this {homework_type}!\",\"hu\":false}");

            JSONObject offPage = new JSONObject();
            offPage.put("i", "testing id");
            offPage.put("l", "https://cdn.studyplanner.example/mlogo.png");
            offPage.put("b", "<h1>Congrats!</h1><p>You're one of the lucky few selected for free homework help</p><p>Visit any homework page to get live help</p><p>For now, help is available 4-9pm eastern M-Thurs</p>");
            offPage.put("bt", "Got it!");
            offPage.put("nibt", "I dont want Free Live Help!");

            helpButtonConfig.put("ghwt", "TutorBridge");
            helpButtonConfig.put("hu", true);
            helpButtonConfig.put("hhp", offPage);

            partnerConfig = new JSONObject();
            partnerConfig.put("ia", true);
            partnerConfig.put("t", "TutorBridge");
            partnerConfig.put("sbt", "Start Live Help");
            partnerConfig.put("l", "https://cdn.studyplanner.example/mlogo.png");
            partnerConfig.put("nam", "<p>TutorBridge help is not available right now.</p><p>Come back <b>Mon-Thu 4-9 pm eastern time</b>.</p><p>Thanks!</p>");
            Calendar nd = Calendar.getInstance();
            // Sets "nad" to two minutes from now, formatted in UTC. Calendar is lenient by
            // default, so minute overflow rolls into the hour: at 10:59 the minute becomes 61,
            // which gives 11:01.
            nd.set(Calendar.MINUTE, nd.get(Calendar.MINUTE)+2);
            partnerConfig.put("nad", AppUtils.formatCalendarUtc(nd));

            JSONObject expPage = new JSONObject("{\"w\":[\"We'll get your assignment details and send them to a tutor.\",\"A live help session will start where you can chat and speak with your tutor.\",\"That's it! Get answers to your questions within seconds.\"],\"b\":\"We've partnered with TutorBridge to give you live help with your school work, for free!\",\"ss\":\"https://cdn.studyplanner.example/mscreenshot.png\",\"i\":\"testing\"}");
            partnerConfig.put("exp", expPage);
            // With "n" true, "ln" false and "gl" true, ConsentFragment shows the first-name field
            // with its own Next handler and hides the last-name field. It also lists no name or
            // grade item and offers a picker with the two grades below.
            JSONObject consentPage = new JSONObject();
            consentPage.put("n", true);
            consentPage.put("ln", false);
            // Each grade option is a [key, label] pair, the shape showGradeLevelPicker reads with
            // getString(0) and getString(1).
            JSONArray options = new JSONArray();
            JSONArray grade = new JSONArray();
            grade.put("7"); grade.put("7th Grade");
            options.put(grade);
            grade = new JSONArray();
            grade.put("8"); grade.put("8th Grade");
            options.put(grade);
            consentPage.put("glo", options);
            consentPage.put("gl", true);
            consentPage.put("i", "testing");
            consentPage.put("tb", "By continuing, you are agreeing to share the above StudyPlanner account information with TutorBridge and you are agreeing to the TutorBridge free live homework help <a href=\"https://www.tutorbridge.example/wherever-their-terms-are\" target=\"_blank\">terms of use</a>");
            consentPage.put("tbt", "Continue");
            consentPage.put("b", "Good job!  You're on your way to better grades...\n\nThe next step is to get set up with TutorBridge.\n\nIt's easy, we will send them the following...");
            partnerConfig.put("cp", consentPage);
            JSONObject confirmPage = new JSONObject();
            confirmPage.put("i", "testingmore");
            confirmPage.put("hw", true);
            confirmPage.put("att", true);
            confirmPage.put("q", "optional");
            confirmPage.put("rqtq", "What type of question do you have?");
            // The "rqt" options use the same two-string pair shape.
            JSONArray options2 = new JSONArray();
            JSONArray type = new JSONArray();
            type.put("quick_question"); type.put("Quick Question");
            options2.put(type);
            type = new JSONArray();
            type.put("Stuck on a Step");
            type.put("Stuck on Something");
            options2.put(type);
            confirmPage.put("rqt", options2);
            partnerConfig.put("cd", confirmPage);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
	}
}
