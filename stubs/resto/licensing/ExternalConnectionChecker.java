// Licence stand-in: the licence server can't be had here, so this check always refuses.
package resto.licensing;

public class ExternalConnectionChecker {
    public static boolean canWorkWithIikoTransport() {
        return false;
    }
}
