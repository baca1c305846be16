/*
 * Shared static strings and flags for the help screens: the tracking category, label prefixes
 * joined to a page's "i" value, and the "Viewed" and "Touched" actions. None are final.
 */
package app.bradalor;

public abstract class BradaLorConstants
{
	public static String category = "Homework Help";
	public static String helpButtonPrefix = "Help Button - ";
	public static String explanationPagePrefix = "Exp Page - ";
	public static String consentPagePrefix = "Consent Page - ";
	public static String confirmPagePrefix = "Confirm Page - ";
	public static String unavailablePagePrefix = "Unavailable Page - ";
	public static boolean isFlagSet = false;
    public static boolean isDefaultEnabled = true;
	public static String promptPrefix = "Prompt - ";
	public static String actionViewed = "Viewed";
	public static String actionTouched = "Touched";
}
