/*
 * Fetches a consumer's billing assessment history from the server and turns each JSON row into an
 * AssessmentItem appended to ITEMS. The caller builds the object with a context, a progress bar
 * and a listener, then calls GetConsumerAssessment. When the request finishes, ITEMS has been
 * filled and the listener is told the outcome: it receives the request exception and either that
 * exception's message or "OK". The listener can therefore read ITEMS as soon as it is called.
 */
package net.belbelia.billsahuliyatgo;

import android.content.Context;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentContent {

    /**
     * Assessment rows loaded from the server.
     */
    public final List<AssessmentItem> ITEMS = new ArrayList<AssessmentItem>();

    public static Map<String, AssessmentItem> ITEM_MAP = new HashMap<String, AssessmentItem>();
    Context context;
    ProgressBar pb_assessment;
    FutureCallback<String> listener;



    public AssessmentContent(Context context, ProgressBar pb_assessment , FutureCallback<String> listener) {
        this.context = context;
        this.pb_assessment = pb_assessment;
        this.listener = listener;
    }

    public static class AssessmentItem {

        public final String billmonth;
        public final String unitsconsumed;
        public final String openingbal;
        public final String curamount;
        public final String totalbill;
        public final String payment;


        public AssessmentItem(String billmonth, String units, String openingbal, String curamount, String totalbill, String payment ) {
            this.billmonth = billmonth;
            this.unitsconsumed = units;
            this.openingbal = openingbal;
            this.curamount = curamount;
            this.totalbill = totalbill;
            this.payment = payment;
        }


    }

    /**
     * Each call appends to ITEMS without clearing it, so a second call on the same object adds the
     * rows again after the first set.
     */
    public void GetConsumerAssessment(String consumerid){
        new ServerPipe(context, "androidC","code="+consumerid, true, pb_assessment).RunRequest(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                String finalstr = "";
                if (e!=null){
                    finalstr = e.getMessage();
                } else {
                    finalstr = "OK";
                    try {
                        JSONArray assessments = new JSONArray(result);
                        for (int i = 0; i < assessments.length(); i++) {
                            JSONObject assessment = assessments.getJSONObject(i);
                            // Each array element must hold all six keys, with the payment key
                            // spelled "Payment"; org.json's getString throws JSONException on a
                            // missing key, which ends the loop and keeps only the rows already
                            // added.
                            AssessmentItem item = new AssessmentItem(assessment.getString("billmonth"),
                                    assessment.getString("unitsconsumed"),
                                    assessment.getString("openingbal"),
                                    assessment.getString("curamount"),
                                    assessment.getString("totalbill"),
                                    assessment.getString("Payment"));
                            ITEMS.add(item);
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                // Runs on both paths; after a JSON error finalstr is still "OK" and e is null, so
                // the listener sees success with whatever rows were parsed before the error.
                listener.onCompleted(e, finalstr);
            }
        });
    }
}
