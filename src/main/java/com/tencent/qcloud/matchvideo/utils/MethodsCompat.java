package com.tencent.qcloud.matchvideo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.io.File;

/**
 * 兼容代码
 *
 */
public class MethodsCompat {
	public static void overridePendingTransition(Activity activity, int enter, int exit)
	{
		activity.overridePendingTransition(enter, exit);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options)
	{
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}

	public static File getExternalCacheDir(Context context)
	{
			return context.getExternalCacheDir();
	}

	/**
	 * 重画当前activity
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void recreate(Activity activity){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			activity.recreate();
		}
	}

	/**
	 * 设置View的图层类型
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setLayerType(final View view, final int layerType, Paint paint)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.setLayerType(layerType, paint);
		}
	}

	/**
	 * 兼容API14的方法调用
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void setUiOptions(final Window window,int uiOptions){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			window.setUiOptions(uiOptions);
		}
	}

}
