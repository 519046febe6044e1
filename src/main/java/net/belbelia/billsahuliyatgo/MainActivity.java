/*
 * Runs the app's home screen. Nothing is set up unless a network is active. onCreate then saves
 * any 13-character consumer code from the launching intent, starts the server checks, wires the
 * navigation drawer and the paper-bill switch, and calls run_firstuse_check last. That check
 * either sends a new user to WelcomeActivity or calls LoadData. LoadData fires asynchronous
 * requests whose callbacks fill the bill card, the consumer widgets and the switch, and store
 * details in PrefManager. The Consumer instance holds the last bill's amounts and bank account,
 * which PayNow later reads. Child screens opened with request codes 1, 2 and 3 trigger a reload
 * when they return RESULT_OK.
 */
package net.belbelia.billsahuliyatgo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in PrefManager under text keys such as "consumer id", "username" and "email",
 * so the values written here are the ones other screens read.
 */
public class MainActivity extends AppCompatActivity {

    public static final String BSPREFS="BSPrefs";
    /**
     * Holds whichever setup prompt was shown most recently; both snackbar methods overwrite it.
     */
    Snackbar snackbar;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Filled by the last-bill callback; PayNow reads PayableAmount and Bank_Account from it, so
     * those stay null until that request succeeds.
     */
    Consumer consumer;

    ProgressBar pb_bill;
    ProgressBar pb_mconsumer;
    Switch paperbillswitch;
    /**
     * Kept in a field so code that sets the switch itself can detach the listener and put the same
     * instance back, with no confirmation dialog opening.
     */
    CompoundButton.OnCheckedChangeListener mPaperCheckListener;
    /**
     * Set from the consumer-data response; the value "CCB" decides whether the go-green banner is
     * shown.
     */
    String platform;


    /**
     * Refers to the same layout view as drawerLayout; onBackPressed and getDrawer both assign it.
     */
    DrawerLayout drawer;

    /**
     * Request code that links the CALL_PHONE permission request to its result in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_PHONE_CALL=101;
    /**
     * Armed by the first back press and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;

    PrefManager prefmanager;

    NavigationView navigationView;

    Spinner spinner;
    TextView switchholderview;


    /**
     * Exit needs two back presses within 2000 ms. The first press only arms the flag and shows the
     * toast. A press that closes the open drawer does neither.
     */
    @Override
    public void onBackPressed() {
        // Looked up again on every press, which also fills the field getDrawer caches.
        drawer= findViewById(R.id.drawerLayout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }


        // A second press inside the window hands control to the default back handling, which
        // leaves the screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tap back button two times to exit.", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so two presses 3 s apart each count as a first press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Closes a drawer left open, for example after a menu item started another screen, so the
        // user comes back to a closed drawer.
        if(getDrawer().isDrawerOpen(GravityCompat.START)){
            getDrawer().closeDrawer(GravityCompat.START);
        }

    }



