/*
 * Checks a username and password against a server URL returned by a native method. The check is an
 * asynchronous Volley GET with an HTTP Basic Authorization header. A successful JSON reply fills
 * the consumer code, email and mobile fields, tells the listener, and then writes the profile to
 * preferences. ForceLogin writes preferences with whatever the fields hold, without sending any
 * request. The static block loads the native library before getAuthURL can run.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {

    static {
        // The "keys" library must be loaded before the native getAuthURL is called; it is loaded
        // when the class is first initialized.
        System.loadLibrary("keys");
    }

    RequestQueue mQueue;
    String username;
    String password;
    Context context;
    LoginListener login_listener;
    String consumercode;
    String email;
    String mobile;
    String authentication_message;
    boolean isAuthenticated=false;

    /**
     * This constructor sets no request queue, password or listener, so with it only ForceLogin can
     * be used; AutheticateUser needs the four-argument form.
     */
    public Login(String uname, Context c){
        this.username=uname;
        this.context=c;
    }

    public Login(String uname, String pswd, Context c, LoginListener l){
        this.username = uname;
        this.password = pswd;
        this.context = c;
        this.login_listener = l;

        mQueue= Volley.newRequestQueue(c);
    }

    public void AutheticateUser(){

        // The URL comes from native code, and the request is only queued here; the outcome arrives
        // later through the listener.
        final String URL= getAuthURL();

        final StringRequest stringRequest = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject user_profile_json = new JSONObject(response);
                            // If any of the three profile keys is missing, a JSONException is
                            // thrown and the catch below reports failure.
                            consumercode = user_profile_json.getString("primary_code");
                            email = user_profile_json.getString("account_email");
                            mobile = user_profile_json.getString("primary_mobile");
                            isAuthenticated=true;
                            // The listener is told about success before DoPreferences runs, so
                            // code in the listener that reads these preferences straight away can
                            // still find the old values.
                            login_listener.onLoginComplete(isAuthenticated, "Login Successful");
                            DoPreferences();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isAuthenticated=false;
                            authentication_message="Error in linking consumercode. Try again or contact us on 18005550100";
                            login_listener.onLoginComplete(isAuthenticated, authentication_message);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including network failures and error status codes, is
                // reported as invalid credentials.
                authentication_message="Invalid Login Credentails.";
                login_listener.onLoginComplete(false, authentication_message);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley calls getHeaders when it sends the request, so the header uses the
                // username and password fields as they are at that moment.
                return createBasicAuthHeader(username, password);
            }
        };
        mQueue.add(stringRequest);
    }

    public void ForceLogin(){
        DoPreferences();
    }

    /**
     * Builds "user:password", Base64-encodes it on a single line and prefixes it with "Basic ",
     * e.g. "ab:cd" becomes "Basic YWI6Y2Q=".
     */
    private Map<String, String> createBasicAuthHeader(String username, String password) {
        Map<String, String> headerMap = new HashMap<String, String>();
        String credential = username +":"+ password;
        String encodedAuthorization = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
        headerMap.put("Authorization", "Basic " + encodedAuthorization);
        return headerMap;
    }

    /**
     * When this runs from ForceLogin without an earlier successful login, consumercode, mobile and
     * email are still null and are passed to savePreference as null.
     */
    private void DoPreferences(){
        PrefManager prefManager=new PrefManager(context);
        prefManager.savePreference("username", username);
        prefManager.savePreference("consumer id", consumercode);
        prefManager.savePreference("account Mobile", mobile);
        prefManager.savePreference("email", email);
    }

    private native String getAuthURL();
}
