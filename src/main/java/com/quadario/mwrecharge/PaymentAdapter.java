/*
 * Binds a list of PaymentRecord objects to rows of the customview_payment layout for a list view.
 * getView fetches each record through getPaymentAt and copies its amount, date, user and type
 * strings into the row's text views.
 */
package com.quadario.mwrecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter {

    public PaymentAdapter(Context context, ArrayList<PaymentRecord> users) {
        super(context, 0, users);
    }

    /**
     * Casts the stored item, so the list must hold only PaymentRecord objects.
     */
    public PaymentRecord getPaymentAt(int position) {
        return (PaymentRecord) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getPaymentAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentRecord paymentRecord = getPaymentAt(position);

        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed in. attachToRoot is false
            // because the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customview_payment, parent, false);
        }

        TextView pAmt = (TextView) convertView.findViewById(R.id.payment_amt);
        TextView pDate = (TextView) convertView.findViewById(R.id.payment_date);
        TextView pUser = (TextView) convertView.findViewById(R.id.payment_user);
        TextView pType = (TextView) convertView.findViewById(R.id.payment_type);
        // Populate the data into the template view using the data object
        pAmt.setText(paymentRecord.amount);
        pDate.setText(paymentRecord.date);
        pUser.setText(paymentRecord.user);
        pType.setText(paymentRecord.type);
        return convertView;
    }
}
