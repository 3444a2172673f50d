/*
 * Downloads one track's stream URL into a fixed folder under the public Downloads directory,
 * reporting byte progress to the owning DownloadService and checking its static cancel flag before
 * writing each chunk. The constructor copies the URL, name and format from the Track.
 * startDownload then opens the connection through the inner HttpUtils, builds a sanitized file
 * name and streams the body to disk. Afterwards the caller reads isCanceled and getDownloadedPath
 * to decide what to report and whether to delete the file.
 */
package mp3.songsapp.music.downloader.download;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import mp3.songsapp.music.downloader.AppSettings;
import mp3.songsapp.music.downloader.model.Track;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DownloadFile {

    private static final String TAG = "DownloadFile";
    private String fileFormat = ".mp3";
    private String urlString;
    private String fileName;
    private int fileSize;
    private int downloadedSize;
    private boolean isSuccess;
    private String downloadedPath;
    private DownloadService ctx;
    private boolean isCanceled;
    private Track track;

    public DownloadFile(DownloadService ctx, Track track) {
        this.urlString = track.getStreamUrl();
        // A null or empty original format falls back to "mp3" with no leading dot, because
        // startDownload inserts the dot itself; the ".mp3" initializer is always overwritten here.
        this.fileFormat = StringUtils.defaultIfEmpty(track.getOriginalFormat(), "mp3");
        Log.i("|||", "DownloadFile " + fileFormat);
        Log.i("|||", "DownloadUrl " + urlString);
        this.fileName = track.getName();
        this.ctx = ctx;
        this.track = track;
    }

    /**
     * Returns true only when the stream was read to its end and the file exists. Exceptions in the
     * try block are printed and leave the result false, and a cancel returns false early with
     * isCanceled set.
     */
    public Boolean startDownload() {
        isSuccess = false;
        File destinationDir = getPathDestination();
        File file = null;
        FileOutputStream fos = null;
        HttpUtils httpUtils = null;
        try {


            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }

            httpUtils = new HttpUtils();
            InputStream reader = httpUtils.getInputStream(urlString);

            int totalSize = httpUtils.getTotalSize();
            int downloaded = 0;
            int bufferLength = 0;

            byte[] buffer = new byte[1024];
            // Both parts pass through cleanFilename; for example, the name "AC/DC &amp; Co"
            // becomes "ACDC & Co", giving "ACDC & Co.mp3" for format "mp3".
            file = new File(destinationDir, cleanFilename(fileName) + "." + cleanFilename(fileFormat));
            // Any name whose canonical file would not sit directly in the destination folder is
            // rejected; the IOException is caught below, so nothing is written and the result is
            // false.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(destinationDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + file.getName());
            }
            fos = new FileOutputStream(file);
            // Recorded before any bytes land, so a failed download's partial file can be removed.
            downloadedPath = file.getAbsolutePath();
            while ((bufferLength = reader.read(buffer)) > 0) {

                // The user aborted the download: drop the partial file
                if (DownloadService.isCancelDownload()) {
                    isCanceled = true;
                    // Clearing the shared flag consumes the cancel, so it cannot abort the next
                    // download the service handles.
                    DownloadService.setCancelDownload(false);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadedPath = file.getAbsolutePath();
                    return false;
                }

                fos.write(buffer, 0, bufferLength);

                downloaded += bufferLength;
                // Reports the running byte total against the declared length, which is -1 when the
                // server sent none.
                ctx.onProgress(downloaded, totalSize, track.getName());
            }

            if (file.exists()) {
                isSuccess = true;
                downloadedPath = file.getAbsolutePath();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on cancel, failure and success alike, so the connection is released after every
            // download.
            httpUtils.disconnect();
        }
        return isSuccess;
    }

    /**
     * Unescapes XML entities first so "&lt;" becomes "<" and is then removed; other characters,
     * including control characters, pass through.
     */
    private String cleanFilename(String unclean) {
        String simpleUncleanFilename = StringEscapeUtils.unescapeXml(unclean);
        String[] rsv = new String[]{"<", ">", ":", "\"", "/", "\\", "|", "?", "*"};
        for (String c : rsv) {
            simpleUncleanFilename = StringUtils.replace(simpleUncleanFilename, c, "");
        }
        return simpleUncleanFilename;
    }

    /**
     * Resolves to the AppSettings.DOWNLOAD_FOLDER folder inside the shared Downloads directory;
     * startDownload creates it when it is missing.
     */
    private File getPathDestination() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppSettings.DOWNLOAD_FOLDER);
    }

    public String getUrlString() {
        return urlString;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getDownloadedPath() {
        return downloadedPath;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Opens the request with a browser-like User-Agent and keeps the connection, so the outer
     * download can read its content length and later disconnect it.
     */
    public class HttpUtils {
        private HttpURLConnection conn;
        private HttpURLConnection connection;
        private int totalSize;
        public final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + ";"
                + Locale.getDefault().toString() + "; " + Build.DEVICE + "/" + Build.ID + ")";

        public int getTotalSize() {
            return totalSize;
        }

        public HttpURLConnection getConnection() {
            return connection;
        }

        public InputStream getInputStream(String urlString) throws IOException {
            URL url;
            try {
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", USER_AGENT);
                conn.setRequestProperty("Accept-Location", "*");

                // Reading the response code sends the request; getInputStream then throws an
                // IOException for HTTP error statuses, which reaches the handlers below.
                int code = conn.getResponseCode();
                Log.i("|||", "code " + code);
                // HttpURLConnection gives -1 when the length is unknown or too large for an int.
                totalSize = conn.getContentLength();

                return conn.getInputStream();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new MalformedURLException(e.toString());
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedEncodingException(e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException(e.toString());
            }
        }

        /**
         * Does nothing when getInputStream never opened a connection.
         */
        public void disconnect() {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
