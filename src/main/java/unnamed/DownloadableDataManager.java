/*
 * A single shared instance holds the app context, the package definitions read by init and the
 * registered consumers. init must run first, since every file and preference lookup goes through
 * that context. registerDataConsumer starts an update task for each of the consumer's packages
 * that names an update checker; the task is built by reflection and run on the thread-pool
 * executor. onUpdateChecked then runs download as a second background task and, back on the main
 * thread, tells each registered consumer the package lists whether it worked. Installed versions
 * are kept by package id in the data_package_versions preferences, which getDownloadedVersion
 * reads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageDef;
import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageVersion;
import com.google.android.apps.inputmethod.libs.dataservice.download.DownloadablePackageUpdateInfo;
import com.google.android.apps.inputmethod.libs.dataservice.download.IDownloadableDataManager;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the data packages the app defines and answers which of them are on the device: a package
 * is downloaded when its folder under the app's files holds its files. When a consumer registers,
 * each of its packages is checked for an update by the package's update_checker; a newer version
 * is downloaded (a zip of the package's files), put in place of the old files, and handed to the
 * consumers.
 */
public class DownloadableDataManager implements IDownloadableDataManager {
  /**
   * Built when the class loads; it has no context until init runs, which isInitialized reports.
   */
  private static final DownloadableDataManager INSTANCE = new DownloadableDataManager();

  /**
   * Null until init runs; every folder, cache and preference path is resolved from it.
   */
  private Context context;
  /**
   * Filled by init in the XML's order; each init call appends, and nothing removes entries.
   */
  private final ArrayList<DataPackageDef> packageDefs = new ArrayList<DataPackageDef>();
  /**
   * Each consumer appears at most once, and consumers are notified in the order they registered.
   */
  private final ArrayList<DownloadableDataConsumer> consumers =
      new ArrayList<DownloadableDataConsumer>();

  public static DownloadableDataManager getInstance() {
    return INSTANCE;
  }

  public boolean isInitialized() {
    return context != null;
  }

  /** Reads the {@code <data_package>} definitions of the XML resource {@code defsResId}, if any. */
  public void init(Context context, int defsResId) {
    // The application context is kept so the shared instance does not hold on to the activity or
    // service it was given; the passed context is used only when it has no application context.
    this.context = context.getApplicationContext() != null ? context.getApplicationContext()
        : context;
    // A resource id of 0 reads nothing and leaves the package list as it is.
    if (defsResId != 0) {
      final DataPackageDef.Builder builder = new DataPackageDef.Builder();
      SimpleXmlParser.create(context, defsResId).parseNodes(new SimpleXmlParser.INodeHandler() {
        @Override
        public void handleNode(SimpleXmlParser parser) {
          if ("data_package".equals(parser.getParser().getName())) {
            // One builder serves all nodes and is reset before each package, so no attribute
            // carries over from the previous one.
            packageDefs.add(builder.reset().parseDataPackage(parser).createPackageDef());
          }
        }
      });
    }
  }

  public void registerDataConsumer(DownloadableDataConsumer consumer, Locale locale) {
    // A consumer that is already registered triggers no new checks.
    if (!consumers.contains(consumer)) {
      consumers.add(consumer);
      for (DataPackageDef def : getDataPackageDefsForConsumer(consumer)) {
        // Packages without an update checker are never updated here.
        if (def.updateChecker != null) {
          checkForUpdate(def);
        }
      }
    }
  }

