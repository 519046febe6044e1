/*
 * Callback through which a username row reports the name whose checkbox was just checked.
 */
package net.belbelia.billsahuliyatgo;

public interface UsernameSelectedListener {
    void onUsernameSelected(String username);
}
