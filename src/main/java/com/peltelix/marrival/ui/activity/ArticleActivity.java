/*
 * Shows a paged list of articles with pull-to-refresh and scroll-to-load-more. BaseActivity calls
 * initView, which builds the views and adapter, and then initListeners, which wires item taps to
 * WebViewActivity and starts the first load. loadArticles always fetches page 1 and replaces the
 * list. onLoadMoreRequested fetches page pageIndex + 1 and appends it. The two paths share
 * pageIndex and the adapter's load-more state, and both post through HttpUtils and save the token
 * from each parsed response.
 */
package com.peltelix.marrival.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltelix.marrival.R;
import com.peltelix.marrival.adapter.ArticleAdapter;
import com.peltelix.marrival.api.SellerApiUrls;
import com.peltelix.marrival.cusview.TitleBuilder;
import com.peltelix.marrival.entity.Article;
import com.peltelix.marrival.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ArticleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArticleAdapter adapter;

    private String tag = "IndustryActivity";

    /**
     * pageIndex counts the pages now in the list, so a full list holds exactly pageIndex *
     * pageSize items.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    /**
     * Puts the title into the "title" extra, which initView reads for the title bar.
     */
    public static void start(Context context,String title){
        Intent intent=new Intent(context,ArticleActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_industry;
    }

    @Override
    protected void initView() {
        // If the screen was started without start(), the extra is absent and the title text is
        // null.
        new TitleBuilder(this).setLeftImage(R.drawable.ic_back).setTitleText(getIntent().getStringExtra("title")).build();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_industry);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.maincolor));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_industry);

        // The adapter starts with no data; rows first appear when loadArticles succeeds.
        adapter = new ArticleAdapter(this, null);
        adapter.setEnableLoadMore(true);
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }
    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback's adapter is untyped, so the row is cast back to the bean type that
                // ArticleAdapter holds.
                Article.MessageJsonBean bean = (Article.MessageJsonBean) adapter.getData().get(position);
                WebViewActivity.start(ArticleActivity.this,bean.getTitle(),bean.getUrl());
            }
        });
        // This runs after initView in BaseActivity.onCreate, so the adapter and refreshLayout
        // already exist when the callbacks touch them.
        loadArticles();
    }
    private void loadArticles() {
        hideKeyboard(recyclerView);
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("PageRows", "" + pageSize);
        // A reload always asks for page 1, because its result replaces the whole list.
        params.put("PageIndex", "1");

        HttpUtils.post(this, 713, SellerApiUrls.getNewsUrl(), params, this, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Article article = parseJson(result, Article.class);
                if(article!=null){
                    saveToken(article.getToken());
                    // pageIndex goes back to 1 only when a response parses, so a failed reload
                    // keeps the old list and the old page count together.
                    pageIndex = 1;
                    adapter.setNewData(article.getMessageJson());
                }
            }

            @Override
            public void onComplete() {
                refreshLayout.setRefreshing(false);
                // This turns load-more back on after onRefresh turned it off for the reload.
                adapter.setEnableLoadMore(true);
                dismissProgress();
            }

            @Override
            public void onFailure(Exception e, int errorNo) {
                handleHttpError(e, errorNo);
            }
        });
    }
    @Override
    public void onRefresh() {
        // Load-more stays off during a reload so that an append cannot mix with the replacement
        // list.
        adapter.setEnableLoadMore(false);
        // The swipe spinner is hidden at once, because loadArticles shows the progress dialog
        // instead.
        refreshLayout.setRefreshing(false);
        if (isNetworkAvailable()) {
            loadArticles();
        } else {
            // When offline, no reload runs, so load-more is turned back on here.
            adapter.setEnableLoadMore(true);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    // Only a list that fills every page so far can have a next page. With pageSize
                    // 10 and pageIndex 2, 20 items asks for page 3, while 15 items falls to the
                    // end case below.
                    if (adapter.getData().size() == pageIndex * pageSize) {
                        showProgress();
                        Map<String, String> params = new HashMap<>();
                        params.put("PageRows", "" + pageSize);
                        params.put("PageIndex", "" + (pageIndex + 1));
                        HttpUtils.post(ArticleActivity.this, 713, SellerApiUrls.getNewsUrl(), params, ArticleActivity.this, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Article article = parseJson(result, Article.class);
                                if (article != null) {
                                    saveToken(article.getToken());
                                    adapter.addData(article.getMessageJson());
                                    adapter.loadMoreComplete();
                                    // pageIndex moves only after the page is appended. If page 3
                                    // brings 4 items, the list holds 24 against 30 expected, and
                                    // the next request ends load-more.
                                    pageIndex++;
                                } else {
                                    // A response that doesn't parse marks the load as failed, so
                                    // the user can retry.
                                    adapter.loadMoreFail();
                                }
                            }

                            @Override
                            public void onComplete() {
                                dismissProgress();
                            }

                            @Override
                            public void onFailure(Exception e, int errorNo) {
                                adapter.loadMoreFail();
                                handleHttpError(e, errorNo);
                            }
                        });
                    } else {
                        if (adapter.getData().size() < pageIndex * pageSize) {
                            // The last page came back short, so there are no more pages to
                            // request.
                            adapter.loadMoreEnd(true);
                        }
                    }
                } else {
                    // isNetworkAvailable has already shown the no-network toast; failing the load
                    // keeps a retry possible.
                    adapter.loadMoreFail();
                }
            }
        }, 100);
    }
}
