/*
 * A concrete track list adapter built on MyBaseAdapter. getView repeats the parent's row binding
 * unchanged. A click on a row's menu button opens the track menu activity with the Track stored in
 * the button's tag. Only the empty constructor is offered, so tracks are added after construction.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.submenu.MenuMusicSCActivity;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Track list adapter whose menu button opens the track menu
 */
public class SCBaseAdapter extends MyBaseAdapter {

    public SCBaseAdapter(Context context) {
        super(context);
    }

    /**
     * This duplicates MyBaseAdapter.getView line for line, so a change to row binding must be made
     * in both places.
     */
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
        // onClick reads this tag back, so it must hold the row's Track, which is Parcelable.
        viewHolder.menuToggleButton.setTag(track);
        viewHolder.title.setText(track.getName());

        viewHolder.desc.setText(track.getGenre());
        viewHolder.desc2.setText(track.getArtistName());

        if (app.isPlayingSong(track.getId())) {
            convertView.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            convertView.setBackgroundColor(mNotActiveBackground);
        }

        viewHolder.time.setText(MyUtils.secondsToString(track.getDurationInt()));

        mMyImageUtil.loadImage(track.getArtworkUrl(), viewHolder.image);
        return convertView;
    }


    @Override
    public void onClick(final View v) {
        // Only the menu button id is handled. Clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.menuButton:
                final Parcelable parcelable = (Parcelable) v.getTag();

                // Unlike FavoriteAdapter, only the track is sent, with no favorite flag or
                // playlist name. CLEAR_TOP reuses an existing menu activity in the task.
                ctx.startActivity(new Intent(ctx, MenuMusicSCActivity.class).putExtra(Constant.EXTRA_TRACK_PARCELABLE, parcelable)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;

        }
    }
}
