/*
 * Runs the first-launch onboarding as a seven-slide ViewPager driven by two shared buttons. The
 * adapter inflates each slide and stores the widgets that later steps read, such as the phone
 * field and PIN view, in activity fields. The Next and Back handlers move between slides by index,
 * validating the phone number and the one-time code on the way. The page-change listener relabels
 * the buttons and starts side tasks, such as requesting phone-state permission or sending a
 * freshly generated code. Logging in jumps to the final slide, which opens MainActivity.
 */
package net.belbelia.billsahuliyatgo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chaos.view.PinView;
import com.koushikdutta.async.future.FutureCallback;

import java.security.SecureRandom;

public class WelcomeActivity extends AppCompatActivity {
    //slide to be displayed along with corresponding indexes
    final int WELCOME = 0;
    /**
     * Each slide constant must equal its layout's position in the layouts array built in onCreate,
     * because navigation and the adapter compare ViewPager positions against these values.
     */
    final int LINKAGECHOICE = 1;
    final int LOGINSCREEN = 2;
    final int PHONEENTRY = 3;
    final int OTPENTRY = 4;
    final int USERNAMES = 5;
    final int FINAL = 6;

    //Permission request codes
    final int PERMISSION_READ_STATE = 123;
    final int MY_PERMISSIONS_REQUEST_SMS_RECEIVE=456;

    /**
     * Four-digit code generated by VerifyPhone and compared by validate_otp; it stays null until
     * the OTP slide has been selected once.
     */
    String otp;

    float SCROLL_THRESHOLD = 150;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView[] dots;
    private int[] layouts;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    ProgressBar pb_login;
    float initialPosition;
    float finalPosition;

    /**
     * Assigned by the adapter when the phone-entry slide is inflated, and read by the Next handler
     * and by VerifyPhone.
     */
    TextView txtsimno;
    private PinView pinview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar; changeStatusBarColor then makes that
            // bar transparent so the slides show through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }

        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        // layouts of all welcome sliders
          layouts = new int[]{
                R.layout.slide_welcome,
                R.layout.slide_linkaccount,
                R.layout.slide_login,
                R.layout.slide_phoneentry,
                R.layout.slide_phone_otp,
                R.layout.slide_usernamelist,
                R.layout.slide_final};


