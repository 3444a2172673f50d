/*
 * Shows the genre names from a string array resource as tappable tags, sorted into String order.
 * Every tag shares one click listener that reads the tag's text and opens the genre page through
 * startPage, passing a Track that carries only that genre.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import mp3.songsapp.music.downloader.base.BaseFragment;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.util.MyUtils;
import mp3.songsapp.music.downloader.views.TagGroup;

import lanreria.bvaia.bwrys.R;

public class GenresSC extends BaseFragment{

    private TagGroup mTagGroup;

    /**
     * One listener for every tag; the cast holds because it is attached only to the TagViews
     * created in onCreateView.
     */
    private View.OnClickListener mTagListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TagGroup.TagView tag = (TagGroup.TagView) v;
            String genre = tag.getText().toString();

            Track track = new Track();
            track.setGenre(genre);

            startPage(Constant.Pages.SC_GENRE, track);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tags, container, false);
        mTagGroup = (TagGroup) rootView.findViewById(R.id.tag_group);
        mTagGroup.setBrightColor(getResources().getColor(R.color.gray));

        String[] dataGenres = getActivity().getResources().getStringArray(R.array.genres_sc);
        // Sorted in place before the tags are added, so tags appear in String order whatever the
        // order in the resource.
        Arrays.sort(dataGenres);

        Activity ctx = getActivity();
        for (int i = 0; i < dataGenres.length; i++) {
            String item = dataGenres[i];

            TagGroup.TagView tagView = mTagGroup.new TagView(ctx, 1, item);
            tagView.setOnClickListener(mTagListener);
            mTagGroup.setCustomTag(tagView);

            tagView.setBackgroundResource(R.drawable.selector_button);
            MyUtils.setShadows(Color.WHITE, tagView);
        }

        return rootView;
    }
}
