package yw;

import android.content.Context;

/**
 * Stand-in for the ad service's statistics report: that service is not here.
 * It sends nothing anywhere; it only logs the node it was asked to report.
 */
public class StatisticItr {
	
	public void sendStatisticData(Context context, String type, StatisticRequest statisticRequest) {
		LogUtils.i("StatisticItr", "stand-in, not sent: node " + type);
	}

}
