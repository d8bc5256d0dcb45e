/*
 * Shows a paged sales summary for one product category, filtered by a start and end day and an
 * optional product keyword. The start activity passes a title and a category type, which picks the
 * request code and statistics URL. loadTotal fetches page 1 and, only on success, stores the
 * filter it used. Pull-to-refresh repeats that stored filter, and onLoadMoreRequested appends the
 * next pages. Two date pickers keep the end day from falling before the start day.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltelix.marrival.R;
import com.peltelix.marrival.adapter.TotalAdapter;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.Total;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PickerUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 汇总.
 */

public class TotalActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
	private TextView startTimeView;
	private TextView endTimeView;
	private EditText keywordEdit;
	private Button searchButton;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	/**
	 * Category from the intent; 0, 1 and 2 each select a request code and URL in initView.
	 */
	private int type;
	private TotalAdapter adapter;
	private int apiCode;
	private String apiUrl;
	/**
	 * Filter from the last successful loadTotal; refresh and paging reuse these rather than the
	 * current field contents.
	 */
	private String beginDate = "";
	private String endDate = "";
	private int pageSize = 20;
	/**
	 * Number of pages already loaded; reset to 1 by loadTotal and raised by each appended page.
	 */
	private int pageIndex = 1;
	private String productName = "";
	
	TimePickerView startTimePicker;
	TimePickerView endTimePicker;
	/**
	 * Dashes are stripped from the yyyy-MM-dd text to get an int, so plain integer comparison
	 * orders days.
	 */
	private int startDateValue; //开始日期的value yyyyMMdd形式
	private int endDateValue; //结束日期的value yyyyMMdd形式
/**
 * Both extras are read back in initView: the title for the header and the type to pick the data
 * source.
 */
