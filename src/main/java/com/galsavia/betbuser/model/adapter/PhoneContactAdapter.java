/*
 * Shows a phone contact row with its name, optional photo and an add button styled by whether the
 * contact is already a friend. Tapping the add button sends an add-friend request through
 * DaMember.addFriend, passing along the MyHttpCallBack supplied by the owner. Tapping the row
 * opens ContactTimeActivity for friends or StrangerActivity otherwise, passing the contact member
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
import com.galsavia.betbuser.model.data.PhoneMemberModel;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.view.activity.ContactTimeActivity;
import com.galsavia.betbuser.view.activity.StrangerActivity;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class PhoneContactAdapter extends KJAdapter<PhoneMemberModel> {
    private Context context;
    /**
     * The adapter never handles the response itself; every add request hands this same callback to
     * DaMember.addFriend.
     */
    private MyHttpCallBack callBack;

    public PhoneContactAdapter(Context context, AbsListView view, List<PhoneMemberModel> contactsList, MyHttpCallBack myHttpCallBack) {
        super(view, contactsList, R.layout.adapter_phonecontacts);
        this.context = context;
        callBack = myHttpCallBack;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final PhoneMemberModel contacts, boolean isScrolling) {
        adapterHolder.setText(R.id.mNameTv, contacts.getContactName());
        // When the photo is null the image view is not touched.
        if (contacts.getPhoto() != null) {
            adapterHolder.setImageBitmap(R.id.mIconIv, contacts.getPhoto());
        }
        // Flag "1" disables the button, greys its text and gives it a plain white background; any
        // other value re-enables it and restores the selector colour list and drawable. Both
        // branches set all four properties, so a reused row shows the right state.
        if (contacts.getIsFriendFlg().equals("1")) {
            ((Button) adapterHolder.getView(R.id.addBtn)).setEnabled(false);
            ((Button) adapterHolder.getView(R.id.addBtn)).setText("已添加");
            ((Button) adapterHolder.getView(R.id.addBtn)).setTextColor(context.getResources().getColor(R.color.text_color_lightgrey));
            ((Button) adapterHolder.getView(R.id.addBtn)).setBackgroundResource(R.color.white);
        } else {
            ((Button) adapterHolder.getView(R.id.addBtn)).setEnabled(true);
            ((Button) adapterHolder.getView(R.id.addBtn)).setText("添加");
            ((Button) adapterHolder.getView(R.id.addBtn)).setTextColor(context.getResources().getColorStateList(R.drawable.textcolor_addcontacts));
            ((Button) adapterHolder.getView(R.id.addBtn)).setBackgroundResource(R.drawable.bg_addcontacts);

        }
        adapterHolder.getView(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id is joined with "" to make the string argument the request takes;
                // friend rows have a disabled button, so this listener only fires for non-friends.
                DaMember.addFriend(context, contacts.getContactMember() + "", callBack);
            }
        });
        adapterHolder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The friend flag is read at tap time rather than at bind time, so the target
                // screen follows the model's current value.
                if (contacts.getIsFriendFlg().equals("1")) {
                    intent = new Intent(context, ContactTimeActivity.class);
                } else {
                    intent = new Intent(context, StrangerActivity.class);
                }
                intent.putExtra("userId", contacts.getContactMember());
                SystemUtil.startActivity(context, intent);
            }
        });
    }
}
