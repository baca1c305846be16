/*
 * Wraps android.util.Log with one tag and a flag per level, and passes a message on only when the
 * flag for its level is set. The tag is the caller's toString(). The constructor starts every flag
 * at false, so each logging call returns without reaching Log until a flag becomes true.
 */
package app.logging;

import android.util.Log;

public class DebugLogger {
    private String tag;
    private boolean infoEnabled, debugEnabled, errorEnabled, verboseEnabled, warnEnabled;

    /**
     * m.toString() runs only inside the enabled check, so a disabled level skips the conversion,
     * and a null m throws NullPointerException only when the level is on.
     */
    public void debug(Object m) {
        if (isDebugEnabled()) {
            Log.d(tag, m.toString());
        }
    }


    /**
     * Uses the same gate as debug, and Log.d also prints the throwable's stack trace.
     */
    public void debugWithThrowable(Object m, Throwable t) {
        if (isDebugEnabled()) {
            Log.d(tag, m.toString(), t);
        }
    }

    public void error(Object m) {
        if (isErrorEnabled()) {
            Log.e(tag, m.toString());
        }
    }

    public void errorWithThrowable(Object m, Throwable t) {
        if (isErrorEnabled()) {
            Log.e(tag, m.toString(), t);
        }
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void info(Object m) {
        if (isInfoEnabled()) {
            Log.i(tag, m.toString());
        }
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    /**
     * The tag is read once from caller.toString(), so a null caller throws here; all five level
     * flags start false.
     */
    public DebugLogger(Object caller) {
        this.tag = caller.toString();
        this.debugEnabled = false;
        this.errorEnabled = false;
        this.verboseEnabled = false;
        this.warnEnabled = false;
        this.infoEnabled = false;
    }

    public void warn(Object m) {
        if (isWarnEnabled()) {
            Log.w(tag, m.toString());
        }
    }

    public void warnWithThrowable(Object m, Throwable t) {
        if (isWarnEnabled()) {
            Log.w(tag, m.toString(), t);
        }
    }
}
