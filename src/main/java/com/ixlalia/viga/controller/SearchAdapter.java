package com.ixlalia.viga.controller;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.SearchResult;
import com.ixlalia.viga.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for search results. It starts empty until setData is called.
 */
public class SearchAdapter extends BaseAdapter {

    private Activity Acty;
    private List<SearchResult.SearchItem> LsSearchItems;

    public SearchAdapter(Activity _Acty) {

        //Set values
        Acty = _Acty;
        LsSearchItems = new ArrayList<>();
    }

    @Override
    public Object getItem(int pos) {
        return LsSearchItems.get(pos);
    }

    @Override
    public int getCount() {
        return LsSearchItems.size();
    }

    @Override
    public long getItemId(int pos) {
        // The row id is the item's own getId, with no parsing.
        return LsSearchItems.get(pos).getId();
    }

    @Override
    public View getView(final int pos, View cView, ViewGroup vGParent) {
        //Declare components
        SearchHolder mSHolder;

        //Get search item info
        final SearchResult.SearchItem mSItem = (SearchResult.SearchItem) getItem(pos);

        if (cView == null) {
            //Inflate xml component
            cView = LayoutInflater.from(Acty).inflate(R.layout.ly_search_item, vGParent,false);

            //Set values
            mSHolder = new SearchHolder();
            // These views are looked up once per inflated row and reused through the tag.
            mSHolder.rLySearchContent = cView.findViewById(R.id.rLySearchContent);
            mSHolder.imgVItemImage = cView.findViewById(R.id.imgVItemImage);
            mSHolder.lblItemTitle = cView.findViewById(R.id.lblItemTitle);
            mSHolder.lblItemDescription = cView.findViewById(R.id.lblItemDescription);
            mSHolder.lblItemDate = cView.findViewById(R.id.lblItemDate);

            //Set holder on view
            cView.setTag(mSHolder);
        }
        else {
            //Get view holder
            mSHolder = (SearchHolder) cView.getTag();
        }

        //Validate row to set content color
        if (pos % 2 == 0)
            mSHolder.rLySearchContent.setBackgroundColor(Color.WHITE);
        else
            mSHolder.rLySearchContent.setBackgroundColor(Color.parseColor("#E8EEEE"));

        //Set image
        if (mSItem.getImg() != null) {
            //Get item image
            SearchResult.SearchItem.ItemImg mItemImg = mSItem.getImg();

            //Load item image
            Glide.with(Acty)
                    .load(mItemImg.getPrefix() + mItemImg.getT02())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new Utils.CircleTransform(Acty))
                    .into(mSHolder.imgVItemImage);
        }
        // A recycled row must not keep the previous item's image, or a load still on its way.
        else Glide.clear(mSHolder.imgVItemImage);

        //Set title
        mSHolder.lblItemTitle.setText(mSItem.getCompany().getName());

        //Set description
        mSHolder.lblItemDescription.setText(mSItem.getOffer());

        //Set date
        mSHolder.lblItemDate.setText(mSItem.getDate());

        //Implement click listener on view
        cView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null getShowing counts as not showing. A tap on a showing item only clears its
                // flag. Otherwise ShowOfferInfo gets this adapter and pos, and the item is marked
                // as showing.
                if (mSItem.getShowing() != null && mSItem.getShowing()) {
                    mSItem.setShowing(false);
                }
                else {
                    //Show offer info
                    Utils.ShowOfferInfo(Acty, mSItem, pos, SearchAdapter.this);

                    //Set item is showing
                    mSItem.setShowing(true);
                }
            }
        });
        return cView;
    }

    /**
     * Method to change showing state on search item
     * @param pos Position of item on list
     * @param isShowing State to set item
     */
    public void setItemVisiblity(int pos, Boolean isShowing) {
        //Set showing state
        LsSearchItems.get(pos).setShowing(isShowing);

        //Refresh data
        notifyDataSetChanged();
    }

    /**
     * Method to set data on list view
     * @param _LsSearchItems List of search items
     */
    public void setData(List<SearchResult.SearchItem> _LsSearchItems) {
        // Keeps a reference to the caller's list, so setItemVisiblity changes items in that list
        // directly. Passing null makes getCount throw.
        LsSearchItems = null;
        LsSearchItems = _LsSearchItems;
        notifyDataSetChanged();
    }

    /**
     * One holder per inflated row. It is stored in the row's tag so recycled rows skip
     * findViewById.
     */
    private class SearchHolder {
        //Declare components
        RelativeLayout rLySearchContent;
        ImageView imgVItemImage;
        TextView lblItemTitle;
        TextView lblItemDescription;
        TextView lblItemDate;
    }
}
