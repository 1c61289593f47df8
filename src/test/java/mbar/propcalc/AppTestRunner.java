package mbar.propcalc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that also installs the &lt;provider&gt;s declared in the manifest (as Android does,
 * before Application.onCreate). Robolectric 4.18.1 has this built in (AndroidTestEnvironment
 * #setInstallContentProviders) but nothing switches it on, so ProcessLifecycleOwnerInitializer would
 * never run. The environment lives in the sandbox class loader, hence reflection.
 * <p>
 * Each test is a new process start for the app: the registered databases and the trigger subscriptions of
 * the earlier test, which live in static fields of the sandbox, are dropped before the application starts.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        // This must be set before super.beforeTest, which starts the application.
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        // The app code runs on the sandbox's copies of these classes, so those copies are the ones
        // cleared.
        clearStaticMap(sandbox, "mbar.platformx.data.PlatformDatabase", "instances");
        clearStaticMap(sandbox, "d.a.event.TriggerBus", "subscribers");
        // Called last, so the clearing and the provider switch come before the application start.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clearStaticMap(Sandbox sandbox, String className, String fieldName) throws Exception {
        // The runner runs outside the sandbox, so the class is loaded through the sandbox's loader
        // to reach the copy the app uses.
        Field field = sandbox.getRobolectricClassLoader().loadClass(className).getDeclaredField(fieldName);
        // The fields are private and static, so access is opened and get(null) reads them without
        // an instance.
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }
}
