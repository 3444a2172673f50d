/*
 * Builds the rows of a track list. Each row view is inflated once and its child views are cached
 * in a ViewHolder tag, then refilled for whichever Track is at the position. A row shows the title
 * in the theme colour, the genre, the artist, the duration and the artwork, and its background
 * marks the track that MyApp reports as playing.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.util.MyImageUtil;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Rows of the now-playing list (TracksListActivity). Unlike MyBaseAdapter it takes any Context,
 * since TracksListActivity is a plain Activity; the rows have no track menu.
 */
public class TracksListAdapter extends ArrayAdapter<Track> {

    private LayoutInflater mInflater;
    private MyApp app;
    private MyImageUtil mMyImageUtil;
    private int mNotActiveBackground;

    public TracksListAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        // The white background is resolved once here and reused for every row that is not playing.
        mNotActiveBackground = context.getResources().getColor(R.color.white);
        mMyImageUtil = app.getMyImageUtil();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new row must be inflated; otherwise the recycled view already
        // holds the ViewHolder tagged onto it below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_music, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.desc2 = (TextView) convertView.findViewById(R.id.desc2);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            // The menu button is hidden once, at inflation, and a recycled row keeps it hidden.
            convertView.findViewById(R.id.menuButton).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Track track = getItem(position);

        // The colour is read on every bind, so each row takes whatever MyTheme.currentColor holds
        // at that moment.
        viewHolder.title.setTextColor(MyTheme.currentColor);
        viewHolder.title.setText(track.getName());
        viewHolder.desc.setText(track.getGenre());
        viewHolder.desc2.setText(track.getArtistName());

        // Both branches set the background because a recycled row may still carry the playing-row
        // shadow from another track.
        if (app.isPlayingSong(track.getId())) {
            convertView.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            convertView.setBackgroundColor(mNotActiveBackground);
        }

        // getDurationInt is a count of seconds, which MyUtils.secondsToString turns into the row's
        // time text.
        viewHolder.time.setText(MyUtils.secondsToString(track.getDurationInt()));

        // Artwork is requested on every bind, so a recycled ImageView is given this track's URL.
        mMyImageUtil.loadImage(track.getArtworkUrl(), viewHolder.image);
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        TextView title, desc, desc2, time;
        ImageView image;
    }
}
