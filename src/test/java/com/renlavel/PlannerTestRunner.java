package com.renlavel;

import android.app.Application;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import com.renlavel.account.CreateAccountActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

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
 * classes outlive one test, and the device clock is set to the real time. The count of started
 * screens, the flags of tasks in progress and JobIntentService's work queues, which also outlive a
 * test, start empty, and after each test its background tasks are let finish, so that none writes
 * into the next one.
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
            BaseActivity.activityCount = 0;
            BaseActivity.syncRunning = false;
            RewardsMenuActivity.isSyncing = false;
            try {
                Field creating = CreateAccountActivity.class.getDeclaredField("creationInProgress");
                creating.setAccessible(true);
                creating.setBoolean(null, false);
                Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
                enqueuers.setAccessible(true);
                ((Map<?, ?>) enqueuers.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.prepareTest(test);
        }

        @Override
        public void afterTest(Method method) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            try {
                for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            super.afterTest(method);
        }
    }
}
