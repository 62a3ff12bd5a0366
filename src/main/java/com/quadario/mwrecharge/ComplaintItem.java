/*
 * Carries one report row as eight strings. The constructor also copies four of them into the
 * complaint-named fields, so a complaint row reads `rcId`, `message`, `complaintDate` and
 * `solveDate` from the positions that a recharge row uses for operator, date, txId and balance.
 */
package com.quadario.mwrecharge;

/**
 * One row of the recharge report or of the complaint report. Both screens pass eight strings in
 * the same places: RechargeAdapter2 reads them as a recharge, RechargeAdapter as a complaint.
 */
public class ComplaintItem {
    public String id;
    public String mobile;
    public String amount;
    public String operator;
    public String date;
    public String txId;
    public String status;
    public String balance;

    public String rcId;
    public String message;
    public String complaintDate;
    public String solveDate;

    public ComplaintItem(String id, String mobile, String amount, String operator, String date,
                         String txId, String status, String balance) {
        this.id = id;
        this.mobile = mobile;
        this.amount = amount;
        this.operator = operator;
        this.date = date;
        this.txId = txId;
        this.status = status;
        this.balance = balance;
        // The aliasing means a complaint's message is whatever was passed in the date position.
        this.rcId = operator;
        this.message = date;
        this.complaintDate = txId;
        this.solveDate = balance;
    }
}
