/*
 * Drives the sales screens end to end against the stub server through the helpers inherited from
 * AppTest. Each test logs in once, opens a kind's type screen from the home grid, and picks dates
 * through the real DatePickerDialog. It then searches and reads rows straight from the
 * RecyclerView's view holders. Results arrive in pages of 20: scrolling to the last row loads the
 * remainder, and a refresh goes back to the first page. Robolectric's main looper does not advance
 * time on its own, so searchFor and reachTheEnd move the clock explicitly to let delayed work run.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltelix.marrival.ui.activity.DetailActivity;
import com.peltelix.marrival.ui.activity.MainActivity;
import com.peltelix.marrival.ui.activity.TotalActivity;
import com.peltelix.marrival.ui.activity.TypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SalesTest extends AppTest {

    /**
     * Kept per test instance, so every type() call in one test reuses a single registration
     * instead of registering again.
     */
    private MainActivity main;

    /** The type screen of the home tile for that type (0 medicine, 1 instrument, 2 gene). */
    private TypeActivity type(int type) {
        if (main == null) {
            main = register("13800000001", "abc123");
        }
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_main);
        // Each tile sits one adapter position after its kind number, so kind 0 is position 1.
        tiles.findViewHolderForAdapterPosition(type + 1).itemView.performClick();
        return next(main, TypeActivity.class);
    }

    private static void pick(Activity screen, int dateView, int year, int month, int day) {
        click(screen, dateView);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, hence month - 1; callers pass calendar months such as
        // 11 for November.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener, and any toast it raises, run before the caller checks the
        // screen.
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field is GONE or INVISIBLE, so tests can assert that a field is left
     * out for a record.
     */
    private static String row(RecyclerView list, int position, int id) {
        View view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static void searchFor(Activity screen, int button, RecyclerView list, int count) {
        click(screen, button);
        // Waits for the exact count, so a search that lands a different page size times out
        // instead of passing.
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        // A shown last row asks for more 100 ms on; the test's clock stands still, so that check runs
        // now, on this list, and not on the next search's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Scrolling to the last row makes the list ask for its next page. Each poll advances the main
     * looper 100 ms so that delayed request can run, until the count reaches the full total, for
     * example 20 + 2 = 22.
     */
    private static void reachTheEnd(RecyclerView list, int count) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void summaryPicksDatesThenSumsPagesAndRefreshes() {
        TypeActivity type = type(0);
        click(type, R.id.tv_total_type);
        TotalActivity total = next(type, TotalActivity.class);
        // Both dates start as yesterday in yyyy-MM-dd.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertEquals(date, text(total, R.id.tv_starttime_total));
        assertEquals(date, text(total, R.id.tv_endtime_total));

        // Picking a start date puts the end back to the "点击选择" placeholder.
        pick(total, R.id.tv_starttime_total, 2026, 11, 2);
        assertEquals("2026-11-02", text(total, R.id.tv_starttime_total));
        assertEquals("点击选择", text(total, R.id.tv_endtime_total));
        click(total, R.id.btn_search_total);
        assertToast("请选择结束时间");
        // An end date before the start is refused with a toast and left unset.
        pick(total, R.id.tv_endtime_total, 2026, 11, 1);
        assertToast("选择的结束时间需大于开始时间，请重新选择");
        assertEquals("点击选择", text(total, R.id.tv_endtime_total));
        pick(total, R.id.tv_starttime_total, 2026, 11, 1);
        pick(total, R.id.tv_endtime_total, 2026, 11, 30);

        RecyclerView list = (RecyclerView) total.findViewById(R.id.rv_total);
        // The keyword narrows the month to a single summary row.
        type(total, R.id.et_keyword_total, "阿莫西林");
        searchFor(total, R.id.btn_search_total, list, 1);
        assertEquals("阿莫西林胶囊", row(list, 0, R.id.tv_name_item_total));
        assertEquals("批准文号：国药准字H20021000", row(list, 0, R.id.tv_license_item_total));
        assertEquals("产品公司：华北制药股份有限公司", row(list, 0, R.id.tv_company_item_total));
        // Each field is shown with its label prefix, not as a bare value.
        assertEquals("销售数量：43", row(list, 0, R.id.tv_count_item_total));

        // An empty keyword returns every record: a first page of 20, and 22 after the end is
        // reached.
        type(total, R.id.et_keyword_total, "");
        searchFor(total, R.id.btn_search_total, list, 20);
        reachTheEnd(list, 22);
        // Refresh reloads only the first page, so the count falls back from 22 to 20.
        total.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    /** Opens the kind's summary or details from its tile and searches 2026-11-01 to 2026-11-lastDay. */
    private RecyclerView search(int kind, boolean summary, int lastDay, int count) {
        TypeActivity type = type(kind);
        click(type, summary ? R.id.tv_total_type : R.id.tv_detail_type);
        Activity screen = summary ? next(type, TotalActivity.class) : next(type, DetailActivity.class);
        pick(screen, summary ? R.id.tv_starttime_total : R.id.tv_starttime_detail, 2026, 11, 1);
        pick(screen, summary ? R.id.tv_endtime_total : R.id.tv_endtime_detail, 2026, 11, lastDay);
        RecyclerView list = (RecyclerView) screen.findViewById(summary ? R.id.rv_total : R.id.rv_detail);
        searchFor(screen, summary ? R.id.btn_search_total : R.id.btn_search_detail, list, count);
        return list;
    }

    @Test
    public void instrumentAndGeneSummariesUseTheirOwnRecords() {
        // The gene row has no approval number, so row() returns null for it.
        String[][] firstRows = {{"电子血压计", "批准文号：国械注准20162200001", "销售数量：5"}, {"叶酸代谢基因检测", null, "销售数量：2"}};
        for (int kind = 1; kind <= 2; kind++) {
            // Kinds 1 and 2 each hold two November records.
            RecyclerView list = search(kind, true, 30, 2);
            String[] first = firstRows[kind - 1];
            assertEquals(first[0], row(list, 0, R.id.tv_name_item_total));
            assertEquals(first[1], row(list, 0, R.id.tv_license_item_total));
            assertEquals(first[2], row(list, 0, R.id.tv_count_item_total));
        }
    }

    @Test
    public void detailsFilterByProductAndDoctorAndPage() {
        TypeActivity type = type(0);
        click(type, R.id.tv_detail_type);
        DetailActivity detail = next(type, DetailActivity.class);
        pick(detail, R.id.tv_starttime_detail, 2026, 11, 1);
        // Searching with only a start date is refused, as on the summary screen.
        click(detail, R.id.btn_search_detail);
        assertToast("请选择结束时间");
        pick(detail, R.id.tv_endtime_detail, 2026, 11, 30);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_detail);
        searchFor(detail, R.id.btn_search_detail, list, 20);
        // The detail records come to 24: a first page of 20 plus 4 more.
        reachTheEnd(list, 24);

        // Product name and salesperson ID filter together, leaving one record.
        type(detail, R.id.et_productname_detail, "阿莫西林");
        type(detail, R.id.et_doctorid_detail, "D002");
        searchFor(detail, R.id.btn_search_detail, list, 1);
        assertEquals("阿莫西林胶囊", row(list, 0, R.id.tv_name_item_detail));
        assertEquals("销售数量：8", row(list, 0, R.id.tv_count_item_detail));
        assertEquals("销售人员ID：D002", row(list, 0, R.id.tv_peopleid_item_detail));
        assertEquals("批准文号：国药准字H20021000", row(list, 0, R.id.tv_license_item_detail));
        // Refresh keeps both filters, so the count stays at 1 instead of returning to 20.
        detail.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void instrumentAndGeneDetailsUseTheirOwnRecords() {
        // A 1 to 3 November range holds two instrument records.
        assertEquals("电子血压计", row(search(1, false, 3, 2), 0, R.id.tv_name_item_detail));
        RecyclerView geneList = search(2, false, 30, 2);
        // The second gene row hides the approval number but still shows the salesperson.
        assertEquals(null, row(geneList, 1, R.id.tv_license_item_detail));
        assertEquals("销售人员ID：D002", row(geneList, 1, R.id.tv_peopleid_item_detail));
    }
}
