/*
 * Shows one published message passed in through the launching Intent: the publisher's avatar,
 * name, time, text, attached pictures and replies. Its author may also delete it. initData fills
 * every view from the MsgCommentModel extra, sizes the picture grid by how many attachments there
 * are, and wires image taps to a full-screen pager. A delete tap sends the request through
 * DaFriends, and callBack handles the answer. On success callBack posts an EventBus event and
 * closes the screen.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.PicGridAdapter;
import com.galsavia.betbuser.model.adapter.TimeChildAdapter;
import com.galsavia.betbuser.model.data.MsgCommentModel;
import com.galsavia.betbuser.model.data.MsgCommentPicModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ListViewForScrollView;
import com.galsavia.betbuser.view.widget.NoScrollGridView;
import com.galsavia.betbuser.view.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

//时刻详情
public class TimeDetailActivity extends BaseSwipeBackActivity {
    @BindView(id = R.id.closeLayout, click = true)
    private RelativeLayout closeLayout;
    @BindView(id = R.id.headRv)
    private RoundImageView headRv;
    @BindView(id = R.id.nickNameTv)
    private TextView nickNameTv;
    @BindView(id = R.id.timeTv)
    private TextView timeTv;
    @BindView(id = R.id.contentTv)
    private TextView contentTv;
    @BindView(id = R.id.gridview)
    private NoScrollGridView gridview;
    @BindView(id = R.id.commentTv)
    private TextView commentTv;
    @BindView(id = R.id.childLv)
    private ListViewForScrollView childLv;
    @BindView(id = R.id.deleteTv,click = true)
    private TextView deleteTv;
    /**
     * Read once from the "model" extra in initData and used by every later step. initData calls
     * methods on it straight away, so the launching Intent must carry a MsgCommentModel under that
     * key.
     */
    private MsgCommentModel msgCommentModel;
    private Context mContext;

    private PicGridAdapter picGridAdapter;
    private TimeChildAdapter timeChildAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_timedetail);
        mContext = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        msgCommentModel = (MsgCommentModel) getIntent().getSerializableExtra("model");
        HttpUtil.kjb.displayWithErrorBitmap(headRv, msgCommentModel.getPublishImg(), R.mipmap.ic_head);
        nickNameTv.setText(msgCommentModel.getPublisherName());
        timeTv.setText(msgCommentModel.getStoreTime());
        contentTv.setText(msgCommentModel.getContent());
        // A null reply list and an empty one both show "(0)". Otherwise the reply count is shown
        // in parentheses, e.g. three replies give "(3)".
        if (msgCommentModel.getComments() != null && msgCommentModel.getComments().size() != 0) {
            commentTv.setText("(" + msgCommentModel.getComments().size() + ")");
        } else {
            commentTv.setText("(0"+")");
        }
        // The member id is concatenated with "" so it can be compared as text with the stored user
        // id, whatever its type. The delete button is made visible only when the two match.
        if((msgCommentModel.getMemberId()+"").equals(ConfigPreferences.getInstance(mContext).getUserId())){
            deleteTv.setVisibility(View.VISIBLE);
        }
        // Two or four pictures get two columns (one row of two, or a 2x2 block), and one picture
        // gets a single column. Any other count, or a null list, keeps the column count set by the
        // layout.
        if (msgCommentModel.getAttachIds() != null && (msgCommentModel.getAttachIds().size() == 4 || msgCommentModel.getAttachIds().size() == 2))
            gridview.setNumColumns(2);
        if (msgCommentModel.getAttachIds() != null && msgCommentModel.getAttachIds().size() == 1)
            gridview.setNumColumns(1);
        picGridAdapter = new PicGridAdapter(mContext, gridview, msgCommentModel.getAttachIds());
        gridview.setAdapter(picGridAdapter);

        timeChildAdapter = new TimeChildAdapter(childLv, msgCommentModel.getComments());
        childLv.setAdapter(timeChildAdapter);

        // A tap opens ImagePagerActivity with every attachment path and the tapped grid position
        // as the starting index.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(mContext,ImagePagerActivity.class);
                intent.putExtra("image_urls",getUrls());
                intent.putExtra("image_index",position);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Collects the paths in attachment order, so a grid position is also a valid index into this
     * list.
     */
    private ArrayList<String> getUrls(){
        ArrayList<String> urls = new ArrayList<>();
        for (MsgCommentPicModel msgCommentPicModel:msgCommentModel.getAttachIds()){
            urls.add(msgCommentPicModel.getAttachPath());
        }
        return urls;
    }

    @Override
    public void initWidget() {
        super.initWidget();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taps that come too soon after the previous one are dropped, so delete is not sent twice.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeLayout:
                    finish();
                    break;
                case R.id.deleteTv:
                    DaFriends.deleteFriendMsg(mContext,msgCommentModel.getFriendsMsgId(),callBack);
                    break;
            }
        }
    }
    /**
     * On a successful delete it posts DeleteMsgSuccess so subscribers can refresh, shows a toast
     * and closes this screen. A server-side refusal shows the returned message and keeps the
     * screen open.
     */
    MyHttpCallBack callBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if(httpEntity.isSuccess()){
                EventBus.getDefault().post(new PubEvent.DeleteMsgSuccess());
                ViewUtil.showToast(mContext,getString(R.string.delete_success));
                finish();
            }else{
                ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
}
