/*
 * Process-wide holder that writes gallery settings into the same preferences file and keys that
 * GalleryService reads: page, order and auto play index. The first context passed to getInstance
 * is kept for every later call, and later contexts are ignored. Each save uses commit, which
 * writes to disk before returning, so a caller waits for the write.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.Context;
import android.content.SharedPreferences;

public class GallerySettings
{
  private static GallerySettings instance;
  private static Context appContext;

  private GallerySettings(Context context)
  {
    appContext = context;
  }

  public static GallerySettings getInstance(Context context) {
    if (instance == null) {
      instance = new GallerySettings(context);
    }
    return instance;
  }

  public void savePage(int page)
  {
    SharedPreferences sharePreferences = appContext.getSharedPreferences("gallery_sharepreferences_file", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharePreferences.edit();
    editor.putInt("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", page);
    editor.commit();
  }

  public void saveOrder(int order)
  {
    SharedPreferences sharePreferences = appContext.getSharedPreferences("gallery_sharepreferences_file", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharePreferences.edit();
    editor.putInt("com.elrilia.nextlauncher.widget.gallery_gallery_order_share", order);
    editor.commit();
  }

  /**
   * Stores the index that scheduleAutoPlay maps (0 off, 1 to 5 from 15 seconds to 5 minutes), not
   * milliseconds.
   */
  public void saveAutoPlaying(int interval)
  {
    SharedPreferences sharePreferences = appContext.getSharedPreferences("gallery_sharepreferences_file", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharePreferences.edit();
    editor.putInt("com.elrilia.nextlauncher.widget.gallery_gallery_auto_playing_share", interval);
    editor.commit();
  }
}
