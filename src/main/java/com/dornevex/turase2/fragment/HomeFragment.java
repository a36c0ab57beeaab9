/*
 * Loads missing persons from Parse on a worker thread and shows them in a RecyclerView through
 * MissingPersonAdapter. onCreateView builds the empty list and adapter, then getDataFromParse
 * shows a progress dialog and reads either the local datastore or the server. Each object is
 * pinned locally, filtered by the include-found setting and turned into a MissingPerson. The
 * worker hands its result back by replacing mList or setting mErrorMsg and then messaging
 * mHandler, which runs on the main thread, hides the dialog and updates the adapter or shows a
 * toast. refreshList repeats the whole load.
 */
package com.dornevex.turase2.fragment;

import android.app.Activity;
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

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.adapter.MissingPersonAdapter;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.model.TuraseSettings;
import com.dornevex.turase2.util.GeekUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the missing persons, newest first. Persons whose status is "found" are listed only when
 * the include-found setting is on.
 */
public class HomeFragment extends Fragment {

    /**
     * The two values of msg.what the worker sends; handleMessage branches on them.
     */
    private static final int MSG_DONE_LOADING = 0;
    private static final int MSG_ERROR_LOADING = 1;

    private RecyclerView mRecyclerView;
    private MissingPersonAdapter mAdapter;
    private ArrayList<MissingPerson> mList;
    private TuraseSettings mSettings;

    /**
     * The worker overwrites this with the exception's message before it sends MSG_ERROR_LOADING.
     */
    private String mErrorMsg = "Unknown server error.";

    /**
     * A Handler made with no Looper binds to the thread that builds the fragment, the main thread,
     * so handleMessage may touch views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is hidden before the context check, so it goes away even if the fragment
            // has left its activity.
            GeekUtility.hideProgressDialog(getContext());
            // the user may have left this screen while the list was loading
            if (getContext() == null) return;
            switch (msg.what) {
                case MSG_DONE_LOADING:
                    // The adapter gets the list object the worker built, which replaced the one
                    // given in onCreateView.
                    mAdapter.setList(mList);
                    // An empty result happens, for example, when every stored person is found and
                    // the include-found setting is off.
                    if (mList.size() == 0) {
                        Toast.makeText(getContext(), "No items to be displayed.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_ERROR_LOADING:
                    Toast.makeText(getContext(), mErrorMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(GeekConstants.DRAWER_INDEX_HOME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // onAttach does not run again when the user comes back from a person's details
        MainActivity main = (MainActivity) getActivity();
        main.setTitle(main.getNavigationDrawerFragment().getDrawerItems().get(GeekConstants.DRAWER_INDEX_HOME).getText());

        // Settings are read again on each view creation, so a change made in the settings screen
        // applies when the user comes back here.
        mSettings = new TuraseSettings(getContext());
        mList = new ArrayList<>();
        mAdapter = new MissingPersonAdapter(getContext(), this, mList);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_missing_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // The load runs whenever the view is built, including when this fragment returns from the
        // back stack.
        getDataFromParse();

        return rootView;
    }

    private void getDataFromParse() {
        // Without a connection, checkConnection shows its own toast and no dialog is opened, so
        // nothing needs hiding.
        if (!GeekUtility.checkConnection(getContext())) return;
        GeekUtility.showProgressDialog(getContext(), getString(R.string.status_loading));
        // Read on the UI thread before the worker starts; the worker uses this final copy.
        final boolean incFound = mSettings.getIncFoundStatus();

        // count and find block, so they run off the UI thread
        new Thread() {
            @Override
            public void run() {
                try {
                    ParseQuery<ParseObject> q1 = ParseQuery.getQuery("MissingPerson");
                    q1.fromLocalDatastore();
                    q1.addDescendingOrder("createdAt");
                    // Same query against the server. For example, with 5 persons pinned and 7 on
                    // the server the counts differ and q2 reads the server; once all 7 are pinned
                    // both counts are 7 and q1 reads locally. Any failed count or find goes to the
                    // catch below.
                    ParseQuery<ParseObject> q2 = ParseQuery.getQuery("MissingPerson");
                    q2.addDescendingOrder("createdAt");

                    // the local datastore is read while it holds as many persons as the server
                    List<ParseObject> persons = q1.count() == q2.count() ? q1.find() : q2.find();

                    ArrayList<MissingPerson> list = new ArrayList<>();
                    for (ParseObject p : persons) {
                        // Every fetched object is pinned, including found ones skipped just below,
                        // so the local count can match the server count on the next load.
                        p.pinInBackground();

                        String status = p.getString("status");
                        // The comparison ignores case, so "Found" is skipped too; a null status is
                        // kept.
                        if ("found".equalsIgnoreCase(status) && !incFound) continue;

                        // Each getter expects its field to be present; if profilePic, height or
                        // weight is missing the call throws, and the whole load ends in the catch
                        // with an error toast.
                        list.add(new MissingPerson(p.getObjectId(), p.getString("name"),
                                p.getString("description"), p.getParseFile("profilePic").getUrl(),
                                p.getInt("age"), p.getNumber("height").floatValue(),
                                p.getNumber("weight").floatValue(), p.getString("lastLocSeen"), status,
                                p.getCreatedAt(), p.getUpdatedAt(), p.getString("createdBy")));
                    }
                    // The list is swapped in whole only after every row is built, so a failure
                    // midway leaves the previously shown list unchanged.
                    mList = list;
                    mHandler.sendEmptyMessage(MSG_DONE_LOADING);
                } catch (Exception e) {
                    Log.d("TEST", "********** ERROR @ HomeFragment.getDataFromParse() **********");
                    e.printStackTrace();
                    mErrorMsg = "Unable to load missing persons, " + e.getMessage();
                    mHandler.sendEmptyMessage(MSG_ERROR_LOADING);
                }
            }
        }.start();
    }

    /**
     * Loads the list again, e.g. after a person was deleted.
     */
    public void refreshList() {
        // Takes the same path as the first load: a new progress dialog, a new query and a fully
        // replaced list.
        getDataFromParse();
    }
}
