/*
 * Shows one MissingPerson passed in through the fragment's arguments: a card with picture, name,
 * posting time, description and a status badge, then age, height, weight and last location. Height
 * and weight are converted to centimetres and kilograms when the measurement setting is "metric".
 * Each of the two buttons replaces this fragment in the activity's container, either with
 * SpottedFragment for this person or with SightingsFragment, and adds the change to the back stack
 * so Back returns here.
 */
package com.dornevex.turase2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.model.TuraseSettings;
import com.dornevex.turase2.util.GeekFont;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Details of one missing person, with the way on to report a sighting of them and to the list of
 * sightings.
 */
public class MissingDetailsFragment extends Fragment implements View.OnClickListener {

    private MissingPerson mPerson;

    /**
     * The person travels as a Serializable under "missing_person", the key onCreateView reads
     * back, so it is restored when the fragment is re-created.
     */
    public static MissingDetailsFragment newInstance(MissingPerson missingPerson) {
        MissingDetailsFragment fragment = new MissingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("missing_person", missingPerson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_missing_details, container, false);
        // Arguments exist only when the fragment was made through newInstance.
        mPerson = (MissingPerson) getArguments().getSerializable("missing_person");
        ((MainActivity) getActivity()).setTitle(mPerson.getName());

        // the card, as in the list
        ImageView cardImgView = (ImageView) rootView.findViewById(R.id.item_image);
        cardImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // imgUrl may be a remote URL or a local file path; anything not starting with "http" is
        // loaded as a file. The placeholder shows while loading and if loading fails.
        if (mPerson.getImgUrl().startsWith("http")) {
            Picasso.with(getContext()).load(mPerson.getImgUrl()).placeholder(R.drawable.img_no_picture).into(cardImgView);
        } else {
            Picasso.with(getContext()).load(new File(mPerson.getImgUrl())).placeholder(R.drawable.img_no_picture).into(cardImgView);
        }
        // Locale.ENGLISH keeps English month abbreviations whatever the device's language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.ENGLISH);
        // setText returns the view, so the bold face set here overrides the normal face setText
        // applied.
        setText(rootView, R.id.item_text, mPerson.getName()).setTypeface(GeekFont.getBoldTypeFace(getContext()));
        setText(rootView, R.id.item_sub_text1, "Posted " + sdf.format(mPerson.getCreatedAt()));
        setText(rootView, R.id.item_sub_text2, mPerson.getDescription());
        TextView seen = setText(rootView, R.id.item_seen, mPerson.getStatus().toUpperCase());
        seen.setTypeface(GeekFont.getBoldTypeFace(getContext()));
        // The badge is hidden only for "missing" in any letter case; any other status, such as
        // "found", is shown in capitals.
        seen.setVisibility(mPerson.getStatus().equalsIgnoreCase("missing") ? View.GONE : View.VISIBLE);

        // height and weight are stored in feet and lbs
        String height = String.format(Locale.ENGLISH, "%.1f feet", mPerson.getHeight());
        // Feet and pounds are the default; any setting other than "metric" keeps them.
        String weight = String.format(Locale.ENGLISH, "%.1f lbs", mPerson.getWeight());
        if (new TuraseSettings(getContext()).getMeasurementChoice().equals("metric")) {
            // For example 6.0 feet × 30.48 = 182.88, printed as "183 cm"; 154 lbs × 0.453592 =
            // 69.85, printed as "69.9 kg".
            height = String.format(Locale.ENGLISH, "%.0f cm", mPerson.getHeight() * 30.48f);
            weight = String.format(Locale.ENGLISH, "%.1f kg", mPerson.getWeight() * 0.453592f);
        }
        setText(rootView, R.id.tv_age, "Age: " + mPerson.getAge());
        setText(rootView, R.id.tv_height, "Height: " + height);
        setText(rootView, R.id.tv_weight, "Weight: " + weight);
        setText(rootView, R.id.tv_last_location, "Last seen at: " + mPerson.getLastLocSeen());

        Button spotted = (Button) rootView.findViewById(R.id.btn_spotted);
        Button sightings = (Button) rootView.findViewById(R.id.btn_sightings);
        spotted.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        sightings.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        spotted.setOnClickListener(this);
        sightings.setOnClickListener(this);

        return rootView;
    }

    /**
     * Finds the view by id, applies the normal face and the text, and returns the view for further
     * styling.
     */
    private TextView setText(View rootView, int id, String text) {
        TextView textView = (TextView) rootView.findViewById(id);
        textView.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        textView.setText(text);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so any id other than btn_spotted is the
        // sightings button.
        Fragment fragment = v.getId() == R.id.btn_spotted
                ? SpottedFragment.newInstance(mPerson)
                : SightingsFragment.newInstance("", "");
        // On Back the fragment is popped and this fragment's onCreateView runs again from the same
        // arguments.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
