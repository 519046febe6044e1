/*
 * Binds a list of keyparameters entries to RecyclerView rows inflated from the keyparameters
 * layout, one row per entry. Each row shows the entry's name and value, a section header only when
 * the entry starts a group, an optional action button and an optional bullet icon. Button taps go
 * to the onlistclick_listener given to the constructor and carry the row's param_name, so the
 * caller decides what each parameter's button does.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProgrammingAdapter extends RecyclerView.Adapter<ProgrammingAdapter.ProgrammingViewHolder> {


    Spinner spinner;

    List<keyparameters> kplist;
    Context context;
    PrefManager prefmanager;

    onlistclick_listener paramclick_listener;

    public ProgrammingAdapter(Context context, List<keyparameters> kplist,onlistclick_listener paramclick_listener) {
        this.context = context;
        this.kplist = kplist;
        prefmanager = new PrefManager(context);
        this.paramclick_listener = paramclick_listener;

    }

    @NonNull

    @Override
    public ProgrammingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyparameters,parent,false);

        return new ProgrammingViewHolder(view,paramclick_listener);
    }

    @Override
    public void onBindViewHolder(final ProgrammingViewHolder vh, final int position) {

        // RecyclerView reuses row views, so both branches set visibility; without the GONE branch
        // a recycled row could keep the header of an earlier group starter.
        if(kplist.get(position).is_group_starter){
            vh.title_holder.setVisibility(View.VISIBLE);
            vh.title_holder.setText(kplist.get(position).title);
        }
        else{
            vh.title_holder.setVisibility(View.GONE);
        }


        vh.txttitle.setText(kplist.get(position).param_name);
        vh.txtdetail.setText(kplist.get(position).param_value);

            // The button shows only when the entry asks for it and names a drawable; a resource id
            // of 0 means no image, so such rows hide the button rather than show an empty one.
            if(kplist.get(position).showbutton && kplist.get(position).buttonimage!=0) {

                vh.button.setVisibility(View.VISIBLE);
                vh.button.setBackground(context.getResources().getDrawable(kplist.get(position).buttonimage));
             }
            else
                vh.button.setVisibility(View.GONE);


        // Only a nonzero iconimage replaces the bullet background; with 0 the row keeps whatever
        // background it already had.
        if(kplist.get(position).iconimage!=0){
                vh.bullet_image.setBackground(context.getResources().getDrawable(kplist.get(position).iconimage));
        }

            // A new listener is set on every bind, so a reused view reports the entry now shown at
            // this position, not the one it was first bound to.
            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vh.paramclick_listener.onclick(kplist.get(position).param_name);
                }
            });

    }

    @Override
    public int getItemCount() {
        return kplist.size();
    }



    /**
     * Looks up the row's child views once per inflated layout so binding avoids repeated
     * findViewById calls, and keeps the click listener for onBindViewHolder.
     */
    public class ProgrammingViewHolder extends RecyclerView.ViewHolder {
        TextView title_holder, txttitle,txtdetail;
        ImageView bullet_image;
        Button button;

        onlistclick_listener paramclick_listener;

        public ProgrammingViewHolder(@NonNull View itemView, onlistclick_listener paramclick_listener) {

            super(itemView);

            title_holder = itemView.findViewById(R.id.title_holder);

            txttitle = itemView.findViewById(R.id.keyparam_name);
            txtdetail = itemView.findViewById(R.id.keyparam_value);
            button = itemView.findViewById(R.id.btn_action);
            bullet_image = itemView.findViewById(R.id.bulletimage);

            this.paramclick_listener = paramclick_listener;

        }
    }
}
