/*
 * Binds one child comment of a message: commenter name, date, text and a head image loaded from
 * the comment image path. The head image falls back to the ic_head resource, not the launcher icon
 * the other adapters use. The date is shown as the model gives it, with no formatting.
 */
package com.galsavia.betbuser.model.adapter;

import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MsgCommentItemModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class TimeChildAdapter extends KJAdapter<MsgCommentItemModel> {

    public TimeChildAdapter(AbsListView view, List<MsgCommentItemModel> msgCommentItemModels) {
        super(view, msgCommentItemModels, R.layout.adapter_time_itemchild);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, MsgCommentItemModel msgCommentItemModel, boolean isScrolling) {
        adapterHolder.setText(R.id.nickNameTv, msgCommentItemModel.getMemberName());
        adapterHolder.setText(R.id.timeTv, msgCommentItemModel.getMsgDate());
        adapterHolder.setText(R.id.contentTv, msgCommentItemModel.getContent());
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.headRv), msgCommentItemModel.getCommentImg(), R.mipmap.ic_head);
    }
}
