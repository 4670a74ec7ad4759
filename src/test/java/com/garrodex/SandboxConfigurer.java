package com.garrodex;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric set-up for every test (found through META-INF/services). Two packages are loaded
 * once for the whole run from the test class path instead of by each sandbox:
 * <ul>
 * <li>org.apache.http: the sandbox reads android-all first, and android-all still carries a few
 * old org.apache.http classes (the SSL socket factory among them) that would stand in for
 * httpclient 4.5's own and break https. httpclient must come before android-all on the class path
 * (pom.xml).</li>
 * <li>fakeserver: test classes with other settings (e.g. a graphics mode) run in another sandbox;
 * with one FakeServer for the run, the server is started once and its routes' state is the one
 * every test sees.</li>
 * </ul>
 */
public class SandboxConfigurer extends AndroidConfigurer {

    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
        builder.doNotAcquirePackage("fakeserver.");
    }
}
