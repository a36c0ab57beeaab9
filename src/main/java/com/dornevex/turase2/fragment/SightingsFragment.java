/*
 * Loads "LocationSpotted" sightings from Parse on a worker thread and shows them in a
 * RecyclerView. Each one is paired with its missing person from the local datastore. The worker
 * compares the local and server record counts to choose a source, then pins every fetched row
 * locally. Sightings whose person can't be found locally are left out. The worker fills the shared
 * mList and mErrorMsg, then posts message codes to mHandler on the main thread. The handler binds
 * the adapter or shows a toast, and it hides the progress dialog. refreshList starts a fresh load.
 */
package com.dornevex.turase2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.adapter.SightingsAdapter;
import com.dornevex.turase2.model.LocationSpotted;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.util.GeekUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SightingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These codes are sent from the worker thread and read by mHandler.handleMessage.
     */
    private static final int MSG_DONE_LOADING = 0;
    private static final int MSG_ERROR_LOADING = 1;

    private String mParam1;
    private String mParam2;
    private RecyclerView mRecyclerView;
    private SightingsAdapter mAdapter;
    private ArrayList<LocationSpotted> mList;

    /**
     * The worker overwrites this just before it sends MSG_ERROR_LOADING, so the toast shows the
     * latest reason.
     */
    private String mErrorMsg = "Unknown server error.";

    /**
     * A Handler made without a Looper binds to the thread that builds this fragment, normally the
     * main thread. That lets handleMessage touch views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DONE_LOADING:
                    // The handler passes the current mList to the adapter and sets it again,
                    // because the worker or refreshList may have replaced the list object.
                    mAdapter.setList(mList);
                    mRecyclerView.setAdapter(mAdapter);
                    GeekUtility.hideProgressDialog(getContext());

                    if (mList.size() == 0) {
                        Toast.makeText(getContext(), "No items to be displayed.", Toast.LENGTH_LONG).show();
                    }

                    break;
                case MSG_ERROR_LOADING:
                    Toast.makeText(getContext(), mErrorMsg, Toast.LENGTH_LONG).show();
                    GeekUtility.hideProgressDialog(getContext());

                    break;
            }
        }
    };

    public static SightingsFragment newInstance(String param1, String param2) {
        SightingsFragment fragment = new SightingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sightings, container, false);

        setupData();
        setupViews(rootView);

        return rootView;
    }

    private void setupData() {
        mList = new ArrayList<>();
        // The adapter starts with the same empty list. Later loads hand it whichever list mList
        // holds when MSG_DONE_LOADING arrives.
        mAdapter = new SightingsAdapter(getContext(), this, mList);
    }

    private void setupViews(View rootView) {
        GeekUtility.startAdMob(getContext(), rootView);
        ((MainActivity) getActivity()).setTitle("Sightings");

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_sightings_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each new view starts its own fetch, so returning to this screen reloads the data.
        getDataFromParse();
    }

    private void getDataFromParse() {
        if (!GeekUtility.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            GeekUtility.showProgressDialog(getContext(), "Loading...");

            // A plain thread is used because ParseQuery count and find block until they finish.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // query from local datastore
                        ParseQuery<ParseObject> q1 = ParseQuery.getQuery("LocationSpotted");
                        q1.fromLocalDatastore();
                        q1.addDescendingOrder("createdAt");
                        // Only the counts are compared. With local 12 and server 12, the local
                        // rows are read; with server 13, the server rows are read. Equal counts
                        // with different contents still take the local path.
                        int localCount = q1.count();
                        Log.d("TEST", "--- localCount: " + localCount);
                        // query from online database
                        ParseQuery<ParseObject> q2 = ParseQuery.getQuery("LocationSpotted");
                        int serverCount = q2.count();
                        // The sort is added after count, so it affects only the find below. Both
                        // queries return the newest createdAt first.
                        q2.addDescendingOrder("createdAt");
                        Log.d("TEST", "--- serverCount: " + serverCount);

                        List<ParseObject> locations = new ArrayList<>();

                        if (serverCount == localCount) {
                            locations = q1.find();
                        } else {
                            locations = q2.find();
                        }

                        if (locations.size() > 0) {
                            for (ParseObject p : locations) {
                                // Pinning stores each fetched row locally, so a later load whose
                                // counts match can read from the local datastore.
                                p.pinInBackground();

                                ParseFile pf = p.getParseFile("personPic");
                                String imgUrl = "";
                                // A sighting without a photo keeps an empty URL instead of null.
                                if (pf != null) imgUrl = pf.getUrl();
                                String personObjectId = p.getString("personObjectId");
                                String objectId = p.getObjectId();
                                String informantName = p.getString("informantName");
                                String informantContactNo = p.getString("informantContactNo");
                                Date dateSpotted = p.getDate("dateSpotted");
                                String address = p.getString("address");

                                LocationSpotted ls = new LocationSpotted(-1, -1,
                                        personObjectId, objectId, imgUrl, informantName,
                                        informantContactNo, dateSpotted, address);

                                // Person lookups hit only the local datastore. A null result drops
                                // the sighting, so mList can end up shorter than locations.
                                MissingPerson mp = getMissingPerson(personObjectId);

                                if (mp != null) {
                                    ls.setMissingPerson(mp);
                                    mList.add(ls);
                                }
                            }
                            // This is sent once after the loop, so the handler sees a fully built
                            // mList.
                            mHandler.sendEmptyMessage(MSG_DONE_LOADING);
                        } else {
                            // With no rows, the handler gets two messages in order.
                            // MSG_ERROR_LOADING toasts "No items to be displayed.", then
                            // MSG_DONE_LOADING binds the fresh empty list.
                            GeekUtility.hideProgressDialog(getContext());
                            mErrorMsg = "No items to be displayed.";
                            mHandler.sendEmptyMessage(MSG_ERROR_LOADING);
                            mList = new ArrayList<LocationSpotted>();
                            mHandler.sendEmptyMessage(MSG_DONE_LOADING);
                        }
                    } catch (Exception e) {
                        Log.d("TEST", "********** ERROR @ SightingsFragment.getDataFromParse() err 1 **********");
                        e.printStackTrace();

                        // On any exception the error toast shows the message, and the list on
                        // screen is not rebound.
                        mErrorMsg = "Unable to load sightings, " + e.getMessage();
                        mHandler.sendEmptyMessage(MSG_ERROR_LOADING);
                    }
                }
            }.start();
        }
    }

    /**
     * Any exception while querying or reading fields is caught and returns null, which the caller
     * treats as "skip this sighting".
     */
    private MissingPerson getMissingPerson(String personObjectId) {
        MissingPerson person;

        try {
            ParseQuery<ParseObject> mpQuery = ParseQuery.getQuery("MissingPerson");
            mpQuery.whereEqualTo("objectId", personObjectId);
            mpQuery.fromLocalDatastore();
            ParseObject po = mpQuery.getFirst();

            if (po != null) {
                String mpObjectId, name, description, lastLocSeen, status, createdBy;
                int age;
                float height, weight;
                Date createdAt, updatedAt;

                mpObjectId = po.getObjectId();
                name = po.getString("name");
                description = po.getString("description");
                age = po.getInt("age");
                // A missing height, weight or profilePic makes these reads throw. The catch below
                // then returns null, and the caller drops the sighting.
                height = po.getNumber("height").floatValue();
                weight = po.getNumber("weight").floatValue();
                lastLocSeen = po.getString("lastLocSeen");
                status = po.getString("status");
                createdAt = po.getCreatedAt();
                updatedAt = po.getUpdatedAt();
                createdBy = po.getString("createdBy");

                ParseFile mpPf = po.getParseFile("profilePic");
                String mpImgUrl = mpPf.getUrl();

                person = new MissingPerson(mpObjectId, name, description, mpImgUrl, age, height, weight,
                        lastLocSeen, status, createdAt, updatedAt, createdBy);
            } else {
                Log.d("TEST", "********** ERROR @ SightingsFragment.getDataFromParse() err 2 **********");
                Log.d("TEST", "--- Missing person object == NULL!!");
                person = null;
            }
        } catch (Exception e) {
            Log.d("TEST", "********** ERROR @ SightingsFragment.getMissingPerson() **********");
            e.printStackTrace();

            person = null;
        }

        return person;
    }

    public void refreshList() {
        // A new empty list is used so the reload does not append to earlier results. The adapter
        // receives it when loading finishes.
        mList = new ArrayList<>();
        getDataFromParse();
    }
}
