/*
 * Loads gallery data into lists and maps for the widget. loadGalleryList and loadImagesByBucket
 * read the app's copy of the image table through the provider. loadBuckets instead reads the
 * device's MediaStore directly and groups pictures by bucket id into AlbumItem records, and
 * flatten turns such a map into a list. Each loader returns an empty collection for a null context
 * and closes its cursor in finally; on an exception it keeps whatever it had built so far.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.Context;
import android.database.Cursor;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GalleryQueries {
  /**
   * orderString is passed on as the sort clause, and null leaves the order to SQLite. Rows that
   * yield no MediaItem are skipped.
   */
  public static ArrayList loadGalleryList(Context context, String orderString) {
    Cursor cursor = null;
    ArrayList mediaList = new ArrayList();

    if (context != null)
      try {
        ImageRepository repository = ImageRepository.getInstance(context);
        cursor = repository.queryByOrder(orderString);
        if ((cursor != null) && (cursor.moveToFirst())) {
          do {
            MediaItem item = MediaItem.fromCursor(cursor);
            if (item != null) {
              mediaList.add(item);
            }
          }while (cursor.moveToNext());
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    return mediaList;
  }

  public static HashMap loadImagesByBucket(Context context)
  {
    Cursor cursor = null;
    HashMap imagesByBucket = new HashMap();

    if (context != null)
      try {
        ImageRepository repository = ImageRepository.getInstance(context);
        cursor = repository.queryByOrder(null);
        if ((cursor != null) && (cursor.moveToFirst())) {
          do {
            MediaItem item = MediaItem.fromCursor(cursor);
            // A photo whose file is gone has no item; the rows after it are still read.
            if (item == null) {
              // continue in a do-while jumps to the while test, so moveToNext still runs here.
              continue;
            }

            // Keys are boxed bucket ids; each value lists that bucket's items in cursor order.
            if (imagesByBucket.containsKey(Integer.valueOf(item.bucketId))) {
              ((ArrayList)imagesByBucket.get(Integer.valueOf(item.bucketId))).add(item);
            }
            else {
              ArrayList list = new ArrayList();
              list.add(item);
              imagesByBucket.put(Integer.valueOf(item.bucketId), list);
            }
          }
          while (cursor.moveToNext());
        }
      } catch (Exception e) {
      }
      finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    return imagesByBucket;
  }

  /**
   * The list follows HashMap iteration order, which is neither bucket-id order nor insertion
   * order.
   */
  public static ArrayList flatten(HashMap<Integer, AlbumItem> map) {
    ArrayList list = new ArrayList();
    Iterator iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
		Map.Entry entry = (Map.Entry)iterator.next();
        list.add(map.get(entry.getKey()));
    }
    return list;
  }

  public static HashMap loadBuckets(Context context) {
    HashMap buckets = new HashMap();
    if (context != null)
    {
      Cursor cursor = null;
      try {
        ImageRepository repository = ImageRepository.getInstance(context);
        // MediaStore rows come newest modified first, so each album's image list is newest first.
        cursor = repository.queryAllImages();
        if ((cursor != null) && (cursor.moveToFirst())) {
          do {
            MediaItem item = MediaItem.fromCursor(cursor);
            if (item != null) {
              int id = item.bucketId;
              if (buckets.containsKey(Integer.valueOf(id))) {
                AlbumItem existBucket = (AlbumItem)buckets.get(Integer.valueOf(id));
                existBucket.images.add(item);
              } else {
                // The first item seen in a bucket creates its AlbumItem and supplies the album
                // name.
                AlbumItem newBucket = new AlbumItem();
                newBucket.images.add(item);
                newBucket.bucketId = item.id;
                newBucket.name = item.bucketName;
                buckets.put(Integer.valueOf(id), newBucket);
              }
            }
          } while (cursor.moveToNext());
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        if (cursor != null)
          cursor.close();
      }
    }
    return buckets;
  }
}
