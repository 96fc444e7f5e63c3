/*
 * Lists recommended goods with a name, a picture and a checkbox. The checkbox mirrors the model's
 * select flag. A click does not change the model here; it reports the item to the activity's
 * OrderSelect, calling onItemCancel if the item was selected and onItemSelect if not, so that
 * listener decides the new state.
 */
package com.galsavia.betbuser.model.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.RecmdModel;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.view.activity.RecommendActivity;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class RecommendOrderAdapter extends KJAdapter<RecmdModel> {
    private RecommendActivity.OrderSelect orderSelect;

    public RecommendOrderAdapter(AbsListView view, List<RecmdModel> recmdModels, RecommendActivity.OrderSelect orderSelect) {
        super(view, recmdModels, R.layout.adapter_recommend_order);
        this.orderSelect = orderSelect;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, final RecmdModel recmdModel, boolean isScrolling) {
        adapterHolder.setText(R.id.nameTv, recmdModel.getGoodsName());
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.menuPicIv), recmdModel.getGoodsPic(), R.mipmap.ic_launcher);
        // Checked state is set in both branches so a reused row never shows another item's
        // selection.
        if (recmdModel.isSelect()) {
            ((CheckBox) adapterHolder.getView(R.id.checkbox)).setChecked(true);
        } else {
            ((CheckBox) adapterHolder.getView(R.id.checkbox)).setChecked(false);
        }
        ((CheckBox) adapterHolder.getView(R.id.checkbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time onClick runs, but the
                // decision is taken from the model's flag, not from the view.
                if (recmdModel.isSelect()) {
                    orderSelect.onItemCancel(recmdModel);
                } else {
                    orderSelect.onItemSelect(recmdModel);
                }
            }
        });
    }
}
