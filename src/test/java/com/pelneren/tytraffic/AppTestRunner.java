package com.pelneren.tytraffic;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 still carries 13 stray org.apache.http classes (HttpParams, HttpConnectionParams,
 * conn.ssl.*, ...). Robolectric's sandbox prefers android-all for every class it acquires, so
 * Apache HttpClient 4.5 would run against those old copies (NoSuchFieldError: INSTANCE in
 * SSLConnectionSocketFactory). Leave org.apache.http to the normal test classpath instead, where
 * httpclient/httpcore come before android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The sandbox's own configuration is kept, and only this package is added to those it
        // leaves alone. The trailing dot covers org.apache.http and its subpackages and nothing
        // that merely shares the prefix.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