    /**
     * Looks up the drawer once and caches it, so callers may use it before or after onBackPressed
     * has set the field.
     */
    private DrawerLayout getDrawer(){
        if(drawer==null){
            this.drawer=findViewById(R.id.drawerLayout);
        }
        return drawer;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Checked before anything else is built; with no active network the activity finishes and
        // opens PoorConnectivityActivity, and the return skips all other setup.
        if(!isNetworkAvailable()){
            Toast.makeText(this,"Internet not available. Try again later.", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(this,PoorConnectivityActivity.class);
            finish();
            startActivity(intent);
            return;
        }


        //start setup************************************
        prefmanager=new PrefManager(this);
        // A launching screen may pass a consumer code; only a value of exactly 13 characters
        // replaces the stored consumer id, and any other length is ignored.
        String CCode=getIntent().getStringExtra("ConsumerCode");

        if(CCode!=null){
            if(CCode.length()==13) {
                prefmanager.savePreference("consumer id", CCode);
                // Removing the extra after saving means later reads of this intent will not apply
                // the same code again.
                getIntent().removeExtra("ConsumerCode");

            }
        }

        // The server-permission request only touches the roamer button when it completes, so it
        // can start before the other views are wired.
        run_initial_checks();


        consumer=new Consumer();

        pb_bill=findViewById(R.id.pd_bill);
        pb_mconsumer=findViewById(R.id.pd_consumer);


        setupToolBar();

        navigationView=findViewById(R.id.navigation_menu);
        Menu navMenu=navigationView.getMenu();


        // The web-access entry appears only when a password has been stored; an empty preference
        // hides it.
        if(prefmanager.GetPreference("Password").isEmpty()){
            navMenu.findItem(R.id.nav_webaccess).setVisible(false);
        }
        else{
            navMenu.findItem(R.id.nav_webaccess).setVisible(true);
        }

        // Each task entry opens TasksActivity with a "task_name" extra, so one activity serves
        // several screens.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                switch (menuItem.getItemId())
                {


                    case R.id.nav_home:{
                        getDrawer().closeDrawer(GravityCompat.START);
                        break;
                    }
                    // Selects the connection-details screen of TasksActivity.
                    case R.id.nav_myconnection:{
                        Intent intent = new Intent(MainActivity.this, TasksActivity.class);
                        intent.putExtra("task_name", "Connection Details");//add extra to this intent to control which screen is to be loaded.
                        startActivity(intent);
                        break;
                    }
                    // Selects the payments list of TasksActivity.
                    case R.id.nav_payments:{
                        Intent intent = new Intent(MainActivity.this, TasksActivity.class);
                        intent.putExtra("task_name", "All Payments");//add extra to this intent to control which screen is to be loaded.
                        startActivity(intent);
                        break;
                    }

                    // Selects the assessment history of TasksActivity.
                    case R.id.nav_assesment:{
                        Intent intent = new Intent(MainActivity.this, TasksActivity.class);
                        intent.putExtra("task_name", "Assessment History");//add extra to this intent to control which screen is to be loaded.
                        startActivity(intent);
                        break;
                    }
                    // Selects the web-access screen of TasksActivity; the entry is only reachable
                    // when a password is stored.
                    case R.id.nav_webaccess:{
                        Intent intent = new Intent(MainActivity.this, TasksActivity.class);
                        intent.putExtra("task_name", "Web Access");//add extra to this intent to control which screen is to be loaded.
                        startActivity(intent);
                        break;
                    }
                    // Finishing before starting MyAccount removes this screen from the back stack,
                    // unlike the other entries.
                    case R.id.nav_myaccount:{
                        Intent intent=new Intent(MainActivity.this,MyAccount.class);
                        finish();
                        startActivity(intent);

                        break;
                    }
                    // Opens the support tickets screen and leaves this screen on the back stack.
                    case R.id.nav_support:{
                        Intent intent=new Intent(MainActivity.this,TicketActivity.class);
                        startActivity(intent);
                        break;

                    }



                    case R.id.nav_logout:{


                        // On YES, all stored preferences are cleared and the user is sent to
                        // WelcomeActivity with this screen finished; NO only closes the dialog.
                        new ConfirmationDialog(MainActivity.this,
                                "All your settings will be wiped off. You may have to register/login afresh.\n\nDo you wish to reset?",
                                "YES","NO").ShowDialog(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        prefmanager.ClearPrefrences();
                                        Intent intent=new Intent(MainActivity.this,WelcomeActivity.class);
                                        finish();
                                        startActivity(intent);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        break;
                    }
                }
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }

        });



