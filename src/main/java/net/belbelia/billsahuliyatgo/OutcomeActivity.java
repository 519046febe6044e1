/*
 * Shows the result of a payment from a pipe-separated status string passed as the status extra, as
 * PaymentCallback and PaymentTestActivity do. onCreate splits the string and reads field 14 as the
 * transaction status and field 24 as an error description. It also reads field 4 as the amount and
 * field 18 as the id, then sets the message text and image for the status code. On status 0300 it
 * also sends a receipt through ServerPipe to the saved account mobile and email.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

public class OutcomeActivity extends AppCompatActivity {


    TextView message;
    TextView errordesc;
    PrefManager prefManager;
    String mobile;
    String consumercode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outcome);
        // The extra must be present and hold at least 25 fields; otherwise the split or the index
        // reads throw and the activity fails to start.
        String status = getIntent().getStringExtra("status");
        // BillDesk response is a pipe-separated list of fields
        String [] billdeskstatus = status.split("\\|");
        // The pipe is escaped because split takes a regular expression. In a regular expression a
        // bare pipe matches the empty string and would split between every character.
        String transactionstatus = billdeskstatus[14];
        message = findViewById(R.id.outcome_message);
        errordesc = findViewById(R.id.error_desc);
        errordesc.setText(billdeskstatus[24]);
        ImageView outcomeimage = findViewById(R.id.outcomeimage);
        prefManager = new PrefManager(this);

        // Codes not listed here leave the layout's default message and image, with the description
        // still shown.
        switch (transactionstatus) {
             case "0300": {
                 String amount = billdeskstatus[4];
                 try {
                     // Formats the amount to two decimals after the rupee sign, so 150 becomes the
                     // sign followed by 150.00. If the field does not parse, its raw text is kept.
                     amount = String.format(getString(R.string.Rs)+"%.2f", Float.parseFloat(amount));
                 } catch (Exception ignored) {

                 }
                 String locode = billdeskstatus[18];
                 message.setText("Your payment has been recieved.");
                 errordesc.setVisibility(View.GONE);
                 outcomeimage.setBackgroundResource(R.drawable.img_success);

                 mobile = prefManager.GetPreference(prefManager.PREF_ACCOUNTMOBILE);

                 String email = prefManager.GetPreference(prefManager.PREF_EMAIL);
                 String msg = "Your payment of " + amount + " has been recieved for ID " + locode;
                 ServerPipe personalMsg = new ServerPipe();
                 // The receipt's result is ignored, so a failed send does not change what the
                 // screen shows.
                 personalMsg.sendreceipts(this,
                         mobile,
                         msg,
                         email,
                         "Payment Receipt",
                         "Dear Customer<br/><br/> Your payment of amount <b>" + amount + "</b> has been received for consumercode <b>" + locode + "</b>",
                         null, new FutureCallback<String>() { @Override
                     public void onCompleted(Exception e, String result) { }
                 }
                 );
                 break;
             }

            // For this and the later handled codes, the error description from field 24 stays
            // visible; only 0300 hides it.
            case "0399": {
                message.setText("Invalid authentication at the bank. Payment not processed.");
                outcomeimage.setBackground(getResources().getDrawable(R.drawable.img_failure));
                break;
            }

            case "0002": {
                message.setTextSize(14);
                message.setText("A response from your bank is awaited. Amount, if deducted, will either be refunded automatically or adjusted with the bill.");
                outcomeimage.setBackground(getResources().getDrawable(R.drawable.img_failure));
                break;
            }

            case "0001": {
                message.setText("Error at billdesk.");
                outcomeimage.setBackgroundResource(R.drawable.img_failure);
                break;
            }
        }

    }

    public void GoBack(View view) {
        // Closes this screen and opens MainActivity, so Back does not return to the outcome.
        Intent intent = new Intent(this,MainActivity.class);
        finish();
        startActivity(intent);
    }

}
