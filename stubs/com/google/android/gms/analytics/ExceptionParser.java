/*
 * Stand-in for Google Analytics v4's ExceptionParser: turns a crash into the one-line description
 * an exception report would carry.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