        paperbillswitch=findViewById(R.id.swtichPaperBill);
        // Checked means opting out of paper bills. Every user toggle asks for confirmation before
        // anything is sent to the server.
        paperbillswitch.setOnCheckedChangeListener(mPaperCheckListener= new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {



                if(isChecked)
                {
                    // YES sends receivepaperbill "0" for the stored consumer id. The toast appears
                    // only on success; a failed request leaves the switch on with no message.
                    new ConfirmationDialog(MainActivity.this,
                            "You are opting out of paper bill delivery. Are you sure?",
                            "YES",
                            "NO").ShowDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JsonObject jsonBody=new JsonObject();
                            jsonBody.addProperty("consumercode",prefmanager.GetPreference("consumer id"));
                            jsonBody.addProperty("receivepaperbill","0");


                            ServerPipe serverpipe=new ServerPipe();
                            serverpipe.runPostRequest(MainActivity.this, "allservices", "UpdatePaperBillOption", jsonBody, new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {

                                    if(e==null){
                                        Toast.makeText(MainActivity.this, "You will not receive paper bills from next month. ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }, new DialogInterface.OnClickListener() {
                        // NO puts the switch back. The listener is detached first, because
                        // setChecked would otherwise call this method again and open a second
                        // dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(mPaperCheckListener);
                        }
                    });




                }
                else
                {

                    // Turning the switch off asks to resume delivery; YES sends receivepaperbill
                    // "1" for the stored consumer id.
                    new ConfirmationDialog(MainActivity.this,
                            "Do you want paper bill delivery to be resumed?",
                            "YES",
                            "NO").ShowDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JsonObject jsonBody=new JsonObject();
                            jsonBody.addProperty("consumercode",prefmanager.GetPreference("consumer id"));
                            jsonBody.addProperty("receivepaperbill","1");


                            ServerPipe serverpipe=new ServerPipe();
                            serverpipe.runPostRequest(MainActivity.this, "allservices", "UpdatePaperBillOption", jsonBody, new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {

                                    if(e==null){
                                        Toast.makeText(MainActivity.this, "Your paper bill delivery will be resumed from next month. ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Same reversal as the opt-out path, with the listener detached while the
                        // switch is set back.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(mPaperCheckListener);
                        }
                    });



                }

            }
        });


        // Called last because it may finish the activity or start LoadData, whose callbacks use
        // the views and listeners wired above.
        run_firstuse_check();

    }



    //***CHECK FLOW SECTION
    private void run_initial_checks(){


        // The only startup check; it runs before the consumer data loads.
        get_server_permissions();



    }

