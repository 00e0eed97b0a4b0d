package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.txt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the views a {@link ListAdapter} makes. Tapping one reports its
 * position to the {@link AdapterView.OnItemClickListener}; the parent passed on is null, as this
 * is not an AdapterView.
 */
public class StkHorizontalListView extends HorizontalScrollView {

    /** Holds one view per adapter item, left to right. */
    private final LinearLayout itemRow;
    private AdapterView.OnItemClickListener onItemClickListener;

    public StkHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemRow = new LinearLayout(context);
        addView(itemRow);
    }

    /**
     * Replaces the row with a view for every item of the adapter.
     *
     * @param adapter supplies the items and their views
     */
    public void setAdapter(final ListAdapter adapter) {
        itemRow.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(position, null, itemRow);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
                }
            });
            itemRow.addView(item);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
