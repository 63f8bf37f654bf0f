/*
 * Builds one HTTP call to the API and runs it synchronously with the platform's Apache HttpClient.
 * A Builder collects the path, method, body, response format and extra headers, and build() adds
 * the Basic auth token and base URL. The private constructor turns these into one stored
 * HttpRequestBase with default headers, gzipping any POST or PUT body. execute() then creates a
 * fresh client with the hostname injection for https, sets timeouts and proxy, and sends the
 * stored request. It copies status, headers and a possibly gunzipped body into a Response, mapping
 * transport failures to negative status codes.
 */
package se.talrimex.one.net;

import android.net.Proxy;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.constants.Constants;
import se.talrimex.one.net.workaround.CompatSSLSocketFactory;
import se.talrimex.one.utils.Stopwatch;
import se.talrimex.one.v2.Injection;

/**
 * This class builds and executes requests to our api.
 */
public class Request {

    /**
     * Negative values so they never collide with a real HTTP status (100 to 599); execute() stores
     * them as the Response status code, where isStatusOk() treats them as failures.
     */
    public static final int CLIENT_PROTOCOL_EXCEPTION = -1;
    public static final int IO_EXCEPTION = -2;

    /**
     * Created once by the constructor with URL, headers and body, then sent by each execute()
     * call.
     */
    private HttpRequestBase mApiRequest;

    /**
     * The builder to create
     * {@link Request}s to external services.
     * 
     *
     */

    public static class Builder {
        /**
         * Filled by build() rather than by a setter, so it stays null until a build method runs.
         */
        protected String authToken;
        protected String baseUrl;
        /**
         * false sends Accept: application/json, true asks for application/xml; the request body is
         * labelled JSON either way.
         */
        protected boolean useXML = false;
        protected String username = null;
        protected String password = null;
        /**
         * Sent as the x-version header on both versioncheck and signed-in requests.
         */
        protected String version = Constants.getApiXVersion();
        /**
         * Must be set before build(): the constructor appends it to the base URL and calls
         * contains() on it, so null throws NullPointerException.
         */
        protected String path = null;
        /**
         * Defaults to GET; a null type makes the constructor's switch throw NullPointerException.
         */
        protected RequestType type = RequestType.GET;
        /**
         * Only POST and PUT use it, gzipped as the body; GET and DELETE ignore it.
         */
        protected String postData = null;
        /**
         * Created lazily by addHeader; null means no extra headers.
         */
        protected ArrayList<NameValuePair> extraHeaders;

        public void setPassword(String password) {
            // trim() means a null argument throws NullPointerException here rather than at build
            // time.
            this.password = password.trim();

        }

        public String getVersion() {
            return version;
        }

        public void setUsername(String username) {
            // As with the password, trimming makes a null argument throw immediately.
            this.username = username.trim();
        }

        public void setPostData(String postData) {
            this.postData = postData;
        }

        public void setResponseTypeXml() {
            this.useXML = true;
        }

        public void setResponseTypeJson() {
            this.useXML = false;
        }

        public void setPath(String path) {
            // Leading and trailing spaces are removed, so " items " and "items" give the same URL.
            this.path = path.trim();
        }

        public String getPath() {
            return path;
        }

        public void setRequestType(RequestType type) {
            this.type = type;
        }

        /**
         * Name and value are trimmed each time they are read, not when stored, so addHeader(" X-Id
         * ", " 7 ") is sent as "X-Id: 7"; a null name or value only throws later, when the
         * constructor reads it.
         */
        public void addHeader(final String name, final String value) {
            if (extraHeaders == null) {
                extraHeaders = new ArrayList<NameValuePair>();
            }
            extraHeaders.add(new NameValuePair() {

                @Override
                public String getValue() {
                    return value.trim();
                }

                @Override
                public String getName() {
                    return name.trim();
                }
            });
        }

        /**
         * The final URL is the base URL followed directly by the path with no separator inserted,
         * e.g. base "a/" and path "items" give "a/items".
         */
        public Request build() {
            authToken = createAuthToken(username, password);
            baseUrl = Constants.getBaseUrl();
            return new Request(this);
        }

