/*
 * Hosts one of four screens, chosen by the task name passed in the starting intent. onCreate puts
 * that name and the stored consumer id in the toolbar, maps the name to an index, and then swaps
 * the matching fragment into the fragment holder in one transaction. The Assessment fragment
 * reports row taps back through the listener this activity implements.
 */
package net.belbelia.billsahuliyatgo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TasksActivity extends AppCompatActivity implements AssessmentFragment.OnListFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        //1. Getting reference from intent
        String clicked = getIntent().getStringExtra("task_name");

        //2. Storing reference to toolbar
        TextView txtConsumerid,txtTitle;
        txtTitle =findViewById(R.id.txtTaskName);
        txtConsumerid = findViewById(R.id.txtConsumercode);

        //3. Initializing Preference Manager
        PrefManager prefManager = new PrefManager(this);

        //4. Initializing index for switch
        int selectedFragmentNumber=-1;

        //5. Loading Consumerid
        txtConsumerid.setText(prefManager.GetPreference("consumer id"));

        //6. Setting the clicked list item name to Toolbar
        txtTitle.setText(clicked);

        //7. Creating Instance of fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        // One transaction is begun on every launch but committed only inside a matched case, so an
        // unmatched name leaves it uncommitted and the holder empty.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //8. Allocating fragment index
        switch (clicked){
            // The intent must carry a task_name extra, because a switch on a null String throws
            // NullPointerException. Any other text leaves the index at -1, so the second switch
            // matches no case while the toolbar still shows that text.
            case "Assessment History":
                selectedFragmentNumber=0;
                break;
            case "Connection Details":
                selectedFragmentNumber =1;
                break;
            case "All Payments":
                selectedFragmentNumber=2;
                break;
            case "Web Access":
                selectedFragmentNumber =3;
                break;
        }

        //9. Loading the fragment
        switch (selectedFragmentNumber){
            case 0:
                transaction.replace(R.id.fragment_holder,new AssessmentFragment(),"Assessment History Fragment");
                transaction.commit();
                break;
            case 1:
                transaction.replace(R.id.fragment_holder,new MyConnectionFragment(),"Connection Details Fragment");
                transaction.commit();
                break;
            case 2:
                transaction.replace(R.id.fragment_holder,new OnlinePaymentFragment(),"All Payments");
                transaction.commit();
                break;
            case 3:
                transaction.replace(R.id.fragment_holder,new WebAcessFragment(),"Web Access");
                // Only the web-access screen hides the consumer id in the toolbar, and GONE also
                // removes the space it took in the layout.
                txtConsumerid.setVisibility(View.GONE);
                transaction.commit();
                break;
        }
    }

    /**
     * Closes this screen, returning to whatever activity lies beneath it in the back stack.
     */
    public void GoBack(View v){
        finish();
    }

    /**
     * Taps on assessment rows are accepted and ignored here.
     */
    @Override
    public void onListFragmentInteraction(AssessmentContent.AssessmentItem item) {

    }
}
