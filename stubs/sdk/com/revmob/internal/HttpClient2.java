// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): posts a body with Apache HttpClient.
package com.revmob.internal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpClient2 {
    /** The last request made, for error reports. */
    public HttpPost request;

    public HttpClient2() {
    }

    /** Posts the JSON body; null when the request fails. The JVM's http.proxyHost/http.proxyPort are honoured. */
    public HttpResponse post(String url, String body) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && !proxyHost.isEmpty()) {
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        try {
            request = new HttpPost(url);
            request.setHeader("Content-Type", "application/json");
            if (body != null) {
                request.setEntity(new StringEntity(body, "UTF-8"));
            }
            return new DefaultHttpClient(params).execute(request);
        } catch (IOException | IllegalArgumentException e) {
            ErrorReporter.report(e, request, ErrorType.EXCEPTIONS, url, "post");
            return null;
        }
    }

    /** The entity's text, or null when there is none or it can't be read. */
    public static String readEntity(HttpEntity entity) {
        if (entity == null) {
            return null;
        }
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