        /**
         * Same as build() but with a base URL supplied by the caller instead of the one from
         * Constants.
         */
        public Request build(String baseUrl) {
            authToken = createAuthToken(username, password);
            this.baseUrl = baseUrl;
            return new Request(this);
        }

        /**
         * The token is Base64 of Constants' API username and API password joined by a colon;
         * NO_WRAP keeps it on one line so it fits in a single header value. UTF-8 support is
         * mandatory on the platform, so the null result of the catch branch is not expected in
         * practice.
         */
        private String createAuthToken(String username, String password) {
            String authTokenBase64Encoded = null;
            try {
                authTokenBase64Encoded = Base64.encodeToString(
                        (Constants.getApiUsername() + ":" +
                                Constants.getApiPassword()).getBytes("UTF-8"),
                        Base64.NO_WRAP);
                Log.i("SampleApp", "Auth token created");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return authTokenBase64Encoded;
        }
    }

    /**
     * Method-specific setup runs first, then default headers, then extra headers, so extra headers
     * are added on top of the defaults.
     */
    private Request(Builder builder) {
        String auth_token = builder.authToken;
        String baseUrl = builder.baseUrl;

        switch (builder.type) {

            case POST:
                mApiRequest = new HttpPost(baseUrl + builder.path);
                if (builder.postData != null) {
                    // The body is gzipped, so Content-Encoding tells the server to inflate it;
                    // Content-Type stays JSON regardless of useXML, which only changes Accept.
                    mApiRequest.addHeader("Content-Encoding", "gzip");
                    mApiRequest.setHeader("Content-Type", "application/json");
                    ByteArrayEntity postDataToBytes = new ByteArrayEntity(
                            gzipPostData(builder.postData));
                    ((HttpPost) mApiRequest).setEntity(postDataToBytes);
                }
                break;

            case GET:
                mApiRequest = new HttpGet(baseUrl + builder.path);
                break;

            case DELETE:
                mApiRequest = new HttpDelete(baseUrl + builder.path);
                break;

            case PUT:
                mApiRequest = new HttpPut(baseUrl + builder.path);
                if (builder.postData != null) {
                    mApiRequest.addHeader("Content-Encoding", "gzip");
                    mApiRequest.setHeader("Content-Type", "application/json");
                    ByteArrayEntity postDataToBytes = new ByteArrayEntity(
                            gzipPostData(builder.postData));
                    ((HttpPut) mApiRequest).setEntity(postDataToBytes);
                }
                break;
        }

        // Default headers
        if (builder.path.contains("versioncheck")) {
            // Paths containing "versioncheck" get only format, version, encoding and language
            // headers: no authentication service call, no token, jwt or Authorization header.
            mApiRequest.addHeader("Accept", (builder.useXML) ? "application/xml" :
                    "application/json");
            mApiRequest.addHeader("x-version", String.valueOf(builder.version));
            mApiRequest.addHeader("Accept-Encoding", "gzip");
            // Only "sv" or "en" is sent: a device language of "sv" gives sv, anything else, such
            // as "de", gives en.
            mApiRequest.addHeader(
                    "Accept-Language",
                    (Locale.getDefault().getLanguage().toLowerCase()
                            .equals("sv") ? "sv" : "en"));
        }
        else {
            // Reads the signed-in data from the injected authentication service; its access token
            // and JWT become the token and jwt headers.
            AuthenticationService.SignedInData data = Injection.provideAuthenticationService().getSignedInData();
            mApiRequest.addHeader("clientID", "your-client-id");
            mApiRequest.addHeader("token", data.getAccessToken());
            mApiRequest.addHeader("jwt", data.getJwt());
            mApiRequest.addHeader("Accept", (builder.useXML) ? "application/xml" :
                    "application/json");
                // auth_token was computed by createAuthToken when build ran.
                mApiRequest.addHeader("Authorization", "Basic " + auth_token);
                mApiRequest.addHeader("x-version", String.valueOf(builder.version));
                mApiRequest.addHeader("Accept-Encoding", "gzip");
                mApiRequest.addHeader(
                        "Accept-Language",
                        (Locale.getDefault().getLanguage().toLowerCase()
                                .equals("sv") ? "sv" : "en"));
        }
        // Add headers if any were specified
        if (builder.extraHeaders != null) {
            // addHeader appends rather than replaces, so an extra header repeating a default name
            // such as Accept produces a second header line.
            for (NameValuePair h : builder.extraHeaders) {
                mApiRequest.addHeader(h.getName(), h.getValue());
            }
        }
    }

