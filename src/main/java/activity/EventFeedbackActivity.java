/*
 * Walks the user through the first event's feedback questions one at a time and posts the
 * collected answers as a single JSON array. onCreate parses the intent's array, moves an
 * option-less question to the end with rearrangeQuestionsArray, and shows question 0 through
 * updateQuestionAndOptions, which sets questionPk, options, selectedReply and freeTextMode.
 * Clicking an option fills selectedReply. Next appends an answer built from eventPk, questionPk
 * and selectedReply and advances questionIndex, while Previous steps back and removes the matching
 * answer. On Submit the final answer is appended, requestBody is serialized, and
 * AsyncBackGroundTask posts it with the client from httpsClient before opening MainActivity.
 */
package activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import application.MyApplication;

import com.evvario.ihp.R;

import constants.Constants;

import dashboard.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerPNames;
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
import org.json.JSONObject;

import utils.BaseActivity;

public class EventFeedbackActivity extends BaseActivity {

    public TextView questionView;
    public ListView optionList;
    public TextView nextButton;
    public TextView previousButton;
    public TextView titleView;
    public OptionListViewAdapter optionAdapter;
    /**
     * Zero-based position in questions of the question on screen; the number indicator highlights
     * this same position.
     */
    public int questionIndex = 0;
    /**
     * pk of the question on screen, set by updateQuestionAndOptions and copied into each answer
     * object.
     */
    public String questionPk = "";
    /**
     * Empty means nothing is chosen yet and blocks Next; otherwise it holds the clicked option's
     * text or the placeholder used for free-text questions.
     */
    public String selectedReply = "";

    /**
     * Options of the current question; a clicked list position is looked up in this array to get
     * the reply text.
     */
    public JSONArray options;
    public JSONArray questions;
    public JSONObject answerObject;
    /**
     * Answer objects in question order, each with event, question and reply keys; the whole array
     * becomes requestBody on Submit.
     */
    public JSONArray answers;
    public JSONArray feedbackArray;

    public String eventPk = "";

    // Event Feedback API
    // For Network Call
    @Nullable
    public String responseBody = null;
    public InputStream is;
    public Dialog progressDialog;
    /**
     * Set by the Submit handler just before the task starts; callEventFeedBackApi sends it as the
     * POST body.
     */
    public String requestBody;
    /**
     * HTTP status of the POST; it stays 0 if the request throws before a response arrives, and
     * finishAfterSubmit compares it with 201.
     */
    public int statusCode;

    public TextView numberIndicator;

    /**
     * Set when an option-less question is shown; Submit then takes the reply text from
     * generalFeedback instead of selectedReply.
     */
    public boolean  freeTextMode = false;

    public EditText generalFeedback;

    public LinearLayout indicatorLayout ;

    /**
     * Rebuilds the row of numbered circles on every call, so it is called again each time
     * questionIndex changes. For count 3 and index 1 it adds circles labelled 1, 2 and 3, with
     * only 2 on the pink background.
     */
    public void addQuestionNumberIndicator(int count, int currentQuestionIndex){

        // Clearing first keeps repeated calls from stacking duplicate rows.
        indicatorLayout.removeAllViews();

        for(int i=0; i< count; i++){

            numberIndicator = new TextView(getApplicationContext());
            numberIndicator.setText(String.valueOf(i+1));
            numberIndicator.setGravity(Gravity.CENTER);

            if(i == currentQuestionIndex) {
                numberIndicator.setBackgroundResource(R.drawable.pink_circle);
            }else{

                numberIndicator.setBackgroundResource(R.drawable.black_circle);

            }
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels: 40 left, 20 top, 15 bottom.
            layoutParams.setMargins(40, 20,0,15);
            numberIndicator.setLayoutParams(layoutParams);

            // getLayoutParams returns the object just set, so these assignments replace
            // WRAP_CONTENT with a fixed 70 by 70 pixel square.
            numberIndicator.getLayoutParams().height = 70;
            numberIndicator.getLayoutParams().width = 70;

            indicatorLayout.addView(numberIndicator);

        }
    }

