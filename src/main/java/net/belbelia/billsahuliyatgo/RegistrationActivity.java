/*
 * Runs a seven-step account registration wizard inside a ViewPager. The steps are consumer code
 * and installation number, phone number, phone OTP, email, email OTP, username resolution and a
 * final page. Widgets for each slide are stored into activity fields only when the adapter
 * inflates that page. The Back and Next handlers switch on the current page index to check input,
 * call the server through ServerPipe callbacks, save results through PrefManager and move the
 * pager. getNextSetupStep reads those saved preferences to choose the starting page, so earlier
 * progress resumes at the first missing item, and onPageSelected reconfigures the buttons for each
 * page.
 */
package net.belbelia.billsahuliyatgo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chaos.view.PinView;
import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All wizard state lives on the activity. Slide views are created and destroyed by the adapter, so
 * fields such as txtsimno, txtemail or the pin views stay null until their page has been inflated
 * at least once.
 */
public class RegistrationActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Layout resource per page, indexed by the step constants below, so position N inflates
     * layouts[N].
     */
    private int[] layouts;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    /**
     * Set in instantiateItem for the CONSUMERCODE page and read by the Next handler and
     * Verify_consumercode.
     */
    private TextView txtconsumerid, txtinstallationno;
    TextView txtemail, helpText, username_message;
    TextView txtsimno;
    Button btn_verifyphone, btn_verifyemail;
    ProgressBar pb_phone_entry;
    ProgressBar pb_slides;
    /**
     * Four-digit code produced by VerifyMobile and compared by validate_phone_otp; it is replaced
     * each time a new code is requested.
     */
    String phone_otp;
    private PinView mobile_pinview;
    private PinView email_pinveiw;
    /**
     * email_otp mirrors phone_otp for the email step; usernames starts empty and is replaced by
     * the server's "Usernames" array on the USERNAME page.
     */
    String email_otp;JSONArray usernames;
    RecyclerView username_recyclerView;

    /**
     * These values are both ViewPager positions and indices into layouts, and every switch on
     * getItem(0) or position depends on them, so reordering the layouts array without changing
     * these breaks navigation; getNextSetupStep can also return the saved "change Request" number
     * as a page index directly.
     */
    final int CONSUMERCODE=0;final int PHONEENTRY=1;final int PHONEOTP=2;final int EMAIL=3;final int EMAILOTP=4;final int USERNAME=5;final int FINAL=6;

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult acts only on
     * PERMISSION_READ_STATE, so the RECEIVE_SMS result is just passed to super.
     */
    final int PERMISSION_READ_STATE = 123;
    final int MY_PERMISSIONS_REQUEST_SMS_RECEIVE = 456;String username_string;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content lay out behind the status bar; together with changeStatusBarColor this
        // gives a transparent status bar on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_registration);

       // Initialised so the field is non-null before any server reply arrives.
       usernames = new JSONArray();

        pb_slides= findViewById(R.id.pb_slides);
        viewPager = findViewById(R.id.view_pager_reg);
        dotsLayout = findViewById(R.id.layoutDots_reg);
        btnSkip = findViewById(R.id.btn_skip_reg);
        btnNext = findViewById(R.id.btn_next_reg);
        prefManager = new PrefManager(this);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.slide_consumercode,
                R.layout.slide_phoneentry,
                R.layout.slide_phone_otp,
                R.layout.slide_email,
                R.layout.slide_emailotp,
                R.layout.slide_usernamelist,
                R.layout.slide_final
        };

        // making notification bar transparent
        changeStatusBarColor();

        // The change listener is attached before the jump on the last line, so moving to a later
        // resume page runs onPageSelected and sets up the buttons for that page.
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Both buttons are wired before the pager jumps, so the resumed page responds to taps at
        // once.
        btnleft_onclick();btnright_onclick();
        // Resumes at the first incomplete step, e.g. a saved consumer id but no mobile resumes on
        // PHONEENTRY (1).
        viewPager.setCurrentItem(getNextSetupStep());
    }

    /**
     * Back button handler. On the first page it leaves the wizard for WelcomeActivity and finishes
     * this activity. On the two OTP pages it asks for confirmation, since returning means a new
     * code has to be sent. Any other page steps back one position, e.g. USERNAME (5) goes to
     * EMAILOTP (4) and FINAL (6) to USERNAME (5).
     */
    private void btnleft_onclick() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getItem(0) is the current page index.
                switch(getItem(0)){
                    case CONSUMERCODE: Intent intent = new Intent(RegistrationActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish ();
                        break;
                    case PHONEOTP:
                // Confirming returns to the phone entry page, where Verify must be pressed again
                // to get a fresh code; cancelling only closes the dialog and keeps the current OTP
                // valid.
                new ConfirmationDialog(RegistrationActivity.this,"A new OTP will be have to be sent if you go back.","GO BACK","CANCEL").ShowDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewPager.setCurrentItem(PHONEENTRY);}},new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();}});break;
                    case PHONEENTRY: viewPager.setCurrentItem(CONSUMERCODE);break;
                    case EMAIL: viewPager.setCurrentItem(PHONEENTRY);break;
                    case EMAILOTP:
                        new ConfirmationDialog(RegistrationActivity.this,"A new OTP will be have to be sent if you go back.","GO BACK","CANCEL").ShowDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewPager.setCurrentItem(EMAIL);}},new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();}});break;
                           // Relative step back through getItem(-1); the result is not bounded
                           // here.
                           default:viewPager.setCurrentItem(getItem(-1));
                }
            }
        });
    }

    /**
     * Builds a query from the saved email, passed through Uri.encode, plus the saved consumer id,
     * installation number and account mobile inserted as stored. It sends the query through
     * ServerPipe with pb_slides as the progress view.
     */
    private void get_usernames_linked_to_email(FutureCallback<String> callback){
        ServerPipe pipe = new ServerPipe(this,"androidC","email="+Uri.encode(prefManager.GetPreference("email"))+"&consumercode="+prefManager.GetPreference("consumer id")+"&installation_no="+prefManager.GetPreference("installation no")+"&mobile="+prefManager.GetPreference("account Mobile"),true,pb_slides);
        pipe.RunRequest(new FutureCallback<String >() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Exception and reply are forwarded unchanged, so the caller must handle both a
                // failure and a null or non-JSON result.
                callback.onCompleted(e,result);
            }
        });
    }
    /**
     * Next button handler. Each page validates its own input before the pager moves on, and
     * several pages can leave for the main screen instead.
     */
    private void btnright_onclick() {


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch(getItem(0)){
                    // The consumer code must be exactly 13 characters and the installation number
                    // non-empty before any server call is made.
                    case CONSUMERCODE: if (txtconsumerid.getText().length()!= 13){
                                            Toast.makeText(RegistrationActivity.this,"You must mention 13 digit consumer code.",Toast.LENGTH_SHORT).show();
                                       }
                                       else if(txtinstallationno.getText().toString().isEmpty()){
                                            Toast.makeText(RegistrationActivity.this,"Installation Number cannot be empty.",Toast.LENGTH_SHORT).show();
                                       }

                                       else{
                                            Verify_consumercode(new FutureCallback<String>() {
                                                @Override
                                                public void onCompleted(Exception e, String result) {
                                                    // Success needs no exception and a non-null reply;
                                                    // any reply text containing "false" is treated as a
                                                    // consumer and installation mismatch.
                                                    if (e==null && result!= null){
                                                        if (!result.contains("false")){

                                                            prefManager.savePreference("consumer id",txtconsumerid.getText().toString());
                                                            // The installation number saved is the text between
                                                            // the first and second double quote of the reply,
                                                            // e.g. a reply of "AB.12" split on quotes gives ["",
                                                            // "AB.12"], so "AB.12" is stored rather than the
                                                            // text typed.
                                                            prefManager.savePreference("installation no",result.split("\"")[1]);
                                                            Toast.makeText(RegistrationActivity.this, "Congratulations. Your ID has been linked to the phone.",Toast.LENGTH_SHORT).show();

                                                            // After linking, the consumer record is fetched so
                                                            // that a mobile already on file can be stored and
                                                            // the phone step skipped.
                                                            new ServerPipe().GetConsumerData(RegistrationActivity.this, txtconsumerid.getText().toString(), pb_slides, new FutureCallback<String>() {
                                                                @Override
                                                                public void onCompleted(Exception e, String result) {
                                                                    if (e== null && result != null) {
                                                                        try {
                                                                            JSONObject consumer_data = new JSONObject(result);
                                                                            // getString throws JSONException when "Mobile" is
                                                                            // absent; the catch skips saving but the pager still
                                                                            // advances below.
                                                                            String mobile = consumer_data.getString("Mobile");
                                                                            if (!mobile.isEmpty()) {
                                                                                prefManager.savePreference("account Mobile", mobile);
                                                                            }

                                                                        }
                                                                        catch (JSONException e1) {
                                                                            e1.printStackTrace();
                                                                        }

                                                                        // The consumer id is now saved, so getNextSetupStep
                                                                        // moves past CONSUMERCODE to the first step whose
                                                                        // preference is still empty, unless a positive
                                                                        // "change Request" takes priority.
                                                                        viewPager.setCurrentItem(getNextSetupStep());
                                                                    }
                                                                    else{
                                                                        // If the consumer data fetch fails, the user is sent
                                                                        // to enter a mobile by hand.
                                                                        viewPager.setCurrentItem(PHONEENTRY);
                                                                    }

                                                                }
                                                            });
                                                        }
                                                        else{
                                                            GlobalCode.show_alert(RegistrationActivity.this,"No match found.","Consumer ID and Installation No do not match. Check Installation-No thoroughly. If problem persists, call 18005550199 for assisstance.","OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                    else{
                                                        // Covers both a thrown exception and a null reply;
                                                        // the page stays put so the user can retry.
                                                        Toast.makeText(RegistrationActivity.this,"Poor Connectivity. Try Again later.",Toast.LENGTH_SHORT).show();
                                                    }
                                                }});

                                            }break;

                    // On this page Next reads "Skip" and only offers to leave for the main screen.
                    // Moving forward happens through the Verify button, and this button is hidden
                    // entirely while a mobile change request is active.
                    case PHONEENTRY: new ConfirmationDialog(RegistrationActivity.this,"You will not be able to make payments until you complete the account setup. \n\nYou can set up the account later too.","LINK LATER","CANCEL").ShowDialog(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                launchHomeScreen();}},new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();

            }

                                        });

                                        break;
                    case PHONEOTP:
                                    // The OTP must match first. In change-request mode (status 1)
                                    // the new number is sent to the server and the wizard exits.
                                    // Otherwise the number is saved locally and the flow continues
                                    // to the email step.
                                    if(validate_phone_otp()){
                                    if (changerequest_status() == 1) {
                                        ServerPipe pipe = new ServerPipe();
                                        pipe.save_consumer_mobile(RegistrationActivity.this, prefManager.GetPreference("consumer id"), txtsimno.getText().toString(), pb_slides, new FutureCallback<String>() {
                                            @Override
                                            public void onCompleted(Exception e, String result) {
                                                // Runs whether or not the call failed. Storing -1
                                                // makes the "> 0" check in getNextSetupStep false on
                                                // the next launch.
                                                prefManager.savePreference("change Request", -1);
                                                launchHomeScreen();
                                            }
                                        });
                                    } else {
                                        prefManager.savePreference("account Mobile", txtsimno.getText().toString());
                                        // From PHONEOTP (2), getItem(1) is 3, the EMAIL page.
                                        viewPager.setCurrentItem(getItem(1));

                                    }}
                                    break;
                    // The email page's Next button is labelled "Skip"; going forward normally
                    // happens through the Verify button instead.
                    case EMAIL: new ConfirmationDialog(RegistrationActivity.this,"You will not be able to make payments without linking your email.\n\nYou can link the email later too.","LINK LATER","CANCEL").ShowDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        launchHomeScreen();}},new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();}});break;
                    // A valid code saves the email and moves from 4 to USERNAME (5), whose
                    // onPageSelected starts the account lookup.
                    case EMAILOTP:if(validate_email_otp()){prefManager.savePreference("email",txtemail.getText().toString());viewPager.setCurrentItem(getItem(1));}break;
                    // USERNAME and FINAL both end the wizard; on USERNAME any username chosen from
                    // the list is saved by LinkConsumerToSelectedAccount first.
                    case USERNAME: launchHomeScreen();break;
                    case FINAL: launchHomeScreen();break;
                }

            }
        });
    }

    /**
     * Links the saved consumer to the account the user picked from the multi-account list. The
     * installation number and username are URL-encoded as UTF-8, while the consumer code is sent
     * as stored. No progress view is passed.
     */
    private void LinkConsumerToSelectedAccount(String selected_account){

    String consumercode = prefManager.GetPreference("consumer id");
    String installation_no = prefManager.GetPreference("installation no");
    ServerPipe pipe=null;
        try {
                 pipe = new ServerPipe(this,"androidC","consumercode="+consumercode+"&installationno="+URLEncoder.encode(installation_no,"UTF-8")+"&username="+URLEncoder.encode(selected_account,"UTF-8"),true,null);
        } catch (UnsupportedEncodingException e) {
            GlobalCode.show_alert(this,"Error","Installation Number is incompatible.  Call customer care at 1800555019 for resolution.","OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The return is required because pipe is still null when encoding fails.
            return;
        }
        pipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Either a fresh link or an existing one counts as success.
                if (e == null && result != null && (result.contains("success") || result.contains("already linked"))) {
                    // A non-empty username makes getNextSetupStep return FINAL on later launches.
                    new PrefManager(RegistrationActivity.this).savePreference("username", selected_account);
                    launchHomeScreen();
                } else {
                    Toast.makeText(RegistrationActivity.this, "Your app setup could not be completed. You may try later or contact 18005550199.", Toast.LENGTH_SHORT).show();
                }
            }
        });
}
    /**
     * Needs exactly 10 characters in the number field. nextInt(10000) gives 0 to 9999 and %04d
     * pads it to four digits, e.g. 42 becomes "0042". The phone and message are sent, and a reply
     * containing "true" moves to the OTP page.
     */
    private void VerifyMobile(final View view) {
                if (txtsimno.getText().length() != 10) {
                    Toast.makeText(RegistrationActivity.this, "Enter 10 digit number.", Toast.LENGTH_SHORT).show();
                } else {
                    String phone = txtsimno.getText().toString();
                    int randomPIN = new SecureRandom().nextInt(10000);
                    phone_otp = String.format("%04d", randomPIN);

                    String text = "Your OTP for BillSahuliyat Go setup is " + phone_otp;
                    ServerPipe pipe = new ServerPipe(this, "androidC", "phoneno=" + phone + "&text=" + text, true, pb_slides);
                    pipe.RunRequest(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The phone page's own progress bar is hidden on every outcome, while
                            // pb_slides is handed to ServerPipe for the request itself.
                            pb_phone_entry.setVisibility(View.GONE);
                            if (e == null) {

                                if (result.contains("true")) {
                                    viewPager.setCurrentItem(PHONEOTP);
                                } else {
                                    Toast.makeText(RegistrationActivity.this, "SMS could not be sent. You can try later.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegistrationActivity.this, "Something went wrong. Try again later.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
    }
      /**
       * Returns the saved "change Request" number. A value of 1 (PHONEENTRY) switches the phone
       * steps into change mode: Next is hidden on PHONEENTRY, and PHONEOTP posts the new number
       * and exits instead of continuing.
       */
      public int changerequest_status(){
        return prefManager.GetPreference_int("change Request");
      }

    /**
     * The only check on the address is that it contains "@". A four-digit code is generated the
     * same way as in VerifyMobile and placed in an HTML body. The address is URI-encoded, and a
     * reply containing "true" opens the email OTP page.
     */
    private void VerifyEmail(final View view) {

        if(!txtemail.getText().toString().contains("@")){
            Toast.makeText(RegistrationActivity.this,"Enter a proper email id.",Toast.LENGTH_SHORT).show();
        }
        else{
            String email=txtemail.getText().toString();
            int randomPIN = new SecureRandom().nextInt(10000);
            email_otp = String.format("%04d", randomPIN);
            String text = "Dear Customer,<br/><br/>Welcome to Bill Sahuliyat Android Setup. <br/>Your email otp is "+email_otp;
            ServerPipe pipe = new ServerPipe(this,"androidC","emailid="+Uri.encode(email)+"&subject=EMAIL OTP&text="+text,true,pb_slides);
            pipe.RunRequest(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if(e==null && result !=null){
                       // The two toasts separate a server refusal (reply without "true") from a
                       // failed request or null reply.
                       if(result.contains("true")){
                           viewPager.setCurrentItem(EMAILOTP);
                       }
                       else {Toast.makeText(RegistrationActivity.this,"The email otp could not be sent. Try again or contact 18005550199",Toast.LENGTH_SHORT).show();}
                    }
                    else{
                        Toast.makeText(RegistrationActivity.this,"OTP Could not be sent. Try again or call 18005550199.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        // Both buttons are reset to visible with default labels on every selection before the
        // per-page overrides. Without this reset, a button hidden on one page would stay hidden on
        // the next.
        @Override
        public void onPageSelected(int position) {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("Next");btnSkip.setVisibility(View.VISIBLE);btnSkip.setText("Back");

            switch (position) {
                case CONSUMERCODE: btnSkip.setVisibility(View.GONE);
                break;
                case PHONEENTRY:btnSkip.setVisibility(View.GONE);
                                // In change-request mode Next is hidden, so the only way forward
                                // is verifying the new number.
                                if(changerequest_status() == 1){btnNext.setVisibility(View.GONE);}
                                else{btnNext.setText("Skip");}

                                break;
                // Each visit asks for RECEIVE_SMS and binds a listener that keeps only the digits
                // of an incoming message, e.g. "code is 0042" fills the pin view with "0042".
                case PHONEOTP:  ActivityCompat.requestPermissions(RegistrationActivity.this, new String[]{Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SMS_RECEIVE);
                                SmsReceiver.bindListener(new SmsListener() {
                                    @Override
                                    public void messageReceived(String messageText) {
                                        mobile_pinview.setText(messageText.replaceAll("\\D", ""));
                                    }
                                });
                                break;
                case EMAIL:     btnSkip.setVisibility(View.GONE);
                                btnNext.setText("Skip");break;

                // Back is hidden here and the accounts linked to the saved email are fetched. A
                // "Result" containing "failure" marks setup pending. One username saves it, plus
                // the password for a new account. Several usernames show a pick list. Parse and
                // network errors also mark setup pending.
                case USERNAME: btnSkip.setVisibility(View.GONE);
                    get_usernames_linked_to_email(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e==null) {
                                try {
                                    JSONObject consumerdetails = new JSONObject(result);

                                    String accountmessage = consumerdetails.getString("Result");
                                    if(accountmessage.contains("failure")){
                                        // The "app setup pending" marker makes getNextSetupStep
                                        // return USERNAME again next time, so the lookup is
                                        // retried.
                                        prefManager.savePreference("username","app setup pending");
                                        username_message.setText("Your app setup could not be completed. You may try later or contact 18005550199.");
                                        btnNext.setText("Try Later");

                                        Toast.makeText(RegistrationActivity.this,accountmessage,Toast.LENGTH_SHORT).show();
                                    }
                                    else{

                                        // getJSONArray throws when "Usernames" is missing, which
                                        // lands in the pending branch of the catch below.
                                        usernames = consumerdetails.getJSONArray("Usernames");

                                        // With one username but a Result matching neither phrase,
                                        // nothing is saved and the page keeps its default Next
                                        // button, which then goes home.
                                        if(usernames.length()==1){
                                            if(accountmessage.contains("New account created")){
                                                try {
                                                    prefManager.savePreference("username", usernames.getString(0));
                                                    String password = consumerdetails.getString("Password");
                                                    prefManager.savePreference("Password", password);

                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                username_message.setText("Your account set up is complete.\nYour credentials have been sent to you through eMail and SMS.");
                                                btnNext.setText("Finish");
                                            }
                                            else if (accountmessage.contains("One account found")){
                                                try {
                                                    prefManager.savePreference("username", usernames.getString(0));
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                username_message.setText("We found an existing account linked to your eMail!\n\nYou have been signed in. ");
                                                btnNext.setText("Finish");
                                            }




                                        }
                                        else if (usernames.length()>1){
                                            username_message.setText("Multiple web accounts are linked to this mail.\nPick one to sync with the app.");
                                            // Each tap on a listed username calls
                                            // LinkConsumerToSelectedAccount, which saves it and
                                            // finishes the wizard on success.
                                            username_listadapter adapter = new username_listadapter(usernames, new UsernameSelectedListener() {
                                                @Override
                                                public void onUsernameSelected(String username) {
                                                    LinkConsumerToSelectedAccount(username);
                                                }
                                            });

                                            username_recyclerView.setLayoutManager(new LinearLayoutManager(RegistrationActivity.this));
                                            username_recyclerView.setAdapter(adapter);
                                            // Next is hidden so that choosing an entry is the only
                                            // way forward from the list.
                                            btnNext.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    // Invalid JSON or a missing key is treated the same as a
                                    // server-reported failure.
                                    e1.printStackTrace();
                                    prefManager.savePreference("username","app setup pending");
                                    username_message.setText("Your app setup could not be completed. You may try later or contact 18005550199.");
                                    btnNext.setText("Try Later");
                                }
                        }
                        else{
                            prefManager.savePreference("username","app setup pending");
                            username_message.setText("Your app setup could not be completed. You may try later or contact 18005550199.");
                            btnNext.setText("Try Later");

                            // The exception's own message is shown, after the page is marked
                            // pending.
                            Toast.makeText(RegistrationActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });break;
                // The final page only confirms completion; Next labelled "OK" goes to the main
                // screen.
                case FINAL:     btnSkip.setVisibility(View.GONE);btnNext.setText("OK");

            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };




    private boolean CreateAccount() {
        return true;
    }
    /**
     * Passes when the pin text contains the generated code. On a mismatch it shows a toast and
     * returns false, and the caller leaves the page unchanged.
     */
    private boolean validate_phone_otp() {
        if(!mobile_pinview.getText().toString().contains(phone_otp)) {
            Toast.makeText(RegistrationActivity.this, "OTP does not match. Try again.", Toast.LENGTH_SHORT).show();
            return false;
        }
        else
            return true;
    }
    /**
     * Same check as validate_phone_otp, against email_otp and the email pin view.
     */
    private boolean validate_email_otp() {
        if(!email_pinveiw.getText().toString().contains(email_otp)) {
            Toast.makeText(RegistrationActivity.this, "OTP does not match. Try again.", Toast.LENGTH_SHORT).show();
            return false;
        }
        else
            return true;
    }
    /**
     * Rebuilds the page indicator with one TextView per layout. The inactive and active colours
     * are both taken from the resource arrays at index currentPage, so each array needs an entry
     * for every page index. For example, currentPage 2 colours every dot colorsInactive[2], then
     * dot 2 colorsActive[2].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clearing first keeps repeated calls from stacking indicator rows.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Offset from the current page, e.g. on EMAILOTP (4) getItem(1) is 5 and getItem(-1) is 3.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Finishing removes the wizard from the back stack, so Back on the main screen does not return
     * here.
     */
    private void launchHomeScreen() {
        startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // The window draws its own system bar background, which setStatusBarColor needs to take
        // effect; the colour is then set to transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //  View Pager Adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again in every instantiateItem call before inflating.
         */
        private LayoutInflater layoutInflater;

        /**
         * Inflates layouts[position] and, for pages with input, stores that page's widgets into
         * activity fields and wires their listeners. Pages are re-inflated when the pager
         * recreates them, and the fields are then reassigned, so handlers always read the current
         * views.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);

            if(position==CONSUMERCODE){
                // ADJUST_PAN shifts the window instead of resizing it while the keyboard covers
                // the consumer code fields.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                txtconsumerid = view.findViewById(R.id.txtConsumercode);
                txtinstallationno = view.findViewById(R.id.txtinstallationno);
                // Pressing Enter in the installation number field runs the same validation as
                // tapping Next.
                txtinstallationno.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Perform action on key press
                            btnNext.performClick();
                            // Returning true consumes the Enter key so it is not also handled as
                            // text input.
                            return true;
                        }
                        return false;
                    }
                });
                helpText= view.findViewById(R.id.helptext);
                helpText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Help dialog for installation number formatting; OK just dismisses it.
                        GlobalCode.show_alert(RegistrationActivity.this,"Help","Check Installation No again. Make sure dots, dashes and underscores are correctly provided. Spaces can be ignored. Call 18005550199 for further assisstance. ","OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
            else if(position==PHONEENTRY){
                txtsimno = view.findViewById(R.id.txtsimno);
                btn_verifyphone = view.findViewById(R.id.btnVerifyPhone);
                pb_phone_entry = view.findViewById(R.id.pb_phone);
                // Verify sends the SMS code; the pager only moves to PHONEOTP after the server
                // reports success.
                btn_verifyphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         VerifyMobile(v);
                    }
                });
            }
            else if(position==PHONEOTP){
                mobile_pinview = view.findViewById(R.id.pinview_mobile_otp);
            }
            else if(position==EMAIL){
                txtemail = view.findViewById(R.id.txtemail);
                btn_verifyemail = view.findViewById(R.id.btnVerifyEmail);
                // Verify sends the email code; the pager moves to EMAILOTP only after a "true"
                // reply.
                btn_verifyemail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                           VerifyEmail(v);
                    }
                });
            }
            else if(position==EMAILOTP){
                email_pinveiw =view.findViewById(R.id.pinview_email_otp);
            }

            else if(position==USERNAME){
                username_message = view.findViewById(R.id.username_message);
                username_recyclerView = view.findViewById(R.id.unamelist);
            }

            // The PagerAdapter contract requires adding the view to the container; the returned
            // view is the key that isViewFromObject compares against.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view, so it can be cast back and removed directly.
            View view = (View) object;
            container.removeView(view);
        }
    }


    /**
     * Only the PERMISSION_READ_STATE result is acted on, and only when the first requested
     * permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_READ_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myTelephony();
                }
                break;
        }
    }

    public void myTelephony() {
    }

    /**
     * Joins the pair as "user:pass" and Base64-encodes it without line breaks, which is the HTTP
     * Basic credential form. For example, "a" and "b" give "a:b" and then "YTpi". getBytes uses
     * the platform default charset.
     */
    private String BasicAuthenticationEncoding(String username, String password) {
        String userpassword = username + ":" + password;
        return Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Sends the consumer code as typed and the installation number URL-encoded as UTF-8. If
     * encoding fails, an alert is shown and the callback is never called. Otherwise the caller's
     * callback is passed straight to ServerPipe.
     */
    private void Verify_consumercode (final FutureCallback<String> callback){

        ServerPipe pipe = null;
        try {
             pipe = new ServerPipe(this,"consumerC","consumercode="+txtconsumerid.getText().toString()+"&installation_no="+ URLEncoder.encode(txtinstallationno.getText().toString(),"UTF-8"),true,pb_slides);
        } catch (UnsupportedEncodingException e) {
            GlobalCode.show_alert(this,"Error","Installation Number is incompatible.  Call customer care at 1800555019 for resolution.","OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        // The callback receives the raw reply; the Next handler reads "false" as a mismatch.
        pipe.RunRequest(callback);

    }




    /**
     * Picks the resume page in priority order. A positive "change Request" is returned as the page
     * index itself, e.g. 1 gives PHONEENTRY. Otherwise it returns the first missing item among
     * consumer id, preferred mobile, email and username, where a username holding the pending
     * marker counts as missing. If everything is filled it returns FINAL.
     */
    public int getNextSetupStep(){
     if(prefManager.GetPreference_int("change Request")>0){
       return prefManager.GetPreference_int("change Request");
     }
     else if(prefManager.GetPreference("consumer id").isEmpty()){
         return CONSUMERCODE;
     }
     else if(prefManager.GetPreferredMobile().isEmpty()){
         return PHONEENTRY;
     }
     else if(prefManager.GetPreference("email").isEmpty()){
         return EMAIL;
     }

     else if(prefManager.GetPreference("username").isEmpty() || prefManager.GetPreference("username").contains("app setup pending") ){
         // Reached both on first setup and after a failed lookup stored "app setup pending", so
         // the account lookup runs again.
         return USERNAME;
     }
     else{
         return FINAL;
     }

    }
}
