/*
 * Shows a paged, filterable list of sale detail records of one of three kinds, chosen by the
 * "type" extra that start() passes in. initView maps that type to an API code and URL, and every
 * request after that reuses them. onCreate builds the two date pickers, fills both dates with
 * yesterday and fetches page one with empty product and doctor filters. The search button fetches
 * page one again with the form values, and swipe-refresh repeats the last filters that succeeded.
 * Scrolling to the end appends the next page under those same stored filters, and refresh and
 * load-more switch each other off while one of them runs.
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
import com.peltelix.marrival.adapter.DetailAdapter;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.Detail;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.PickerUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    //产品名称输入框
    private EditText productNameEdit;

    //医生编号输入框
    private EditText doctorIdEdit;

    //开始时间选择布局
    private TextView startTimeView;
    /**
     * Built in initTimePickers; picking a start date also clears the end date, so the end picker
     * must be used after it.
     */
    TimePickerView startTimePicker;

    //结束时间选择布局
    private TextView endTimeView;
    /**
     * Built in initTimePickers; a picked end date is accepted only if it is not earlier than the
     * current start date.
     */
    TimePickerView endTimePicker;

    //搜索按钮
    private Button searchButton;

    //刷新布局
    private SwipeRefreshLayout refreshLayout;

    //列表
    private RecyclerView recyclerView;
    //adapter
    private DetailAdapter adapter;

    //详情类型 0：药品明细，1：仪器明细，2：基因明细
    private int type;

    /**
     * apiCode and apiPath are set once in initView from type; for a type outside 0 to 2 they keep
     * 0 and null.
     */
    private int apiCode;
    private String apiPath;

    private String TAG = "DetailActivity";

    //开始时间
    private String beginDate = "";
    //结束时间
    private String endDate = "";
    //每页的数据数
    private int pageSize = 20;
    //页码
    private int pageNumber = 1;
    //开始时间对应的数值
    private int startDateValue;
    //结束时间对应的数值
    private int endDateValue;
    //筛选条件：产品名称
    private String productName = "";
    //筛选条件：医生编号
    private String doctorCode = "";


    /**
     * 开启详情界面
     * @param context
     * @param title
     * @param type 详情类型 0：药品明细，1：仪器明细，2：基因明细
     */
    public static void start(Context context, String title, int type){
        // initView reads back the "title" and "type" extras set here.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initView() {
        //根据type选择对应的接口
        Intent intent = getIntent();
        // A missing extra gives 0, so the medicine branch is the default.
        type = intent.getIntExtra("type", 0);
        if (type == 0){
            apiCode = 718;
            apiPath = SellerApiUrls.getMedicineSaleDataUrl();
        }else if(type == 1){
            apiCode = 719;
            apiPath = SellerApiUrls.getInstrumentSaleDataUrl();
        }else if(type == 2){
            apiCode = 720;
            apiPath = SellerApiUrls.getGeneSaleDataUrl();
        }

        new TitleBuilder(this).setLeftImage(R.drawable.ic_back)
                .setTitleText(getIntent().getStringExtra("title"))
                .build();
        startTimeView = (TextView)findViewById(R.id.tv_starttime_detail);
        endTimeView = (TextView)findViewById(R.id.tv_endtime_detail);
        productNameEdit = (EditText)findViewById(R.id.et_productname_detail);
        doctorIdEdit = (EditText)findViewById(R.id.et_doctorid_detail);

        searchButton = (Button)findViewById(R.id.btn_search_detail);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl_detail);
        // The refresh listener is this activity, so a pull calls onRefresh.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.maincolor));
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.rv_detail);
        // The adapter starts with no rows and receives type, so it can lay out rows for the chosen
        // kind. Binding the load-more listener to recyclerView makes reaching the end call
        // onLoadMoreRequested.
        adapter = new DetailAdapter(null, type);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initListeners() {
        // The end-date view has its own rule in onClick: it opens its picker only after a start
        // date is shown.
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The views used below must already be assigned when super.onCreate returns, otherwise
        // setText would throw.
        super.onCreate(savedInstanceState);

        //构造年月日时间选择控件
        initTimePickers();
        //初始化数据
        String yesterdayString = getYesterday();
        startTimeView.setText(yesterdayString);
        endTimeView.setText(yesterdayString);

        beginDate = yesterdayString;
        endDate = yesterdayString;

        // Removing the dashes from a yyyy-MM-dd string gives an eight-digit yyyyMMdd number, so
        // comparing these numbers orders the dates the same way the calendar does. The end picker
        // relies on this.
        startDateValue = Integer.valueOf(yesterdayString.replaceAll("-", ""));
        endDateValue = Integer.valueOf(yesterdayString.replaceAll("-", ""));

        // Without a network the list stays empty until the user searches or refreshes.
        if (isNetworkAvailable()) {
            //请求无产品、无医生的前一天的数据
            requestData("", "", beginDate, endDate);
        }
    }

    /**
     * 获取详情明细
     * @param productName 产品名称
     * @param doctorCode 医生编号
     * @param beginDate 开始时间
     * @param endDate 结束时间
     */
    private void requestData(final String productName, final String doctorCode, final String beginDate,
                             final String endDate){
        // Paired with dismissProgress in onComplete.
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("PageRows", "" + pageSize);
        // This method always asks for the first page; onSuccess resets pageNumber to 1 to match,
        // and load-more asks for later pages.
        params.put("PageIndex", "1");
        params.put("BeginDate", beginDate);
        params.put("EndDate", endDate);
        params.put("ProductName", productName);
        params.put("DoctorCode", doctorCode);
        HttpUtils.post(this, apiCode, apiPath, params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                Detail detail = parseJson(json, Detail.class);
                // When parsing returns null, the list, the page counter and the stored filters are
                // all left unchanged.
                if (detail != null){
                    saveToken(detail.getToken());

                    //记录订单列表的筛选条件
                    DetailActivity.this.productName = productName;
                    DetailActivity.this.doctorCode = doctorCode;
                    DetailActivity.this.beginDate = beginDate;
                    DetailActivity.this.endDate = endDate;

                    pageNumber = 1;

                    // setNewData replaces the rows rather than appending, which is why pageNumber
                    // goes back to 1 just above.
                    adapter.setNewData(detail.getMessageJson());
                }
            }

            @Override
            public void onComplete() {

                // Turns load-more back on after onRefresh turned it off, whether the request
                // succeeded or failed.
                adapter.setEnableLoadMore(true);
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int errorCode) {
                handleHttpError(e, errorCode);
            }
        });
    }

    /**
     * 判断是否选择了开始或和结束时间
     * @return
     */
    private boolean validateTimeSelection(){
        boolean result = false;
        // A view that still shows the placeholder text counts as having no date chosen. The start
        // date is checked first, so only one message is shown.
        if (startTimeView.getText().toString().trim().equals("点击选择")){
            showMessage("请选择开始时间");
        }else if(endTimeView.getText().toString().trim().equals("点击选择")){
            showMessage("请选择结束时间");
        }else{
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_search_detail://根据条件搜索
                if(isClickAllowed()){
                    hideKeyboard(recyclerView);
                    if(isNetworkAvailable()){
                        if(validateTimeSelection()){
                            // The product name is trimmed and the doctor id is sent as typed. The
                            // dates are the yyyy-MM-dd texts shown in the views.
                            requestData(productNameEdit.getText().toString().trim(),
                                    doctorIdEdit.getText().toString(),
                                    startTimeView.getText().toString(),
                                    endTimeView.getText().toString());
                        }
                    }
                }
                break;
            case R.id.tv_endtime_detail://选择结束时间，需先选择开始时间
                // The end picker opens only once a start date is shown, because its check compares
                // against startDateValue.
                if (startTimeView.getText().toString().trim().equals("点击选择")){
                    showMessage("请选择开始时间");
                }else{
                    hideKeyboard(startTimeView);
                    endTimePicker.show();
                }
                break;
            case R.id.tv_starttime_detail://选择开始时间
                hideKeyboard(startTimeView);
                startTimePicker.show();
                break;
        }
    }



    /**
     * 创建开始与结束的时间选择控件
     */
    private void initTimePickers(){
        startTimePicker = PickerUtils.createTimePicker(this, new TimePickerView.OnTimeSelectListener(){
            @Override
            public void onTimeSelect(Date date, View v) {
                String timeString = formatDate(date);
                startTimeView.setText(timeString);
                // Stores the numeric yyyyMMdd form for the end-date check.
                startDateValue = Integer.valueOf(timeString.replaceAll("-", ""));

                //默认结束时间清空，开始时间变化后需要重新选择结束时间
                endDateValue = 0;
                // Resetting the text to the placeholder makes validateTimeSelection block searches
                // until a new end date is picked.
                endTimeView.setText("点击选择");
            }
        }).build();

        endTimePicker = PickerUtils.createTimePicker(this, new TimePickerView.OnTimeSelectListener(){
            @Override
            public void onTimeSelect(Date date, View v) {
                String timeString = formatDate(date);
                endDateValue = Integer.valueOf(timeString.replaceAll("-", ""));

                //结束时间要大于等于开始时间
                if(endDateValue - startDateValue < 0){
                    showMessage("选择的结束时间需大于开始时间，请重新选择");
                    // On rejection the end view keeps its previous text, which is the placeholder
                    // or the last accepted end date.
                    endDateValue = 0;
                }else{
                    endTimeView.setText(timeString);
                }
            }
        }).build();
    }


    /**
     * 获取前一天的日期
     * @return
     */
    private String getYesterday(){
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add carries the change across month and year boundaries, so the first day of a
        // month yields the last day of the previous one.
        calendar.add(Calendar.DAY_OF_MONTH, -1);//前一天
        Date yesterday = calendar.getTime();

        // SimpleDateFormat uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(yesterday);
    }

    /**
     * 格式化日期
     * @param date
     * @return
     */
    private String formatDate(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }




    @Override
    public void onRefresh() {
        //禁止刷新时加载更多
        adapter.setEnableLoadMore(false);
        // The swipe spinner stops at once; the progress shown by requestData takes its place while
        // the request runs.
        refreshLayout.setRefreshing(false);
        if(isNetworkAvailable()){
            // Uses the stored filters rather than the current form text, so unsent edits in the
            // inputs are ignored.
            requestData(productName, doctorCode, beginDate, endDate);
        }else{
            //重新打开加载更多
            adapter.setEnableLoadMore(true);
        }
    }




    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        //禁止加载更多时刷新
        refreshLayout.setEnabled(false);
        // The 100 ms delay posts the work to the UI thread after the adapter has finished its
        // load-more callback.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isNetworkAvailable()){
                    // A full last page means more may exist. With pageSize 20 and pageNumber 2,
                    // exactly 40 rows triggers a request for PageIndex 3, while 35 rows is handled
                    // below as the end of the list.
                    if (adapter.getData().size() == pageNumber * pageSize){
                        showProgress();

                        Map<String, String> params = new HashMap<>();
                        params.put("PageRows", "" + pageSize);
                        // The request asks for the page after the last one loaded, using the
                        // filters stored by the last successful requestData.
                        params.put("PageIndex", "" + (pageNumber + 1));
                        params.put("BeginDate", beginDate);
                        params.put("EndDate", endDate);
                        params.put("ProductName", productName);
                        params.put("DoctorCode", doctorCode);
                        HttpUtils.post(DetailActivity.this, apiCode, apiPath, params, DetailActivity.this, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String json) {
                                Detail detail = parseJson(json, Detail.class);
                                if (detail != null){
                                    saveToken(detail.getToken());

                                    adapter.addData(detail.getMessageJson());
                                    adapter.loadMoreComplete();

                                    // The counter advances only after rows were added, so a failed
                                    // page is asked for again on the next attempt.
                                    pageNumber++;
                                }else{
                                    // A null parse marks this load as failed, letting the adapter
                                    // offer a retry.
                                    adapter.loadMoreFail();
                                }
                            }

                            @Override
                            public void onComplete() {
                                //重新打开刷新
                                refreshLayout.setEnabled(true);
                                dismissProgress();
                            }

                            @Override
                            public void onFailure(Exception e, int errorCode) {
                                adapter.loadMoreFail();
                                handleHttpError(e, errorCode);
                            }
                        });

                    }else if(adapter.getData().size() < pageNumber * pageSize){
                        // Fewer rows than full pages means the last page was partial, so load-more
                        // is ended without a request.
                        adapter.loadMoreEnd(true);
                        //重新打开刷新
                        refreshLayout.setEnabled(true);
                    }
                }else{
                    // Without a network the load is marked failed and refresh is enabled again, so
                    // the list does not stay locked.
                    adapter.loadMoreFail();
                    //重新打开刷新
                    refreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }
}
