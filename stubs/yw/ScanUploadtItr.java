package yw;

import android.content.Context;

/**
 * Stand-in for the upload of pending data to the ad service: that service is not here.
 * It uploads nothing anywhere; it only logs the call.
 */
public class ScanUploadtItr {
	
	public void scanUploadData(Context context) {
		LogUtils.i("ScanUploadtItr", "stand-in, nothing uploaded");
	}

}
