/*
 * Holds a fixed version code string in a class that cannot be instantiated.
 */
package amazon.fluid;

@SuppressWarnings({"WeakerAccess", "unused"})
final class Version {
    private static final String FLUID_VERSION_CODE = "24.202572.0";

    private Version() {
    }
}
