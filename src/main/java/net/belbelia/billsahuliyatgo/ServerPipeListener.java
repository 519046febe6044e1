/*
 * A callback that receives either an exception or the response text.
 */
package net.belbelia.billsahuliyatgo;

public interface ServerPipeListener {

    public void OnResponse(Exception e,String out);
}
