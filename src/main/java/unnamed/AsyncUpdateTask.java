/*
 * A base class for background update checks. A subclass does the check, and onPostExecute reports
 * the outcome to the manager on the main thread. The public fields are read in onPostExecute, so
 * packageDef and manager must hold their values by the time the task finishes.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageDef;
import com.google.android.apps.inputmethod.libs.dataservice.download.DownloadablePackageUpdateInfo;

/**
 * Checks off the main thread whether a data package has an update; a package's update_checker
 * names the subclass. Its background work answers whether an update is available, and the
 * manager that started it is told on the main thread.
 */
public abstract class AsyncUpdateTask extends AsyncTask<Object, Void, Object> {
  public Context context;
  public DataPackageDef packageDef;
  public DownloadableDataManager manager;

  protected abstract Object getResultObject();

  /** What the check found; null before it ran. */
  protected abstract DownloadablePackageUpdateInfo getUpdateInfo();

  @Override
  protected void onPostExecute(Object updateAvailable) {
    // A null manager means no one is told. The update info is passed on only when the background
    // step returned Boolean.TRUE; false, null or any other object gives the manager null, meaning
    // no update.
    if (manager != null) {
      manager.onUpdateChecked(packageDef, Boolean.TRUE.equals(updateAvailable) ? getUpdateInfo()
          : null);
    }
  }
}
