/*
 * Lets the user file a support ticket for the currently selected consumer. The description is sent
 * through ServerPipe together with the stored username, consumer code, email and mobile. A reply
 * shows a confirmation dialog, while an error or empty result closes this screen and opens the
 * poor-connectivity screen. Switching consumer goes through SwitchConsumerActivity, and the label
 * is refreshed from preferences when that activity returns OK.
 */
package net.belbelia.billsahuliyatgo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TicketActivity extends AppCompatActivity {
PrefManager prefManager;
/**
 * Button whose text mirrors the stored consumer id.
 */
Button consumerid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        prefManager = new PrefManager(this);
        consumerid  = findViewById(R.id.changeCode);
        updateConsumerID();
    }

    /**
     * Reads the id from preferences on each call, so a change saved by another screen appears once
     * this runs.
     */
    private void updateConsumerID(){
        String cID = prefManager.GetPreference("consumer id");
        consumerid.setText(cID);
    }

    public void raiseticketClick(View view) {
        PrefManager prefManager = new PrefManager(this);
        TextView txt = findViewById(R.id.txtTicketDesc);
        ProgressBar pb= findViewById(R.id.pb_ticket);

        String desc = txt.getText().toString();
        String user = prefManager.GetPreference("username");
        String cid = prefManager.GetPreference("consumer id");

        // An empty description sends nothing and shows no message.
        if (!desc.isEmpty()){
            String encodedDesc;
            try {
                // Encoded so that characters such as # & % + reach the server as typed.
                encodedDesc = URLEncoder.encode(desc, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(ex);
            }
            ServerPipe pipe = new ServerPipe(this,"androidC","username="+user+"&consumercode="+cid+"&desc="+encodedDesc+"&email="+prefManager.GetPreference("email")+"&mobile="+prefManager.GetPreference("account Mobile"),true,pb);
            pipe.RunRequest(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // Success needs both no exception and a non-null body; the body's content is
                    // not inspected.
                    if (e==null && result!=null){
                        //success,ticket created.
                      GlobalCode.show_alert(TicketActivity.this,"Ticket Saved","Your ticket has been saved. You will be update about the progess through your eMail","OK", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface di, int i) {
                              di.dismiss();
                          }
                      });
                    }
                    else {
                        // finish runs before startActivity, so this screen leaves the back stack
                        // and Back from the connectivity screen does not return here.
                        Intent intent = new Intent(TicketActivity.this, PoorConnectivityActivity.class);
                        finish();
                        startActivity(intent);
                    }
                }
            });
        }
    }

    public void changeidClick(View view) {
        Intent intent = new Intent(this,SwitchConsumerActivity.class);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or any other result leaves the label as it was.
        if (requestCode==1 && resultCode== Activity.RESULT_OK){
            updateConsumerID();
        }
    }
}
