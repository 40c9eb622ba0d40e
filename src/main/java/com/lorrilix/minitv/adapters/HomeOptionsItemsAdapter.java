/*
 * Binds a list view to a HomeContentModel that another class fills. getCount and getItem read
 * model.getResult() on each call, so the adapter keeps no copy, and its owner only needs to call
 * notifyDataSetChanged after changing the list.
 */
package com.lorrilix.minitv.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.models.HomeContentModel;
import com.lorrilix.minitv.models.HomeModel;
import com.squareup.picasso.Picasso;

/**
 * The rows of a list of playable items: thumbnail and name. It reads the model's list each time,
 * so pages added to the model show after notifyDataSetChanged.
 */
public class HomeOptionsItemsAdapter extends BaseAdapter {

    private final Activity activity;
    private final HomeContentModel model;

    public HomeOptionsItemsAdapter(Activity activity, HomeContentModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getResult().size();
    }

    @Override
    public HomeModel getItem(int position) {
        return model.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full, so no name or image from its last item remains.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row_home_item, parent, false);
        HomeModel item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        // A null, empty or blank image address shows the placeholder without a request. Picasso
        // shows the same placeholder while a load is in progress.
        if (item.image != null && !item.image.trim().isEmpty()) {
            Picasso.with(activity).load(item.image).placeholder(R.drawable.icon_not_loaded_purple).into(thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.icon_not_loaded_purple);
        }
        return row;
    }
}
