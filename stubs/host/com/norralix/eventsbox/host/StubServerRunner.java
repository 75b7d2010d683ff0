package com.norralix.eventsbox.host;

import com.norralix.eventsbox.stub.EventsApiServer;

import java.nio.file.Paths;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the events API stand-in running: the server starts before the first sandbox
 * (whose security provider would break it) and stays one class for the JVM, outside the sandboxes.
 */
public class StubServerRunner extends RobolectricTestRunner {

    public StubServerRunner(Class<?> testClass) throws Exception {
        super(testClass);
        EventsApiServer.start(Paths.get(System.getProperty("stub.data")), Paths.get(System.getProperty("stub.keystore")));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(EventsApiServer.class.getName())
                .build();
    }
}
