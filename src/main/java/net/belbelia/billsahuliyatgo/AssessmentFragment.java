/*
 * Shows the consumer's assessment history as a list and opens a detail screen for the tapped bill
 * month. onCreateView reads the stored consumer id and starts the server fetch through
 * AssessmentContent. It sets the RecyclerView adapter only in the completion callback, passing the
 * same ITEMS list the fetch filled. A row tap reads the month label from that row, splits it into
 * month and year with getDatePart, and sends those plus the raw label to
 * DeatailedAssessmentActivity.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;

import java.text.SimpleDateFormat;

public class AssessmentFragment extends Fragment {

    AssessmentContent assessmentContent;
    private PrefManager prefManager;



    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefManager = new PrefManager(getActivity());
        View view = inflater.inflate(R.layout.fragment_assessment_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The adapter is only set up when the inflated root is itself a RecyclerView;
            // otherwise the view is returned with no data loaded.
            final RecyclerView recyclerView = (RecyclerView) view;
            // The progress bar is looked up in the host activity, not in this fragment's layout,
            // so the activity has to provide R.id.pb_tasks.
            ProgressBar pb_tasks = getActivity().findViewById(R.id.pb_tasks);
            assessmentContent = new AssessmentContent(getActivity(), pb_tasks , new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // The adapter is set even when e is non-null, in which case the list it shows
                    // is simply empty or partial.
                    recyclerView.setAdapter(new AssessmentRecyclerViewAdapter(getActivity(), assessmentContent.ITEMS, mListener, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            TextView txtmonth = (TextView)v.findViewById(R.id.billmonthname);
                            String sdate =txtmonth.getText().toString();
                            // The label is expected as "MMM-yyyy"; for example "Mar-2021" yields
                            // month "03" and year "2021" under an English default locale.
                            String month = getDatePart(sdate, "MMM-yyyy", "MM");
                            String year = getDatePart(sdate, "MMM-yyyy", "yyyy");
                            Intent intent = new Intent(getActivity(), DeatailedAssessmentActivity.class);
                            intent.putExtra("blmonth", month);
                            intent.putExtra("blyear", year);
                            intent.putExtra("billdate", sdate);
                            startActivity(intent);

                        }
                    }));

                }
                
            } );
            assessmentContent.GetConsumerAssessment(prefManager.GetPreference("consumer id"));
        }
        return view;
    }
    /**
     * Parses date with inputPattern and reformats it with outPattern using the default locale; if
     * parsing fails the input string is returned unchanged, so a label that does not match passes
     * through as both month and year.
     */
    private String getDatePart(String date, String inputPattern, String outPattern){
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outFormat = new SimpleDateFormat(outPattern);
        String result = date;
        try {
            result = outFormat.format(inputFormat.parse(result));
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnListFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        // The host is only checked for the interface; the listener actually stored is a no-op, so
        // the adapter's item callback does nothing.
        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(AssessmentContent.AssessmentItem item) {

            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AssessmentContent.AssessmentItem item);
    }
}
