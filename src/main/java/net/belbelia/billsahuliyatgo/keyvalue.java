/*
 * Holds a single key and its value, storing _key as key.
 */
package net.belbelia.billsahuliyatgo;

public class keyvalue {
    String key;
    String value;

    public keyvalue(String _key,String value){
        this.key=_key;
        this.value=value;
    }
}
