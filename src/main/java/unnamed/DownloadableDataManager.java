package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageDef;
import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageVersion;
import com.google.android.apps.inputmethod.libs.dataservice.download.IDownloadableDataManager;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Keeps the data packages the app defines and answers which of them are on the device: a package
 * is downloaded when its folder under the app's files holds its files.
 */
public class DownloadableDataManager implements IDownloadableDataManager {
  private static final DownloadableDataManager INSTANCE = new DownloadableDataManager();

  private Context context;
  private final ArrayList<DataPackageDef> packageDefs = new ArrayList<DataPackageDef>();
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
    this.context = context.getApplicationContext() != null ? context.getApplicationContext()
        : context;
    if (defsResId != 0) {
      final DataPackageDef.Builder builder = new DataPackageDef.Builder();
      SimpleXmlParser.create(context, defsResId).parseNodes(new SimpleXmlParser.INodeHandler() {
        @Override
        public void handleNode(SimpleXmlParser parser) {
          if ("data_package".equals(parser.getParser().getName())) {
            packageDefs.add(builder.reset().parseDataPackage(parser).createPackageDef());
          }
        }
      });
    }
  }

  public void registerDataConsumer(DownloadableDataConsumer consumer, Locale locale) {
    if (!consumers.contains(consumer)) {
      consumers.add(consumer);
    }
  }

  /** The packages that name the consumer among theirs. */
  public DataPackageDef[] getDataPackageDefsForConsumer(DownloadableDataConsumer consumer) {
    ArrayList<DataPackageDef> defs = new ArrayList<DataPackageDef>();
    for (DataPackageDef def : packageDefs) {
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
    String[] files = getDataPackageFolder(def).list();
    return files != null && files.length > 0;
  }

  /** No download runs in this class; a package counts once its files are in its folder. */
  public boolean isDownloading(DataPackageDef def) {
    return false;
  }

  @Override
  public DataPackageVersion getDownloadedVersion(DataPackageDef def) {
    return isDownloaded(def) ? def.version : null;
  }
}
