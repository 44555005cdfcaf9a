/*
 * A Robolectric test that starts a FuseServer and points the app's fuse_host_online,
 * fuse_host_demo and fuse_host_test meta-data at its base URL. It then builds ExampleActivity so
 * the callback chain runs against that server. The test pumps the main looper until the server has
 * recorded an "order" request, then idles a while longer and stops the server. Nothing is
 * asserted, so the test passes unless something throws.
 */
package cn.draritro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import fuse.server.FuseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric with the fuse stand-in on loopback:
 * mvn -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() throws Exception {
        FuseServer server = new FuseServer(0);
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data bundle is changed in place before the activity is built, so code that
        // reads these keys during setup gets the local URL.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String environment : new String[]{"online", "demo", "test"}) {
            metaData.putString("fuse_host_" + environment, server.getBaseUrl());
        }
        System.out.println("fuse stand-in at " + server.getBaseUrl());
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // Up to 500 rounds of idle plus a 10 ms sleep, about 5 s; the loop ends early once any
        // "order" request has arrived.
        for (int i = 0; i < 500 && server.getRequests("order").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // About 1 s more of looper work, so steps queued after the order can finish before the
        // server stops.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
    }
}
