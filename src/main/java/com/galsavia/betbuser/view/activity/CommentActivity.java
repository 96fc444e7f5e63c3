/*
 * Collects a review of a shop for one order (three star ratings, text, optional pictures and
 * recommended items) and submits it. initData reads the order and shop from the Intent, and
 * widgetClick routes the taps. A submit without pictures posts the recommendations and the comment
 * at once. A submit with pictures first fetches an upload token, uploads every bitmap and fills
 * pics with their URLs, and the Handler posts the comment when every place is filled. Pictures
 * arrive in onActivityResult from the camera or gallery into bitmapList, which the grid adapter
 * shares, and RecommendActivity's result replaces selectList.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.NinePicGridAdapter;
import com.galsavia.betbuser.model.data.OrderDetailsModel;
import com.galsavia.betbuser.model.data.RecmdModel;
import com.galsavia.betbuser.model.data.ShopCommentModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaQiNiu;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.FileUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.GridViewForScrollView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class CommentActivity extends BaseSwipeBackActivity {
    /**
     * Request codes given to startActivityForResult; onActivityResult tells the gallery and camera
     * results apart by these values, so they must stay distinct from each other and from
     * REQUEST_RECOMMEND.
     */
    private static final int ALBUM_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;

    /**
     * The three bars become the taste, service and environment stars of the submitted model, in
     * that order.
     */
    @BindView(id = R.id.ratingbar1)
    private RatingBar ratingbar1;
    @BindView(id = R.id.ratingbar2)
    private RatingBar ratingbar2;
    @BindView(id = R.id.ratingbar3)
    private RatingBar ratingbar3;
    @BindView(id = R.id.priceTv)
    private TextView priceTv;
    @BindView(id = R.id.commentEdit)
    private EditText commentEdit;
    @BindView(click = true, id = R.id.backLayout)
    private RelativeLayout backLayout;
    @BindView(click = true, id = R.id.commentTv)
    private TextView commentTv;
    @BindView(id = R.id.picGridview)
    private GridViewForScrollView picGridview;

    @BindView(click = true, id = R.id.recommendationLayout)
    private LinearLayout recommendationLayout;
    @BindView(id = R.id.recmdTv)
    private TextView recmdTv;
    @BindView(id = R.id.soundTv)
    private TextView soundTv;

    /**
     * Assigned in setRootView and used by the callbacks, toasts and dialogs as their Context.
     */
    private Context mContext;
    private String shopId;
    private int orderId;
    private String orderNo;

    private String shopType;

    private NinePicGridAdapter adapter;
    /**
     * The same list object is handed to the adapter, so adding a bitmap and calling
     * notifyDataSetChanged is enough to show it in the grid.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Starts empty and is replaced wholesale by the recommendation screen's result; getRecmdStr
     * tolerates it becoming null.
     */
    private List<RecmdModel> selectList = new ArrayList<>();
    private List<OrderDetailsModel> orderDetailsModels;
    /**
     * Set by doTakePhoto before the camera starts; the camera result branch reads the picture back
     * from this file.
     */
    private File mCurrentPhotoFile;

    /**
     * Built anew on every submit; the upload path reads it later in the Handler, so it always
     * holds the latest submit's values.
     */
    private ShopCommentModel shopCommentModel;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_comment);
        mContext = this;
    }
    @Override
    public void initData() {
        super.initData();
        orderNo = getIntent().getStringExtra("orderNo");
        orderId = getIntent().getIntExtra("orderId",0);
        shopId  = getIntent().getStringExtra("shopId");
        shopType =  getIntent().getStringExtra("shopType");
        orderDetailsModels = (List<OrderDetailsModel>) getIntent().getSerializableExtra("menuList");
        picGridview = (GridViewForScrollView) findViewById(R.id.picGridview);
        // A transparent selector keeps tapped cells from showing a highlight.
        picGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new NinePicGridAdapter(this, bitmapList);
        picGridview.setAdapter(adapter);
        // For shopType "01" the sound label text changes and the recommendation row is hidden, so
        // such a comment is sent with selectList still empty.
        if (shopType.equals("01")){
            soundTv.setText(getString(R.string.textview_tech));
            recommendationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        picGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the cell after the last picture is the "add picture" cell
                if(position == bitmapList.size()){
                    showChoosePhotoDialog();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taps that ViewUtil counts as a fast double click are dropped, so a quick burst on the
        // submit button starts at most one submit.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
                case R.id.commentTv:
                    String commentStr = ViewUtil.getViewText(commentEdit);
                    // Only the text is required; untouched rating bars are sent as their current
                    // value.
                    if (commentStr.equals("")){
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_comments));
                        return;
                    }else {
                        shopCommentModel = new ShopCommentModel();
                        // Concatenating a float with "" gives its decimal form, e.g. a rating of
                        // 4.5 becomes "4.5" and 0 becomes "0.0".
                        shopCommentModel.setTasteStar(ratingbar1.getRating()+"");
                        shopCommentModel.setServiceStar(ratingbar2.getRating()+"");
                        shopCommentModel.setEnvironmentStar(ratingbar3.getRating()+"");
                        shopCommentModel.setComment(commentStr);
                        // This dialog is hidden by commentCallBack, or earlier by a failed token
                        // request or a failed upload.
                        ViewUtil.showProgressDialog(mContext, getResources().getString(R.string.pd_commiting));
                        if (bitmapList.size() == 0){
                            // Both requests start together; addRecmdCallBack ignores its result,
                            // so only the comment's outcome drives the screen.
                            DaShop.addRecmd(shopId,selectList,addRecmdCallBack);
                            DaShop.addComment(mContext, shopId,orderNo,shopCommentModel,commentCallBack);
                        }else {
                            // With pictures, both posts wait until every upload has returned a
                            // URL.
                            DaQiNiu.getQNToken(getTokenCallBack);
                        }
                    }
                    break;
                case R.id.recommendationLayout:
                    // The recommendation screen gets the shop and order ids and returns its choice
                    // as the "selectList" extra.
                    Intent intent = new Intent(mContext, RecommendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shopId", shopId);
                    bundle.putSerializable("orderId", orderId);
                    intent.putExtras(bundle);
                    SystemUtil.startActivityForResult(this, intent, ActivityResultHelper.REQUEST_RECOMMEND);
                    break;
            }
        }
    }

    /**
     * Submits the comment once every picture has been uploaded
     */
    Handler handler = new Handler() {
        // The Handler is created while the activity is constructed, so it is bound to that
        // thread's Looper and handleMessage runs there, whatever thread the upload callbacks use.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each successful upload puts its URL at its picture's place in pics; the one that
                    // fills the last place posts the message, so the comment is sent once, when the
                    // last picture finishes. If any upload fails, its place stays empty and nothing
                    // is sent from here.
                    if(!pics.contains(null)){
                        shopCommentModel.setImages(pics);
                        DaShop.addRecmd(shopId,selectList,addRecmdCallBack);
                        DaShop.addComment(mContext, shopId,orderNo,shopCommentModel,commentCallBack);
                    }
                    break;
            }
        }
    };

    /**
     * Upload URLs in bitmapList order: each submit starts it with one empty place per picture.
     */
    List<String> pics = new ArrayList<>();
    private UploadManager uploadManager;
    MyHttpCallBack getTokenCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                // The token is read from the "token" key of the response data, which is cast to a
                // StringMap.
                final String token = (String) ((StringMap) httpEntity.getData()).get("token");
                uploadManager = new UploadManager(HttpUtil.qiniu);
                pics.clear();
                // One null place per picture, e.g. three bitmaps give [null, null, null]; each
                // successful upload overwrites its own place.
                pics.addAll(Collections.<String>nCopies(bitmapList.size(), null));
                for (final Bitmap bitmap: bitmapList) {
                    // The long time and the int index are added numerically before the string is
                    // joined, e.g. 1000 ms and index 2 give the key "1002.jpg".
                    final String key = System.currentTimeMillis()+bitmapList.indexOf(bitmap)+".jpg";
                    uploadManager.put(FileUtil.Bitmap2Bytes(bitmap), key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                            if (responseInfo.statusCode == 200){
                                // The picture's place is found again by indexOf, so the URL lands
                                // at the same position as its bitmap in bitmapList.
                                pics.set(bitmapList.indexOf(bitmap), "http://images.example/" + key);
                                // Only the callback that fills the last empty place sends message
                                // 1; the Handler checks again before submitting.
                                if (!pics.contains(null)) handler.sendEmptyMessage(1);
                            }else {
                                // The progress dialog is hidden, but the other uploads keep
                                // running. Because this picture's place in pics stays empty,
                                // this attempt never submits.
                                ViewUtil.hideshowProgressDialog();
                                ViewUtil.showErrorToast(mContext, getString(R.string.uploading_error));
                            }
                        }
                    }, null);
                }
            } else {
                // The server refused the token request; its message is shown and nothing is
                // uploaded.
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            // 对网络访问异常进行处理
            ViewUtil.hideshowProgressDialog();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    MyHttpCallBack commentCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            // 对返回结果进行处理
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                ViewUtil.showToast(mContext, getString(R.string.comment_success));
                // Other screens subscribed on EventBus learn of the new comment before this screen
                // closes.
                EventBus.getDefault().post(new PubEvent.CommentSuccess());
                finish();
            } else {
                // The URLs of this attempt are dropped; a later submit uploads its pictures anew.
                pics.clear();
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            // 对网络访问异常进行处理
            pics.clear();
            ViewUtil.hideshowProgressDialog();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
    /**
     * Both outcomes of the recommendation request are ignored; it has no effect on the dialog,
     * toasts or finishing.
     */
    MyHttpCallBack addRecmdCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {

            }
        }
        @Override
        public void fail() {
        }
    };

    public void showChoosePhotoDialog() {
        // A fresh dialog is inflated on every call and pinned to the bottom of the window;
        // touching outside it closes it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_photo, null);
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        TextView caremalTv = (TextView) view.findViewById(R.id.caremalTv);
        TextView pictureTv = (TextView) view.findViewById(R.id.pictureTv);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        caremalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍照
                doTakePhoto();
                dialog.dismiss();
            }
        });

        pictureTv.setOnClickListener(new View.OnClickListener() { // 从相册中选择
            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * From the camera taking picture
     */
    protected void doTakePhoto() {
        try {
            // Creates the photo directory if needed so the camera has somewhere to write the file.
            FileUtil.PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(FileUtil.PHOTO_DIR, getPhotoFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            ViewUtil.showErrorToast(mContext, "照相机未找到");
        }
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // 'IMG' is quoted as a literal, so the name is IMG_ followed by the date and the time to
        // the second with hyphens, then ".jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT makes the camera write the full picture to the given file, which is why the
        // camera branch reads that file rather than the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            // ACTION_PICK over external image media lets the user pick any image type; the chosen
            // item's Uri comes back as the result data.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, ALBUM_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            ViewUtil.showErrorToast(mContext, "未发现相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // A result from the recommendation screen is handled in this branch, i.e. whenever it
            // returns a code other than RESULT_OK; its list replaces the selection and the label
            // is rebuilt.
            if (requestCode == ActivityResultHelper.REQUEST_RECOMMEND){
                selectList = (List<RecmdModel>) data.getSerializableExtra("selectList");
                recmdTv.setText(getRecmdStr());
            }
            return;
        }
        switch (requestCode) {
            case ALBUM_WITH_DATA:
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        // The gallery picture is loaded through the ContentResolver and compressed
                        // before it is added; if loading throws, the trace is printed and no
                        // picture is added.
                        bitmapList.add(FileUtil.compressBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                uri)));
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CAMERA_WITH_DATA:
                Log.d("PersonalActivity", "照相机程序返回的,再次调用图片剪辑程序去修剪图片");
                // Reads the picture the camera wrote to mCurrentPhotoFile and appends it as a new
                // cell.
                bitmapList.add(FileUtil.fileToBitmap(mCurrentPhotoFile));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Joins the chosen goods names with "、", e.g. A, B and C give "A、B、C"; a null or empty list
     * leaves the input_recommendation placeholder text.
     */
    private String getRecmdStr(){
        String recmdStr = getString(R.string.input_recommendation);
        if (selectList!=null){
            for (int i = 0; i < selectList.size(); i++) {
                if (i==0){
                    recmdStr = selectList.get(i).getGoodsName();
                }else {
                    recmdStr=recmdStr+"、"+selectList.get(i).getGoodsName();
                }
            }
        }
        return recmdStr;
    }
}
