/*
 * Shows one icon per row, where each item in this ArrayAdapter is a drawable resource id.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import lanreria.bvaia.bwrys.R;

/**
 * Adapter for a list of menu icon resources
 */
public class MenuAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater mInflater;

    public MenuAdapter(Context context) {
        super(context, R.layout.row_menu);
        mInflater = LayoutInflater.from(context);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // prepare view
        convertView = mInflater.inflate(R.layout.row_menu, parent, false);
        // The row is inflated anew on every call instead of reusing convertView, so this lookup
        // always runs on a fresh row.
        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        // init views
        final int menu_id = getItem(position);
        // The item is unboxed straight into a resource id, so every item added must be a non-null
        // drawable id.
        image.setImageResource(menu_id);

        return convertView;
    }
}
