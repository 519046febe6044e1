/*
 * Covers paying from home, the payment screen, quick pay and the outcome screen. A payment starts
 * PaymentActivity, which launches PaymentOptions with a pipe-joined msg, the user's email and
 * mobile, and a PaymentCallback. PaymentOptions finishes straight away and starts OutcomeActivity
 * with a reply whose status is chosen through setTestStatus. A paid status makes the outcome
 * screen send a receipt SMS and mail, which receipt checks. PaymentTestActivity and direct
 * OutcomeActivity intents let typed replies test each status.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import apistub.ApiServer;

import com.billdesk.sdk.PaymentOptions;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 20 to 22: pay now, quick pay and the payment outcome. */
public class PaymentJobsTest extends AppHarness {

    /**
     * Resets the gateway status after every test, so a paid "0300" set by one test does not carry
     * into the next.
     */
    @After
    public void unpaid() {
        PaymentOptions.setTestStatus("0399");
    }

    /**
     * Stores the four values that count as a completed setup. Tests choose the stub consumer and
     * username through the code and user arguments.
     */
    private void setup(String code, String user) {
        prefs.savePreference(PrefManager.PREF_CONSUMERCODE, code);
        prefs.savePreference(PrefManager.PREF_USERNAME, user);
        prefs.savePreference(PrefManager.PREF_EMAIL, "asha@example.com");
        prefs.savePreference(PrefManager.PREF_ACCOUNTMOBILE, "9000000111");
    }

