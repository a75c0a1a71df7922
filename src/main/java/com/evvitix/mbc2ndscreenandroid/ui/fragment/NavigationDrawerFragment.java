package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;

/**
 * The navigation drawer: the list of the six sections (MainActivity's MENU_* positions), shown in
 * the DrawerLayout of the host's layout. The host activity implements NavigationDrawerCallbacks and
 * is told only of the sections the user picks.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.navigation_drawer_fragment_item,
                getResources().getStringArray(R.array.navigation_drawer_sections)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * Joins the drawer to its DrawerLayout; the custom action bar is told when it opens and closes.
     */
    public void setUp(DrawerLayout drawerLayout, final MbcDrawerActionBar actionBar) {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                actionBar.setDrawerOpened(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                actionBar.setDrawerOpened(false);
            }
        });
    }

    /**
     * Opens the drawer when it is closed, and closes it when it is open.
     */
    public void toogle() {
        if (mDrawerLayout.isDrawerOpen(getView())) {
            mDrawerLayout.closeDrawer(getView());
        } else {
            mDrawerLayout.openDrawer(getView());
        }
    }

    private void selectItem(int position) {
        // A drawer that was never set up (its host shows it without setUpNavigationDrawer) has no
        // layout to close.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(getView());
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
