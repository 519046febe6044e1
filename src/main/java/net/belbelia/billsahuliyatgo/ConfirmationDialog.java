/*
 * Builds and shows a two-button AlertDialog from text given at construction. The title defaults to
 * "Are you sure?" unless the five-argument constructor supplies one. ShowDialog wires the caller's
 * two listeners to the buttons and shows the dialog at once.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ConfirmationDialog {
    Context context;
    String message;
    String title="Are you sure?";
    String positive_button_text;
    String negative_button_text;

    public ConfirmationDialog (Context context, String message, String positive_button_text, String negative_button_text){
        this.context = context;
        this.message = message;
        this.positive_button_text = positive_button_text;
        this.negative_button_text = negative_button_text;
    }

    public ConfirmationDialog (Context context, String message, String positive_button_text, String negative_button_text, String title){
        this.context = context;
        this.message = message;
        this.title = title;
        this.positive_button_text = positive_button_text;
        this.negative_button_text = negative_button_text;
    }

    /**
     * A null listener leaves that button simply dismissing the dialog with no further action.
     */
    public void ShowDialog(DialogInterface.OnClickListener positive,DialogInterface.OnClickListener negative){
        AlertDialog dialog = create_dialog(positive, negative);
        dialog.show();
    }

    private AlertDialog create_dialog(DialogInterface.OnClickListener positive,DialogInterface.OnClickListener negative){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(positive_button_text, positive)
                .setNegativeButton(negative_button_text, negative)
                .setTitle(title);
        return builder.create();
    }
}
