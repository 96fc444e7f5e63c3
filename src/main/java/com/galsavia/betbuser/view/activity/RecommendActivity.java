/*
 * Lets the user pick goods from an order as recommendations and hands the picks back to the
 * calling screen. initData reads shopId and orderId from the intent, binds a tag adapter over
 * tagList and requests the order's goods, which getGoodsCallBack stores in goodsModels. Typing
 * filters goodsModels by name into searchGoodsModels and shows them in the list. Ticking or
 * unticking an item goes through orderSelect, which edits selectList, rebuilds tagList from it and
 * refreshes both adapters. Tapping a tag removes that pick, and the close button or back key
 * return selectList in a result Intent.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.RecommendOrderAdapter;
import com.galsavia.betbuser.model.data.RecmdModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaOrders;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.MImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.ui.BindView;

/**
 * 推荐页面
 */
public class RecommendActivity extends BaseSwipeBackActivity{


    @BindView(id = R.id.id_flowlayout)
    private TagFlowLayout mFlowLayout;
    @BindView(id = R.id.listView)
    private ListView listView;
    @BindView(id = R.id.edittext)
    private EditText edittext;
    @BindView(id = R.id.closeIv,click = true)
    private ImageView closeIv;

    private TagAdapter tagAdapter;
    /**
     * Display strings for the tag row, rebuilt from selectList by getTagList after each change so
     * that a tag's position matches its index in selectList, with the trailing "+" entry after
     * them.
     */
    private List<String> tagList=new ArrayList<>();
    private RecommendOrderAdapter recommendOrderAdapter;

    private Context mContext;
    /**
     * Current picks, returned to the caller under the key selectList; they are looked up in
     * goodsModels and searchGoodsModels through indexOf, so matching there depends on
     * RecmdModel.equals.
     */
    private List<RecmdModel> selectList = new ArrayList<>();
    /**
     * All goods of the order, replaced wholesale when getGoodsCallBack succeeds; it stays empty
     * until then, so typing finds no matches before the response arrives.
     */
    private List<RecmdModel> goodsModels = new ArrayList<>();
    /**
     * Holds the same objects as goodsModels, so a select flag set here also shows on the
     * goodsModels entry; it is cleared on every text change.
     */
    private List<RecmdModel> searchGoodsModels = new ArrayList<>();
    private String shopId;
    private int orderId;

    /**
     * Handed to each RecommendOrderAdapter created during search; both methods keep selectList,
     * the tags and the list's select flags in step.
     */
    OrderSelect orderSelect = new OrderSelect() {
        @Override
        public void onItemSelect(RecmdModel recmdModel) {
            // The indexOf check keeps a goods item from being added twice, so ticking an already
            // picked item only refreshes the views.
            if (selectList.indexOf(recmdModel) < 0) {
                selectList.add(recmdModel);
            }
            tagList.clear();
            tagList.addAll(getTagList(selectList));
            tagAdapter.notifyDataChanged();

            if(searchGoodsModels.indexOf(recmdModel)>=0){
                searchGoodsModels.get(searchGoodsModels.indexOf(recmdModel)).setSelect(true);
            }
            // recommendOrderAdapter is only created in the search listener, so these callbacks
            // need a search to have built it first.
            recommendOrderAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCancel(RecmdModel recmdModel) {
            if (selectList.indexOf(recmdModel) >= 0) {
                selectList.remove(recmdModel);
            }
            tagList.clear();
            tagList.addAll(getTagList(selectList));
            tagAdapter.notifyDataChanged();

            if(searchGoodsModels.indexOf(recmdModel)>=0){
                searchGoodsModels.get(searchGoodsModels.indexOf(recmdModel)).setSelect(false);
            }
            recommendOrderAdapter.notifyDataSetChanged();
        }

    };



    @Override
    public void setRootView() {
        setContentView(R.layout.activity_recommend);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        shopId = getIntent().getStringExtra("shopId");
        orderId = getIntent().getIntExtra("orderId", 0);
        tagList.addAll(getTagList(selectList));
        // The "+" entry becomes the dotted add icon and every other string a text tag; a new view
        // is inflated on every call, so each refresh inflates all tags again.
        tagAdapter = new TagAdapter<String>(tagList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View itemView;
                if(s.equals("+")){
                    MImageView addIv = (MImageView) LayoutInflater.from(mContext).inflate(R.layout.adapter_flowlayoutdotted_item, mFlowLayout, false);
                    itemView = addIv;
                }else{
                    TextView tagTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.adapter_flowlayout_item, mFlowLayout, false);
                    tagTv.setText(s);
                    itemView = tagTv;
                }
                return  itemView;
            }

        };

        mFlowLayout.setAdapter(tagAdapter);

