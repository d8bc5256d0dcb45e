/*
 * Edits the user's profile: avatar, sex and business card. The avatar and card rows open
 * UpPersonalPicActivity with the current URL and get a new one back in onActivityResult, which
 * also sets the changed flags. The sex row opens a picker that writes the chosen index as text
 * into sex. The submit button checks the click, the sex and the network, then shows progress and
 * base64-encodes only the changed images on a worker thread, which posts message 0 to handler when
 * done. The modified flag makes the back control ask for confirmation before leaving.
 */
package com.peltelix.marrival.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.LITRTLayout;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.PersonalInfo;
import com.peltelix.marrival.util.DialogUtils;
import com.peltelix.marrival.util.ImageUtils;
import com.peltelix.marrival.util.PickerUtils;

/**
 * 个人资料页
 */

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for the two picture screens; onActivityResult tells the results apart by them,
     * so the two values must stay different.
     */
    public static int REQUEST_PHOTO = 0;        //头像请求码
    public static int REQUEST_VISITING_CARD =1;    //名片请求码

    private LITRTLayout photoLayout;
    private LITRTLayout sexLayout;
    private LITRTLayout visitingCardLayout;

    private Button updateButton;        //提交按钮

    private OptionsPickerView sexPicker;

    /**
     * The URL fields hold the value passed to or returned from UpPersonalPicActivity under "bean";
     * the Data fields are filled only by encodeImages.
     */
    private String headImageUrl;        //头像Url
    private String headImageData;       //头像编码后的数据
    private String businessCardUrl;     //名片url
    private String businessCardData;    //名片编码后的数据
    private String sex;

    private PersonalInfo.MessageJsonBean personalInfo;

    /**
     * modified drives the leave-confirmation dialog, and the two changed flags decide which images
     * encodeImages encodes, leaving the other's data empty.
     */
    private boolean modified = false;     //用户是否修改过界面数据
    private boolean headImageChanged = false;       //头像是否被修改过
    private boolean businessCardChanged = false;    //名片是否被修改过

    /**
     * Created with the activity on the main thread, so message 0 posted from the encoding thread
     * is handled there; only msg.what is read.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the rows from personalInfo when it is set: sex "0" shows 男 and any other non-empty
        // value shows 女, while an empty URL or sex leaves its row untouched. The rows must already
        // be bound, so this follows super.onCreate.
        if (personalInfo != null){
            headImageUrl = personalInfo.getHeadImageUrl();
            businessCardUrl = personalInfo.getBusinessCardUrl();
            sex = personalInfo.getSex();

            if (!TextUtils.isEmpty(headImageUrl)){
                photoLayout.setRightImg(this, headImageUrl);
            }

            if (!TextUtils.isEmpty(sex)){
                sexLayout.setRightText(sex.equals("0") ? "男" : "女");
            }

            if (!TextUtils.isEmpty(businessCardUrl)){
                visitingCardLayout.setRightImg(this, businessCardUrl);
            }
        }

        initSexPicker();
    }

    private void initSexPicker() {
        // options1 is the picked index stored as text, so index 1 gives sex "1" and the row shows
        // 女; picking also marks the page as modified.
        sexPicker = PickerUtils.showGenderPicker(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                modified = true;
                sex = "" + options1;
                sexLayout.setRightText(options1 == 0 ? "男" :"女");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personalinfo;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setLeftListener(this)
                .setTitleText("个人资料")
                .build();
        photoLayout = (LITRTLayout) findViewById(R.id.litrtl_photo_personalinfo);
        sexLayout = (LITRTLayout) findViewById(R.id.litrtl_sex_personalinfo);
        visitingCardLayout = (LITRTLayout) findViewById(R.id.litrt_visitingcard_personalinfo);
        updateButton = (Button) findViewById(R.id.btn_update_personalinfo);
    }

    @Override
    protected void initListeners() {
        photoLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        visitingCardLayout.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is prepared per click, and only the two picture cases use it.
        Intent intent = new Intent();
        switch (v.getId()){
            //头像
            case R.id.litrtl_photo_personalinfo:
                intent.setClass(this, UpPersonalPicActivity.class);
                // The current URL goes out under "bean" only when non-empty, so an unset image
                // sends no extra; the avatar case sends no title, while the card case sends 名片.
                putExtraIfNotEmpty("bean", headImageUrl, intent);
                startActivityForResult(intent, REQUEST_PHOTO);
                break;

            //名片
            case R.id.litrt_visitingcard_personalinfo:
                intent.setClass(this, UpPersonalPicActivity.class);
                intent.putExtra("title", "名片");
                putExtraIfNotEmpty("bean", businessCardUrl, intent);
                startActivityForResult(intent, REQUEST_VISITING_CARD);
                break;

            //性别
            case R.id.litrtl_sex_personalinfo:
                sexPicker.show();
                break;

            //提交
            case R.id.btn_update_personalinfo:
                // The checks short-circuit left to right: a refused click skips the rest, and a
                // missing sex is reported before the network is checked.
                if (isClickAllowed() && checkSex() && isNetworkAvailable()){
                    showProgress();
                    encodeImages();
                }
                break;

            case R.id.rl_left_title:
                // With edits present the back control asks first: 确定 dismisses and finishes, 取消
                // only dismisses and stays on the page.
                if (modified) {
                    DialogUtils.createDialog(this,
                            "提示",
                            "当前页面未进行上传的信息将会丢失\n是否确认关闭此页面？",
                            "确定",
                            "取消",
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).create().show();
                }else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts, so a cancelled picture screen leaves the URL, flags and row as
        // they were; a RESULT_OK reply must carry an intent with "bean", since data is read
        // directly.
        if (requestCode == REQUEST_PHOTO){
            if (resultCode == Activity.RESULT_OK){
                modified = true;
                headImageChanged = true;
                headImageUrl = data.getStringExtra("bean");
                photoLayout.setRightImg(this, headImageUrl);
            }
        }else if (requestCode == REQUEST_VISITING_CARD) {
            if (resultCode == Activity.RESULT_OK) {
                modified = true;
                businessCardChanged = true;
                businessCardUrl = data.getStringExtra("bean");
                visitingCardLayout.setRightImg(this, businessCardUrl);
            }
        }
    }

    /*
     * 检查性别有没有选择
     */
    private boolean checkSex(){
        // Null or an empty string fails with a prompt; any non-empty string passes.
        boolean flag = true;
        if (sex == null || sex.equals("")){
            showMessage("请选择性别");
            flag = false;
        }

        return flag;
    }

    /*
     * 编码图片
     */
    private void encodeImages(){
        // A new thread is started for each submit, and the main thread learns that encoding is
        // done only through message 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each data string is reset to "" first, so an unchanged image ends with empty
                // data instead of a value left from an earlier submit.
                headImageData = "";
                if (headImageChanged){
                     headImageData = ImageUtils.encodeImageToBase64(headImageUrl);
                }

                businessCardData ="";
                if (businessCardChanged){
                    businessCardData = ImageUtils.encodeImageToBase64(businessCardUrl);
                }

                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 如果不为空，就给intent添加值
     */
    private void putExtraIfNotEmpty(String key, String value, Intent intent) {
        // Null and "" both skip the extra, so the receiver sees a missing key rather than an empty
        // value.
        if (value != null && !value.equals("")) {
            intent.putExtra(key, value);
        }
    }
}
