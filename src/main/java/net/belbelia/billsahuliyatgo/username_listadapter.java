/*
 * Shows each string in a JSON array as a checkbox row in a RecyclerView and reports a name to the
 * listener when its box is checked.
 */
package net.belbelia.billsahuliyatgo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

public class username_listadapter extends RecyclerView.Adapter<username_listadapter.username_listviewholder> {
    JSONArray usernames;
    UsernameSelectedListener mListener;

    public username_listadapter(JSONArray namelist,UsernameSelectedListener listener){
        this.usernames = namelist;
        mListener = listener;
    }

    @NonNull
    @Override
    public username_listviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usernamelist, parent, false);
        return new username_listviewholder(view,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull username_listviewholder holder, int position) {
        CheckBox checkBox = holder.checkBox;
        // Holders are recycled, so the check is cleared before binding; otherwise a reused row
        // would show another name's tick. A JSONException on an entry leaves the text from the
        // row's previous use.
        checkBox.setChecked(false);
        try {
            checkBox.setText(usernames.getString(position));
        }catch (JSONException e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return usernames.length();
    }

    public class username_listviewholder extends RecyclerView.ViewHolder{
        CheckBox checkBox;

        public username_listviewholder(@NonNull final View itemView,final UsernameSelectedListener mListener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click has already toggled the box, so isChecked gives the new state:
                    // checking reports the row's text, and unchecking reports nothing. Other
                    // checked rows are not cleared.
                    if (checkBox.isChecked()) mListener.onUsernameSelected(checkBox.getText().toString());
                }
            });

        }
    }
}
