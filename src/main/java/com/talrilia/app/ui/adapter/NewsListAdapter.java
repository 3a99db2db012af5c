/*
 * Binds news items to one of three layouts chosen by the item's view type. Type 1 is a text-only
 * row, type 2 has one image on the right, and type 3 has a strip of up to three images. The
 * constructor registers each type number with its layout, and convert switches on the holder's
 * view type to fill the matching views. In type 2, ad items show a fixed label in place of the
 * source, view count and time.
 */
package com.talrilia.app.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrilia.app.R;
import com.talrilia.app.model.News;
import com.talrilia.app.utils.DateUtils;
import com.talrilia.app.utils.ImageLoaderUtils;

import java.util.List;

public class NewsListAdapter extends BaseMultiItemQuickAdapter<News, BaseViewHolder> {

    public NewsListAdapter(List<News> data) {
        super(data);
        // These three numbers are the only view types convert fills, so each News item must report
        // one of them as its type.
        addItemType(1, R.layout.item_news_zero);
        addItemType(2, R.layout.item_news_one);
        addItemType(3, R.layout.item_news_more);
    }


    @Override protected void convert(BaseViewHolder helper, final News item) {
        // A view type other than 1, 2 or 3 matches no case, and the row is left unbound.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tvTitleZero, item.title)
                        .setText(R.id.tvAuthorName, item.source)
                        .setText(R.id.tvCommentCount, item.views + "次阅读")
                        .setText(R.id.tvTime, DateUtils.getShortTime(item.behot_time * 1000L));

                break;

            case 2:
                // Ad rows write empty strings into the author and time fields instead of skipping
                // them, so a recycled row cannot keep the previous item's source or time.
                if (item.isAd) {
                    // Both branches read image_list.get(0), so a type 2 item needs at least one
                    // image.
                    ImageLoaderUtils.displayImage(item.image_list.get(0), helper.getView(R.id.ivRightImg1));
                    helper.setText(R.id.tvTitleOne, item.title)
                            .setText(R.id.tvAuthorNameOne, "")
                            .setText(R.id.tvCommentCountOne, "推广")
                            .setText(R.id.tvTimeOne, "");
                } else {
                    ImageLoaderUtils.displayImage(item.image_list.get(0), helper.getView(R.id.ivRightImg1));
                    helper.setText(R.id.tvTitleOne, item.title)
                            .setText(R.id.tvAuthorNameOne, item.source)
                            .setText(R.id.tvCommentCountOne, item.views + "次阅读")
                            .setText(R.id.tvTimeOne, DateUtils.getShortTime(item.behot_time * 1000L));
                }

                break;

            case 3:
                // Type 3 accepts zero to three or more images, and hides each slot that has no
                // image; a recycled row first shows all three again.
                if (item.image_list != null && item.image_list.size() > 0) {
                    helper.setVisible(R.id.ivCenterImg1, true).setVisible(R.id.ivCenterImg2, true)
                            .setVisible(R.id.ivCenterImg3, true);
                    // Three or more images fill all three slots, using the first three. Two images
                    // fill slots 1 and 2 and hide slot 3. One image fills slot 1 and hides slots 2
                    // and 3. A null or empty list hides all three.
                    if (item.image_list.size() > 2) {
                        ImageLoaderUtils.displayImage(item.image_list.get(0), helper.getView(R.id.ivCenterImg1));
                        ImageLoaderUtils.displayImage(item.image_list.get(1), helper.getView(R.id.ivCenterImg2));
                        ImageLoaderUtils.displayImage(item.image_list.get(2), helper.getView(R.id.ivCenterImg3));
                    } else {
                        ImageLoaderUtils.displayImage(item.image_list.get(0), helper.getView(R.id.ivCenterImg1));
                        // a single image leaves the second slot empty
                        if (item.image_list.size() > 1) {
                            ImageLoaderUtils.displayImage(item.image_list.get(1), helper.getView(R.id.ivCenterImg2));
                        } else {
                            helper.setVisible(R.id.ivCenterImg2, false);
                        }
                        helper.setVisible(R.id.ivCenterImg3, false);
                    }
                } else {
                    helper.setVisible(R.id.ivCenterImg1, false);
                    helper.setVisible(R.id.ivCenterImg2, false);
                    helper.setVisible(R.id.ivCenterImg3, false);
                }
                // The title is set in every image case, including when no image is shown.
                helper.setText(R.id.tvTitle, item.title);
                break;
        }

    }
}