    /**
     * This method executes a http-request and returns the result as a
     * {@link Response} object
     * 
     * @return Response A representation of the response from the server
     */
    public Response execute() {

        HttpClient httpClient = null;

        // Started before the client is created, so the recorded time covers client setup, the
        // network call and reading the body.
        Stopwatch sw = new Stopwatch();
        Response response = new Response();
        // Recorded first so that failed calls still report which URL they targeted.
        response.setEndpoint(mApiRequest.getURI().toString());

        try {

            // A new client for every call; its connection manager is shut down in the finally
            // block.
            httpClient = getHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            // Disables Expect: 100-continue so a POST or PUT body is sent without waiting for an
            // interim reply.
            HttpProtocolParams.setUseExpectContinue(httpParameters, false);
            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // Proxy
            if (Proxy.getDefaultHost() != null && Proxy.getDefaultPort() > 0) {
                // The system proxy is applied only when both a host and a positive port are
                // configured.
                HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
                        Proxy.getDefaultPort());
                ConnRouteParams.setDefaultProxy(httpClient.getParams(), proxy);
            }

            // Blocks until the response arrives, so this must run off the main thread;
            // AsyncRequestTask calls it from doInBackground.
            HttpResponse httpResponse = httpClient.execute(mApiRequest);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

            // Adding headers
            for (Header h : httpResponse.getAllHeaders()) {
                // Copied in arrival order into Response's parallel name and value lists.
                response.addResponseHeader(h.getName(), h.getValue());
            }

            // Check if the content is zipped
            Header contentEncoding = httpResponse
                    .getFirstHeader("Content-Encoding");

            // Get the entity and if not empty, write it to "message"
            HttpEntity entity = httpResponse.getEntity();

            response.setHttpStatusCode(httpResponse.getStatusLine()
                    .getStatusCode());

            response.setHttpReasonPhrase(httpResponse.getStatusLine()
                    .getReasonPhrase());

            // A 204 has no body, so message stays null and containsData() returns false.
            if (response.getHttpStatusCode() != 204) {
                response.setMessage(getMessage(entity, contentEncoding));
            }
        }
        catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it has to be caught first
            // to get its own -1 code.
            response.setHttpStatusCode(CLIENT_PROTOCOL_EXCEPTION);

        }
        catch (IOException e) {
            response.setHttpStatusCode(IO_EXCEPTION);

        }
        finally {
            if (httpClient != null) {
                // Releases the connection even when reading fails; the body has already been read
                // into a String by then, so nothing is lost.
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Also reached after the two caught exceptions, so failures carry a response time too;
        // other exceptions, such as an IllegalStateException from getMessage, propagate after the
        // finally block runs.
        response.setResponseTime(sw.elapsedTimeInMillis());
        return response;

    }

    /**
     * Reads the response body as a string, unzipping it if the
     * content encoding is gzip.
     * 
     * @throws IllegalStateException
     * @throws IOException
     */
    private String getMessage(HttpEntity entity, Header contentEncoding)
            throws IllegalStateException, IOException {
        String message = "";
        // The check ignores case, so "GZIP" also triggers decompression; a missing
        // Content-Encoding header goes to EntityUtils.
        if (contentEncoding != null
                && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            // If zipped, then read the zipped data, and write it to "message"
            GZIPInputStream gis = new GZIPInputStream(entity.getContent());
            InputStreamReader reader = new InputStreamReader(gis, "UTF-8");
            StringBuilder sb = new StringBuilder();
            BufferedReader buf = new BufferedReader(reader);
            // Reads up to 4096 characters at a time until read returns -1; a 10000-character body
            // takes reads of 4096, 4096 and 1808.
            char[] chunk = new char[4096];
            int read;
            while ((read = buf.read(chunk)) != -1) {
                sb.append(chunk, 0, read);
            }
            message = sb.toString();
        }
        else {
            // EntityUtils decodes using the charset the entity declares.
            message = EntityUtils.toString(entity);
        }
        return message;
    }

    /**
     * Gzip the outgoing message
     */
    private byte[] gzipPostData(final String message) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Wrap our stream with GZIP compression
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            // The string is encoded as UTF-8 before compression.
            gzip.write(message.getBytes("UTF-8"));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (gzip != null) {
                try {
                    // close() writes the gzip trailer, so toByteArray() must come after it or the
                    // server would get a truncated stream.
                    gzip.close();
                }
                catch (IOException ignore) {
                }
            }
        }
        // If writing failed, whatever bytes had reached bos are returned, possibly an incomplete
        // gzip stream.
        return bos.toByteArray();
    }

    /**
     * Creates the http client with the https socket workaround registered
     * 
     * @return HttpClient
     */
    public HttpClient getHttpClient() {
        // Starts with empty params; execute() then sets timeouts and proxy on this client's
        // params.
        HttpParams httpParams = new BasicHttpParams();
        DefaultHttpClient c = new DefaultHttpClient(httpParams);
        // Replaces the https scheme in this client's registry with the hostname-injecting factory.
        workAroundReverseDnsBugInHoneycombAndEarlier(c);
        return c;
    }

    /**
     * Below Lollipop the default Apache factory is returned; from Lollipop on, a TLS SSLContext
     * with default key and trust managers (the three nulls) is wrapped in CompatSSLSocketFactory
     * and passed to an SSLSocketFactory constructor found by reflection. Each failure is only
     * printed, so a null from an earlier step makes a later step throw or the method return null.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return SSLSocketFactory.getSocketFactory();
        }
        else {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                sslContext.init(null, null, null);
            }
            catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Class<?> clazz = null;
            try {
                clazz = Class.forName("org.apache.http.conn.ssl.SSLSocketFactory");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The factory is created through the fifth public constructor
            Constructor<?>[] constructors = clazz.getConstructors();
            Constructor<?> constructor = constructors[4];
            SSLSocketFactory factory = null;
            try {
                factory = (SSLSocketFactory) constructor.newInstance(new CompatSSLSocketFactory(sslContext.getSocketFactory()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return factory;
        }
    }

    /**
     * The anonymous factory delegates every call to the default Apache SSLSocketFactory and only
     * adds the hostname injection in the layered createSocket.
     */
    private void workAroundReverseDnsBugInHoneycombAndEarlier(HttpClient client) {
        // Sets the host name on the socket's address before the SSL socket
        // is layered on top, so no reverse DNS lookup is needed
        LayeredSocketFactory layeredFactory = new LayeredSocketFactory() {
            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

            @Override
            public Socket createSocket() throws IOException {
                return delegate.createSocket();
            }

            @Override
            public Socket connectSocket(Socket sock, String host, int port,
                                        InetAddress localAddress, int localPort, HttpParams params)
                    throws IOException {
                return delegate.connectSocket(sock, host, port, localAddress,
                        localPort, params);
            }

            @Override
            public boolean isSecure(Socket sock) throws IllegalArgumentException {
                return delegate.isSecure(sock);
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port,
                                       boolean autoClose) throws IOException {

                // Runs before delegate.createSocket, which starts the TLS layer on the already
                // connected plain socket.
                injectHostname(socket, host);

                return delegate.createSocket(socket, host, port, autoClose);
            }

            private void injectHostname(Socket socket, String host) {
                try {
                    // Reflection on InetAddress's private hostName field; any failure is
                    // swallowed, so the socket is still layered, just without the injected name.
                    Field addressField = InetAddress.class
                            .getDeclaredField("hostName");
                    addressField.setAccessible(true);
                    addressField.set(socket.getInetAddress(), host);
                }
                catch (Exception ignored) {
                }
            }
        };

        // Port 443 is the default used when an https URL names no port.
        client.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", layeredFactory, 443));
    }

    /**
     * Builds a client with a ThreadSafeClientConnManager, so one instance can serve several
     * threads, HTTP/1.1, a UTF-8 content charset and http/https on ports 80/443; any exception
     * during setup falls back to a DefaultHttpClient with default settings.
     */
    public HttpClient getWorkaroundHttpClient() {

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        }
        catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

}