        // Only the goods fetch is started here; its callback fills goodsModels for the name
        // search.
        DaOrders.getOrderGoods(orderId,getGoodsCallBack);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The last position holds the "+" tag added by getTagList, so tapping it opens the
                // keyboard for the search field; any other position is a pick. Example: picks A
                // and B give tags A, B, + and position 2 is the add tag.
                if(position == tagList.size()-1){
                    ViewUtil.showKeyboard(edittext);
                }else{
                    // Before removal, the item's select flag is cleared in both the search results
                    // and the full list, so the ticks match once the pick is gone.
                    if(searchGoodsModels.indexOf(selectList.get(position))>=0){
                        searchGoodsModels.get(searchGoodsModels.indexOf(selectList.get(position))).setSelect(false);
                    }
                    if (goodsModels.indexOf(selectList.get(position)) >= 0) {
                        goodsModels.get(goodsModels.indexOf(selectList.get(position))).setSelect(false);
                    }
                    recommendOrderAdapter.notifyDataSetChanged();
                    // selectList is shortened by index and then tagList is rebuilt, so tag
                    // positions again match selectList indices.
                    if(position < selectList.size()){
                        selectList.remove(position);
                    }
                    tagList.clear();
                    tagList.addAll(getTagList(selectList));
                    tagAdapter.notifyDataChanged();
                }
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contents = s.toString();
                searchGoodsModels.clear();
                // An empty query hides the list and leaves searchGoodsModels empty.
                if (contents==null||contents.equals("")||contents.length()==0){
                    listView.setVisibility(View.GONE);
                    return;
                }
                for(RecmdModel goodsModel : goodsModels){
                    // Case-sensitive substring match on the goods name: typing cola matches Diet
                    // cola but not Cola.
                    if(goodsModel.getGoodsName().contains(contents)){
                        searchGoodsModels.add(goodsModel);
                    }
                }
                if(searchGoodsModels.size()>0){
                    listView.setVisibility(View.VISIBLE);
                    // A match is marked selected when its goodsId equals that of some pick; the
                    // flag is reset to false before each comparison and set back on the first hit.
                    // With an empty selectList the inner loop does not run, so the flags stay as
                    // they were.
                    for (RecmdModel goods : searchGoodsModels) {
                        for (RecmdModel select : selectList) {
                            searchGoodsModels.get(searchGoodsModels.indexOf(goods)).setSelect(false);
                            if (goods.getGoodsId() == select.getGoodsId()) {
                                searchGoodsModels.get(searchGoodsModels.indexOf(goods)).setSelect(true);
                                break;
                            }
                        }
                    }

                    // A new adapter is built over the fresh results on each text change, replacing
                    // the previous one.
                    recommendOrderAdapter = new RecommendOrderAdapter(listView, searchGoodsModels, orderSelect);
                    listView.setAdapter(recommendOrderAdapter);

                }else{
                    listView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    MyHttpCallBack getRecmdCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // The parsed picks replace selectList, and their tags, ending in "+", are
                    // appended to whatever tagList already holds.
                    selectList = JSONArray.parseArray(jsonObject.getString("data"), RecmdModel.class);
                    tagList.addAll(getTagList(selectList));
                    tagAdapter.notifyDataChanged();
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    MyHttpCallBack getGoodsCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // The entity is written back to JSON and reparsed so that its data field can
                    // be read as a JSON string and mapped to RecmdModel objects.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    goodsModels = JSONArray.parseArray(jsonObject.getString("data"), RecmdModel.class);

                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Rapid repeat taps are ignored, as judged by ViewUtil.isFastDoubleClick.
        if(ViewUtil.isFastDoubleClick()){
            return;
        }

        switch (v.getId()){
            case  R.id.closeIv:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list goes as a Serializable extra under selectList with result code 104 for
                // the close button; the back key sends the same extra with 102, so the caller can
                // tell which way the screen closed.
                bundle.putSerializable("selectList", (Serializable) selectList);
                intent.putExtras(bundle);
                setResult(104, intent);
                finish();
                break;
        }
    }

    /**
     * Builds one goods name per pick in order and appends "+" last; an empty list gives just
     * ["+"].
     */
    private List<String> getTagList(List<RecmdModel> list) {
        List<String> myList = new ArrayList<String>();
        for (RecmdModel model : list) {
            myList.add(model.getGoodsName());
        }
        myList.add("+");
        return myList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets a result; other keys go straight to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectList", (Serializable) selectList);
            intent.putExtras(bundle);
            setResult(102, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Contract that RecommendOrderAdapter receives for reporting a goods item being ticked or
     * unticked.
     */
    public interface OrderSelect {
        public void onItemSelect(RecmdModel recmdModel);

        public void onItemCancel(RecmdModel recmdModel);
    }
}
