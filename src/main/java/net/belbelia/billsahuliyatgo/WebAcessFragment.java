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
        View view = inflater.inflate(R.layout.fragment_web_acess, container, false);
        return view;
    }


    void resendSMS() {
        PrefManager prefMan = new PrefManager(this.getContext());
    }


    void resendEmail() {
    }


}
