/*
 * Opens OutcomeActivity with the text of the msg view as its status extra, the same path
 * PaymentCallback takes, and closes itself. The text must hold at least 25 pipe-separated fields.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_test);
    }

    public void ShowOutcome(View view) {
        TextView msg = findViewById(R.id.msg);
         Intent intent = new Intent(this,OutcomeActivity.class);
         intent.putExtra("status",msg.getText().toString());
         finish();
         startActivity(intent);
    }
}
