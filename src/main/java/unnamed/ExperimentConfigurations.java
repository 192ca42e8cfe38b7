/*
 * Holds one process-wide experiment configuration, built on the first initialize call from the
 * application context so it outlives the service that asked first. Later calls reuse it and only
 * ask again for flags. Code that reads defaultConfiguration before any initialize call sees null.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.experiments.PhenotypeExperimentConfiguration;
import com.google.android.apps.inputmethod.libs.framework.core.IExperimentConfiguration;

/** The experiment configuration the program reads, set up when the keyboard service starts. */
public final class ExperimentConfigurations {
  public static IExperimentConfiguration defaultConfiguration;

  private ExperimentConfigurations() {}

  /** Creates the configuration once, registers the app's experiments and asks for due flags. */
  public static synchronized IExperimentConfiguration initialize(Context context) {
    if (defaultConfiguration == null) {
      Context appContext = context.getApplicationContext();
      defaultConfiguration = new PhenotypeExperimentConfiguration(
          appContext, appContext.getPackageName(), appContext.getPackageName());
      defaultConfiguration.register();
    }
    // This runs on every call, not only the first, so each service start asks for flags again.
    defaultConfiguration.refreshConfiguration(false);
    return defaultConfiguration;
  }
}
