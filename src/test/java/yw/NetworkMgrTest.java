/*
 * Checks what NetworkMgr.getNetworkType and checkNetwork report for each active network set on the
 * shadow ConnectivityManager: wifi, mobile with EDGE and with LTE, ethernet, and none. connect
 * sets the active network and also the wifi and mobile entries, each connected only when it is the
 * active type, so both views agree.
 */
package yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NetworkMgr tells the connection type and whether there is a network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMgrTest extends PushTestBase {

	private final NetworkMgr mgr = new NetworkMgr();

	@Test
	public void tellsTheConnectionType() {
		connect(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals("WIFI", mgr.getNetworkType(app()));
		assertTrue(mgr.checkNetwork(app()));
		// An EDGE mobile connection reports "CMNET" and counts as a network; an LTE one reports
		// "CMWAP".
		connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals("CMNET", mgr.getNetworkType(app()));
		assertTrue(mgr.checkNetwork(app()));
		connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("CMWAP", mgr.getNetworkType(app()));
		// Ethernet reports "4" and fails checkNetwork, although it is the active, connected
		// network.
		connect(ConnectivityManager.TYPE_ETHERNET, 0);
		assertEquals("4", mgr.getNetworkType(app()));
		assertFalse(mgr.checkNetwork(app()));
		// With no active network, the type is "0" and there is no network.
		shadow().setActiveNetworkInfo(null);
		assertEquals("0", mgr.getNetworkType(app()));
		assertFalse(mgr.checkNetwork(app()));
	}

	private static ShadowConnectivityManager shadow() {
		return shadowOf(app().getSystemService(ConnectivityManager.class));
	}

	/** Makes the given type the active, connected network; wifi and mobile are connected only when active. */
	private static void connect(int type, int subtype) {
		shadow().setActiveNetworkInfo(info(type, subtype, true));
		shadow().setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, 0, type == ConnectivityManager.TYPE_WIFI));
		shadow().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, subtype, type == ConnectivityManager.TYPE_MOBILE));
	}

	/**
	 * Every info is marked available; the connected flag alone sets both the detailed and the
	 * coarse state.
	 */
	private static NetworkInfo info(int type, int subtype, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				type, subtype, true, connected ? State.CONNECTED : State.DISCONNECTED);
	}
}
