/*
 * Shows a contact panel and a list of messages built locally by addData, with two close icons that
 * both finish the screen. initData fills messageModelList, creates a MessageAdapter over it, and
 * then calls ViewUtil.setListViewHeightBasedOnChildren once the rows exist. The panel's views are
 * bound, but no code here sets their contents.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.adapter.MessageAdapter;
import com.galsavia.betbuser.model.data.MessageModel;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ContactsInfoActivity extends BaseSwipeBackActivity {

    @BindView(click = true, id = R.id.closeIv1)
    private ImageView closeIv1;
    @BindView(click = true, id = R.id.closeIv2)
    private ImageView closeIv2;

    //联系人信息
    @BindView(id = R.id.layout1)
    private LinearLayout layout1;
    @BindView(id = R.id.headIv)
    private RoundImageView headIv;
    @BindView(id = R.id.userNameTv)
    private TextView userNameTv;
    @BindView(id = R.id.addressTv)
    private TextView addressTv;
    @BindView(id = R.id.nameTv)
    private TextView nameTv;
    @BindView(id = R.id.levelTv)
    private TextView levelTv;


    @BindView(click = true, id = R.id.addBtn)
    private Button addBtn;

    //留言
    @BindView(id = R.id.layout2)
    private RelativeLayout layout2;
    @BindView(id = R.id.listview)
    private ListView listview;

    private MessageAdapter messageAdapter;
    private List<MessageModel> messageModelList = new ArrayList<>();

    private Context mContext;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_contactinfo);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // addData has to run before the adapter is built and before the height call, because both
        // of them work from the filled list.
        addData();
        messageAdapter = new MessageAdapter(listview, messageModelList);
        listview.setAdapter(messageAdapter);
        ViewUtil.setListViewHeightBasedOnChildren(listview);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Either close icon finishes the screen, but only when ViewUtil.isFastDoubleClick returns
        // false.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeIv1:
                    finish();
                    break;
                case R.id.closeIv2:
                    finish();
                    break;
            }
        }
    }

    private void addData() {
        // Builds 15 messages with times from "5.1" to "5.15". Rows where i % 6 == 1 (i = 1, 7 and
        // 13) get the long repeated content, and the others get a short text that ends with the
        // index.
        for (int i = 0; i < 15; i++) {
            MessageModel messageModel = new MessageModel();
            messageModel.setTime("5."+(i+1));
            if (i%6 ==1) {
                messageModel.setContent("生活中的一些小事生活中的一些小事生活中的一些小事生活中的一些小事" +
                        "生活中的一些小事生活中的一些小事"+i);
            } else {
                messageModel.setContent("生活中的一些小事"+i);
            }

            messageModelList.add(messageModel);
        }
    }
}
