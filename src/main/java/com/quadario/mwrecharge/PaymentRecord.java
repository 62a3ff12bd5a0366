/*
 * Plain holder for one payment row's user, amount, date and type strings, read directly by
 * PaymentAdapter.
 */
package com.quadario.mwrecharge;

public class PaymentRecord {
    public String user;
    public String amount;
    public String date;
    public String type;

    public PaymentRecord(String user, String amount, String date,String type) {
        this.user = user;
        this.amount = amount;
        this.date = date;
        this.type = type;
    }
}
