/*
 * Lists the menu items picked for a wash order, with each row showing the name and formatted
 * price. The user can drop an item with a minus icon. Tapping it sets the item's point to 0,
 * writes the item back into the adapter's own list and posts PubEvent.ChangeWashOrder on the
 * default EventBus, so subscribers can rebuild the order.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class WashCheckedMenuAdapter extends KJAdapter<MenuModel> {

    private Context mContext;

    /**
     * A separate ArrayList filled in the constructor; addAll copies references, so a setPoint on
     * an item is seen in both this list and the one given to the base.
     */
    List<MenuModel> menuModels = new ArrayList<>();


    public WashCheckedMenuAdapter(Context context,AbsListView view, List<MenuModel> mDatas) {
        super(view, mDatas, R.layout.adapter_washcheckedmenu_item);
        mContext = context;
        this.menuModels.addAll(mDatas);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final MenuModel menuModel, boolean b) {
        adapterHolder.setText(R.id.nameTv,menuModel.getGoodsName());
        adapterHolder.setText(R.id.priceTv,String.format(mContext.getString(R.string.textview_price),
                StringUtil.doubleFormat(menuModel.getCurrentPrice())));

        // Both branches set visibility because rows are recycled; any nonzero point shows the
        // icon, so point 2 shows it just as 1 does.
        if(menuModel.getPoint() == 0){
            adapterHolder.getView(R.id.minusIv).setVisibility(View.GONE);
        }else{
            adapterHolder.getView(R.id.minusIv).setVisibility(View.VISIBLE);
        }

        adapterHolder.getView(R.id.minusIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not hidden here; it disappears only when the row is bound again and
                // point 0 is seen.
                menuModel.setPoint(0);
                // indexOf matches by identity, since MenuModel has no equals; an item absent from
                // the copy gives -1, and set then throws IndexOutOfBoundsException.
                menuModels.set(menuModels.indexOf(menuModel),menuModel);
                EventBus.getDefault().post(new PubEvent.ChangeWashOrder(menuModel));
            }
        });
    }

}
