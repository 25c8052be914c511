/*
 * Feeds a grid from a bitmap list held by the adapter. setBitmaps replaces the contents and tells
 * the grid to redraw, and getView shows each bitmap in a reused or new ImageView, full width, 60
 * dp high, cropped to fill.
 */
package com.lorrotix.jingling.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import com.lorrotix.jingling.adUtils.UIUtils;

/**
 * Thumbnails of the burst ("边拍边拼") photos taken so far, for the GridView of the camera screen.
 */
public class MoreImageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list, so changes to the caller's list show only after the next setBitmaps;
     * the Bitmap objects themselves are shared with the caller.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();

    public MoreImageAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the shown photos with a copy of the list and refreshes the grid. */
    public void setBitmaps(List<Bitmap> list) {
        bitmaps.clear();
        // A null list just empties the grid.
        if (list != null) {
            bitmaps.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot, not a particular photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused only when it is an ImageView, which is what this method always
        // returns; anything else gets a new, styled ImageView.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            int size = UIUtils.dip2px(context, 60);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(bitmaps.get(position));
        return imageView;
    }
}
