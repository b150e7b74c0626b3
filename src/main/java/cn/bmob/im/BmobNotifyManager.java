/*
 * Posts and cancels one status-bar notification whose tap opens an activity. The first call to
 * getInstance creates a shared instance, which keeps that context and puts the system notification
 * service in a static field. Both show methods build a notification from sound and vibrate choices
 * and post it under one fixed id, so a new notification replaces the one already shown.
 */
package cn.bmob.im;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Bmob消息通知类
 * 
 */
public class BmobNotifyManager {
	/**
	 * Every notify and cancel call uses this id, so this class shows at most one notification at a
	 * time.
	 */
	final public static int NOTIFY_ID = 0;
	private volatile static BmobNotifyManager INSTANCE = null;
	private static Object INSTANCE_LOCK = new Object();
	Context globalContext;
	public static NotificationManager mNotificationManager;

	/**
	 * 静态方法创建实例
	 */
	public static BmobNotifyManager getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (INSTANCE_LOCK) {
				if (INSTANCE == null) {
					BmobNotifyManager instance = new BmobNotifyManager();
					instance.init(context);
					// INSTANCE is assigned only after init has run, and it is volatile, so other
					// threads never see an instance without its context and manager.
					INSTANCE = instance;
				}
			}
		}
		// Later calls get the first instance back, and the context passed on those calls is
		// ignored.
		return INSTANCE;
	}

	@SuppressLint("NewApi") public void init(Context context) {
		globalContext = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation") @SuppressLint("NewApi") public void showNotify(
			boolean isAllowVoice, boolean isAllowVibrate, int icon,
			String tickerText, String contentTitle, String contentText,
			Class<?> targetClass) {
		Intent intent;
		PendingIntent pIntent;
		long when = System.currentTimeMillis();
		// 声明一个新的通知栏
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The choices combine as bit flags: with both true, defaults becomes DEFAULT_SOUND |
		// DEFAULT_VIBRATE.
		if (isAllowVoice) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (isAllowVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.contentView = null;
		intent = new Intent(globalContext, targetClass);
		// If the target activity is already at the top of its task, SINGLE_TOP reuses it instead
		// of starting a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with those of the latest intent.
		pIntent = PendingIntent.getActivity(globalContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Only the sound and vibrate defaults carry over from the notification built above; the
		// posted one is rebuilt with the same icon and ticker text.
		notification = new Notification.Builder(globalContext)
				.setAutoCancel(true).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(pIntent)
				.setSmallIcon(icon).setTicker(tickerText)
				.setDefaults(notification.defaults)
				.setWhen(System.currentTimeMillis()).build();
		// 将此通知放到状态栏显示
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
	
	@SuppressWarnings("deprecation") @SuppressLint("NewApi") public void showNotifyWithExtras(
			boolean isAllowVoice, boolean isAllowVibrate, int icon,
			String tickerText, String contentTitle, String contentText,
			Intent targetIntent) {
		PendingIntent pIntent;
		long when = System.currentTimeMillis();
		// 声明一个新的通知栏
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (isAllowVoice) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (isAllowVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.contentView = null;
		// The caller's intent is used as given, with no flags added, so the caller sets its flags
		// and extras.
		pIntent = PendingIntent.getActivity(globalContext, 0, targetIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(globalContext)
				.setAutoCancel(true).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(pIntent)
				.setSmallIcon(icon).setTicker(tickerText)
				.setDefaults(notification.defaults)
				.setWhen(System.currentTimeMillis()).build();
		// 将此通知放到状态栏显示
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
	
	//取消通知
	public void cancelNotify(){
		// The manager is set only in init, so this check skips cancelling when no instance has
		// been created yet.
		if(mNotificationManager!=null){
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}
	
	//取消所有通知
	public void cancelAll(){
		// This removes every notification this app has posted, not only the one with NOTIFY_ID.
		if(mNotificationManager!=null){
			mNotificationManager.cancelAll();
		}
	}
}
