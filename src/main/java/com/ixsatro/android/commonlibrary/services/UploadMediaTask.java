/*
 * Uploads one file as a multipart HTTP POST to the base URL plus path, set up either as a chat
 * message or as a story by the constructor used. The background step first asks the listener
 * whether to go on, then converts image files through ImageFileUtil. It then sends the file
 * together with identity text parts and returns the response body as a string, or null on failure.
 * Byte counts from the entity become percentages through publishProgress, and onProgressUpdate and
 * onPostExecute pass them to the listener overload that matches the type. Failures and
 * cancellation report through cancelUpload with the message GUID.
 */
package com.ixsatro.android.commonlibrary.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixsatro.android.commonlibrary.networks.CustomMultiPartEntity;
import com.ixsatro.android.commonlibrary.util.MiscUtil;
import com.ixsatro.android.commonlibrary.tools.ImageFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Progress values are percentages, or -1 for "started, size not known yet"; the String result is
 * the raw response body, or null when the upload was vetoed, failed or cancelled.
 */
public class UploadMediaTask extends AsyncTask<String, Integer, String> {

    private UploadMediaListener mListener;
    private String mMessageGUID, mUrl;
    private File mMediaFile;
    /**
     * For message uploads with a receiver, a value above 0 adds an "eph" part; it is also handed
     * back unchanged in postUpload.
     */
    private int mTimeCount;
    /**
     * Static, so one value is shared by every task instance; it is set from the entity's content
     * length just before the request and divides the transferred byte count.
     */
    private static long mTotalSize = 0;
    private String mBaseUrl;
    private String mFileKey;
    private Boolean mIsCompressed;
    private String mReceiverId;
    private Boolean mIsGroup = false;
    /**
     * Story-only key used in progress and result callbacks.
     */
    private String mOriginalPath;
    private UPLOAD_MEDIA_TYPE mType;
    private String mMediaId;
    private String mUserId;
    private String mToken;

    /**
     * Message constructor: isGroup decides whether the receiver goes out as "groupId" or
     * "toUserId".
     */
    public UploadMediaTask(String userId, String token, String baseUrl, String url, File file, String filekey, String messageGUID,
                           String receiverUserId, boolean isGroup, int timeCount, boolean isCompressed, UploadMediaListener listener) {
        mUserId = userId;
        mToken = token;
        mBaseUrl = baseUrl;
        mUrl = url;
        mMediaFile = file;
        mFileKey = filekey;
        mMessageGUID = messageGUID;
        mReceiverId = receiverUserId;
        mTimeCount = timeCount;
        mIsGroup = isGroup;
        mIsCompressed = isCompressed;
        this.mListener = listener;
        this.mType = UPLOAD_MEDIA_TYPE.MESSAGE;
    }

