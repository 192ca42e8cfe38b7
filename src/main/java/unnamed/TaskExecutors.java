/*
 * One shared background thread runs every submitted task one at a time, in submission order.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where work off the main thread runs. */
public final class TaskExecutors {
  public static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

  private TaskExecutors() {}
}
