/*
 * Builds an Apache DefaultHttpClient from the given parameters, so timeouts set there apply to its
 * connections.
 */
package resto.security.ssl.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RestoHttpClientUtil {
    public static HttpClient newDefaultHttpClient(HttpParams params) {
        return new DefaultHttpClient(params);
    }
}
