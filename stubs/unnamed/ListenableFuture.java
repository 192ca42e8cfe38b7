// Stand-in for a Guava-like listenable future the app's code was written against; own code,
// written from its callers.
package unnamed;

import java.util.concurrent.Future;

/** The result of a task, which callers wait for. */
public interface ListenableFuture<V> extends Future<V> {}
