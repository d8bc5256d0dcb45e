/*
 * Lets the user edit an address made up of a picked province, city and area plus a free-text
 * detail line. Values passed in through the intent fill the screen, and save returns them to the
 * caller through setResult with the same extra keys. Saving is refused until all three region IDs
 * are present and the detail text is not empty.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

public class UpPersonalAddressActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cityLayout;
    private TextView cityText;
    private TextView noCityText;
    private EditText detailAddressEdit;
    private Button saveButton;
    private OptionsPickerView cityPicker;

    /**
     * Region IDs read from the "pid", "cid" and "aid" extras; save requires all three to be
     * non-null and non-empty.
     */
    private String provinceId;
    private String cityId;
    private String areaId;
    /**
     * Display text for the chosen region, shown in cityText and returned unchanged on save.
     */
    private String address;
    private String addressDetail;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_uppersonaladdress;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setLeftImage(R.drawable.ic_back)
                .setTitleText("地址信息")
                .build();
        cityLayout = (LinearLayout) findViewById(R.id.ll_city_uppersonaladdress);
        cityText = (TextView) findViewById(R.id.tv_city_uppersonaladdress);
        noCityText = (TextView) findViewById(R.id.tv_nocity_uppersonaladdress);
        detailAddressEdit = (EditText) findViewById(R.id.et_detailaddress_uppersonaladdress);

        saveButton = (Button) findViewById(R.id.btn_save_uppersonaladdress);

    }

    @Override
    protected void initListeners() {
        cityLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        initData();

        provinceId = getIntent().getStringExtra("pid");
        cityId = getIntent().getStringExtra("cid");
        areaId = getIntent().getStringExtra("aid");
        address = getIntent().getStringExtra("address");
        addressDetail = getIntent().getStringExtra("addressdetail");
        if(address!=null&&!address.equals("")){
            // With an address passed in, the "no city" hint is hidden and the region text shown in
            // its place.
            if (noCityText.getVisibility() == View.VISIBLE) {
                noCityText.setVisibility(View.GONE);
            }
            cityText.setText(address);
        }
        if(addressDetail!=null&&!addressDetail.equals("")){
            detailAddressEdit.setText(addressDetail);
            // Moves the cursor to the end of the prefilled detail text.
            detailAddressEdit.setSelection(addressDetail.length());
        }
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_city_uppersonaladdress:
                cityPicker.show();
                break;
            case R.id.btn_save_uppersonaladdress:
                // Read from the edit box at save time, so edits replace the value passed in; it is
                // not trimmed, so spaces alone pass the empty check.
                addressDetail = detailAddressEdit.getText().toString();
                if(provinceId==null||provinceId.equals("")||cityId==null||cityId.equals("")||areaId==null||areaId.equals("")){
                    showMessage("请选择城市信息");
                }else if(addressDetail.equals("")){
                    showMessage("请填写详细地址");
                }else{
                    Intent intent = new Intent();
                    //保存基本信息
                    intent.putExtra("pid",provinceId);
                    intent.putExtra("cid",cityId);
                    intent.putExtra("aid",areaId);
                    intent.putExtra("address",address);
                    intent.putExtra("addressdetail",addressDetail);
                    // Returns the same five extra keys this screen reads, so the caller can pass
                    // the result straight back in next time.
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }
}
