/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android's own library
 * org.apache.http.legacy holds and android-all lacks. It hands each request to Apache
 * HttpClient 4.5 (org.apache.httpcomponents:httpclient), whose parameters (such as
 * ConnRoutePNames.DEFAULT_PROXY) it honours.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/** An HTTP client that names its user agent and can be used from several threads. */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private final DefaultHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        // Unlike the platform's AndroidHttpClient, no connection or socket timeouts are set here,
        // so a stalled request can wait without limit.
        mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public HttpParams getParams() {
        return mClient.getParams();
    }

    public ClientConnectionManager getConnectionManager() {
        return mClient.getConnectionManager();
    }

    /** Closes the pooled connections; the client can't be used after that. */
    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
