/*
 * Reads the UOC settings from JVM system properties on every call, so values set later with
 * System.setProperty take effect at once.
 */
package resto;

public class RestoProperties {
    public String getUocRegistrationUrl() {
        return System.getProperty("uoc-server-url");
    }

    public int getUocTimeoutMillis() {
        // An absent or non-integer property falls back to 30000 ms, as does the socket timeout
        // below.
        return Integer.getInteger("uoc-timeout-millis", 30000);
    }

    public int getUocSoTimeoutMillis() {
        return Integer.getInteger("uoc-so-timeout-millis", 30000);
    }

    public boolean isTemporaryEnableReplication() {
        return Boolean.getBoolean("temporary-enable-replication");
    }
}
