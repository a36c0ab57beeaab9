/*
 * Hosts the content area and the navigation drawer. Drawer selections replace the fragment in
 * R.id.container with a new Home, Edit Profile, Settings or Post Missing fragment. The current and
 * previous fragment and index are tracked so startPrevFragment can restore the previous one, and
 * so onBackPressed can fall back to Home. Back first pops the fragment back stack, then returns to
 * Home, then opens the drawer, and asks to exit only when the drawer is already open. setupData
 * must run before setupViews, which uses the drawer fragment it fetches.
 */
package com.dornevex.turase2.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dornevex.turase2.R;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.fragment.EditProfileFragment;
import com.dornevex.turase2.fragment.HomeFragment;
import com.dornevex.turase2.fragment.NavigationDrawerFragment;
import com.dornevex.turase2.fragment.PostMissingFragment;
import com.dornevex.turase2.fragment.SettingsFragment;
import com.dornevex.turase2.model.TextWithImage;
import com.dornevex.turase2.util.GeekUtility;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    
    
    // globals
    private final static int MSG_DONE_LOADING=0;
    
    /**
     * Built once; back shows it only when on Home with the drawer open.
     */
    private AlertDialog mExitDialog;
    
    /**
     * Fragment last placed by a drawer selection; it moves to mPrevFragment on the next selection.
     */
    private Fragment mCurrFragment;
    private Fragment mPrevFragment;
    
    /**
     * Index matching mCurrFragment. It is 0 until the first selection, and onBackPressed compares
     * it with DRAWER_INDEX_HOME.
     */
    private int mCurrIndex;
    private int mPrevIndex;
    
    /**
     *  Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    
    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Entries taken from the drawer fragment; positions match the index passed to
     * onSectionAttached.
     */
    private ArrayList<TextWithImage> mDrawerItems;
    
    
    
    /************************************************************************************
     *  LifeCycle methods
     ************************************************************************************/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupData();
        setupViews();
    }
    
    /**
     * The outgoing fragment and index are saved first so startPrevFragment can restore them. Every
     * selection creates a fresh fragment, and any index not listed falls back to a new
     * HomeFragment.
     */
    @Override public void onNavigationDrawerItemSelected(int index) {
        mPrevFragment=mCurrFragment;
        mPrevIndex=mCurrIndex;
        
        Log.d("TEST","--------------> onNavigationDrawerItemSelected() index: "+index);
        Fragment fragment=HomeFragment.newInstance();
        switch (index){
            case GeekConstants.DRAWER_INDEX_HOME:
                fragment=HomeFragment.newInstance();
                break;
            case GeekConstants.DRAWER_INDEX_EDIT_PROFILE:
                fragment=EditProfileFragment.newInstance("","");
                break;
            case GeekConstants.DRAWER_INDEX_SETTINGS:
                fragment=SettingsFragment.newInstance("","");
                break;
            case GeekConstants.DRAWER_INDEX_POST_MISSING:
                fragment=PostMissingFragment.newInstance("","");
                break;
        }
        mCurrFragment=fragment;
        mCurrIndex=index;
        
        // update the main content by replacing fragments
        FragmentManager fragmentManager=getSupportFragmentManager();
        // The replace is not added to the back stack, so back never undoes a drawer switch;
        // onBackPressed falls back to Home instead.
        fragmentManager.beginTransaction().replace(R.id.container,fragment).commit();
    }
    
    public void onSectionAttached(int index) {
        Log.d("TEST","--------------------> onSectionAttached().index: "+index);
        // A section restored after a rotation attaches before setupData; the drawer then selects
        // it again, and the new fragment sets the title.
        if (mDrawerItems!=null) mTitle=mDrawerItems.get(index).getText();
    }
    
    /**
     * Stores the title so restoreActionBar reapplies it after a menu rebuild, and sets it on the
     * action bar now.
     */
    public void setTitle(String title){
        mTitle=title;
        getSupportActionBar().setTitle(mTitle);
    }
    
    /**
     * Called when the menu is built with the drawer closed, reapplying the stored title.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    
    public NavigationDrawerFragment getNavigationDrawerFragment(){
        return mNavigationDrawerFragment;
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()){
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main,menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
    
        // only item id 0 is passed on to the default handling
        switch (id){
            case 0:
                return super.onOptionsItemSelected(item);
            default:
                break;
        }
        
        // Every id other than 0 returns false, reporting the item as unhandled here.
        return false;
    }
    
    @Override public void onBackPressed() {
        Log.d("TEST",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onBackPressed()");
        FragmentManager fm=getSupportFragmentManager();
        Log.d("TEST","--- stack: "+fm.getBackStackEntryCount());
        // Any back stack entry is popped before the drawer-based fallbacks apply.
        if (fm.getBackStackEntryCount()>0){
            fm.popBackStack();
        }else{
            // Off Home, back places a new HomeFragment and marks Home selected in the drawer. This
            // branch does not itself update mCurrIndex or mPrevFragment.
            if (mCurrIndex!=GeekConstants.DRAWER_INDEX_HOME){
                Fragment fragment=HomeFragment.newInstance();
                fm.beginTransaction().replace(R.id.container,fragment).commit();
                getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                // Rebuilds the options menu so restoreActionBar runs again and reapplies the
                // title.
                supportInvalidateOptionsMenu();
            }else{
                // On Home, the first back opens the drawer; a second back with the drawer open
                // asks to exit.
                if (mNavigationDrawerFragment.isDrawerOpen()){
                    if (!mExitDialog.isShowing()) mExitDialog.show();
                }else{
                    mNavigationDrawerFragment.openDrawer();
                }
            }
        }
    }
    
    
    
    /************************************************************************************
     *  Setup methods
     ************************************************************************************/
    private void setupData(){
        // The drawer fragment is looked up by id after setContentView; its items are kept so
        // onSectionAttached can look up titles.
        mNavigationDrawerFragment=(NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerItems=mNavigationDrawerFragment.getDrawerItems();
        // The activity's own title is the starting action bar title.
        mTitle=getTitle();
    }
    
    /**
     * Relies on setupData having set mNavigationDrawerFragment.
     */
    private void setupViews(){
        // set up the drawer
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
        
        // setup exit dialog
        setupExitDialog();
    }
    
    /**
     * Yes finishes MainActivity and Cancel only dismisses. The dialog stays cancelable, unlike
     * LoginActivity's error dialog.
     */
    private void setupExitDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("Do you want to exit TURASE?");
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog=builder.create();
    }
    
    private Handler mHandler=new Handler(){
        @Override public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_DONE_LOADING:
                    GeekUtility.hideProgressDialog(MainActivity.this);
                    break;
            }
        }
    };
    
    
    /**
     * Puts the saved previous fragment instance back and selects its drawer index; the current and
     * previous fields are not swapped here. mPrevFragment stays null until a second selection, so
     * before that this does nothing.
     */
    public void startPrevFragment(){
        if (mPrevFragment!=null){
            FragmentManager fragmentManager=getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container,mPrevFragment).commit();
            getNavigationDrawerFragment().selectItem(mPrevIndex);
            supportInvalidateOptionsMenu();
        }
    }
}
