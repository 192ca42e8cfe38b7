/*
 * Lets animators drive both scales of a view as one value.
 */
package unnamed;

import android.util.Property;
import android.view.View;

/** A view's scale, the same in both directions. */
public class ScaleProperty extends Property<View, Float> {

  public ScaleProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public Float get(View view) {
    // Only X is read; the two scales match when they are set through this property.
    return view.getScaleX();
  }

  @Override
  public void set(View view, Float scale) {
    view.setScaleX(scale);
    view.setScaleY(scale);
  }
}
