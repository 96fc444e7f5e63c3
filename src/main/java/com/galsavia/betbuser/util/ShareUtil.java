/*
 * Shows a share sheet at the bottom of the given activity, with rows for sending to a WeChat
 * friend, posting to WeChat moments, copying an invitation text, or cancelling. The two WeChat
 * rows call shareToWX with scene 0 or 1. shareToWX packs a fixed web page link, a title and
 * description from string resources, and the launcher icon as thumbnail into a request. It sends
 * that request through the IWXAPI supplied by the caller. Each row dismisses the dialog itself.
 */
package com.galsavia.betbuser.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.galsavia.betbuser.R;

public class ShareUtil {

    private Activity context;
    private IWXAPI api;

    /**
     * The activity is used to inflate the layout, read resources and reach its window manager; the
     * api is used as passed.
     */
    public ShareUtil(Activity context,IWXAPI api){
        this.context = context;
        this.api = api;
    }

    public void showDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // Gravity is set on the dialog window so the sheet sits at the bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout wxfriendLayout = (RelativeLayout) view.findViewById(R.id.wxfriendLayout);
        wxfriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareToWX(0);
                dialog.dismiss();
            }
        });

        RelativeLayout wxcircleLayout = (RelativeLayout) view.findViewById(R.id.wxcircleLayout);
        wxcircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareToWX(1);
                dialog.dismiss();
            }
        });

        RelativeLayout copyurlLayout = (RelativeLayout) view.findViewById(R.id.copyurlLayout);
        copyurlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses first, then passes a fixed invitation text to SystemUtil.copy and
                // confirms with a toast.
                dialog.dismiss();
                SystemUtil.copy("和我一起在乐游汇吃喝玩乐吧，新用户注册好礼多多！www.share.example", context);
                ViewUtil.showToast(context, context.getString(R.string.copy_success));
            }
        });

        TextView canceTv = (TextView)view.findViewById(R.id.cancelTv);
        canceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Reads the display width so the sheet spans the screen; the changed attributes take
        // effect only after setAttributes.
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    private void shareToWX(int flag){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.share_tittle);
        msg.description = context.getString(R.string.share_content);
        // Decodes the launcher icon fresh on every share to serve as the link thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as text, gives each request its own transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag; // 0：好友，  1：朋友圈
        api.sendReq(req);

    }

}
