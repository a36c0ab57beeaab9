/*
 * Shows MissingPerson items as cards in a RecyclerView. Each card gets its image through Picasso,
 * from a URL or a local file, plus a formatted post date and a status badge that appears unless
 * the status is "missing". Tapping a card swaps MainActivity's container for a details fragment.
 * For admin or moderator users, a long press records the item in itemToDelete and shows one shared
 * confirmation dialog. Confirming runs deleteItem, which fetches and deletes the Parse object,
 * then deleteSightings, which removes the linked LocationSpotted rows and asks HomeFragment to
 * reload the list.
 */
package com.dornevex.turase2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.fragment.HomeFragment;
import com.dornevex.turase2.fragment.MissingDetailsFragment;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MissingPersonAdapter extends RecyclerView.Adapter<MissingPersonAdapter.ViewHolder> {

	/**
	 * Cast to MainActivity on card taps, so the adapter must be created with that activity as its
	 * context.
	 */
	private Context       mContext;
	private HomeFragment  mFragment;
    private AlertDialog   mDeleteDialog;
    /**
     * Set on long press and read by deleteItem, deleteSightings and their asynchronous callbacks;
     * a later long press replaces it.
     */
    private MissingPerson itemToDelete;
	/**
	 * Kept by reference, not copied; setList swaps in a new list.
	 */
	private ArrayList<MissingPerson> mList;

    /**
     * Caches the card's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView   mCardView;
        public ImageView  mImageView;
        public TextView   mText, mSubText1, mSubText2, mSeen;

        public ViewHolder(View v) {
            super(v);
            mCardView  = (CardView) v.findViewById(R.id.item_card);
            mImageView = (ImageView) v.findViewById(R.id.item_image);
            mText      = (TextView) v.findViewById(R.id.item_text);
            mSubText1  = (TextView) v.findViewById(R.id.item_sub_text1);
            mSubText2  = (TextView) v.findViewById(R.id.item_sub_text2);
            mSeen      = (TextView) v.findViewById(R.id.item_seen);
        }
    }

    public MissingPersonAdapter(Context context, HomeFragment fragment, ArrayList<MissingPerson> data) {
        mContext  = context;
        mFragment = fragment;
        mList     = data;
        // The dialog is created once per adapter; each long press rewrites its message for the
        // chosen item.
        setupDeleteDialog();
    }

    // Create Delete Dialog
    private void setupDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete Missing Person");
        builder.setMessage("Are you sure you want to delete this item?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteItem();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDeleteDialog.dismiss();
            }
        });
        mDeleteDialog = builder.create();
    }

	// Update List
	public void setList(ArrayList<MissingPerson> list) {
		mList = list;
		// Rebinds every visible row, since no finer-grained change is known.
		notifyDataSetChanged();
	}
    
    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { 
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
    	final MissingPerson item = mList.get(position);

        holder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Any path starting with "http", including "https", is loaded from the network; anything
        // else, such as "/sdcard/x.jpg", is treated as a local file.
        if(item.getImgUrl().startsWith("http")) { 
            Picasso.with(mContext).load(item.getImgUrl())  
            .placeholder(R.drawable.ic_no_image)  
            .into(holder.mImageView); 
        } else {

            Picasso.with(mContext).load(new File(item.getImgUrl()))  
            .placeholder(R.drawable.ic_no_image)  
            .into(holder.mImageView);
        }
        
        // English locale keeps month abbreviations fixed regardless of device language; "hh" and
        // "a" give 12-hour time with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.ENGLISH);
        String dateStr = sdf.format(item.getCreatedAt());
        holder.mText.setText(item.getName());
        holder.mSubText1.setText("Posted "+ dateStr);
        holder.mSubText2.setText(item.getDescription());

        // Change Font
        holder.mText.setTypeface(GeekFont.getBoldTypeFace(mContext));
        holder.mSubText1.setTypeface(GeekFont.getNormalTypeFace(mContext));
        holder.mSubText2.setTypeface(GeekFont.getNormalTypeFace(mContext));
        holder.mSeen.setTypeface(GeekFont.getBoldTypeFace(mContext));

        Log.d("TEST", "======================>> STATUS: "+ (item.getStatus()));
        // The badge is hidden for "missing" in any letter case; other statuses show uppercased,
        // e.g. "found" shows "FOUND".
        holder.mSeen.setVisibility(item.getStatus().equalsIgnoreCase("missing")? View.GONE : View.VISIBLE);
        holder.mSeen.setText(item.getStatus().toUpperCase());

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
			
			@Override  
			public void onClick(View v) {
				Fragment fragment = MissingDetailsFragment.newInstance(item);
				FragmentManager fragmentManager = ((MainActivity) mContext).getSupportFragmentManager(); 
				// Added to the back stack, so Back returns from the details fragment to this list.
				fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
			}
		});

        // Only user types 0 and 1 may delete items
        if(ParseUser.getCurrentUser() != null &&
            (ParseUser.getCurrentUser().getInt("type") == GeekConstants.USER_TYPE_ADMIN ||
            ParseUser.getCurrentUser().getInt("type") == GeekConstants.USER_TYPE_MODERATOR)) {
            // Only cards bound while an admin or moderator is signed in get this listener; other
            // users' cards have no long-press action here.
            holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // Stored because the dialog's Yes button and the later callbacks have no other
                    // link to the chosen item.
                    itemToDelete = item;
                    mDeleteDialog.setMessage("Are you sure you want to delete "+ item.getName()+ "?"); 
                    mDeleteDialog.show();
                    // Consumed, so releasing the press does not also open the details.
                    return true;
                }
            });
        } 
    }

    /**
     * Step one of deletion: fetch the person by object id, then delete it. Success continues in
     * deleteSightings, which hides the progress dialog. Either failure shows an error toast and
     * hides the dialog without refreshing the list.
     */
    private void deleteItem() {
        GeekUtility.showProgressDialog(mContext, "Deleting...");
        
        ParseQuery<ParseObject> query = ParseQuery.getQuery("MissingPerson");

        query.getInBackground(itemToDelete.getObjectId(), new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.deleteInBackground(new DeleteCallback() {
                        
                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                               deleteSightings(); 

                            } else {
                                Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteItem()[1] **********");

                                e.printStackTrace();  
                                Toast.makeText(mContext, "Unable to delete. Error: "+ e.getMessage(), Toast.LENGTH_LONG).show();
                                GeekUtility.hideProgressDialog(mContext);
                            }
                        }   
                    });
                } else {
                    Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteItem()[2] **********");

                    e.printStackTrace();
                    Toast.makeText(mContext, "Unable to delete. Error: "+ e.getMessage(), Toast.LENGTH_LONG).show();
                    GeekUtility.hideProgressDialog(mContext);
                }
            }
        });
    }

    /**
     * Step two, reached only after the person itself was deleted. Every path, whether the
     * sightings delete succeeds, the query fails or an exception is thrown, ends with the same
     * success toast, hiding the progress dialog and refreshing the list.
     */
    private void deleteSightings() {
        try {
            ParseQuery<ParseObject> lsQuery = ParseQuery.getQuery("LocationSpotted");
            // Sightings are linked to a person through the string field "personObjectId", which
            // holds the person's object id.
            lsQuery.whereEqualTo("personObjectId", itemToDelete.getObjectId());
            lsQuery.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(final List<ParseObject> objects, ParseException e) {
                    if(e == null) {
                        // Deletes all matched sightings in one batch call; on success the log
                        // shows how many were found, zero when none were linked.
                        ParseObject.deleteAllInBackground(objects, new DeleteCallback() {

                            @Override
                            public void done(ParseException e) {
                                if(e == null) {
                                    Log.d("TEST", "----------- deleted sightings: "+ objects.size());
                                } else {
                                    Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteSightings()[3] **********");
                                    e.printStackTrace();
                                }
                                GeekUtility.hideProgressDialog(mContext);
                                Toast.makeText(mContext, itemToDelete.getName()+ " deleted successfully.", Toast.LENGTH_LONG).show();
                                mFragment.refreshList();
                            }
                        });
                    } else {
                        Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteSightings()[2] **********");
                        e.printStackTrace();
                        GeekUtility.hideProgressDialog(mContext);
                        Toast.makeText(mContext, itemToDelete.getName()+ " deleted successfully.", Toast.LENGTH_LONG).show();
                        mFragment.refreshList();
                    }
                }
            });
        } catch(Exception e) {
            Log.d("TEST", "********** ERROR @ MissingPersonAdapter.deleteSightings()[1] **********");
            e.printStackTrace();
            GeekUtility.hideProgressDialog(mContext);
            Toast.makeText(mContext, itemToDelete.getName()+ " deleted successfully.", Toast.LENGTH_LONG).show();
            mFragment.refreshList();
        }
    }

}