        // making notification bar transparent
        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);


        btnleft_onclick();
        btnright_onclick();
    }

    private void btnright_onclick() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageRightProgression(); // checking for last page
            }
        });
    }

    private void btnleft_onclick() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageLeftProgresssion();
            }
        });
    }

    private void manageRightProgression() {
        // getItem(0) is the current slide. FINAL leaves the onboarding, PHONEENTRY and OTPENTRY
        // must pass their checks, and any slide that falls through advances by exactly one.
        switch (getItem(0)){
            case FINAL: launchHomeScreen(); finish(); return;
            // Only the length is checked, so any 10 characters pass, while 9 or 11 stop here with
            // a toast.
            case PHONEENTRY: if (txtsimno.getText().length()!=10){Toast.makeText(this,"Enter 10 digit number.",Toast.LENGTH_SHORT).show(); return;}; break;
            case OTPENTRY: if (!(validate_otp())) {return;} break;
        }
        viewPager.setCurrentItem(getItem(1));
    }

    /**
     * Back skips slides that were reached by other routes: from PHONEENTRY (3) it goes to
     * LINKAGECHOICE (1), bypassing the login slide, and from USERNAMES (5) it goes to PHONEENTRY
     * (3), bypassing the OTP slide. On WELCOME it does nothing; elsewhere it steps back one, for
     * example from FINAL (6) to 5.
     */
    private void manageLeftProgresssion() {
        //case 1 : Phone entry to link choice
        if (getItem(0)==PHONEENTRY){ viewPager.setCurrentItem(LINKAGECHOICE);}
        else if (getItem(0)==WELCOME){ return;}
        else if (getItem(0)==USERNAMES){viewPager.setCurrentItem(PHONEENTRY);}
        else viewPager.setCurrentItem(getItem(-1));

    }

    private boolean validate_otp() {
        // Uses contains rather than equals, so the typed text passes whenever the code appears in
        // it; with otp 0042, an entry of 0042 passes and 0043 fails.
        if (!(pinview.getText().toString(). contains(otp))){
            Toast.makeText(this,"OTP does not match. Try again.",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // Every slide shares both buttons, so each selection first restores the defaults (both
            // visible, with Next and Back labels) and then applies only the selected slide's
            // changes.
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(getString(R.string.next));
            btnSkip.setText("Back");
            btnSkip.setVisibility(View.VISIBLE);

            if (position == WELCOME) {
                btnSkip.setVisibility(View.GONE);
            }
            else if (position==LINKAGECHOICE){
                btnNext.setVisibility(View.GONE);
            }else if (position==PHONEENTRY){
                btnNext.setText("OK"); getSimNo();
            }else if (position==OTPENTRY){
                // Each arrival on this slide generates and sends a new code that replaces the
                // previous otp, so a code received on an earlier visit no longer matches.
                VerifyPhone();}
            else if (position==USERNAMES){
                btnNext.setText("Create new account."); btnSkip.setText("Change no.");
            }else if (position==FINAL){
                btnSkip.setVisibility(View.GONE); btnNext.setText("Let's Go");
            }else if (position==LOGINSCREEN){
                btnNext.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Rebuilds one bullet per slide in the container. Both colour arrays are indexed by the
     * current page, so each needs at least as many entries as there are slides; every bullet takes
     * the inactive colour for that page, and the current bullet is then recoloured active.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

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
     * Returns the current slide index plus an offset: 1 gives the next slide and -1 the previous
     * one.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void launchHomeScreen() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Serves the slides from the layouts array. Besides inflating, instantiateItem wires each
     * slide's controls and stores the widgets that activity methods later read. A slide inflated
     * again after being destroyed re-assigns those fields to the new views.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            //On createView, do following

            //1. If view = linkage choice, on Create account clicked, move to account creation page
           if ( position==LINKAGECHOICE){
               RadioGroup radioGroup = view.findViewById(R.id.radioLinkagemode);
               radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(RadioGroup group, int checkedId) {
                       // Choosing an existing account jumps straight to the login slide. Choosing
                       // a new one closes the onboarding and opens RegistrationActivity, and any
                       // exception from that step is swallowed.
                       switch (checkedId){
                           case R.id.radAlreadyhave: viewPager.setCurrentItem(LOGINSCREEN); break;
                           case R.id.radCreatenew: try {Intent intent = new Intent(WelcomeActivity.this,RegistrationActivity.class);
                           finish();
                           startActivity(intent);}catch (Exception ignored){}; break;
                       }
                   }
               });

           }

            //2. Find IDs of required elements for fetching
           if (position==PHONEENTRY){
               txtsimno = view.findViewById(R.id.txtsimno);
           }else if (position==OTPENTRY){
               pinview = view.findViewById(R.id.pinview_mobile_otp);
           }else if (position == LOGINSCREEN){
               pb_login = view.findViewById(R.id.pb_login);
               ConstraintLayout loginlayout = view.findViewById(R.id.loginlayout);

               Button btnLoginWelcome = view.findViewById(R.id.btnlogin_welcome);

               // Hides the keyboard and shows the spinner before the asynchronous login; the
               // listener hides the spinner again whichever way the login ends.
               btnLoginWelcome.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(loginlayout.getWindowToken(), 0);
                       pb_login.setVisibility(View.VISIBLE);

                       TextView txtUser = view.findViewById(R.id.txtusername_welcome);
                       TextView txtPass = view.findViewById(R.id.txtpassword_welcome);

                       Login login = new Login(txtUser.getText().toString(), txtPass.getText().toString(), WelcomeActivity.this, new LoginListener() {
                           @Override
                           public void onLoginComplete(Boolean success, String msg) {
                               if (success) {
                                   viewPager.setCurrentItem(FINAL);
                               } else {
                                   TextView txtview = findViewById(R.id.txtmessage_welcome);
                                   txtview.setText(msg);
                               }
                               pb_login.setVisibility(View.GONE);
                           }
                       });
                       login.AutheticateUser();
                   }
               });

               TextView btnForgot = view.findViewById(R.id.btnForgot);
               btnForgot.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent = new Intent(WelcomeActivity.this,ForgotPasswordActivity.class);
                       startActivity(intent);
                   }
               });



           }

            // The adapter itself must add the slide to the container. The view is returned as the
            // page key, which isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the view frees the slide, but the activity fields keep pointing at the old
            // view until the slide is instantiated again.
            container.removeView(view);
        }

    }

    //Fetch sim number , if permission is granted --OR-- Request for permission
    public void getSimNo(){
        // If phone-state permission is already granted, myTelephony runs at once; otherwise the
        // answer to the request arrives in onRequestPermissionsResult under PERMISSION_READ_STATE.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //If permission has been granted
            myTelephony();
        } else {
            //If permission has not been granted
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_STATE);

        }
    }


    public void myTelephony() {  }

    /**
     * Formats a random value from 0 to 9999 as four digits with leading zeros (42 becomes 0042),
     * stores it in otp and sends it with the typed number through ServerPipe. The server's reply
     * is ignored, so validation compares only against the code kept locally.
     */
    private void VerifyPhone() {
        //1. Getting input phone number
        String phoneno = txtsimno.getText().toString();

        //2. Generating otp
        otp = String.format("%04d", new SecureRandom().nextInt(10000));

        //3. Sending the generated otp to the entered number
        ServerPipe pipe = new ServerPipe(this, "androidC", "phoneno=" + phoneno + "&text=" + otp, true, null);
        pipe.RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
            }
        });
    }

public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode){

            case PERMISSION_READ_STATE:
                // Only the phone-state request code is handled, and only when the first result is
                // a grant; a denial leaves the phone field as the user typed it.
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    myTelephony();
                }
        }
}


    /**
     * Joins the two values with a colon and Base64-encodes the bytes without line breaks, the form
     * HTTP Basic authentication uses; a and b give a:b, which encodes as YTpi.
     */
    private String BasicAuthenticationEncoding(String username, String password){
        String combined = username+":"+password;
        return Base64.encodeToString(combined.getBytes(),Base64.NO_WRAP);
    }

    private boolean CreateAccount() {
        return true;
    }

    private boolean ValidateInstallationDetails(){
        return true;
    }


    
}
