/*
 * Replacement of httpclient 4.5's SchemeRegistryFactory (the default schemes of DefaultHttpClient),
 * for the library mix on this class path: the platform (android-all, as on a device) keeps its own
 * org.apache.http.conn.ssl.SSLSocketFactory, which implements the old LayeredSocketFactory and not
 * httpclient 4.5's SchemeSocketFactory, and it wins over the jar's copy. httpclient's own class
 * registers it as a SchemeSocketFactory and fails (IncompatibleClassChangeError); this one
 * registers the platform's factories through the Scheme constructor that takes the old interfaces,
 * as the platform's own HttpClient did. Same package, name and members as httpclient's.
 */
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

@Deprecated
public final class SchemeRegistryFactory {

    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}
