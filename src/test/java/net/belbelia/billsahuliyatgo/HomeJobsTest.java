/*
 * Robolectric tests that start MainActivity and the screens it opens against ApiServer, seeding
 * prefs first and reading or editing ApiServer.data() to set up each case. Helpers such as home,
 * switcher, link and roam start a screen and wait until its reply has been shown. started and
 * returnTo pass a screen's request intent and its result back to the screen that asked, so the
 * caller's reload can be checked. Changes to ApiServer.data() are made before the screen that
 * reads them is started.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 12: start, home, drawer, bill detail, switch, link, mobile, roamer, ticket and tasks. */
public class HomeJobsTest extends AppHarness {

    /**
     * Prefs are written before start because MainActivity reads them when it is created; with a
     * null user only the consumer id is set, which is the no-account case the bill-state test
     * uses.
     */
    private MainActivity home(String code, String user) {
        prefs.savePreference("consumer id", code);
        if (user != null) {
            prefs.savePreference("username", user);
            // Email and mobile are copied from the account in ApiServer.data(), so later
            // assertions (the ticket's email and mobile) compare against the same values.
            prefs.savePreference("email", account(user).get("email").getAsString());
            prefs.savePreference("account Mobile", account(user).get("mobile").getAsString());
        }
        MainActivity main = start(MainActivity.class);
        // Both the status text and at least one widget row must be present, so home returns only
        // after the bill reply and the consumer reply have both been shown.
        waitUntil(() -> !text(main, R.id.txtlastbill_status).isEmpty() && widgets(main).getChildCount() > 0);
        return main;
    }

    private static RecyclerView widgets(MainActivity main) {
        return main.findViewById(R.id.Details);
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, matched on their
     * keyparam_name text; a name with no such row fails the test.
     */
    private static void clickWidget(MainActivity main, String name) {
        for (int i = 0; i < widgets(main).getChildCount(); i++) {
            View row = widgets(main).getChildAt(i);
            if (((TextView) row.findViewById(R.id.keyparam_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.btn_action).performClick();
                return;
            }
        }
        throw new AssertionError("no widget " + name);
    }

    private static int statusColor(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtlastbill_status)).getCurrentTextColor();
    }

    private static void button(Dialog d, int which) {
        // Accepts either the framework AlertDialog or the appcompat one, since the screens under
        // test show both kinds.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        // Idling after the click runs what the button's listener posted (finishing, toasts,
        // requests) before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void returnTo(Activity caller, Intent request, Activity callee) {
        // The callee must already be finishing, since its result code and intent are only read
        // here and handed to the caller as the result for the given request.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void waitForMonth(MainActivity main, String month) {
        waitUntil(() -> text(main, R.id.txtlastbill_month).equals(month));
    }

    private static JsonArray linked(String user) {
        return account(user).getAsJsonArray("linked");
    }

    /**
     * JsonArray equals compares elements in order, so codes("A","B") matches a linked list only in
     * that same order.
     */
    private static JsonArray codes(String... codes) {
        JsonArray a = new JsonArray();
        for (String c : codes) a.add(c);
        return a;
    }

    @Test
    public void startWithoutNetworkOrWithConsumerCodeExtra() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so that the real network info can be restored at the middle of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network MainActivity toasts, starts PoorConnectivityActivity and finishes
        // before making any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        assertEquals("Internet not available. Try again later.", toast());
        started(main, PoorConnectivityActivity.class);
        assertTrue(main.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        Intent launch = new Intent(app, MainActivity.class).putExtra("ConsumerCode", "BSG000000010");
        // The 12-character code "BSG000000010" is refused: WelcomeActivity is started and the
        // consumer id pref stays empty.
        started(start(MainActivity.class, launch), WelcomeActivity.class);
        assertEquals("", prefs.GetPreference("consumer id"));
        // The same intent now carries the 13-character code; putExtra replaces the old value, and
        // this code is saved and its Mar-2024 bill loaded.
        main = start(MainActivity.class, launch.putExtra("ConsumerCode", "BSG0000000102"));
        assertEquals("BSG0000000102", prefs.GetPreference("consumer id"));
        waitForMonth(main, "Mar-2024");
    }

