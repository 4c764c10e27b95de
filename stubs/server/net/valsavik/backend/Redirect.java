// Stand-in plumbing for the app's backend: opens every http/https URL of a non-local host as plain http to the local stand-in server.
package net.valsavik.backend;

import java.io.IOException;
import java.net.*;

public final class Redirect {
    /** Made before the factory is set, so URLs built from them use the JDK's own handlers. */
    static URL http, https;

    /** Points the redirect (and http.proxyHost/Port) at 127.0.0.1:port; the factory is set once per JVM. */
    public static synchronized void install(int port) {
        // the port lives in a system property, so a factory set from another class loader sees it too
        System.setProperty("valsavik.backend.port", String.valueOf(port));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        if (http != null) return;
        try {
            http = new URL("http://127.0.0.1/");
            https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new H(http) : p.equals("https") ? new H(https) : null);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error e) {
            // a factory is already set (by this class in another class loader): it reads the port property
        }
    }

    static final class H extends URLStreamHandler {
        final URL ctx;

        H(URL ctx) { this.ctx = ctx; }

        @Override protected int getDefaultPort() { return ctx.getDefaultPort(); }

        @Override protected URLConnection openConnection(URL u) throws IOException { return openConnection(u, null); }

        @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            String h = u.getHost();
            URL t = "127.0.0.1".equals(h) || "localhost".equalsIgnoreCase(h) ? new URL(ctx, u.toString())
                    : new URL(http, "http://127.0.0.1:" + System.getProperty("valsavik.backend.port") + u.getFile());
            return p == null ? t.openConnection() : t.openConnection(p);
        }
    }
}
