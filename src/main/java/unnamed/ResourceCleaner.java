/*
 * Eager singleton: the one instance is made when the class loads, and clear passes straight to
 * KeyboardViewCache.release.
 */
package unnamed;

/** Releases what the keyboard service left in app-wide caches once the service is destroyed. */
public final class ResourceCleaner {
  private static final ResourceCleaner instance = new ResourceCleaner();

  public static ResourceCleaner getInstance() {
    return instance;
  }

  /** Drops the cached keyboard views, which hold the destroyed service as their context. */
  public void clear() {
    KeyboardViewCache.release();
  }
}
