package com.peltelix.marrival.app;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.a.f;
import com.bumptech.glide.load.b.b.d;
import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.b.b.i;

import java.io.File;

/**
 * Both a(...) overrides come from the implemented interface. Only this one acts; the registry
 * overload below is left empty.
 */
public class GlideModelConfig implements com.bumptech.glide.d.a_2 {

    int memoryCacheSize;
    int diskCacheSize = 1024 * 1024 * 100;

    public GlideModelConfig() {
        // Computed once per instance from the heap limit. For example, a 256 MB maxMemory gives
        // 33,554,432 bytes (32 MB).
        memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
    }


    @Override
    public void a(Context context, h_2 builder) {
        i calculator = new i(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        //使用默认计算的内存缓存大小
        builder.a(new g(defaultMemoryCacheSize));
        //使用默认计算的图片池大小
        builder.a(new f(defaultBitmapPoolSize));
        //磁盘缓存放在外部缓存目录下
        File diskCacheDir = context.getExternalCacheDir();
        //缓存文件夹是glide，大小是30M
        builder.a(new d(diskCacheDir.getPath(), "glide", 30 * 1024 * 1024));
        //图片格式使用RGB_565
        builder.a(com.bumptech.glide.load.a_2.PREFER_RGB_565);
        //内存缓存和图片池都设置为最大内存的1/8
        builder.a(new g(memoryCacheSize));
        // Both calls get the same memoryCacheSize, so they share one figure, set after the
        // default-sized calls above.
        builder.a(new f(memoryCacheSize));
    }

    @Override
    public void a(Context context, g_2 registry) {

    }

}
