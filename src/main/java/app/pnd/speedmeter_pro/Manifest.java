/*
 * Holds this package's custom C2D_MESSAGE permission name as a string constant.
 */
package app.pnd.speedmeter_pro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="app.pnd.speedmeter_pro.permission.C2D_MESSAGE";
  }
}