  /** Starts the package's update_checker; an update it finds is then downloaded. */
  public void checkForUpdate(DataPackageDef def) {
    // The checker's class name is instantiated through this class's loader and used as an
    // AsyncUpdateTask; when the result is null, only a warning is logged.
    AsyncUpdateTask task = (AsyncUpdateTask) ClassLoaderUtils.newInstance(
        getClass().getClassLoader(), def.updateChecker);
    if (task == null) {
      Logger.warnWithTag("DownloadableDataManager", "No update checker %s", def.updateChecker);
      return;
    }
    // The task is given the context, the package and this manager before it is executed, because
    // once started it runs on another thread.
    task.context = context;
    task.packageDef = def;
    task.manager = this;
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /** Told by an update check on the main thread; {@code info} is null when there is no update. */
  void onUpdateChecked(final DataPackageDef def, final DownloadablePackageUpdateInfo info) {
    // With no update, or an update without sources, processing ends here: nothing is downloaded
    // and no consumer is told.
    if (info == null || info.sources.isEmpty()) {
      return;
    }
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        return download(def, info);
      }

      @Override
      protected void onPostExecute(Boolean success) {
        // The loop runs over a copy, so a consumer that registers another one from its callback
        // does not disturb it.
        for (DownloadableDataConsumer consumer : new ArrayList<>(consumers)) {
          // A registered consumer is told only when the package lists its id.
          if (Arrays.asList(def.consumers).contains(consumer.getConsumerId())) {
            if (success) {
              consumer.onDownloadSuccess(def, info);
            } else {
              consumer.onDownloadFailed(def, info);
            }
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Fetches the package, checks its size and hash where the server gives them, unpacks it beside
   * the installed files and then puts it in their place; the installed files stay on failure.
   */
  private boolean download(DataPackageDef def, DownloadablePackageUpdateInfo info) {
    // Only the first source is tried; a failure does not fall back to any other source.
    DownloadablePackageUpdateInfo.Source source = info.sources.get(0);
    File folder = getDataPackageFolder(def);
    // The archive is named by package id in the cache dir, e.g. abc.zip for package abc, and the
    // finally block deletes it on every path.
    File archive = new File(context.getCacheDir(), def.packageAppId + ".zip");
    // Unpacking goes to a sibling folder, e.g. data_packages/abc.new, so the installed files stay
    // in use until the rename.
    File unpacked = new File(folder.getPath() + ".new");
    try {
      OutputStream out = new FileOutputStream(archive);
      boolean fetched = new HttpFetcher().fetch(source.url, out, "GET");
      // The stream is closed before the length and hash are read, so both see the whole file.
      out.close();
      // A size of 0 or less skips the size check and an empty hash skips the hash check. The hash
      // is compared case-insensitively because sha256 returns lowercase hex.
      if (!fetched || (source.fileSize > 0 && archive.length() != source.fileSize)
          || (!source.sha256Hash.isEmpty() && !source.sha256Hash.equalsIgnoreCase(sha256(archive)))) {
        Logger.warnWithTag("DownloadableDataManager", "Bad download of %s", source.url);
        return false;
      }
      // Clears whatever an earlier failed install left in the .new folder before unpacking into
      // it.
      deleteRecursively(unpacked);
      unzip(archive, unpacked);
      // The old folder is removed only after the unzip has succeeded, and it must be gone before
      // the rename can put the new folder in its place.
      deleteRecursively(folder);
      if (!unpacked.renameTo(folder)) {
        return false;
      }
      // The version is recorded only once the files are in place; getDownloadedVersion reads it
      // back.
      getPreferences().edit().putString(def.packageAppId, info.version).apply();
      return true;
    } catch (IOException | NoSuchAlgorithmException e) {
      Logger.warn("DownloadableDataManager", e, "Failed to install %s", source.url);
      // Only the partly unpacked folder is removed, because every step that throws here comes
      // before the installed folder is touched.
      deleteRecursively(unpacked);
      return false;
    } finally {
      archive.delete();
    }
  }

  private static String sha256(File file) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    InputStream in = new FileInputStream(file);
    byte[] buffer = new byte[8192];
    // Reads the file in 8192-byte chunks until read returns -1, so the whole file is never held in
    // memory.
    for (int n; (n = in.read(buffer)) != -1; ) {
      digest.update(buffer, 0, n);
    }
    in.close();
    StringBuilder hex = new StringBuilder();
    for (byte b : digest.digest()) {
      // Each byte becomes two lowercase hex digits formatted with Locale.US; a byte of -1 prints
      // as ff, so the 32-byte digest gives 64 characters.
      hex.append(String.format(Locale.US, "%02x", b));
    }
    return hex.toString();
  }

  private static void unzip(File archive, File folder) throws IOException {
    ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
    try {
      byte[] buffer = new byte[8192];
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        File file = new File(folder, entry.getName());
        // Each entry's canonical path must lie inside the target folder: with folder abc.new, an
        // entry named ../x resolves beside it and fails the install. The appended separator stops
        // a sibling such as abc.newer from passing the prefix test.
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
          throw new IOException("Entry outside the package: " + entry.getName());
        }
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        // Parent folders are made for every file, since an archive need not list directory entries
        // before the files inside them.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // The zip stream returns -1 at the end of the current entry, so only that entry's bytes
        // are copied.
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
        out.close();
      }
    } finally {
      in.close();
    }
  }

  private static void deleteRecursively(File file) {
    // listFiles returns null for a plain file or a missing path, so the method accepts either; for
    // a missing path the final delete does nothing.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }

  /** The versions of the packages downloaded, by package id. */
  private SharedPreferences getPreferences() {
    return context.getSharedPreferences("data_package_versions", Context.MODE_PRIVATE);
  }

  /** The packages that name the consumer among theirs. */
  public DataPackageDef[] getDataPackageDefsForConsumer(DownloadableDataConsumer consumer) {
    ArrayList<DataPackageDef> defs = new ArrayList<DataPackageDef>();
    for (DataPackageDef def : packageDefs) {
      // Packages with no consumer list are skipped.
      if (def.consumers != null && Arrays.asList(def.consumers).contains(consumer.getConsumerId())) {
        defs.add(def);
      }
    }
    return defs.toArray(new DataPackageDef[0]);
  }

  public File getDataPackageFolder(DataPackageDef def) {
    return new File(context.getFilesDir(), "data_packages/" + def.packageAppId);
  }

  public boolean isDownloaded(DataPackageDef def) {
    // A missing folder lists as null and an empty one has no files; both count as not downloaded.
    String[] files = getDataPackageFolder(def).list();
    return files != null && files.length > 0;
  }

  /** No download runs in this class; a package counts once its files are in its folder. */
  public boolean isDownloading(DataPackageDef def) {
    return false;
  }

  @Override
  public DataPackageVersion getDownloadedVersion(DataPackageDef def) {
    if (!isDownloaded(def)) {
      return new DataPackageVersion();
    }
    String version = getPreferences().getString(def.packageAppId, null);
    // Files that are present without a recorded version fall back to the version in the package's
    // definition.
    return version != null ? DataPackageVersion.parse(version) : def.version;
  }
}
