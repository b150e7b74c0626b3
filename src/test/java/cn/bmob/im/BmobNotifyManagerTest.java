/*
 * Robolectric tests that drive BmobNotifyManager against the shadowed system NotificationManager
 * and check what it posts. The fields build one manager from the test application and keep a
 * shadow of its static notification manager. shown() and opened() read back the single posted
 * notification and the intent its content PendingIntent would start. tearDown cancels everything,
 * so each test starts with nothing posted.
 */
package cn.bmob.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BmobNotifyManagerTest {
	Application app = RuntimeEnvironment.getApplication();
	BmobNotifyManager manager = BmobNotifyManager.getInstance(app);
	/**
	 * The shadow is taken after getInstance runs, and it wraps whatever object the static field
	 * holds at that moment.
	 */
	ShadowNotificationManager posted = shadowOf(BmobNotifyManager.mNotificationManager);

	@After public void tearDown() {
		manager.cancelAll();
	}

	private Notification shown() {
		// Fails unless exactly one notification is posted, so a second show must replace the first
		// rather than add one.
		assertEquals(1, posted.size());
		return posted.getNotification(BmobNotifyManager.NOTIFY_ID);
	}

	private Intent opened(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test public void getInstanceKeepsTheFirstContext() {
		Context first = manager.globalContext;
		// A different Context still yields the same singleton and leaves the original
		// globalContext in place.
		assertSame(manager, BmobNotifyManager.getInstance(new ContextWrapper(app)));
		assertSame(first, manager.globalContext);
	}

	@Test public void showNotifyOpensTheTargetActivity() {
		manager.showNotify(true, false, android.R.drawable.stat_notify_chat, "ticker", "title", "text",
				Activity.class);
		Notification notification = shown();
		assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("text", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(android.R.drawable.stat_notify_chat, notification.getSmallIcon().getResId());
		// With sound true and vibrate false, defaults holds only the sound bit; the call below
		// flips this to vibrate only.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		Intent intent = opened(notification);
		assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
		// Compared with exact equality, so single-top must be the only flag on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
		manager.showNotify(false, true, 0, "ticker", "title", "text", Activity.class);
		assertEquals(Notification.DEFAULT_VIBRATE, shown().defaults);
	}

	@Test public void showNotifyWithExtrasReplacesTheLastOne() {
		manager.showNotifyWithExtras(false, false, 0, "ticker", "title", "text",
				new Intent("open").putExtra("id", 1));
		manager.showNotifyWithExtras(false, false, 0, "ticker", "title", "text",
				new Intent("open").putExtra("id", 2));
		// Only the second intent survives, so the extra reads 2.
		Intent intent = opened(shown());
		assertEquals("open", intent.getAction());
		assertEquals(2, intent.getIntExtra("id", 0));
	}

	@Test public void cancelNotifyLeavesOtherNotifications() {
		manager.showNotify(false, false, 0, "ticker", "title", "text", Activity.class);
		// Posted directly under id 1; the test only passes if NOTIFY_ID differs from 1.
		BmobNotifyManager.mNotificationManager.notify(1, new Notification());
		manager.cancelNotify();
		assertNull(posted.getNotification(BmobNotifyManager.NOTIFY_ID));
		assertNotNull(posted.getNotification(1));
		manager.cancelAll();
		assertEquals(0, posted.size());
	}

	@Test public void cancelWithoutNotificationManagerDoesNothing() {
		NotificationManager notificationManager = BmobNotifyManager.mNotificationManager;
		// The finally block restores the field so tearDown and later tests use the real manager;
		// passing means neither call throws.
		BmobNotifyManager.mNotificationManager = null;
		try {
			manager.cancelNotify();
			manager.cancelAll();
		} finally {
			BmobNotifyManager.mNotificationManager = notificationManager;
		}
	}
}
