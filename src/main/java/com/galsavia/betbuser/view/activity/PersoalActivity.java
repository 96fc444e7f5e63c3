/*
 * Shows and edits the signed-in user's profile: widgets are filled from the user model stored in
 * preferences, a QR code is drawn from a stored string, and the user can change sex, nickname,
 * signature and avatar. An avatar change runs as a chain of activity results: camera or gallery,
 * then a square crop written to small.jpg on external storage, then a scaled bitmap that is
 * cached, shown and uploaded after a token request. All edits go into the shared userModel.
 * onPause sends that model to the server each time the screen is paused, and a successful reply
 * saves it to preferences and posts an update event.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.codescan.CreateQRImageTest;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaQiNiu;
import com.galsavia.betbuser.model.http.DaUser;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.FileUtil;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.NameLengthFilter;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/*
 *	个人信息类
 *	
 */
public class PersoalActivity extends BaseSwipeBackActivity{
	/**
	 * click=true sends taps on the avatar to widgetClick, which opens the photo source dialog.
	 */
	@BindView(id=R.id.headIv,click=true)
	private ImageView headIv;
	@BindView(click=true,id=R.id.closeIv)
	private ImageView closeIv;

	@BindView(id=R.id.nameEdit)
	private EditText nameEdit;
	@BindView(id=R.id.signEdit)
	private EditText signEdit;
	@BindView(id=R.id.sexTv)
	private TextView sexTv;
	@BindView(id=R.id.vipTv)
	private TextView vipTv;
	@BindView(id = R.id.phoneTv)
	private TextView phoneTv;
	@BindView(id = R.id.qrcodeIv)
	private ImageView qrcodeIv;

	@BindView(click=true,id=R.id.sexLayout)
	private RelativeLayout sexLayout;
	@BindView(click=true,id=R.id.nameLayout)
	private RelativeLayout nameLayout;
	@BindView(click=true,id=R.id.signLayout)
	private RelativeLayout signLayout;
	@BindView(click=true,id=R.id.psdLayout)
	private RelativeLayout psdLayout;
	@BindView(click=true,id=R.id.phoneLayout)
    private RelativeLayout phoneLayout;

	
	private Context mContext;
	/**
	 * Working copy of the profile, loaded in initData. The sex dialog, onPause and the upload
	 * handler all change it, and it is saved to preferences only after the server accepts an
	 * update.
	 */
	private UserModel userModel;

	/**
	 * Scaled avatar that is saved to cache and later converted to bytes for upload. It must be set
	 * before the token reply arrives, because getTokenCallBack reads it.
	 */
	private Bitmap myBitamp;

