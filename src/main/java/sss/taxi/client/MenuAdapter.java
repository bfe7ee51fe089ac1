/*
 * Array adapter for the menu's string entries. It reuses the base adapter's row view and recolors
 * it with MainActivity's menu theme colors each time a row is drawn.
 */
package sss.taxi.client;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MenuAdapter extends ArrayAdapter<String> {
    private final ClientThreadListener outer ;
    MenuAdapter(ClientThreadListener outer, Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.outer = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the row resource to have a TextView as its root. Colors are set on every
        // call because recycled rows are passed back in.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
        textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
        return textView;
    }
}
