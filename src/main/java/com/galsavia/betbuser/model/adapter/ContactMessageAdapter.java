/*
 * A list adapter for incoming contact requests, showing each sender's name, avatar and an add
 * button. Status "1" shows a disabled "added" button on white; any other status shows an enabled
 * add button on a red background. Pressing add calls DaMember.acceptFriend with the sender's
 * member id and the callback given to the constructor, which receives the result. Tapping the row
 * opens ContactTimeActivity for status "1" and StrangerActivity otherwise, passing the sender id
 * as "userId".
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.ContactMessageModel;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.view.activity.ContactTimeActivity;
import com.galsavia.betbuser.view.activity.StrangerActivity;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ContactMessageAdapter extends KJAdapter<ContactMessageModel> {
    private Context context;
    /**
     * Supplied by the caller and passed unchanged to each acceptFriend request.
     */
    private MyHttpCallBack callBack;

    public ContactMessageAdapter(Context mContext, AbsListView view, List<ContactMessageModel> mData, MyHttpCallBack httpCallBack) {
        super(view, mData, R.layout.adapter_contactsmessage_item);
        this.context = mContext;
        this.callBack = httpCallBack;
    }

    public void convert(AdapterHolder adapterHolder, final ContactMessageModel contactMessageModel, boolean isScrolling) {
        adapterHolder.setText(R.id.nameTv, contactMessageModel.getLoginName());
        // Falls back to the ic_head image when the avatar cannot be loaded.
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.headIv), contactMessageModel.getHeadPic(), R.mipmap.ic_head);
        // Each branch sets text, background, enabled state and text colour, so a recycled row
        // never keeps the other state's look.
        if (contactMessageModel.getStatus().equals("1")) {
            ((Button) adapterHolder.getView(R.id.commitBtn)).setText(this.context.getString(R.string.button_added));
            ((Button) adapterHolder.getView(R.id.commitBtn)).setBackgroundColor(this.context.getResources().getColor(R.color.white));
            ((Button) adapterHolder.getView(R.id.commitBtn)).setEnabled(false);
            ((Button) adapterHolder.getView(R.id.commitBtn)).setTextColor(this.context.getResources().getColor(R.color.text_color_dark));
        } else {
            ((Button) adapterHolder.getView(R.id.commitBtn)).setText(this.context.getString(R.string.button_add));
            ((Button) adapterHolder.getView(R.id.commitBtn)).setBackgroundResource(R.drawable.bg_btnred);
            ((Button) adapterHolder.getView(R.id.commitBtn)).setEnabled(true);
            ((Button) adapterHolder.getView(R.id.commitBtn)).setTextColor(this.context.getResources().getColor(R.color.white));
        }
        ((Button) adapterHolder.getView(R.id.commitBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter does not change the row itself; any refresh after acceptance has to
                // come through the callback.
                DaMember.acceptFriend(ContactMessageAdapter.this.context, contactMessageModel.getSrcMemberId(), ContactMessageAdapter.this.callBack);
            }
        });
        adapterHolder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Status is checked again at click time, so the target activity follows the
                // model's value when the row is tapped.
                if (contactMessageModel.getStatus().equals("1")) {
                    intent = new Intent(ContactMessageAdapter.this.context, ContactTimeActivity.class);
                } else {
                    intent = new Intent(ContactMessageAdapter.this.context, StrangerActivity.class);
                }
                intent.putExtra("userId", contactMessageModel.getSrcMemberId());
                SystemUtil.startActivity(ContactMessageAdapter.this.context, intent);
            }
        });
    }
}
