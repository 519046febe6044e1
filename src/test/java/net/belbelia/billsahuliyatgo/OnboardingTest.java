/*
 * Drives the welcome, login, forgot-password, registration, my-account, change-password and
 * change-mobile screens against the ApiServer stub, then checks saved preferences, server records,
 * captured SMS and mail, toasts, dialogs and started activities. The static helpers at the top
 * read which ViewPager page is showing, click views by id, pull the newest OTP out of a captured
 * message, and press the one button of a dialog found by its text. Flow helpers such as login,
 * forgot, atEmail and atUsernames bring an activity to a known step, and each test then asserts on
 * it. The last helpers build a raw SMS PDU and broadcast it, so OTP auto-fill can be tested.
 */
package net.belbelia.billsahuliyatgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import org.junit.Test;

import java.util.List;

/** Jobs 13 to 19: welcome and login, forgot password, registration, my account, password, mobile, SMS OTP. */
public class OnboardingTest extends AppHarness {

    /**
     * Ids of the three ViewPagers. Every page number the tests wait for or assert is an index into
     * one of these pagers.
     */
    private static final int WELCOME = R.id.view_pager, REG = R.id.view_pager_reg, CHANGE = R.id.view_pager_changemobile;

    /**
     * The cast fails if the id belongs to a view that is not a ViewPager.
     */
    private static int page(Activity a, int pager) {
        return ((ViewPager) a.findViewById(pager)).getCurrentItem();
    }

