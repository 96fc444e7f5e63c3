/*
 * Shows comment pictures in a grid, loading each attachment path into the image view with the
 * launcher icon as the fallback on error. Cell size depends on how many pictures the whole list
 * holds: one picture uses the msgdetailpic_height2 dimension, two or four use
 * msgdetailpic_height1, and any other count keeps the layout's own size.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MsgCommentPicModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class PicGridAdapter extends KJAdapter<MsgCommentPicModel> {
    /**
     * The same list reference passed to the base class; only its size is read here, to pick the
     * cell size.
     */
    List<MsgCommentPicModel> urls;
    Context context;

    public PicGridAdapter(Context context, AbsListView view, List<MsgCommentPicModel> urls) {
        super(view, urls, R.layout.adapter_picgridview);
        this.urls = urls;
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, MsgCommentPicModel url, boolean isScrolling) {
        ImageView imageIv = adapterHolder.getView(R.id.imageIv);
        if (urls.size() == 1) {
            // The cast requires imageIv to sit inside a RelativeLayout in adapter_picgridview.
            // Width and height take the same dimension, giving square cells, and getDimension's
            // float pixel value is truncated by the int cast.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageIv.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.msgdetailpic_height2);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.msgdetailpic_height2);
            imageIv.setLayoutParams(layoutParams);
        } else if (urls.size() == 2 || urls.size() == 4) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageIv.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.msgdetailpic_height1);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.msgdetailpic_height1);
            imageIv.setLayoutParams(layoutParams);
        }
        HttpUtil.kjb.displayWithErrorBitmap(imageIv, url.getAttachPath(), R.mipmap.ic_launcher);
    }
}
