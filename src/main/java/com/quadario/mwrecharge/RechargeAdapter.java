/*
 * Renders a list of ComplaintItem records as rows of the customview_recharge layout, reusing a
 * recycled row view when the list supplies one. Each row shows a status icon chosen from the
 * record's status, plus labelled id, message and date fields.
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

public class RechargeAdapter extends ArrayAdapter {

    public RechargeAdapter(Context context, ArrayList<ComplaintItem> rechargeRecords) {
        super(context, 0, rechargeRecords);
    }

    /**
     * Casts the raw ArrayAdapter item. getItem and getView both go through here, so the list must
     * hold only ComplaintItem objects.
     */
    public ComplaintItem getRechargeAt(int position) {
        return (ComplaintItem) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getRechargeAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplaintItem rechargeRecord = getRechargeAt(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customview_recharge, parent, false);
        }

        TextView mobile = (TextView) convertView.findViewById(R.id.rc_mobile);
        TextView id = (TextView) convertView.findViewById(R.id.rc_id);
        TextView amount = (TextView) convertView.findViewById(R.id.rc_amt);
        TextView operator = (TextView) convertView.findViewById(R.id.rc_operator);
        TextView operatorId = (TextView) convertView.findViewById(R.id.rc_opid);
        TextView recharge_date = (TextView) convertView.findViewById(R.id.rc_date);
        TextView ltbal = (TextView) convertView.findViewById(R.id.rc_ltbal);
        ImageView rechargeStatue = (ImageView) convertView.findViewById(R.id.rc_recharge_statue);
        // The pending icon is set first so that a recycled row never keeps the previous record's
        // icon. Only "Solved" or "Unsolved", in any letter case, replace it.
        rechargeStatue.setImageResource(R.drawable.pending);

        if(rechargeRecord.status.equalsIgnoreCase("Solved")){
            rechargeStatue.setImageResource(R.drawable.success);
        }
        if(rechargeRecord.status.equalsIgnoreCase("Unsolved")){
            rechargeStatue.setImageResource(R.drawable.failure);
        }
        // Populate the data into the template view using the data object
        mobile.setText(rechargeRecord.mobile);
        // The amount view is hidden in every row. The other text views are filled by role, not by
        // id: rc_operator shows the RC id, rc_date the message and rc_opid the complaint date.
        amount.setVisibility(View.GONE);
        id.setText(rechargeRecord.id);
        operator.setText("RC id :"+rechargeRecord.rcId);
        recharge_date.setText("Msg :"+rechargeRecord.message);
        operatorId.setText("Complaint Date :"+rechargeRecord.complaintDate);
        ltbal.setText("Solve Date : "+rechargeRecord.solveDate.trim());
        return convertView;
    }
}
