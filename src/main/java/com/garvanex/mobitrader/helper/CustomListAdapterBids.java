/*
 * Binds each SearchBid's name, offer and age into a bid_item row. It inflates a row only when none
 * is passed in to reuse.
 */
package com.garvanex.mobitrader.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvanex.mobitrader.R;

import java.util.List;

/** Rows of the offers made on an ad: name, offer and its age. */
public class CustomListAdapterBids extends ArrayAdapter<SearchBid> {

    public CustomListAdapterBids(Activity activity, List<SearchBid> bids) {
        super(activity, R.layout.bid_item, bids);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old text until the three setText calls below replace it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bid_item, parent, false);
        }
        // The age text is shown exactly as it is stored in the bid; nothing here formats it.
        SearchBid bid = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(bid.getName());
        ((TextView) convertView.findViewById(R.id.tvPrice)).setText(bid.getPrice());
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(bid.getDate());
        return convertView;
    }
}
