/*
 * Fragment that only inflates the web-access layout without attaching it to the container.
 * TasksActivity shows it for the Web Access task and hides the toolbar consumer id beside it.
 */
package net.belbelia.billsahuliyatgo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class WebAcessFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_acess, container, false);
    }


    void resendSMS() {
    }


    void resendEmail() {
    }


}
