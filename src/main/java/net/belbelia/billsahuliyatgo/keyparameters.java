/*
 * Plain holder for one parameter row: a name and a value plus display details (title, icon,
 * optional button image, and whether the row starts a group). The constructor copies each argument
 * into its field, storing _key as param_name.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;

public class keyparameters {
    String param_name;
    String param_value;
    boolean is_group_starter;
    String title;
    int iconimage;
    boolean showbutton;
    int buttonimage;

    public keyparameters(String _key, String value, boolean is_group_starter, String title , int iconimage, boolean showbutton, int buttonimage) {
        this.param_name = _key;
        this.param_value = value;
        this.is_group_starter = is_group_starter;
        this.title=title;
        this.iconimage=iconimage;
        this.showbutton=showbutton;
        this.buttonimage=buttonimage;
    }

    void keyparameters(Context context){

    }

}
