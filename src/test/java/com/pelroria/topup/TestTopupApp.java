package com.pelroria.topup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.parse.Parse;
import java.lang.reflect.Method;
import org.robolectric.TestLifecycleApplication;

/**
 * The application of every test (robolectric.properties). Robolectric grants no permission by
 * itself, and Parse needs these two. Parse keeps its setup in static fields, which outlive a test:
 * the package-private Parse.destroy() undoes it, else the next Parse.initialize() throws.
 */
public class TestTopupApp extends TopupApp implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
