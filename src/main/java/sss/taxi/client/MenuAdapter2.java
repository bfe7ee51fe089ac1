package sss.taxi.client;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Same as MenuAdapter. Each bound row is recolored from theme_menu_font_color and
 * theme_menu_background_color, which Color.parseColor must accept.
 */
class MenuAdapter2 extends ArrayAdapter<String> {
    private final ClientThreadListener outer ;
    MenuAdapter2(ClientThreadListener outer, Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.outer = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
        textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
        return textView;
    }
}
