/*
 * Shows the consumer codes linked to the stored username in a spinner and lets the user switch to
 * one or delink the selected one. onCreate asks the server for the linked list. On success it
 * fills the spinner, stores the returned email and preselects the entry containing the current
 * consumer id; on an error or an unusable reply the spinner falls back to the single stored
 * consumer id. Switching and a successful delink both update the consumer id preference and finish
 * with RESULT_OK.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConsumerActivity extends AppCompatActivity {

    Spinner spinner;
    PrefManager prefmanager;
    ProgressBar pb_switchconsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_consumer);

        /* add data to the spinner */
        prefmanager = new PrefManager(this);

        pb_switchconsumer = findViewById(R.id.pb_switchconsumer);
        spinner = findViewById(R.id.spinner_cids);
        get_accountsLinked();
        // Both callbacks are empty, so picking an item changes nothing until SwitchConsumer reads
        // the selection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void get_accountsLinked(){

        final String username = prefmanager.GetPreference("username");
        final String consumercode = prefmanager.GetPreference("consumer id");
        if(username == ""){
            SingleLinkage(consumercode);
        }
        else {
            String postparameter = "user_name=" + Uri.encode(username);
            ServerPipe oServerPipe = new ServerPipe(this, "androidC", postparameter, true, pb_switchconsumer);
            oServerPipe.RunRequest(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // A network error or a missing reply shows a toast and falls back to the
                    // single stored consumer id, so the spinner still has an entry to choose.
                    if (e != null | result == null) {
                        Toast.makeText(SwitchConsumerActivity.this, "Poor Connectivity. Consumer list may be truncated.", Toast.LENGTH_SHORT).show();
                        SingleLinkage(consumercode);

                    } else {
                        try {
                            // Starts at 0 so the first linkage is selected when no entry contains
                            // the current consumer id.
                            Integer jkpcodeindex = 0;
                            JSONObject responseJSON = new JSONObject(result);
                            if (responseJSON.getString("message").contains("success")) {
                                String email = responseJSON.getString("email");
                                prefmanager.savePreference("email", email);
                                JSONArray Jlinkages = responseJSON.getJSONArray("Linkages");

                                int array_length = Jlinkages.length();
                                List<String> list = new ArrayList<String>();
                                for (int i = 0; i < array_length; i++) {
                                    list.add(Jlinkages.getString(i));
                                    // Uses contains rather than equals, so an entry that wraps the
                                    // code in extra text still matches; when several entries
                                    // match, the last one wins.
                                    if (list.get(i).contains(consumercode)) {
                                        jkpcodeindex = i;
                                    }
                                }


                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SwitchConsumerActivity.this, R.layout.spinnerrow, list);
                                spinner.setAdapter(adapter);
                                spinner.setSelection(jkpcodeindex);
                            }
                            else{
                                // A reply whose message lacks "success", or JSON without email or
                                // Linkages, also falls back to the single code.
                                SingleLinkage(consumercode);
                            }
                        } catch (JSONException e1) {
                            SingleLinkage(consumercode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the spinner contents with a one-item list holding the given code.
     */
    private void SingleLinkage(String cidformanualuser){

        String[] consumercodes = {cidformanualuser};
        ArrayAdapter<String> adapterManual = new ArrayAdapter<String>(this, R.layout.spinnerrow, consumercodes);
        spinner.setAdapter(adapterManual);
    }

    public void SwitchConsumer(View view) {

        // matches treats the stored id as a regular expression, which for plain digit codes is an
        // exact comparison; the preference is rewritten only when the selection differs.
        String consumerselection = spinner.getSelectedItem().toString();
        if(!consumerselection.matches(prefmanager.GetPreference("consumer id"))) {
            prefmanager.savePreference("consumer id", consumerselection);

        }

        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();


    }

    public void DelinkNow(View view) {

        // At least two entries are required so that another code remains to switch to after
        // delinking.
        if(spinner.getCount() < 2){
            Toast.makeText(this,"At least one consumer must stay linked to your account",Toast.LENGTH_SHORT).show();
            return;
        }

        final String username = prefmanager.GetPreference("username");
        final String consumercode = spinner.getSelectedItem().toString();
        final String getparams = "username="+Uri.encode(username) + "&delinkcode="+Uri.encode(consumercode);
        ServerPipe oServerPipe = new ServerPipe(SwitchConsumerActivity.this,"androidC",getparams,true,null);

        oServerPipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // Success means no error, a non-null reply, and no "Failure" in its text; any
                // other outcome leaves the activity open without a message.
                if(e == null & result != null && ! result.contains("Failure")){
                    // The new current code is the first spinner entry, or the second when the
                    // first is the code just delinked; the count check above guarantees that a
                    // second entry exists.
                    String newprefcode = spinner.getItemAtPosition(0).toString();
                    if(newprefcode == consumercode){
                        newprefcode = spinner.getItemAtPosition(1).toString();
                    }

                    prefmanager.savePreference("consumer id",newprefcode);
                    Toast.makeText(SwitchConsumerActivity.this,"Consumer Linking Removed. You have been switched to "+ newprefcode,Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish(); }
            }
        });
    }
}
