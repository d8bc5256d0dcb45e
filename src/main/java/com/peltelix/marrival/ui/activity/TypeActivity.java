/*
 * Offers a choice between the sales summary and the sales detail for one category, passing the
 * received type through to whichever screen is opened. The title comes from the intent; the two
 * child screens get fixed titles.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltelix.marrival.R;
import com.peltelix.marrival.cusview.TitleBuilder;

/**
 * 选择界面
 */

public class TypeActivity extends BaseActivity {
	private int type;
	
	public static void start(Context context,String title,int type){
		Intent intent = new Intent(context, TypeActivity.class);
		intent.putExtra("title" ,title);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_type;
	}
	
	@Override
	protected void initView() {
		// The type is stored only so it can be forwarded unchanged to TotalActivity or
		// DetailActivity.
		type = getIntent().getIntExtra("type",0);
		//设置标题
		new TitleBuilder(this)
				.setTitleText(getIntent().getStringExtra("title")).build();
		
	}
	
	@Override
	protected void initListeners() {
		findViewById(R.id.tv_total_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TotalActivity.start(TypeActivity.this, "销售汇总", type);
			}
		});
		findViewById(R.id.tv_detail_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.start(TypeActivity.this, "销售明细", type);
			}
		});
	}
}
