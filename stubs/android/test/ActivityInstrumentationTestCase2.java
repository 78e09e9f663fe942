package android.test;

import android.app.Activity;
import android.app.Instrumentation;

import junit.framework.TestCase;

/**
 * Stand-in for the device's instrumentation test base: a TestCase for one activity class, to
 * which the runner hands the instrumentation.
 */
public abstract class ActivityInstrumentationTestCase2<T extends Activity> extends TestCase {
    private final Class<T> activityClass;
    private Instrumentation instrumentation;

    public ActivityInstrumentationTestCase2(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    public void injectInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return instrumentation;
    }
}
