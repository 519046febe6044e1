// Stand-in for the payment gateway SDK's callback type (the real SDK can't be had here).
package com.billdesk.sdk;

import android.app.Activity;

public interface LibraryPaymentStatusProtocol {
    void paymentStatus(String resultdata, Activity activity);

    void cancelTransaction();

    void onError(Exception e);

    void tryAgain();
}
