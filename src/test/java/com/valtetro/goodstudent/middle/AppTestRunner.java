/*
 * Runs the app tests under Robolectric with one StandInServer for the whole JVM, kept outside
 * every sandbox and reset to its seed data before each test's application starts.
 */
package com.valtetro.goodstudent.middle;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * Robolectric, with the stand-in server started once for the JVM (the app's server setting points
 * at it) and set back to its seed data before each test's application starts. The server's classes
 * (and Gson, which they share with the tests) stay outside the sandbox, so tests see the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting the server in the constructor puts it up before any sandbox or application
        // exists.
        StandInServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in these packages are loaded outside the sandbox, so every test sees the same
        // server instance; Gson has to stay outside as well, or the JsonObject the server returns
        // would be a different class from the one the test code casts to.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").doNotAcquirePackage("com.google.gson.").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Reset comes before super.beforeTest, which starts the application, so the app's own
        // start-up requests already see seed data.
        StandInServer.shared().reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
