package app.bradalor;

import app.planner.HomeworkStore;

import android.content.Context;

/**
 * Reads a help-related visibility flag from the stored user settings.
 */
public abstract class HelpFlags {
    /**
     * Returns true unless the "hhh" flag is set in the user settings.
     */
    public static boolean isAvailable(Context c) {
        // A settings object without "hhh" counts as false.
        return !HomeworkStore.getUserSettings(c).optBoolean("hhh", false);
    }
}
