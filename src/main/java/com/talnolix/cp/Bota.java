/*
 * Builds the package-name and ANDROID_ID query string that SDK requests share, and fetches the
 * exit ad list. The constructor starts a polling thread. fetchList stores the response's data
 * array in qupoptuarray/previousarr only when state is success and then calls onSuccess; otherwise
 * it calls onFailure. getBaseParams reads QMCPConnect.ctx, so that field must be set first.
 */
package com.talnolix.cp;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共请求参数,以及退出广告列表的轮询
 * 
 */
public final class Bota {
	/** 每个请求都带的公共参数,只构建一次 */
	private static String baseParams = null;

	/**
	 * 启动轮询线程,直到取得广告列表
	 */
	public Bota(Context context) {
		new Thread(new PollingRunnable(this)).start();
	}

	/**
	 * @return 宿主应用的包名和设备的ANDROID_ID,以&连接的key=value
	 */
	public static synchronized String getBaseParams() {
		if (baseParams == null) {
			Context ctx = QMCPConnect.ctx;
			baseParams = "package_name=" + ctx.getPackageName() + "&android_id="
					+ Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return baseParams;
	}

	public static void prepare() {
		getBaseParams();
	}

	/**
	 * 取一次退出广告列表,成功时把data数组保存到qupoptuarray/previousarr
	 */
	static void fetchList(Bota bota, PollingCallback callback) {
		String str = HttpHelper.request("http://adserver.example/api/sdk/intercut/get?",
				getBaseParams() + "&from=intercut&");
		try {
			// A null response becomes the text "null", which is not a JSON object, so a failed
			// request also ends in onFailure.
			JSONObject jsonObject = new JSONObject(String.valueOf(str));
			if (!jsonObject.getString("state").equalsIgnoreCase("success")) {
				throw new JSONException("state: " + jsonObject.getString("state"));
			}
			new Prefs(QMCPConnect.ctx, "qupoptuarray").putString("previousarr",
					jsonObject.getJSONArray("data").toString());
			callback.onSuccess(str);
		} catch (JSONException e) {
			callback.onFailure(e);
		}
	}
}