    private void get_server_permissions(){

        // Sends the stored username and the installed version code; the reply says whether to show
        // the roamer button and whether an update is required.
        ServerPipe serverPipe=new ServerPipe(this
                ,"androidC"
                ,"username="+prefmanager.GetPreference("username")+"&version="+getVersion()
                ,true
                ,null);
        serverPipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {


                FloatingActionButton fabRoamer = findViewById(R.id.fab_roamer);

                // Both sides are evaluated, but the body runs only when there is no error and the
                // result is not null.
                if (e == null & result != null) {

                    try {

                        JSONObject jsObj = new JSONObject(result);
                        // A missing key throws JSONException and the catch hides the button. For
                        // example, {"isRoamer":true} with no "forceUpdate" shows the button, then
                        // getInt throws and the catch hides it again.
                        Boolean isRoamer = jsObj.getBoolean("isRoamer");

                        if (isRoamer) {
                            fabRoamer.show();
                        } else {
                            fabRoamer.hide();
                        }


                        // 0 means no update. 1 shows an alert whose OK finishes this screen. 2
                        // shows an alert the user can dismiss. Any other value does nothing.
                        int forcedUpdate=jsObj.getInt("forceUpdate");

                        switch (forcedUpdate){
                            case 0:{
                                break;
                            }
                            case 1:{
                                GlobalCode.show_alert(MainActivity.this,
                                        "Update App",
                                        "Please visit Play Store to install the update.",
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Ends the home screen, so a required update blocks
                                                // further use from here.
                                                finish();
                                            }
                                        });
                                break;
                            }
                            case 2:{


                                GlobalCode.show_alert(MainActivity.this,"Update App"
                                        ,"Feature changes have been made to the app. Visit Play Store to install the update."
                                        ,"OK"
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            }

                        }

                    } catch (JSONException e1) {

                        fabRoamer.hide();
                    }

                } else {

                    // On a network error or a null result the roamer button stays hidden.
                    fabRoamer.hide();
                }

            }
        });


    }

    /**
     * Returns the installed versionCode, or -1 if this package's own info cannot be found.
     */
    private int getVersion()
    {
        int verCode=-1;

        try {
            verCode=this.getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e){
            //do nothing
        }
        return verCode;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reports false when no network is active at all, as well as when the active one is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The first branch opens WelcomeActivity and finishes this screen without loading anything.
     * Otherwise LoadData runs, followed by either the setup prompt or the device-token logging.
     */
    private void run_firstuse_check(){

        if(prefmanager.GetPreference("consumer id")==""){
            Intent intent=new Intent(MainActivity.this,WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            LoadData();

            if(is_registration_incomplete()) {
                show_registration_snackbar();
            }
            else
            {
                //send FCM TOKEN.
                log_device_token();
            }
        }
    }

    /**
     * Registers this device with the server at most once. Success is remembered in the "is token
     * logged" preference and followed by the topic subscription.
     */
    private void log_device_token(){

        String mFCMToken=prefmanager.GetPreference("Firebase Token");

        // matches("") is true only for an empty string, so a blank token is never sent.
        if(!prefmanager.GetPreference("is token logged").contains("true") && !mFCMToken.matches("")) {//send token only if it was not sent before and is not blank.

            String androidId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Without an ANDROID_ID nothing is sent and the flag stays unset, so a later call
            // tries again.
            if(androidId!=null) {

                String username = prefmanager.GetPreference("username");


                ServerPipe serverPipe = new ServerPipe(this
                        , "androidC"
                        , "username=" + username + "&token=" + mFCMToken + "&deviceAppUID=" + androidId
                        , true
                        , null);
                serverPipe.RunRequest(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e == null & result != null) {
                            // A reply that contains "inserted" or "updated" counts as success. Any
                            // other reply leaves the flag unset, so the next launch retries.
                            if (result.contains("inserted") || result.contains("updated")) {
                                prefmanager.savePreference("is token logged", "true");

                                //after successful notification registration..
                                subscribeToNotifications();

                            }

                        }

                    }
                });

            }
        }

    }


    /**
     * Also reports incomplete while the username is the placeholder "app setup pending", which
     * LoadData stores when no username exists, so that placeholder keeps the setup prompt showing.
     */
    boolean is_registration_incomplete() {
        //Consumer ID, Mobile Number, Email and Username are mandatory; else "App Set-Up" will be repeated
        return prefmanager.GetPreference("consumer id").isEmpty() ||
                prefmanager.GetPreference("account Mobile").isEmpty() ||
                prefmanager.GetPreference("email").isEmpty() ||
                prefmanager.GetPreference("username").isEmpty()
                || prefmanager.GetPreference("username").matches("app setup pending");

    }




    //****************************
    private void LoadData() {

        // Both requests run asynchronously; their callbacks fill views later, and the code below
        // does not wait for them.
        refresh_mconsumer();
        get_LastBill();

        //*********************************************************************
        if(prefmanager.GetPreference("username")=="")
            prefmanager.savePreference("username","app setup pending");

        // Shows the stored username, which may be the placeholder written just above.
        TextView txtusername=findViewById(R.id.hanging_info);
        txtusername.setText(prefmanager.GetPreference("username"));


        NavigationView navigationView=findViewById(R.id.navigation_menu);
        View headerView=navigationView.getHeaderView(0);

        // The drawer header shows the stored email.
        txtusername=headerView.findViewById(R.id.txtemail);
        txtusername.setText(prefmanager.GetPreference("email"));

    //************************************************************************
        ServerPipe serverpipe=new ServerPipe();
        JsonObject jsonBody=new JsonObject();
        jsonBody.addProperty("consumercode",prefmanager.GetPreference("consumer id"));




            // Asks the server for the current paper-bill option and mirrors it in the switch.
            serverpipe.runPostRequest(this,"allservices","GetPaperBillStatus",jsonBody,new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {

                    if(e==null ){

                        Boolean ReceivePaperBill=false;

                        // A reply containing "False" sets the switch on, which this screen treats
                        // as opted out of paper bills; any other reply leaves it off.
                        if(result.contains("False"))
                            ReceivePaperBill=true;

                         // The listener is detached while the server value is applied, so loading
                         // the state does not open a confirmation dialog.
                         paperbillswitch.setOnCheckedChangeListener(null);
                        paperbillswitch.setChecked(ReceivePaperBill);
                        paperbillswitch.setOnCheckedChangeListener(mPaperCheckListener);

                    }

                }
            });

    }


    /**
     * Fetches the consumer record, saves its name, mobile and installation number to preferences,
     * and builds the home-screen list of widgets.
     */
    private void refresh_mconsumer(){

        String consumerid=prefmanager.GetPreference("consumer id");

        ServerPipe serverPipe=new ServerPipe();
        // pb_mconsumer is passed to ServerPipe.GetConsumerData together with the id and the
        // callback.
        serverPipe.GetConsumerData(this, consumerid, pb_mconsumer, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                if(e==null ) {
                    //store data in prefs.
                    try {

                        JSONObject jsObj=new JSONObject(result);
                        String installation_no=jsObj.getString("Installation_No");
                        String consumer_mobile=jsObj.getString("Mobile");
                        // Stored in the field as well as used below; any of these four keys
                        // missing throws and skips the rest.
                        platform=jsObj.getString("Platform");

                        prefmanager.savePreference("consumer name",jsObj.getString("Consumer_Name"));

                        // An empty installation number leaves any previously stored one in place,
                        // while the mobile below is always overwritten.
                        if (!installation_no.isEmpty())
                            prefmanager.savePreference("installation no", installation_no);

                        prefmanager.savePreference("consumer mobile", consumer_mobile);

                        if (consumer_mobile.isEmpty()) {

                        }

                        ImageView imgGreenBanner=findViewById(R.id.goGreenBanner);

                        // Only the exact platform value "CCB" shows the go-green banner; any other
                        // value hides it.
                        if(platform.equals("CCB")) {
                           
                            imgGreenBanner.setVisibility(View.VISIBLE);
                        }
                        else{
                            
                            imgGreenBanner.setVisibility(View.GONE);
                        }


                        RecyclerView myView=findViewById(R.id.Details);

                        myView.setLayoutManager(new LinearLayoutManager(MainActivity.this));

                        // The widget list comes from PrefManager. Taps arrive as the tapped row's
                        // key; only "consumer id" and "consumer mobile" have actions.
                        ProgrammingAdapter myAdapter=new ProgrammingAdapter(MainActivity.this, prefmanager.getHomeScreenWidgets()
                                ,new onlistclick_listener(){
                            @Override
                            public void onclick(String stringData){
                            switch(stringData){
                                case "consumer id":{
                                    goto_linkconsumer();
                                    break;
                                }
                                case "consumer mobile":{
                                    // Stores change Request = 1 before RegistrationActivity opens.
                                    prefmanager.savePreference("change Request", 1);
                                Intent intent = new Intent(MainActivity.this, RegistrationActivity.class);
                                startActivity(intent);
                                    break;
                            }
                                
                            }
                            }
                        });
                        myView.setAdapter(myAdapter);

                    } catch (JSONException e1) {
                        // A malformed reply only shows the parse message, and the list stays
                        // unbuilt.
                        Toast.makeText(MainActivity.this,"Data Error:"+e1.getMessage(), Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }

                }
                else
                {
                    // Any request error finishes this screen and opens the connectivity screen.
                    show_poorConnectivity();
                }

            }
        });

    }

    /**
     * Finishing first removes this screen from the back stack, so back from the connectivity
     * screen does not return here.
     */
    private void show_poorConnectivity(){

        Intent intent=new Intent(this,PoorConnectivityActivity.class);
        finish();
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 (switch consumer), 2 (link consumer) and 3 (roamer) reload everything
        // when the child reports RESULT_OK; other codes and results are ignored.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3 ) && resultCode == RESULT_OK)
            LoadData();
    }

    /**
     * Uses request code 2, so a successful link triggers LoadData in onActivityResult.
     */
    private void goto_linkconsumer()
    {

        Intent myintent= new Intent(this, Linkconsumer_Activity.class);
        startActivityForResult (myintent,2);

    }



    //******************

    private void get_LastBill(){

        // Loads the last bill for the stored consumer and decides the pay card's colour, status
        // text and button label.
        String consumerid=prefmanager.GetPreference("consumer id");
        ServerPipe serverPipe=new ServerPipe();
        serverPipe.GetLastBill(this, consumerid, pb_bill, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // A network error or a null reply sends the user to the connectivity screen.
                if(e==null && result!=null) {
                    try {
                        JSONObject jsObj=new JSONObject(result);

                        String strbillmonth=jsObj.getString("BILL_MONTH");
                        String strbillamount=jsObj.getString("BILL_AMOUNT");
                        String strpayableamount=jsObj.getString("PAYABLE_AMOUNT");
                        String strpaidamount=jsObj.getString("PAID_AMOUNT");
                        // A missing key throws JSONException and ends in the toast below, so all
                        // five keys must be present.
                        String strbankaccount=jsObj.getString("BANK_ACCOUNT");

                        // A JSON null comes back as the text "null". It is replaced with zero so
                        // the Float.parseFloat below does not throw; a null paid amount is unpaid.
                        if(strbillamount==null || strbillamount.equals("null"))
                            strbillamount="0.0";
                        if(strpayableamount==null || strpayableamount.equals("null"))
                            strpayableamount="0.0";
                        if(strpaidamount==null || strpaidamount.equals("null"))
                            strpaidamount="0";

                        // Parses the month as text such as "Mar 2024" into a Date and stores the
                        // Date's text form. A parse failure leaves Last_BillMonth unchanged, while
                        // the raw month text is still shown below.
                        SimpleDateFormat sdfDateNow=new SimpleDateFormat("MMM yyyy");
                        try {
                            consumer.Last_BillMonth = sdfDateNow.parse(strbillmonth).toString();
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        consumer.Last_BillAmount=strbillamount;
                        consumer.PayableAmount=strpayableamount;
                        consumer.Last_Payment=strpaidamount;
                        consumer.Bank_Account=strbankaccount;

                        TextView txtBillMonth=findViewById(R.id.txtlastbill_month);
                        txtBillMonth.setText(strbillmonth);

                        TextView txtamount, txtamount2, txtstatus;
                        txtamount= findViewById(R.id.txtlastbill_amount);
                        txtstatus= findViewById(R.id.txtlastbill_status);
                        ImageView imgHolder=findViewById(R.id.pay_holder);//to change background as per status.
                        txtamount2=findViewById(R.id.txtamount);

                        Button btnPay=findViewById(R.id.btnpay);
                        Drawable holder=null;

                        // A "Success" message formats both amounts to two decimals after the
                        // currency prefix; for example BILL_AMOUNT "1234.5" shows as 1234.50 and
                        // the card turns red.
                        if(jsObj.getString("MSG").contains("Success")) {
                            //assessment record is available

                            txtamount.setText(String.format(getString(R.string.Rs) +"%.2f",Float.parseFloat(strbillamount)));
                            txtamount2.setText(String.format(getString(R.string.Rs) +"%.2f",Float.parseFloat(strpayableamount)));
                            txtstatus.setTextColor(getResources().getColor(R.color.red));
                            txtstatus.setText("Payment Pending");
                            btnPay.setText("Pay Now");
                            holder=getResources().getDrawable(R.drawable.rectangle_red);
                        }
                        else if(jsObj.getString("MSG").contains("No bill found"))
                        {

                            txtstatus.setTextColor(getResources().getColor(R.color.darkgray));
                            txtstatus.setText("Under Process");
                            txtamount.setText("");
                            txtamount2.setText("-");
                            btnPay.setText("PAY");
                            holder=getResources().getDrawable(R.drawable.rectangle_blue);

                        }
                        // Checked after the message cases and overrides them. Only the exact text
                        // "0" counts as unpaid, so "0.0" or "250" turn the card green and show the
                        // paid amount.
                        if(!strpaidamount.matches("0")) //if some payment has been made
                        {
                            txtstatus.setTextColor(getResources().getColor(R.color.green));
                            txtstatus.setText(String.format("Paid ( "+getString(R.string.Rs) +"%.2f)",Float.parseFloat(strpaidamount)));
                            btnPay.setText("Another Payment");
                            holder=getResources().getDrawable(R.drawable.rectangle_green);
                        }

                        // A null holder here removes the card's background.
                        imgHolder.setBackground(holder);



                    } catch (JSONException e1) {
                        // Shown when any expected key is missing or the reply is not JSON.
                        Toast.makeText(MainActivity.this,"Data not available! Try again or contact us on 18005550123. ", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
                else
                {
                    show_poorConnectivity();
                }


            }
        });

    }




    //***********************************************
    private void setupToolBar(){

        // Clears the title and connects the toolbar's navigation icon to the drawer.
        drawerLayout=findViewById(R.id.drawerLayout);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.app_name, R.string.app_name);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Draws the toggle icon to match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }



    /**
     * Layout click handler. It checks setup, then the pay-service gate, then the bank account, and
     * only then opens PaymentActivity.
     */
    public void PayNow(View view){

        if(is_registration_incomplete())
        {
            show_pay_snackbar();
        }

        else {

            // GlobalCode.isPayServiceAvailable is given the stored username; when it returns
            // false, only the alert appears.
            if (!GlobalCode.isPayServiceAvailable(prefmanager.GetPreference("username"))) {

                GlobalCode.show_alert(this, "Payment Service",
                        "Payment Service is available from the 4th of the month.",
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            } else {

                String tpay = "";
                // The payable amount is rounded up to a whole number, for example "1234.10" gives
                // 1235.0. Null, blank or "null" gives "0.0", which is also what happens before the
                // last bill has loaded.
                if (consumer.PayableAmount != null && !consumer.PayableAmount.trim().isEmpty() && !consumer.PayableAmount.equals("null")) {
                    tpay = String.valueOf(Math.ceil(Double.parseDouble(consumer.PayableAmount)));
                } else {
                    tpay = "0.0";
                }

                String bank_account = consumer.Bank_Account;

                // The bank account must be exactly 16 characters; a null value, as before the bill
                // loads, or any other length shows the support alert.
                if (bank_account == null || bank_account.length() != 16) {
                    GlobalCode.show_alert(this,
                            "Contact Support",
                            "AEE Bank Account is incorrect. Contact our helpline on 18005550123 to rectify. ",
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {

                    Intent intent = new Intent(this, PaymentActivity.class);
                    // PaymentActivity receives the account and the rounded amount as text extras.
                    intent.putExtra("bankaccount", bank_account);
                    intent.putExtra("amounttopay", tpay);
                    startActivity(intent);
                }

            }
        }
    }

    public void SwitchNow(View view){
        GoTo_SwitchConsumer();
    }

    /**
     * Uses request code 1 so a successful switch reloads the home screen.
     */
    private void GoTo_SwitchConsumer() {

        Intent myintent = new Intent(this, SwitchConsumerActivity.class);
        startActivityForResult(myintent, 1);
    }

    /**
     * Uses request code 3, so a RESULT_OK from RoamerActivity reloads the home screen.
     */
    public void Roam(View view){
        Intent myintent = new Intent(this, RoamerActivity.class);
        startActivityForResult(myintent, 3);
    }


    public void show_registration_snackbar() {


         // The indefinite length keeps the prompt visible until its action is used or it is
         // dismissed.
         snackbar= Snackbar.make(findViewById(R.id.colayout),"App setup is incomplete",
                BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction("complete", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(MainActivity.this,RegistrationActivity.class);
                            startActivity(intent);
                        }
                    });

        // Recolours the action label to the primary colour.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_action);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));

        snackbar.show();

    }


    public void show_pay_snackbar() {


            // Same prompt with a red background; shown when a pay button is tapped before setup is
            // complete.
            snackbar= Snackbar.make(findViewById(R.id.colayout),"Set-up your app before paying",
                BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(MainActivity.this,RegistrationActivity.class);
                            startActivity(intent);
                        }
                    });

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red));
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_action);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

    }


    public void subscribeToNotifications() {

        // Subscribes to a fixed messaging topic; the listener returns early on failure and does
        // nothing on success.
        FirebaseMessaging.getInstance().subscribeToTopic("BELBELIA")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                    }
                });
    }

    /**
     * Finishes this screen before opening MyAccount, matching the drawer entry.
     */
    public void GoToAccount(View view){
        Intent intent=new Intent(this,MyAccount.class);
        finish();
        startActivity(intent);
    }


    public void ShowDetail(View view){

        // Reads the month from the bill card, so nothing happens until the last-bill request has
        // filled it.
        TextView txt=findViewById(R.id.txtlastbill_month);
        String detailedSlip_Month=txt.getText().toString();

        if(!detailedSlip_Month.isEmpty()) {
            // Splits the displayed text with pattern "MMM-yyyy" into a two-digit month and a
            // four-digit year for the detail screen.
            String blmonth = GlobalCode.getDatePart(detailedSlip_Month, "MMM-yyyy", "MM");
            String blyear = GlobalCode.getDatePart(detailedSlip_Month, "MMM-yyyy", "yyyy");

            Intent intent=new Intent(this, DeatailedAssessmentActivity.class);
            intent.putExtra("blmonth",blmonth);
            intent.putExtra("blyear",blyear);
            intent.putExtra("billdate",detailedSlip_Month);
            startActivity(intent);

        }

    }


