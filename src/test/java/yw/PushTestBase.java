package yw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

/** What the Android tests share: external storage mounted, the properties file, the part's threads. */
abstract class PushTestBase {

	static final long MINUTE = 60 * 1000;

	@Before
	public void mountExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Properties props() throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "com.push.properties"))) {
			p.load(in);
		}
		return p;
	}

	static String today() {
		return new SimpleDateFormat("yy-MM-dd").format(new Date()) + "true";
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** Runs the action and returns the threads it started (the part's own, named Thread-N) that still run. */
	static List<Thread> threadsStartedBy(Runnable action) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		List<Thread> started = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) started.add(t);
		}
		return started;
	}

	/** Starts MainAcitvity as the launcher does and waits for the work PushAd.init hands to its threads. */
	static void startMain() throws InterruptedException {
		for (Thread t : threadsStartedBy(() -> Robolectric.buildActivity(MainAcitvity.class).setup())) t.join(10000);
	}
}
