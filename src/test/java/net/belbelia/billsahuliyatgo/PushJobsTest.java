/*
 * Feeds Firebase messaging intents to MessagingService and checks the notifications it posts and
 * the home screen each one opens. A "token" message only stores the token. MainActivity later
 * sends it to the server once the app is set up, marks it logged only after a recognised reply,
 * and then subscribes to the BELBELIA topic. The device id is fixed as "dev-7", so the token can
 * be found under that key in the stub account.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import apistub.ApiServer;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Jobs 23 and 24: push messages and the device token. */
public class PushJobsTest extends AppHarness {

    /**
     * Extras are key, value pairs, so an odd count throws. Each call builds and starts a fresh
     * service.
     */
    private static void deliver(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Asserts that exactly one notification is showing and returns the intent it would open, which
     * must target MainActivity.
     */
    private Intent shows(String title, String text, String subtext) {
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence sub = n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        assertEquals(subtext, sub == null ? null : sub.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /**
     * Opening home with the bill notification's intent stores that consumer code and loads its
     * bill.
     */
    @Test
    public void billMessagePostsANotificationThatOpensHomeForItsCode() {
        deliver("notification_type", "bill", "consumercode", "BSG0000000102", "amount", "712.40");
        MainActivity main = start(MainActivity.class, shows("BELBELIA", "ID BSG0000000102", "\u20b9712.40 now available for payment"));
        assertEquals("BSG0000000102", prefs.GetPreference(PrefManager.PREF_CONSUMERCODE));
        waitUntil(() -> text(main, R.id.txtlastbill_month).equals("Mar-2024"));
    }

    /**
     * Each bill message is followed by a second delivery, and then only one notification is
     * showing, so the later post replaces the bill one. An unknown type, a bare title and an empty
     * message post nothing.
     */
    @Test
    public void generalAndNotificationOnlyMessagesPostTheirTextsAndOthersNothing() {
        deliver("notification_type", "bill", "consumercode", "BSG0000000102", "amount", "712.40");
        deliver("notification_type", "general", "title", "Outage", "text", "No power 2-4 pm", "subtext", "Rajbagh");
        assertFalse(shows("Outage", "No power 2-4 pm", "Rajbagh").hasExtra("ConsumerCode"));
        deliver("notification_type", "bill", "consumercode", "BSG0000000102", "amount", "712.40");
        deliver("notification.title", "Hello", "notification.body", "New tariff");
        assertFalse(shows("Hello", "New tariff", null).hasExtra("ConsumerCode"));
        notifications().cancelAll();
        deliver("notification_type", "offer", "title", "x");
        deliver("title", "x");
        deliver();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * Sets a fixed device id and clears the recorded topics, so that a new subscription can be
     * seen.
     */
    private void setup(String user) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        prefs.savePreference(PrefManager.PREF_CONSUMERCODE, "BSG0000000101");
        prefs.savePreference(PrefManager.PREF_ACCOUNTMOBILE, "9000000101");
        prefs.savePreference(PrefManager.PREF_EMAIL, "asha@example.com");
        prefs.savePreference(PrefManager.PREF_USERNAME, user);
        FirebaseMessaging.getInstance().topics.clear();
    }

    private static long tokenRequests() {
        return ApiServer.requests().stream().filter(r -> r.contains("token=")).count();
    }

    private static MainActivity home() {
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> !text(main, R.id.txtlastbill_month).isEmpty());
        return main;
    }

    /**
     * Waits for the logged flag, then checks that the server stored the token under the device id
     * and that the topic was subscribed.
     */
    private void logged(String token) {
        waitUntil(() -> prefs.GetPreference(PrefManager.PREF_ISTOKENLOGGED).equals("true"));
        assertEquals(token, account("asha").getAsJsonObject("tokens").get("dev-7").getAsString());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("BELBELIA"));
    }

    /**
     * The token is stored as soon as it arrives, even before setup. A second home launch sends no
     * second request.
     */
    @Test
    public void newTokenIsStoredThenHomeLogsItOnceAndSubscribesTheTopic() {
        deliver("token", "tok-1:abc");
        assertEquals("tok-1:abc", prefs.GetPreference(PrefManager.PREF_TOKEN));
        setup("asha");
        start(MainActivity.class);
        logged("tok-1:abc");
        home();
        assertEquals(1, tokenRequests());
    }

    /**
     * An empty username shows the incomplete notice and sends nothing. An unknown user sends one
     * request, but after more than 50 rounds of waiting the flag is still empty and no topic is
     * subscribed. The one-element array is a counter the lambda can change. A known user then
     * replaces the device's old token with a second request.
     */
    @Test
    public void tokenWaitsForSetupAndARecognisedReply() {
        deliver("token", "tok-2");
        setup("");
        MainActivity main = home();
        assertTrue(texts(main.getWindow().getDecorView()).contains("App setup is incomplete"));
        setup("nobody");
        home();
        waitUntil(() -> tokenRequests() == 1);
        int[] idles = {0};
        waitUntil(() -> ++idles[0] > 50);
        assertEquals("", prefs.GetPreference(PrefManager.PREF_ISTOKENLOGGED));
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());
        account("asha").getAsJsonObject("tokens").addProperty("dev-7", "old");
        setup("asha");
        home();
        logged("tok-2");
        assertEquals(2, tokenRequests());
    }
}
