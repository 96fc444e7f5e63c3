/*
 * A coupon picker that lets the user select one coupon at a time with a checkbox per row. A check
 * change unchecks the tracked boxes, then either records the coupon's index and reports it through
 * CouponSelectCB.select, or resets the selection to -1 and calls cancel.
 */
package com.galsavia.betbuser.model.adapter;

import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.CouponSelectCB;
import com.galsavia.betbuser.model.data.CouponModel;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MyCouponAdapter extends KJAdapter<CouponModel> {
    /**
     * Index into couponModels of the chosen coupon, or -1 once a box is unchecked.
     */
    private int selectPosition;
    private CouponSelectCB callBack;
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * The same list object given to the superclass, not a copy, so indexes match the adapter's
     * data.
     */
    private List<CouponModel> couponModels;

    public MyCouponAdapter(AbsListView view, List<CouponModel> mData, CouponSelectCB callBack) {
        super(view, mData, R.layout.adapter_mycoupon_item);
        this.callBack = callBack;
        this.couponModels = mData;
    }

    public void convert(final AdapterHolder adapterHolder, final CouponModel couponModel, boolean isScrolling) {
        adapterHolder.setText(R.id.descTv, couponModel.getVouterName());
        adapterHolder.setText(R.id.timeTv, couponModel.getDeadlineDate() + "到期");
        // Every bind appends the row's checkbox, so the list grows with each bind; selection is the
        // bound coupon's position in the adapter's list.
        this.checkBoxes.add((CheckBox) adapterHolder.getView(R.id.mCheckBox));
        ((CheckBox) adapterHolder.getView(R.id.mCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing all tracked boxes first is what keeps the choice to a single coupon.
                MyCouponAdapter.this.clearCheck();
                if (isChecked) {
                    MyCouponAdapter.this.selectPosition = MyCouponAdapter.this.couponModels.indexOf(couponModel);
                    ((CheckBox) adapterHolder.getView(R.id.mCheckBox)).setChecked(true);
                    // The caller receives the index in the data list, e.g. 2 for the third coupon.
                    MyCouponAdapter.this.callBack.select(MyCouponAdapter.this.selectPosition);
                    return;
                }
                MyCouponAdapter.this.selectPosition = -1;
                MyCouponAdapter.this.callBack.cancel();
            }
        });
    }

    private void clearCheck() {
        for (CheckBox checkBox : this.checkBoxes) {
            checkBox.setChecked(false);
        }
    }
}
