/*
 * Binds SearchItem values to grid_item cells for the search grid. It reuses the cell it is passed
 * when there is one and loads each thumbnail through the shared image loader.
 */
package com.garvanex.mobitrader.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvanex.mobitrader.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Grid cells of the search screen; each keeps its post id in tvPostId for the click handler. */
public class CustomListAdapter extends ArrayAdapter<SearchItem> {

    public CustomListAdapter(Activity activity, List<SearchItem> searchItems) {
        super(activity, R.layout.grid_item, searchItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated. A reused one keeps the text of its previous position
        // until the setters below overwrite it, so every field must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item, parent, false);
        }
        // The post id is written into the cell as well, so a click handler can read it back from
        // the view alone.
        SearchItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvPostId)).setText(item.getPostid());
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tvPrice)).setText(item.getPrice());
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(item.getDate());
        // The view is handed to the loader, so the picture arrives after getView has returned.
        ImageLoader.getInstance().displayImage(item.getThumbnailUrl(),
                (ImageView) convertView.findViewById(R.id.thumbnail));
        return convertView;
    }
}
