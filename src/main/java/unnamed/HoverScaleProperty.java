/*
 * A ScaleProperty under a given name, adding nothing of its own.
 */
package unnamed;

/** The scale of a hover indicator, the same in both directions. */
public final class HoverScaleProperty extends ScaleProperty {

  public HoverScaleProperty(String name) {
    super(name);
  }
}
