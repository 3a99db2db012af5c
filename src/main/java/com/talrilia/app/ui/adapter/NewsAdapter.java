/*
 * Binds news items to one shared layout that holds three alternative row sections. The section is
 * chosen from the item's type string. setGone hides all three sections first, and convert then
 * shows exactly one: a three-image strip, a row with one image on the right, or a text-only row.
 * Title, source, view count and a short time string fill whichever section is shown.
 */
package com.talrilia.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrilia.app.R;
import com.talrilia.app.model.News;
import com.talrilia.app.theme.colorUi.util.ColorUiUtil;
import com.talrilia.app.utils.DateUtils;
import com.talrilia.app.utils.ImageLoaderUtils;

import java.util.List;

public class NewsAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

  public NewsAdapter(List<News> data) {
    super(R.layout.item_news_list, data);
  }

  @Override protected void convert(BaseViewHolder baseViewHolder, News news) {
    ColorUiUtil.changeTheme(baseViewHolder.convertView, mContext.getTheme());
    // Hiding every section first keeps a recycled row from still showing the section of the item
    // it held before.
    setGone(baseViewHolder);
    // A "more" item with only two images fails this test and, not being "one", falls to the
    // text-only row.
    if ("more".equals(news.itemType) && news.image_list.size() > 2) {
      baseViewHolder.setVisible(R.id.llCenterImg, true);
      ImageLoaderUtils.displayImage(news.image_list.get(0),
          baseViewHolder.getView(R.id.ivCenterImg1));

      ImageLoaderUtils.displayImage(news.image_list.get(1),
          baseViewHolder.getView(R.id.ivCenterImg2));
      ImageLoaderUtils.displayImage(news.image_list.get(2),
          baseViewHolder.getView(R.id.ivCenterImg3));
      baseViewHolder.setText(R.id.tvTitle, news.title);
    } else if ("one".equals(news.itemType)) {
      baseViewHolder.setVisible(R.id.rel_onepic, true);
      baseViewHolder.setVisible(R.id.llCenterImg, false);

      // A "one" item must carry at least one image, or get(0) fails.
      ImageLoaderUtils.displayImage(news.image_list.get(0),
          baseViewHolder.getView(R.id.ivRightImg1));
      // behot_time is multiplied by 1000 and handed to getShortTime, so 1,600,000,000 becomes
      // 1,600,000,000,000. The long literal keeps that product from overflowing int.
      baseViewHolder.setText(R.id.tvTitleOne, news.title)
          .setText(R.id.tvAuthorNameOne, news.source)
          .setText(R.id.tvCommentCountOne, news.views + "次阅读")
          .setText(R.id.tvTimeOne, DateUtils.getShortTime(news.behot_time * 1000L));
    } else {
      baseViewHolder.setVisible(R.id.rel_zero, true);
      baseViewHolder.setText(R.id.tvTitleZero, news.title)
          .setText(R.id.tvAuthorName, news.source)
          .setText(R.id.tvCommentCount, news.views + "次阅读")
          .setText(R.id.tvTime, DateUtils.getShortTime(news.behot_time * 1000L));
    }
  }

  /**
   * Resets all three sections to hidden, so convert only has to switch on the one it needs.
   */
  private void setGone(BaseViewHolder baseViewHolder) {
    baseViewHolder.setVisible(R.id.llCenterImg, false)
        .setVisible(R.id.rel_onepic, false)
        .setVisible(R.id.rel_zero, false);
  }
}
