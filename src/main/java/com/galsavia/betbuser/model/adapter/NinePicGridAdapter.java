/*
 * Shows the picked bitmaps in a grid and adds an add cell while there is room. getCount caps the
 * cells at nine, getItem returns null past the last bitmap, and getView uses that null to switch a
 * cell between the picture view and the add view.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavia.betbuser.R;

import java.util.List;

/**
 * Grid of the pictures picked for a comment or post, up to nine. While fewer than nine are
 * picked, one extra "add picture" cell follows at position == bitmaps.size(); the screens open
 * the photo chooser when that cell is clicked. The list is kept by reference, so the screens add
 * to it and call notifyDataSetChanged.
 */
public class NinePicGridAdapter extends BaseAdapter {
    private static final int MAX_PICS = 9;

    private List<Bitmap> bitmaps;
    private LayoutInflater inflater;

    public NinePicGridAdapter(Context context, List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: 3 bitmaps give 4 cells, the add cell at position 3. 8 bitmaps give 9 cells with
        // the add cell last. 9 bitmaps give min(10, 9) = 9 cells and no add cell.
        return Math.min(bitmaps.size() + 1, MAX_PICS);
    }

    /**
     * The picture at position, or null for the add cell.
     */
    @Override
    public Object getItem(int position) {
        return position < bitmaps.size() ? bitmaps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_ninepicgrid_item, parent, false);
            holder = new ViewHolder();
            holder.picIv = (ImageView) convertView.findViewById(R.id.ninePicIv);
            holder.addTv = (TextView) convertView.findViewById(R.id.ninePicAddTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Deciding through getItem keeps the add-cell rule in one place.
        Bitmap bitmap = (Bitmap) getItem(position);
        if (bitmap != null) {
            // Each branch sets both views' visibility because a recycled cell may come from the
            // other kind.
            holder.picIv.setVisibility(View.VISIBLE);
            holder.picIv.setImageBitmap(bitmap);
            holder.addTv.setVisibility(View.GONE);
        } else {
            // Clearing the bitmap stops a recycled picture cell from keeping a reference to its
            // old picture once it becomes the add cell.
            holder.picIv.setImageBitmap(null);
            holder.picIv.setVisibility(View.GONE);
            holder.addTv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView picIv;
        TextView addTv;
    }
}
