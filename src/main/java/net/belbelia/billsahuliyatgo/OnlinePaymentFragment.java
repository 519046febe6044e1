/*
 * Loads the consumer's payment history for the stored consumer code and shows it in the
 * RecyclerView that is this fragment's layout. onCreateView builds a ServerPipe request against
 * androidC with a dailypayment_consumercode query, runs it with the host activity's progress bar,
 * and returns the empty list at once. The callback parses the reply as a JSON array and hands it
 * whole to OnlinePaymentRecyclerViewAdapter.
 */
package net.belbelia.billsahuliyatgo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment listing the consumer's online payments.
 */
public class OnlinePaymentFragment extends Fragment{

 public OnlinePaymentFragment(){

     //Required Empty constructor

 }

    @SuppressWarnings("unused")
    public static OnlinePaymentFragment newInstance(String param1, String param2) {
       return new OnlinePaymentFragment();
    }//newinstance

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }//oncreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_payment, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) view;

            // Taken from the host activity's layout, so progress shows outside this fragment.
            ProgressBar pd = getActivity().findViewById(R.id.pb_tasks);

            PrefManager prefManager = new PrefManager(getActivity());
            String consumercode = prefManager.GetPreference(prefManager.PREF_CONSUMERCODE);

            ServerPipe serverPipe = new ServerPipe(
                    getContext(),
                    "androidC",
                    "dailypayment_consumercode="+consumercode,
                    true,
                    pd
            );

            serverPipe.RunRequest(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // Skips the reply once the fragment is detached, when getActivity and
                    // getContext would give null.
                    if (!isAdded()) return;
                    if (e == null && result!=null) {
                    try {
                        // The reply must be a top-level JSON array; an object or other text throws
                        // and shows the error toast instead. An empty array gives an empty list.
                        JSONArray OnlinePayments = new JSONArray(result);
                        recyclerView.setAdapter(new OnlinePaymentRecyclerViewAdapter(getActivity(),OnlinePayments));



                    } catch (JSONException ex) {
                        Toast.makeText(getContext(),"Something went wrong. Try again or call 18001807666.",Toast.LENGTH_SHORT).show();
                    }

                } else
                    {
                        // Reached on a failed request or a null body.
                        Toast.makeText(getContext(),"Poor Connectivity. Try again later.",Toast.LENGTH_SHORT).show();
                    }
            } }); //ServerPipe
        } // if instance

        return view;

    }//oncreateview
}//fragment
