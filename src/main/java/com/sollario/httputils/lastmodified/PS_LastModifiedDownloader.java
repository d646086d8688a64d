package com.sollario.httputils.lastmodified;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollario.httputils.DownloaderException;
import com.sollario.utilities.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Downloads a URL to _saveToLocation, resuming a partial file with an HTTP Range request and
 * skipping the body when the server's Last-Modified equals the stored value.
 */
public class PS_LastModifiedDownloader extends AsyncTask<String, Integer, String> {
    private Context context;
    /**
     * Saved location must be writable; it is both the resume source and the output file.
     */
    public String _saveToLocation;
    private boolean allowToReturnCacheIfOffline = false;
    private PS_BinaryFileProgressListener progressListener;
    public ArrayList<String> mCookies;
    /**
     * -1 keeps the connection's default timeouts; any other value is used as both the read and the
     * connect timeout, in milliseconds.
     */
    public int timeoutDelay = -1;

    // Interfaces to callback to
    public interface PS_BinaryFileProgressListener {
        void updateProgress(Integer i);
        void finished();
        void failed(DownloaderException e);
    }

    public PS_LastModifiedDownloader(Context ctxt, String saveToLocation, boolean returnCacheOnOffline, PS_BinaryFileProgressListener listener){
        context = ctxt;
        _saveToLocation = saveToLocation;
        allowToReturnCacheIfOffline = returnCacheOnOffline;
        progressListener = listener;
    }

    /**
     * execute throws if this task has already been started; the exception is only printed and the
     * listener is not told.
     */
    public void downloadNow(String url){
        try {
            execute(url);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... _urls) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        if (NetworkUtils.isConnected(context)){
            try {
                // Value stored for this URL from the last completed download; sent as If-Range and
                // compared with Last-Modified below.
                String base64Date = LastModifiedManager.lastModified(context, _urls[0]);
                URL url = new URL(_urls[0]);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                int partialLength = 0;

                File partialFile = new File(_saveToLocation);
                if (partialFile.exists()){
                    // File already exists, see if it's come from the same source
                    if (partialFile.length() >= 1024){
                        partialLength = (int)partialFile.length() - 1024;
                    } else {
                        partialLength = (int)partialFile.length();
                    }

                    connection.setRequestProperty("Range", "bytes=" + partialLength + "-");
                    connection.setRequestProperty("If-Range", base64Date);
                }
                // Insert cookies if they are there
                if (mCookies != null && mCookies.size() > 0){
                    String cookieString = "";
                    int count = 0;
                    for (String s: mCookies){
                        if (count == 0){
                            cookieString = s;
                        } else {
                            cookieString = cookieString + ";" + s;
                        }
                        count++;
                    }
                    connection.setRequestProperty("Cookie", cookieString);
                }

                if (timeoutDelay != -1){
                    connection.setReadTimeout(timeoutDelay);
                    connection.setConnectTimeout(timeoutDelay);
                }

                connection.connect();
                int statusCode = connection.getResponseCode();
                // Only 301 and 302 are followed, by recursing on the Location URL; there is no
                // limit on the number of redirects.
                if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP){
                    // This is a REDIRECTION http response, so try again with the new link
                    return doInBackground(connection.getHeaderField("Location"));
                }

                String lastModified = connection.getHeaderField("Last-Modified");
                // A 200 means the server ignored the Range or If-Range, so the whole body follows
                // and the partial file is discarded and writing restarts at offset 0.
                if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL){
                    if (statusCode == HttpURLConnection.HTTP_OK){
                        if (partialFile.exists()){
                            partialFile.delete();
                            partialLength = 0;
                        }
                    }
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_BAD_REQUEST));
                    return null;
                } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_404));
                    return null;
                } else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT));
                    return null;
                }
                // Catches any 4xx or 5xx not handled above; status codes below 400 other than 200
                // and 206 fall through and the body is written.
                if (statusCode >= 400){
                    // We have some sort of problem with this request that we don't know about, so we abort this object!
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_OTHERHTTPCODE, null, statusCode));
                    return null;
                }
                if (lastModified != null){
                    if (partialFile.exists() && !lastModified.equalsIgnoreCase(base64Date)){
                        // Data in the file is different from the current request, so delete before resuming from wrong place in wrong file!
                        partialFile.delete();
                        // This reply only continues that data, so ask again for the whole file
                        connection.disconnect();
                        return doInBackground(_urls[0]);
                    }

                    // An unchanged Last-Modified returns early without reading the body while the
                    // file it was stored for is still there.
                    if (lastModified.equalsIgnoreCase(base64Date) && partialFile.exists()){
                        connection.disconnect();
                        return "LastModifiedStored";
                    }
                }
                BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                // this will be useful to display download percentage, might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // Content length covers only the remaining bytes, so the resume offset is added
                // back to get the full size; an unknown length of -1 makes the percentage slightly
                // off.
                fileLength = fileLength + partialLength;

                // Start the download
                byte data[] = new byte[1024];
                // Progress counts from the resume offset; e.g. offset 3976 with 1024 more bytes
                // read and a total of 5000 gives 100%.
                long total = partialLength;
                int count;
                RandomAccessFile out = new RandomAccessFile(_saveToLocation, "rw");
                out.seek(partialLength);
                while ((count = input.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                    total += count;
                    double currentPercentage = (double)total / (double)fileLength;
                    currentPercentage = currentPercentage * 100.0;
                    // publishing the progress....
                    publishProgress((int) (currentPercentage));
                    // A cancelled download clears the stored Last-Modified, since the file is not
                    // complete, and returns "Complete", but onPostExecute is not called after
                    // cancel, so the listener never gets finished().
                    if (isCancelled()){
                        out.close();
                        input.close();
                        connection.disconnect();
                        LastModifiedManager.saveLastModified(context, _urls[0], null);
                        return "Complete";
                    }
                }
                out.close();
                input.close();
                connection.disconnect();
                // Update the LastModifiedManager to include the latest date downloaded and content
                LastModifiedManager.saveLastModified(context, _urls[0], lastModified);
                return "Complete";
            } catch (SocketTimeoutException e){
                e.printStackTrace();
                if (progressListener != null){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.REQUEST_TIMEOUT, e, HttpURLConnection.HTTP_CLIENT_TIMEOUT));
                }
                return null;
            } catch (UnknownHostException e){
                e.printStackTrace();
                if (progressListener != null){
                    // 418 is passed as the code to mark an unknown host, separate from the 408
                    // used for timeouts.
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.EXCEPTION, e, 418));
                }
                return null;
            } catch (Exception e){
                e.printStackTrace();
                if (progressListener != null){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.EXCEPTION, e, 0));
                }
                return null;
            }
        } else {
            // Network not done just let listener know
            if (!allowToReturnCacheIfOffline){
                // Can't load from cache as not available in offline mode
                if (progressListener != null){
                    progressListener.failed(new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE));
                }
            }
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (!isCancelled() && progressListener != null){
            progressListener.updateProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any non-empty result, including "LastModifiedStored", counts as finished; null results
        // were already reported through failed or not at all.
        if (!TextUtils.isEmpty(result)){
            if (progressListener != null){
                progressListener.finished();
            }
        }
    }
}
