/*
 * Checks that MainActivity, once started, asks to open WelcomeActivity and finishes itself, then
 * opens the welcome screen with that intent and prints the text it shows, which must not be empty.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Job 1, the start; `mvn test -Dtest=StartTest` prints what the first screen shows. */
public class StartTest extends AppHarness {

    @Test
    public void withoutConsumerIdTheLauncherOpensWelcome() {
        MainActivity main = start(MainActivity.class);
        Intent next = started(main, WelcomeActivity.class);
        assertTrue(main.isFinishing());
        Activity welcome = start(WelcomeActivity.class, next);
        String shown = texts(welcome.getWindow().getDecorView());
        System.out.println("First screen (WelcomeActivity): " + shown);
        assertTrue(shown.length() > 0);
    }
}
