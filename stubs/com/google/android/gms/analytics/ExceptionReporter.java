/*
 * Stand-in for Google Analytics v4's ExceptionReporter, the crash handler the SDK can install.
 * Nothing in this build installs one, so the app's instanceof check on the default handler never
 * finds it; it only keeps the parser it is given and reports nothing.
 */
package com.google.android.gms.analytics;

public class ExceptionReporter {
    ExceptionParser exceptionParser;

    ExceptionReporter() {
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.exceptionParser = parser;
    }
}
