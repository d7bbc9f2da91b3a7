/*
 * Describes one main-menu entry through Android resource ids: a numeric id, a normal icon, an icon
 * for the selected state and a label string. It can also hold an optional Intent or Fragment to
 * open. Neither constructor sets intOpen or mFragment; only the setters do, so readers must check
 * which of the two, if either, is present.
 */
package com.ixlalia.viga.model;

import android.app.Fragment;
import android.content.Intent;

import com.ixlalia.viga.R;

public class MainMenuItem {

    private int id;
    private int imageId;
    private int imagedSelectedId;
    private int nameId;
    private Intent intOpen;
    private Fragment mFragment;

    /**
     * Falls back to the launcher icon for both image states, the app name as label, and id 0.
     */
    public MainMenuItem() {
        this.id = 0;
        this.imageId = R.drawable.ic_launcher;
        this.imagedSelectedId = R.drawable.ic_launcher;
        this.nameId = R.string.app_name;
        this.intOpen = null;
        this.mFragment = null;
    }

    /**
     * The ints are resource ids, not literal values; for example, _name takes a string resource id
     * such as R.string.app_name.
     */
    public MainMenuItem(int _id, int _imageId, int _imageSelectedId, int _name) {
        this.id = _id;
        this.imageId = _imageId;
        this.imagedSelectedId = _imageSelectedId;
        this.nameId = _name;
        this.intOpen = null;
        this.mFragment = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImagedSelectedId() {
        return imagedSelectedId;
    }

    public void setImagedSelectedId(int imagedSelectedId) {
        this.imagedSelectedId = imagedSelectedId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public Intent getIntOpen() {
        return intOpen;
    }

    public void setIntOpen(Intent intOpen) {
        this.intOpen = intOpen;
    }

    public Fragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }
}
