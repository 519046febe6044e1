/*
 * Sends the entered username and consumer code to the server and reports the outcome in a dialog
 * that cannot be dismissed by cancelling. On success, pressing OK closes the screen; on a
 * mismatch, pressing OK only closes the dialog, so the user can edit the fields and try again.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

public class ForgotPasswordActivity extends AppCompatActivity {

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        prefManager=new PrefManager(this);
    }

    public void verifyAndSend(View v){
        String username=((TextView) findViewById(R.id.txtusername)).getText().toString();
        String consumercode=((TextView) findViewById(R.id.txtConsumercode)).getText().toString();

        // Uri.encode escapes characters such as & and =, so the user's text cannot add or split
        // form fields.
        final String data="username="+Uri.encode(username)+"&consumercode="+Uri.encode(consumercode);

        new ServerPipe(this, "androidC", data, true, null).RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e == null) {
                    // This is a substring test, so any response that contains "true" anywhere,
                    // such as {"ok":"true"}, is treated as success.
                    if(result.contains("true")){
                        GlobalCode.show_alert(ForgotPasswordActivity.this, "Password Reset", "Your new password has been mailed to you.", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish is called from the dialog button, so the success message
                                // stays up until the user acknowledges it.
                                ForgotPasswordActivity.this.finish();
                            }
                        });
                    }
                    else{
                        GlobalCode.show_alert(ForgotPasswordActivity.this, "Failure", "The details provided by you do not match our records. Try again.",
                                "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }//end else response

                }//end error if
            }
        });

    }
}