//*************PERMISSION HANDLING TO MAKE PHONE CALLS*************************************



    public void callSuppportClick(View view){


        // The confirmation dialog is shown before any call; CALL starts it right away if
        // CALL_PHONE is granted, or asks for it first.
        new ConfirmationDialog(this,
                "Do you want to call Example Power Support now? ",
                "CALL",
                "CANCEL",
                "18005550123").ShowDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (ActivityCompat.checkSelfPermission(MainActivity.this,Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {

                    makeSupportCall();
                }
                else
                {
                    // The result arrives in onRequestPermissionsResult under request code 101.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_PHONE_CALL);
                }

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });



    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call is placed only for this request code with the first result granted; a denial or
        // an empty result array does nothing.
        if (MY_PERMISSIONS_REQUEST_PHONE_CALL == requestCode &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   makeSupportCall();
        }

    }


    /**
     * ACTION_CALL dials without further confirmation and needs CALL_PHONE, so it returns quietly
     * when that is not granted and discards any exception from starting the call.
     */
    void makeSupportCall()
    {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:18005550123"));

        try{

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            startActivity(intent);
        }
        catch(Exception e)    {
        }

    }

    //***********************END PERMISSION SECTION**************************************************

    public void quickPayClick(View view) {

        // Same setup and pay-service gates as PayNow, but no amount or bank-account check before
        // QuickPayActivity opens.
        if (is_registration_incomplete()) {
            show_pay_snackbar();
        } else {

            if (!GlobalCode.isPayServiceAvailable(prefmanager.GetPreference("username"))) {

                GlobalCode.show_alert(this, "Payment Service",
                        "Payment Service is available from the 4th of the month.",
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            } else {
                Intent intent = new Intent(this, QuickPayActivity.class);

                startActivity(intent);
            }
        }
    }

    /**
     * Opens the support tickets screen, the same target as the drawer's support entry.
     */
    public void callTicketClick(View view){
        Intent intent = new Intent(this, TicketActivity.class);
        startActivity(intent);
    }



    public void callDisclaimer(View view){


        String msgdisclaimer_bill="Assessment history records can have a latency of one month or more. " +
                "Payments made by consumers in any month are integrated by the billing subdivisions in consumer records, typically, in the first week of the following month. " +
                "\nIn case of any discrepancy, records provided by the concerned billing subdivision will take preceedence over the information provided here.";



        // Shows the disclaimer text in an alert that only closes.
        GlobalCode.show_alert(this, "Disclaimer", msgdisclaimer_bill, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


    }

}
