/*
 * Configures Glide's caches and decode format when Glide calls applyOptions with its builder. The
 * memory cache and bitmap pool are first sized from MemorySizeCalculator, then replaced by caches
 * sized to one eighth of the heap limit computed in the constructor, because the builder keeps the
 * last value set. The disk cache is a 30 MB folder named glide in the external cache directory, or
 * in the internal one when there is no external directory. registerComponents adds nothing.
 */
package com.peltelix.marrival.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * Both overrides come from the implemented interface. Only this one acts; the registry
 * overload below is left empty.
 */
public class GlideModelConfig implements GlideModule {

    int memoryCacheSize;
    int diskCacheSize = 1024 * 1024 * 100;

    public GlideModelConfig() {
        // The cast applies before the division. With a 256 MB heap limit, 268435456 / 8 gives
        // 33554432 bytes (32 MB), which is used for both the memory cache and the bitmap pool.
        memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
    }


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        //使用默认计算的内存缓存大小
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        //使用默认计算的图片池大小
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
        //磁盘缓存放在外部缓存目录下，外部存储不可用时放在内部缓存目录下
        File diskCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; without this
        // fallback, diskCacheDir.getPath() would throw a NullPointerException.
        if (diskCacheDir == null) {
            diskCacheDir = context.getCacheDir();
        }
        //缓存文件夹是glide，大小是30M
        builder.setDiskCache(new DiskLruCacheFactory(diskCacheDir.getPath(), "glide", 30 * 1024 * 1024));
        //图片格式使用RGB_565
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        //内存缓存和图片池都设置为最大内存的1/8
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }

}
