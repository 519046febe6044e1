package net.belbelia.billsahuliyatgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Forwards SMS bodies from the expected sender to the single bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    //interface
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data  = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        // Each PDU is handled alone, so a multi-part message reaches the listener in pieces.
        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();
            //You must check here if the sender is your provider and not another one with same text.

            if(sender.matches("HP-EXAMPL")) {
                String messageBody = smsMessage.getMessageBody();
                //Pass on the text to our listener.
                if(mListener!=null)
                    mListener.messageReceived(messageBody);
            }
        }
    }

    /**
     * Only one listener is kept. Binding replaces the last one, and null stops forwarding.
     */
    public static void bindListener(SmsListener listener) {
        mListener=listener;
    }
}
