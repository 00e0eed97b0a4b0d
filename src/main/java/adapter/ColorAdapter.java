package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.R;

/**
 * Palette of colours for the text screen. Each item is the parsed colour as an Integer and is
 * shown as a swatch filled with it.
 */
public class ColorAdapter extends BaseAdapter {

    LayoutInflater inflater;
    int[] colours;

    /**
     * @param context context used to inflate the swatches
     * @param colours colour strings that {@link Color#parseColor(String)} reads, e.g. "#4182b6"
     */
    public ColorAdapter(Context context, String[] colours) {
        inflater = LayoutInflater.from(context);
        this.colours = new int[colours.length];
        for (int i = 0; i < colours.length; i++) {
            this.colours[i] = Color.parseColor(colours[i]);
        }
    }

    @Override
    public int getCount() {
        return colours.length;
    }

    @Override
    public Object getItem(int position) {
        return colours[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_color, parent, false);
        }
        convertView.setBackgroundColor(colours[position]);
        return convertView;
    }
}
