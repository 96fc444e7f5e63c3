/*
 * An ArrayAdapter for shop types in which every row is inflated from the resource id given to the
 * constructor. The TextView with id tv shows that type's name. Items are read from the same list
 * reference that is handed to ArrayAdapter.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.ShopTypeModel;

import java.util.List;

public class ShopTypeAdapter extends ArrayAdapter<ShopTypeModel> {

    private int resource;
    private Context context;
    List<ShopTypeModel> list;

    public ShopTypeAdapter(Context context, int resourceId, List<ShopTypeModel> list) {
        super(context, resourceId, list);
        resource = resourceId;
        this.context = context;
        this.list = list;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // convertView is not reused; each call inflates a new view with no parent attached.
        View view = LayoutInflater.from(context).inflate(resource,null);
        ShopTypeModel shopTypeModel = list.get(position);
        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(shopTypeModel.getName());
        return view;
    }
}
