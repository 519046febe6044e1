/*
 * Links a consumer code and installation number to the username saved in preferences. The screen
 * sends the three values as a URL-encoded form and maps the server's reply text to an activity
 * result and a toast. On both linked outcomes it saves the code under "consumer id", the key the
 * bill screen reads. The screen finishes after every reply, whether it succeeds or fails.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Linkconsumer_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkconsumer_);
    }

    public void LinkConsumer(View v){
        final PrefManager prefManager=new PrefManager(this);
        final String consumercode=((EditText) findViewById(R.id.txtConsumercode)).getText().toString();
        final String installationno =((EditText) findViewById(R.id.txtinstallationno)).getText().toString();
        final String username=prefManager.GetPreference("username");
        // The returned intent carries no extras; the caller learns the outcome only from RESULT_OK
        // or RESULT_CANCELED.
        final Intent returnIntent=new Intent();
        String server_data;
        try {
            // The values are URL-encoded so that characters such as & or = cannot split the form
            // body.
            server_data = "consumercode=" + URLEncoder.encode(consumercode, "UTF-8")+"&installationno="+ URLEncoder.encode(installationno, "UTF-8")+"&username="+URLEncoder.encode(username, "UTF-8");

        }catch (UnsupportedEncodingException ex){

            // This dialog is shown and the method returns before any request is made, so no
            // activity result is set on this path.
            GlobalCode.show_alert(this, "Error", "Installation Number is incompatible.  Call customer care at 1800555010 for resolution.", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        new ServerPipe(this, "androidC", server_data, true, null).RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A reply is examined only when there is no exception and the result is non-null;
                // otherwise the result is RESULT_CANCELED.
                if(e==null && result!=null) {
                    // The branches are substring tests taken in order, so a reply that contains
                    // both "success" and "failure" takes the first branch.
                    if (result.contains("success")) {
                        setResult(RESULT_OK, returnIntent);
                        // Saving the code here makes later bill requests use this consumer.
                        prefManager.savePreference("consumer id",consumercode);
                        Toast.makeText(Linkconsumer_Activity.this, "Consumer linked successfully", Toast.LENGTH_SHORT).show();
                    }else if(result.contains("already linked")){
                        setResult(RESULT_OK, returnIntent);
                        prefManager.savePreference("consumer id",consumercode);
                        Toast.makeText(Linkconsumer_Activity.this, "The consumer is already linked to your account.", Toast.LENGTH_SHORT).show();
                    }else if(result.contains("no match found")){
                        setResult(RESULT_CANCELED, returnIntent);
                        Toast.makeText(Linkconsumer_Activity.this, "Sorry. The consumer code and installation number could not be match.", Toast.LENGTH_SHORT).show();
                    }else if(result.contains("failure")){
                        setResult(RESULT_CANCELED, returnIntent);
                        Toast.makeText(Linkconsumer_Activity.this, "Something went wrong. Try again later or call 18005550100", Toast.LENGTH_SHORT).show();
                    }else if(result.contains("user account not found")){
                        setResult(RESULT_CANCELED, returnIntent);
                        Toast.makeText(Linkconsumer_Activity.this, "You cannot link a consumer until your complete the app setup. ", Toast.LENGTH_SHORT).show();

                    }
                    else{
                        // Any reply that matches none of the known phrases is reported as
                        // cancelled.
                        setResult(RESULT_CANCELED, returnIntent);
                        Toast.makeText(Linkconsumer_Activity.this, "Server response is not proper. Try again or call 18005550100", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(Linkconsumer_Activity.this, "Request could not be completed. Try again later.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED, returnIntent);
                }
                // finish runs inside the callback after setResult, so the result is already set
                // when the screen closes; the caller receives it only if it started this screen
                // for a result.
                finish();
            }
        });

    }
}