    /**
     * POSTs requestBody as JSON to url, stores the body text and status code in fields, and
     * returns the body. If any exception is caught, it returns whatever responseBody already held,
     * which is null before the first successful call, and statusCode keeps its earlier value.
     */
    @Nullable
    public String callEventFeedBackApi(String url){
        try{

            DefaultHttpClient client = httpsClient();


            org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);


            // The 30 000 ms connect timeout is set on this request's own params rather than on the
            // client.
            HttpConnectionParams.setConnectionTimeout(post.getParams(), 30000);
            post.setHeader("Accept", "application/json");


            String token = MyApplication.getInstance().getAuthToken();
            // An empty token sends no Authorization header; otherwise the token is used as the
            // whole header value, with no scheme prefix added here.
            if(!token.equals("")){
                post.setHeader("Authorization", token);
            }

            post.setHeader("Content-type", "application/json; charset=UTF8");

            String msg = this.requestBody.toString();

            StringEntity entity = new StringEntity(msg, "UTF-8");
            post.setEntity(entity);

            HttpResponse response = client.execute(post);

            HttpEntity responseEntity = response.getEntity();

            // EntityUtils reads the body using the entity's declared charset, or ISO-8859-1 when
            // none is declared.
            this.responseBody = EntityUtils.toString(responseEntity);

            this.statusCode = response.getStatusLine().getStatusCode();

            is = responseEntity.getContent();
            is.close();

        } catch (org.apache.http.client.ClientProtocolException e) {
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();

        }catch (NullPointerException e){
            e.printStackTrace();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are written before the return, which is why finishAfterSubmit can check
        // statusCode without the returned body.
        return responseBody;
    }

    @NonNull
    public DefaultHttpClient httpsClient(){
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        SingleClientConnManager mgr = new SingleClientConnManager(httpParams, registry);
        return new DefaultHttpClient(mgr, httpParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_feedback);

        indicatorLayout = findViewById(R.id.linearlayout);
        optionList = findViewById(R.id.option_layout);
        // Lets only one row of the option list be checked at a time.
        optionList.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
        questionView = findViewById(R.id.question);
        previousButton = findViewById(R.id.previous);
        generalFeedback = findViewById(R.id.general_feedback);

        titleView = findViewById(R.id.title_header);
        // Title forwarded by EventFeedBackStartUpActivity; it is null if that screen failed to
        // parse it.
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);

        // Starts empty; its length should equal the number of questions answered before the one on
        // screen.
        answers = new JSONArray();

