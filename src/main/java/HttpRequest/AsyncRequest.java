/*
 * Runs one HTTP request per AsyncTask off the main thread and hands the response body to a
 * listener when it completes. The caller sets context, requestType, params and optionally jsonBody
 * or listener, then calls execute with the URL. onPreExecute shows a progress dialog unless the
 * first parameter is named steps, doInBackground picks a request method by requestType, most
 * request methods store the body in the shared response field, and onPostExecute dismisses the
 * dialog and passes that field to the listener. Each networked method builds a fresh client
 * through httpsClient, whose https scheme handshakes through EasySSLSocketFactory and checks the
 * hostname. Static helpers collect or clear step counts kept in shared preferences under date
 * keys, and the bulk motion upload sends them as JSON.
 */
package HttpRequest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import application.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welmelin.EditProfileActivity;

import retrofit.ProgressHUD;

import unnamed.AppHelpers;

/**
 * The request is configured through public fields rather than setters, so any field left unset by
 * the chosen constructor must be assigned before execute is called.
 */
public class AsyncRequest extends AsyncTask<String, Integer, String> {


    /**
     * Name of the first form parameter, captured in onPreExecute; the value steps turns off both
     * the dialog and the completion callback.
     */
    public String paramName;
    public OnAsyncRequestComplete listener;
    public int requestType;

    public Context context;
    /**
     * Holds the last response entity's stream only so it can be closed after the body has been
     * read into response.
     */
    public InputStream responseStream;

    public ProgressHUD progressHUD;

    /**
     * Form parameters; onPreExecute calls size() on them, so they must be non-null before execute,
     * even if empty.
     */
    @Nullable
    public List<NameValuePair> params = null;
    /**
     * When set, this JSON replaces the form body in post and becomes the whole body in put.
     */
    public JSONObject jsonBody;

    @Nullable
    public String response = null;


    /*
        calling Activity has to conform to interface
     */
    public interface OnAsyncRequestComplete {
        /**
         * Called on the main thread with the body text, or with null when the request failed or no
         * body was read.
         */
        void asyncResponse(String response);
    }

    // constructor

    public AsyncRequest(@NonNull Activity context, OnAsyncRequestComplete listener, int requestType, List<NameValuePair> params) {

        // The context is an Activity here because stopProgress and onPreExecute cast it to
        // Activity to check isFinishing.
        this.context = context;
        this.requestType = requestType;
        this.params = params;
        this.listener = listener;

    }


    /**
     * No listener is set, so for any request whose first parameter is not steps, listener must be
     * assigned before the task completes, or the callback has nothing to call.
     */
    public AsyncRequest(@NonNull Context context, int requestType, List<NameValuePair> params) {
        this.context = context;
        this.requestType = requestType;
        this.params = params;
    }

    /**
     * Only the context is set; requestType keeps its default of 0, which doInBackground maps to no
     * request, so the fields must be filled in before execute.
     */
    public AsyncRequest(Context context) {

        this.context = context;

    }

    // Progress dialog

    public void startProgress() {
        // Keeps the dialog in progressHUD so stopProgress can dismiss that same instance later.
        progressHUD = ProgressHUD.show(context, null, true, false, null);
    }


