/*
 * Screen for writing a friends-circle post with optional pictures and sending it through
 * DaFriends. Pictures come from the camera or the gallery via startActivityForResult and are added
 * to bitmapList, which backs the grid adapter. Sending a post without pictures calls DaFriends at
 * once. With pictures, it first fetches an upload token through DaQiNiu, uploads each bitmap
 * through the Qiniu UploadManager and puts each resulting path into the same index of imagePaths.
 * When no place in imagePaths is null, a message to handler sends the post. commentCallBack closes
 * the screen on success and clears imagePaths on failure.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.NinePicGridAdapter;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.model.http.DaQiNiu;
import com.galsavia.betbuser.util.FileUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ShareActivity extends BaseSwipeBackActivity {
	
	private Context mContext;
	@BindView(click=true,id=R.id.backLayout)
	private RelativeLayout backLayout;
	@BindView(id=R.id.timeTc)
	private TextView timeTc;
	@BindView(click=true,id=R.id.shareTv)
	private TextView shareTv;
	@BindView(id=R.id.shareEdit)
	private EditText shareEdit;
	@BindView(id=R.id.picGridview)
	private GridView picGridview;
	
	/**
	 * Built on bitmapList, so adding a bitmap and calling notifyDataSetChanged shows it in the
	 * grid.
	 */
	private NinePicGridAdapter adapter;
	/**
	 * Request codes that tell gallery results from camera results in onActivityResult.
	 */
	private static final int ALBUM_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Set before the camera starts and read back when it returns, since the photo is written to
	 * this file.
	 */
	private File mCurrentPhotoFile;
	private List<Bitmap> bitmapList=new ArrayList<>();
	/**
	 * Holds one entry per bitmap during an upload, in bitmapList order. A null entry marks a
	 * picture whose upload has not succeeded.
	 */
	private List<String> imagePaths=new ArrayList<>();
	
	/**
	 * Saved when Share is tapped, because the post may be sent later from handler after the
	 * uploads finish.
	 */
	private String content;
	private UploadManager uploadManager;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_share);
		mContext=this;
	}
	
	@Override
	public void initData() {
		super.initData();
		timeTc.setText(StringUtil.getNowTime());
		
		// Looks the grid up again, directly by ID, and clears its selector so tapped cells show no
		// highlight.
		picGridview=(GridView)findViewById(R.id.picGridview);
		picGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//设置适配器NinePicGridAdapter
		adapter=new NinePicGridAdapter(this,bitmapList);
		picGridview.setAdapter(adapter);
		//分配点击事件
		initListner();
	}
	/**
	 * GridView的点击事件
	 * 
	 */
	private void initListner() {
		picGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// 点击最后一个（添加）格子时选择图库或相机
				if (position == bitmapList.size()) {
					showChoosePhotoDialog();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
				
			case R.id.shareTv:
				content=ViewUtil.getViewText(shareEdit);
				// Empty text blocks sending even when pictures are attached.
				if (content.equals("")) {
					ViewUtil.showErrorToast(mContext, getString(R.string.input_null));
				}else {
					ViewUtil.showProgressDialog(mContext, getResources().getString(
							R.string.pd_commiting));
					// With no pictures the post is sent right away with the still-empty imagePaths
					// list, and no token is requested.
					if (bitmapList.size()==0) {
						DaFriends.sendFriendMsg(mContext, content, imagePaths, commentCallBack);
						
					}else {
						// The progress dialog stays up through the token request, the uploads and
						// the post, until one of the callbacks hides it.
						DaQiNiu.getQNToken(getTokenCallBack);
					}
					
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 选择图片或摄影
	 * */
	public  void showChoosePhotoDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_photo, null);
		final Dialog dialog=new Dialog(mContext,R.style.DialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView caremalTv=(TextView) view.findViewById(R.id.caremalTv);
		TextView pictureTv=(TextView) view.findViewById(R.id.pictureTv);
		TextView cancelTv=(TextView) view.findViewById(R.id.cancelTv);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		caremalTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doTakePhoto();
				dialog.dismiss();
			}
		});
		pictureTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPickPhotoFromGallery();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 选择照相获取图片
	 * */
	@SuppressWarnings("deprecation")
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			FileUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// The file is made before the camera starts, so the camera app writes the photo to
			// this path.
			mCurrentPhotoFile = new File(FileUtil.PHOTO_DIR,getPhotoFileName());// 照相写入的目录文件名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ViewUtil.showErrorToast(mContext, "照相机未找到");
		}
	}

	/**
	 * 摄像头产生的拍照片命名
	 * */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());//System.currentTimeMillis()返回当前系统的时间
		// The quoted IMG is a literal prefix. Hyphens separate the time fields, so the name
		// contains no colons.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH-mm-ss");
		//yyyy表示年，MM表示月份，dd表示天数，HH表示小时（24小时制），mm表示分钟，ss表示秒。
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 拍照Intent，照片写入指定文件
	 * */
	public  static Intent getTakePickIntent(File f) {
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
        // EXTRA_OUTPUT makes the camera save the full photo to the file instead of returning data
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));  
        return intent;  
	}
	
	/**
	 * 选择图片获取图片
	 * */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(intent, ALBUM_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ViewUtil.showErrorToast(mContext, "未发现相册");
		}
	}
	
	/**
	 * 如果相机拍照后或选择照片后得到URI对其进行处理
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ALBUM_WITH_DATA://相册
				if (data!=null) {
					Uri uri=data.getData();
					try {
						// A gallery image that cannot be loaded is only logged and is not added to
						// the grid.
						Bitmap bitmap=FileUtil.compressBitmap(mContext, uri);
						bitmapList.add(bitmap);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA: //相机
				Log.d("PersonalActivity", "照相机程序返回的,再次调用图片剪辑程序去修剪图片");
				 // The camera result carries no image, so the photo is read back from the file
				 // chosen in doTakePhoto.
				 Bitmap bitmap=FileUtil.fileToBitmap(mCurrentPhotoFile);
				 bitmapList.add(bitmap);
				 adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}  
	}
	
	
	MyHttpCallBack commentCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			ViewUtil.hideshowProgressDialog();
			if (httpEntity.isSuccess()) {
				ViewUtil.showToast(mContext, getString(R.string.share_success));
				// The event tells screens registered on the default EventBus that the list changed
				// before this one closes.
				EventBus.getDefault().post(new PubEvent.DeleteMsgSuccess());
				finish();
			} else {
				// Cleared on failure; a retry uploads every bitmap again and fills the list anew,
				// one place per picture.
				imagePaths.clear();
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}
		}

		@Override
		public void fail() {
			// Clears the paths so the next attempt starts with a fresh set of empty places.
			imagePaths.clear();
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 全部图片上传完成后再发送
				if (!imagePaths.contains(null)) {
					DaFriends.sendFriendMsg(mContext, content, imagePaths, commentCallBack);
				}
				break;

			default:
				break;
			}
		};
	};
	
	MyHttpCallBack getTokenCallBack=new MyHttpCallBack() {
		
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				// The token sits under the "token" key of the reply's data map.
				String token=(String) ((StringMap)httpEntity.getData()).get("token");
				// A new manager is built for each share, with the configuration from
				// HttpUtil.qiniu.
				uploadManager = new UploadManager(HttpUtil.qiniu);
				// Each share starts with one empty place per picture, so the paths of an
				// earlier try are dropped.
				imagePaths.clear();
				imagePaths.addAll(Collections.nCopies(bitmapList.size(), (String) null));
				// Uploads start together. Each completion handler captures its own index and key,
				// so results arriving out of order still land in the right place.
				for(final Bitmap myBitamp: bitmapList){
					//System.currentTimeMillis()返回以毫秒为单位的当前时间
					final int index=bitmapList.indexOf(myBitamp);
					// The millisecond time and the index are added as numbers before ".jpg" is
					// appended: at time 1000, index 2 gives "1002.jpg".
					final String key=System.currentTimeMillis()+index+".jpg";
					// The bitmap is converted to bytes and uploaded under the key with the fetched
					// token. The final null argument passes no extra upload options.
					uploadManager.put(FileUtil.Bitmap2Bytes(myBitamp), key, token,new UpCompletionHandler() {
						
						@Override
						public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
							// Only status 200 counts as uploaded. On any other status the dialog
							// is hidden and an error shown, but the other uploads keep running.
							// imagePaths then keeps an empty place, so the post is not sent.
							if (responseInfo.statusCode == 200) {
								// Each path takes its picture's place, so the post keeps the order of
								// the pictures in the grid.
								imagePaths.set(index, "http://images.example/"+key);
								// Only the upload that completes the list posts, so the moment is sent once.
								if (!imagePaths.contains(null)) handler.sendEmptyMessage(1);
							}else {
								// Each failed upload hides the dialog and shows this error, so
								// several failures show several toasts.
								ViewUtil.hideshowProgressDialog();
								ViewUtil.showErrorToast(mContext, getString(R.string.uploading_error));
							}
						}
					}, null);
				}
			}else {
				// Without a token nothing is uploaded, and imagePaths stays as it was.
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}
		}
		
		@Override
		public void fail() {
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};
	
	
	
	
	
	
	
	
}
