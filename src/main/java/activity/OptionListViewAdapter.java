/*
 * Adapts a JSONArray of option strings to list rows and highlights one row through the view's
 * selected state. setSelectedIndex only stores the index, so the caller must refresh the list for
 * the highlight to move.
 */
package activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvario.ihp.R;

import org.json.JSONArray;

/**
 * The answer options of one feedback question, as JSON strings; the picked row is highlighted.
 */
public class OptionListViewAdapter extends BaseAdapter {

    public Context context;
    public JSONArray options;
    /**
     * -1 means nothing is picked, because it matches no position.
     */
    public int selectedIndex = -1;

    public OptionListViewAdapter(Context context, JSONArray options) {
        this.context = context;
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return options.length();
    }

    @Override
    public Object getItem(int position) {
        // optString returns an empty string instead of throwing when there is no value at that
        // index.
        return options.optString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so the text and the selected state are both reset on every bind;
        // without that, a recycled row would keep an old highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_option, parent, false);
        }
        TextView option = convertView.findViewById(R.id.tv_option);
        option.setText(options.optString(position));
        option.setSelected(position == selectedIndex);
        return convertView;
    }
}