    /**
     * Skips dismissal once the Activity is finishing, and also when no dialog was ever shown, for
     * example on a steps upload.
     */
    public void stopProgress() {
        boolean isActive = !((Activity) context).isFinishing();
        if (isActive) {
            if (progressHUD != null && progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
        }
    }

    // Rules of AsyncTask
    @Override
    public void onPreExecute() {

        // Only the first parameter's name is inspected, so a steps entry placed anywhere else
        // still gets a dialog; an empty list always shows one.
        if (params.size() > 0) {
            paramName = params.get(0).getName();
            // No progress dialog for step uploads

            if (!paramName.equals("steps")) {
                boolean isActive = !((Activity) context).isFinishing();
                if (isActive) {
                    startProgress();
                }
            }

        } else {

            boolean isActive = !((Activity) context).isFinishing();
            if (isActive) {
                startProgress();
            }

        }
    }


    /**
     * Only urls[0] is used and any further URLs are ignored. For example, requestType 2 sends a
     * form or JSON POST, 14 uploads stored step counts, and any unmapped value such as 0 or 7
     * returns null without touching the network.
     */
    @Nullable
    @Override
    public String doInBackground(String... urls) {


        String urlToProcess = urls[0].toString();

        if (requestType == 2) {

            return post(urlToProcess);
        } else if (requestType == 5) {
            return postBulkSteps(urlToProcess);
        } else if (requestType == 14) {
            return postBulkStepsMotion(urlToProcess);
        } else if (requestType == 1) {
            return get(urlToProcess);
        } else if (requestType == 3) {
            return delete(urlToProcess);
        } else if (requestType == 4) {
            return put(urlToProcess);
        } else if (requestType == 6) {
            return putEditProfile(urlToProcess);
        } else {

            return null;
        }


    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }


    /**
     * The listener receives the response field rather than the result argument; the two match for
     * get, post, put, putEditProfile and postBulkStepsMotion, but delete returns a single space
     * while leaving response untouched.
     */
    @Override
    public void onPostExecute(String result) {

        // No progress dialog and no callback for step uploads

        if (paramName != null) {
            if (!paramName.equals("steps")) {

                stopProgress();
                listener.asyncResponse(response);

            }
        } else {

            stopProgress();
            listener.asyncResponse(response);

        }


    }

    /**
     * Unlike onPostExecute, this always dismisses and calls back, even for steps uploads, so
     * listener must be non-null on cancellation too.
     */
    @Override
    public void onCancelled(String result) {

        stopProgress();
        listener.asyncResponse(result);
    }

    // Methods :( http,https )
    @Nullable
    private String get(final String url) {


        // The auth token is only sent when it is non-empty, and the 30000 ms timeout (30 seconds)
        // covers connecting only, not reading. Any exception is caught, so the method returns
        // whatever response already holds, null if the body was never read.
        try {

            DefaultHttpClient client = httpsClient();
            HttpGet get = new HttpGet(url);

            get.setHeader("Accept", "application/json");

            if (!MyApplication.getInstance().getAuthToken().equals("")) {
                get.setHeader("Authorization", MyApplication.getInstance().getAuthToken());
            }

            HttpConnectionParams.setConnectionTimeout(get.getParams(), 30000);

            HttpResponse httpResponse = client.execute(get);

            HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity);

            responseStream = entity.getContent();

            responseStream.close();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * The form entity is attached first and a later setEntity replaces it whenever jsonBody is
     * present, so only one of the two bodies is ever sent. Exceptions are swallowed and the
     * current response value is returned.
     */
    @Nullable
    private String post(final String url) {


        try {
            DefaultHttpClient client = httpsClient();
            HttpPost post = new HttpPost(url);
            HttpConnectionParams.setConnectionTimeout(post.getParams(), 30000);

            // This bit handles other headers such as Autharisations in Profile activity

            post.setHeader("Accept", "application/json");
            String auth = MyApplication.getInstance().getAuthToken();
            if (!auth.equals("")) {
                post.setHeader("Authorization", auth);
            }

            // END headers for Profile

            post.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF8");
            post.setEntity(new UrlEncodedFormEntity(params));

            // Check if we sending bundled raw data
            if (jsonBody != null) {
                String jsonText = jsonBody.toString();
                StringEntity se = new StringEntity(jsonText, "UTF-8");
                post.setEntity(se);
            }


            HttpResponse httpResponse = client.execute(post);
            final HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity);

            responseStream = entity.getContent();

            responseStream.close();

        } catch (ClientProtocolException e) {

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return response;
    }


    /**
     * Joins the body's lines with the line breaks removed and returns null if reading fails; it
     * builds no connection of its own.
     */
    @Nullable
    private String stringifyResponse(@NonNull HttpResponse response) {

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            StringBuffer result = new StringBuffer("");

            String line = "";

            while ((line = rd.readLine()) != null) {
                result.append(line);
            }

            rd.close();

            return result.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * The response entity is fetched but never read, and the return value is a single space
     * whether the call succeeds or fails.
     */
    @NonNull
    public String delete(final String url) {


        try {
            DefaultHttpClient client = httpsClient();

            HttpDelete delete = new HttpDelete(url);

            if (!MyApplication.getInstance().getAuthToken().equals("")) {
                delete.setHeader("Authorization", MyApplication.getInstance().getAuthToken());
            }

            HttpResponse httpResponse = client.execute(delete);

            httpResponse.getEntity();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }

        return " ";
    }

    /**
     * Decides nothing itself: every check is forwarded to the first trust manager that the
     * platform's TrustManagerFactory produces for the given key store.
     */
    public class EasyX509TrustManager implements X509TrustManager {

        /**
         * Set once by the constructor; the constructor throws rather than leave it null.
         */
        @Nullable
        public X509TrustManager standardTrustManager = null;

        /**
         * Constructor for EasyX509TrustManager.
         */
        public EasyX509TrustManager(KeyStore keystore)
                throws NoSuchAlgorithmException, KeyStoreException {
            super();
            // With a null key store, as passed by EasySSLSocketFactory, the factory is initialised
            // from the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keystore);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            if (trustmanagers.length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            this.standardTrustManager = (X509TrustManager) trustmanagers[0];
        }

        /**
         * @see X509TrustManager#checkClientTrusted(X509Certificate[],String authType)
         */
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            standardTrustManager.checkClientTrusted(certificates, authType);
        }

        /**
         * @see X509TrustManager#checkServerTrusted(X509Certificate[],String authType)
         */
        public void checkServerTrusted(
                @Nullable X509Certificate[] certificates,
                String authType) throws CertificateException {
            // Throws CertificateException when the delegate rejects the server's chain, which
            // aborts the TLS handshake.
            standardTrustManager.checkServerTrusted(certificates, authType);
        }

        /**
         * @see X509TrustManager#getAcceptedIssuers()
         */
        public X509Certificate[] getAcceptedIssuers() {
            return this.standardTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * A new registry, parameter set and single-connection manager are built on every call, so
     * connections are never shared between requests.
     */
    @NonNull
    public DefaultHttpClient httpsClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // Every https URL on any port is opened through EasySSLSocketFactory; 443 is only the
        // default when the URL gives no port.
        registry.register(new Scheme("https", new EasySSLSocketFactory(), 443));

        final HttpParams params = new BasicHttpParams();
        int POOL_SIZE = 30;

        params.setParameter("http.conn-manager.max-total", POOL_SIZE);
        params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(POOL_SIZE));
        // Turning off expect-continue makes the client send request bodies at once instead of
        // waiting for a 100 Continue reply.
        params.setParameter("http.protocol.expect-continue", false);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SingleClientConnManager ccm = new SingleClientConnManager(params,
                registry);

        return new DefaultHttpClient(ccm, params);
    }

    /**
     * Creates TLS sockets from a lazily built SSLContext and verifies the hostname itself after
     * every handshake, for both fresh and layered sockets.
     */
    public class EasySSLSocketFactory implements LayeredSocketFactory {

        /**
         * Cached after first use, so each factory instance initialises TLS once.
         */
        @Nullable
        public SSLContext sslcontext = null;

        /**
         * Any failure, such as an unavailable TLS algorithm or no trust manager, is rethrown as an
         * IOException that keeps only the message.
         */
        private SSLContext createEasySSLContext() throws IOException {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new EasyX509TrustManager(
                        null)}, null);

                return context;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Lazy creation is unsynchronised; two threads racing here could each build a context, and
         * the last write wins.
         */
        @Nullable
        public SSLContext getSSLContext() throws IOException {
            if (this.sslcontext == null) {
                this.sslcontext = createEasySSLContext();
            }
            return this.sslcontext;
        }

        /**
         * Returns a connected socket that has already completed the handshake and passed hostname
         * verification, or throws.
         */
        @Override
        @Nullable
        public Socket connectSocket(
                @Nullable Socket socket,
                String host, int port,
                @Nullable InetAddress localAddress, int localPort,
                HttpParams params)
                throws IOException, UnknownHostException,
                ConnectTimeoutException {

            final int connTimeout = HttpConnectionParams
                    .getConnectionTimeout(params);
            final int soTimeout = HttpConnectionParams.getSoTimeout(params);
            final InetSocketAddress remoteAddress = new InetSocketAddress(host,
                    port);
            // The cast assumes any socket handed in came from this factory's createSocket.
            SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket
                    : createSocket());

            // Binding happens only when a local address or a positive local port was requested; a
            // negative port is turned into 0, which lets the system choose.
            if ((localAddress != null) || (localPort > 0)) {

                if (localPort < 0) {
                    localPort = 0;
                }
                InetSocketAddress isa = new InetSocketAddress(localAddress,
                        localPort);

                sslsock.bind(isa);
            }

            // A connection timeout of 0 from the params means wait indefinitely.
            sslsock.connect(remoteAddress, connTimeout);
            sslsock.setSoTimeout(soTimeout);
            // Runs after the read timeout is set, so a stalled handshake is bounded by that
            // timeout.
            verifyHostname(sslsock, host);
            return sslsock;
        }

        /**
         * Forces the handshake so the session's peer certificate exists, then checks it against
         * host with the platform's default HttpsURLConnection verifier; on a mismatch the socket
         * is closed before the exception is thrown.
         */
        private void verifyHostname(SSLSocket sslsock, String host) throws IOException {
            sslsock.startHandshake();
            SSLSession session = sslsock.getSession();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
                sslsock.close();
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
        }

        /**
         * Reports every socket as secure without inspecting it.
         */
        @Override
        public boolean isSecure(Socket socket) throws IllegalArgumentException {
            return true;
        }

        /**
         * @see SocketFactory#createSocket()
         */
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket; connectSocket later connects it and verifies it.
            return getSSLContext().getSocketFactory().createSocket();
        }

