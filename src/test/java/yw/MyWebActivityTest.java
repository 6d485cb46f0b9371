/*
 * Runs MyWebActivity and the ad notifications under Robolectric. One test opens the activity with
 * an ad's extras, then follows page loading, the notification it posts and a download from the
 * page. The other posts two ads and dismisses one. Ad ids are kept as one underscore-joined string
 * from NotificationDataUtils.getIdList. The tests check that an id joins that list when its
 * notification is posted and leaves it on dismissal or download.
 */
package yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ad notification, MyWebActivity and NotificatinReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyWebActivityTest extends PushTestBase {

	private static final String PAGE = "http://ads.invalid/7";

	@Test
	public void showsTheAdPageAndHandsADownloadOn() throws Exception {
		// All six extras are checked again below, on the Intent that the notification starts.
		Intent extras = new Intent(app(), MyWebActivity.class).putExtra(ParamsField.AD_ID, "7").putExtra(ParamsField.GO_URL, PAGE)
				.putExtra(ParamsField.TITLE, "Ad seven").putExtra(ParamsField.DESCRIPTION, "About it")
				.putExtra(ParamsField.CUSTOM_DATE, "1300000000000").putExtra(ParamsField.FROM, ParamsValue.YI_DONG);
		MyWebActivity activity = Robolectric.buildActivity(MyWebActivity.class, extras).setup().get();
		WebView page = (WebView) shadowOf(activity).getContentView();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The page callbacks are invoked by hand: onPageStarted must show a ProgressDialog, and
		// onPageFinished must hide that same dialog.
		client.onPageStarted(page, PAGE, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		client.onPageFinished(page, PAGE);
		assertFalse(loading.isShowing());

		// the ad notification, re-posted silently, opens MyWebActivity again with the ad's extras
		Notification ad = shadowOf(notifications()).getNotification(7);
		assertEquals("Ad seven", ad.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(0, ad.defaults);
		assertTrue(ids().contains("7"));
		// Sending the content intent acts as a tap on the notification.
		ad.contentIntent.send();
		Intent reopened = shadowOf(app()).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), reopened.getComponent().getClassName());
		for (String key : new String[] {ParamsField.AD_ID, ParamsField.GO_URL, ParamsField.TITLE,
				ParamsField.DESCRIPTION, ParamsField.CUSTOM_DATE, ParamsField.FROM}) {
			// The key is the assertion message, so a failure names the extra that changed.
			assertEquals(key, extras.getStringExtra(key), reopened.getStringExtra(key));
		}

		DownloadListener listener = shadowOf(page).getDownloadListener();
		// Two identical starts must give a single DownloadManager request, titled with the ad's
		// title. After it, the notification is gone, id 7 is off the list and the activity is
		// finishing.
		listener.onDownloadStart(PAGE + ".apk", "agent", "", "application/vnd.android.package-archive", 1000);
		listener.onDownloadStart(PAGE + ".apk", "agent", "", "application/vnd.android.package-archive", 1000);  // a quick double click
		DownloadManager downloads = (DownloadManager) app().getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(PAGE + ".apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals("Ad seven", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
		assertNull(shadowOf(notifications()).getNotification(7));
		assertFalse(ids().contains("7"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dismissingAnAdTakesOnlyThatAdOffTheList() throws Exception {
		// "5" is a substring of "15", so dismissing 5 must not also drop 15 from the list.
		post("15");
		post("5");
		assertTrue(ids().containsAll(Arrays.asList("15", "5")));
		// The delete intent acts as a swipe-away; idling the main looper delivers its broadcast
		// before the list is read.
		shadowOf(notifications()).getNotification(5).deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ids().contains("5"));
		assertTrue(ids().contains("15"));
	}

	private static void post(String id) {
		ResultInfo ad = new ResultInfo();
		ad.setId(id);
		ad.setGoUrl(PAGE);
		ad.setTitle("Ad " + id);
		// Posted with DEFAULT_ALL, unlike the silent re-post checked in the first test.
		new PushAdvertisement().sendNotification(app(), ad, new StatisticRequest(), Notification.DEFAULT_ALL);
	}

	private static NotificationManager notifications() {
		return app().getSystemService(NotificationManager.class);
	}

	private static List<String> ids() {
		// Splitting on the underscore lets contains match whole ids, not substrings.
		return Arrays.asList(NotificationDataUtils.getIdList().split("_"));
	}
}
