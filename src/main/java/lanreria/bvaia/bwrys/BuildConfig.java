package lanreria.bvaia.bwrys;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
