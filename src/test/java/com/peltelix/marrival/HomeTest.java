/*
 * Robolectric tests of the home screen and the full news list, each starting from a newly
 * registered seller whose home shows five articles. The tests check the function tiles, banners
 * and articles against the server's data. They then change that data or the server host to show
 * that stored content appears when the server can't be reached, and that refresh and paging pick
 * up changes. The small helpers read article titles from an adapter, tap a row that is laid out
 * and check a titled screen's back arrow.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltelix.marrival.entity.Article;
import com.peltelix.marrival.ui.activity.AboutUsActivity;
import com.peltelix.marrival.ui.activity.ArticleActivity;
import com.peltelix.marrival.ui.activity.ContactUsActivity;
import com.peltelix.marrival.ui.activity.MainActivity;
import com.peltelix.marrival.ui.activity.NoticeActivity;
import com.peltelix.marrival.ui.activity.PersonalActivity;
import com.peltelix.marrival.ui.activity.RelativeDownActivity;
import com.peltelix.marrival.ui.activity.TypeActivity;
import com.peltelix.marrival.ui.activity.WebViewActivity;
import com.peltelix.marrival.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Every adapter item is cast to Article.MessageJsonBean, so a list holding any other item
        // type fails with a ClassCastException.
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            titles.add(((Article.MessageJsonBean) item).getTitle());
        }
        return titles;
    }

    private static RecyclerView articles(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.rv_article_main);
    }

    /** The home screen once its banners and news are in. */
    private MainActivity home() {
        MainActivity main = register("13800000001", "abc123");
        // Five rows means the news answer has been applied; the tests below rely on that as the
        // home screen's full list.
        waitUntil(() -> articles(main).getAdapter().getItemCount() == 5);
        return main;
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out; for any other
        // position it returns null and this line throws a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void assertTitledScreenCloses(Activity screen, String title) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_title_title)).getText().toString());
        // No idle runs before the check, so the arrow must finish the screen during the click
        // itself.
        screen.findViewById(R.id.rl_left_title).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeShowsTheSellerTilesBannersAndFiveNewestArticles() {
        MainActivity main = home();
        assertEquals("ID:10001", ((TextView) main.findViewById(R.id.tv_id_main)).getText().toString());
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_main);
        String[] names = app.getResources().getStringArray(R.array.name_function_main);
        // Six tiles, one for each entry of the name array; the loop checks each tile's label in
        // order.
        assertEquals(6, tiles.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) tiles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name_function);
            assertEquals(names[i], name.getText().toString());
        }
        ImageView icon = (ImageView) tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic_function);
        // The icon loads asynchronously, so its drawable can still be null right after layout.
        waitUntil(() -> icon.getDrawable() != null);
        assertEquals(titles(articles(main)).toString(), "[医药行业快报第12期, 医药行业快报第11期, 医药行业快报第10期, 医药行业快报第9期, 医药行业快报第8期]");
        // The banner widget's first child is its ViewPager; its two pages match the two banners
        // from the server, and the first banner's title is also stored.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals("新品上市", SharedPrefUtil.getIndexBanners(app).get(0).getTitle());

        // the stored banners and articles show while the server is away, then the server's are stored again
        server.data.news.remove(server.data.news.size() - 1);
        // Removing the last news entry takes issue 12 off the server, and clearing the banners
        // leaves the server with none, so any issue 12 or second banner seen next can only come
        // from storage.
        server.data.banners.clear();
        String host = System.getProperty("seller.api.host");
        // Port 1 on the loopback address makes the requests fail, which produces the network error
        // toast.
        System.setProperty("seller.api.host", "http://127.0.0.1:1");
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertToast(app.getString(R.string.net_error_data));
        assertEquals("医药行业快报第12期", titles(articles(offline)).get(0));
        assertEquals(2, ((ViewPager) ((ViewGroup) offline.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        System.setProperty("seller.api.host", host);
        // With the real host back, a new screen replaces the stored data: issue 11 heads the list,
        // and the stored banner list becomes one entry with an empty title image.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "医药行业快报第11期".equals(titles(articles(again)).get(0)));
        assertEquals(1, SharedPrefUtil.getIndexBanners(app).size());
        assertEquals("", SharedPrefUtil.getIndexBanners(app).get(0).getTitleImage());

        server.data.news.remove(server.data.news.size() - 1);
        // A second removal takes issue 11 off the server, and a pull-to-refresh call is enough for
        // issue 10 to head the list.
        again.onRefresh();
        waitUntil(() -> "医药行业快报第10期".equals(titles(articles(again)).get(0)));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the warning toast and keeps the screen open; a second
        // press right after finishes it.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertToast("再按一次退出程序");
        assertFalse(again.isFinishing());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(again.isFinishing());
    }

    @Test
    public void tilesAndRowsOpenTheirScreens() {
        MainActivity main = home();
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_main);
        String[] names = app.getResources().getStringArray(R.array.name_function_main);

        tap(tiles, 0);
        // Tile 0 opens the notice screen, whose web view loads the notice page from the server's
        // base URL.
        NoticeActivity notice = next(main, NoticeActivity.class);
        WebView page = (WebView) notice.findViewById(R.id.wv_notice);
        waitUntil(() -> (server.getBaseUrl() + "/files/notice.html").equals(shadowOf(page).getLastLoadedUrl()));
        for (int type = 0; type < 3; type++) {
            // Tiles 1 to 3 all open TypeActivity, with type 0, 1 and 2 and the matching tile name
            // as the title.
            tap(tiles, type + 1);
            // The intent is taken off the queue without building its screen, so each loop round
            // reads the intent of its own tap.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(TypeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("type", -1));
            assertEquals(names[type + 1], intent.getStringExtra("title"));
        }
        tap(tiles, 4);
        assertTitledScreenCloses(next(main, ContactUsActivity.class), names[4]);
        tap(tiles, 5);
        assertTitledScreenCloses(next(main, RelativeDownActivity.class), names[5]);
        click(main, R.id.ll_my_main);
        // The about us screen is reached through the personal screen, not from the main screen.
        PersonalActivity personal = next(main, PersonalActivity.class);
        click(personal, R.id.c_aboutus_personal);
        assertTitledScreenCloses(next(personal, AboutUsActivity.class), "关于我们");
        click(main, R.id.rl_more_main);
        // The more row opens the article list with a fixed title.
        assertEquals("行业快报", next(main, ArticleActivity.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void bannersWithAPageAndArticlesOpenTheWebPage() {
        MainActivity main = home();
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The first banner has a page, so it opens the web screen with that banner's title and its
        // news page URL with id banner1.
        banners.getChildAt(0).performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("新品上市", ((TextView) web.findViewById(R.id.tv_title_title)).getText().toString());
        WebView page = (WebView) web.findViewById(R.id.wv_webview);
        assertEquals(server.getBaseUrl() + "/files/news.html?id=banner1", shadowOf(page).getLastLoadedUrl());
        banners.getChildAt(1).performClick();
        // The second banner starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 1 is issue 11, and it hands over its title and the news page URL with id 11.
        tap(articles(main), 1);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals("医药行业快报第11期", article.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "/files/news.html?id=11", article.getStringExtra("url"));
    }

    @Test
    public void articlesLoadTenAPageUntilAShortOne() {
        MainActivity main = home();
        click(main, R.id.rl_more_main);
        ArticleActivity articles = next(main, ArticleActivity.class);
        RecyclerView list = (RecyclerView) articles.findViewById(R.id.rv_industry);
        // The first page holds ten of the twelve issues, issue 12 down to issue 3.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("医药行业快报第3期", titles(list).get(9));
        // Scrolling to the last row asks for the next page; each round advances the clock 100 ms
        // so the load-more request can fire, and the two remaining issues bring the count to
        // twelve.
        list.scrollToPosition(9);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 12;
        });
        assertEquals("医药行业快报第1期", titles(list).get(11));
        list.scrollToPosition(11);
        // The second page had fewer than ten rows, so scrolling to its end and waiting 500 ms of
        // clock time plus 300 ms of real time loads nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        sleep(300);
        idle();
        assertEquals(12, list.getAdapter().getItemCount());

        // Refresh drops the loaded pages and starts again from the first ten.
        articles.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling back to the top lays out row 0 so it can be tapped.
        list.scrollToPosition(0);
        idle();
        tap(list, 0);
        Intent web = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("医药行业快报第12期", web.getStringExtra("title"));
        assertNotNull(web.getStringExtra("url"));
    }
}
