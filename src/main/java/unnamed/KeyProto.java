/*
 * Plain data for one key handed to a gesture decoder: a touch rectangle given by centre and size,
 * plus code, flags, label and repeat flag.
 */
package unnamed;

/** A key of a keyboard layout as a gesture decoder is given it: its touch area, code and label. */
public class KeyProto {
  public float centerX;
  public float centerY;
  public float touchWidth;
  public float touchHeight;
  public int keyCode;
  public int keyFlags;
  public String keyLabel;
  public boolean isRepeatable;
}
