/*
 * Host-facing singleton that also holds SDK-wide statics: the application context, the current ad
 * dialog and the popReady flag. The first getInstance stores the context and constructs a Bota,
 * which starts the exit-list poll. startPopAd starts InterstitialManager. showPopAd creates an OAD
 * and keeps it in mDia, replacing any earlier one. showExitDialog uses popReady to choose between
 * the ExitAdDialog and a plain confirm dialog.
 */
package com.talnolix.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.dorlaza.interv.InterstitialManager;
import com.dorlaza.interv.OAD;

/**
 * 宿主应用的入口,以及SDK共用的状态
 * 
 */
public final class QMCPConnect {
	/** 宿主应用的Application Context */
	public static Context ctx;
	/** 当前显示的广告对话框 */
	public static Dialog mDia;
	/** 对话框的图片是否已就绪 */
	public static boolean popReady = false;
	public static Runnable showDialog = new ShowDialogRunnable();
	private static QMCPConnect instance = null;

	private QMCPConnect(Context context) {
		// Keeps the application context rather than the passed activity, since this static
		// outlives any one activity.
		ctx = context.getApplicationContext();
		new Bota(ctx);
	}

	/**
	 * 第一次调用时记录Context并开始取退出广告列表
	 */
	public static synchronized QMCPConnect getInstance(Context context) {
		// Later calls ignore their context argument and return the first instance.
		if (instance == null) {
			instance = new QMCPConnect(context);
		}
		return instance;
	}

	public static void canceldialog() {
		if (mDia != null) {
			mDia.dismiss();
		}
	}

	/**
	 * 开始加载插屏广告
	 */
	public void startPopAd() {
		InterstitialManager.getInstance(ctx).start();
	}

	/**
	 * 显示插屏广告,图片就绪后对话框自己显示
	 */
	public void showPopAd(Context context) {
		mDia = new OAD(context);
	}

	/**
	 * 显示退出广告;没有广告列表或图片时显示普通的确认对话框
	 */
	public void showExitDialog(Activity activity, QMExitListener listener) {
		ExitAdDialog exitAdDialog = new ExitAdDialog(activity, listener);
		if (popReady) {
			mDia = exitAdDialog;
			mDia.show();
		} else {
			new AlertDialog.Builder(activity).setMessage("确定退出吗?")
					.setPositiveButton("确定", new ExitYesListener(this, listener))
					.setNegativeButton("取消", new DismissNoListener(this)).show();
		}
	}
}
