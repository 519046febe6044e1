/*
 * Lets a user pay a bill for any consumer code by entering the code twice along with an amount.
 * quickpayNow checks the monthly payment window, validates the fields, rounds the amount up to a
 * whole number and asks the server to prepare a payment message. If the reply's msg contains the
 * consumer code, the masked consumer name is shown in a confirmation dialog, and PAY hands that
 * message to ProcessPayment, which starts the payment SDK's PaymentOptions screen. The rounded
 * amount is kept in a field, so the dialog shows the value actually sent.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.billdesk.sdk.PaymentOptions;
import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayActivity extends AppCompatActivity {

    PrefManager prefManager;
    String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
    }

    public void quickpayNow(View view) {

        /* date condition for online payment service*/
        prefManager = new PrefManager(this);

        // GlobalCode.isPayServiceAvailable decides from the username whether payments are open;
        // when they are not, only the alert is shown and nothing else runs.
        if(!GlobalCode.isPayServiceAvailable(prefManager.GetPreference("username"))) {
            GlobalCode.show_alert(QuickPayActivity.this, "Payment Service", "Payment Service is available from the 4th of the month.", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }


        TextView oTxtConsumersCode = findViewById(R.id.txtConsumerCode);
        TextView oTxtConfirmConsumerCode = findViewById(R.id.txtConfirmConsumerCode);
        TextView oTxtAmount = findViewById(R.id.txtAmount);

        if (oTxtConsumersCode.getText().toString().isEmpty() || oTxtConfirmConsumerCode.getText().toString().isEmpty() || oTxtAmount.getText().toString().isEmpty()) {
            Toast.makeText(this, "You must fill all the fields.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both entries must be identical character for character, so a code mistyped in either
        // field is never sent.
        if (!oTxtConsumersCode.getText().toString().equals(oTxtConfirmConsumerCode.getText().toString())) {
            Toast.makeText(this, "Consumer codes do not match.", Toast.LENGTH_SHORT).show();
            return;
        }

        Double inputAmount;
        try {
            // Math.ceil rounds any fraction up, so an entry of 249.10 becomes 250.0; non-numeric
            // text lands in the catch and gets the same toast as a too-small amount.
            inputAmount = Math.ceil(Double.parseDouble(oTxtAmount.getText().toString()));
        } catch (NumberFormatException ex) {
            Toast.makeText(this, "Amount must be greater than zero.", Toast.LENGTH_SHORT).show();
            return;
        }
        // This check uses the raw text, not the rounded value, so 0.5 is rejected here even though
        // ceil would have turned it into 1.0.
        if (Float.parseFloat(oTxtAmount.getText().toString()) < 1) {
            Toast.makeText(this, "Amount must be greater than zero.", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressBar oProgBar = findViewById(R.id.pb_payment);

        String consumercode = oTxtConfirmConsumerCode.getText().toString();
        String username = prefManager.GetPreference("username");
        // Double.toString keeps a decimal part, e.g. "250.0", and this same string is both sent to
        // the server and shown in the confirmation dialog.
        amount = inputAmount.toString();
        // Each value is Uri.encoded so characters such as & or = in a field cannot split the query
        // string.
        String postParameters = "consumercode=" + Uri.encode(consumercode) + "&amount=" + Uri.encode(amount) + "&username=" + Uri.encode(username);
        ServerPipe oDataGetPipe = new ServerPipe(this, "paymentC", postParameters, true, oProgBar);

        oDataGetPipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) // When Data is received, otherwise errors
                {

                    try {
                        JSONObject responseJSON = new JSONObject(result);
                        // matches requires the whole msg to equal this text, so only that exact
                        // reply triggers the support alert.
                        if (responseJSON.getString("msg").matches("Invalid AEE Account")) {
                            GlobalCode.show_alert(QuickPayActivity.this, "Contact Support", "AEE Bank Account is invalid. Contact our helpline on 18005550100 to rectify. ", "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }

                        // A msg that does not contain the entered consumer code is shown to the
                        // user as is and stops the flow; only a msg naming the code is used as the
                        // payment message.
                        if (!responseJSON.getString("msg").contains(consumercode)) {
                            GlobalCode.show_alert(QuickPayActivity.this, "Message", responseJSON.getString("msg"), "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }
                        String consumername = responseJSON.getString("cname");
                        final String bdmessage = responseJSON.getString("msg");
                        // The name is masked before display so only its last characters stay
                        // readable.
                        consumername = putMask(consumername);
                        ConfirmationDialog oConfirmDialog = new ConfirmationDialog(QuickPayActivity.this, "Are you sure you want to pay Rs." + amount + " for the consumer?", "PAY", "CANCEL", "Consumer Name " + consumername);
                        oConfirmDialog.ShowDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                /* Proceed with Payment */
                                ProcessPayment(bdmessage);

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                    } catch (JSONException e1) {
                        // Reached when the reply is not JSON or lacks the msg or cname field.
                        Toast.makeText(QuickPayActivity.this, "Message fetch is failing. Try again or contact us on 18005550100. ", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                } else
                    Toast.makeText(QuickPayActivity.this, "Payment Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the payment screen with the server's message plus the stored email and mobile
     * preferences; a fresh PaymentCallback travels in the intent extras under the callback key.
     */
    public void ProcessPayment(String message) {

        final PaymentCallback callback = new PaymentCallback();

        final Intent intent = new Intent(QuickPayActivity.this, PaymentOptions.class);
        intent.putExtra("msg", message);
        intent.putExtra("user-email", prefManager.GetPreference("email"));
        intent.putExtra("user-mobile", prefManager.GetPreference("account Mobile"));
        intent.putExtra("callback", callback);
        startActivity(intent);
    }
    /**
     * Names longer than five characters keep their last three characters visible, and shorter ones
     * keep only the last: "ABCDEFG" (7) becomes "XXXXEFG", "ABCD" (4) becomes "XXXD"; an empty
     * name, or any exception from maskString, yields an empty string.
     */
    private String putMask(String src) {

        int len = src.length();
        String masksource;
        try {

            if (len > 5)
                masksource = maskString(src, 0, len - 3, 'X');
            else if (len > 0)
                masksource = maskString(src, 0, len - 1, 'X');
            else
                masksource = "";
        } catch (Exception e) {
            masksource = "";
        }
        return masksource;
    }
    /**
     * Replaces the characters in [start, end) with maskChar, clamping start to 0 and end to the
     * string length; null or empty input gives "", an empty range returns the text unchanged, and
     * start greater than end throws. Example: ("ABCDEFG", 0, 4, 'X') builds "XXXX" and appends
     * "EFG".
     */
    private static String maskString(String strText, int start, int end, char maskChar)
            throws Exception {

        if (strText == null || strText.equals(""))
            return "";

        if (start < 0)
            start = 0;

        if (end > strText.length())
            end = strText.length();

        if (start > end)
            throw new Exception("End index cannot be greater than start index");

        int maskLength = end - start;

        if (maskLength == 0)
            return strText;

        StringBuilder sbMaskString = new StringBuilder(maskLength);

        for (int i = 0; i < maskLength; i++) {
            sbMaskString.append(maskChar);
        }
        return strText.substring(0, start)
                + sbMaskString.toString()
                + strText.substring(start + maskLength);

    }
}
