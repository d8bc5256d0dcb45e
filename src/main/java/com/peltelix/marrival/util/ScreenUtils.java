/*
 * Reads screen measures from display metrics: the full display width through the application
 * context, and dp converted to pixels, rounded to the nearest whole pixel.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**屏幕宽度及Dp和Px的转换工具类
 */
public class ScreenUtils {

	public static int getScreenWidth() {
		WindowManager windowManager = (WindowManager) AppUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * dp转换成px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, int dp) {
		float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		// Adding 0.5 before the cast rounds: 10dp at density 1.5 is 15px, and 3dp gives 4.5, which
		// becomes 5px.
		return (int) (value + 0.5f);
	}
}
