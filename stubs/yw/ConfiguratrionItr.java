package yw;

import android.content.Context;

/**
 * Stand-in for the ad service's configuration call: that service is not here.
 * It asks no server and answers a plain configuration with the switch on.
 */
public class ConfiguratrionItr {
	
	public ResultInfo getConfigurationInfo(Context context, String yeahyoo_id) {
		ResultInfo result = new ResultInfo();
		result.set_switch("1");
		result.setValidHourInterval("24");
		result.setFirstSendInterval("1");
		result.setSendInterval("30");
		result.setIsClose("0");
		return result;
	}

}
