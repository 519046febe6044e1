/*
 * Lets a user enter a 13-character consumer code and, if the server grants roamer rights to the
 * logged-in username, stores that code as the current consumer id and finishes with RESULT_OK. The
 * server check runs first, and the code's length is validated only after a positive reply. An
 * unreachable server or a refusal ends with a toast and leaves the stored consumer id unchanged.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;

public class RoamerActivity extends AppCompatActivity {

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roamer);
        prefManager = new PrefManager(this);
    }

    private void check_romaer(){

        String postparameter = "username="+Uri.encode(prefManager.GetPreference("username"));

        ServerPipe oServerPipe = new ServerPipe(this,"androidC",postparameter,true,null);
        oServerPipe.RunRequest(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {

                FloatingActionButton fab = findViewById(R.id.fab_roamer);

                // Any reply text containing "true" counts as granted; an error or any other reply
                // shows the failure toast.
                if(e==null && result.contains("true")){

                    // length() counts the characters of the field's text, so exactly 13 are
                    // required; on a mismatch the activity stays open for correction.
                    if(((TextView)findViewById(R.id.txtroamcode)).length()!=13){
                        Toast.makeText(RoamerActivity.this,"Enter 13 digit code",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new PrefManager(RoamerActivity.this).savePreference("consumer id",((TextView)findViewById(R.id.txtroamcode)).getText().toString());

                    Intent returnIntent = new Intent();
                    // The result carries no data; the chosen code reaches the caller only through
                    // the consumer id preference saved above.
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
                else{
                    Toast.makeText(RoamerActivity.this,"Roamer Privileges could not be obtained.",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void RoamNow(View view) {
        check_romaer();
    }

    public void GoBack(View view) {
        finish();
    }
}