        String feedbackQuestionArray = getIntent().getStringExtra("question_feedback_array");
        nextButton = findViewById(R.id.next);
        try {
            feedbackArray = new JSONArray(feedbackQuestionArray);
            // Only the first event in the array is used, and its pk tags every answer.
            JSONObject eventJsonObject = feedbackArray.getJSONObject(0);
            eventPk = eventJsonObject.getString("pk");

            JSONObject questionnaireObject = eventJsonObject.getJSONObject("feedback_questionnaire");
            questions = questionnaireObject.getJSONArray("questions");

            // Must run before the first updateQuestionAndOptions call so that the free-text
            // question is shown last.
            rearrangeQuestionsArray(questions);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed; with questions null it throws inside its own try, leaving
        // the question unset, and the null check below skips the indicator.
        updateQuestionAndOptions(questionIndex);

        if(questions != null) {
            addQuestionNumberIndicator(questions.length(), questionIndex);
        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "reply" is the sentinel set on the free-text question, so Submit is not
                // blocked by the empty check.
                if(selectedReply.equals("")){

                    Toast.makeText(getApplicationContext(), R.string.select_option,Toast.LENGTH_LONG).show();

                }
                else if(nextButton.getText().toString().equals(getResources().getString(R.string.submit))){

                    try{
                        // The last answer, free text or the option chosen, is appended at submit
                        // time; earlier option answers were appended on each Next.
                        if(freeTextMode){

                            answerObject = new JSONObject();
                            answerObject.put("event", eventPk);
                            answerObject.put("question", questionPk);
                            answerObject.put("reply", generalFeedback.getText().toString());
                            answers.put(answerObject);

                            requestBody = answers.toString();

                        }else {
                            answerObject = new JSONObject();
                            answerObject.put("event", eventPk);
                            answerObject.put("question", questionPk);
                            answerObject.put("reply", selectedReply);
                            answers.put(answerObject);
                            requestBody = answers.toString();

                        }
                        // The POST runs off the main thread; onPostExecute then goes to
                        // MainActivity whether or not it succeeded.
                        new AsyncBackGroundTask().execute("");

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                else if(questionIndex != questions.length()){
                    // questionPk still refers to the question just answered, because
                    // updateQuestionAndOptions only runs at the end of this branch.
                    questionIndex += 1;


                    // With several questions the answer is appended before moving on; with a
                    // single question the object is built but not appended to answers.
                    if(questions.length() > 1) {
                        try {

                            answerObject = new JSONObject();
                            answerObject.put("event", eventPk);
                            answerObject.put("question", questionPk);
                            answerObject.put("reply", selectedReply);
                            answers.put(answerObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {

                            answerObject = new JSONObject();
                            answerObject.put("event", eventPk);
                            answerObject.put("question", questionPk);
                            answerObject.put("reply", selectedReply);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // From the second question on, the left button is restyled and relabelled
                    // Previous.
                    previousButton.setBackgroundResource(R.drawable.next_btn);

                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setText(R.string.previous);
                    previousButton.setTextColor(Color.WHITE);
                    addQuestionNumberIndicator(questions.length(), questionIndex);
                    // For an option question this resets selectedReply to empty, so the user must
                    // pick again before Next works.
                    updateQuestionAndOptions(questionIndex);
                }

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(questionIndex != 0) {
                        // Example: after answering questions 0 and 1, questionIndex is 2 and
                        // answers holds two objects; Previous makes it 1 and removes the second
                        // object, so answers again covers only the questions before the one shown.
                        questionIndex -=1;
                        // The answer given to the question gone back to is dropped; Next adds it again.
                        if (answers.length() > questionIndex)
                            answers.remove(questionIndex);
                        // Going back restores the option view and the Next label;
                        // updateQuestionAndOptions switches back to the free-text view if the
                        // target question has no options.
                        nextButton.setText(R.string.next);
                        generalFeedback.setVisibility(View.GONE);
                        optionList.setVisibility(View.VISIBLE);
                        addQuestionNumberIndicator(questions.length(), questionIndex);
                        updateQuestionAndOptions(questionIndex);

                    }else {

                        // At question 0 this closes the screen only while the label is the
                        // ask-me-later text; once Next has relabelled it Previous, returning to
                        // index 0 keeps that label and further clicks do nothing.
                        if( previousButton.getText().toString().equals(getResources().getString(R.string.ask_me_later))) {
                            finish();
                        }
                    }

            }
        });

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The option's own text becomes the reply that is sent.
                    selectedReply = options.getString(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On the last question the button turns to Submit, which appends the picked text.
                if(questionIndex == (questions.length() -1) ){
                    // On the last question, picking any option turns the button into Submit.
                    nextButton.setText(R.string.submit);

                }

                optionAdapter.setSelectedIndex(position);
                // Redraws the list rows after the adapter's selection changes.
                optionAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground posts the
     * answers to the services base URL plus answers/, and onPostExecute dismisses the dialog and
     * leaves for MainActivity. As an inner class it reads and writes the activity's fields.
     */
    public class AsyncBackGroundTask extends AsyncTask{

        @Nullable
        public String postAnswers(){
            return callEventFeedBackApi(Constants.BASE_URL_OF_SERVICES + "answers/");
        }

        public void finishAfterSubmit(){

            if(progressDialog != null){
                progressDialog.dismiss();
            }

            // Only 201 Created shows the success toast; any other status, including 0 from a
            // failed request, still moves on to MainActivity without a message.
            if(statusCode == HttpURLConnection.HTTP_CREATED){

                Toast.makeText(getApplicationContext(), R.string.message_feedback_submitted, Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
            // Closes the feedback screen so it is not left under MainActivity.
            finish();
        }
        @Override
        @Nullable
        public Object doInBackground(Object[] params) {
            return postAnswers();
        }

        @Override
        public void onPostExecute(Object object) {
            finishAfterSubmit();
        }

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(EventFeedbackActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so Back cannot dismiss it while the POST runs; only
            // finishAfterSubmit does.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressloader);
            progressDialog.show();
        }
    }

    /**
     * Forwards all three X509TrustManager checks to the first trust manager from the default
     * TrustManagerFactory. A null keystore makes the factory use the platform's default trusted
     * certificates.
     */
    public class EasyX509TrustManager implements X509TrustManager{

        @Nullable
        public X509TrustManager standardTrustManager = null;

        public EasyX509TrustManager(KeyStore keystore)throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keystore);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            // An empty result would leave nothing to delegate to, so construction fails here
            // instead.
            if (trustmanagers.length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            this.standardTrustManager = (X509TrustManager)trustmanagers[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            standardTrustManager.checkClientTrusted(x509Certificates, authType);
        }

        @Override
        public void checkServerTrusted(@Nullable X509Certificate[] x509Certificates, String authType) throws CertificateException {
            standardTrustManager.checkServerTrusted(x509Certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return standardTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Socket factory for the https scheme of the Apache registry. It builds a TLS context on first
     * use with EasyX509TrustManager and, for both new and layered sockets, completes the handshake
     * and checks the hostname with the platform default verifier before returning the socket.
     */
    public class EasySSLSocketFactory implements LayeredSocketFactory  {

        @Nullable
        public SSLContext sslcontext = null;

        private SSLContext createEasySSLContext() throws IOException  {
            try 	{

                SSLContext context = SSLContext.getInstance("TLS");
                // null key managers send no client certificate, and a null SecureRandom selects
                // the default source.
                context.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
                return context;
            }	catch (Exception e) 	{
                // Wraps any setup failure in an IOException, the checked type the factory methods
                // declare; only the message is kept.
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Connects a socket to the target host with the given socket and parameters.
         * @param socket The socket to connect, or {@code null} to create and connect a new one.
         * @return  The connected socket. The socket will have been created by
         * this factory if a {@code null} socket was passed in.
         */
        @Nullable
        @Override
        public Socket connectSocket(@Nullable Socket socket, String host, int remotePort, @Nullable InetAddress inetAddress, int localPort, HttpParams httpParams) throws IOException {

            int connTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
            int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
            InetSocketAddress remoteAddress = new InetSocketAddress(host, remotePort);
            // A socket passed in must already be an SSLSocket; otherwise a new unconnected one
            // comes from the lazily built context.
            SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());
            // Binds locally only when a local address or a positive port is given; port 0 lets the
            // system choose.
            if ((inetAddress != null) || (localPort > 0)) {
                int port = (localPort > 0) ? localPort : 0;
                InetSocketAddress localAddress = new InetSocketAddress(inetAddress, port);

                sslSocket.bind(localAddress);
            }
            // A connection timeout of 0 from the params means connect waits without a limit.
            sslSocket.connect(remoteAddress, connTimeout);
            sslSocket.setSoTimeout(soTimeout);
            verifyHostname(sslSocket, host);
            return sslSocket;

        }

        /**
         * Starts the handshake now so the session carries the peer certificates. If the default
         * verifier rejects the host, the socket is closed and SSLPeerUnverifiedException is
         * thrown.
         */
        private void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
            sslSocket.startHandshake();
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (!verifier.verify(host, sslSocket.getSession())) {
                sslSocket.close();
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
        }

        /**
         * Creates a new socket which is not connected to any remote host. You must use {@link #connectSocket connectSocket} to connect the socket.
         * @return a new unconnected socket
         * @throws IOException
         */
        @Override
        public Socket createSocket() throws IOException {
            return getSSLContext().getSocketFactory().createSocket();
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Every instance of this class equals every other, which matches the class-based
            // hashCode below.
            return (((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class)));
        }

        /**
         * Returns the {@code SSLContext} of this factory.
         * @return Returns the SSL context
         * @throws IOException
         */
        @Nullable
        public SSLContext getSSLContext() throws IOException {
            // Created on first use and then reused for every socket this factory makes.
            if (this.sslcontext == null) {
                this.sslcontext = createEasySSLContext();
            }
            return this.sslcontext;
        }

        @Override
        public int hashCode() {
            return EasySSLSocketFactory.class.hashCode();
        }

        /**
         * Returns a socket connected to the given host that is layered over an existing socket.
         * @throws IOException
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
            // Layered sockets get the same handshake and hostname check as directly connected
            // ones.
            verifyHostname(sslSocket, host);
            return sslSocket;
        }

        /**
         * Checks whether a socket provides a secure connection.  The socket provided will have been previously connected to an execution target host
         * @return true if the connection of the socket should be considered secure, or false if it should not
         * @throws IllegalArgumentException
         */
        @Override
        public boolean isSecure(Socket socket) throws IllegalArgumentException {
            return true;
        }

    }

    // Moves the first question without options to the end of the array.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void rearrangeQuestionsArray(@NonNull JSONArray questionsArray){

        JSONObject temp;
        for(int i=0; i < questionsArray.length();  i++) {

            try {
                temp = questionsArray.getJSONObject(i);
                // A question with no options key throws here; the catch logs it and the loop moves
                // on to the next question.
                JSONArray option = temp.getJSONArray("options");
                if(option.length() == 0){
                    questionsArray.put(temp);
                    questionsArray.remove(i);
                    break;
                }
            }catch (Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the question at index into the screen state: questionPk, options, selectedReply, the
     * question text and which input is visible. An option-less question shows the free-text box;
     * otherwise a new adapter is bound to this question's options.
     */
    public void updateQuestionAndOptions(int index){

        JSONObject questionObj;

        try {
            questionObj = questions.getJSONObject(index);
            questionPk = questionObj.getString("pk");
            options = questionObj.getJSONArray("options");

            // Free-text question: the list is hidden, the button goes straight to Submit, and
            // selectedReply gets a non-empty value so the empty check passes, while the typed text
            // is read from generalFeedback at Submit.
            if(options.length() == 0){

                generalFeedback.setVisibility(View.VISIBLE);
                optionList.setVisibility(View.GONE);

                nextButton.setText(R.string.submit);
                selectedReply = "reply";

                questionView.setText(questionObj.getString("question"));
                freeTextMode = true;
            }

            else if(index == questions.length()){
                nextButton.setText(R.string.submit);
                selectedReply = "reply";
            }

            else {
                // Cleared so that Next stays blocked until an option of this question is clicked.
                selectedReply = "";
                questionView.setText(questionObj.getString("question"));

                // A new adapter is built on every call, bound to this question's options array.
                optionAdapter = new OptionListViewAdapter(getApplicationContext(), options);
                optionList.setAdapter(optionAdapter);
                optionAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // An out-of-range index or a missing key is only logged; fields assigned before the
            // failure keep their new values.
            e.printStackTrace();
        }
    }
}
