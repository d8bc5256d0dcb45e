/*
 * Home screen after sign-in, showing the seller ID, a banner carousel, a four-column grid of fixed
 * function entries and the first five news articles. On start and on pull-to-refresh the requests
 * run as a chain through onComplete callbacks: the seller ID first, only when none is stored, then
 * banners, then articles. One progress dialog therefore spans the whole chain and is dismissed at
 * its end. On a normal start, cached banners and articles are shown first and replaced when fresh
 * data arrives, and every response updates the cache. Back must be pressed twice within two
 * seconds to exit.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.bugly.crashreport.CrashReport;
import com.peltelix.marrival.R;
import com.peltelix.marrival.adapter.ArticleAdapter;
import com.peltelix.marrival.adapter.FunctionAdapter;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.util.HttpUtils;
import com.peltelix.marrival.util.ScreenUtils;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.peltelix.marrival.util.StringUtils;
import com.peltelix.marrival.cusview.banner.BannerLayout;
import com.peltelix.marrival.cusview.banner.GlideImageLoader;
import com.peltelix.marrival.entity.Article;
import com.peltelix.marrival.entity.Banner;
import com.peltelix.marrival.entity.Function;
import com.peltelix.marrival.entity.SellerID;
import com.peltelix.marrival.tools.MainGridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Paired by index with the name_function_main string array, so that array needs at least this
     * many entries, in the same order.
     */
    public static int[] functionIcons = new int[]{
            R.drawable.ic_attention, R.drawable.ic_drug, R.drawable.ic_instrument,
            R.drawable.ic_gene, R.drawable.ic_contactus, R.drawable.ic_relativedown};

    /*控件*/
    SwipeRefreshLayout refreshLayout;

    RecyclerView functionRecycler;
    FunctionAdapter functionAdapter;
    List<Function> functions, extraFunctions;
    String[] functionNames;

    RelativeLayout moreLayout;
    private LinearLayout personalLayout;
    private TextView idView;
    private BannerLayout bannerLayout;

    private RecyclerView articleRecycler;
    private ArticleAdapter articleAdapter;


    /*参数*/
    private long lastBackPressTime;
    /**
     * Holds the time of the last Back press that showed the exit hint; it starts at 0, so the
     * first press always shows the hint.
     */
    private String TAG = "MainActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //存入Bugly统计数据
        CrashReport.putUserData(this, "userkeyP", SharedPrefUtil.getPhone(this));
        // Attaches the stored phone and phone code to Bugly crash reports so a crash can be tied
        // to an account.
        CrashReport.putUserData(this, "userkeyPC", SharedPrefUtil.getPhoneCode(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        personalLayout = (LinearLayout) findViewById(R.id.ll_my_main);
        idView = (TextView) findViewById(R.id.tv_id_main);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.maincolor));
        refreshLayout.setOnRefreshListener(this);

        //轮播
        bannerLayout = (BannerLayout) findViewById(R.id.banner);
        // The height is the screen width divided by 2.5, e.g. 1080 px wide gives a 432 px tall
        // banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() / 2.5));
        bannerLayout.setLayoutParams(params);

        //功能列表
        functionRecycler = (RecyclerView) findViewById(R.id.rv_main);
        functions = new ArrayList<>();
        extraFunctions = new ArrayList<>();

        // Starts with no data; loadFunctions later fills it through setNewData.
        functionAdapter = new FunctionAdapter(this, null);
        functionRecycler.setAdapter(functionAdapter);
        functionRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        MainGridItemDecoration mainGridItemDecoration = new MainGridItemDecoration(this, 1, R.color.gray_light);
        mainGridItemDecoration.setIncludeEdge(true);
        functionRecycler.addItemDecoration(mainGridItemDecoration);
        // Both lists have nested scrolling turned off so they scroll with their parent instead of
        // on their own.
        functionRecycler.setNestedScrollingEnabled(false);

        moreLayout = (RelativeLayout) findViewById(R.id.rl_more_main);

        //行业资讯
        articleRecycler = (RecyclerView) findViewById(R.id.rv_article_main);
        articleAdapter = new ArticleAdapter(this, null);
        articleRecycler.setLayoutManager(new LinearLayoutManager(this));
        articleRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        articleRecycler.setAdapter(articleAdapter);

        articleRecycler.setNestedScrollingEnabled(false);

    }

    @Override
    protected void initListeners() {
        personalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.start(MainActivity.this);

            }
        });

        bannerLayout.setImageLoader(new GlideImageLoader());
        bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(Banner.MessageJsonBean messageJsonBean) {
                // Only items marked with page jump 1 and a non-blank URL open a web page; other
                // banner clicks do nothing.
                if (messageJsonBean.getPageJump() == 1&&!StringUtils.isBlank(messageJsonBean.getUrl()))
                    WebViewActivity.start(MainActivity.this, messageJsonBean.getTitle(), messageJsonBean.getUrl());
            }
        });

        functionAdapter.setOnItemClickListener(new FunctionItemClickListener());
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.start(MainActivity.this, "行业快报");
            }
        });

        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter's own data, which is the cached list or the
                // latest fetched list.
                Article.MessageJsonBean messageJsonBean=(Article.MessageJsonBean)
                        adapter.getData().get(position);
                WebViewActivity.start(MainActivity.this, messageJsonBean.getTitle(), messageJsonBean.getUrl());

            }
        });


        // The function grid is filled from resources and needs no network; the network chain runs
        // only when a connection exists at this moment, otherwise nothing cached is shown either,
        // because the cache is read inside loadBanners and loadArticles.
        loadFunctions();
        if (isNetworkAvailable()) {
            if (StringUtils.isBlank(SharedPrefUtil.getSellerID(this)))
                loadSellerId(false);
            else {
                showSellerId();
                loadBanners(false);
            }
        }

    }

    /**
     * Second link of the chain. It shows the dialog again, shows cached banners unless refreshing,
     * and always calls loadArticles from onComplete, so articles load even when the banner request
     * fails.
     */
    private void loadBanners(final boolean isRefresh) {
        showProgress();
        if (!isRefresh)
            //显示本地缓存
            bannerLayout.setViewUrls(SharedPrefUtil.getIndexBanners(this));
        HttpUtils.post(this, 712, SellerApiUrls.getAdImageTextUrl(),
                null, this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        Banner banner = parseJson(content, Banner.class);
                        if (banner != null) {
                            saveToken(banner.getToken());
                            List<Banner.MessageJsonBean> banners = new ArrayList<Banner.MessageJsonBean>();
                            // An empty reply is replaced by one placeholder item with blank
                            // fields, so the carousel and its cache always hold at least one
                            // entry.
                            if (banner.getMessageJson().size() != 0)
                                banners.addAll(banner.getMessageJson());
                            else {
                                Banner.MessageJsonBean bannerItem = new Banner.MessageJsonBean();
                                bannerItem.setUrl("");
                                bannerItem.setTitleImage("");
                                bannerItem.setTitle("");
                                bannerItem.setId("");
                                banners.add(bannerItem);
                            }

                            //本地缓存
                            SharedPrefUtil.saveIndexBanners(MainActivity.this, banners);

                            //显示数据
                            bannerLayout.setViewUrls(banners);

                        }
                    }

                    @Override
                    public void onComplete() {
                    loadArticles(isRefresh);
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                        handleHttpError(e, code);
                    }
                });
    }

    /**
     * Clears first so repeated calls don't duplicate entries. The loop is bounded by the icon
     * count, so extra names in the resource array are ignored.
     */
    private void loadFunctions() {
        functions.clear();
        functionNames = getResources().getStringArray(R.array.name_function_main);
        for (int i = 0; i < functionIcons.length; i++) {
            Function function = new Function(functionIcons[i], functionNames[i]);
            functions.add(function);
        }

        functionAdapter.setNewData(functions);
    }

    /**
     * First link of the chain, used only when no seller ID is stored. onComplete moves on to
     * loadBanners whether or not the ID was obtained, and passes on the refresh flag.
     */
    private void loadSellerId(final boolean isRefresh) {
        showProgress();

        HttpUtils.post(this, 710, SellerApiUrls.getSellerIdUrl(),
                null, this, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        SellerID sellerID = parseJson(content, SellerID.class);
                        if (sellerID != null) {
                            saveToken(sellerID.getToken());
                            SharedPrefUtil.setSellerID(MainActivity.this, sellerID.getMessageJson());
                            showSellerId();

                        }
                    }

                    @Override
                    public void onComplete() {
                        loadBanners(isRefresh);
                    }

                    @Override
                    public void onFailure(Exception e, int code) {
                        handleHttpError(e, code);
                    }
                });
    }

    private void showSellerId() {
        idView.setText("ID:" + SharedPrefUtil.getSellerID(this));
    }

    private void loadArticles(final boolean isRefresh) {

        // On refresh the cached list is not shown again; the current list stays until the fetch
        // replaces it.
        if (!isRefresh)
            articleAdapter.setNewData(SharedPrefUtil.getIndexArticles(this));
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            // Asks for page 1 with 5 rows, so the home list shows at most five articles.
            params.put("PageIndex", "1");
            params.put("PageRows", "5");
            HttpUtils.post(this, 713, SellerApiUrls.getNewsUrl(),
                    params, this, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String content) {
                            Article article = parseJson(content, Article.class);
                            if (article != null) {
                                saveToken(article.getToken());
                                SharedPrefUtil.saveIndexArticles(MainActivity.this, article.getMessageJson());
                                articleAdapter.setNewData(article.getMessageJson());
                            }
                        }

                        @Override
                        public void onComplete() {
                        // The end of the chain, where the dialog shown by the earlier links is
                        // dismissed.
                        dismissProgress();
                        }

                        @Override
                        public void onFailure(Exception e, int code) {
                            handleHttpError(e, code);
                        }
                    });
        } else
            dismissProgress();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the progress dialog from the chain shows loading
        // instead.
        refreshLayout.setRefreshing(false);
        if (isNetworkAvailable()) {
            // Restarts the chain with the refresh flag set, so cached data is not shown again
            // first.
            if (StringUtils.isBlank(SharedPrefUtil.getSellerID(this)))
                loadSellerId(true);
            else
                loadBanners(true);
        }
    }

    //    添加功能列表项点击事件的监听器
    private class FunctionItemClickListener implements BaseQuickAdapter.OnItemClickListener {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Routing compares the item name with string resources, so renaming a resource without
            // updating name_function_main leaves that entry with no action. The TypeActivity index
            // 0, 1 or 2 selects the category.
            Function function = (Function) (adapter.getData().get(position));
            String name = function.getName();
            if (name.equals(getResources().getString(R.string.name_notice))) {
                NoticeActivity.start(MainActivity.this, name);
            } else if (name.equals(getResources().getString(R.string.name_drug))) {
                TypeActivity.start(MainActivity.this, name, 0);
            } else if (name.equals(getResources().getString(R.string.name_ins))) {
                TypeActivity.start(MainActivity.this, name, 1);
            } else if (name.equals(getResources().getString(R.string.name_gene))) {
                TypeActivity.start(MainActivity.this, name, 2);
            } else if (name.equals(getResources().getString(R.string.name_contact))) {
                ContactUsActivity.start(MainActivity.this, name);
            } else if (name.equals(getResources().getString(R.string.name_relativedown))) {
                RelativeDownActivity.start(MainActivity.this, name);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Example: a press at 10000 ms shows the hint; the next at 11500 ms is within 2000 ms and
        // finishes; a press at 12500 ms would show the hint again and restart the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                showMessage("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else
                finish();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

}
