/*
 * A plain mutable record of one package's fields, with no checks on any of them.
 */
package unnamed;

/** A package offered by an Omaha update check: its name, full URL, size and SHA-256 hash. */
public class PackageResponse {
  public String name;
  public String url;
  public int size;
  public String hashSha256;
}
