/*
 * Holds app-wide constant settings and one process-wide download flag. onCreate loads the flag
 * from the private "ARK" preferences into a static field, and get and set then read or overwrite
 * only that static copy.
 */
package mp3.songsapp.music.downloader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

public class AppSettings extends Activity {

    /** use your own client_id here! */
    public static final String CLIENT_ID_SOUNDCLOUD = "YOUR_SOUNDCLOUD_CLIENT_ID";


    public static final String sGoogleAnalyticsId = "YOUR_GOOGLE_ANALYTICS_ID";

    public static final boolean IS_ENABLE_GOOGLE_ANALITICS = true;


    public static final String DOWNLOAD_FOLDER = "Soundcloud Downloads";

    /**
     * Until some AppSettings instance runs onCreate, this stays at the Java default of false, so
     * get returns false. set changes it only in memory and never writes back to preferences.
     */
    private static boolean IS_ENABLE_DOWNLOADS_CAPABILITY;

    Boolean val;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is the private mode. The key "val" defaults to true when it has never been
        // stored.
        SharedPreferences settings = getSharedPreferences("ARK", 0);
        val = settings.getBoolean("val", true);

        IS_ENABLE_DOWNLOADS_CAPABILITY = val;
    }

    public static Boolean get(){
        return IS_ENABLE_DOWNLOADS_CAPABILITY;
    }

    /**
     * The Boolean is unboxed on assignment, so someVariable must not be null.
     */
    public void set(Boolean someVariable){
        IS_ENABLE_DOWNLOADS_CAPABILITY = someVariable;
    }


}
