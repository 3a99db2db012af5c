/*
 * Binds each ad slot to one list row, showing its first image, its title and a shaking red marker.
 * It also passes each of the item's impression URLs to IntenetUtil.getAdsUrl every time the row is
 * bound.
 */
package com.talrilia.app.ui.adapter;

import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrilia.app.R;
import com.talrilia.app.model.AdSpaceItem;
import com.talrilia.app.utils.ImageLoaderUtils;
import com.talrilia.app.utils.IntenetUtil;

import java.util.List;

public class EarnMoneyListAdapter extends BaseQuickAdapter<AdSpaceItem, BaseViewHolder> {
  public EarnMoneyListAdapter(int layoutResId, @Nullable List<AdSpaceItem> data) {
    super(layoutResId, data);
  }

  @Override protected void convert(BaseViewHolder helper, AdSpaceItem item) {
    // Only the first image is shown, and get(0) needs the image list to hold at least one entry.
    ImageLoaderUtils.displayImage(item.image.get(0), helper.getView(R.id.ivRightImg1));
    helper.setText(R.id.tvTitleOne, item.title);
    // The shake animation is loaded fresh on every bind, and the linear interpolator keeps its
    // speed even.
    Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
    operatingAnim.setInterpolator(new LinearInterpolator());
    helper.getView(R.id.img_red).startAnimation(operatingAnim);

    // Binding happens again whenever a recycled row scrolls back into view, so the impression URLs
    // are passed on again each time.
    if (item.imp != null && item.imp.size() > 0) {
      for (int i = 0; i < item.imp.size(); i++) {
        IntenetUtil.getAdsUrl(item.imp.get(i));
      }
    }
  }
}
