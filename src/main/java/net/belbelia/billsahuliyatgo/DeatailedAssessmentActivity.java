/*
 * Shows one month's bill for the consumer id stored in preferences. The launching intent supplies
 * the starting month, year and bill-date label. NextBill and PreviousBill step the shared blmonth,
 * blyear and billdate fields together and then call ShowBill again, so the screen always asks for
 * the month those fields name. ShowBill's callback either fills every text view and hides
 * dataMask, or blanks them and shows dataMask with a toast.
 */
package net.belbelia.billsahuliyatgo;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeatailedAssessmentActivity extends AppCompatActivity {

    TextView txtconsumerid, txtName, txtbilldate, txtFlatRate, txtCloseRead;
    TextView txtUsage, txtOpenBal, txtThisBill, txtTotalBill, txtPaid, txtSancLoad, txtScheduleName, txtMeterSerial;
    TextView dataMask;
    /**
     * blmonth and blyear are the month and year sent to the server, and billdate is the label
     * shown for them; the three must move together. After a step, blmonth is zero-padded, e.g.
     * month 3 becomes "03".
     */
    String blmonth, blyear, billdate;

    PrefManager prefManager;
    ProgressBar pb_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deatailed_assessment);
        prefManager = new PrefManager(this);

        // dataMask is hidden only after a successful load and shown on every failure path.
        dataMask = findViewById(R.id.dataMask);
        pb_ad = findViewById(R.id.pb_ad);

        // Missing extras leave these fields null, which makes NextBill and PreviousBill return
        // without doing anything.
        blmonth = getIntent().getStringExtra("blmonth");
        blyear = getIntent().getStringExtra("blyear");
        billdate = getIntent().getStringExtra("billdate");

        txtbilldate = findViewById(R.id.txtbilldate);
        txtconsumerid = findViewById(R.id.txtConsumerID);
        txtName = findViewById(R.id.txtName);
        txtFlatRate = findViewById(R.id.txtIsFlat);
        txtCloseRead = findViewById(R.id.txtLastReading);
        txtUsage= findViewById(R.id.txtUsage);
        txtOpenBal = findViewById(R.id.txtOpeningBal);
        txtThisBill = findViewById(R.id.txtThisMonthBill);
        txtTotalBill = findViewById(R.id.txtTotalOutstanding);
        txtPaid = findViewById(R.id.txtPaid);
        txtSancLoad= findViewById(R.id.txtSancLoad);
        txtScheduleName = findViewById(R.id.txtRateSchedule);
        txtMeterSerial = findViewById(R.id.txtMeterSerial);

        // The first fetch runs only after every view is bound, because the callback writes into
        // all of them.
        ShowBill(blmonth, blyear);
    }

    public void NextBill(View v){

        // Three guards reject a null value, the literal text "null" and an empty string; a value
        // that is present but not numeric still makes parseInt throw.
        if( (blmonth==null) || (blyear==null)) return;

        // matches is a whole-string regex test, so only a value that is exactly "null" is rejected
        // here.
        if ((blmonth.matches("null")) || (blyear.matches("null"))) return;

        if((blmonth.isEmpty()) || (blyear.isEmpty())) return;
        Integer imonth = Integer.parseInt(blmonth);
        Integer iyear = Integer.parseInt(blyear);

        // December wraps into the next year, e.g. "12"/"2023" becomes "01"/"2024"; any other month
        // just increments, e.g. "05" becomes "06". The year is written with %d, so it is not
        // padded.
        if(imonth==12){
            blmonth="01";
            blyear=String.format("%d",iyear+1);
        }else{
            imonth++;
            blmonth=String.format("%02d",imonth);
        }

        // The label is advanced separately from month and year. If it cannot be parsed, AddMonth
        // returns it unchanged while the month and year still move.
        billdate = AddMonth(billdate);

        ShowBill(blmonth, blyear);
    }

    public void PreviousBill(View v){
        if( (blmonth==null) || (blyear==null)) return;

        if ((blmonth.matches("null")) || (blyear.matches("null"))) return;

        if((blmonth.isEmpty()) || (blyear.isEmpty())) return;

        Integer imonth = Integer.parseInt(blmonth);
        Integer iyear = Integer.parseInt(blyear);

        // January wraps back into the previous year, e.g. "01"/"2024" becomes "12"/"2023"; any
        // other month decrements and is zero-padded again.
        if(imonth==1){
            blmonth="12";
            blyear=String.format("%d",iyear-1);
        }else{
            imonth--;
            blmonth=String.format("%02d",imonth);
        }

        // SubMonth moves the label back in step with the month, so the header matches the month
        // requested.
        billdate = SubMonth(billdate);


        ShowBill(blmonth, blyear);
    }

    /**
     * Expects a "MMM-yyyy" label and moves it a month on, so "Jan-2024" becomes "Feb-2024". The
     * month name is read in the device's default locale. If parsing fails, the input is returned
     * unchanged, and a missing label stays null.
     */
    private String AddMonth(String date){
        if (date == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy");
        try {
            Date d = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // Calendar.add carries into the year, so "Dec-2023" becomes "Jan-2024".
            c.add(Calendar.MONTH, 1);
            date = sdf.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;

    }

    /**
     * Mirrors AddMonth in the other direction, e.g. "Jan-2024" becomes "Dec-2023", using the same
     * default-locale month names. A label that fails to parse comes back unchanged, and null stays
     * null.
     */
    private String SubMonth(String date){
        if (date == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy");
        try {
            Date d = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.add(Calendar.MONTH, -1);
            date = sdf.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;

    }

    public void GoBack(View v){
        finish();
    }

    private void ShowBill(String month, String year){
        // The form body joins the stored consumer id with the given month and year without
        // URL-encoding them.
        String server_data="consumercode="+prefManager.GetPreference("consumer id")+"&month="+month+"&year="+year;
        new ServerPipe(this, "androidC", server_data, true, pb_ad).RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                    try {
                        JSONObject server_response = new JSONObject(result);
                        String server_message = server_response.getString("message");
                        // The label is set before the message is checked, so a month with no data
                        // still shows the date the user stepped to.
                        txtbilldate.setText(billdate);

                        // Only a message that is exactly "SUCCESS" counts, because matches tests
                        // the whole string.
                        if (server_message.matches("SUCCESS")) {
                            txtconsumerid.setText(server_response.getString("Consumer_ID"));
                            txtName.setText(server_response.getString("Name"));
                            // A Flat_Rate of "0" shows No; any other value, such as "1", shows
                            // Yes.
                            if (server_response.getString("Flat_Rate").matches("0")) {
                                txtFlatRate.setText("No");
                            } else {
                                txtFlatRate.setText("Yes");
                            }
                            txtCloseRead.setText(server_response.getString("Close_Meter_Read"));
                            txtUsage.setText(server_response.getString("Usage"));
                            // Each amount is parsed as a float and shown with two decimals after
                            // the currency prefix, e.g. "1234.5" becomes prefix + "1234.50".
                            txtOpenBal.setText(String.format(getString(R.string.Rs) + "%.2f", Float.parseFloat(server_response.getString("Opening_Balance"))));
                            txtThisBill.setText(String.format(getString(R.string.Rs) + "%.2f", Float.parseFloat(server_response.getString("Current_Charges"))));
                            txtTotalBill.setText(String.format(getString(R.string.Rs) + "%.2f", Float.parseFloat(server_response.getString("Total_Bill"))));
                            txtPaid.setText(String.format(getString(R.string.Rs) + "%.2f", Float.parseFloat(server_response.getString("Amount_Paid"))));
                            txtSancLoad.setText(server_response.getString("Sanction_Load"));
                            txtScheduleName.setText(server_response.getString("Schedule_Name"));
                            txtMeterSerial.setText(server_response.getString("Meter_Serial"));

                            dataMask.setVisibility(View.GONE);
                        } else {
                            txtconsumerid.setText("");
                            txtName.setText("");
                            txtFlatRate.setText("");
                            txtCloseRead.setText("");
                            txtUsage.setText("");
                            txtOpenBal.setText("");
                            txtThisBill.setText("");
                            txtTotalBill.setText("");
                            txtPaid.setText("");
                            txtSancLoad.setText("");
                            txtScheduleName.setText("");
                            txtMeterSerial.setText("");
                            dataMask.setVisibility(View.VISIBLE);

                            Toast.makeText(DeatailedAssessmentActivity.this, "BILL DATA NOT AVAILABLE FOR DISPLAY", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        dataMask.setVisibility(View.VISIBLE);
                        Toast.makeText(DeatailedAssessmentActivity.this, "Something went wrong in execution.", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                }else{
                    dataMask.setVisibility(View.VISIBLE);
                    Toast.makeText(DeatailedAssessmentActivity.this, "Server cannot be read. Try again or call our customer care 18005550100.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
