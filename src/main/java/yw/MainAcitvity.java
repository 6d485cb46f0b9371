/*
 * Launcher screen that only starts the push SDK, by passing itself to PushAd.init when it is
 * created.
 */
package yw;

import android.app.Activity;
import android.os.Bundle;

public class MainAcitvity extends Activity {
	
	private static final String TAG = "MainAcitvity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAd.init(MainAcitvity.this);
		
		
	}
	
}
