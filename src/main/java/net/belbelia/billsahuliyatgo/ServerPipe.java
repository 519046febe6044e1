/*
 * Sends requests to the app's server with Ion and hands the raw response text to a FutureCallback.
 * Endpoint URLs and the two Basic-auth keys come from native methods in the keys library, which is
 * loaded when the class is first used; the keys are Base64-decoded into fields at construction. A
 * ServerPipe either gets its URL from the constructor or has it set by a helper such as
 * GetConsumerData, which then calls RunRequest. An optional ProgressBar is shown while a GET runs
 * and hidden once the callback has returned.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class ServerPipe {

    Context context;
    ProgressBar pb_server;
    String URL;
    boolean require_auth;
    String natKey1;
    String natKey2;

    PrefManager prefmanager;

    /**
     * The GET URL is the command's endpoint, then "?", then the caller's query string; parameters
     * must already be encoded except for spaces, which handlespaces turns into %20.
     */
    public ServerPipe(Context context, String command, String parameters, Boolean requireauthorization,ProgressBar pb) {

        this.context = context;
        this.URL = getURL(command) + "?" + handlespaces(parameters);
        this.require_auth = requireauthorization;
        prefmanager = new PrefManager(context);
        pb_server = pb;
        setkeys();

    }

    /**
     * Leaves context, URL and require_auth unset; helper methods such as GetConsumerData fill them
     * in before they call RunRequest.
     */
    public ServerPipe(){
        setkeys();
    }


    public void RunRequest(final FutureCallback<String> listener) {

        // The bar is brought to the front so sibling views in the same parent do not cover it
        // while the request is pending.
        if(pb_server!=null) {
            pb_server.setVisibility(View.VISIBLE);
            pb_server.bringToFront();
        }

        // With require_auth the request carries an Authorization header built by
        // BasicAuthenticationEncoding; otherwise the same URL is fetched without it.
        if (require_auth) {

            Ion.with(context).load(URL)
                    .setHeader("Authorization", "Basic " + BasicAuthenticationEncoding())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Success and failure both arrive here, with e non-null on failure,
                            // and the progress bar is hidden in either case after the listener
                            // returns.
                            listener.onCompleted(e, result);
                            if(pb_server!=null) pb_server.setVisibility(View.GONE);
                        }
                    });
        } else {

            Ion.with(context).load(URL).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    listener.onCompleted(e, result);
                    if(pb_server!=null) pb_server.setVisibility(View.GONE);

                }
            });
        }

    }

    /**
     * Sends a POST to the command's endpoint with parameters appended as a path segment rather
     * than a query string; a null postobject sends no body, otherwise the JsonObject becomes the
     * JSON body. No Authorization header is added, and this method only hides pb_server, never
     * shows it.
     */
    public void runPostRequest(Context ctx,String command,String parameters,JsonObject postobject,final FutureCallback<String> listener){

        String posturl = getURL(command) +"/"+parameters;
        if(postobject==null) {
            Ion.with(ctx)
                    .load("POST", posturl)
                    .addHeader("Content-Type", "application/json")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            listener.onCompleted(e,result);
                            if (pb_server != null) pb_server.setVisibility(View.GONE);
                        }
                    });
        }
        else{
            Ion.with(ctx)
                    .load("POST", posturl)
                    .addHeader("Content-Type", "application/json")
                    .setJsonObjectBody(postobject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            listener.onCompleted(e,result);
                            if (pb_server != null) pb_server.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private String handlespaces(String s){
        // Only spaces are rewritten; callers encode every other character themselves with
        // Uri.encode.
        return s.replace(" ","%20");
    }


    /**
     * Joins the two decoded keys with a colon and Base64-encodes the result with NO_WRAP, because
     * a line break inside the value would break the single-line HTTP header.
     */
    public String BasicAuthenticationEncoding() {
        String base = natKey1 + ":" + natKey2;
        return Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
    }

    private void setkeys(){
        natKey1= new String(Base64.decode(getNatkey1(), Base64.DEFAULT));
        natKey2= new String(Base64.decode(getNatkey2(), Base64.DEFAULT));
    }

    /**
     * Reuses this instance for a consumer lookup: it replaces context and URL, keeps the previous
     * progress bar when pb_server is null, and forces authentication before running the GET.
     */
    public void GetConsumerData(Context context, String consumerId, ProgressBar pb_server, final FutureCallback<String> listener){

        this.context = context;
        prefmanager = new PrefManager(context);

        if (pb_server!=null) this.pb_server = pb_server;

        String postparameters = "code="+Uri.encode(consumerId);

        URL = (getURL("consumerC")) + "?" + handlespaces(postparameters);
        require_auth= true;

        RunRequest(listener);


    }

    /**
     * Follows the same pattern as GetConsumerData, against the androidC endpoint with a
     * consumercode parameter.
     */
    public void GetLastBill(Context context,String consumerId,ProgressBar pb_server,final FutureCallback<String> listener){

        this.context = context;
        prefmanager = new PrefManager(context);

        if (pb_server!=null) this.pb_server = pb_server;

        String postparameters = "consumercode="+Uri.encode(consumerId);

        URL = (getURL("androidC")) + "?" + handlespaces(postparameters);
        require_auth= true;

        RunRequest(listener);


    }

    public void save_consumer_mobile(Context context,String consumerId,String mobile,ProgressBar pb_server,final FutureCallback<String> listener){

        this.context = context;
        prefmanager = new PrefManager(context);

        if (pb_server!=null) this.pb_server = pb_server;

        String postparameters = "consumercode="+Uri.encode(consumerId)+"&mobile="+Uri.encode(mobile);

        URL = (getURL("androidC")) + "?" + handlespaces(postparameters);
        require_auth= true;

        RunRequest(listener);

    }

    /**
     * Sends receipt details (phone number, text, email, title and body) as encoded query
     * parameters in one authenticated GET to the androidC endpoint.
     */
    public void sendreceipts(Context context,String phoneno,String text,String email,String title, String body, ProgressBar pb_server,final FutureCallback<String> listener){

        this.context = context;
        prefmanager = new PrefManager(context);

        if (pb_server!=null) this.pb_server = pb_server;

        String postparameters = "phoneno="+Uri.encode(phoneno)+"&text="+Uri.encode(text)+"&email="+Uri.encode(email)+"&title="+Uri.encode(title)+"&body="+Uri.encode(body);

        URL = (getURL("androidC")) + "?" + handlespaces(postparameters);
        require_auth= true;

        RunRequest(listener);

    }

    static {
        // Loads the native library behind getNatkey1, getNatkey2 and getURL; if it fails to load,
        // those native calls throw UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    private native String getNatkey1();

    private native String getNatkey2();

    private native String getURL(String command);


}
