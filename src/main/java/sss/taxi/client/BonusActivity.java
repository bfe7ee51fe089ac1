/*
 * Shows the rider's bonus total in a heading above a list of bonus entries, both read from static
 * state in MainActivity. onCreate locks orientation if asked, binds the views into static fields,
 * sets captions, adds the count to the heading, paints the theme, then attaches an adapter over
 * MainActivity.bonus_list_info. Each row renders one entry as HTML in the theme colors, and the
 * back button closes the screen.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BonusActivity extends Activity {

    /**
     * Static so that the static load_lang can reach the views without an instance; they stay null
     * until onCreate binds them.
     */
    public static TextView l_bonus;
    public static Button b_back;
    public static ListView list_bonus;
    public static ArrayAdapter<String> bonus_adapter;
    public static RelativeLayout main_background;

    /**
     * my_lang 0, 1 and 2 pick Russian, Ukrainian and English captions; any other value leaves the
     * layout's own text. Calling this before onCreate has bound the fields throws
     * NullPointerException.
     */
    public static void load_lang() {
        if (MainActivity.my_lang==0) {
            l_bonus.setText("Мои бонусы");
            b_back.setText("Назад");
        }
        if (MainActivity.my_lang==1) {
            l_bonus.setText("Мої бонуси");
            b_back.setText("Назад");
        }
        if (MainActivity.my_lang==2) {
            l_bonus.setText("My bonuses");
            b_back.setText("Back");
        }
    }


    /**
     * Color.parseColor throws IllegalArgumentException on a malformed theme string, and nothing
     * here or in onCreate catches it, so a bad theme value aborts the screen's creation.
     */
    public void load_theme(){
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground exists from API 16; the test is strictly greater, so API 16 itself takes
        // the deprecated setBackgroundDrawable path, which still works there.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            main_background.setBackground(background_gd);
        }else{
            main_background.setBackgroundDrawable(background_gd);
        }

        l_bonus.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable b_back_gd = new GradientDrawable();
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        // Only the back button gets theme_radius; the page background stays square-cornered.
        b_back_gd.setCornerRadius(MainActivity.theme_radius);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            b_back.setBackground(b_back_gd);
        }else{
            b_back.setBackgroundDrawable(b_back_gd);
        }
        b_back.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_back.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Orientation is requested before super.onCreate and setContentView so the first layout is
        // already built in portrait; a failure is ignored and the default orientation stays.
        if (MainActivity.my_portrait){
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){}
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        main_background = (RelativeLayout) findViewById(R.id.main_background);

        list_bonus = (ListView) findViewById(R.id.list_bonus);
        l_bonus =  (TextView) findViewById(R.id.l_bonus);
        b_back = (Button) findViewById(R.id.b_back);

        // load_lang sets the plain heading, then the branches below overwrite it with the count
        // appended, e.g. my_lang 2 and bonus_count 5 give "My bonuses - 5".
        load_lang();
        if (MainActivity.my_lang==0) {
            l_bonus.setText("Мои бонусы - "+MainActivity.bonus_count);
        }
        if (MainActivity.my_lang==1) {
            l_bonus.setText("Мої бонуси - "+MainActivity.bonus_count);
        }
        if (MainActivity.my_lang==2) {
            l_bonus.setText("My bonuses - "+MainActivity.bonus_count);
        }

        load_theme();

        // getView inflates a new row on every call and ignores convertView, so no recycled row can
        // keep old text. Each entry's toString is parsed as HTML. Any exception, such as a bad
        // theme colour or an out-of-range index, is swallowed and the row is returned blank.
        bonus_adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_3,MainActivity.bonus_list_info) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
                final TextView l_view = (TextView) rowView.findViewById(R.id.l_view);
                try {
                    if (position<=MainActivity.bonus_list_info.size()) {
                        l_view.setBackgroundColor(Color.parseColor(MainActivity.theme_main_background_color));
                        l_view.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
                        l_view.setText(Html.fromHtml(MainActivity.bonus_list_info.elementAt(position).toString()));
                    }
                }
                catch (Exception e){}
                return rowView;
            }
        };
        list_bonus.setAdapter(bonus_adapter);
        bonus_adapter.notifyDataSetChanged();

        list_bonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id)
            {
                try {
                    if (position<=MainActivity.bonus_list_info.size()) {
                        MainActivity.bonus_list_info.get(position).toString();
                    }
                }
                catch (Exception e){}
            }

        });



    }

    /**
     * Public with one View parameter, the signature Android needs for a handler named in a layout
     * onClick attribute; finishing returns to the screen below.
     */
    public void b_back_click(View view) {
        finish();
    }

}
