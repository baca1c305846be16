/*
 * Describes a crash for the analytics report by the thread it happened on and the full stack
 * trace, rather than the one-line summary.
 */
package app.common;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return "Thread: " + threadName + ", Exception: " + stringWriter;
    }
}
