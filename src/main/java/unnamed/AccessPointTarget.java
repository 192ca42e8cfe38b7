/*
 * Read-only access to a displaced access point and its centre coordinates.
 */
package unnamed;

/** Where the access point displaced from the bar by a drop was: its info and centre. */
public interface AccessPointTarget {
  AccessPointInfo getAccessPointInfo();

  int getX();

  int getY();
}
