/*
 * A process-wide factory that builds motion-event handlers by class name. bind sets the current
 * owner, and handlers created after it use the owner's context and get their own delegate. Before
 * any bind, the application context is used and handlers are returned uninitialized.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandler;

/**
 * Creates motion-event handlers by class name for the {@link KeyboardEventHandlers} it is bound
 * to, initialized with that owner's context and a delegate of their own.
 */
public final class HandlerFactory {
  private static HandlerFactory instance;

  private final Context context;
  private KeyboardEventHandlers owner;

  private HandlerFactory(Context context) {
    this.context = context;
  }

  public static synchronized HandlerFactory getInstance(Context context) {
    if (instance == null) {
      instance = new HandlerFactory(context.getApplicationContext());
    }
    return instance;
  }

  /** Handlers created from now on are for these handlers' keyboard view. */
  public void bind(KeyboardEventHandlers owner) {
    this.owner = owner;
  }

  /** Returns a new initialized handler, or null if the class can't be made one. */
  public IMotionEventHandler create(String className) {
    // Falls back to the application context kept from getInstance when no owner is bound.
    Context ownerContext = owner != null ? owner.context : context;
    Object created = ClassLoaderUtils.newInstance(ownerContext.getClassLoader(), className);
    // instanceof also rejects null, so a class that fails to load or instantiate ends in the same
    // logged null.
    if (!(created instanceof IMotionEventHandler)) {
      Logger.error("Not a motion event handler: %s", className);
      return null;
    }
    IMotionEventHandler handler = (IMotionEventHandler) created;
    if (owner != null) {
      // Each handler gets a delegate made for it by the owner.
      handler.initialize(ownerContext, owner.delegateFor(handler));
    }
    return handler;
  }
}
