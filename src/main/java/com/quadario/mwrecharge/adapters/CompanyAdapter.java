/*
 * Supplies rows for a Company spinner or list, using the same list_item layout for the closed view
 * and for the drop-down. Both getView and getDropDownView call inflateItemView. That method reads
 * the name from the companies list, which is also handed to the superclass, so positions and count
 * agree.
 */
package com.quadario.mwrecharge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadario.mwrecharge.R;
import com.quadario.mwrecharge.models.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends ArrayAdapter<Company> {

    private List<Company> companies = new ArrayList<Company>();
    private LayoutInflater inflater;

    public CompanyAdapter(Context context, int resource, int textViewResourceId,
                          List<Company> objects) {
        super(context, resource, textViewResourceId, objects);
        this.companies = objects;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }

    /**
     * Builds a new row on each call and shows only the company name; code and provider are not
     * displayed.
     */
    private View inflateItemView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item, parent,
                false);
        TextView nameTextView = (TextView) view
                .findViewById(R.id.textView_company_name);
        nameTextView.setText(companies.get(position).getName());
        return view;
    }
}
