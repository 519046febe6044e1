/*
 * A callback that receives the body text of an incoming SMS message.
 */
package net.belbelia.billsahuliyatgo;

//declaring interface
public interface SmsListener {
    public void messageReceived(String messageText);
}
