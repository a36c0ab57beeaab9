/*
 * Adapts a list of GeekCropOption items for a list view, showing each option's icon and title in
 * one row layout. getView reuses a recycled row when the list offers one and inflates a new one
 * otherwise, then fills it from the item at that position.
 */
package com.dornevex.turase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevex.turase2.R;
import com.dornevex.turase2.util.GeekCropOption;
import com.dornevex.turase2.util.GeekFont;

import java.util.ArrayList;

/**
 * Rows of the crop app chooser: the app's icon and its name.
 */
public class GeekCropOptionAdapter extends ArrayAdapter<GeekCropOption> {

    public GeekCropOptionAdapter(Context context, ArrayList<GeekCropOption> options) {
        // The row layout given here is the same one getView inflates, so rows stay alike.
        super(context, R.layout.list_item_text_with_image, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no row is free to reuse; otherwise the old row's image and text
        // are overwritten below.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_text_with_image, parent, false);
        }

        GeekCropOption item = getItem(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setImageDrawable(item.icon);

        TextView textView = (TextView) view.findViewById(R.id.item_text);
        // The typeface is set on every bind, so recycled rows keep the app font as well.
        textView.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        textView.setText(item.title);

        return view;
    }
}
