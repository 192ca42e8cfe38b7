/*
 * Removes every child of the holder except the one getChildView reports.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.SingleViewHolder;

/** After a holder switched its child, removes the children it hid. */
public final class ChildViewHider implements Runnable {
  private final SingleViewHolder holder;

  public ChildViewHider(SingleViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    View shown = SingleViewHolder.getChildView(holder);
    // Walking backwards keeps the indices of children not yet visited valid while views are
    // removed.
    for (int i = holder.getChildCount() - 1; i >= 0; i--) {
      if (holder.getChildAt(i) != shown) {
        holder.removeViewAt(i);
      }
    }
  }
}
