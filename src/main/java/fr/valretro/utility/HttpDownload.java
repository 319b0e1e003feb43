/*
 * Sends GET and POST requests to the web service base URL read from resources and returns the
 * response body as a Reader, which getContent parses with Gson into a PasserelleReply-typed
 * result. Both request kinds go through getReader, which adds platform, client-id, version and
 * optional signature and Authorization headers, runs the call with one timeout for connecting and
 * reading, and copies a 200 body into memory. On failure getReader reports a title and message
 * through setError and returns null.
 */
package fr.valretro.utility;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.app.ApplicationContext;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpDownload {

    public static boolean WITH_LONG_LOG = false;

    private Context context;

    private boolean withHeaderAuthorization = false;

    private String signatureToken;
    /**
     * Static, so the Basic credentials string is built once by getHeaderAuthorization and reused
     * by every instance.
     */
    private static String headerAuthorization;

    /**
     * Stream of the last 200 response body; getContent calls closeContent on it once the reply is
     * parsed.
     */
    private InputStream content;

    public HttpDownload(Context context, boolean withHeaderAuthorization) {
        this.context = context;
        this.withHeaderAuthorization = withHeaderAuthorization;
        this.signatureToken = null;
    }

    public HttpDownload(Context context, boolean withHeaderAuthorization, String signatureToken) {
        this.context = context;
        this.withHeaderAuthorization = withHeaderAuthorization;
        this.signatureToken = signatureToken;
    }

    private static String getStringFromInputStream(InputStreamReader isr) {

        StringBuilder total = new StringBuilder();
        BufferedReader r = null;
        String line;
        try {
            r = new BufferedReader(isr);
            // readLine strips line terminators, so lines are joined with nothing between them:
            // lines "ab" and "cd" become "abcd".
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned, so a partial body can
            // reach the caller.
            e.printStackTrace();
        }
        finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return total.toString();

    }

    public Reader get(GenericWebService genericWebService, String url) {
        // Uses the URL_TIMEOUT integer resource as the timeout, in milliseconds, for both
        // connecting and reading.
        return get(genericWebService, url, context.getResources().getInteger(R.integer.URL_TIMEOUT));
    }

    /**
     * Execution de la requête GET
     * @param genericWebService
     * @param url
     * @return
     */
    public Reader get(GenericWebService genericWebService, String url, int timeout) {

        // Envoie de la requête request GET
        HttpGet get = new HttpGet(context.getResources().getString(R.string.URL_MAIN_WEBSERVICE) + url);

        return getReader (get, genericWebService, timeout);
    }

    /**
     * Execution de la requête POST
     * @param genericWebService
     * @param url
     * @param postUrl
     * @return
     */
    public Reader post(GenericWebService genericWebService, String url, String postUrl) {
        return post(genericWebService, url, postUrl, context.getResources().getInteger(R.integer.URL_TIMEOUT));
    }

    public Reader post(GenericWebService genericWebService, String url, String postUrl, int timeout) {

        Log.d("Webservice post", postUrl);
        Reader reader = null;

        try {
            // Envoie de la requête request POST
            HttpPost post = new HttpPost(context.getResources().getString(R.string.URL_MAIN_WEBSERVICE) + url);
            post.setHeader("Content-Type", "application/json");

            // The JSON text is sent as UTF-8 bytes; if that encoding were rejected, the catch
            // leaves reader null and null is returned with no error set.
            post.setEntity(new ByteArrayEntity(postUrl.getBytes("UTF8")));

            reader = getReader(post, genericWebService, timeout);
        }
        catch (UnsupportedEncodingException e) {
            // UTF8 is always supported
        }

        return reader;
    }

    /**
     * Returns null when reader is null, when parsing fails or when the reply's data is null; only
     * in that last case are the reply's title and error message passed to setError.
     */
    public <T> T getContent(Reader reader, GenericWebService genericWebService, TypeToken<T> tToken) {
        T t = null;
        try {
            if (reader != null) {
                Gson gson = new GsonBuilder().create();
                // The type in tToken must deserialize to a PasserelleReply; if it does not, the
                // cast fails inside the try and the method returns null.
                PasserelleReply passerelleReply = gson.fromJson(reader, tToken.getType());
                if (passerelleReply.getData() != null) {
                    t = (T) passerelleReply;
                    closeContent();
                }
                else {
                    // Gestion des erreurs de retours en provenance du webservice
                    genericWebService.setError(passerelleReply.getTitre(), passerelleReply.getMessageErreur());
                    closeContent();
                }
            }
        }
        catch(Exception e){
            // Any exception, including malformed JSON or a null reply from an empty body, ends
            // here without an error being set.
            t = null;
        }
        return t;
    }

    private Reader getReader(HttpUriRequest uriRequest, GenericWebService genericWebService, int timeout) {

        DefaultHttpClient httpClient = null;
        try {
            String titleError = context.getResources().getString(R.string.error_title);
            String msgError = context.getResources().getString(R.string.error_ip_filter);

            // Plateforme
            uriRequest.addHeader("X-Plateforme", "0");

            // Identifiant client
            uriRequest.addHeader("X-IdentifiantClient", "az_" + MobileEngagementUtils.getDeviceId(ApplicationContext.getContext()));

            // Signature
            if (signatureToken != null) {
                uriRequest.addHeader("X-Signature", signatureToken);
            }
            if (withHeaderAuthorization) {
                // The value comes from the static cache, so every authorized request carries the
                // same Basic credentials.
                uriRequest.addHeader("Authorization", getHeaderAuthorization());
            }

            // Version IDApps
            uriRequest.addHeader("X-Version", "3.0.0");

            httpClient = new DefaultHttpClient();

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);

            HttpResponse response = httpClient.execute(uriRequest);
            StatusLine responseStatus = response.getStatusLine();

            Log.d("HTTP URI", "" + uriRequest.getURI().toString());

            InputStreamReader inputStreamReader;
            InputStream stream;

            // Only status 200 can yield a reader; every other code sets the IP-filter error
            // message and falls through to return null.
            switch (responseStatus.getStatusCode()) {
                case 200:
                    // Read from response
                    HttpEntity entity = response.getEntity();
                    content = entity.getContent();
                    inputStreamReader = new InputStreamReader(content);

                    // To show response in String
                    String data = getStringFromInputStream(inputStreamReader);

                    // Filtre des IP
                    if (data.contains("<title>FORBIDDEN</title>")) {
                        // A 200 page containing the FORBIDDEN title is treated as an IP-filter
                        // rejection; break leaves the switch and the method returns null.
                        genericWebService.setError(titleError, msgError);
                        break;
                    }

                    // The inputStreamReader is now getting the data from the stream
                    stream = IOUtils.toInputStream(data);
                    // The body is already held in the data string, so the returned reader stays
                    // readable after finally shuts down the connection manager.
                    return new InputStreamReader(stream);

                default :
                    genericWebService.setError(titleError, msgError);

            }

        }
        catch (Exception e) {
            genericWebService.setError("Erreur", "Un problème de connexion est survenu. Veuillez vérifier votre connexion.");
        }
        finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    public void closeContent() {
        if(content != null){
            try {
                content.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retourne header Authorization
     */
    private String getHeaderAuthorization() {

        // Built on the first call from the fixed login string, Base64-encoded without line wraps,
        // then kept in the static field.
        if (HttpDownload.headerAuthorization == null) {
            String auth = "<LOGIN>:<PASSWORD>";
            headerAuthorization = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        }
        return HttpDownload.headerAuthorization;
    }

}
