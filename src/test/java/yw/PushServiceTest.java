/*
 * Checks both routes that start PushService: firing the alarm that startMain schedules, and a
 * connectivity broadcast, which starts a thread that sleeps before starting the service. The
 * second test finds that thread, waits until it sleeps, checks nothing has started, then
 * interrupts it and expects the start.
 */
package yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push alarm and MySignReceiver start PushService. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends PushTestBase {

	@Test
	public void thePushAlarmStartsPushService() throws Exception {
		startMain();
		// Idling the main looper delivers the start sent by the alarm's pending intent before it
		// is checked.
		shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(alarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aConnectivityChangeStartsPushServiceAfterTheWait() throws Exception {
		List<Thread> waiting = threadsStartedBy(() -> {
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertEquals(1, waiting.size());
		Thread wait = waiting.get(0);
		while (wait.getState() == Thread.State.RUNNABLE) Thread.sleep(10);
		assertEquals(Thread.State.TIMED_WAITING, wait.getState());
		assertNull(shadowOf(app()).getNextStartedService());  // still in its 3-minute sleep
		wait.interrupt();  // cut the sleep short instead of waiting 3 minutes
		// Even after the interrupt ends its sleep, the thread still starts the service; join caps
		// the wait at ten seconds.
		wait.join(10000);
		assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
