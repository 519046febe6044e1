/*
 * Base for the Robolectric tests of the app: before each test it starts and resets ApiServer and
 * clears the shared preferences, then offers helpers to start activities, take the intents they
 * started, wait on the main looper, and read toasts, dialogs, view texts and ApiServer's account
 * and consumer data. Subclasses save prefs before starting a screen and then call waitUntil or a
 * waitFor helper, because screen updates from replies run on the main looper that these helpers
 * idle.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import apistub.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the job tests share: the server stand-in, fresh prefs, starting screens and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected Application app;
    protected PrefManager prefs;

    /**
     * Runs before every test, so prefs saved by an earlier test's screens cannot reach the first
     * screen a test starts.
     */
    @Before
    public void startServer() {
        ApiServer.start();
        ApiServer.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
        prefs.ClearPrefrences();
    }

    /** Idles the main looper until the condition holds, for about ten seconds at most (counted in
     * sleeps, as Robolectric's clock stands still). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each idle; the loop throws once tries passes 2000, so
        // about 2001 sleeps of 5 ms, roughly ten seconds, go by before a failure.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 2000) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any task posted by the step that made it
        // true, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before a test reads them.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> expected) {
        // Each call takes the next queued intent, so repeated calls on one activity walk through
        // the screens it started, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog whose text contains the given words. */
    protected static Dialog waitForDialog(String words) {
        // The latest dialog is read again on each check, and the words may be in any visible text
        // under its window, title, message or button.
        waitUntil(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains(words));
        return dialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown views under root, joined by " | ". */
    protected static String texts(View root) {
        // For example, a widget row showing a name and a value gives "consumer name | Asha Verma".
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, so GONE fields
        // and hidden rows add no text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so the joined string has no empty entries between separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static JsonObject account(String username) {
        // Linear search over ApiServer's accounts by username; a missing username fails the test
        // instead of returning null.
        for (com.google.gson.JsonElement a : ApiServer.data().getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("username").getAsString().equals(username)) return a.getAsJsonObject();
        }
        throw new AssertionError("no account " + username);
    }

    protected static JsonObject consumer(String code) {
        // Gson returns null here when the code has no entry in "consumers".
        return ApiServer.data().getAsJsonObject("consumers").getAsJsonObject(code);
    }
}
