// Stand-in for Guava-like future helpers the app's code was written against; own code, written
// from its callers.
package unnamed;

import java.util.concurrent.FutureTask;

/** Future helpers. */
public final class FutureUtil {
  private FutureUtil() {}

  /** Returns a future that is already done with {@code value}. */
  public static ListenableFuture<Boolean> immediateFuture(boolean value) {
    return new DoneFuture<Boolean>(value);
  }

  private static final class DoneFuture<V> extends FutureTask<V> implements ListenableFuture<V> {
    DoneFuture(V value) {
      super(new Runnable() {
        @Override
        public void run() {}
      }, value);
      run();
    }
  }
}
