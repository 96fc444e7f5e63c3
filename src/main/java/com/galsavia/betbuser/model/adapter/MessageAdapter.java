/*
 * A list adapter that shows each message's time and content text.
 */
package com.galsavia.betbuser.model.adapter;

import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MessageModel;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MessageAdapter extends KJAdapter<MessageModel> {
    public MessageAdapter(AbsListView view, List<MessageModel> messageList) {
        super(view, messageList, R.layout.adapter_message_item);
    }

    public void convert(AdapterHolder adapterHolder, MessageModel message, boolean isScrolling) {
        adapterHolder.setText(R.id.timeTv, message.getTime());
        adapterHolder.setText(R.id.contentTv, message.getContent());
    }
}
