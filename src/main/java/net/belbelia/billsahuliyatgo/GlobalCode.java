/*
 * Holds static helpers shared by the screens: an SDK-level check, a gate on the pay service that
 * combines a name list with the day of the month, a non-cancelable single-button alert, and a date
 * reformatter that falls back to its input.
 */
package net.belbelia.billsahuliyatgo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class GlobalCode {

    public static boolean isAvailableForSDK(int androidSDKInt) {
        // Returns false only for API level 28 (Build.VERSION_CODES.P); every other level returns
        // true.
        if(androidSDKInt == Build.VERSION_CODES.P) return false; // not available on SDK 28
        return true;
    }

    public static boolean isPayServiceAvailable(String username){
        String devList="alex sample tester, samuser";
        // Only a whole name of the comma-separated devList returns true.
        if(Arrays.asList(devList.split(", ")).contains(username)){
            return true;
        }

        // For names not on the list, the day of the month is taken from the device clock in its
        // default time zone. Days 1 to 3 return false, e.g. the 2nd gives false and the 4th gives
        // true.
        String currentDay = (String) DateFormat.format("dd", System.currentTimeMillis());
        Integer cday = Integer.parseInt(currentDay);
        if ( (cday==1) || (cday==2) || (cday==3)) return false;
        return true;
    }

    public static void show_alert(Context c, String title, String message, String bt_text, DialogInterface.OnClickListener listener){
        final AlertDialog alert = new AlertDialog.Builder(c).create();
        alert.setTitle(title);
        alert.setMessage(message);
        // The dialog cannot be cancelled, so it closes only through its single neutral button and
        // the listener passed in.
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL,bt_text,listener);
        alert.show();
    }

    /**
     * Reformats a date string from one pattern to another, e.g. "15-03-2024" read as "dd-MM-yyyy"
     * and written as "MMM" gives "Mar" in the default locale. Any exception in parsing or
     * formatting returns the input unchanged.
     */
    public static String getDatePart( String dateToParse, String fromPattern, String toPattern){

        SimpleDateFormat f = new SimpleDateFormat(fromPattern);
        SimpleDateFormat t = new SimpleDateFormat(toPattern);
        try {
            Date d = f.parse(dateToParse);
            return t.format(d);

        }catch (Exception ex){
            return dateToParse;
        }
    }
}