    // Story
    public UploadMediaTask(String userId, String token, String baseUrl, String url, File file, String filekey, String mediaId, boolean isCompressed,
                           UploadMediaListener listener) {
        mUserId = userId;
        mToken = token;
        mBaseUrl = baseUrl;
        mUrl = url;
        mMediaFile = file;
        mFileKey = filekey;
        this.mListener = listener;
        mMediaId = mediaId;
        mIsCompressed = isCompressed;
        // The file must be non-null here; the key defaults to its absolute path, but a non-empty
        // mediaId takes precedence.
        mOriginalPath = file.getAbsolutePath();
        if (!TextUtils.isEmpty(mediaId))
            mOriginalPath = mediaId;
        this.mType = UPLOAD_MEDIA_TYPE.STORY;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // With no listener the result is dropped.
        if (mListener != null) {
            switch (mType) {
                case MESSAGE:
                    // The Bitmap argument is always null here, and the request path goes in the
                    // last slot.
                    mListener.postUpload(result, mMediaFile, mIsCompressed, mTimeCount, null, mMessageGUID, mUrl);
                    break;
                case STORY:
                    mListener.postUpload(result, mMediaFile, mIsCompressed, mMediaId, mOriginalPath);
                    break;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null) {
            switch (mType) {
                case MESSAGE:
                    // values[0] is 0–100 from the transfer callback, or -1 from the start and
                    // conversion steps.
                    mListener.updateProgress(values[0], mIsCompressed, null, mMessageGUID, mUrl);
                    break;
                case STORY:
                    mListener.updateProgress(values[0], mOriginalPath, mIsCompressed);
                    break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        // A false from shouldContinue ends the task before any network work, so onPostExecute
        // still runs and delivers a null result.
        if (mListener != null) {
            switch (mType) {
                case MESSAGE:
                    if (!mListener.shouldContinue(mMessageGUID))
                        return result;
                    break;
                case STORY:
                    if (!mListener.shouldContinue(mMessageGUID))
                        return result;
                    break;
            }
        }
        try {
            // Tells the listener work has begun before any byte count exists.
            publishProgress(-1);
            Log.d(this.getClass().getName(), "upload to:" + mBaseUrl + mUrl);
            // Must run before the entity is built, because it may replace mMediaFile with a
            // converted image that then becomes the file part.
            scaleDown();
            if (mMediaFile != null) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The entity reports cumulative bytes written through transferred while the
                // request body is streamed.
                CustomMultiPartEntity mEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        Log.d(this.getClass().getName(), "transferred:" + num);
                        // Goes through publishProgress, so listener callbacks run on the main thread.
                        // Before mTotalSize is set it may be 0, and the float division gives
                        // Infinity or NaN. Example: 512 of 2048 bytes gives (int) 25.0 = 25.
                        UploadMediaTask.this.publishProgress((int) ((num / (float) mTotalSize) * 100));
                    }
                });
                Log.d(this.getClass().getName(), "file size:" + mMediaFile.length() / 1024);
                Log.d(this.getClass().getName(), "file name:" + mMediaFile.getName());
                try {
                    mEntity.addPart(mFileKey, new FileBody(mMediaFile));
                    String deviceId = MiscUtil.getDeviceId();
                    // An empty token is replaced by the device ID, so the "token" part is never
                    // built from an empty value.
                    mToken = TextUtils.isEmpty(mToken) ? MiscUtil.getDeviceId() : mToken;
                    mEntity.addPart("userId", new StringBody(mUserId, ContentType.DEFAULT_TEXT));
                    mEntity.addPart("deviceId", new StringBody(deviceId, ContentType.DEFAULT_TEXT));
                    mEntity.addPart("token", new StringBody(mToken, ContentType.DEFAULT_TEXT));
                    mEntity.addPart("v", new StringBody(MiscUtil.getAndroidAppVersionName(), ContentType.DEFAULT_TEXT));

                    // Receiver fields are only sent for message uploads with a non-empty receiver.
                    if (mType == UPLOAD_MEDIA_TYPE.MESSAGE && !TextUtils.isEmpty(mReceiverId)) {
                        if (mTimeCount > 0)
                            mEntity.addPart("eph", new StringBody("true", ContentType.DEFAULT_TEXT));
                        if (mIsGroup)
                            mEntity.addPart("groupId", new StringBody(mReceiverId, ContentType.DEFAULT_TEXT));
                        else
                            mEntity.addPart("toUserId", new StringBody(mReceiverId, ContentType.DEFAULT_TEXT));
                    }
                } catch (Exception ex) {
                    // A failure while adding parts notifies the listener but does not stop the
                    // upload; the request still goes out with the parts added so far.
                    if (!TextUtils.isEmpty(mMessageGUID) && mListener != null)
                        mListener.cancelUpload(mMessageGUID);
                    ex.printStackTrace();
                }
                // Has to be set before execute, since writing the body is what fires transferred.
                mTotalSize = mEntity.getContentLength();
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(mBaseUrl + mUrl);
                HttpResponse response = null;
                request.setEntity(mEntity);
                try {
                    // Blocks until the server answers; on IOException, response stays null.
                    response = client.execute(request);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    if (!TextUtils.isEmpty(mMessageGUID) && mListener != null)
                        mListener.cancelUpload(mMessageGUID);
                }

                // Cancellation is only checked after the request returns, so a cancelled task
                // still finishes the transfer first.
                if (isCancelled()) {
                    if (!TextUtils.isEmpty(mMessageGUID) && mListener != null)
                        mListener.cancelUpload(mMessageGUID);
                } else {
                    // generate the result
                    result = EntityUtils.toString(response.getEntity());
                }
            }
        } catch (Exception ex) {
            // Catches anything from conversion, the request or reading the body; the task then
            // returns null.
            if (!TextUtils.isEmpty(mMessageGUID) && mListener != null)
                mListener.cancelUpload(mMessageGUID);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Only files ImageFileUtil recognises as images are converted; other files are uploaded as
     * they are. A second -1 progress marks the end of this step.
     */
    private void scaleDown() throws InterruptedException {
        Log.d("scaleDown", "scale down gallery link:" + mMediaFile.getAbsolutePath());

        if (mMediaFile != null && ImageFileUtil.isImage(mMediaFile.getAbsolutePath())) {
            mMediaFile = ImageFileUtil.convertImage(mMediaFile);
        }
        publishProgress(-1);
        Log.d("scaleDown", "file size:" + mMediaFile.length() / 1024);
        Log.d("scaleDown", "file name:" + mMediaFile.getAbsolutePath());
        Log.d("scaleDown", "file name exist:" + mMediaFile.exists());
    }

    /**
     * Writes the bitmap as JPEG at quality 50, returning the file, or null if writing throws.
     */
    private File saveImage(Bitmap bm, File saveFile) {
        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            saveFile = null;
        }
        return saveFile;
    }

    /**
     * Plain substring test for "video" anywhere in the string; null gives false.
     */
    private boolean isVideoUrl(String fileUrl) {
        return fileUrl != null && fileUrl.contains("video");
    }

    /**
     * Picks which constructor fields are meaningful and which listener overloads are called.
     */
    public enum UPLOAD_MEDIA_TYPE {
        MESSAGE, STORY
    }

    /**
     * updateProgress and postUpload are called on the main thread via AsyncTask; shouldContinue
     * and cancelUpload are called from the background thread.
     */
    public interface UploadMediaListener {

        void updateProgress(int progress, String guid, boolean isVideo);

        void postUpload(String url, File file, boolean isVideo, String guid, String originalGUID);

        void postUpload(String url, File file, boolean isVideo, int timerCount, Bitmap originalImage,
                        String messageGUID, String groupGUID);

        void updateProgress(int progress, boolean isVideo, Bitmap originalImage, String messageGUID, String groupGUID);

        void cancelUpload(String messageGUID);

        boolean shouldContinue(String messageGUID);
    }
}
