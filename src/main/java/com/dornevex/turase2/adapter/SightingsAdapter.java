/*
 * Shows a list of sightings as cards in a RecyclerView, loading each card's photo with Picasso
 * from a web address or a local file, and using the missing person's photo when the sighting has
 * none. For admin and moderator users, a long press on a card stores that item in itemToDelete and
 * shows a confirm dialog, which is built once in the constructor. Pressing Yes runs deleteItem. It
 * fetches the matching "LocationSpotted" object from Parse by id, deletes it in the background,
 * and then asks the owning fragment to reload. setList swaps in a new list and makes the
 * RecyclerView rebind.
 */
package com.dornevex.turase2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dornevex.turase2.R;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.fragment.SightingsFragment;
import com.dornevex.turase2.model.LocationSpotted;
import com.dornevex.turase2.util.GeekFont;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SightingsAdapter extends RecyclerView.Adapter<SightingsAdapter.ViewHolder> {

    /**
     * Told to reload through refreshList after a successful delete, so the adapter never removes
     * rows itself.
     */
    private SightingsFragment mFragment;
    private Context mContext;
    private ArrayList<LocationSpotted> mList;

    /**
     * Created once and reused for every long press; its message is rewritten with the person's
     * name before each show.
     */
    private AlertDialog mDeleteDialog;
    /**
     * Written by the long-press listener just before the dialog opens, and read by deleteItem when
     * Yes is pressed.
     */
    private LocationSpotted itemToDelete;

    public SightingsAdapter(Context context, SightingsFragment fragment, ArrayList<LocationSpotted> list) {
        mContext = context;
        mList = list;
        mFragment = fragment;

        // Runs after mContext is set, because the dialog builder needs it.
        setupDeleteDialog();
    }

    private void setupDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete Sighting");
        builder.setMessage("Are you sure you want to delete this item?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteItem();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteDialog.dismiss();
            }
        });
        mDeleteDialog = builder.create();
    }

    public void setList(ArrayList<LocationSpotted> list) {
        // Keeps the caller's list reference instead of copying it; notifyDataSetChanged makes
        // every visible row rebind from it.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SightingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_spotted, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the long-click listener below can capture this row's item.
        final LocationSpotted item = mList.get(position);

        // FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
        holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //-- checking if url is local or from parse
        if (item.getImgUrl() != null && !item.getImgUrl().isEmpty()) {
            // A path starting with "http" (which also covers "https") is loaded as a URL; anything
            // else is treated as a file path on the device.
            if (item.getImgUrl().startsWith("http")) {
                Picasso.with(mContext)
                        .load(item.getImgUrl())
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.mImageView);
            } else {
                Picasso.with(mContext)
                        .load(new File(item.getImgUrl()))
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.mImageView);
            }
        } else {
            // The sighting has no photo of its own, so the missing person's picture is shown, with
            // the same URL-or-file choice.
            String url = item.getMissingPerson().getImgUrl();
            if (url.startsWith("http")) {
                Picasso.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.mImageView);
            } else {
                Picasso.with(mContext)
                        .load(new File(url))
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.mImageView);
            }
        }

        // The pattern gives a three-letter month, a two-digit day and a four-digit year;
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        String dateStr = sdf.format(item.getDateSpotted());


        holder.mText.setText(item.getMissingPerson().getName());
        holder.mDateSeen.setText(dateStr);
        holder.mData1.setText(item.getAddress());
        holder.mData2.setText(item.getInformantName());
        holder.mData3.setText(item.getInformantContactNo());


        //-- setting fonts
        holder.mText.setTypeface(GeekFont.getBoldTypeFace(mContext));
        holder.mDateSeen.setTypeface(GeekFont.getBoldTypeFace(mContext));
        holder.mLabel1.setTypeface(GeekFont.getBoldTypeFace(mContext));
        holder.mLabel2.setTypeface(GeekFont.getBoldTypeFace(mContext));
        holder.mLabel3.setTypeface(GeekFont.getBoldTypeFace(mContext));

        holder.mData1.setTypeface(GeekFont.getNormalTypeFace(mContext));
        holder.mData2.setTypeface(GeekFont.getNormalTypeFace(mContext));
        holder.mData3.setTypeface(GeekFont.getNormalTypeFace(mContext));


        //-- long click
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getInt("type") == GeekConstants.USER_TYPE_ADMIN
                    || ParseUser.getCurrentUser().getInt("type") == GeekConstants.USER_TYPE_MODERATOR) {
                holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Replaces any earlier pending choice, so the dialog always acts on the
                        // card pressed last.
                        itemToDelete = item;
                        // Overrides the generic message set in setupDeleteDialog.
                        mDeleteDialog.setMessage("Are you sure you want to delete "
                                + item.getMissingPerson().getName() + "?");
                        mDeleteDialog.show();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

            }
        }
    }

    /**
     * Deletes in two background steps: it re-fetches the server object by the item's objectId,
     * then deletes that object. If either step fails, a toast shows the Parse error message and
     * the list stays as it is.
     */
    private void deleteItem() {
        // Kept for the toast: a long press meanwhile replaces itemToDelete.
        final LocationSpotted item = itemToDelete;
        // The class name must match the Parse class that stores the sightings, because the lookup
        // is by objectId within it.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("LocationSpotted");
        query.getInBackground(item.getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(
                                        mContext,
                                        item.getMissingPerson().getName() + " deleted successfully.",
                                        Toast.LENGTH_LONG)
                                        .show();

                                // The row disappears only after the fragment reloads its data and
                                // passes it back.
                                mFragment.refreshList();
                            } else {
                                Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteItem()[1] **********");
                                e.printStackTrace();
                                Toast.makeText(
                                        mContext,
                                        "Unable to delete. Error: " + e.getMessage(),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
                } else {
                    // The fetch failed, for example because there is no network or no object has
                    // that id, so nothing was deleted.
                    Log.d("TEST", "********** ERROR @ SightingsAdapter.deleteItem() **********");
                    e.printStackTrace();
                    Toast.makeText(
                            mContext,
                            "Unable to delete. Error: " + e.getMessage(),
                            Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    // Provides a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public ImageView mImageView;
        public TextView mText, mDateSeen;
        public TextView mLabel1, mLabel2, mLabel3;
        public TextView mData1, mData2, mData3;

        /**
         * Looks up every child view once per inflated card, so that onBindViewHolder can set text,
         * fonts and the image without searching again.
         */
        public ViewHolder(View v) {
            super(v);

            mCardView = (CardView) v.findViewById(R.id.item_card);
            mImageView = (ImageView) v.findViewById(R.id.item_image);
            mText = (TextView) v.findViewById(R.id.item_text);
            mDateSeen = (TextView) v.findViewById(R.id.item_seen_date);

            mLabel1 = (TextView) v.findViewById(R.id.item_lbl1);
            mLabel2 = (TextView) v.findViewById(R.id.item_lbl2);
            mLabel3 = (TextView) v.findViewById(R.id.item_lbl3);

            mData1 = (TextView) v.findViewById(R.id.item_data1);
            mData2 = (TextView) v.findViewById(R.id.item_data2);
            mData3 = (TextView) v.findViewById(R.id.item_data3);
        }

    }
}
