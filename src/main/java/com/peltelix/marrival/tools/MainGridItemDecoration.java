/*
 * Leaves gaps of width pixels around grid cells in getItemOffsets and fills those gaps with the
 * paint in onDraw. It needs a GridLayoutManager, since the cast fails otherwise. It takes column
 * and row straight from the adapter position, which fits only items one span wide.
 */
package com.peltelix.marrival.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 首页功能网格的分割线：格子之间画指定宽度和颜色的线，includeEdge时四周也画
 */
public class MainGridItemDecoration extends RecyclerView.ItemDecoration {

    private int width;
    private Paint paint = new Paint();
    private boolean includeEdge;

    public MainGridItemDecoration(Context context, int width, int colorRes) {
        this.width = width;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // Example: spanCount 3 and 7 items put item 4 in column 1, row 1, with lastRow (7-1)/3 =
        // 2.
        int column = position % spanCount;
        int row = position / spanCount;
        int lastRow = (state.getItemCount() - 1) / spanCount;
        // Without includeEdge only the gaps between cells remain: right for all but the last
        // column, bottom for all but the last row. With it every cell gets right and bottom gaps,
        // and the first column and first row also get left and top ones.
        outRect.left = includeEdge && column == 0 ? width : 0;
        outRect.top = includeEdge && row == 0 ? width : 0;
        outRect.right = includeEdge || column < spanCount - 1 ? width : 0;
        outRect.bottom = includeEdge || row < lastRow ? width : 0;
    }

    /** Fills each cell's offsets, the strips between its decorated bounds and the cell itself. */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            canvas.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
            canvas.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
            canvas.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), bounds.bottom, paint);
        }
    }
}
