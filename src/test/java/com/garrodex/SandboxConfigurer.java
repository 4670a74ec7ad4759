package com.garrodex;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric set-up for every test (found through META-INF/services). Two packages are loaded
 * from the test class path once for the run, not anew by each sandbox (test classes with other
 * settings, e.g. a graphics mode or shadows, run in a sandbox of their own):
 * <ul>
 * <li>org.apache.http: a sandbox reads android-all first, and android-all still carries a few old
 * org.apache.http classes (the SSL socket factory among them) that would stand in for httpclient
 * 4.5's own and break https; on the class path httpclient comes before android-all (pom.xml).</li>
 * <li>fakeserver: one server for the run, so the state of its routes that a test reads is the
 * state of the server that answered the app, whichever sandbox started it.</li>
 * </ul>
 */
public class SandboxConfigurer extends AndroidConfigurer {

    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The Android defaults go in first; the two exclusions below are added on top of them.
        super.configure(builder, interceptors);
        // The trailing dot keeps the match to this package and the packages under it, not other
        // names that start the same way.
        builder.doNotAcquirePackage("org.apache.http.");
        builder.doNotAcquirePackage("fakeserver.");
    }
}
