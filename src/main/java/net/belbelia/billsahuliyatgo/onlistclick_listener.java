/*
 * Callback that receives the tag of a clicked list entry.
 */
package net.belbelia.billsahuliyatgo;

public interface onlistclick_listener {
    void onclick(String tag);
}
