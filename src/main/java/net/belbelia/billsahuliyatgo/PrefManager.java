/*
 * Wraps the private SharedPreferences file BSPrefs with typed save and read helpers keyed by the
 * PREF_ constants. Every save commits at once through one editor held per instance. Reads give an
 * empty string or -1 when a key is absent. A static template of home-screen widgets is also kept
 * here; getHomeScreenWidgets fills each template entry with its saved value and returns the
 * entries that have one.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefManager {

    public static final String BSPREFS = "BSPrefs";

    // Shared Preferences
    public static final String PREF_AU = "APIU";
    public static final String PREF_AP = "APIP";

    public static final String PREF_TOKEN = "Firebase Token";
    public static final String PREF_PASS = "Password";
    public static final String PREF_USERNAME = "username";
    public static final String PREF_CONSUMERCODE = "consumer id";
    public static final String PREF_CONSUMERNAME = "consumer name";
    public static final String PREF_MOBILE = "consumer mobile";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_ACCOUNTMOBILE = "account Mobile";
    public static final String PREF_INSTALLTIONNO = "installation no";
    public static final String PREF_CHANGEREQUEST = "change Request";
    public static final String PREF_ISTOKENLOGGED = "is token logged";

    Context _context;
    int PRIVATE_MODE =0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Each instance opens the same file, so values saved through one instance are read by all the
     * others. The editor is taken once and reused by every save and clear.
     */
    public PrefManager(Context context) {
        _context = context;
        pref = context.getSharedPreferences(BSPREFS, context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void savePreference(String key, String info) {
        editor.putString(key,info);
        // commit writes synchronously before returning, so a following read sees the value; its
        // success flag is not checked.
        editor.commit();
    }

    public void savePreference(String key, Boolean info) {
        editor.putBoolean(key,info);
        editor.commit();
    }

    public void savePreference(String key, int info) {
        editor.putInt(key,info);
        editor.commit();
    }


    public boolean isLoggedin() {
        // Reads a key that none of the PREF_ constants names; it stays false until something saves
        // true under isloggedin.
        return pref.getBoolean("isloggedin",false);
    }

    public String GetPreference(String key) {
        // An absent key and a key saved as an empty string both give an empty string, so callers
        // cannot tell them apart.
        return pref.getString(key,"");
    }

    public int GetPreference_int(String key) {
        // Returns -1 for an absent key, which cannot be told apart from a stored -1.
        return pref.getInt(key,-1);
    }

    public void ClearPrefrences() {
        // Removes every key in the file, including the token and the login flag, then commits.
        editor.clear();
        editor.commit();
    }

    public String GetPreferredMobile() {
        // Prefers the consumer mobile and falls back to the account mobile when the consumer
        // mobile is empty. Gives an empty string when neither is saved.
        if (!pref.getString(PREF_MOBILE,"").isEmpty())
            return pref.getString(PREF_MOBILE,"");
        else
            return pref.getString(PREF_ACCOUNTMOBILE,"");
    }

    /**
     * The keyparameters objects here are created once and shared across all PrefManager instances.
     * getHomeScreenWidgets writes into their param_value, so each holds the value from the last
     * call. Their order sets the order of the returned list: consumer code, name, installation
     * number, consumer mobile, account mobile, email.
     */
    static final List<keyparameters> homewidgets = new ArrayList<keyparameters>(
            new ArrayList<keyparameters>(
                    Arrays.asList(
                            new keyparameters[] {

                                    new keyparameters(
                                            PrefManager.PREF_CONSUMERCODE,
                                            "",
                                            true,
                                            "consumer details",
                                            R.drawable.ic_white_consumer_code,
                                            true,
                                            R.drawable.ic_add_blue_24dp
                                   ),


                                    new keyparameters(
                                            PrefManager.PREF_CONSUMERNAME,
                                            "",
                                            false,
                                            "",
                                            R.drawable.ic_white_consumer_name,
                                            false,
                                            0
                                    ),

                                    new keyparameters(
                                            PrefManager.PREF_INSTALLTIONNO,
                                            "",
                                            false,
                                            "",
                                            R.drawable.ic_white_installation_no,
                                            false,
                                            0
                                    ),

                                    new keyparameters(
                                            PrefManager.PREF_MOBILE,
                                            "",
                                            false,
                                            "",
                                            R.drawable.ic_white_mobile,
                                            true,
                                            R.drawable.ic_edit_darkgray_24dp
                                    ),

                                    new keyparameters(
                                            PrefManager.PREF_ACCOUNTMOBILE,
                                            "",
                                            true,
                                            "account details",
                                            R.drawable.ic_white_mobile,
                                            false,
                                            R.drawable.ic_edit_darkgray_24dp
                                    ),

                                    new keyparameters(
                                            PrefManager.PREF_EMAIL,
                                            "",
                                            false,
                                            "",
                                            R.drawable.ic_white_email,
                                            false,
                                            0
                                    )

                            }
                    )
            )
    );


    static final String[][] homescreen_widget_list = {
            {PrefManager.PREF_CONSUMERCODE,"1"},
            {PrefManager.PREF_CONSUMERNAME,"0"},
            {PrefManager.PREF_MOBILE,"0"},
            {PrefManager.PREF_EMAIL,"0"},
            {PrefManager.PREF_INSTALLTIONNO,"0"}
      };



    public List<keyparameters> getHomeScreenWidgets() {
        List<keyparameters> hs_widgets = new ArrayList<keyparameters>();
        // get preferences
        for(keyparameters hs_widget : homewidgets) {
                // Writes the fresh value into the shared template object, so the returned list
                // holds the same objects as homewidgets rather than copies.
                hs_widget.param_value = GetPreference(hs_widget.param_name);
                // Keys with no saved value are left out. For example, with only consumer code and
                // email saved, two entries come back in that order.
                if (!"".equals(hs_widget.param_value))
                    hs_widgets.add(hs_widget);
        }
     return  hs_widgets;
    }


}
