/*
 * Binds a JSON array of payment records to rows of the onlinepayments_layout view, one row per
 * array element. Each row shows the Date, the Amount after the rupee sign from resources, and a
 * readable label derived from the Type code.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays a list of online payments.
 */
public class OnlinePaymentRecyclerViewAdapter extends RecyclerView.Adapter<OnlinePaymentRecyclerViewAdapter.ViewHolder> {

   /**
    * Held by reference and read by both getItemCount and binding, so changes to it must be
    * followed by a notify call on the adapter.
    */
   JSONArray payments;
   Context context;

    public OnlinePaymentRecyclerViewAdapter(Context context, JSONArray payments) {
        this.payments = payments;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.onlinepayments_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Each element must be an object with Date, Amount and Type keys. A missing key throws
            // and is only logged, and the remaining text views of the recycled holder keep what
            // they showed before.
            JSONObject jobj = payments.getJSONObject(position);
            holder.txtMonth.setText(jobj.getString("Date"));
            holder.txtAmount.setText(Rupees() + jobj.getString("Amount"));
            String paymenttype;
            // Maps known Type codes to labels, and the three BS_ codes share one label. Any other
            // code is shown as it is: Type EBANK shows JKBank Website Payment, while a code like
            // CHEQUE would show CHEQUE.
            switch (jobj.getString("Type")) {
                case "BBPS":
                    paymenttype = "BBPS Payment";
                    break;
                case "POS":
                    paymenttype = "POS Payment";
                    break;
                case "MBANK":
                    paymenttype = "MPay Payment";
                    break;
                case "EBANK":
                    paymenttype = "JKBank Website Payment";
                    break;
                case "COUNTER":
                    paymenttype = "Counter Payment";
                    break;

                case "BS_EBANK":
                case "BS_BILLDESK":
                case "BS_PAYU":
                    paymenttype = "BS Web Payment";
                    break;
                default:
                    paymenttype = jobj.getString("Type");
            }
            holder.txtType.setText(paymenttype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String Rupees() {
        // Reads the rupee sign from the Rs string resource on each call, so every bound row
        // fetches it again.
        return context.getString(R.string.Rs);
    }

    @Override
    public int getItemCount()
    {
       return payments.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMonth;
        TextView txtAmount;
        TextView txtType;

        public ViewHolder(View view) {
            super(view);
            txtMonth = view.findViewById(R.id.txtmonth);
            txtAmount = view.findViewById(R.id.txtamount);
            txtType = view.findViewById(R.id.txttype);

        }

    }
}