public static void start(Context context,String title,int type){
		Intent intent = new Intent(context,TotalActivity.class);
	intent.putExtra("title" ,title);
		intent.putExtra("type" ,type);
		context.startActivity(intent);
}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_total;
	}
	
	@Override
	protected void initView() {
		type = getIntent().getIntExtra("type",0);
		if(type == 0){
			// Type values other than 0, 1 and 2 leave apiCode and apiUrl unset.
			apiCode = 715;
			apiUrl = SellerApiUrls.getMedicineStatisticsUrl();
		}else if(type == 1){
			apiCode = 716;
			apiUrl = SellerApiUrls.getInstrumentStatisticsUrl();
		}else if(type == 2){
			apiCode = 717;
			apiUrl = SellerApiUrls.getGeneStatisticsUrl();
		}
		//设置标题
		new TitleBuilder(this)
				.setLeftImage(R.drawable.ic_back)
				.setTitleText(getIntent().getStringExtra("title")).build();
		startTimeView = (TextView) findViewById(R.id.tv_starttime_total);
		endTimeView = (TextView) findViewById(R.id.tv_endtime_total);
		keywordEdit = (EditText) findViewById(R.id.et_keyword_total);
		searchButton = (Button) findViewById(R.id.btn_search_total);
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_total);
		swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.maincolor));
		swipeRefresh.setOnRefreshListener(this);
		
		recyclerView = (RecyclerView) findViewById(R.id.rv_total);
		// The adapter starts with no data and receives the type so rows can match the category.
		adapter = new TotalAdapter(null, type);
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(this, recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
		recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
	}
	
	@Override
	protected void initListeners() {
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, since the text views it fills below must already be bound by
		// then.
		initTimePickers();
		// Both ends default to yesterday, so the first load covers one full day.
		String date = defaultDate();
		startTimeView.setText(date);
		endTimeView.setText(date);
		beginDate = date;
		endDate = date;
		// The day values start in step with the default text so the end picker's check works
		// before any start day is picked.
		startDateValue = Integer.valueOf(date.replaceAll("-",""));
		endDateValue = Integer.valueOf(date.replaceAll("-", ""));
		if(isNetworkAvailable()){
			loadTotal("", beginDate, endDate);
		}
	}
	/**
	 * Always asks for page 1 and resets pageIndex; the filter fields are replaced only when a
	 * response parses, so a failed search keeps the previous filter for refresh and paging.
	 */
	private void loadTotal(final String productName, final String beginDate, final String endDate){
		showProgress();
		Map<String, String> params = new HashMap<>();
		params.put("PageRows",""+pageSize);
		params.put("PageIndex","1");
		params.put("BeginDate", beginDate);
		params.put("EndDate", endDate);
		params.put("ProductName", productName);
		HttpUtils.post(this, apiCode, apiUrl, params, this, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String responseStr) {
				Total total = parseJson(responseStr,Total.class);
				if(total!=null){
					saveToken(total.getToken());
					TotalActivity.this.productName = productName;
					TotalActivity.this.beginDate = beginDate;
					TotalActivity.this.endDate = endDate;
					pageIndex = 1;
					adapter.setNewData(total.getMessageJson());
				}
			}
			
			@Override
			public void onComplete() {
				// Load-more is switched back on here whether the call succeeded or failed, undoing
				// the disable in onRefresh.
				adapter.setEnableLoadMore(true);
				dismissProgress();
			}
			
			@Override
			public void onFailure(Exception e, int statusCode) {
				handleHttpError(e, statusCode);
			}
		});
	}
	
	/**
	 * 检查用户是否选择了起止时间
	 */
	private boolean checkDatesSelected(){
		boolean valid = false;
		// "点击选择" is the placeholder text a view shows until a day is picked.
		if (startTimeView.getText().toString().trim().equals("点击选择")) {
			showMessage("请选择开始时间");
		} else if (endTimeView.getText().toString().trim().equals("点击选择")) {
			showMessage("请选择结束时间");
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_starttime_total:
				hideKeyboard(startTimeView);
				//显示日期选择
				startTimePicker.show();
				break;
			case R.id.tv_endtime_total:
				//检查是否选择了开始时间
				if (startTimeView.getText().toString().trim().equals("点击选择")) {
					showMessage("请选择开始时间");
					break;
				}
				hideKeyboard(startTimeView);
				endTimePicker.show();
				break;
			case R.id.btn_search_total:
				// A second tap within 280 ms (isClickAllowed, the double-tap guard) returns here.
				if (!isClickAllowed()) {return;}
				hideKeyboard(recyclerView);
				// The request uses the text shown in the two date views and the trimmed keyword.
				if (isNetworkAvailable() && checkDatesSelected()) {
					loadTotal(keywordEdit.getText().toString().trim(),
							startTimeView.getText().toString(), endTimeView.getText().toString());
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 初始化日期选择器
	 */
	private void initTimePickers() {
		startTimePicker = PickerUtils.createTimePicker(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// Picking a new start day clears the end day back to the placeholder, so the user
				// must pick the end again after it.
				String time = formatDate(date);
				startTimeView.setText(time);
				startDateValue = Integer.valueOf(time.replaceAll("-", ""));
				endDateValue = 0;
				endTimeView.setText("点击选择");
			}
		}).build();
		
		endTimePicker = PickerUtils.createTimePicker(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				String time = formatDate(date);
				endDateValue = Integer.valueOf(time.replaceAll("-", ""));
				// An end day equal to the start day is accepted; an earlier one is rejected and
				// the view keeps its old text.
				if ((endDateValue - startDateValue) < 0) {
					showMessage("选择的结束时间需大于开始时间，请重新选择");
					endDateValue = 0;
				} else {
					endTimeView.setText(time);
				}
			}
		}).build();
	}
	
	private String defaultDate(){
		Date d = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(d);
		calendar.add(Calendar.DATE, -1); //把日期往前减少一天
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	private String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	@Override
	public void onRefresh() {
		// Load-more is paused during the refresh so the two requests do not overlap; the spinner
		// is hidden at once because loadTotal shows its own progress.
		adapter.setEnableLoadMore(false);
		swipeRefresh.setRefreshing(false);
		if(isNetworkAvailable()){
			loadTotal(productName,beginDate,endDate);
		}else{
			adapter.setEnableLoadMore(true);
		}
	}
	
	@Override
	public void onLoadMoreRequested() {
		// Refresh is disabled while a page is appended; each branch below turns it back on.
		swipeRefresh.setEnabled(false);
		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNetworkAvailable()) {
					// A full set of loaded pages means more may exist, for example 40 rows with
					// pageIndex 2 requests page 3. Fewer rows, such as 35, means the last page was
					// short, so paging ends.
					if (adapter.getData().size() == pageSize * pageIndex) {
						showProgress();
						Map<String, String> params = new HashMap<>();
						params.put("PageRows",""+pageSize);
						params.put("PageIndex",""+(pageIndex+1));
						params.put("BeginDate", beginDate);
						params.put("EndDate", endDate);
						params.put("ProductName", productName);
						HttpUtils.post(TotalActivity.this, apiCode, apiUrl, params,
								TotalActivity.this, new HttpUtils.HttpCallback() {
									@Override
									public void onSuccess(String responseStr) {
										Total total = parseJson(responseStr,Total.class);
										if(total!=null){
											saveToken(total.getToken());
											adapter.addData(total.getMessageJson());
											adapter.loadMoreComplete();
											// pageIndex rises only after rows are added, so a
											// failed page is requested again on the next
											// load-more.
											pageIndex++;
										} else {
											adapter.loadMoreFail();
										}
									}
									
									@Override
									public void onComplete() {
										swipeRefresh.setEnabled(true);
										dismissProgress();
									}
									
									@Override
									public void onFailure(Exception e, int statusCode) {
										adapter.loadMoreFail();
										handleHttpError(e, statusCode);
									}
								});
					} else if (adapter.getData().size() < pageSize * pageIndex) {
						adapter.loadMoreEnd(true);
						swipeRefresh.setEnabled(true);
					}
				} else {
					adapter.loadMoreFail();
					swipeRefresh.setEnabled(true);
				}
			}
		}, 100);
	}
}