    /**
     * Waits until both the last bill month and the consumer name have arrived from the server, so
     * PayNow runs against loaded data.
     */
    private MainActivity home() {
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> !text(main, R.id.txtlastbill_month).isEmpty() && !prefs.GetPreference(PrefManager.PREF_CONSUMERNAME).isEmpty());
        return main;
    }

    /**
     * Pay-now passes the consumer's server mobile (9000000101), while quick pay passes the stored
     * account mobile (9000000111). That is why the mobile is a parameter here. Starting
     * PaymentOptions makes it finish at once and start OutcomeActivity, which is returned already
     * started.
     */
    private static Activity gateway(Activity from, String msg, String mobile) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent pay = started(from, PaymentOptions.class);
        assertEquals(msg, pay.getStringExtra("msg"));
        assertEquals("asha@example.com", pay.getStringExtra("user-email"));
        assertEquals(mobile, pay.getStringExtra("user-mobile"));
        assertTrue(pay.getParcelableExtra("callback") instanceof PaymentCallback);
        Activity options = start(PaymentOptions.class, pay);
        assertTrue(options.isFinishing());
        return start(OutcomeActivity.class, started(options, OutcomeActivity.class));
    }

    /**
     * The receipt always goes to the stored account mobile and email. The amount is shown with two
     * decimals, for example 1421.0 becomes "1421.00". The texts match the app's own spelling.
     */
    private static void receipt(String amount, String code) {
        waitUntil(() -> ApiServer.mails().size() == 1);
        assertArrayEquals(new String[]{"9000000111", "Your payment of \u20b9" + amount + " has been recieved for ID " + code}, ApiServer.sms().get(0));
        assertArrayEquals(new String[]{"asha@example.com", "Payment Receipt", "Dear Customer<br/><br/> Your payment of amount <b>\u20b9"
                + amount + "</b> has been received for consumercode <b>" + code + "</b>"}, ApiServer.mails().get(0));
    }

    /**
     * These messages use the framework AlertDialog with a neutral button.
     */
    private static void alert(String words) {
        ((android.app.AlertDialog) waitForDialog(words)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /**
     * The msg is pipe-joined: a fixed prefix, the consumer code, T1, the amount, INR and the
     * username. Status "0300" makes the outcome a payment received.
     */
    @Test
    public void payNowOpensTheGatewayAndAPaidReplyRecordsTheReceipt() {
        setup("BSG0000000101", "samuser");
        MainActivity main = home();
        main.PayNow(null);
        Intent next = started(main, PaymentActivity.class);
        assertEquals("1234567890123456", next.getStringExtra("bankaccount"));
        PaymentActivity payment = start(PaymentActivity.class, next);
        assertEquals("1421.0", text(payment, R.id.amount));
        assertEquals("Asha Verma", text(payment, R.id.consumername));
        payment.PayNow(null);
        PaymentOptions.setTestStatus("0300");
        Activity outcome = gateway(payment, "BELBELIA|BSG0000000101|T1|1421.0|INR|samuser", "9000000101");
        assertEquals("Your payment has been recieved.", text(outcome, R.id.outcome_message));
        receipt("1421.00", "BSG0000000101");
    }

    /**
     * Without a username and email, PayNow shows a setup notice and starts nothing. Once set up,
     * the result depends on the date: days 1 to 3 show the availability alert, and later days open
     * the payment screen. Consumer 104's bank account fails the check, so nothing starts.
     */
    @Test
    public void payNowNeedsSetupAnOpenWindowAndA16CharacterBankAccount() {
        prefs.savePreference(PrefManager.PREF_CONSUMERCODE, "BSG0000000101");
        MainActivity main = home();
        main.PayNow(null);
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("Set-up your app before paying"));
        assertNull(shadowOf(main).getNextStartedActivity());
        setup("BSG0000000101", "asha");
        main.PayNow(null);
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 3) alert("Payment Service is available from the 4th of the month.");
        else started(main, PaymentActivity.class);
        setup("BSG0000000104", "samuser");
        MainActivity other = home();
        other.PayNow(null);
        alert("AEE Bank Account is incorrect.");
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * The "0.0" extra is refused locally. 1150 reaches the server, which rejects the bank account.
     * Removing the consumer from the stub data gives "Consumer not found".
     */
    @Test
    public void paymentScreenChecksTheAmountAndShowsTheServerMessage() {
        setup("BSG0000000104", "samuser");
        PaymentActivity payment = start(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("amounttopay", "0.0"));
        payment.PayNow(null);
        waitForToast("The amount must be greater than zero.");
        type(payment, R.id.amount, "1150");
        payment.PayNow(null);
        alert("AEE Bank Account is invalid.");
        ApiServer.data().getAsJsonObject("consumers").remove("BSG0000000104");
        payment.PayNow(null);
        alert("Consumer not found");
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    private QuickPayActivity quickPay(String code, String confirm, String amount) {
        QuickPayActivity quick = start(QuickPayActivity.class);
        type(quick, R.id.txtConsumerCode, code);
        type(quick, R.id.txtConfirmConsumerCode, confirm);
        type(quick, R.id.txtAmount, amount);
        quick.quickpayNow(null);
        return quick;
    }

    /**
     * The typed 99.2 is confirmed and sent as 100.0. The dialog title shows the consumer name
     * masked with X. No status is set here, so the gateway uses the "0399" left by the reset and
     * the outcome is unpaid.
     */
    @Test
    public void quickPayConfirmsTheMaskedNameThenOpensTheGateway() {
        setup("BSG0000000101", "samuser");
        QuickPayActivity quick = quickPay("BSG0000000102", "BSG0000000102", "99.2");
        AlertDialog confirm = (AlertDialog) waitForDialog("Consumer Name XXXXXXXXXXXXXXop)");
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Are you sure you want to pay Rs.100.0 for the consumer?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity outcome = gateway(quick, "BELBELIA|BSG0000000102|T1|100.0|INR|samuser", "9000000111");
        assertEquals("Invalid authentication at the bank. Payment not processed.", text(outcome, R.id.outcome_message));
    }

    /**
     * Missing fields, mismatched codes and amounts such as "." or "0.5" are refused before any
     * request. The server then answers for consumers 104 and 999, and 103's masked name is shown
     * but not confirmed. That makes exactly three payment requests.
     */
    @Test
    public void quickPayRejectsBadInputAndShowsServerMessages() {
        setup("BSG0000000101", "samuser");
        quickPay("BSG0000000101", "", "10");
        waitForToast("You must fill all the fields.");
        quickPay("BSG0000000101", "BSG0000000102", "10");
        waitForToast("Consumer codes do not match.");
        quickPay("BSG0000000101", "BSG0000000101", ".");
        waitForToast("Amount must be greater than zero.");
        // The next check expects the same toast text again. Clearing the recorded toasts stops the
        // toast from "." from satisfying it.
        ShadowToast.reset();
        quickPay("BSG0000000101", "BSG0000000101", "0.5");
        waitForToast("Amount must be greater than zero.");
        quickPay("BSG0000000104", "BSG0000000104", "10");
        alert("Contact our helpline on 18005550100 to rectify.");
        quickPay("BSG0000000999", "BSG0000000999", "10");
        alert("Consumer not found");
        consumer("BSG0000000103").addProperty("Consumer_Name", "Ravi");
        QuickPayActivity quick = quickPay("BSG0000000103", "BSG0000000103", "10");
        waitForDialog("Consumer Name XXXi");
        assertNull(shadowOf(quick).getNextStartedActivity());
        assertEquals(3, ApiServer.requests().stream().filter(r -> r.contains("paymentC")).count());
    }

    /**
     * Builds a 26-field pipe-joined reply filled with "NA", with the amount at index 4, the status
     * at 14, the consumer code at 18 and the description at 24. For example, reply("0300") carries
     * "712.4" and "Desc 0300".
     */
    private static String reply(String status) {
        String[] f = new String[26];
        Arrays.fill(f, "NA");
        f[4] = "712.4";
        f[14] = status;
        f[18] = "BSG0000000102";
        f[24] = "Desc " + status;
        return String.join("|", f);
    }

    /**
     * PaymentTestActivity passes a typed reply to the outcome screen. A paid status hides the
     * error description, shows the success image and sends the receipt with 712.4 written as
     * "712.40". GoBack opens home and finishes.
     */
    @Test
    public void typedGatewayReplyShowsThePaidOutcomeAndBackOpensHome() {
        prefs.savePreference(PrefManager.PREF_EMAIL, "asha@example.com");
        prefs.savePreference(PrefManager.PREF_ACCOUNTMOBILE, "9000000111");
        PaymentTestActivity test = start(PaymentTestActivity.class);
        type(test, R.id.msg, reply("0300"));
        test.ShowOutcome(null);
        OutcomeActivity outcome = start(OutcomeActivity.class, started(test, OutcomeActivity.class));
        assertEquals("Your payment has been recieved.", text(outcome, R.id.outcome_message));
        assertEquals(View.GONE, outcome.findViewById(R.id.error_desc).getVisibility());
        assertEquals(R.drawable.img_success, shadowOf(outcome.findViewById(R.id.outcomeimage).getBackground()).getCreatedFromResId());
        receipt("712.40", "BSG0000000102");
        outcome.GoBack(null);
        started(outcome, MainActivity.class);
        assertTrue(outcome.isFinishing());
    }

    /**
     * Each unpaid status maps to its own message, shows the reply's description and uses the
     * failure image.
     */
    @Test
    public void unpaidStatusesShowTheirMessageAndFailureImage() {
        String[][] cases = {{"0399", "Invalid authentication at the bank. Payment not processed."},
                {"0002", "A response from your bank is awaited. Amount, if deducted, will either be refunded automatically or adjusted with the bill."},
                {"0001", "Error at billdesk."}};
        for (String[] c : cases) {
            OutcomeActivity outcome = start(OutcomeActivity.class, new Intent(app, OutcomeActivity.class).putExtra("status", reply(c[0])));
            assertEquals(c[1], text(outcome, R.id.outcome_message));
            assertEquals("Desc " + c[0], text(outcome, R.id.error_desc));
            assertEquals(R.drawable.img_failure, shadowOf(outcome.findViewById(R.id.outcomeimage).getBackground()).getCreatedFromResId());
        }
    }
}
