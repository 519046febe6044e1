/*
 * Collects an amount for the stored consumer and starts a BillDesk payment. onCreate fills the
 * name, code and amount fields from preferences and the amounttopay extra. PayNow checks
 * availability and the amount, posts them with the bankaccount extra to paymentC, and reads the
 * msg field of the JSON reply. A msg containing the consumer code is taken as the payment message
 * and handed to ProcessPayment. ProcessPayment opens the SDK's PaymentOptions screen with a
 * PaymentCallback that later routes the result to OutcomeActivity.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.billdesk.sdk.PaymentOptions;
import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    String cname,concode,uname,mobile,email,bankaccount;
    String amount;
    PrefManager prefManager;
    TextView txtname;
    TextView txtcode;
    EditText txtamount;
    Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        prefManager = new PrefManager(this);
        txtamount= findViewById(R.id.amount);
        txtcode = findViewById(R.id.consumercode);
        txtname = findViewById(R.id.consumername);
        txtcode.setText(prefManager.GetPreference(prefManager.PREF_CONSUMERCODE));
        txtname.setText(prefManager.GetPreference(prefManager.PREF_CONSUMERNAME));
        String amounttopay=getIntent().getStringExtra("amounttopay");
        txtamount.setText(amounttopay);
        // Name and code are read back from the views just filled, so they equal the saved
        // preferences, or empty strings when unset.
        cname = txtname.getText().toString();
        concode = txtcode.getText().toString();
        uname = prefManager.GetPreference(prefManager.PREF_USERNAME);
        mobile = prefManager.GetPreference(prefManager.PREF_MOBILE);
        email = prefManager.GetPreference(prefManager.PREF_EMAIL);
        bankaccount = getIntent().getStringExtra("bankaccount");
        // Place the cursor at the end of the amount
        int position = txtamount.length();
        Editable etext = txtamount.getText();
        Selection.setSelection(etext,position);

    }

    public void PayNow(View view) {

        // The check is keyed on the saved username. When it fails, the user is told the service
        // opens from the 4th and nothing is sent.
        boolean isPaymentServiceAvailable = GlobalCode.isPayServiceAvailable(prefManager.GetPreference(prefManager.PREF_USERNAME));

        if (!isPaymentServiceAvailable) {
            GlobalCode.show_alert(
                    this,
                    "Payment Service",
                    "Payment Service is available from the 4th of the month.",
                    "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }

        amount = txtamount.getText().toString();
        Double amountinrupees;
        try {
            // Rounds up to whole rupees before the range check, so 99.2 becomes 100.0 and 0.4
            // becomes 1.0 and is accepted. Text that is not a number, including an empty field,
            // gets the same greater-than-zero message.
            amountinrupees = Math.ceil(Double.parseDouble(amount));
        } catch (NumberFormatException ex) {
            Toast.makeText(this,"The amount must be greater than zero.",Toast.LENGTH_SHORT).show();
            return;
        }
         // Zero and negative amounts such as -5 stop here.
         if (amountinrupees < 1) {
            Toast.makeText(this,"The amount must be greater than zero.",Toast.LENGTH_SHORT).show();
            return;
         }

        // The amount is sent in Double.toString form, so 100 goes out as 100.0.
        amount = amountinrupees.toString();
        ProgressBar pb = findViewById(R.id.pb_payment);

        // The text fields are URL-encoded; the amount is a number string and is sent without
        // encoding.
        ServerPipe serverPipe = new ServerPipe(this,
                "paymentC",
                "consumercode="+Uri.encode(concode)+"&cname="+Uri.encode(cname)+"&amount="+amount+"&username="+Uri.encode(uname)+"&bankaccount="+Uri.encode(bankaccount),
               true,
                pb
                 );

        serverPipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // matches needs the whole msg to equal the pattern, so only this exact text
                    // shows the support alert.
                    if (jsonObject.getString("msg").matches("Invalid AEE Account")) {
                        GlobalCode.show_alert(PaymentActivity.this,
                                            "Contact Support",
                                                "AEE Bank Account is invalid. Contact our helpline on 18001807666 to rectify. ",
                                                      "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    } else if (jsonObject.getString("msg").contains(concode)) {
                            // A msg that contains the consumer code anywhere is treated as the
                            // payment message for the SDK. With an empty consumer code, every msg
                            // passes this test.
                            ProcessPayment(jsonObject.getString("msg"));
                    }
                    else {
                        // Any other msg is shown verbatim in a dialog.
                        GlobalCode.show_alert(PaymentActivity.this,
                                "Message",
                                jsonObject.getString("msg"),
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                } catch (JSONException ex) {
                    // Reached when the reply is not a JSON object or lacks msg.
                    Toast.makeText(PaymentActivity.this,
                            "Message fetch is failing. " +
                                    "Try again or contact us on 18001807666. ",
                            Toast.LENGTH_SHORT).show();
                   ex.printStackTrace();

                }
            } else {
                // Shows the request's exception text.
                Toast.makeText(PaymentActivity.this, "Payment Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        });
    } //Payment Now

    /**
     * Hands off to the BillDesk SDK. msg carries the server-built payment message, and email and
     * the consumer mobile (not the account mobile) go in as user-email and user-mobile. The
     * Parcelable callback travels in the intent so the SDK can report the result.
     */
    public void ProcessPayment(String msg) {
        PaymentCallback callback = new PaymentCallback();
        Intent intent = new Intent(this, PaymentOptions.class);
        intent.putExtra("msg",msg);
        intent.putExtra("user-email",email);
        intent.putExtra("user-mobile",mobile);
        intent.putExtra("callback",callback);
        // This activity stays open underneath. PaymentCallback later finishes whichever activity
        // the SDK passes to it.
        startActivity(intent);
    }

    public void GoBack(View view) {
        finish();
    }
}//Activity
