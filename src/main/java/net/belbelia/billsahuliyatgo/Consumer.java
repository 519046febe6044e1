/*
 * Plain holder for a consumer's account and billing details, all kept as strings in
 * package-private fields with no validation or behaviour.
 */
package net.belbelia.billsahuliyatgo;

public class Consumer {
    /**
     * With a void return type this is an ordinary method, not a constructor; objects are made with
     * the implicit no-argument constructor.
     */
    void Consumer(){

    }
    String Consumer_Code;
    String Mobile;
    String Consumer_Name;
    String Parentage;
    String Bill_Address;
    String Sanctioned_Load;
    String Installation_No;
    String Rate_Category;
    String Feeder;
    String Recieving_Station;
    String Bank_Account;
    String Last_Payment;
    String Message;
    String Platform;
    String Last_BillAmount;
    String Last_BillMonth;
    String PayableAmount;
}
