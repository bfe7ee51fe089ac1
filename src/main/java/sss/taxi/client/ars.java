/*
 * Lists the addresses of the current order from MainActivity.ars_list and opens an editor for the
 * one tapped: index 0 is the pickup point, edited in AddressFrom with entrance and remark extras,
 * and every later index is a destination, edited in AddressTo. The add button opens the same
 * editors for a new entry at index ars_list.size(), but only after a city is chosen in the
 * auto-complete field, which writes MainActivity.zakaz_city. onResume rebuilds the list, so edits
 * made in the editors show on return. Other code can post to the static main_handler to replace
 * the order summary text shown in map_zakaz.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ars extends Activity {

    /**
     * Static view references are reassigned on each onCreate, and main_handler is replaced there
     * too.
     */
    public static RelativeLayout activity_ars;
    public static Button b_add,b_back;
    public static TextView map_zakaz;
    public static AutoCompleteTextView b_city_ars;
    public static ListView list_ars;
    public static ArrayAdapter<String> address_adapter;

    public static Message main_message;
    static public Handler main_handler;


    public static void load_lang()
    {
        // Only the city hint is localized; other my_lang values keep the hint from the layout.
        if (MainActivity.my_lang == 0){b_city_ars.setHint("Город");}
        if (MainActivity.my_lang == 1){b_city_ars.setHint("Місто");}
        if (MainActivity.my_lang == 2){b_city_ars.setHint("City");}
    }


    /**
     * Icons are tinted with the theme icon colour in MULTIPLY mode; if loading or tinting fails,
     * the buttons keep their default icons and the backgrounds below are still applied.
     */
    public void load_theme()
    {
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){activity_ars.setBackground(background_gd);}else{activity_ars.setBackgroundDrawable(background_gd);}

        try {
            Drawable img_add = getApplicationContext().getResources().getDrawable(R.drawable.img_add2); img_add.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY );
            Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2); img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY );
            b_add.setCompoundDrawablesWithIntrinsicBounds(img_add, null,null, null);
            b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null,null, null);
        }catch (Exception e){}

        // These parseColor calls are outside the inner try, so a bad colour string aborts the rest
        // of this method; onCreate catches that and carries on untinted.
        GradientDrawable map_zakaz_gd = new GradientDrawable();map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        GradientDrawable b_add_gd = new GradientDrawable();b_add_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        GradientDrawable b_back_gd = new GradientDrawable();b_back_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        GradientDrawable b_city_ars_gd = new GradientDrawable();b_city_ars_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){b_add.setBackground(b_add_gd);b_back.setBackground(b_back_gd);b_city_ars.setBackground(b_city_ars_gd);map_zakaz.setBackground(map_zakaz_gd);
        }else{b_add.setBackgroundDrawable(b_add_gd);b_back.setBackgroundDrawable(b_back_gd);b_city_ars.setBackgroundDrawable(b_city_ars_gd);map_zakaz.setBackgroundDrawable(map_zakaz_gd);}

        map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        b_add.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));b_add.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_back.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));b_back.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_city_ars.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));b_city_ars.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions are swallowed so that a missing or unreadable list does not stop the screen
        // from resuming.
        try{reload_ars_list();}catch(Exception e){}
    }

    /**
     * Builds a new adapter directly over MainActivity.ars_list, so rows always read the shared
     * list. getView inflates a fresh row on every call and ignores convertView, then paints it
     * with the main theme colours.
     */
    public void reload_ars_list()
    {
        address_adapter = new ArrayAdapter<String>(ars.this, R.layout.simple_list_item_3,MainActivity.ars_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) ars.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.simple_list_item_3, parent, false);

                TextView l_view = (TextView) rowView.findViewById(R.id.l_view);
                try {
                    // The adapter only asks for positions below the size, so this test passes; a
                    // failure in elementAt or parseColor is caught and shown through
                    // MainActivity.show_message, and the row is returned blank.
                    if (position<=MainActivity.ars_list.size())
                    {
                        l_view.setBackgroundColor(Color.parseColor(MainActivity.theme_main_background_color));
                        l_view.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
                        l_view.setText(Html.fromHtml(MainActivity.ars_list.elementAt(position).toString()));
                    }
                } catch (Exception e) {MainActivity.show_message(e.toString());}
                return rowView;
            }
        };
        list_ars.setAdapter(address_adapter);
        address_adapter.notifyDataSetChanged();
        list_ars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                int size=0;
                // If the shared list cannot be read, the tap is ignored.
                try{size=MainActivity.ars_list.size();}catch(Exception e){return;}
                try {
                    if (position < size) {
                        if (MainActivity.ars_list.size() > 0) {
                            // The tapped index is stored in MainActivity.address_active before the
                            // editor opens.
                            MainActivity.address_active = position;
                            // the first address is the pickup point, the rest are destinations
                            if(position==0){
                                // Index 0 goes to AddressFrom with the entrance and remark fields;
                                // for example, tapping the third row (index 2) goes to AddressTo
                                // with only the city list and that address.
                                Intent intent = new Intent(ars.this.getApplicationContext(), AddressFrom.class);
                                intent.putExtra("p_city", MainActivity.p_city_list);
                                intent.putExtra("p_address", MainActivity.ars_list.get(position).toString());
                                intent.putExtra("p_podezd", MainActivity.zakaz_podezd);
                                intent.putExtra("p_remark", MainActivity.zakaz_remark);
                                ars.this.startActivity(intent);
                            }else
                            {
                                Intent intent = new Intent(ars.this.getApplicationContext(), AddressTo.class);
                                intent.putExtra("p_city", MainActivity.p_city_list);
                                intent.putExtra("p_address", MainActivity.ars_list.get(position).toString());
                                ars.this.startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        });
    }


    /**
     * The keep-screen-on flag and the portrait request are applied before super.onCreate; the flag
     * failure is only logged and the orientation failure is ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {try{this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch (Exception e){Log.d(">>>>WINERROR",">>>>WINERROR");};if (MainActivity.my_portrait){try{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}catch (Exception e){}}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ars);

        activity_ars=(RelativeLayout) findViewById(R.id.activity_ars);
        b_back=(Button) findViewById(R.id.b_back);
        b_add=(Button) findViewById(R.id.b_add);
        b_city_ars=(AutoCompleteTextView) findViewById(R.id.b_city_ars);
        list_ars=(ListView) findViewById(R.id.list_ars);
        map_zakaz=(TextView) findViewById(R.id.map_zakaz);
        // The summary text is copied once from MainActivity.map_zakaz; later changes arrive
        // through main_handler.
        map_zakaz.setText(MainActivity.map_zakaz.getText().toString());

        // Each setup step has its own try, so a theme failure does not stop the language, list or
        // city setup.
        try{load_theme();}catch(Exception e){}
        try{load_lang();}catch(Exception e){}
        try{reload_ars_list();}catch(Exception e){}
        b_city_ars.setText(MainActivity.b_city_list.getText().toString());

        try{
            // City rows use the menu theme colours; filtering with null shows the full list, and a
            // threshold of 1 opens suggestions after one typed character.
            ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1,  MainActivity.p_city_list) {@Override public View getView(int position, View convertView, ViewGroup parent) {View view = super.getView(position, convertView, parent);TextView textView = (TextView) view;textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));return view;}};
            city_adapter.getFilter().filter(null);
            b_city_ars.setThreshold(1);
            b_city_ars.setAdapter(city_adapter);
        }catch(Exception e){}


        // Choosing a city hides the keyboard and stores the field text in MainActivity.zakaz_city,
        // which b_add_click checks before it allows a new address.
        b_city_ars.setOnItemClickListener(new AdapterView.OnItemClickListener(){boolean click = false;String selected;@Override public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(b_city_ars.getWindowToken(), 0);MainActivity.zakaz_city = b_city_ars.getText().toString();if (MainActivity.zakaz_city.length() == 0) {}}});

        // Any touch opens the full drop-down and hides the keyboard; returning false lets the
        // field still handle the touch itself.
        b_city_ars.setOnTouchListener(new View.OnTouchListener() {@Override public boolean onTouch(View v, MotionEvent event) {b_city_ars.showDropDown();InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(b_city_ars.getWindowToken(), 0);return false;}});


        // The Handler is created on the main thread in onCreate, so handleMessage runs there and
        // may touch views. A message whose text contains "info" has that element pulled out with
        // get_xml and shown as HTML in map_zakaz; a parse failure is ignored.
        main_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String commands = msg.obj.toString();

                try{if(commands.indexOf("info")!=-1){map_zakaz.setText(Html.fromHtml(MainActivity.get_xml(commands, "info")));}}catch(Exception e){}
                if(commands.indexOf("set_theme")!=-1){
                }

            }
        };

    }


    public void b_back_click(View v){finish();}


    /**
     * With no city chosen, a localized prompt is shown and nothing opens. Otherwise an empty list
     * makes the new entry the pickup point at index 0 in AddressFrom, and a list of three
     * addresses makes it index 3 in AddressTo, in both cases with an empty address.
     */
    public void b_add_click(View v)
    {
        if(MainActivity.zakaz_city.length()==0){
            if(MainActivity.my_lang==0){MainActivity.show_message("Выберите город");}
            if(MainActivity.my_lang==1){MainActivity.show_message("Виберіть місто");}
            if(MainActivity.my_lang==2){MainActivity.show_message("Select a city");}
        }
        else{
            if (MainActivity.ars_list.size() == 0) {
                MainActivity.address_active = 0;
                Intent intent = new Intent(ars.this, AddressFrom.class);
                intent.putExtra("p_city", MainActivity.p_city_list);
                intent.putExtra("p_address", "");
                intent.putExtra("p_podezd", MainActivity.zakaz_podezd);
                intent.putExtra("p_remark", MainActivity.zakaz_remark);
                startActivity(intent);
            } else {
                MainActivity.address_active = MainActivity.ars_list.size();
                Intent intent = new Intent(ars.this, AddressTo.class);
                intent.putExtra("p_city", MainActivity.p_city_list);
                intent.putExtra("p_address", "");
                startActivity(intent);
            }
        }
    }

}
