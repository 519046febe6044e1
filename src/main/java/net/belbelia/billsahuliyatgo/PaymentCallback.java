package net.belbelia.billsahuliyatgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;

/**
 * Receives payment results from the BillDesk SDK and forwards the raw result string to
 * OutcomeActivity as its status extra, then finishes the activity that reported it. It carries no
 * state, so writing and reading the Parcel are empty and an instance rebuilt through CREATOR
 * behaves the same. The cancel, error and retry callbacks do nothing.
 */
public class PaymentCallback implements LibraryPaymentStatusProtocol,Parcelable {
    @Override
    public void paymentStatus(String resultdata, Activity activity) {
        Intent intent = new Intent(activity,OutcomeActivity.class);
        intent.putExtra("status",resultdata);
        activity.startActivity(intent);
        activity.finish();

    }//paymentstatus
    @Override
    public void cancelTransaction() {
    }
    @Override
    public void onError(Exception e) {
    }
    @Override
    public void tryAgain() {
    }

    public PaymentCallback() {
    }

    public PaymentCallback(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PaymentCallback createFromParcel(Parcel in) {
            return new PaymentCallback(in);
        }

        @Override
        public PaymentCallback[] newArray(int size) {
            return new PaymentCallback[size];
        }
    };
}
