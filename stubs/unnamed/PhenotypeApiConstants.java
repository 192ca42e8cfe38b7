package unnamed;

/** Stand-in for the name under which the Phenotype API is added to a Play services client. */
public final class PhenotypeApiConstants {
  public static final String DEFAULT_SCOPE = "Phenotype.API";

  private PhenotypeApiConstants() {}
}
