/*
 * Abstract list adapter over Track objects. getView binds each track's name, genre, artist,
 * duration and artwork through a cached view holder. The menu button is tagged with its Track and
 * has the adapter as its click listener, so subclasses supply onClick and can read the track back
 * from the tag. startPage opens the shared new-window activity with a page constant and the track.
 * Both constructors require the context to be a BaseActivity.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.BaseActivity;
import mp3.songsapp.music.downloader.base.NewWindowActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.util.MyImageUtil;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Adapter class for list activities
 */
public abstract class MyBaseAdapter extends ArrayAdapter<Track> implements View.OnClickListener {
    protected static final String TAG = "MyBaseAdapter";

    protected BaseActivity ctx;
    protected LayoutInflater mInflater;
    protected MyApp app;
    protected MyImageUtil mMyImageUtil;
    /**
     * Protected so subclasses can point getView at a different row layout.
     */
    protected int mLayoutId = R.layout.row_music;

    /**
     * This is a resolved color value used as the plain background for rows that are not playing.
     */
    protected int mNotActiveBackground;

    /**
     * Resource 0 is passed because getView inflates its own layout. A context that is not a
     * BaseActivity throws ClassCastException here.
     */
    public MyBaseAdapter(Context context) {
        super(context, 0);
        ctx = (BaseActivity) context;
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();


        mNotActiveBackground = ctx.getResources().getColor(R.color.white);
        mMyImageUtil = app.getMyImageUtil();
    }

    /**
     * ArrayAdapter uses the given list directly as its backing store, so adds and removes through
     * the adapter change the caller's list.
     */
    public MyBaseAdapter(Context context, ArrayList<Track> tracks) {
        super(context, 0, tracks);
        ctx = (BaseActivity) context;
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();

        mNotActiveBackground = ctx.getResources().getColor(R.color.white);
        mMyImageUtil = app.getMyImageUtil();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            viewHolder = new ViewHolder();
            // prepare viewholder
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.desc2 = (TextView) convertView.findViewById(R.id.desc2);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.menuToggleButton = (ImageButton) convertView.findViewById(R.id.menuButton);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            // reusing already created view's :)
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Track track = getItem(position);

        // init views
        viewHolder.title.setTextColor(MyTheme.currentColor);
        viewHolder.menuToggleButton.setImageResource(MyTheme.menu);
        viewHolder.menuToggleButton.setOnClickListener(this);
        // The tag carries the whole Track, so a click handler gets the item without tracking
        // positions.
        viewHolder.menuToggleButton.setTag(track);
        viewHolder.title.setText(track.getName());

        viewHolder.desc.setText(track.getGenre());
        viewHolder.desc2.setText(track.getArtistName());

        // Both branches set a background, so a recycled row that was highlighted is reset when it
        // shows another track.
        if (app.isPlayingSong(track.getId())) {
            convertView.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            convertView.setBackgroundColor(mNotActiveBackground);
        }

        viewHolder.time.setText(MyUtils.secondsToString(track.getDurationInt()));

        mMyImageUtil.loadImage(track.getArtworkUrl(), viewHolder.image);
        return convertView;
    }




    /**
     * The track is cast to Parcelable for the extra, so a Track that is not Parcelable fails with
     * ClassCastException. setFlags replaces all intent flags with CLEAR_TOP.
     */
    protected void startPage(Constant.Pages page, Track track) {
        ctx.startActivity(new Intent(ctx, NewWindowActivity.class)
                .putExtra(Constant.EXTRA_PAGE, page)
                .putExtra(Constant.EXTRA_TRACK, (Parcelable) track).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }

    /**
     * Protected and static so subclasses can reuse the same holder type and tags across their own
     * getView.
     */
    protected static class ViewHolder {
        TextView title, desc, desc2, time;
        ImageButton menuToggleButton;
        ImageView image;
    }

}
