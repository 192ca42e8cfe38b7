/*
 * Resolves the image names of HTML tags to drawables of the view's own package, looked up by
 * resource name.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Gives an HTML text view the images its {@code <img src="name">} tags name: the app's drawable
 * of that name at its own size, or none.
 */
public final class HtmlImageGetter implements Html.ImageGetter {
  private final TextView view;

  public HtmlImageGetter(TextView view) {
    this.view = view;
  }

  @Override
  public Drawable getDrawable(String source) {
    Context context = view.getContext();
    int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
    // getIdentifier returns 0 for an unknown name, and that tag then gets a null drawable.
    if (id == 0) {
      return null;
    }
    Drawable drawable = context.getDrawable(id);
    // A drawable needs bounds to take space in the text; here they are its intrinsic size, so a
    // 24×24 drawable stays 24×24.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    return drawable;
  }
}