        /**
         * Wraps an already connected socket, for example one tunnelled through a proxy, in TLS and
         * verifies the hostname before returning it.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {

            SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            verifyHostname(sslsock, host);
            return sslsock;
        }

        /**
         * All instances compare equal, and hashCode below returns one shared value, so equals and
         * hashCode stay consistent.
         */
        @Override
        public boolean equals(@Nullable Object obj) {

            return ((obj != null) && obj.getClass().equals(
                    EasySSLSocketFactory.class));
        }

        @Override
        public int hashCode() {
            return EasySSLSocketFactory.class.hashCode();
        }
    }
    /**
     * Deletes every stored day's step count except today's, keeping unrelated preference keys
     * intact.
     */
    public static void killBulkParameters() {
        // Remove the stored steps of previous days
        String dateString = AppHelpers.formatCurrentDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        for (final String key : MyApplication.preferences.getAll().keySet()) {
            if (key.equalsIgnoreCase(dateString)) {
            } else if (key.matches("^20\\d\\d-\\d\\d-\\d\\d")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Builds an object of the form {"steplist":[{"steps":"N","start_time":"yyyy-MM-dd"}, ...]}
     * from every date key except today's, in the order that getAll's map yields them.
     */
    public static String getBulkParameters() {
        // Collect the stored steps of previous days for upload
        String dateString = AppHelpers.formatCurrentDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));
        JSONObject main= new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject object =null;
        try {
            for (final String key : MyApplication.preferences.getAll().keySet()) {

                if (key.equalsIgnoreCase(dateString)) {

                } else if (key.matches("^20\\d\\d-\\d\\d-\\d\\d")) {
                    object = new JSONObject();
                    // The long count is stored as a string, so a stored 1234 becomes "1234"; a
                    // missing value would read as 0.
                    object.put("steps",""+MyApplication.preferences.getLong(key, 0));
                    object.put("start_time",key);
                    array.put(object);
                }

            }
            // If a JSONException occurs, the error is logged and whatever has been built so far is
            // returned, which may be an empty object.
            main.put("steplist",array);

        } catch (JSONException e) {
            Log.e("TAG",e.getLocalizedMessage());
        }
        return main.toString();
    }
    /**
     * The JSON from getBulkParameters replaces the form entity set just before it, so params are
     * never sent. The stored entries are not cleared here; killBulkParameters does that
     * separately.
     */
    @Nullable
    public String postBulkStepsMotion(final String url) {


        try {
            DefaultHttpClient client = httpsClient();
            HttpPost post = new HttpPost(url);
            HttpConnectionParams.setConnectionTimeout(post.getParams(), 30000);

            // This bit handles other headers such as Autharisations in Profile activity

            post.setHeader("Accept", "application/json");
            if (!MyApplication.getInstance().getAuthToken().equals("")) {
                post.setHeader("Authorization", MyApplication.getInstance().getAuthToken());
            }

            post.setHeader("Content-type", "application/json; charset=UTF8");
            post.setEntity(new UrlEncodedFormEntity(params));

            // Send the bundled step data as raw JSON
            StringEntity se = new StringEntity(getBulkParameters(), "UTF-8");
            post.setEntity(se);
            HttpResponse httpResponse = client.execute(post);
            final HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity);
            // Releases the connection's stream once the body has been read into response.
            entity.consumeContent();

        } catch (ClientProtocolException e) {

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();


        }

        return response;
    }

    // Methods :( public post steps

    @Nullable
    public String postBulkSteps(final String url) {

        return response;
    }

    /**
     * Sends no body at all when jsonBody is null; errors are swallowed and the current response
     * value is returned.
     */
    @Nullable
    public String put(final String url) {

        try {
            DefaultHttpClient client = httpsClient();
            HttpPut put = new HttpPut(url);

            HttpConnectionParams.setConnectionTimeout(put.getParams(), 30000);

            put.setHeader("Accept", "application/json");

            put.setHeader("Content-type", "application/json");

            if (!MyApplication.getInstance().getAuthToken().equals("")) {
                put.setHeader("Authorization", MyApplication.getInstance().getAuthToken());
            }

            // Check if we sending bundled raw data
            if (jsonBody != null) {
                String jsonText = jsonBody.toString();
                StringEntity se = new StringEntity(jsonText, "UTF-8");
                put.setEntity(se);
            }

            HttpResponse httpResponse = client.execute(put);
            final HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity);
            responseStream = entity.getContent();

            responseStream.close();

        } catch (ClientProtocolException e) {

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }

        return response;
    }

    /**
     * The body always comes from the static EditProfileActivity.jsonObject, so that object must be
     * set before this request type runs; if it is null, the resulting exception is caught and
     * response is returned unchanged.
     */
    @Nullable
    public String putEditProfile(final String url) {

        try {
            DefaultHttpClient client = httpsClient();
            HttpPut put = new HttpPut(url);

            HttpConnectionParams.setConnectionTimeout(put.getParams(), 30000);

            put.setHeader("Accept", "application/json");

            put.setHeader("Content-type", "application/json");

            if (!MyApplication.getInstance().getAuthToken().equals("")) {
                put.setHeader("Authorization", MyApplication.getInstance().getAuthToken());
            }
            {
                // Serialised at send time, so changes made to the object after execute but before
                // this line are included.
                String jsonText = EditProfileActivity.jsonObject.toString();
                StringEntity se = new StringEntity(jsonText, "UTF-8");
                put.setEntity(se);
            }

            HttpResponse httpResponse = client.execute(put);
            final HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity);
            responseStream = entity.getContent();

            responseStream.close();

        } catch (ClientProtocolException e) {

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }

        return response;
    }


}
