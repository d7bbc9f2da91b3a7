/*
 * Feeds a list of cities to a spinner and shows each city's area name in a row built from the
 * layout id given to the constructor. The closed spinner and its drop-down both use one row
 * builder. Rows are recycled through a holder kept in each view's tag. setData swaps in a whole
 * new list and asks the spinner to redraw.
 */
package com.ixlalia.viga.controller;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlalia.viga.R;
import com.ixlalia.viga.model.AreasResult;

import java.util.List;

public class CitysAdapter extends ArrayAdapter<AreasResult.City> {

    private Activity Acty;
    private int lySpItemId;
    /**
     * Count, items and ids all come from this field rather than from the superclass's list, so
     * after setData they follow the new list.
     */
    private List<AreasResult.City> LsCitys;

    public CitysAdapter(Activity _Acty, int _lySpItemId, List<AreasResult.City> _LsCitys) {
        super(_Acty, _lySpItemId, _LsCitys);

        //Set values
        Acty = _Acty;
        lySpItemId = _lySpItemId;
        LsCitys = _LsCitys;
    }

    @Override
    public int getCount() {
        return LsCitys.size();
    }

    @Override
    public long getItemId(int pos) {
        // The area id string is parsed as an int, so a non-numeric id throws
        // NumberFormatException.
        return Integer.parseInt(LsCitys.get(pos).getAreaId());
    }

    @Nullable
    @Override
    public AreasResult.City getItem(int pos) {
        return LsCitys.get(pos);
    }

    @NonNull
    @Override
    public View getView(int pos, View cView, ViewGroup vGParent) {
        return CustomCityView(pos, cView, vGParent);
    }

    @Override
    public View getDropDownView(int pos, View cView, ViewGroup vGParent) {
        // The drop-down rows share CustomCityView with the closed spinner, so a city looks the
        // same in both places.
        return CustomCityView(pos, cView, vGParent);
    }

    private View CustomCityView(int pos, View cView, ViewGroup vGParent) {

        //Declare components
        CityHolder mCHolder;

        // A null view means there is nothing to recycle, so the row is inflated once and its
        // holder is stored in the tag; later calls then skip findViewById.
        if (cView == null) {
            //Inflate column
            cView = LayoutInflater.from(Acty).inflate(lySpItemId, vGParent, false);

            //Set components
            mCHolder = new CityHolder();
            mCHolder.lblCityName = cView.findViewById(R.id.lblCityName);

            //Set tag of holder
            cView.setTag(mCHolder);
        }
        else {
            //Get holder
            mCHolder = (CityHolder) cView.getTag();
        }

        //Get city info
        AreasResult.City mCity = getItem(pos);

        //Set text of city name
        mCHolder.lblCityName.setText(mCity.getAreaName());
        return cView;
    }

    /**
     * Method to set data on spinner
     * @param _LsCitys List of cities
     */
    public void setData(List<AreasResult.City> _LsCitys) {
        LsCitys = null;
        LsCitys = _LsCitys;
        notifyDataSetChanged();
    }

    private class CityHolder {
        TextView lblCityName;
    }
}
