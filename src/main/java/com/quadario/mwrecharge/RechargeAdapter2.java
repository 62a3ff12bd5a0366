/*
 * Shows a list of ComplaintItem records as customview_recharge rows, each with mobile, id, amount,
 * operator, transaction id, date and balance text plus a status icon. getView fetches its item
 * through getRecharge, which casts what the untyped ArrayAdapter stores, and inflates a row only
 * when the list hands over no recycled one.
 */
package com.quadario.mwrecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RechargeAdapter2  extends ArrayAdapter {

    public RechargeAdapter2(Context context, ArrayList<ComplaintItem> complaintItems) {
        super(context,0,complaintItems);
    }

    /**
     * Casts the stored element back to ComplaintItem, which holds for the items passed to the
     * constructor.
     */
    public ComplaintItem getRecharge(int position){
        return (ComplaintItem)super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getRecharge(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplaintItem rchItem = getRecharge(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customview_recharge,parent,false);
        }

        TextView mobile = convertView.findViewById(R.id.rc_mobile);
        TextView id = convertView.findViewById(R.id.rc_id);
        TextView amt = convertView.findViewById(R.id.rc_amt);
        TextView operator = convertView.findViewById(R.id.rc_operator);
        TextView opid = convertView.findViewById(R.id.rc_opid);
        TextView date = convertView.findViewById(R.id.rc_date);
        TextView ltbal = convertView.findViewById(R.id.rc_ltbal);
        ImageView status = convertView.findViewById(R.id.rc_recharge_statue);

        // Status is matched ignoring case: "success" and "failure" pick their own icons and any
        // other value shows the pending icon; status must not be null.
        if(rchItem.status.equalsIgnoreCase("success")){
            status.setImageResource(R.drawable.success);
        }else {
            if(rchItem.status.equalsIgnoreCase("failure")){
                status.setImageResource(R.drawable.failure);
            }
            else {
                status.setImageResource(R.drawable.pending);
            }
        }

        mobile.setText(rchItem.mobile);
        amt.setText("Rs."+rchItem.amount);
        id.setText(rchItem.id);
        operator.setText(rchItem.operator);
        opid.setText("Tx id : "+rchItem.txId);
        date.setText("Date : "+rchItem.date);
        // The balance is trimmed and stripped of commas, so " 1,250.50 " shows as "Bal : 1250.50".
        ltbal.setText("Bal : "+rchItem.balance.trim().replace(",",""));

        return convertView;
    }
}
