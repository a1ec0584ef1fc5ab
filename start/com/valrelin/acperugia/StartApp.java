// The start: runs the app in Robolectric (the phone's stand-in here) on a fresh install, with the
// club-server stand-in (stubs/club-server) serving a copy of its data on 127.0.0.1. It launches the
// launcher's activity as the launcher does, lets each screen run and prints the screens it reaches.
// Run it with: mvn -B -q test -Dtest=StartApp
package com.valrelin.acperugia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import clubserver.ClubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClubServer server = new ClubServer(AppTest.copyData().toFile());
        server.start();
        System.setProperty("club.server", server.getBaseUrl());
        System.out.println("Club server stand-in at " + server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            while (intent != null) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                System.out.println("Screen: " + screen.getSimpleName());
                ActionBar actionBar = activity.getActionBar();
                for (int i = 0; actionBar != null && i < actionBar.getTabCount(); i++) {
                    System.out.println("  tab " + i + ": " + actionBar.getTabAt(i).getText());
                }
                // Lets the screen's own tasks and timers run until it opens the next screen.
                intent = null;
                for (int waited = 0; intent == null && waited < 300; waited++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    intent = shadowOf(app).getNextStartedActivity();
                    Thread.sleep(20);
                }
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("Opens outside the app: " + intent);
                    intent = null;
                }
            }
        } finally {
            server.stop();
        }
    }
}
