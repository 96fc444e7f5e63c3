/*
 * Binds one seating option: seat name, the number waiting through a format string, and the
 * estimated wait in minutes. Waits above 30 show as ">30"; for example 45 shows ">30" while 30
 * shows "30".
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.SiteInfoModel;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SiteInfoAdapter extends KJAdapter<SiteInfoModel> {
    private Context mContext;

    public SiteInfoAdapter(Context context, AbsListView view, List<SiteInfoModel> siteInfoModels) {
        super(view, siteInfoModels, R.layout.adapter_siteinfo_item);
        mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, SiteInfoModel siteInfoModel, boolean isScrolling) {
        adapterHolder.setText(R.id.peopleNmuberTv, siteInfoModel.getSeatName());
        adapterHolder.setText(R.id.waitNmuberTv, String.format(mContext.getString(R.string.textview_waitnumformat), siteInfoModel.getWaitForNum()));
        // Prefixing "" turns the numeric wait into text, which setText needs.
        adapterHolder.setText(R.id.minuteTv, siteInfoModel.getWaitMinus() > 30 ? ">30" : "" + siteInfoModel.getWaitMinus());
    }
}
