package com.renterix.dotop.ddkz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The program's start (README): the backend stand-in on loopback, WelcomeActivity launched as a launcher does, every
 * activity the app asks for started as Android would, and a PNG of each screen reached under target/screens/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + TestBackend.start().baseUrl());
        Host host = new Host().screensTo(new File("target/screens"));
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.launch(launcher);
        long end = System.currentTimeMillis() + Long.getLong("ddkz.seconds", 10) * 1000;
        while (System.currentTimeMillis() < end && !host.stack.isEmpty()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.pump();
        }
        host.screenshot();
        System.out.println("screens reached: " + new File("target/screens").list().length + " PNGs in target/screens");
    }
}
