/*
 * Callback through which Login reports whether authentication succeeded, along with a message for
 * the user.
 */
package net.belbelia.billsahuliyatgo;

public interface LoginListener {
    void onLoginComplete(Boolean authenticated, String message);
}