	/*
	 * 拍照
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Set each time getCropImageIntent builds a crop request and read when CROP_WITH_DATA returns,
	 * so it always names the latest crop output.
	 */
	private Uri uritempFile;//截取后的Uri

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which step of the avatar chain just finished: pick, crop or camera.
	 */
	private static final int ALBUM_WITH_DATA = 3021;// 调用相册
	private static final int CROP_WITH_DATA = 3022;// 调用剪切功能
	private static final int CAMERA_WITH_DATA = 3023;// 调用照相机

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_personal);
		// mContext is set here, and initData, both dialogs and the callbacks use it, so this must
		// run first.
		mContext = this;
	}
	@Override
	public void initData() {
		super.initData();
		userModel = ConfigPreferences.getInstance(mContext).getUserInfo();
		// If the stored avatar URL fails to load, the default head image is shown instead.
		HttpUtil.kjb.displayWithErrorBitmap(headIv, userModel.getHeadurl(),R.mipmap.ic_head);
		nameEdit.setText(userModel.getNickname());
		// The nickname is capped by NameLengthFilter with 14 as its limit; how length is counted
		// is left to that filter.
		InputFilter[] filters = {new NameLengthFilter(14)};
		nameEdit.setFilters(filters);
		vipTv.setText(userModel.getViplevel());
		sexTv.setText(userModel.getSex());
		signEdit.setText(userModel.getSignature());
		phoneTv.setText(userModel.getMobile());

		// Draws a QR code into qrcodeIv from the code string kept in preferences.
		CreateQRImageTest createQRImageTest = new CreateQRImageTest(qrcodeIv);
		createQRImageTest.createQRImage(ConfigPreferences.getInstance(mContext).getQrcode());
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
        headIv.setOnTouchListener(ViewUtil.VIEW_TOUCH_DARK);
        // While the field has focus, text is left-aligned with the cursor placed at the end; when
        // focus leaves, the text goes back to right alignment.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
                    nameEdit.setSelection(ViewUtil.getViewText(nameEdit).length());
                } else {
                    nameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER);
                }
            }
        });
        // Returns true for every action, so the editor never falls back to default handling. Only
        // Done clears focus and hides the keyboard, and clearing focus also fires the listener
        // above, which right-aligns the text.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					nameEdit.clearFocus();
                    ViewUtil.hideKeyboard(nameEdit);
				}
                return true;
            }
        });
        // Same alignment switching as the nickname field.
        signEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
					signEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
					signEdit.setSelection(ViewUtil.getViewText(signEdit).length());
				} else {
					signEdit.setGravity(Gravity.RIGHT | Gravity.CENTER);
				}
            }
        });
        signEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signEdit.clearFocus();
                    ViewUtil.hideKeyboard(signEdit);
				}
                return true;
            }
        });
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Taps that come too soon after the last one are dropped before dispatch, so a double tap
		// cannot open two dialogs or two activities.
		if(ViewUtil.isFastDoubleClick()) return;
		switch (v.getId()) {
		case R.id.closeIv:
			finish();
			break;
		case R.id.nameEdit:
			nameEdit.requestFocus();
			break;
		case R.id.signEdit:
			signEdit.requestFocus();
			break;
		case R.id.sexLayout:
			showChooseSexDialog();
			break;
		case R.id.psdLayout:
			SystemUtil.startActivity(this, GetPsdActivity.class);
			break;
		case R.id.headIv:
			showChoosePhotoDialog();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Choosing a sex only stores "0" or "1" in the model and shows the matching label; nothing is
	 * sent until the next onPause.
	 */
	public void showChooseSexDialog() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_sex, null);
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		final TextView manTv = (TextView) contentView.findViewById(R.id.manTv);
		final TextView womanTv = (TextView) contentView.findViewById(R.id.womanTv);
		final TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		manTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userModel.setSex("0");
				sexTv.setText("男");
				dialog.dismiss();
			}
		});
		womanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userModel.setSex("1");
				sexTv.setText("女");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each choice starts its activity before dismissing the dialog; the result returns through
	 * onActivityResult.
	 */
	public void showChoosePhotoDialog() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_photo, null);
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		final TextView caremalTv = (TextView) contentView.findViewById(R.id.caremalTv);
		final TextView pictureTv = (TextView) contentView.findViewById(R.id.pictureTv);
		final TextView cancelTv = (TextView) contentView.findViewById(R.id.cancelTv);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		caremalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTakePhoto();
				dialog.dismiss();
			}
		});
		pictureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void doTakePhoto() {
		try {
			// mkdirs just returns false when the directory exists. The target file is kept in a
			// field because the camera result carries no path, and CAMERA_WITH_DATA reads it to
			// start the crop.
			FileUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(FileUtil.PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = PersoalActivity.getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ViewUtil.showErrorToast(mContext, "照相机未找到");
		}
	}

	/*
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		// Names take the form IMG_yyyy-MM-dd HH-mm-ss.jpg with second precision, so two shots
		// taken in the same second get the same name.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 照相获取图片
	 */
	public static Intent getTakePickIntent(final File f) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT tells the camera app to write the full image to f instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 调用图片选择程序
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			ViewUtil.showErrorToast(mContext, "未发现相册");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Canceled or failed results fall through, leaving the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ALBUM_WITH_DATA:
					Log.d("PersonalActivity", "调用相册返回的");
					if (data != null) {
						// The picked image's content URI is passed straight to the crop step.
						final Uri uri = data.getData();
						doCropPhoto(uri);
					}
					break;
				case CROP_WITH_DATA:
					Log.d("PersonalActivity", "照相机程序返回的,再次调用图片剪辑程序去修剪图片");
					// The crop result is read back from uritempFile; if it cannot be decoded, the
					// chain ends with no message.
					final Bitmap photo = FileUtil.getBitmapFromUri(uritempFile, mContext);
					if (photo != null) {
						Log.d("PersonalActivity", photo.toString());
						// The bitmap that is saved and uploaded comes from getSmallBitmap on the
						// same small.jpg path; photo only decides whether this branch goes on.
						myBitamp = getSmallBitmap(Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
						try {
							//保存图片
							saveAvatar(myBitamp);
							ViewUtil.showProgressDialog(mContext, getResources().getString(R.string.pd_uploading));
							// The progress dialog stays up until getTokenCallBack or the upload
							// handler hides it.
							DaQiNiu.getQNToken(getTokenCallBack);
						} catch (Exception e) {
							ViewUtil.showErrorToast(mContext, e.getMessage());
							e.printStackTrace();
						}

					}
					break;
				case CAMERA_WITH_DATA:
					Log.d("PersonalActivity", "照相机程序返回的,再次调用图片剪辑程序去修剪图片");
					// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so that file is
					// what gets cropped.
					doCropPhoto(mCurrentPhotoFile);
					break;
			}
		}
	}

	/**
	 * This overload and the Uri one differ only in their source (the camera file or the gallery
	 * URI); both start the crop with CROP_WITH_DATA.
	 */
	protected void doCropPhoto(final File f) {
		try {
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, CROP_WITH_DATA);
		} catch (final Exception e) {
			ViewUtil.showErrorToast(mContext, "photoPickerNotFoundText");
		}
	}

	protected void doCropPhoto(final Uri uri) {
		try {
			final Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, CROP_WITH_DATA);
		} catch (final Exception e) {
			ViewUtil.showErrorToast(mContext, "photoPickerNotFoundText");
		}
	}

	/**
	 * 调用图片剪辑程序
	 */
	public Intent getCropImageIntent(final Uri photoUri) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a 1:1 crop, with the output edge set to 64 dp converted to pixels by
		// SystemUtil.dip2px.
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SystemUtil.dip2px(mContext,64));// 输出图片大小
		intent.putExtra("outputY", SystemUtil.dip2px(mContext,64));
		intent.putExtra("return-data", true);
		// Setting the field here means building a crop intent also decides where onActivityResult
		// will read the crop. Every crop writes to the same small.jpg, overwriting the previous
		// one.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
	
	/*
	 * 保存裁剪的头像
	 */
	private void saveAvatar(Bitmap photo) {
		// Writes a JPEG at quality 80 to avatar.jpg in the cache directory, replacing any earlier
		// file, and shows the bitmap in headIv. Errors are only logged, so the caller still goes
		// on to the upload.
		File myCaptureFile = new File(mContext.getCacheDir()+"/avatar.jpg");//图片保存在缓存目录
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			headIv.setImageBitmap(photo);
			bos.flush();
			Log.d("PersonalActivity", myCaptureFile.toString());
		} catch (FileNotFoundException e) {
			Log.e("PersonalActivity", e.getMessage());
		} catch (IOException e) {
			Log.e("PersonalActivity", e.getMessage());
		}
	}

	private UploadManager uploadManager;
	MyHttpCallBack getTokenCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if(httpEntity.isSuccess()) {
				// The reply data is cast to a Gson StringMap and its token entry is used to
				// authorize the upload.
				final String token  = (String) ((StringMap) httpEntity.getData()).get("token");
				// The key is built from the current epoch milliseconds, so each upload gets a new
				// name and the profile URL changes with it.
				final String key = System.currentTimeMillis()+".jpg";
				uploadManager = new UploadManager(HttpUtil.qiniu);
				uploadManager.put(FileUtil.Bitmap2Bytes(myBitamp), key, token,
					new UpCompletionHandler() {
						@Override
						public void complete(String upKey, ResponseInfo info, JSONObject res) {
							ViewUtil.hideshowProgressDialog();
							// Only status 200 updates the head URL in the model and in
							// preferences; the server learns of the new URL through the next
							// onPause update.
							if (info.statusCode == 200) {
								userModel.setHeadurl("http://bucket.example/"+key);
								ConfigPreferences.getInstance(mContext).setHeadurl(userModel.getHeadurl());
							} else {
								ViewUtil.showErrorToast(mContext,getString(R.string.uploading_error));
							}
						}
					}, null);
			}else{
				// A rejected token request closes the progress dialog and shows the server's
				// message; no upload is started.
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}
		}
		@Override
		public void fail() {
			// A network failure on the token request also closes the progress dialog before
			// showing a connection error.
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};

	/**
	 * Handles the reply to the update sent from onPause. Only on success is the model saved
	 * locally and PubEvent.UpdateSuccess posted on the default EventBus; failures are ignored and
	 * preferences keep the old profile.
	 */
	MyHttpCallBack callBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				ConfigPreferences.getInstance(mContext).setUserInfo(userModel);
				EventBus.getDefault().post(new PubEvent.UpdateSuccess());
			}
		}
		@Override
		public void fail() {

		}
	};

	@Override
	protected void onPause() {
		// Opening the camera, gallery or crop activity also pauses this screen, so one avatar
		// change sends the profile several times.
		super.onPause();
		String nameStr = ViewUtil.getViewText(nameEdit);
		String signStr = ViewUtil.getViewText(signEdit);
		// Empty text is not copied into the model, so clearing a field keeps the previous nickname
		// or signature.
		if(!nameStr.equals("")){
			userModel.setNickname(nameStr);
		}
		if(!signStr.equals("")){
			userModel.setSignature(signStr);
		}
		DaUser.updateUserInfo(userModel, callBack);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
