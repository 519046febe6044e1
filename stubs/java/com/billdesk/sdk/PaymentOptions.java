// Stand-in for the payment gateway SDK's payment screen (the real SDK and its bank can't be had
// here). It takes no payment: it answers at once through the callback with one pipe-separated reply
// line made from the request message "merchant|consumer code|reference|amount|...". The answer is
// unpaid (status 0399) unless a test sets another status with setTestStatus.
package com.billdesk.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

public class PaymentOptions extends Activity {

    private static String status = "0399";

    /** For tests only: the status of the following replies. */
    public static void setTestStatus(String testStatus) {
        status = testStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] request = getIntent().getStringExtra("msg").split("\\|");
        String[] reply = new String[26];
        Arrays.fill(reply, "NA");
        reply[0] = request[0];
        reply[1] = request[1];
        reply[2] = request[2];
        reply[4] = request[3];
        reply[14] = status;
        reply[18] = request[1];
        reply[24] = status.equals("0300") ? "Transaction Successful" : "Transaction not completed";
        LibraryPaymentStatusProtocol callback = getIntent().getParcelableExtra("callback");
        callback.paymentStatus(String.join("|", reply), this);
    }
}
