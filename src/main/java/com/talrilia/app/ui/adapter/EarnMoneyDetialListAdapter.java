/*
 * Binds each earnings record to one list row, showing its source, creation time and price.
 */
package com.talrilia.app.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrilia.app.R;
import com.talrilia.app.model.EarnDetial;

import java.util.List;

public class EarnMoneyDetialListAdapter extends BaseQuickAdapter<EarnDetial, BaseViewHolder> {
    public EarnMoneyDetialListAdapter(int layoutResId, @Nullable List<EarnDetial> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EarnDetial item) {
        helper.setText(R.id.tv_source,item.getAdType());
        helper.setText(R.id.tv_createtime,item.getCreateTime());
        // The price is concatenated after a plus sign, so a price of 5 shows as "+5".
        helper.setText(R.id.tv_price,"+"+item.getPrice());
    }
}