    @Test
    public void homeShowsConsumerAndLastBill() {
        // asha's home also fills prefs with the consumer name, installation number and consumer
        // mobile from the reply, and shows six widget rows.
        MainActivity main = home("BSG0000000101", "asha");
        assertEquals("Jan-2024", text(main, R.id.txtlastbill_month));
        assertEquals("Asha Verma", prefs.GetPreference("consumer name"));
        assertEquals("IN-101/A", prefs.GetPreference("installation no"));
        assertEquals("9000000101", prefs.GetPreference("consumer mobile"));
        assertEquals(6, widgets(main).getChildCount());
        assertTrue(texts(widgets(main)).contains("consumer name | Asha Verma"));
        assertTrue(texts(widgets(main)).contains("email | asha@example.com"));
        TextView title = widgets(main).getChildAt(0).findViewById(R.id.title_holder);
        assertEquals("consumer details", title.getText().toString());
        // A positive height shows the first row's title holder was laid out, not only given text.
        assertTrue(title.getHeight() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.goGreenBanner).getVisibility());
        assertEquals("₹1420.75", text(main, R.id.txtlastbill_amount));
        assertEquals("₹1420.75", text(main, R.id.txtamount));
        assertEquals("Payment Pending", text(main, R.id.txtlastbill_status));
        assertEquals(app.getColor(R.color.red), statusColor(main));
        assertEquals("Pay Now", text(main, R.id.btnpay));
        assertEquals("asha", text(main, R.id.hanging_info));
        FloatingActionButton roamer = main.findViewById(R.id.fab_roamer);
        // Waited for rather than asserted, since the roamer button is hidden only after asha's
        // account has been checked; ravi keeps it in a later test.
        waitUntil(() -> roamer.getVisibility() != View.VISIBLE);
        assertFalse(texts(main.getWindow().getDecorView()).contains("App setup is incomplete"));
        assertFalse(((Switch) main.findViewById(R.id.swtichPaperBill)).isChecked());
    }

    @Test
    public void billCardPaidAndNoBillAndIncompleteSetup() {
        // Consumer 102's last bill is paid: the status shows the paid amount in green, the pay
        // button reads "Another Payment" and the go-green banner is gone.
        MainActivity main = home("BSG0000000102", "asha");
        assertEquals("Mar-2024", text(main, R.id.txtlastbill_month));
        assertEquals("Paid ( ₹712.40)", text(main, R.id.txtlastbill_status));
        assertEquals(app.getColor(R.color.green), statusColor(main));
        assertEquals("Another Payment", text(main, R.id.btnpay));
        assertEquals(View.GONE, main.findViewById(R.id.goGreenBanner).getVisibility());

        // Clearing asha's username makes the next home a start with no account, which sets
        // username to "app setup pending" and shows the setup prompt.
        prefs.ClearPrefrences();
        MainActivity fresh = home("BSG0000000103", null);
        assertEquals("Under Process", text(fresh, R.id.txtlastbill_status));
        assertEquals(app.getColor(R.color.darkgray), statusColor(fresh));
        assertEquals("-", text(fresh, R.id.txtamount));
        assertEquals("PAY", text(fresh, R.id.btnpay));
        assertEquals("app setup pending", prefs.GetPreference("username"));
        waitUntil(() -> texts(fresh.getWindow().getDecorView()).contains("App setup is incomplete"));

        // The bill is edited in ApiServer.data() before the screen starts; with null total and
        // paid the card falls back to "Payment Pending" and ₹0.00.
        JsonObject bill = consumer("BSG0000000104").getAsJsonArray("bills").get(0).getAsJsonObject();
        bill.add("total", JsonNull.INSTANCE);
        bill.add("paid", JsonNull.INSTANCE);
        MainActivity unknown = home("BSG0000000104", null);
        assertEquals("Payment Pending", text(unknown, R.id.txtlastbill_status));
        assertEquals("₹0.00", text(unknown, R.id.txtamount));
    }

    @Test
    public void permissionsSetRoamerButtonAndUpdatePrompts() {
        JsonObject versions = ApiServer.data().getAsJsonObject("app");
        // With minVersion 23 the home screen shows the Play Store dialog, and its neutral button
        // finishes the screen.
        versions.addProperty("minVersion", 23);
        MainActivity ravi = home("BSG0000000103", "ravi");
        button(waitForDialog("Please visit Play Store to install the update."), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ravi.isFinishing());
        // ravi's account keeps the roamer button shown, unlike asha's.
        assertTrue(((FloatingActionButton) ravi.findViewById(R.id.fab_roamer)).isOrWillBeShown());

        versions.addProperty("minVersion", 1);
        // minVersion 1 with latestVersion 23 gives only the feature-change dialog, whose neutral
        // button leaves the screen open.
        versions.addProperty("latestVersion", 23);
        MainActivity asha = home("BSG0000000101", "asha");
        button(waitForDialog("Feature changes have been made to the app."), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(asha.isFinishing());
    }

    @Test
    public void failedRequestOpensPoorConnectivityWhoseTryAgainRestartsHome() throws Exception {
        int deadPort;
        // The socket is closed when the try ends, so nothing listens on deadPort and every request
        // routed through it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        prefs.savePreference("consumer id", "BSG0000000101");
        // All Ion requests go through the dead port; the finally block turns the proxy off so the
        // later start of PoorConnectivityActivity and later tests reach ApiServer again.
        Ion.getDefault(app).configure().proxy("127.0.0.1", deadPort);
        try {
            MainActivity main = start(MainActivity.class);
            waitUntil(main::isFinishing);
            started(main, PoorConnectivityActivity.class);
        } finally {
            Ion.getDefault(app).configure().disableProxy();
        }
        PoorConnectivityActivity poor = start(PoorConnectivityActivity.class);
        // Try again finishes the poor-connectivity screen and starts MainActivity again.
        poor.try_again(null);
        assertTrue(poor.isFinishing());
        started(poor, MainActivity.class);
    }

    @Test
    public void paperBillSwitchAsksThenUpdatesServer() {
        MainActivity main = home("BSG0000000102", "asha");
        Switch paper = main.findViewById(R.id.swtichPaperBill);
        // Consumer 102 loads with the switch checked; unchecking later makes paperBill true, so
        // checked stands for paperBill false.
        waitUntil(paper::isChecked);
        paper.setChecked(false);
        // Declining the prompt puts the switch back to checked and sends nothing.
        button(waitForDialog("Do you want paper bill delivery to be resumed?"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(paper.isChecked());
        assertFalse(dialog().isShowing());
        paper.setChecked(false);
        button(waitForDialog("Do you want paper bill delivery to be resumed?"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your paper bill delivery will be resumed from next month. ");
        assertTrue(consumer("BSG0000000102").get("paperBill").getAsBoolean());
        paper.setChecked(true);
        button(waitForDialog("You are opting out of paper bill delivery. Are you sure?"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("You will not receive paper bills from next month. ");
        assertFalse(consumer("BSG0000000102").get("paperBill").getAsBoolean());
        // The opt-out request carries receivepaperbill as the string "0".
        assertTrue(ApiServer.requests().stream().anyMatch(r -> r.contains("\"receivepaperbill\":\"0\"")));
    }

    @Test
    public void drawerOpensTasksAccountSupportAndLogout() {
        MainActivity main = home("BSG0000000101", "asha");
        NavigationView nav = main.findViewById(R.id.navigation_menu);
        // Web access stays hidden until a "Password" pref exists; a second home screen is started
        // after saving one.
        assertFalse(nav.getMenu().findItem(R.id.nav_webaccess).isVisible());
        prefs.savePreference("Password", "asha-pass1");
        MainActivity withPassword = home("BSG0000000101", "asha");
        NavigationView menu = withPassword.findViewById(R.id.navigation_menu);
        assertTrue(menu.getMenu().findItem(R.id.nav_webaccess).isVisible());
        int[] items = {R.id.nav_myconnection, R.id.nav_payments, R.id.nav_assesment, R.id.nav_webaccess};
        String[] tasks = {"Connection Details", "All Payments", "Assessment History", "Web Access"};
        // Each drawer item starts TasksActivity with its own task_name; started takes each intent
        // in turn from the queue.
        for (int i = 0; i < items.length; i++) {
            menu.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(tasks[i], started(withPassword, TasksActivity.class).getStringExtra("task_name"));
        }
        menu.getMenu().performIdentifierAction(R.id.nav_support, 0);
        started(withPassword, TicketActivity.class);
        menu.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Confirming logout clears the consumer id, starts WelcomeActivity and finishes the
        // screen.
        button(waitForDialog("All your settings will be wiped off."), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.GetPreference("consumer id"));
        started(withPassword, WelcomeActivity.class);
        assertTrue(withPassword.isFinishing());
        // The first home screen's drawer is still usable; My Account opens MyAccount and finishes
        // that screen.
        nav.getMenu().performIdentifierAction(R.id.nav_myaccount, 0);
        started(main, MyAccount.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void callSupportAsksPermissionThenCallsAndDisclaimerShows() {
        MainActivity main = home("BSG0000000101", "asha");
        main.callSuppportClick(null);
        button(waitForDialog("Do you want to call Example Power Support now?"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the call asks for CALL_PHONE first instead of calling at once.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by the test with request code 101, which leads to an
        // ACTION_CALL intent for the support number.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550123", call.getDataString());
        main.callDisclaimer(null);
        waitForDialog("Assessment history records can have a latency of one month or more.");
    }

    @Test
    public void billCardOpensDetailOfItsMonth() {
        MainActivity main = home("BSG0000000101", "asha");
        ((View) main.findViewById(R.id.pay_holder).getParent()).performClick();
        Intent detail = started(main, DeatailedAssessmentActivity.class);
        assertEquals("01", detail.getStringExtra("blmonth"));
        assertEquals("2024", detail.getStringExtra("blyear"));
        // The detail screen is started with the very intent the card sent, so its extras are what
        // it reads.
        DeatailedAssessmentActivity bill = start(DeatailedAssessmentActivity.class, detail);
        waitUntil(() -> text(bill, R.id.txtName).equals("Asha Verma"));
        assertEquals("Jan-2024", text(bill, R.id.txtbilldate));
        assertEquals("245", text(bill, R.id.txtUsage));
        assertEquals("₹1420.75", text(bill, R.id.txtTotalOutstanding));
        assertEquals("₹0.00", text(bill, R.id.txtPaid));
        assertEquals("No", text(bill, R.id.txtIsFlat));
        // dataMask is GONE while bill data is shown; the next test sees it VISIBLE when a month
        // has no data.
        assertEquals(View.GONE, bill.findViewById(R.id.dataMask).getVisibility());
    }

    @Test
    public void billDetailStepsMonthsAcrossYearAndClearsWithoutData() {
        prefs.savePreference("consumer id", "BSG0000000101");
        DeatailedAssessmentActivity bill = start(DeatailedAssessmentActivity.class, new Intent(app, DeatailedAssessmentActivity.class)
                .putExtra("blmonth", "01").putExtra("blyear", "2024").putExtra("billdate", "Jan-2024"));
        waitUntil(() -> text(bill, R.id.txtTotalOutstanding).equals("₹1420.75"));
        // Previous from Jan-2024 wraps to December of 2023; the request asserted at the end of
        // this block ends with month=12&year=2023.
        bill.PreviousBill(null);
        waitUntil(() -> text(bill, R.id.txtTotalOutstanding).equals("₹1215.00"));
        assertEquals("Dec-2023", text(bill, R.id.txtbilldate));
        bill.NextBill(null);
        waitUntil(() -> text(bill, R.id.txtTotalOutstanding).equals("₹1420.75"));
        assertEquals("Jan-2024", text(bill, R.id.txtbilldate));
        // Feb-2024 has no bill: a toast, a label still stepped to Feb-2024, blank fields and the
        // mask shown.
        bill.NextBill(null);
        waitForToast("BILL DATA NOT AVAILABLE FOR DISPLAY");
        assertEquals("Feb-2024", text(bill, R.id.txtbilldate));
        // Both fields are concatenated, so the result is empty only when name and outstanding are
        // both blank.
        assertEquals("", text(bill, R.id.txtName) + text(bill, R.id.txtTotalOutstanding));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.dataMask).getVisibility());
        assertTrue(ApiServer.requests().stream().anyMatch(r -> r.endsWith("month=12&year=2023")));

        // Without a billdate extra, Previous still steps from 12/2023 to November and loads its
        // ₹1040.50 bill.
        DeatailedAssessmentActivity unlabelled = start(DeatailedAssessmentActivity.class, new Intent(app, DeatailedAssessmentActivity.class)
                .putExtra("blmonth", "12").putExtra("blyear", "2023"));
        unlabelled.PreviousBill(null);
        waitUntil(() -> text(unlabelled, R.id.txtTotalOutstanding).equals("₹1040.50"));
    }

    private SwitchConsumerActivity switcher(int count) {
        SwitchConsumerActivity s = start(SwitchConsumerActivity.class);
        Spinner spinner = s.findViewById(R.id.spinner_cids);
        // The spinner list comes from a reply, so this waits for an adapter holding exactly the
        // expected number of codes.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getCount() == count);
        return s;
    }

    private static void pick(SwitchConsumerActivity s, int position) {
        ((Spinner) s.findViewById(R.id.spinner_cids)).setSelection(position);
    }

    @Test
    public void switchConsumerStoresChoiceAndHomeReloads() {
        MainActivity main = home("BSG0000000101", "asha");
        // SwitchNow opens the switch screen for a result; position 1 of asha's two linked codes is
        // BSG0000000102.
        main.SwitchNow(null);
        Intent request = started(main, SwitchConsumerActivity.class);
        SwitchConsumerActivity s = switcher(2);
        pick(s, 1);
        s.SwitchConsumer(null);
        // The choice is saved to prefs at once, before the result reaches home, which then reloads
        // the Mar-2024 bill.
        assertEquals("BSG0000000102", prefs.GetPreference("consumer id"));
        returnTo(main, request, s);
        waitForMonth(main, "Mar-2024");
    }

    @Test
    public void switchListFallsBackAndDelinkKeepsOneCode() {
        prefs.savePreference("consumer id", "BSG0000000104");
        // With no username saved the spinner holds only the current consumer code.
        assertEquals("BSG0000000104", ((Spinner) switcher(1).findViewById(R.id.spinner_cids)).getSelectedItem());
        prefs.savePreference("username", "nobody");
        // An unknown username likewise falls back to one entry.
        switcher(1);

        prefs.savePreference("username", "asha");
        account("asha").add("linked", codes("BSG0000000101"));
        prefs.savePreference("consumer id", "BSG0000000101");
        // With a single linked code, delinking is refused with a toast and nothing is removed.
        switcher(1).DelinkNow(null);
        assertEquals("At least one consumer must stay linked to your account", toast());

        account("asha").add("linked", codes("BSG0000000101", "BSG0000000102", "BSG0000000103"));
        prefs.savePreference("consumer id", "BSG0000000102");
        SwitchConsumerActivity s = switcher(3);
        // Delinking the current 102 from [101, 102, 103] removes it and moves the consumer id to
        // the first remaining code, 101.
        s.DelinkNow(null);
        waitUntil(s::isFinishing);
        assertEquals("BSG0000000101", prefs.GetPreference("consumer id"));
        assertEquals(codes("BSG0000000101", "BSG0000000103"), linked("asha"));

        s = switcher(2);
        // Now from [101, 103] with 101 current: it is removed, the toast names 103, the pref
        // becomes 103 and the result is RESULT_OK.
        s.DelinkNow(null);
        waitForToast("Consumer Linking Removed. You have been switched to BSG0000000103");
        assertEquals("BSG0000000103", prefs.GetPreference("consumer id"));
        assertEquals(codes("BSG0000000103"), linked("asha"));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    private Linkconsumer_Activity link(String code, String installation) {
        Linkconsumer_Activity l = start(Linkconsumer_Activity.class);
        type(l, R.id.txtConsumercode, code);
        type(l, R.id.txtinstallationno, installation);
        l.LinkConsumer(null);
        // Every link reply finishes the screen, with RESULT_OK or RESULT_CANCELED, so waiting for
        // finishing covers success and failure.
        waitUntil(l::isFinishing);
        return l;
    }

    @Test
    public void linkFromConsumerWidgetStoresCodeAndHomeReloads() {
        MainActivity main = home("BSG0000000101", "asha");
        // The "consumer id" widget's button opens the link screen for a result.
        clickWidget(main, "consumer id");
        Intent request = started(main, Linkconsumer_Activity.class);
        Linkconsumer_Activity l = link("BSG0000000103", "IN-103");
        assertEquals("Consumer linked successfully", toast());
        assertEquals("BSG0000000103", prefs.GetPreference("consumer id"));
        assertTrue(linked("asha").contains(new JsonPrimitive("BSG0000000103")));
        returnTo(main, request, l);
        // After the result the home reloads consumer 103, whose bill is Under Process.
        waitUntil(() -> text(main, R.id.txtlastbill_status).equals("Under Process"));
    }

    @Test
    public void eachLinkReplyHasItsToast() {
        prefs.savePreference("username", "asha");
        prefs.savePreference("consumer id", "BSG0000000102");
        // Linking an already linked code still returns RESULT_OK and switches the consumer id to
        // it.
        assertEquals(Activity.RESULT_OK, shadowOf(link("BSG0000000101", "IN-101/A")).getResultCode());
        assertEquals("The consumer is already linked to your account.", toast());
        assertEquals("BSG0000000101", prefs.GetPreference("consumer id"));
        // A wrong installation number is refused with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link("BSG0000000104", "IN-999")).getResultCode());
        assertEquals("Sorry. The consumer code and installation number could not be match.", toast());
        // An empty username is refused before linking, and the consumer id stays 101.
        prefs.savePreference("username", "");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link("BSG0000000104", "IN-104")).getResultCode());
        assertEquals("You cannot link a consumer until your complete the app setup. ", toast());
        assertEquals("BSG0000000101", prefs.GetPreference("consumer id"));
    }

    @Test
    public void consumerMobileWidgetChangesMobileAfterOtp() {
        MainActivity main = home("BSG0000000101", "asha");
        clickWidget(main, "consumer mobile");
        // The widget saves change Request as 1 before opening registration, and registration opens
        // on page 1 rather than 0.
        assertEquals(1, prefs.GetPreference_int("change Request"));
        RegistrationActivity reg = start(RegistrationActivity.class, started(main, RegistrationActivity.class));
        ViewPager pager = reg.findViewById(R.id.view_pager_reg);
        assertEquals(1, pager.getCurrentItem());
        type(reg, R.id.txtsimno, "9876500001");
        reg.findViewById(R.id.btnVerifyPhone).performClick();
        waitUntil(() -> pager.getCurrentItem() == 2);
        // The newest SMS recorded by ApiServer holds the number in [0] and the message in [1]; its
        // digits are typed as the OTP.
        String[] sms = ApiServer.sms().get(ApiServer.sms().size() - 1);
        assertEquals("9876500001", sms[0]);
        type(reg, R.id.pinview_mobile_otp, sms[1].replaceAll("\\D", ""));
        reg.findViewById(R.id.btn_next_reg).performClick();
        waitUntil(reg::isFinishing);
        started(reg, MainActivity.class);
        assertEquals("9876500001", consumer("BSG0000000101").get("Mobile").getAsString());
        // After the mobile is changed on the server, change Request is set to -1 and home is
        // started.
        assertEquals(-1, prefs.GetPreference_int("change Request"));
    }

    private RoamerActivity roam(String code) {
        RoamerActivity r = start(RoamerActivity.class);
        type(r, R.id.txtroamcode, code);
        r.RoamNow(null);
        return r;
    }

    @Test
    public void roamerCodeBecomesConsumerAndHomeReloads() {
        // ravi is used because his home keeps the roamer button shown.
        MainActivity main = home("BSG0000000103", "ravi");
        main.findViewById(R.id.fab_roamer).performClick();
        Intent request = started(main, RoamerActivity.class);
        RoamerActivity r = roam("BSG0000000104");
        waitUntil(r::isFinishing);
        assertEquals("BSG0000000104", prefs.GetPreference("consumer id"));
        returnTo(main, request, r);
        waitForMonth(main, "Feb-2024");
    }

    @Test
    public void roamerNeedsThirteenCharactersAndPrivilege() {
        prefs.savePreference("consumer id", "BSG0000000103");
        prefs.savePreference("username", "ravi");
        // A 12-character code gets the 13-digit toast and the screen stays open.
        RoamerActivity r = roam("BSG000000010");
        waitForToast("Enter 13 digit code");
        assertFalse(r.isFinishing());
        prefs.savePreference("username", "asha");
        // asha has no roamer privilege, so the consumer id stays BSG0000000103.
        roam("BSG0000000104");
        waitForToast("Roamer Privileges could not be obtained.");
        assertEquals("BSG0000000103", prefs.GetPreference("consumer id"));
    }

    @Test
    public void ticketSendsStoredEmailAndMobileAndCodeButtonSwitches() {
        MainActivity main = home("BSG0000000101", "asha");
        main.callTicketClick(null);
        TicketActivity ticket = start(TicketActivity.class, started(main, TicketActivity.class));
        assertEquals("BSG0000000101", text(ticket, R.id.changeCode));
        // The description holds '#', '%' and '+', and the saved ticket must carry it unchanged, so
        // these characters survive the request.
        type(ticket, R.id.txtTicketDesc, "Bill #2: 50% extra for 2+3 units");
        ticket.raiseticketClick(null);
        waitForDialog("Ticket Saved");
        JsonObject saved = ApiServer.data().getAsJsonArray("tickets").get(0).getAsJsonObject();
        // Email and mobile come from the prefs that home copied from asha's account.
        assertEquals("asha@example.com", saved.get("email").getAsString());
        assertEquals("9000000101", saved.get("mobile").getAsString());
        assertEquals("Bill #2: 50% extra for 2+3 units", saved.get("desc").getAsString());
        assertEquals("BSG0000000101", saved.get("consumercode").getAsString());

        // The code label opens the switch screen; its result changes the ticket's code to 102.
        ticket.findViewById(R.id.changeCode).performClick();
        Intent request = started(ticket, SwitchConsumerActivity.class);
        SwitchConsumerActivity s = switcher(2);
        pick(s, 1);
        s.SwitchConsumer(null);
        returnTo(ticket, request, s);
        assertEquals("BSG0000000102", text(ticket, R.id.changeCode));
    }

    /** The task screen recreated while the server holds its reply; returns once the old screen has had it. */
    private TasksActivity recreatedBeforeTheReply(String name) {
        ActivityController<TasksActivity> tasks = Robolectric.buildActivity(TasksActivity.class,
                new Intent(app, TasksActivity.class).putExtra("task_name", name));
        TasksActivity old;
        // setup() sends the first instance's request inside the block, and recreate() also runs
        // before the ApiServer class lock is released.
        synchronized (ApiServer.class) {
            old = tasks.setup().get();
            tasks.recreate();
        }
        // The old instance hides its progress bar once its request ends, and only then is the new
        // instance returned.
        waitUntil(() -> old.findViewById(R.id.pb_tasks).getVisibility() == View.GONE);
        return tasks.get();
    }

    @Test
    public void tasksRecreatedBeforeTheirReplyShowItOnTheNewScreen() {
        prefs.savePreference("consumer id", "BSG0000000101");
        // The 13 connection rows reach the recreated screen, not only the old one.
        assertEquals(13, rows(recreatedBeforeTheReply("Connection Details")).size());
        // Without "consumers" in ApiServer.data() the All Payments request fails, and the failure
        // toast shows after recreation too.
        ApiServer.data().remove("consumers");
        recreatedBeforeTheReply("All Payments");
        waitForToast("Something went wrong. Try again or call 18001807666.");
    }

    private TasksActivity task(String name) {
        return start(TasksActivity.class, new Intent(app, TasksActivity.class).putExtra("task_name", name));
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(Activity tasks) {
        // The task's list is the first child of fragment_holder.
        RecyclerView list = (RecyclerView) ((ViewGroup) tasks.findViewById(R.id.fragment_holder)).getChildAt(0);
        waitUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is created and bound for each position, so rows never
            // laid out on screen are read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            out.add(texts(holder.itemView));
        }
        return out;
    }

    @Test
    public void tasksShowHistoryConnectionPaymentsAndWebAccess() {
        prefs.savePreference("consumer id", "BSG0000000101");
        TasksActivity history = task("Assessment History");
        assertEquals(Arrays.asList("Jan-2024 | Units 245.00 | ₹0.00 | ₹1420.75 | Amount ₹1420.75 | Paid ₹0.00",
                "Dec-2023 | Units 210.00 | ₹0.00 | ₹1215.00 | Amount ₹1215.00 | Paid ₹1215.00",
                "Nov-2023 | Units 180.00 | ₹0.00 | ₹1040.50 | Amount ₹1040.50 | Paid ₹1040.50"), rows(history));
        // findViewById returns the first row in the tree, the Jan-2024 one, whose month, year and
        // label are passed on.
        history.findViewById(R.id.assessmentRowLayout).performClick();
        Intent detail = started(history, DeatailedAssessmentActivity.class);
        assertEquals("01/2024/Jan-2024", detail.getStringExtra("blmonth") + "/" + detail.getStringExtra("blyear") + "/" + detail.getStringExtra("billdate"));

        TasksActivity connection = task("Connection Details");
        List<String> fields = rows(connection);
        assertEquals(13, fields.size());
        assertTrue(fields.contains("Bill Address | 12 Lake Road, Rajbagh"));
        assertTrue(fields.contains("Recieving Station | RS Bemina"));
        assertEquals("BSG0000000101", text(connection, R.id.txtConsumercode));

        JsonArray payments = new JsonArray();
        // One payment per type code, to check the label each type gets.
        for (String t : new String[]{"BBPS", "POS", "MBANK", "EBANK", "COUNTER", "BS_EBANK", "BS_BILLDESK", "BS_PAYU", "CHEQUE"}) {
            JsonObject p = new JsonObject();
            p.addProperty("Date", "01-Jan-2024");
            p.addProperty("Amount", "10");
            p.addProperty("Type", t);
            payments.add(p);
        }
        consumer("BSG0000000101").add("payments", payments);
        // Date and amount are stripped, leaving only labels: the three BS_ types share "BS Web
        // Payment", and CHEQUE is shown as is.
        assertEquals("[BBPS Payment, POS Payment, MPay Payment, JKBank Website Payment, Counter Payment, BS Web Payment, BS Web Payment, BS Web Payment, CHEQUE]",
                rows(task("All Payments")).toString().replace("01-Jan-2024 | ₹10 | ", ""));

        TasksActivity web = task("Web Access");
        // The web-access task shows only one text and hides the consumer code.
        assertEquals("Web access uses your app username and password.", texts(web.findViewById(R.id.fragment_holder)));
        assertEquals(View.GONE, web.findViewById(R.id.txtConsumercode).getVisibility());
    }
}
