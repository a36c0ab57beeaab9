/*
 * Builds the navigation drawer's fixed list of four rows and reports taps to the hosting activity
 * through NavigationDrawerCallbacks. onAttach stores the activity as the callback. onCreate builds
 * the rows and selects the saved or home position; this runs before any view or drawer layout
 * exists, so only the callback fires then. onCreateView binds the rows to TextWithImageAdapter.
 * The activity must call setUp once its layout is set; setUp creates the ActionBarDrawerToggle
 * that onConfigurationChanged and onOptionsItemSelected rely on. The selected position is saved
 * and restored when the fragment is re-created.
 */
package com.dornevex.turase2.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornevex.turase2.R;
import com.dornevex.turase2.adapter.TextWithImageAdapter;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.TextWithImage;

import java.util.ArrayList;

/**
 * The navigation drawer: a list of the app's sections. Home is selected when the fragment is
 * first created, so the activity opens on it.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, so selectItem never calls an activity the fragment
     * has left.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private TextWithImageAdapter mAdapter;
    private ArrayList<TextWithImage> mDrawerItems;
    /**
     * Home by default, so the first launch opens on the home section.
     */
    private int mCurrentSelectedPosition = GeekConstants.DRAWER_INDEX_HOME;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the action bar home-button tap that the toggle
        // handles.
        setHasOptionsMenu(true);

        // Row order here is each row's list position; HomeFragment looks up its title in this list
        // by the home index.
        mDrawerItems = new ArrayList<>();
        mDrawerItems.add(new TextWithImage(GeekConstants.DRAWER_INDEX_HOME, "Home", R.drawable.ic_home, false));
        mDrawerItems.add(new TextWithImage(GeekConstants.DRAWER_INDEX_EDIT_PROFILE, "Edit Profile", R.drawable.ic_edit_profile, false));
        mDrawerItems.add(new TextWithImage(GeekConstants.DRAWER_INDEX_SETTINGS, "Settings", R.drawable.ic_settings, false));
        mDrawerItems.add(new TextWithImage(GeekConstants.DRAWER_INDEX_POST_MISSING, "Post Missing", R.drawable.ic_post_missing, false));

        // After re-creation the last chosen row is restored instead of home.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // At this point mAdapter and mDrawerLayout are still null, so selectItem only notifies the
        // activity, which shows the chosen section.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter shares mDrawerItems, so selection flags set in selectItem appear after
        // notifyDataSetChanged.
        mAdapter = new TextWithImageAdapter(getContext(), mDrawerItems);
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position is passed on and compared with each row's id in
                // selectItem.
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle icon in step after a configuration change; mDrawerToggle exists only
        // after setUp.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home-button tap to open or close the drawer; other items fall
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public ArrayList<TextWithImage> getDrawerItems() {
        // Returns the live list, not a copy; changes made by callers reach the drawer.
        return mDrawerItems;
    }

    /**
     * Called by the activity once its layout is set: fragmentId is this fragment's view in the
     * layout, drawerLayout the layout that slides it in.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity, so the activity's content view must already be set.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows the home button so the toggle icon appears and its taps reach
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Opening and closing both invalidate the options menu, so the activity rebuilds
                // its menu for the new drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // The toggle listens to drawer slides; syncState then matches the icon to whether the
        // drawer is currently open.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        // Requires setUp first; mDrawerLayout is null before it.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Highlights the row, closes the drawer and tells the activity which section to show.
     */
    public void selectItem(int position) {
        // Kept for onSaveInstanceState.
        mCurrentSelectedPosition = position;
        for (TextWithImage item : mDrawerItems) {
            // Rows whose id equals the position are marked selected and all others cleared.
            item.setSelected(item.getId() == position);
        }
        // Null when called from onCreate, before the view exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
