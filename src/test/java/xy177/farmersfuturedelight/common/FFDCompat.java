// Test stand-in for FFD's compat switches: shipwrecks on.
package xy177.farmersfuturedelight.common;

public class FFDCompat {
    public static boolean shouldGenerateShipwreck() {
        return true;
    }
}
