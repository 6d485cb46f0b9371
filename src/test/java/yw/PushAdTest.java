/*
 * Checks what starting MainAcitvity saves to the properties file and which repeating PushService
 * alarm it sets. A new configuration is fetched when the saved GET_CONFIG differs from today's
 * yy-MM-dd date plus "true". Otherwise the saved values are used, and a saved SWITCH of "0" sets
 * no alarm.
 */
package yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

/** MainAcitvity's start through PushAd.init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushAdTest extends PushTestBase {

	@Test
	public void startSavesResolutionIdAndTheDaysConfigurationOnceAndSetsThePushAlarm() throws Exception {
		long before = System.currentTimeMillis();
		startMain();
		long after = System.currentTimeMillis();
		Properties p = props();
		// The qualifiers give 360x640 dp at xhdpi, a density of 2, so the saved resolution is
		// 720x1280 pixels.
		assertEquals("720x1280", p.getProperty(ParamsField.DEVICE_RESOLUTION));
		assertEquals("yw-demo-0001", p.getProperty(ParamsField.YEAHYOO_ID));
		assertEquals(today(), p.getProperty(ParamsField.GET_CONFIG));
		assertEquals("1", p.getProperty(ParamsField.SWITCH));
		assertEquals("30", p.getProperty(ParamsField.SEND_INTERVAL));  // not overwritten by isClose
		assertEquals("0", p.getProperty(ParamsField.IS_CLOSE));
		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(PushService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// A SEND_INTERVAL of 30 gives 30 minutes between alarms. The first trigger must land one
		// minute after the start, between the clock readings taken before and after it.
		assertEquals(30 * MINUTE, alarm.interval);
		assertTrue(alarm.triggerAtTime >= before + MINUTE && alarm.triggerAtTime <= after + MINUTE);

		// a second start the same day keeps what is saved and sets the alarm from it
		PropertyUtils.save(ParamsField.SEND_INTERVAL, "45");
		startMain();
		assertEquals("45", props().getProperty(ParamsField.SEND_INTERVAL));
		assertEquals(45 * MINUTE, onlyAlarm().interval);
	}

	@Test
	public void switchZeroSetsNoAlarmUntilTheNextDaysConfiguration() throws Exception {
		PropertyUtils.save(ParamsField.GET_CONFIG, today());
		PropertyUtils.save(ParamsField.SWITCH, "0");
		startMain();
		assertEquals("yw-demo-0001", props().getProperty(ParamsField.YEAHYOO_ID));
		assertTrue(alarms().isEmpty());

		// Any GET_CONFIG other than today's value is stale, so a fetch rewrites SWITCH to "1" and
		// an alarm is set.
		PropertyUtils.save(ParamsField.GET_CONFIG, "00-01-01true");  // taken on an earlier day
		startMain();
		assertEquals(today(), props().getProperty(ParamsField.GET_CONFIG));
		assertEquals("1", props().getProperty(ParamsField.SWITCH));
		assertEquals(1, alarms().size());
	}

	@Test
	public void withNoIntervalsSavedTheAlarmTakesTheDefaults() throws Exception {
		// Today's GET_CONFIG skips the fetch, so no intervals are saved and the defaults apply: 60
		// minutes between alarms and a first trigger 5 minutes out.
		PropertyUtils.save(ParamsField.GET_CONFIG, today());
		long before = System.currentTimeMillis();
		startMain();
		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(60 * MINUTE, alarm.interval);
		assertTrue(alarm.triggerAtTime >= before + 5 * MINUTE && alarm.triggerAtTime <= System.currentTimeMillis() + 5 * MINUTE);
	}

	@Test
	public void withoutExternalStorageTheStartStillSetsThePushAlarm() throws Exception {
		// FILE_PATH is static, so set takes null as its instance. With it cleared and storage
		// unmounted, there is no file to use, yet an alarm at the 60-minute default is still
		// expected.
		Field path = PropertyUtils.class.getDeclaredField("FILE_PATH");
		path.setAccessible(true);
		path.set(null, null);  // a process that never saw the storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		startMain();
		assertEquals(60 * MINUTE, onlyAlarm().interval);
	}

	private static ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> all = alarms();
		assertEquals(1, all.size());
		return all.get(0);
	}
}