    /**
     * Page changes that follow a server reply happen later, so tests wait here instead of reading
     * the page once.
     */
    private static void waitPage(Activity a, int pager, int item) {
        waitUntil(() -> page(a, pager) == item);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until at least one message has been captured, then takes the given field of the newest
     * one and strips every non-digit. Callers pass 1 for an SMS body and 2 for a mail body. For
     * example "Your OTP is 4821." gives "4821". Any other digits in the text would be joined into
     * the result as well.
     */
    private static String otp(List<String[]> sent, int textAt) {
        waitUntil(() -> !sent.isEmpty());
        return sent.get(sent.size() - 1)[textAt].replaceAll("\\D", "");
    }

    /**
     * Always returns a four-digit code that differs from the given one: "1111" when the OTP is
     * "0000", otherwise "0000".
     */
    private static String wrong(String otp) {
        return otp.equals("0000") ? "1111" : "0000";
    }

    /**
     * The app shows its single-button messages either as a framework AlertDialog, which uses the
     * neutral button, or as an AppCompat one, which uses the positive button. The cast picks the
     * button that matches the dialog's type.
     */
    private static void press(String words) {
        Dialog d = waitForDialog(words);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // The condition is always true, so this runs waitUntil's processing once and then returns.
        // That lets the click's effects be handled before the caller asserts.
        waitUntil(() -> true);
    }

    /**
     * Page 2 of the welcome pager is the login slide. The method submits and returns without
     * waiting, so the caller can check either success (page 6) or the failure message.
     */
    private Activity login(String user, String password) {
        WelcomeActivity w = start(WelcomeActivity.class);
        click(w, R.id.radAlreadyhave);
        waitPage(w, WELCOME, 2);
        type(w, R.id.txtusername_welcome, user);
        type(w, R.id.txtpassword_welcome, password);
        click(w, R.id.btnlogin_welcome);
        return w;
    }

    /**
     * A good login moves on to slide 6 and copies the account's profile from the server into
     * preferences. The next button on that slide opens home.
     */
    @Test
    public void loginSavesTheProfileAndTheFinalSlideOpensHome() {
        Activity w = login("asha", "asha-pass1");
        waitPage(w, WELCOME, 6);
        assertEquals("asha", prefs.GetPreference("username"));
        assertEquals("BSG0000000101", prefs.GetPreference("consumer id"));
        assertEquals("9000000101", prefs.GetPreference("account Mobile"));
        assertEquals("asha@example.com", prefs.GetPreference("email"));
        click(w, R.id.btn_next);
        started(w, MainActivity.class);
    }

    /**
     * A bad login stays on slide 2 and saves no username. The forgot and create-new choices each
     * start their own screen, and by the end the welcome activity is finishing.
     */
    @Test
    public void wrongLoginShowsItsMessageAndTheOtherChoicesOpenTheirScreens() {
        Activity w = login("asha", "wrong");
        waitUntil(() -> text(w, R.id.txtmessage_welcome).equals("Invalid Login Credentails."));
        assertEquals(2, page(w, WELCOME));
        assertEquals("", prefs.GetPreference("username"));
        click(w, R.id.btnForgot);
        started(w, ForgotPasswordActivity.class);
        click(w, R.id.radCreatenew);
        started(w, RegistrationActivity.class);
        assertTrue(w.isFinishing());
    }

    /**
     * Sets the pager straight to the phone slide (3). A 9-digit number is refused and the page
     * stays at 3. A 10-digit number sends an SMS to that number, a wrong code only shows a toast,
     * and the right code reaches slide 5.
     */
    @Test
    public void welcomePhoneSlidesSendAndCheckTheOtp() {
        WelcomeActivity w = start(WelcomeActivity.class);
        ((ViewPager) w.findViewById(WELCOME)).setCurrentItem(3);
        type(w, R.id.txtsimno, "900000030");
        click(w, R.id.btn_next);
        assertEquals("Enter 10 digit number.", toast());
        assertEquals(3, page(w, WELCOME));
        type(w, R.id.txtsimno, "9000000301");
        click(w, R.id.btn_next);
        String otp = otp(ApiServer.sms(), 1);
        // Field 0 of a captured SMS is the number it was sent to.
        assertEquals("9000000301", ApiServer.sms().get(0)[0]);
        type(w, R.id.pinview_mobile_otp, wrong(otp));
        click(w, R.id.btn_next);
        waitForToast("OTP does not match. Try again.");
        type(w, R.id.pinview_mobile_otp, otp);
        click(w, R.id.btn_next);
        waitPage(w, WELCOME, 5);
    }

    /**
     * Calls the click handler directly, passing null for its View argument.
     */
    private Activity forgot(String user, String code) {
        Activity f = start(ForgotPasswordActivity.class);
        type(f, R.id.txtusername, user);
        type(f, R.id.txtConsumercode, code);
        ((ForgotPasswordActivity) f).verifyAndSend(null);
        return f;
    }

    /**
     * On success the server password changes. The mail goes to the account's address, and its body
     * (field 2) ends with the new password. The activity then finishes.
     */
    @Test
    public void forgotPasswordMailsANewPassword() {
        Activity f = forgot("asha", "BSG0000000102");
        press("Your new password has been mailed to you.");
        String password = account("asha").get("password").getAsString();
        assertNotEquals("asha-pass1", password);
        String[] mail = ApiServer.mails().get(0);
        assertEquals("asha@example.com", mail[0]);
        assertTrue(mail[2].endsWith(password));
        assertTrue(f.isFinishing());
    }

    /**
     * Uses ravi's username with asha's consumer code. The mismatch dialog appears, the password is
     * unchanged, no mail is sent and the screen stays open.
     */
    @Test
    public void forgotPasswordFailsForAnotherAccountsCode() {
        Activity f = forgot("ravi", "BSG0000000101");
        press("The details provided by you do not match our records.");
        assertEquals("ravi-pass1", account("ravi").get("password").getAsString());
        assertTrue(ApiServer.mails().isEmpty());
        assertFalse(f.isFinishing());
    }

    /**
     * Registration page 2 is the phone OTP slide. The method returns once the number has been
     * accepted.
     */
    private static void sendPhoneOtp(Activity r, String mobile) {
        type(r, R.id.txtsimno, mobile);
        click(r, R.id.btnVerifyPhone);
        waitPage(r, REG, 2);
    }

    /**
     * Clearing the consumer's server mobile makes registration stop at the phone slide (1).
     * Compare the next test, where the consumer has a mobile and registration jumps from page 0 to
     * 3. The path then runs phone (1), phone OTP (2), email (3), email OTP (4) and the completion
     * message. The username saved is the part of the email before "@", and the saved password is
     * the one the server created.
     */
    @Test
    public void registrationVerifiesConsumerPhoneAndEmailAndCreatesAnAccount() {
        consumer("BSG0000000103").addProperty("Mobile", "");
        Activity r = start(RegistrationActivity.class);
        type(r, R.id.txtConsumercode, "BSG0000000103");
        type(r, R.id.txtinstallationno, "IN-103");
        click(r, R.id.btn_next_reg);
        waitPage(r, REG, 1);
        assertEquals("BSG0000000103", prefs.GetPreference("consumer id"));
        assertEquals("IN-103", prefs.GetPreference("installation no"));
        sendPhoneOtp(r, "9000000333");
        type(r, R.id.pinview_mobile_otp, otp(ApiServer.sms(), 1));
        click(r, R.id.btn_next_reg);
        waitPage(r, REG, 3);
        assertEquals("9000000333", prefs.GetPreference("account Mobile"));
        type(r, R.id.txtemail, "new.user@example.com");
        click(r, R.id.btnVerifyEmail);
        waitPage(r, REG, 4);
        type(r, R.id.pinview_email_otp, otp(ApiServer.mails(), 2));
        click(r, R.id.btn_next_reg);
        waitUntil(() -> text(r, R.id.username_message).contains("Your account set up is complete."));
        assertEquals("new.user@example.com", prefs.GetPreference("email"));
        assertEquals("new.user", prefs.GetPreference("username"));
        assertEquals(account("new.user").get("password").getAsString(), prefs.GetPreference("Password"));
        click(r, R.id.btn_next_reg);
        started(r, MainActivity.class);
    }

    /**
     * "BSG000000010" is 12 characters, so it is refused. An empty installation number is refused
     * next. A mismatched pair shows a dialog and stores no consumer id. The matching pair skips
     * the phone slides to page 3 and copies the consumer's server mobile.
     */
    @Test
    public void consumerCodeNeeds13CharactersAndAMatchingInstallationNo() {
        Activity r = start(RegistrationActivity.class);
        type(r, R.id.txtConsumercode, "BSG000000010");
        type(r, R.id.txtinstallationno, "IN-101/A");
        click(r, R.id.btn_next_reg);
        assertEquals("You must mention 13 digit consumer code.", toast());
        type(r, R.id.txtConsumercode, "BSG0000000101");
        type(r, R.id.txtinstallationno, "");
        click(r, R.id.btn_next_reg);
        assertEquals("Installation Number cannot be empty.", toast());
        type(r, R.id.txtinstallationno, "IN-102");
        click(r, R.id.btn_next_reg);
        press("Consumer ID and Installation No do not match.");
        assertEquals("", prefs.GetPreference("consumer id"));
        type(r, R.id.txtinstallationno, "IN-101/A");
        click(r, R.id.btn_next_reg);
        waitPage(r, REG, 3);
        assertEquals("IN-101/A", prefs.GetPreference("installation no"));
        assertEquals("9000000101", prefs.GetPreference("account Mobile"));
    }

    /**
     * When change Request is 1 and a consumer id is stored, registration opens on the phone slide
     * with next hidden. A matching OTP writes the number to the consumer's server record, opens
     * home, sets change Request to -1 and leaves account Mobile empty.
     */
    @Test
    public void phoneOtpForAChangeRequestSavesTheConsumerMobileOnlyWhenItMatches() {
        prefs.savePreference("consumer id", "BSG0000000101");
        prefs.savePreference("change Request", 1);
        Activity r = start(RegistrationActivity.class);
        waitPage(r, REG, 1);
        assertEquals(View.GONE, r.findViewById(R.id.btn_next_reg).getVisibility());
        type(r, R.id.txtsimno, "90000001");
        click(r, R.id.btnVerifyPhone);
        assertEquals("Enter 10 digit number.", toast());
        sendPhoneOtp(r, "9000000111");
        String otp = otp(ApiServer.sms(), 1);
        type(r, R.id.pinview_mobile_otp, wrong(otp));
        click(r, R.id.btn_next_reg);
        assertEquals("OTP does not match. Try again.", toast());
        type(r, R.id.pinview_mobile_otp, otp);
        click(r, R.id.btn_next_reg);
        waitUntil(() -> consumer("BSG0000000101").get("Mobile").getAsString().equals("9000000111"));
        started(r, MainActivity.class);
        assertEquals(-1, prefs.GetPreference_int("change Request"));
        assertEquals("", prefs.GetPreference("account Mobile"));
    }

    /**
     * With consumer id, installation no and account Mobile already stored, registration opens
     * directly on the email slide (3).
     */
    private Activity atEmail() {
        prefs.savePreference("consumer id", "BSG0000000101");
        prefs.savePreference("installation no", "IN-101/A");
        prefs.savePreference("account Mobile", "9000000101");
        Activity r = start(RegistrationActivity.class);
        waitPage(r, REG, 3);
        return r;
    }

    /**
     * An address without "@" is refused. The OTP mail goes to the typed address, and a wrong code
     * saves no email. A fresh screen that skips verification warns that payments need a linked
     * email, then goes home.
     */
    @Test
    public void emailNeedsAnAtAndItsOtpAndLinkLaterGoesHome() {
        Activity r = atEmail();
        type(r, R.id.txtemail, "asha.example.com");
        click(r, R.id.btnVerifyEmail);
        assertEquals("Enter a proper email id.", toast());
        type(r, R.id.txtemail, "asha@example.com");
        click(r, R.id.btnVerifyEmail);
        waitPage(r, REG, 4);
        String otp = otp(ApiServer.mails(), 2);
        assertEquals("asha@example.com", ApiServer.mails().get(0)[0]);
        type(r, R.id.pinview_email_otp, wrong(otp));
        click(r, R.id.btn_next_reg);
        assertEquals("OTP does not match. Try again.", toast());
        assertEquals("", prefs.GetPreference("email"));
        Activity again = atEmail();
        click(again, R.id.btn_next_reg);
        press("You will not be able to make payments without linking your email.");
        started(again, MainActivity.class);
    }

    /**
     * Clears all preferences so that no earlier run's values remain, then stores everything
     * through the email. Registration therefore opens on page 5, where it asks the server for
     * usernames. The activity is started while holding ApiServer's class lock.
     */
    private Activity atUsernames(String email, String installationNo) {
        prefs.ClearPrefrences();
        prefs.savePreference("consumer id", "BSG0000000101");
        prefs.savePreference("installation no", installationNo);
        prefs.savePreference("account Mobile", "9000000101");
        prefs.savePreference("email", email);
        Activity r;
        synchronized (ApiServer.class) {
            r = start(RegistrationActivity.class);
        }
        waitPage(r, REG, 5);
        return r;
    }

    /**
     * Three server outcomes. One matching account saves its username. No match saves "app setup
     * pending" and shows a failure toast. Several matches list them. Binding row 1 into the holder
     * that showed row 0 checked must show it unchecked, so the check state does not follow
     * recycled holders. Pointing the server record at IN-999 makes picking a row fail: the
     * username is cleared and nothing starts. Restoring it lets "ravi.k" link to the consumer and
     * go home.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void eachUsernamesReplyHasItsOutcome() {
        Activity one = atUsernames("asha@example.com", "IN-101/A");
        waitUntil(() -> text(one, R.id.username_message).startsWith("We found an existing account"));
        assertEquals("asha", prefs.GetPreference("username"));
        Activity failed = atUsernames("nobody@example.com", "IN-999");
        waitUntil(() -> text(failed, R.id.username_message).startsWith("Your app setup could not be completed."));
        assertEquals("app setup pending", prefs.GetPreference("username"));
        assertTrue(toast().contains("failure"));
        Activity many = atUsernames("family@example.com", "IN-101/A");
        waitUntil(() -> text(many, R.id.username_message).startsWith("Multiple web accounts"));
        ViewGroup list = many.findViewById(R.id.unamelist);
        assertEquals("ravi | ravi.k", texts(list));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        ((CheckBox) holder.itemView).setChecked(true);
        adapter.bindViewHolder(holder, 1);
        assertFalse(((CheckBox) holder.itemView).isChecked());
        consumer("BSG0000000101").addProperty("Installation_No", "IN-999");
        list.getChildAt(0).performClick();
        waitForToast("Your app setup could not be completed. You may try later or contact 18005550199.");
        assertEquals("", prefs.GetPreference("username"));
        assertNull(shadowOf(many).getNextStartedActivity());
        consumer("BSG0000000101").addProperty("Installation_No", "IN-101/A");
        list.getChildAt(1).performClick();
        waitUntil(() -> prefs.GetPreference("username").equals("ravi.k"));
        assertTrue(account("ravi.k").getAsJsonArray("linked").toString().contains("BSG0000000101"));
        started(many, MainActivity.class);
    }

    /**
     * The fields come from preferences. Each handler is called with a null View and starts its
     * screen. GoBack also finishes MyAccount.
     */
    @Test
    public void myAccountShowsTheProfileAndOpensItsScreens() {
        prefs.savePreference("username", "asha");
        prefs.savePreference("email", "asha@example.com");
        prefs.savePreference("account Mobile", "9000000101");
        MyAccount m = start(MyAccount.class);
        assertEquals("asha", text(m, R.id.txtUsername));
        assertEquals("asha@example.com", text(m, R.id.txtEmail));
        assertEquals("9000000101", text(m, R.id.txtaccountmobile));
        m.ChangePassword(null);
        started(m, ChangePasswordActivity.class);
        m.ChangeAccountMobile(null);
        started(m, ChangeMobileActivity.class);
        m.ShowAccountSetup(null);
        started(m, RegistrationActivity.class);
        m.GoBack(null);
        started(m, MainActivity.class);
        assertTrue(m.isFinishing());
    }

    private ChangePasswordActivity changePassword(String old, String next, String confirm) {
        prefs.savePreference("username", "asha");
        ChangePasswordActivity c = start(ChangePasswordActivity.class);
        type(c, R.id.txtOldPassword, old);
        type(c, R.id.txtNewPassword, next);
        type(c, R.id.txtConfirmPassword, confirm);
        c.changePassword(null);
        return c;
    }

    /**
     * "#" and "&" are special characters in URL and form encoding. The test checks that the server
     * stores the new password exactly as typed and that a later login with it reaches slide 6.
     */
    @Test
    public void changePasswordChangesItOnTheServerAsTyped() {
        ChangePasswordActivity c = changePassword("asha-pass1", "asha#pass&2", "asha#pass&2");
        press("Your password has been changed.");
        started(c, MyAccount.class);
        changePassword("asha#pass&2", "asha#pass&3", "asha#pass&3");
        press("Your password has been changed.");
        assertEquals("asha#pass&3", account("asha").get("password").getAsString());
        waitPage(login("asha", "asha#pass&3"), WELCOME, 6);
    }

    /**
     * Each bad input gets its own dialog, and the server password stays the same. The mismatched
     * new password never appears in any recorded request, so the mismatch is caught before
     * anything is sent.
     */
    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongOldPasswords() {
        changePassword("asha-pass1", "", "");
        press("Please enter all the fields");
        changePassword("asha-pass1", "asha-pass2", "asha-pass3");
        press("Passwords do not match.");
        changePassword("wrong", "asha-pass2", "asha-pass2");
        press("Password could not be changed.");
        assertEquals("asha-pass1", account("asha").get("password").getAsString());
        assertFalse(ApiServer.requests().toString().contains("asha-pass3"));
    }

    /**
     * Does not wait for a page change, because a refused number leaves the pager where it is.
     */
    private Activity sendChangeOtp(String mobile) {
        Activity c = start(ChangeMobileActivity.class);
        type(c, R.id.txtsimno, mobile);
        click(c, R.id.btnVerifyPhone);
        return c;
    }

    /**
     * Page 1 of the change-mobile pager is its OTP slide. The mobile is saved before the
     * confirmation dialog is dismissed, and dismissing it finishes the screen.
     */
    @Test
    public void changeMobileStoresTheAccountMobileAfterItsOtp() {
        Activity c = sendChangeOtp("9000000999");
        waitPage(c, CHANGE, 1);
        assertEquals("9000000999", ApiServer.sms().get(0)[0]);
        type(c, R.id.pinview_mobile_otp, otp(ApiServer.sms(), 1));
        click(c, R.id.btn_next_reg);
        assertEquals("9000000999", prefs.GetPreference("account Mobile"));
        press("Your account mobile has been changed.");
        assertTrue(c.isFinishing());
    }

    /**
     * A 9-digit number is refused without any request reaching the server. A wrong OTP leaves
     * account Mobile empty.
     */
    @Test
    public void changeMobileNeeds10DigitsAndTheRightOtp() {
        sendChangeOtp("900000099");
        assertEquals("Enter 10 digit number.", toast());
        assertTrue(ApiServer.requests().isEmpty());
        Activity c = sendChangeOtp("9000000999");
        waitPage(c, CHANGE, 1);
        String otp = otp(ApiServer.sms(), 1);
        type(c, R.id.pinview_mobile_otp, wrong(otp));
        click(c, R.id.btn_next_reg);
        assertEquals("OTP does not match. Try again.", toast());
        assertEquals("", prefs.GetPreference("account Mobile"));
    }

    /**
     * Joins four parts: a fixed head whose third byte comes from the sender length, the packed
     * sender, a fixed tail ending with the body's character count, and the packed body. For
     * "HP-EXAMPL" (9 chars) the third byte is (63+3)/4 = 16, and the sender packs into 8 bytes.
     */
    private static byte[] pdu(String sender, String body) {
        byte[] from = pack(sender), text = pack(body);
        byte[] head = {0, 4, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0};
        byte[] tail = {0, 0, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) body.length()};
        byte[] out = new byte[head.length + from.length + tail.length + text.length];
        System.arraycopy(head, 0, out, 0, 4);
        System.arraycopy(from, 0, out, 4, from.length);
        System.arraycopy(tail, 0, out, 4 + from.length, tail.length);
        System.arraycopy(text, 0, out, 4 + from.length + tail.length, text.length);
        return out;
    }

