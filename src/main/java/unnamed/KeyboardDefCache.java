package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache of loaded definitions: a small memory cache, and parcelled copies in the app's cache
 * folder that outlive the process.
 */
public final class KeyboardDefCache {
  private static final String FOLDER = "keyboard_def_cache";

  private final Parcelable.Creator<?> creator;
  private final LruCache<String, Object> memory = new LruCache<String, Object>(16);
  private File folder;

  public KeyboardDefCache(Parcelable.Creator<?> creator) {
    this.creator = creator;
  }

  /** Returns the definition in memory under {@code key}, or null. */
  public Object get(String key) {
    return memory.get(key);
  }

  /** Returns the definition under {@code key} from memory or else from disk, or null. */
  public Object load(Context context, String key) {
    Object value = memory.get(key);
    if (value != null) {
      return value;
    }
    File file = new File(folder(context), key);
    if (!file.isFile()) {
      return null;
    }
    Parcel parcel = Parcel.obtain();
    try (FileInputStream in = new FileInputStream(file)) {
      byte[] bytes = new byte[(int) file.length()];
      int read = 0;
      while (read < bytes.length) {
        int n = in.read(bytes, read, bytes.length - read);
        if (n < 0) {
          throw new IOException("Truncated " + file);
        }
        read += n;
      }
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      value = creator.createFromParcel(parcel);
    } catch (IOException | RuntimeException e) {
      // An unreadable copy is dropped and the definition is parsed again.
      file.delete();
      return null;
    } finally {
      parcel.recycle();
    }
    memory.put(key, value);
    return value;
  }

  /** Keeps {@code value} under {@code key} in memory and on disk. */
  public void put(Context context, String key, Parcelable value) {
    memory.put(key, value);
    File folder = folder(context);
    folder.mkdirs();
    Parcel parcel = Parcel.obtain();
    try (FileOutputStream out = new FileOutputStream(new File(folder, key))) {
      value.writeToParcel(parcel, 0);
      out.write(parcel.marshall());
    } catch (IOException e) {
      DebugLog.log(e, "Failed to cache %s", key);
    } finally {
      parcel.recycle();
    }
  }

  /** Forgets every definition, in memory and on disk. */
  public void clear(Context context) {
    memory.evictAll();
    File[] files = folder(context).listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  private File folder(Context context) {
    if (folder == null) {
      folder = new File(context.getCacheDir(), FOLDER);
    }
    return folder;
  }
}
