/*
 * Builds the rows of an AdapterView from a list of TextWithImage items. Each row shows the item's
 * drawable as the image background and its text in the app's normal font. The row's parent layout
 * turns dark blue when the item is selected and transparent otherwise. setList swaps the list and
 * notifies the view so the rows redraw, and row ids come from each item's own getId.
 */
package com.dornevex.turase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevex.turase2.R;
import com.dornevex.turase2.model.TextWithImage;
import com.dornevex.turase2.util.GeekFont;

import java.util.ArrayList;

public class TextWithImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TextWithImage> list;

    public TextWithImageAdapter(Context context, ArrayList<TextWithImage> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(ArrayList<TextWithImage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TextWithImage getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return list.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; a new one is inflated only when none is offered.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_text_with_image, null);
        }

        TextWithImage item = list.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setBackgroundResource(item.getResId());

        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setTypeface(GeekFont.getNormalTypeFace(context));
        textView.setText(item.getText());

        LinearLayout itemParent = (LinearLayout) view.findViewById(R.id.item_parent);
        // Both branches set a background because a recycled row keeps whatever background its
        // previous item left.
        if (item.isSelected()) {
            itemParent.setBackgroundResource(R.drawable.bg_dk_blue);
        } else {
            itemParent.setBackgroundResource(R.drawable.bg_transparent);
        }

        return view;
    }
}
