package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.R;

/**
 * Fonts for the text screen. Each item is a font's asset path as a String and is shown as a
 * sample drawn in that typeface.
 */
public class FontAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String[] fonts;

    /**
     * @param context context whose assets hold the fonts
     * @param fonts   asset paths of the fonts, e.g. "fonts/serif_bold.ttf"
     */
    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_font, parent, false);
        }
        ((TextView) convertView).setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return convertView;
    }
}
