/*
 * Walks the launcher path screen by screen and prints each screen's texts. The splash gets 2.5 s
 * of main-looper time, follow moves to the screen the previous one led to, and the location screen
 * is skipped. The main screen is then awaited until a findTrend request has been made and more
 * than ten texts are on screen.
 */
package com.pelnozo.tools.sharegroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelnozo.tools.sharegroup.ui.MainActivity;
import com.pelnozo.tools.sharegroup.ui.SplashActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app as its user starts it from the launcher, with the host's part done by
 * Robolectric and TestMyApplication, and the backend stand-in behind api.base. Prints what each screen
 * shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = launch(SplashActivity.class, launcher);
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity location = follow(splash);
        show(location);
        location.findViewById(R.id.skip_btn).performClick();
        MainActivity main = (MainActivity) follow(location);
        // Both conditions are needed: the request alone can pass before any rows are drawn, and
        // the text count alone can pass on static labels.
        waitFor("the home tab's groups and posts", () -> server.requests.stream().filter(r -> r.startsWith("findTrend ")).count() > 0
                && texts(main.getWindow().getDecorView()).size() > 10);
        show(main);
        assertTrue(texts(main.getWindow().getDecorView()).size() > 10);
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        for (String t : texts(a.getWindow().getDecorView())) {
            System.out.println("   " + t.replace('\n', ' '));
        }
    }
}
