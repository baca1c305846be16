package com.renlavel;

import android.app.Application;
import android.os.SystemClock;

import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but org.apache.http comes from the served httpclient on the class path
 * rather than from the few older copies that android-all carries. Before each test the stores'
 * static caches are reloaded from the (empty) storage, as in a fresh install, since the app's
 * classes outlive one test, and the device clock is set to the real time.
 */
public class PlannerTestRunner extends RobolectricTestRunner {
    public PlannerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return FreshInstall.class;
    }

    public static class FreshInstall extends DefaultTestLifecycle {
        @Override
        public void prepareTest(Object test) {
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            Application app = RuntimeEnvironment.getApplication();
            HomeworkStore.loadFromPreferences(app);
            HomeworkStore.ensureLoaded(app);
            ChangeTracker.loadChanges(app);
            UserStore.loadSession(app);
            super.prepareTest(test);
        }
    }
}
