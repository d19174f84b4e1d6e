/*
 * Uploads one file per queued intent as a multipart HTTPS POST and hands the server's response
 * text back through the caller's ResultReceiver. onHandleIntent reads the form field name, file
 * path, receiver and URL suffix from the extras, adds the file plus user, device, token and
 * app-version fields, executes the request, then publishResult reads the body and sends it.
 * convertImage and getOutputMediaImageFile are static helpers that downsample a picture and write
 * it as a JPEG into a timestamped file in the app's external files directory.
 */
package mappen.android.juxtalab.com.mappen.services;

import com.pelvonix.android.jottmessenger.constants.APIKeys;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ixsatro.android.commonlibrary.util.MiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.receivers.UploadResultReceiver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the m-prefixed
 * fields hold only the values of the intent being handled.
 */
public class UploadService extends IntentService{

    public static final String FILE = "file";
    /**
     * Extras a caller sets: FILE_KEY names the multipart field, PATH the file to send,
     * RESULT_RECEIVER where the response goes, and URL the suffix appended to the base upload URL.
     */
    public static final String FILE_KEY = "file_key";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String PATH = "path";
    public static final String URL = "url";

    private File mFile;
    private String mFileKey;
    private ResultReceiver mResultReceiver;
    private String mUrl = APIKeys.API.UPLOAD_URL;

    public UploadService(){
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Any failure, such as a null intent, a missing PATH making new File(null) throw, or a
        // missing receiver, is printed and the intent ends without a result being sent.
        try {
            mFileKey = intent.getStringExtra(FILE_KEY);

            mFile = new File(intent.getStringExtra(PATH));

            mResultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);

            DefaultHttpClient httpclient = new DefaultHttpClient();

            Log.d("SendingImage", "convert File:16843033");

            // Registers https on port 443 with the SSL socket factory using the browser-compatible
            // hostname verifier, and the same verifier is then installed process-wide as the
            // default for HttpsURLConnection.
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            new DefaultHttpClient(mgr, httpclient.getParams());

            // Set verifier
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // Posts to the base upload URL followed by the URL extra; if that extra is missing,
            // string concatenation appends the text "null".
            HttpPost httppostreq = new HttpPost(mUrl + intent.getStringExtra(URL));

            HttpResponse httpResponse = null;
            //Post Data

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                // If anything in this block throws, the remaining fields are skipped, but the
                // request is still sent with the parts already added.
                builder.addPart(mFileKey, new FileBody(mFile));
                // An empty user ID is sent as "0" and an empty token is replaced by the device ID,
                // so every request carries both fields.
                String userId = TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserId()) ? "0" : ManagerFactory.getSharedContext().getDataManager().getCurrentUserId();
                String deviceId = MiscUtil.getDeviceId();
                String token = TextUtils.isEmpty(ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken()) ? MiscUtil.getDeviceId() : ManagerFactory.getSharedContext().getDataManager().getCurrentUserToken();
                builder.addTextBody("userId", userId);
                builder.addTextBody("deviceId", deviceId);
                builder.addTextBody("token", token);
                builder.addTextBody("v", MiscUtil.getAndroidAppVersionName());
            } catch (Exception e) {
                e.printStackTrace();
            }


            httppostreq.setEntity(builder.build());

            try {
                // An IOException leaves httpResponse null; publishResult still runs and reports a
                // null body.
                httpResponse = httpclient.execute(httppostreq);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Return result to the receiver
            publishResult(httpResponse);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the entire response body into a string, leaving it null for a missing response or a
     * read failure. A null receiver makes send throw, and the outer catch in onHandleIntent
     * absorbs it.
     */
    private void publishResult(HttpResponse response) {

        String res = null;
        try {
            if (response != null) {
                HttpEntity responseEntity = response.getEntity();
                res = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putString("http_response", res);
        // SUCCESS is sent on every completed call. The caller has to inspect
        // http_response, which is null if the body could not be read.
        mResultReceiver.send(UploadResultReceiver.SUCCESS, resultBundle);
    }

    /**
     * Returns the JPEG copy, or null when decoding or writing fails inside the try.
     */
    public static File convertImage(File originalFile) {
        Log.d("SendingImage", "convert File:"+originalFile);
        File outputFile = new File(getOutputMediaImageFile().getAbsolutePath());
        try {
            Bitmap realImage;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; at 4
            // bytes per ARGB_8888 pixel a 4000x3000 photo decodes to 2000x1500 = 12,000,000 bytes.
            options.inSampleSize = 2;

            realImage= BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
            FileOutputStream stream = new FileOutputStream(outputFile);

            Log.d("SendingImage", "convert File size:"+realImage.getByteCount());

            // Above 500,000 decoded bytes (about a 354x354 bitmap) the JPEG is written at quality
            // 50, otherwise at 100; the 12,000,000-byte example above gets 50.
            if(realImage.getByteCount() > 500000){
                Log.d("SendingImage", "convert to half");
                realImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);

            }else{
                Log.d("SendingImage", "keep the whole");
                realImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }

            stream.flush();
            stream.close();

        } catch (Exception e) {
            // A file that cannot be decoded makes decodeFile return null, so getByteCount throws
            // and the method ends up here and returns null.
            e.printStackTrace();
            return null;
        }
        Log.d("SendingImage", "Scaled File:"+outputFile);
        return outputFile;
    }

    /**
     * Names the file IMG_ plus a second-resolution timestamp plus .jpg in the app-specific
     * external files directory, creating that directory if it is missing. It returns null only
     * when mkdirs fails, and it does not create the file itself.
     */
    public static File getOutputMediaImageFile() {
        File mediaStorageDir = ManagerFactory.getSharedContext().getAndroidContext().getExternalFilesDir(null);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = "IMG_" + timeStamp + ".jpg";

        File mediaFile;
        if (mediaStorageDir == null || mediaStorageDir.exists() || (mediaStorageDir.mkdirs() )) {
            mediaFile = new File(mediaStorageDir, mImageName);
        } else {
            Log.e("file", "failed to create directory");
            return null;
        }

        return mediaFile;
    }

}
