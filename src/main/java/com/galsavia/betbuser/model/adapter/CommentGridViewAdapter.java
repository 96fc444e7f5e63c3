/*
 * Binds the "picUrl" of each row map to the ImageView of a grid cell and loads the picture through
 * HttpUtil.kjb. Cells are reused through the ViewHold tag. Count and ids come straight from the
 * data list, which the adapter keeps by reference.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * Picture grid of one shop comment. Each row map holds a picture URL under "picUrl"; like
 * BussinessGridViewAdapter the SimpleAdapter base gets no layout or key mapping and all binding
 * happens in getView.
 */
public class CommentGridViewAdapter extends SimpleAdapter {
    public List<? extends Map<String, ?>> data;
    /**
     * Holds the holder of the cell bound last. getView reassigns it on every call, so it carries
     * no state between cells.
     */
    ViewHold hold = null;
    private LayoutInflater inflater;

    public CommentGridViewAdapter(GridView gridView, Context context, List<? extends Map<String, ?>> data) {
        super(context, data, 0, null,
                null);
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell inflates the layout once and caches its ImageView in the tag, so recycled
            // cells skip the lookup.
            this.hold = new ViewHold();
            convertView = this.inflater.inflate(R.layout.adapter_commentgridview_item, parent, false);
            this.hold.picIv = (ImageView) convertView.findViewById(R.id.commentPicIv);
            convertView.setTag(this.hold);
        } else {
            this.hold = (ViewHold) convertView.getTag();
        }
        // A row without the key gives null here; any other value becomes a string through
        // toString.
        Object url = this.data.get(position).get("picUrl");
        // A missing URL falls back to the launcher icon like a failed download.
        HttpUtil.kjb.displayWithErrorBitmap(this.hold.picIv, url == null ? "" : url.toString(), R.mipmap.ic_launcher);
        return convertView;
    }

    /**
     * Returns the boxed position, not the row map.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public int getCount() {
        // Reads the list size at call time, so rows added to the list appear once the grid is
        // refreshed.
        return this.data.size();
    }

    class ViewHold {
        public ImageView picIv;
    }
}
