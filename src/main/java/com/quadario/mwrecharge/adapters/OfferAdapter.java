/*
 * Lists recharge plans as customview_offer cards and reports a tapped plan's amount to a
 * StringCallback. onCreateViewHolder and onBindViewHolder forward to createOfferViewHolder and
 * bindOffer, and the holder cast relies on every holder coming from createOfferViewHolder.
 * setPlans replaces the contents of the constructor's list in place and then asks the RecyclerView
 * to rebind.
 */
package com.quadario.mwrecharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadario.mwrecharge.R;
import com.quadario.mwrecharge.StringCallback;
import com.quadario.mwrecharge.models.Plan;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Plan> plans;
    private StringCallback listener;

    public OfferAdapter(Context context, ArrayList<Plan> plans, StringCallback listener) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindOffer((OfferViewHolder) holder, position);
    }

    /**
     * Shows the formatted amount, for example "₹ 199" for plan_amount "199", plus description and
     * validity; String.valueOf turns a null field into the text "null".
     */
    public void bindOffer(final OfferViewHolder holder, int position) {
        Plan plan = plans.get(position);
        holder.amountView.setText(plan.getDisplayAmount());
        holder.descView.setText(String.valueOf(plan.getDesc()));
        holder.validityView.setText(String.valueOf(plan.getValidity()));
        // The position is read at click time with getAdapterPosition rather than taken from this
        // bind, so a card that moved after binding still reports its current plan; for the plan
        // above the listener gets "199", not "₹ 199".
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hand the raw amount of the tapped plan to the listener
                listener.onResult(plans.get(holder.getAdapterPosition()).getAmount());
            }
        });
    }

    /**
     * Empties and refills the list passed to the constructor, so the caller's list changes too.
     * notifyDataSetChanged comes last so views rebind against the new contents.
     */
    public void setPlans(ArrayList<Plan> plans) {
        this.plans.clear();
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customview_offer, parent, false);
        return new OfferViewHolder(v);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView;
        public TextView descView;
        public TextView validityView;
        public LinearLayout layout;

        public OfferViewHolder(View itemView) {
            super(itemView);
            amountView  = (TextView) itemView.findViewById(R.id.offer_amt);
            descView    = (TextView) itemView.findViewById(R.id.offer_desc);
            validityView = (TextView) itemView.findViewById(R.id.offer_validity);
            layout      = (LinearLayout) itemView.findViewById(R.id.roffer_lay);
        }
    }
}
