/*
 * Changes the signed-in user's password on the server. changePassword reads the three fields on
 * the screen and requires all of them to be non-empty and the new and confirm values to be equal;
 * otherwise it shows an alert and stops. It then URL-encodes both passwords and sends them with
 * the stored username. The reply produces either a retry alert or a success alert whose OK button
 * closes this screen and opens MyAccount.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordActivity extends AppCompatActivity {
    PrefManager prefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        prefManager = new PrefManager(this);
    }
    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void changePassword(View v){
        String username = prefManager.GetPreference("username");
        EditText txtOld = findViewById(R.id.txtOldPassword);
        EditText txtNew = findViewById(R.id.txtNewPassword);
        EditText txtConfirm = findViewById(R.id.txtConfirmPassword);
        ProgressBar pb_changepassword = findViewById(R.id.pb_changepassword);
        // The checks run in order, empty fields first and then the mismatch, so an incomplete form
        // never reaches the comparison.
        if(txtNew.getText().toString().isEmpty() || txtConfirm.getText().toString().isEmpty() || txtOld.getText().toString().isEmpty()){
            GlobalCode.show_alert(this, "Empty", "Please enter all the fields", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }else{
            // Equality is exact and case-sensitive, so "abc" and "ABC" count as a mismatch.
            if(txtNew.getText().toString().equals(txtConfirm.getText().toString())){
                String oldPassword, newPassword;
                try {
                    // Encoded so that characters such as # & % + reach the server as typed.
                    oldPassword = URLEncoder.encode(txtOld.getText().toString(), "UTF-8");
                    newPassword = URLEncoder.encode(txtNew.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    // Every Java platform must support UTF-8, so this branch is not expected to run.
                    throw new IllegalStateException(ex);
                }
                new ServerPipe(this, "androidC","username="+username+"&oldPassword="+oldPassword+"&newPassword="+newPassword, true, pb_changepassword).RunRequest(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is tested first so result is not read when the request failed; a reply
                        // without "true" gets the same retry message as a failed request.
                        if (e!=null || !result.contains("true")){
                            GlobalCode.show_alert(ChangePasswordActivity.this, "Try Again", "Password could not be changed. Make sure all the fields have been entered correctly.", "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }else{
                            GlobalCode.show_alert(ChangePasswordActivity.this, "Success", "Your password has been changed.", "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ChangePasswordActivity.this, MyAccount.class);
                                    // finish() only marks the activity to close, so startActivity
                                    // can still be called from it afterwards.
                                    finish();
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });


            }else{
                GlobalCode.show_alert(this, "Mismatch", "Passwords do not match.", "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

        }

    }
}
