/*
 * Lets the user change the account mobile number across two pages: number entry, then one-time
 * code entry. VerifyMobile checks the number, makes a random four-digit code and asks the server
 * to send it by SMS; when the reply contains "true" the pager moves to the code page. The Next
 * button, shown only on that page, compares the typed code with the stored one and on a match
 * saves the number under the "account Mobile" preference. The pager adapter captures each page's
 * widgets into fields as it instantiates the page, and the click handlers rely on those fields.
 */
package net.belbelia.billsahuliyatgo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chaos.view.PinView;
import com.koushikdutta.async.future.FutureCallback;

import java.security.SecureRandom;

public class ChangeMobileActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    TextView txtsimno;
    Button btn_verifyphone;
    final int MOBILE_ENTRY = 0;
    final int MOBILE_OTP  = 1;
    /**
     * Holds the last generated code; only VerifyMobile sets it, so the code page compares against
     * the most recent request.
     */
    String phone_otp;
    private PinView mobile_pinview;
    ProgressBar pb_phone_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the system bars on Lollipop and later, so the layout itself
        // has to leave room for them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_change_mobile);
        prefManager = new PrefManager(this);


        viewPager = findViewById(R.id.view_pager_changemobile);
        dotsLayout = findViewById(R.id.layoutDots_reg);
        btnSkip = findViewById(R.id.btn_skip_reg);
        btnNext = findViewById(R.id.btn_next_reg);
        pb_phone_entry = findViewById(R.id.pb_changemobile);
        // Button listeners are attached before the adapter exists; they only touch the pager when
        // clicked.
        btnleft_onclick();
        btnright_onclick();

        // layouts of the slides
        layouts = new int[]{
                R.layout.slide_change_mobile,
                R.layout.slide_phone_otp};

        //view page adapter
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // onPageSelected does not fire for the first page shown, which is why instantiateItem also
        // hides Next for page 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                switch (position){
                    case MOBILE_ENTRY:
                        btnSkip.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                        break;
                    case MOBILE_OTP:
                        btnSkip.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    private void VerifyMobile(View v){
        // Only the length is checked: the entry must be exactly 10 characters.
        if (txtsimno.getText().length()!=10)
        {
            Toast.makeText(this,"Enter 10 digit number.", Toast.LENGTH_SHORT).show();
        } else {
            String phoneno = txtsimno.getText().toString();
            // nextInt(10000) gives 0 to 9999 and %04d pads to four digits, so 42 becomes "0042".
            phone_otp = String.format("%04d", (new SecureRandom()).nextInt(10000));
            // The code travels to the server inside the request text and is also kept locally in
            // phone_otp for the later comparison.
            new ServerPipe(this,"androidC", "phoneno="+phoneno+"&text=Your OTP for changing the mobile number is "+phone_otp, true, pb_phone_entry)
                    .RunRequest(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A transport error, a reply without "true", and a reply containing
                            // "true" each lead to a different outcome; the pager advances only on
                            // the last.
                            if(e==null){
                                if (result.contains("true")) {
                                    viewPager.setCurrentItem(MOBILE_OTP);
                                } else{
                                    Toast.makeText(ChangeMobileActivity.this,"SMS could not be sent. You can try later.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ChangeMobileActivity.this,"Something went wrong. Try again later." , Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }
    }
    /**
     * Returns the current page plus an offset, so getItem(0) is the current page and getItem(-1)
     * the previous one.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }
    private void btnleft_onclick(){
        btnSkip.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        // on the first page go back to the account screen
                        int current = getItem(0);
                        // From the code page this steps back to number entry; from the entry page
                        // the activity finishes and opens MyAccount.
                        if (current != MOBILE_ENTRY) {
                            // move to previous screen
                            viewPager.setCurrentItem(getItem(-1));
                        } else {
                            Intent i = new Intent(ChangeMobileActivity.this, MyAccount.class);

                            finish();

                            startActivity(i);
                        }

            }
        });
    }
    private void btnright_onclick(){
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        int current = getItem(0);
                        // Next does nothing on the entry page, where it is also hidden.
                        if (current == MOBILE_OTP){
                            if (validate_phone_otp()){
                                // The number saved is whatever is in the entry field now, which
                                // may have been edited after the code was sent.
                                prefManager.savePreference("account Mobile", txtsimno.getText().toString());
                                GlobalCode.show_alert(ChangeMobileActivity.this, "Success", "Your account mobile has been changed.", "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        ChangeMobileActivity.this.finish();
                                    }
                                });
                            }
                        }


                    }
        });
    }
    private void launchHomeScreen() {
        startActivity(new Intent(ChangeMobileActivity.this, MainActivity.class));
        finish();
    }
    private boolean validate_phone_otp(){
        // The check passes when the typed pin text contains the stored code.
        if (mobile_pinview.getText().toString().contains(phone_otp)){
            return true;
        } else{
            Toast.makeText(this, "OTP does not match. Try again.", Toast.LENGTH_SHORT).show();
            return false;
        }

    }
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // ViewPager builds the current page and its neighbour, so with two pages both are
            // normally instantiated up front and these fields are set before either button handler
            // needs them.
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            switch (position) {
                case MOBILE_ENTRY:
                    btnNext.setVisibility(View.GONE);
                    txtsimno = view.findViewById(R.id.txtsimno);
                    btn_verifyphone = view.findViewById(R.id.btnVerifyPhone);
                    btn_verifyphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VerifyMobile(v);
                        }
                    });
                    break;
                case MOBILE_OTP:
                    mobile_pinview = view.findViewById(R.id.pinview_mobile_otp);
                    break;

            }
            // The pager needs the view added to the container here and returned as the key that
            // isViewFromObject compares by identity.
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
            // Removing the view does not clear fields such as txtsimno, which keep pointing at the
            // removed page's widgets until the page is built again.
            View view = (View) object;
            container.removeView(view);
        }
    }
}
