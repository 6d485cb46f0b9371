/*
 * Shows an advertised page in a WebView opened from a push notification and reports statistic
 * nodes along the way. onCreate reads the ad fields from the Intent extras, reposts the
 * notification through PushAdvertisement, and reports node 2, plus node 6 for the LIAN_TONG
 * source, on background threads. When the page starts a download, the listener reports node 3,
 * hands the URL to DownLoadMgr, clears the ad's notification and its NotificationDataUtils entry,
 * then closes the activity. All these threads share one StatisticRequest.
 */
package yw;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebActivity extends Activity {
	
	private static final String TAG = "MyWebActivity";
	
	/**
	 * 创建对话框的常量
	 */
	private static final int DIALOG_LOADING = 0;
	
	/**
	 * Time in milliseconds of the last accepted download; it starts at 0, so the first download
	 * always passes the 300 ms check.
	 */
	long lastDownloadTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG, "onCreate");
		try {
			String adId = this.getIntent().getStringExtra(ParamsField.AD_ID);
			String showPageUrl = this.getIntent().getStringExtra(ParamsField.GO_URL);
			String title = this.getIntent().getStringExtra(ParamsField.TITLE);
			String description = this.getIntent().getStringExtra(ParamsField.DESCRIPTION);
			String custom_date = this.getIntent().getStringExtra(ParamsField.CUSTOM_DATE);
			String fromType = this.getIntent().getStringExtra(ParamsField.FROM);
			StatisticRequest statisticRequest = new StatisticRequest();
			statisticRequest.setAdId(adId);
			statisticRequest.setNotifiTime(custom_date);
			statisticRequest.setPushType(fromType);
			PushAdvertisement pushAdvertisement = new PushAdvertisement();
			ResultInfo result = new ResultInfo();
			result.setId(adId);
			result.setGoUrl(showPageUrl);
			result.setTitle(title);
			result.setDescription(description);
			// Only id, goUrl, title and description are set on this ResultInfo before it is passed
			// on.
			pushAdvertisement.sendNotification(getApplicationContext(), result, statisticRequest, 0);
			// 加上统计2
			new Thread() {
				@Override
				public void run() {
					LogUtils.i("统计节点:2");
					StatisticItr statistic = new StatisticItr();
					// The lock on the shared request keeps setting the timestamp and sending
					// together, so another node's thread cannot change notifiTime between them;
					// this also replaces the Intent's date with the current time.
					synchronized (statisticRequest) {
						statisticRequest.setNotifiTime(System.currentTimeMillis() + "");
						statistic.sendStatisticData(MyWebActivity.this, "2", statisticRequest);
					}
				};
			}.start();
			if(ParamsValue.LIAN_TONG.equals(fromType)) {
				new Thread() {
					@Override
					public void run() {
						LogUtils.i("统计节点:6");
						StatisticItr statistic = new StatisticItr();
						synchronized (statisticRequest) {
							statisticRequest.setNotifiTime(System.currentTimeMillis() + "");
							statistic.sendStatisticData(MyWebActivity.this, "6", statisticRequest);
						}
					};
				}.start();
			}
			// 显示下载页面的url地址
			LogUtils.i("显示下载页面的url地址:" + showPageUrl);
			LogUtils.i("title:" + title);
			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(showPageUrl);
			webView.setDownloadListener(new DownloadListener() { // 监听下载动作，实现下载功能
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					LogUtils.i("点击下载");
					// 限制快速双击的点击
					if(System.currentTimeMillis() - lastDownloadTime < 300) {
						return;
					}
					new Thread() {
						@Override
						public void run() {
							LogUtils.i("统计节点:3");
							StatisticItr statistic = new StatisticItr();
							synchronized (statisticRequest) {
								statisticRequest.setNotifiTime(System.currentTimeMillis() + "");
								statistic.sendStatisticData(MyWebActivity.this, "3", statisticRequest);
							}
						};
					}.start();
					DownLoadMgr downLoadMgr = new DownLoadMgr();
					downLoadMgr.download(MyWebActivity.this, url, System.currentTimeMillis(), title, statisticRequest);
					// Recorded after the download is started, so the 300 ms window runs from the
					// end of the previous accepted call.
					lastDownloadTime = System.currentTimeMillis();
					// 关闭界面，同时清掉通知栏
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancelling uses adId parsed as an int, so it clears only a notification
					// posted under that same numeric id.
					nm.cancel(Integer.parseInt(adId));
					// 更新通知栏的记录
					NotificationDataUtils.remove(adId);
					MyWebActivity.this.finish();
				}
			});
			webView.setWebViewClient(new MyWebViewClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Android keeps this dialog after the first showDialog, so the same instance is shown
		// again for every page load.
		case DIALOG_LOADING:
			try {
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在加载");
				progressDialog.setCancelable(false);  // 正在加载中不让取消进度条
			} catch (Exception e) {
				e.printStackTrace();
				dialog = super.onCreateDialog(id);
			}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Every link is kept inside this WebView rather than handed to another app.
				view.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				super.onPageStarted(view, url, favicon);
				LogUtils.i("onPageStarted");
				showDialog(DIALOG_LOADING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				super.onPageFinished(view, url);
				LogUtils.i("onPageFinished");
				dismissDialog(DIALOG_LOADING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
