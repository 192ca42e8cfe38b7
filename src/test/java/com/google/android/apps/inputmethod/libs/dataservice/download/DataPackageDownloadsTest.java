/*
 * Robolectric tests that check the Hindi data package is downloaded and installed, driven by the
 * HMM engine factory. The shared DownloadableDataManager singleton is emptied and reloaded from
 * the app's package XML before each test. Each test then serves a resource folder from a
 * LocalDownloadServer on the port of the app's update URL. It then registers a listener with the
 * factory and idles the main looper so the check and download run to completion. The listener's
 * callback names collect in `heard`, and the assertions compare them with the recorded version and
 * the contents of the installed words file.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.DownloadableDataManager;
import unnamed.HmmEngineFactoryProvider;
import unnamed.LocalDownloadServer;
import unnamed.R;

/** The Hindi language model's update check and download against a replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DataPackageDownloadsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Callback names in arrival order; an empty list means neither success, failure nor removal was
   * reported.
   */
  private final List<String> heard = new ArrayList<>();
  private DownloadableDataManager manager;
  private DataPackageDef hindi;
  private File installedWords;
  private LocalDownloadServer server;

  /** The manager starts again with the app's package list. */
  @Before
  public void readThePackageList() throws Exception {
    // Runs AsyncTask work inline on the calling thread, so the download finishes during the looper
    // idle in startHmmFactory instead of on a background thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    manager = DownloadableDataManager.getInstance();
    // The singleton outlives each test, so its context and its definition and consumer lists are
    // emptied here before init reads the XML again.
    Field managerContext = DownloadableDataManager.class.getDeclaredField("context");
    managerContext.setAccessible(true);
    managerContext.set(manager, null);
    for (String list : new String[] {"packageDefs", "consumers"}) {
      Field field = DownloadableDataManager.class.getDeclaredField(list);
      field.setAccessible(true);
      ((List<?>) field.get(manager)).clear();
    }
    manager.init(context, R.xml.data_package_defs);
    Field defs = DownloadableDataManager.class.getDeclaredField("packageDefs");
    defs.setAccessible(true);
    // Takes the first definition in the reloaded list as the Hindi package, so this depends on the
    // order of entries in data_package_defs.
    hindi = (DataPackageDef) ((List<?>) defs.get(manager)).get(0);
    // Both tests read this file: one to check the downloaded text, the other to check the
    // pre-installed text survived.
    installedWords = new File(manager.getDataPackageFolder(hindi), "hindi_words.txt");
  }

  /** Version 1.0 of the package is on the device, as the app's package list defines it. */
  private void installVersionOne() throws Exception {
    // The package folder may not exist yet, and FileOutputStream throws if the parent directory is
    // missing.
    installedWords.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(installedWords);
    out.write("version one".getBytes(StandardCharsets.UTF_8));
    out.close();
  }

  @After
  public void stopServer() throws Exception {
    // server is assigned only in startServer, so every test must call it before this runs.
    server.close();
    // Restores the default AsyncTask executor replaced in setup.
    ShadowPausedAsyncTask.reset();
  }

  /** Serves the test data folder at the address the app's setting names. */
  private void startServer(String folder) throws Exception {
    // The server listens on the port named in the update URL so the manager's requests reach it;
    // Uri.getPort gives -1 when the URL names no port.
    Uri updateUrl = Uri.parse(context.getString(R.string.data_package_update_url));
    // The folder is resolved from the test classpath; a missing folder makes getResource return
    // null and toURI throw.
    server = new LocalDownloadServer(updateUrl.getPort(),
        new File(getClass().getClassLoader().getResource(folder).toURI()));
  }

  /** Creates the Hindi engine factory, which registers for its packages, and waits for them. */
  private void startHmmFactory() {
    HmmEngineFactoryProvider.getInstance(context).registerStaticDataDownloadListener(
        new AbstractHmmEngineFactory.StaticDataPackageDownloadListener() {
          @Override
          public void onDownloadSuccess() {
            heard.add("success");
          }

          @Override
          public void onDownloadFailed() {
            heard.add("failed");
          }

          @Override
          public void onDataToBeRemoved(boolean hasData) {
            heard.add("removed");
          }
        });
    // Registering starts the update check; idling runs the posted callbacks so `heard` is filled
    // before the assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String installedText() throws Exception {
    return new String(Files.readAllBytes(installedWords.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void aFreshDeviceInstallsTheListedPackageAndHandsItToTheHmmFactory() throws Exception {
    startServer("download_server");
    startHmmFactory();
    assertEquals(List.of("success"), heard);
    assertEquals("1.1", manager.getDownloadedVersion(hindi).toString());
    // The expected text is the served folder's words file, which replaced nothing because none was
    // installed.
    assertEquals("namaste\t100\ndhanyavaad\t80\n", installedText());
  }

  @Test
  public void unreadableAnswerLeavesTheInstalledPackageInPlace() throws Exception {
    installVersionOne();
    startServer("download_server_unreadable");
    startHmmFactory();
    // An unreadable answer reports neither success nor failure, and the 1.0 install and its text
    // stay unchanged.
    assertEquals(List.of(), heard);
    assertEquals("1.0", manager.getDownloadedVersion(hindi).toString());
    assertEquals("version one", installedText());
  }
}
