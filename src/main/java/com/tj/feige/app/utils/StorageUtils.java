/*
 * Returns the app's external cache directory; null when shared storage is unavailable.
 */
package com.tj.feige.app.utils;

import android.content.Context;

import java.io.File;

/**
 * @description 存储相关工具类
 */
public class StorageUtils {

    public static File getCacheDir(Context mContext){
        return mContext.getExternalCacheDir();
    }
}
