/*
 * Binds a list of Bill name/value pairs to item_bill rows in a RecyclerView. onCreateViewHolder
 * and onBindViewHolder only forward to createBillViewHolder and bindBill. The cast in
 * onBindViewHolder holds because every holder comes from createBillViewHolder. The list is kept by
 * reference, so later edits to it appear only after a notify call.
 */
package com.quadario.mwrecharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadario.mwrecharge.R;
import com.quadario.mwrecharge.models.Bill;

import java.util.ArrayList;

public class BillAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Bill> bills;

    public BillAdapter(Context context, ArrayList<Bill> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBillViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBill((BillViewHolder) holder, position);
    }

    /**
     * The name goes through Bill.getName, so a stored "due_date" shows as "Due Date"; the value is
     * shown as stored.
     */
    public void bindBill(BillViewHolder holder, int position) {
        Bill bill = bills.get(position);
        holder.nameView.setText(bill.getName());
        holder.valueView.setText(bill.getValue());
    }

    /**
     * viewType is not read, so every row uses the same layout.
     */
    public BillViewHolder createBillViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bill, parent, false);
        return new BillViewHolder(v);
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView valueView;

        public BillViewHolder(View itemView) {
            super(itemView);
            nameView        = (TextView) itemView.findViewById(R.id.txt_bill_name);
            valueView       = (TextView) itemView.findViewById(R.id.txt_bill_value);
        }
    }

}
