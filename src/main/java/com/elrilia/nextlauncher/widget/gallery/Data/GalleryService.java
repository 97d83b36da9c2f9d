/*
 * Background service that drives the gallery widget's slide show and relays its settings. The
 * static helpers send start-service intents to this package, each carrying one flag or value
 * extra. onStartCommand tests every extra on its own, so one intent may ask for several actions.
 * Auto play reads an interval index from shared preferences and sets a one-shot RTC alarm that
 * broadcasts the change-image action; stop requests and onDestroy cancel it. Page and order
 * requests re-broadcast the stored values, while page saves and toast texts arrive as extras.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

public class GalleryService extends Service {
  private Context context;
  private AlarmManager alarmManager;
  private SharedPreferences preferences;
  /**
   * Shared by all instances: it first holds the stored index, then its value in milliseconds once
   * scheduleAutoPlay maps it.
   */
  public static int autoPlayInterval = 0;
  private PendingIntent changePendingIntent = null;
  /**
   * One Toast is reused, so a new message changes the text of the same toast.
   */
  private Toast toast;

  public static void startAutoChange(Context context) {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery.data.action");
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_auto_change_string", true);
    // Restricting the intent to this package means only this app's service can receive it.
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  public static void stopAutoChange(Context context) {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery.data.action");
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_close_change_string", true);
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  public static void requestPageRefresh(Context context) {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery.data.action");
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_key", true);
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  public static void requestOrderRefresh(Context context) {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery.data.action");
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_gallery_order_key", true);
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  public static void sendToast(Context context, String text) {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery.data.action");
    // Unlike the other helpers this sends a String; onStartCommand ignores a null text.
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_show_toast", text);
    intent.setPackage(context.getPackageName());
    context.startService(intent);
  }

  public void onCreate() {
    this.context = getApplicationContext();
    this.preferences = getSharedPreferences("gallery_sharepreferences_file", Context.MODE_PRIVATE);
    if (this.alarmManager == null) {
      this.alarmManager = ((AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE));
    }
    // The PendingIntent scheduleAutoPlay sets, so stop and onDestroy cancel an alarm that an
    // earlier instance of the service set.
    this.changePendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.elrilia.nextlauncher.widget.gallery_change_image_broadcast"), 0);
    super.onCreate();
  }

  public IBinder onBind(Intent intent) {
    return null;
  }

  public void scheduleAutoPlay()
  {
    // The setting is read again on every call, so a changed setting takes effect at the next
    // scheduling.
    autoPlayInterval = this.preferences.getInt("com.elrilia.nextlauncher.widget.gallery_gallery_auto_playing_share", 0);

    Intent changeIntent = new Intent("com.elrilia.nextlauncher.widget.gallery_change_image_broadcast");

    // It has the same action and request code 0 as the one built in onCreate, so both match and
    // cancel finds the alarm either way.
    this.changePendingIntent = PendingIntent.getBroadcast(this.context, 0, changeIntent, 0);

    // The stored setting is an index; 0 turns auto play off, the others map to milliseconds.
    switch (autoPlayInterval) {
    case 0:
      if (this.alarmManager != null) {
        this.alarmManager.cancel(this.changePendingIntent);
      }
      return;
    case 1:
      autoPlayInterval = 15000;
      break;
    case 2:
      autoPlayInterval = 30000;
      break;
    // Example: stored index 3 becomes 60000 ms, so the alarm fires one minute after now.
    case 3:
      autoPlayInterval = 60000;
      break;
    case 4:
      autoPlayInterval = 180000;
      break;
    case 5:
      autoPlayInterval = 300000;
    }

    // set is one-shot, so the next change must call scheduleAutoPlay again.
    this.alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + autoPlayInterval, this.changePendingIntent);
  }

  public void broadcastOrder()
  {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery_gallery_order");
    // Sends the stored order, or 0 if none was ever saved.
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_gallery_order_key", this.preferences.getInt("com.elrilia.nextlauncher.widget.gallery_gallery_order_share", 0));
    sendBroadcast(intent);
  }

  public void broadcastPage(int page)
  {
    Intent intent = new Intent("com.elrilia.nextlauncher.widget.gallery_gallery_page_action");
    // The page argument is only the fallback, used when no page has been stored.
    intent.putExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_key", this.preferences.getInt("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", page));
    sendBroadcast(intent);
  }

  public int onStartCommand(Intent intent, int flags, int startID) {
    // A restarted service can receive a null intent, which carries nothing to act on.
    if (intent == null) {
      return super.onStartCommand(intent, flags, startID);
    }
    if (intent.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_auto_change_string", false)) {
      scheduleAutoPlay();
    }

    if (intent.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_close_change_string", false)) {
      this.alarmManager.cancel(this.changePendingIntent);
    }

    if (intent.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_key", false)) {
      broadcastPage(this.preferences.getInt("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", 0));
    }

    if (intent.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_gallery_order_key", false)) {
      broadcastOrder();
    }

    // -1 marks the extra as absent, so a page value of -1 cannot be saved this way.
    if (intent.getIntExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", -1) != -1) {
      GallerySettings.getInstance(this.context).savePage(intent.getIntExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", -1));
    }

    if (intent.getStringExtra("com.elrilia.nextlauncher.widget.gallery_show_toast") != null) {
      showToast(getApplicationContext(), intent.getStringExtra("com.elrilia.nextlauncher.widget.gallery_show_toast"));
    }

    return super.onStartCommand(intent, flags, startID);
  }

  public void onDestroy()
  {
    if (this.alarmManager != null) {
      // The slide show stops with the service and resumes only after another startAutoChange.
      this.alarmManager.cancel(this.changePendingIntent);
      this.changePendingIntent = null;
    }
    super.onDestroy();
  }

  private void showToast(Context context, String text) {
    if (this.toast == null) {
      this.toast = Toast.makeText(context, text, 300);
      this.toast.show();
    } else {
      this.toast.setText(text);
      this.toast.setDuration(300);
      this.toast.show();
    }
  }
}