    /**
     * Writes the low seven bits of each char one after another, least significant bit first, so
     * the output has ceil(7n/8) bytes. For example, 16 chars give 112 bits, which fill 14 bytes.
     * Any higher bits of a char are dropped.
     */
    private static byte[] pack(String s) {
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length() * 7; i++) if ((s.charAt(i / 7) >> (i % 7) & 1) != 0) out[i / 8] |= 1 << (i % 8);
        return out;
    }

    /**
     * Broadcasts one PDU under the "pdus" extra with the SMS_RECEIVED action. The trailing
     * always-true wait lets the receiver's work be handled before the test reads the OTP field.
     */
    private void receiveSms(String sender, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(sender, body)});
        app.sendBroadcast(sms);
        waitUntil(() -> true);
    }

    /**
     * Sending the phone OTP makes the activity request a permission with code 456. An SMS from
     * another sender leaves the OTP field empty. The real OTP text from HP-EXAMPL fills in its
     * digits, and next then accepts them.
     */
    @Test
    public void anSmsFromHpExamplFillsThePhoneOtpAndOthersAreIgnored() {
        prefs.savePreference("consumer id", "BSG0000000101");
        Activity r = start(RegistrationActivity.class);
        sendPhoneOtp(r, "9000000444");
        assertEquals(456, shadowOf(r).getLastRequestedPermission().requestCode);
        String sms = ApiServer.sms().get(0)[1];
        receiveSms("HP-OTHER", "Your OTP is 1234");
        assertEquals("", text(r, R.id.pinview_mobile_otp));
        receiveSms("HP-EXAMPL", sms);
        assertEquals(sms.replaceAll("\\D", ""), text(r, R.id.pinview_mobile_otp));
        click(r, R.id.btn_next_reg);
        waitPage(r, REG, 3);
        assertEquals("9000000444", prefs.GetPreference("account Mobile"));
    }
}
