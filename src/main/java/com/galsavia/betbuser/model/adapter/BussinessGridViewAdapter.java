/*
 * A GridView adapter that shows each business entry as an image and an add button whose look
 * depends on the entry's type. Each row map is converted to JSON and read back as a BusinessModel.
 * Rows are built from the adapter_business_item layout and reused through a view holder stored as
 * the row's tag.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.BusinessModel;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.view.widget.RoundImageView;

import java.util.List;
import java.util.Map;

public class BussinessGridViewAdapter extends SimpleAdapter {
    public List<? extends Map<String, ?>> data;
    /**
     * Shared holder slot that each getView call overwrites before use, so it only refers to the
     * row currently being bound.
     */
    ViewHold hold = null;
    private Context context;
    private LayoutInflater inflater;
    private GridView listView;

    public BussinessGridViewAdapter(GridView listView, Context context, List<? extends Map<String, ?>> data) {
        // A layout of 0 and null key and id arrays are passed because getView is fully overridden
        // and SimpleAdapter's own binding is never used.
        super(context, data, 0, null,
                null);
        this.data = data;
        this.listView = listView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.hold = new ViewHold();
            convertView = this.inflater.inflate(R.layout.adapter_business_item, null);
            this.hold.picRv = (RoundImageView) convertView.findViewById(R.id.picRv);
            this.hold.addBtn = (Button) convertView.findViewById(R.id.addBtn);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(this.hold);
        } else {
            this.hold = (ViewHold) convertView.getTag();
        }
        // The generic map is serialized to a JSON string and parsed again, so its keys must match
        // BusinessModel's properties to be filled.
        BusinessModel businessModel = JSONObject.parseObject(JSONObject.toJSONString(this.data.get(position)), BusinessModel.class);
        HttpUtil.kjb.display(this.hold.picRv, businessModel.getPicUrl());
        // Type "1" gives an enabled add button with the add-contact colours; type "0" gives a
        // disabled "already added" button on white.
        if (businessModel.getType().equals("1")) {
            this.hold.addBtn.setEnabled(true);
            this.hold.addBtn.setText("添加");
            this.hold.addBtn.setTextColor(this.context.getResources().getColorStateList(R.drawable.textcolor_addcontacts));
            this.hold.addBtn.setBackgroundResource(R.drawable.bg_addcontacts);
        } else if (businessModel.getType().equals("0")) {
            this.hold.addBtn.setEnabled(false);
            this.hold.addBtn.setText("已添加");
            this.hold.addBtn.setTextColor(this.context.getResources().getColor(R.color.text_color_lightgrey));
            this.hold.addBtn.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the row's map.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public int getCount() {
        return this.data.size();
    }

    class ViewHold {
        public Button addBtn;
        public RoundImageView picRv;

        ViewHold() {
        }
    }
}
