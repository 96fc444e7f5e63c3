/*
 * Lays out one or two fixed action cells followed by the shop's services. getFixedCount (1, or 2
 * with a phone) is the offset that getCount, getItem and getView all apply, which keeps them in
 * step: positions below it are actions and the rest index into services. Each getView call rebinds
 * the click behaviour as well as the icon and text, because a recycled cell may have been a
 * different kind.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.ShopServiceModel;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.view.activity.ShopMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop detail's horizontal service strip. It starts with a navigation cell, which opens
 * ShopMapActivity with the shop's coordinates ("shopLat"/"shopLog"), and, when the shop has a
 * phone number, a phone cell that opens the dialer with it. Then comes one cell per service the
 * shop offers (icon and name; not clickable). Cells have a fixed width so the strip can be sized
 * from its children.
 */
public class ShopServiceAdapter extends BaseAdapter {
    private Context context;
    private List<ShopServiceModel> services;
    private double shopLat;
    private double shopLog;
    private String shopPhone;
    private LayoutInflater inflater;

    public ShopServiceAdapter(Context context, List<ShopServiceModel> services, double shopLat, double shopLog, String shopPhone) {
        this.context = context;
        // A null list is replaced by an empty one, so the strip still shows its action cells and
        // getCount never reads null.
        this.services = services == null ? new ArrayList<ShopServiceModel>() : services;
        this.shopLat = shopLat;
        this.shopLog = shopLog;
        this.shopPhone = shopPhone;
        this.inflater = LayoutInflater.from(context);
    }

    private boolean hasPhone() {
        // A blank number such as "  " counts as none. Then no phone cell appears and services
        // start at position 1.
        return shopPhone != null && shopPhone.trim().length() > 0;
    }

    private int getFixedCount() {
        return hasPhone() ? 2 : 1;
    }

    @Override
    public int getCount() {
        // Example: a phone and 3 services give 2 + 3 = 5 cells.
        return getFixedCount() + services.size();
    }

    /**
     * The service at position, or null for the navigation and phone cells.
     */
    @Override
    public Object getItem(int position) {
        // Example: with a phone, position 2 maps to services[0]; without one, position 1 does.
        // Positions below the offset give a negative index and so null.
        int index = position - getFixedCount();
        return index >= 0 ? services.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shopservice_item, parent, false);
            holder = new ViewHolder();
            holder.serviceIv = (ImageView) convertView.findViewById(R.id.serviceIv);
            holder.serviceNameTv = (TextView) convertView.findViewById(R.id.serviceNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is always navigation, whether or not the shop has a phone.
        if (position == 0) {
            holder.serviceIv.setImageResource(android.R.drawable.ic_menu_directions);
            holder.serviceNameTv.setText(R.string.shop_service_map);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopMapActivity.class);
                    intent.putExtra("shopLat", shopLat);
                    intent.putExtra("shopLog", shopLog);
                    SystemUtil.startActivity(context, intent);
                }
            });
        } else if (position == 1 && hasPhone()) {
            holder.serviceIv.setImageResource(android.R.drawable.ic_menu_call);
            holder.serviceNameTv.setText(R.string.shop_service_phone);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL fills in the number without placing the call, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopPhone.trim()));
                    // Lets the dialer be started from a context that is not an Activity, which
                    // Android requires this flag for.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            // The cast holds because getItem returns a service for every position at or past the
            // offset.
            ShopServiceModel service = (ShopServiceModel) getItem(position);
            holder.serviceNameTv.setText(service.getServiceName());
            // A service without a picture shows just its name.
            HttpUtil.kjb.displayWithErrorBitmap(holder.serviceIv, service.getServicePic(),
                    android.R.color.transparent);
            // A recycled navigation or phone cell would otherwise keep its listener. Setting a
            // null listener does not clear the clickable flag, so that is reset too.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView serviceIv;
        TextView serviceNameTv;
    }
}
