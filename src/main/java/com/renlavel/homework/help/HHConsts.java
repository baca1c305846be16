/*
 * Holds the tracker names for the homework help pages. Each page prefix is joined with an id, so
 * GA_CONSENT_PG + "abc" gives "Consent Page - abc". The flags are public, static and writable.
 */
package com.renlavel.homework.help;

public class HHConsts {

    static public String GA_CATEGORY = "Homework Help";
    static public String GA_HELP_BUTTON = "Help Button - ";
    static public String GA_EXPLANATION_PG = "Exp Page - ";
    static public String GA_CONSENT_PG = "Consent Page - ";
    static public String GA_CONFIRM = "Confirm Page - ";
    static public String GA_UNAVAILABLE = "Unavailable Page - ";
    static public String GA_PROMPT = "Prompt - ";
    static public String GA_VIEWED = "Viewed";
    static public String GA_TOUCHED = "Touched";
    static public boolean USE_DEBUG_DATA = true;
    static public boolean DEBUG_LOGS= true;
}
