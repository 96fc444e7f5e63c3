/*
 * Shows the wash menu rows, each with a booking checkbox and a pay checkbox, and turns checkbox
 * changes into PubEvent.WashOrder events. The static WashActivity.status, read on every bind,
 * decides which boxes are enabled and how they are styled. Each MenuModel's point holds the
 * selection: convert rebuilds the checked state of both boxes from point and status. It then
 * attaches listeners that write point back (1 checked, 0 not) and post the event tagged 1 for
 * booking or 2 for pay. Changing status has no effect on rows already shown until they are bound
 * again.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.view.activity.WashActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class WashMenuAdapter extends KJAdapter<MenuModel> {

    private Context mContext;

    /**
     * Copy of the constructor's list holding the same item references; listeners write items back
     * into it by position.
     */
    List<MenuModel> menuModels = new ArrayList<>();


    public WashMenuAdapter(Context context,AbsListView view, List<MenuModel> mDatas) {
        super(view, mDatas, R.layout.adapter_washmenu_item);
        mContext = context;
        this.menuModels.addAll(mDatas);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final MenuModel menuModel, boolean b) {
        adapterHolder.setText(R.id.nameTv,menuModel.getGoodsName());
        adapterHolder.setText(R.id.descTv,menuModel.getGoodsDesc());
        adapterHolder.setText(R.id.priceTv,String.format(mContext.getString(R.string.textview_price),
                StringUtil.doubleFormat(menuModel.getCurrentPrice())));

        // status 1: booking in progress (pay disabled), 2: paying in progress (booking disabled)
        if(WashActivity.status == 1){
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setEnabled(false);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("买单");
            // The gray round background with dark text is the disabled look; the enabled box gets
            // the checkbox drawable and a color state list.
            adapterHolder.getView(R.id.payChecBox).setBackgroundResource(R.drawable.bg_round_gray);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setTextColor(mContext.getResources().getColor(R.color.text_color_dark));

            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setEnabled(true);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("取消");
            adapterHolder.getView(R.id.orderChecBox).setBackgroundResource(R.drawable.bg_order_checkbox);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setTextColor(mContext.getResources().getColorStateList(R.drawable.textcolor_checkbox1));
        }else if(WashActivity.status == 2){
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setEnabled(true);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("取消");
            adapterHolder.getView(R.id.payChecBox).setBackgroundResource(R.drawable.bg_order_checkbox);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setTextColor(mContext.getResources().getColorStateList(R.drawable.textcolor_checkbox1));

            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setEnabled(false);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("预约");
            adapterHolder.getView(R.id.orderChecBox).setBackgroundResource(R.drawable.bg_round_gray);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setTextColor(mContext.getResources().getColor(R.color.text_color_dark));
        }else{
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setEnabled(true);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("取消");
            adapterHolder.getView(R.id.orderChecBox).setBackgroundResource(R.drawable.bg_order_checkbox);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setTextColor(mContext.getResources().getColorStateList(R.drawable.textcolor_checkbox1));

            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setEnabled(true);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("取消");
            adapterHolder.getView(R.id.payChecBox).setBackgroundResource(R.drawable.bg_order_checkbox);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setTextColor(mContext.getResources().getColorStateList(R.drawable.textcolor_checkbox1));
        }

        // A recycled row's boxes still hold the listeners of the item it showed before; they are
        // dropped so that setting the checked state below posts nothing for that item.
        ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setOnCheckedChangeListener(null);
        ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setOnCheckedChangeListener(null);
        // Only point exactly 1 counts as selected, and the status decides which box shows it: with
        // status 1 the booking box is checked, with status 2 the pay box. With any other status
        // both stay unchecked even at point 1; for example, point 1 with status 0 shows "预约" and
        // "买单" unchecked.
        if(menuModel.getPoint()== 1){

            if(WashActivity.status == 1){
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setChecked(true);
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("取消");
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setChecked(false);
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("买单");
            }else if(WashActivity.status == 2){
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setChecked(false);
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("预约");
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setChecked(true);
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("取消");
            }else{
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setChecked(false);
                ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("预约");
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setChecked(false);
                ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("买单");
            }
        }else{
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setChecked(false);
            ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setText("预约");

            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setChecked(false);
            ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setText("买单");
        }




        ((CheckBox)adapterHolder.getView(R.id.payChecBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            // These listeners are attached only after the checked state above is restored, so
            // restoring it posts nothing. The parameter b is the box's new checked state.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    menuModel.setPoint(1);
                }else{
                    menuModel.setPoint(0);
                }
                // Replaces the item with itself by identity; if the item is not in the copy,
                // indexOf returns -1 and set throws.
                menuModels.set(menuModels.indexOf(menuModel),menuModel);
                // Tag 2 marks the pay box as the source. The box text is not changed here and is
                // updated only when the row is bound again.
                EventBus.getDefault().post(new PubEvent.WashOrder(menuModel,2));
            }
        });
        ((CheckBox)adapterHolder.getView(R.id.orderChecBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    menuModel.setPoint(1);
                }else{
                    menuModel.setPoint(0);
                }
                menuModels.set(menuModels.indexOf(menuModel),menuModel);
                // Tag 1 marks the booking box as the source. Both listeners write the same point
                // field, so the last box toggled decides it.
                EventBus.getDefault().post(new PubEvent.WashOrder(menuModel, 1));
            }
        });
    }


}
