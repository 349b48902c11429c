package com.belnotia.interactive.testwebrtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test: run it with -Dtest=AppStart): the launcher under Robolectric, with the
 * signalling replacement and a child tablet stand-in; it follows the screens that open by
 * themselves and prints the one it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            Activity screen = Host.open(SplashActivity.class, new Intent());
            Intent next;
            while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                host.pump();
                screen = Host.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            host.pump();
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        } finally {
            host.stop();
        }
    }
}
