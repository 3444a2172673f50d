/*
 * Drives a home-screen player widget. A static flag records whether any widget instance is placed,
 * and redraws are skipped while it is false. onUpdate reads the current track and player engine
 * from the running MyPlayerService and passes them to the static updateWidget, which can also be
 * called without a provider instance. updateWidget builds the view from that state and wires each
 * button to an intent: most send an action to MyPlayerService, while two open activities.
 */
package mp3.songsapp.music.downloader.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.layout.TracksListActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngine;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.player_music.MyPlaylist;

import lanreria.bvaia.bwrys.R;

public class PlayerWidget extends AppWidgetProvider {
    private static final String TAG = "PlayerWidget";

    /**
     * Shared by every call in the process. onEnabled, onDisabled, onUpdate and checkEnabled set
     * it, and updateWidget reads it. As a static field it starts false in a new process until one
     * of those setters runs.
     */
    private static boolean sEnabled=false;
    @Override
    public void onEnabled(Context context) {
        sEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        sEnabled = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Both stay null when no service instance is returned or the playlist is null, and
        // updateWidget then shows the prompt text instead of the controls.
        MyPlayerEngine playerEngine = null;
        Track track = null;
        MyPlayerService service = MyPlayerService.get(context);
        if (service != null) {
            playerEngine = service.getPlayerEngine();
            MyPlaylist playlist = playerEngine.getPlaylist();
            if (playlist != null) {
                track = playlist.getSelectedTrack();
            }
        }
        // An update request means at least one widget is placed. Setting the flag here lets the
        // redraw run even when onEnabled was not seen in this process.
        sEnabled = true;
        updateWidget(context, appWidgetManager,track,playerEngine);
    }

    /**
     * Derives the flag from how many widget ids the manager holds for this provider. For example,
     * two placed widgets give length 2, so the flag is true, and none give 0, so it is false.
     */
    public static void checkEnabled(Context context, AppWidgetManager mgr) {
        sEnabled = (mgr.getAppWidgetIds(new ComponentName(context, PlayerWidget.class)).length != 0);
    }

    /**
     * Does nothing while sEnabled is false. Otherwise it builds one RemoteViews and applies it to
     * every instance of this provider.
     */
    public static void updateWidget(Context context, AppWidgetManager manager,Track track,MyPlayerEngine playerEngine) {
        if(sEnabled) {

            // Default icons are set first, so they remain when the engine is null or when a
            // playback mode matches no case below.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player);
            views.setImageViewResource(R.id.play, MyTheme.play);
            views.setImageViewResource(R.id.next, MyTheme.next);
            views.setImageViewResource(R.id.prev, MyTheme.prev);
            views.setImageViewResource(R.id.playlist, MyTheme.playlist);
            views.setImageViewResource(R.id.stop, MyTheme.stop);
            views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
            views.setImageViewResource(R.id.repeat, MyTheme.repeat);


            // With no selected track, the control bar is hidden and only the title is shown,
            // holding the choose-songs prompt.
            if(track==null){
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.playerBarControlls, View.GONE);
                views.setTextViewText(R.id.title,context.getText(R.string.choose_songs));
            }else {
                views.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setTextViewText(R.id.title,track.getName());
                views.setTextViewText(R.id.desc, track.getDesc());
                // The thumbnail is handed to the app's image utility together with the manager and
                // these views.
                MyApp.getInstance().getMyImageUtil().setThumbWidget(manager, views, track);
            }

            Intent myIntent = new Intent(context, MainActivity.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Every PendingIntent uses request code 0 and flags 0. They still stay distinct
            // because intent matching compares action and component: the service intents differ by
            // action, and the two activity intents differ by target class.
            PendingIntent launchPlayer = PendingIntent.getActivity(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.image, launchPlayer);

            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_SHUFFLE);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.shuffle, launchPlayer);


            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_REPEAT);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.repeat, launchPlayer);

            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_STOP);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.stop, launchPlayer);

            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_PREV);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.prev, launchPlayer);

            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_NEXT);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.next, launchPlayer);

            myIntent = new Intent(context, MyPlayerService.class);
            myIntent.setAction(Constant.ACTION_TOGGLE_PLAYBACK);
            launchPlayer = PendingIntent.getService(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.play, launchPlayer);

            myIntent = new Intent(context, TracksListActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchPlayer = PendingIntent.getActivity(context, 0, myIntent,0);
            views.setOnClickPendingIntent(R.id.playlist, launchPlayer);
            // Without an engine, the play, shuffle and repeat buttons keep the default icons set
            // at the top.
            if (playerEngine != null) {

                if(playerEngine.isPlaying()){
                    views.setImageViewResource(R.id.play, MyTheme.pause);
                }else{
                    views.setImageViewResource(R.id.play, MyTheme.play);
                }

                // Each mode lights zero, one or both toggle icons. For example, SHUFFLE_AND_REPEAT
                // uses the white active variant for both shuffle and repeat, while NORMAL restores
                // both defaults.
                switch (playerEngine.getPlaybackMode()){
                    case NORMAL:
                        views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
                        views.setImageViewResource(R.id.repeat, MyTheme.repeat);
                        break;
                    case SHUFFLE:
                        views.setImageViewResource(R.id.shuffle, MyTheme.shuffleActiveWhite);
                        views.setImageViewResource(R.id.repeat, MyTheme.repeat);
                        break;
                    case REPEAT:
                        views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
                        views.setImageViewResource(R.id.repeat, MyTheme.repeatActiveWhite);
                        break;
                    case SHUFFLE_AND_REPEAT:
                        views.setImageViewResource(R.id.shuffle, MyTheme.shuffleActiveWhite);
                        views.setImageViewResource(R.id.repeat, MyTheme.repeatActiveWhite);
                        break;
                }

            }
            // Updates by component name, so all placed instances are redrawn, not just the ids
            // passed to onUpdate.
            manager.updateAppWidget(new ComponentName(context, PlayerWidget.class), views);
        }
    }

}
