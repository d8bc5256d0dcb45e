/*
 * Reuses the ID-card front screen; after its initView the title bar is rebuilt with the title
 * extra, or 头像 when that extra is absent.
 */
package com.peltelix.marrival.ui.activity;

import com.peltelix.marrival.cusview.TitleBuilder;

/**
 * 上传头像（或"title"给出的名片等图片）：拍照或从相册选择、压缩后把图片路径以"bean"返回，与身份证照片页相同
 */
public class UpPersonalPicActivity extends CertificationIDCardFontActivity {

    @Override
    protected void initView() {
        super.initView();
        String title = getIntent().getStringExtra("title");
        new TitleBuilder(this).setTitleText(title == null ? "头像" : title).build();
    }
}
