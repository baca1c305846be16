/*
 * A list dialog whose rows show an icon left of a label, used by the color and block-day pickers.
 * Items are added with addItem(label, icon, id); a tap closes the dialog and hands the tapped
 * item's id to the OnItemClickListener. The id passed to the constructor names the dialog only.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.ColoredTitleBuilder;

import java.util.ArrayList;
import java.util.List;

public class IconListDialog {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private final Activity activity;
    private final List<CharSequence> labels = new ArrayList<CharSequence>();
    private final List<Drawable> icons = new ArrayList<Drawable>();
    private final List<Integer> ids = new ArrayList<Integer>();
    private OnItemClickListener listener;

    public IconListDialog(Activity activity, int dialogId) {
        this.activity = activity;
    }

    public void addItem(CharSequence label, Drawable icon, int id) {
        labels.add(label);
        icons.add(icon);
        ids.add(id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows reuse the platform's simple list item, with the icon set as its left drawable.
     */
    public Dialog createDialog(String title) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
                row.setCompoundDrawablePadding(row.getPaddingLeft());
                return row;
            }
        };
        ColoredTitleBuilder builder = new ColoredTitleBuilder(activity);
        builder.setTitle(title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemClick(ids.get(which));
                }
            }
        });
        return builder.create();
    }
}
