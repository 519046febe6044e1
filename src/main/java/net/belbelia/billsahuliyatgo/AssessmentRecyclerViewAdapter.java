/*
 * Binds assessment rows to list cells. Each AssessmentItem's numeric strings are parsed as floats
 * and shown with two decimals, with money values prefixed by the R.string.Rs text. The list shown
 * is the caller's own list, held by reference. Every row gets the same click listener supplied by
 * the caller, which works out the row from the clicked view.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link AssessmentContent.AssessmentItem}.
 */
public class AssessmentRecyclerViewAdapter extends RecyclerView.Adapter<AssessmentRecyclerViewAdapter.ViewHolder> {

    private final List<AssessmentContent.AssessmentItem> mValues;
    private final AssessmentFragment.OnListFragmentInteractionListener mListener;
    private final View.OnClickListener rowClickListener;
    Context context;

    public AssessmentRecyclerViewAdapter(Context context, List<AssessmentContent.AssessmentItem> items, AssessmentFragment.OnListFragmentInteractionListener listener, View.OnClickListener rowClickListener) {
        this.context = context;
        mValues = items;
        mListener = listener;
        this.rowClickListener = rowClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assessment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any parse failure, such as a non-numeric amount, skips the rest of this row's binding; a
        // recycled cell then keeps whatever it last showed in the later fields, and a fresh cell
        // stays blank and unclickable.
        try {
        // For example totalbill "1234.5" becomes "Amount " followed by the Rs string and
        // "1234.50".
        holder.mtotalbill.setText("Amount " + String.format(Rupees() + "%.2f", Float.parseFloat(mValues.get(position).totalbill)));
        holder.munitsconsumed.setText(String.format("Units %.2f",Float.parseFloat(mValues.get(position).unitsconsumed)));
        holder.mbillmonth.setText(mValues.get(position).billmonth);
        holder.mopeningbal.setText(String.format(Rupees()+"%.2f",Float.parseFloat(mValues.get(position).openingbal)));
        holder.mcuramount.setText(String.format(Rupees()+"%.2f",Float.parseFloat(mValues.get(position).curamount)));
        holder.mpayment.setText("Paid " + String.format(Rupees() + "%.2f", Float.parseFloat(mValues.get(position).payment)));
        // The click is set on the row layout, which is the view the fragment's listener searches
        // for the month label.
        holder.assessmentRowLayout.setOnClickListener(rowClickListener);
        } catch (Exception ex){

        }
    }
    /**
     * Looked up on every call, so context has to stay non-null for as long as the adapter binds
     * rows.
     */
    private String Rupees(){
        return context.getString(R.string.Rs);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mbillmonth;
        TextView munitsconsumed;
        TextView mopeningbal;
        TextView mcuramount;
        TextView mtotalbill;
        TextView mpayment;
        ConstraintLayout assessmentRowLayout;

        public ViewHolder(View view) {
            super(view);
            mbillmonth = view.findViewById(R.id.billmonthname);
            munitsconsumed = view.findViewById(R.id.unitsconsumed);
            mopeningbal = view.findViewById(R.id.openingbalance);
            mcuramount = view.findViewById(R.id.currentamount);
            mtotalbill = view.findViewById(R.id.amount);
            mpayment = view.findViewById(R.id.amountpaid);
            assessmentRowLayout = view.findViewById(R.id.assessmentRowLayout);
        }


    }
}
