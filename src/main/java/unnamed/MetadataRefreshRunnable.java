/*
 * Each part is judged on its own: a text view shows when it has any text, the thumbnail when it
 * has a drawable; GONE rather than INVISIBLE lets empty parts take no space.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.google.android.pano.widget.MetadataView;

/** Refreshes a {@link MetadataView}: shows each of its parts that has something to show. */
public final class MetadataRefreshRunnable implements Runnable {
  private final MetadataView view;

  public MetadataRefreshRunnable(MetadataView view) {
    this.view = view;
  }

  @Override
  public void run() {
    for (TextView text : new TextView[] {view.title, view.subtitle, view.byline}) {
      text.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
    view.thumbnail.setVisibility(
        view.thumbnail.getDrawable() != null ? View.VISIBLE : View.GONE);
  }
}
