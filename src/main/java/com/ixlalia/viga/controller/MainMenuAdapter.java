package com.ixlalia.viga.controller;

import android.app.FragmentManager;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.MainActy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.MainMenuItem;

import java.util.List;

/**
 * Adapter for the navigation drawer menu. It highlights the last clicked item and opens that
 * item's activity or fragment.
 */
public class MainMenuAdapter extends BaseAdapter {

    private MainActy Acty;
    /**
     * -1 means no row is highlighted until the first click, as long as no menu item uses -1 as its
     * id.
     */
    private int selectedItemId = -1;
    private FragmentManager mFragManager;
    private DrawerLayout mDrawerLayout;
    private List<MainMenuItem> lsMainMenuItems;

    public MainMenuAdapter(MainActy _Acty,
                           FragmentManager _mFragManager,
                           List<MainMenuItem> _LsMainMenuItems,
                           DrawerLayout _mDrawerLayout) {
        //Set values
        Acty = _Acty;
        mFragManager = _mFragManager;
        mDrawerLayout = _mDrawerLayout;
        lsMainMenuItems = _LsMainMenuItems;
    }

    @Override
    public int getCount() {
        return lsMainMenuItems.size();
    }

    @Override
    public long getItemId(int pos) {
        return lsMainMenuItems.get(pos).getId();
    }

    @Override
    public Object getItem(int pos) {
        return lsMainMenuItems.get(pos);
    }

    @Override
    public View getView(final int pos, View cView, ViewGroup vGParent) {

        //Declare components
        MenuHolder mHolder;

        //Get menu item from main list
        final MainMenuItem mMnItem = (MainMenuItem) getItem(pos);

        if (cView == null) {
            //Inflate xml
            cView = LayoutInflater.from(Acty).inflate(R.layout.ly_menu_item, vGParent, false);

            //Set components
            mHolder = new MenuHolder();
            mHolder.imgVItemIcon = cView.findViewById(R.id.imgVItemIcon);
            mHolder.lblItemName = cView.findViewById(R.id.lblItemName);

            //Set holder on xml
            cView.setTag(mHolder);
        }
        else {
            mHolder = (MenuHolder) cView.getTag();
        }

        //Declare image id
        int sImageId = 0;
        // The selected row gets the selected icon and a tinted background. Other rows are set to
        // transparent on every bind so recycled views lose an old highlight.
        if (mMnItem.getId() == selectedItemId) {
            cView.setBackgroundColor(Color.parseColor("#A0FEC81E"));
            sImageId = mMnItem.getImagedSelectedId();
        }
        else {
            cView.setBackgroundColor(Color.TRANSPARENT);
            sImageId = mMnItem.getImageId();
        }

        //Validate item has an icon
        if (sImageId != 0) {
            //Set icon id
            Glide.with(Acty)
                    .load(sImageId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(mHolder.imgVItemIcon);
        }

        //Set text on item name
        mHolder.lblItemName.setText(Acty.getResources().getString(mMnItem.getNameId()));

        //Implement click listener on view
        cView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Set menu ID
                selectedItemId = mMnItem.getId();

                //Show the add-offer action only on Offers
                Acty.SelectMenuView(selectedItemId);

                //Show data from clicked item
                SelectMenuItem(mMnItem);
            }
        });
        return cView;
    }

    /**
     * Method to show selected item
     * @param mMnItem Menu item
     */
    public void SelectMenuItem(MainMenuItem mMnItem) {

        //Validate menu item has an intent to open
        if (mMnItem.getIntOpen() != null) {
            //Start another activity
            Acty.startActivity(mMnItem.getIntOpen());

            //Finish activity
            Acty.finish();
        }
        else if (mMnItem.getmFragment() != null) {

            //Set title of action bar
            Acty.setTitle(mMnItem.getNameId());

            //Select fragment
            mFragManager.beginTransaction()
                    .replace(R.id.content_main_acty, mMnItem.getmFragment())
                    .commit();
        }

        //Notify
        notifyDataSetChanged();

        //Validate main items are visible
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START))      //Gravity: Closes the drawer if the LEFT section (start) is open
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private class MenuHolder {
        ImageView imgVItemIcon;
        TextView lblItemName;
    }
}
