/*
 * Binds article list rows, each showing a banner image sized from the screen width and a title.
 * For each row, the list library calls convert, which passes the row to bindArticle. The image
 * view's layout parameters are replaced on every bind, so every row gets the same banner size,
 * including a reused one. The image is loaded through Glide from the item's title image URL, or is
 * the local placeholder drawable when that URL is blank.
 */
package com.peltelix.marrival.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltelix.marrival.R;
import com.peltelix.marrival.util.ScreenUtils;
import com.peltelix.marrival.util.StringUtils;
import com.peltelix.marrival.entity.Article;

import java.util.List;

public class ArticleAdapter extends BaseQuickAdapter<Article.MessageJsonBean> {

    /**
     * Used for the Glide requests and for converting dp to pixels.
     */
    private Context context;

    public ArticleAdapter(Context context, @Nullable List<Article.MessageJsonBean> data) {
        super(R.layout.item_rv_article, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Article.MessageJsonBean item) {
        bindArticle(helper, item);
    }

    protected void bindArticle(BaseViewHolder helper, Article.MessageJsonBean article) {

        ImageView imageView = helper.getView(R.id.iv_pic_item_mainarticle);

        // banner height = screen width / 2.5
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() / 2.5));

        // On a 1080 px wide screen the banner is 1080 x 432 px, since the int cast truncates 1080
        // / 2.5. Its 8 dp top margin is converted to pixels for this device.
        bannerParams.setMargins(0, ScreenUtils.dpToPx(context, 8), 0, 0);
        imageView.setLayoutParams(bannerParams);

        // A blank URL loads the placeholder drawable directly and makes no request. Otherwise the
        // placeholder shows while loading and also replaces a failed load, and asBitmap makes
        // Glide decode the result as a still bitmap.
        if (StringUtils.isBlank(article.getTitleImage())) {
            Glide.with(context)
                    .load(R.drawable.ic_placeholder_article)
                    .into((ImageView) helper.getView(R.id.iv_pic_item_mainarticle));
        } else {
            Glide.with(context)
                    .load(article.getTitleImage())
                    .asBitmap()
                    .error(R.drawable.ic_placeholder_article)
                    .placeholder(R.drawable.ic_placeholder_article)
                    .into((ImageView) helper.getView(R.id.iv_pic_item_mainarticle));
        }
        helper.setText(R.id.tv_title_item_mainarticle, article.getTitle());
    }
}
