/*
 * Fetches the consumer's record for the stored consumer code and shows each of its fields as a row
 * in the RecyclerView that forms this fragment's layout. onCreateView inflates the layout, starts
 * the request through ServerPipe with the host activity's progress bar, and returns the still
 * empty list at once. The callback later parses the JSON object, turns every key-value pair into a
 * keyparameters row with an icon from get_icon_id, and attaches a ProgrammingAdapter. Row clicks
 * go to an empty listener.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment listing the consumer's connection details.
 */
public class MyConnectionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    // Looks up the white icon drawable for a parameter name
    private int get_icon_id(String param_prefix) {
        // Resolves a drawable named ic_white_ plus the prefix at run time. getIdentifier returns 0
        // when no such drawable exists, and in that case the method falls back to the rupee icon.
        // Any exception, for example when no activity is attached, gets the same fallback.
        // Example: the caller lowercases the key Consumer_Code to consumer_code, which looks up
        // ic_white_consumer_code.
        try {
            int id = getActivity().getResources().getIdentifier("ic_white_" + param_prefix, "drawable", "net.belbelia.billsahuliyatgo");
            return id != 0 ? id : R.drawable.ic_rupee_indian;
        }
        catch (Exception e) {

            return R.drawable.ic_rupee_indian;
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyConnectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_connection, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;

            // The progress bar is looked up in the host activity's layout, not in this fragment's
            // view, so progress shows there while the request runs.
            ProgressBar pd = getActivity().findViewById(R.id.pb_tasks);

            PrefManager prefManager = new PrefManager(context);
            // An unsaved consumer code comes back as an empty string and is still sent.
            String consumercode = prefManager.GetPreference(prefManager.PREF_CONSUMERCODE);
            ServerPipe serverPipe = new ServerPipe();
            serverPipe.GetConsumerData(getActivity(), consumercode, pd, new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // The reply can arrive after the fragment has been detached; returning here
                    // keeps getActivity and the view from being used then.
                    if (!isAdded()) return;
                    if (e == null && result!=null) {

                        String param_name;
                        String param_value;

                        try {
                            JSONObject jsonconsumer = new JSONObject(result);
                            // Only a reply whose Message value contains SUCCESS fills the list.
                            // Any other reply leaves the list empty with no notice, and a missing
                            // Message key throws JSONException into the catch below.
                            if (jsonconsumer.getString("Message").contains("SUCCESS")) {
                                List<keyparameters> consumers = new ArrayList<keyparameters>();
                                // names lists every key, so the Message field itself also becomes
                                // a row.
                                JSONArray jsonArray = jsonconsumer.names();
                                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                    param_name = jsonArray.getString(i);
                                    param_value = jsonconsumer.getString(param_name);
                                    // Underscores become spaces for display only, while the icon
                                    // lookup uses the original key lowercased. A key
                                    // Installation_No would show as Installation No and look for
                                    // ic_white_installation_no.
                                    consumers.add(
                                            new keyparameters(
                                                    param_name.replace("_", " "),
                                                    param_value,
                                                    false,
                                                    "",
                                                    get_icon_id(param_name.toLowerCase()),
                                                    false,
                                                    0
                                            )
                                    );

                                }
                                ProgrammingAdapter programmingAdapter = new ProgrammingAdapter(getActivity(), consumers, new onlistclick_listener() {
                                   @Override
                                    public void onclick(String param_name) {


                                    }
                                });
                                recyclerView.setAdapter(programmingAdapter);
                            }


                        } catch (JSONException ex) {
                            // A malformed reply is only logged, so the user sees an empty list
                            // with no message.
                            ex.printStackTrace();
                        }

                    }
                    else {
                       // Reached when the request failed or returned no body; it uses the view's
                       // context captured before the request.
                       Toast.makeText(context,"Poor Connectivity. Try again later.",Toast.LENGTH_SHORT).show();

                    } // e==null
                }
            });

             } // view is recycler view


        return view;
    }
}
