/*
 * Runs the map screen on which a client sets the taxi pickup point, follows an order and sees
 * nearby cars. The pickup point comes from GPS fixes, map taps, long presses, marker drags or the
 * my-location button. Each point is passed to MainActivity.send_cmd as an address request while
 * the order button offers an order. Replies come back as command strings in messages on the static
 * main_handler, whose branches update the status panel, the order button and the markers. The
 * button's label, in one of three languages, is the state that decides what a press does. Order
 * fields shared through MainActivity (class, options, cashless flag, extra amount, addresses) are
 * built here as tagged strings and joined into the new order command.
 */
package sss.taxi.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The static fields below hold views and state of the most recently created instance, so static
 * methods such as load_lang and set_map_zakaz_transparent, and code in other classes, can reach
 * them without a reference to the activity.
 */
public class Map extends FragmentActivity {

    /**
     * Comes from the map fragment in onCreate; when the fragment gives no map the activity
     * finishes and neither init nor main_handler is set up by this instance.
     */
    GoogleMap map;

    SupportMapFragment mapFragment;

    /**
     * Widget references are bound with findViewById in onCreate before load_theme and load_lang
     * run, because both read these fields; calling either earlier would meet null views.
     */
    public static RelativeLayout main_background;
    public static AutoCompleteTextView b_menu;
    public static Button b_back;
    public static Button b_param;
    public static Button b_map_setting;
    public static Button b_center;
    public static Button b_map_zakaz;
    public static AutoCompleteTextView b_car_class;
    public static AutoCompleteTextView b_car_param;
    public static TextView map_zakaz;
    public static Button b_address_from;
    public static Button b_address_to;
    public static AutoCompleteTextView b_add_summa;
    /**
     * Created in onCreate with the no-argument constructor, so it is tied to the UI thread's
     * looper; each message's obj is read as a command string and tested by substring, so one
     * message can trigger several branches.
     */
    public static Handler main_handler;
    public static Message main_message;
    /**
     * Marker icons loaded once in onCreate; a failure there is swallowed, so the fields keep
     * whatever they held before, which may be null.
     */
    public static BitmapDescriptor map_client;
    public static BitmapDescriptor car;
    public static BitmapDescriptor car_plus;
    public static BitmapDescriptor car_minus;
    public static BitmapDescriptor taxi;
    /**
     * The one client marker; add_marker_client removes the previous one before adding a new one,
     * so at most one client pin is kept through this field.
     */
    public static Marker marker_client;
    /**
     * The client's point in degrees, written by a completed GPS fix, a map tap, a long press, a
     * marker drag or the my-location button; it is where the client marker is redrawn after the
     * map is cleared.
     */
    public static double my_lat = 0;
    public static double my_lon = 0;
    /**
     * The assigned car's position parsed from gps_x and gps_y of a car message, after commas are
     * turned into decimal points.
     */
    public static double car_lat = 0;
    public static double car_lon = 0;
    /**
     * Stays false until the first car position arrives while the client position is known; it
     * gates initCamera_all so the zoom-12 jump to the client happens only on that first car update
     * of this instance.
     */
    public static boolean car_find = false;
    /**
     * Watch mode, toggled by b_map_setting_click; while true each car-found message also moves the
     * camera to fit both the client and the car.
     */
    public static boolean map_active = true;
    /**
     * Last address and city from an address reply; b_back_click copies them to the main screen
     * when no order is active and the pickup was not set by hand.
     */
    public static String gps_city = "";
    public static String gps_address = "";
    /**
     * Mean of the car coordinates from the last car list, filled by set_cars_map.
     */
    public static double lat_center = 0;
    public static double lon_center = 0;
    /**
     * True between onStart or onResume and onStop.
     */
    public static boolean active = false;
    /**
     * Distance in kilometres, rounded to a whole number, between a GPS fix and the camera centre;
     * it is only recomputed while the position is not yet accepted.
     */
    public static double gps_dist = 0;
    /**
     * The gps_dist value for which the camera was last recentred. Trace after onResume: gps_dist
     * 0, map_coef -1; a fix 350 km from the camera gives gps_dist 350, which differs from -1, so
     * the camera moves and map_coef becomes 350; the next fix lies near the new centre, gives 0
     * and recentres again; later fixes keep gps_dist 0 once the position is accepted, so the
     * camera stays put.
     */
    public static double map_coef = -1;
    /**
     * Coordinates as text, sent in address requests and in the new order command; they stay empty
     * until a fix is accepted or the client taps, drags or uses the location button.
     */
    public static String gps_zakaz_x = "";
    public static String gps_zakaz_y = "";
    public static String gps_zakaz_lat = "";
    public static String gps_zakaz_lon = "";
    /**
     * Copies of an address reply held in statics so the Yes handler of the change-address dialog
     * can still read them after address_change_query returns.
     */
    public static String g_address ="";
    public static String g_city ="";
    public static String g_cmd ="";
    /**
     * Rebuilt on each car-found message in watch mode from just two points, the client and the
     * car.
     */
    public static LatLngBounds.Builder latLngBuilder;
    /**
     * Alpha from 0 to 255 given to the status panel background while it holds text; 220 is about
     * 86 percent opaque.
     */
    public static int map_alpha = 220;

    /**
     * Set when any dropdown opens and cleared when an item is picked; a map tap made while it is
     * set only clears it, so the tap that closes a dropdown does not move the pickup point.
     */
    public static boolean popup_active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate so the layout is inflated in portrait
        // from the start; a failure is ignored and the default orientation stays.
        if (MainActivity.my_portrait) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ignored) {
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Keeps the screen on while this screen is shown, so a driver's progress can be watched
        // without the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // An unregistered client who is in the SMS entry flow or manual autologin is sent back
            // by closing this screen; finish does not return from onCreate, so the rest of the
            // setup below still runs for this instance.
            if (!MainActivity.client_register && (MainActivity.client_entry_sms || MainActivity.client_manual_autologin)) {
                Map.this.finish();
            }
        } catch (Exception ignored) {
        }

        // Decoding resources into descriptors needs the maps library set up; the try keeps a
        // failure here from stopping onCreate.
        try {
            map_client = BitmapDescriptorFactory.fromResource(R.drawable.map_client);
            car = BitmapDescriptorFactory.fromResource(R.drawable.car);
            car_plus = BitmapDescriptorFactory.fromResource(R.drawable.car_plus);
            car_minus = BitmapDescriptorFactory.fromResource(R.drawable.car_minus);
            taxi = BitmapDescriptorFactory.fromResource(R.drawable.taxi);
        } catch (Exception ignored) {
        }

        // Reset for each new instance so the first car position seen by this screen zooms to the
        // client again.
        car_find = false;

        main_background = (RelativeLayout) findViewById(R.id.main_background);
        b_menu = (AutoCompleteTextView) findViewById(R.id.b_menu);
        b_back = (Button) findViewById(R.id.b_back);
        b_param = (Button) findViewById(R.id.b_param);
        b_map_setting = (Button) findViewById(R.id.b_map_setting);
        b_center = (Button) findViewById(R.id.b_center);
        b_map_zakaz = (Button) findViewById(R.id.b_map_zakaz);
        map_zakaz = (TextView) findViewById(R.id.map_zakaz);
        b_address_from = (Button) findViewById(R.id.b_address_from);
        b_address_to = (Button) findViewById(R.id.b_address_to);
        b_add_summa = (AutoCompleteTextView) findViewById(R.id.b_add_summa);
        // Shows the extra amount stored as the inner text of add_summa in
        // MainActivity.zakaz_add_summa, read through MainActivity.get_xml.
        b_add_summa.setText(MainActivity.get_xml(MainActivity.zakaz_add_summa, "add_summa"));

        // A comma marks a real address throughout this class; the placeholders such as "Откуда
        // (адрес)" or "Location address" contain none, so only a real pickup or destination is
        // copied from the main screen.
        if (MainActivity.b_address_from.getText().toString().indexOf(",") != -1) {
            b_address_from.setText(MainActivity.b_address_from.getText().toString());
        }
        if (MainActivity.b_address_to.getText().toString().indexOf(",") != -1) {
            b_address_to.setText(MainActivity.b_address_to.getText().toString());
        }

        b_car_class = (AutoCompleteTextView) findViewById(R.id.b_car_class);
        b_car_class.setText(MainActivity.get_xml(MainActivity.zakaz_class, "class"));
        b_car_param = (AutoCompleteTextView) findViewById(R.id.b_car_param);

        // The empty first entry lets the client pick nothing, which stores an empty add_summa tag.
        String[] summa_list = {"", "5", "10", "15", "20", "25", "30", "35", "45", "50"};
        // getView is overridden only to paint each row in the theme's menu colours;
        // Color.parseColor throws on a malformed colour string, so the theme values must be valid
        // colour texts.
        ArrayAdapter<String> summaAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_4, summa_list) {
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView pop_text = (TextView) super.getView(position, convertView, parent);
                pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return pop_text;
            }
        };
        // A threshold of 1 is the lowest the widget accepts; the touch listener opens the full
        // list anyway, so nothing has to be typed.
        b_add_summa.setThreshold(1);
        b_add_summa.setAdapter(summaAdapter);
        // On every touch a hint in the current language is passed to MainActivity.show_message and
        // the list is opened; returning false lets the field still handle the touch itself.
        b_add_summa.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.my_lang == 0) {
                    MainActivity.show_message("Добавить к тарифу");
                }
                if (MainActivity.my_lang == 1) {
                    MainActivity.show_message("Додати до тарифу");
                }
                if (MainActivity.my_lang == 2) {
                    MainActivity.show_message("To add to the fare");
                }
                popup_active = true;
                b_add_summa.showDropDown();
                return false;
            }
        });
        // By the time this listener runs the widget has put the chosen text into the field, which
        // is why the text is read from b_add_summa rather than from the adapter.
        b_add_summa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;

            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                    int position, long id) {

                popup_active = false;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(b_add_summa.getWindowToken(), 0);

                // Example: picking "15" stores "<add_summa>15</add_summa>"; picking the empty
                // entry stores "<add_summa></add_summa>".
                MainActivity.zakaz_add_summa = "<add_summa>" + b_add_summa.getText().toString() + "</add_summa>";
                // The field is cleared so it shows its hint again; the chosen amount lives only in
                // zakaz_add_summa. MainActivity.get_new_money is called only when the destination
                // holds a real address.
                b_add_summa.setText("");
                if (MainActivity.b_address_to.getText().toString().indexOf(",") != -1) {
                    MainActivity.get_new_money();
                }

            }
        });

        // Wrapped in try so a missing or broken class list leaves the field without an adapter
        // instead of stopping onCreate.
        try {
            ArrayAdapter<String> classAdapter;
            classAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, MainActivity.p_class_list) {
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView pop_text = (TextView) super.getView(position, convertView, parent);
                    pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                    return pop_text;
                }
            };
            // Filtering with null leaves the whole class list in the adapter, so the dropdown
            // shows every class whatever text the field holds.
            classAdapter.getFilter().filter(null);
            b_car_class.setThreshold(1);
            b_car_class.setAdapter(classAdapter);
            b_car_class.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    popup_active = true;
                    popup_active = true;
                    // The dropdown takes three quarters of the screen width; on a 1080-pixel-wide
                    // screen that is 1080 - 270 = 810 pixels.
                    b_car_class.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - (getResources().getDisplayMetrics().widthPixels / 4));
                    b_car_class.showDropDown();
                    return false;
                }
            });

            b_car_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                boolean click = false;
                String selected;

                @Override
                public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                        int position, long id) {


                    popup_active = false;

                    // The class is stored both wrapped in a class tag for the order and as plain
                    // text; the plain copy is what "Clear order" uses to rebuild the tag.
                    MainActivity.zakaz_class = "<class>" + b_car_class.getText().toString() + "</class>";
                    MainActivity.zakaz_class_active = b_car_class.getText().toString();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(b_car_class.getWindowToken(), 0);

                    try {
                        // Persists the chosen class through save_param_class; unlike the extra
                        // amount, MainActivity.get_new_money is then called whatever the
                        // destination holds.
                        save_param_class(b_car_class.getText().toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        MainActivity.get_new_money();
                    } catch (Exception ignored) {
                    }

                }
            });

        } catch (Exception ignored) {
        }

        try {
            // Each row is a CheckedTextView whose check mark is taken from
            // MainActivity.p_param_check_list at the same position, so the list and the flag array
            // must stay the same length.
            final ArrayAdapter<String> paramAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_checked, MainActivity.p_param_list) {
                public View getView(int position, View v, android.view.ViewGroup parent) {
                    View view = super.getView(position, v, parent);
                    TextView pop_text = (TextView) view;
                    pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                    CheckedTextView l_check = (CheckedTextView) view;
                    try {
                        // Bad indices in the check array are swallowed here, leaving that row with
                        // whatever check state its recycled view had.
                        if (MainActivity.p_param_check_list[position]) {
                            l_check.setChecked(true);
                        } else {
                            l_check.setChecked(false);
                        }
                    } catch (Exception ignored) {
                    }
                    return view;
                }
            };
            paramAdapter.getFilter().filter(null);
            b_car_param.setThreshold(1);
            b_car_param.setAdapter(paramAdapter);
            b_car_param.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The options dropdown is five sixths of the screen wide and two thirds high;
                    // on a 1080 by 1920 screen that is 900 by 1280 pixels.
                    b_car_param.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - (getResources().getDisplayMetrics().widthPixels / 6));
                    b_car_param.setDropDownHeight(getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels / 3));

                    popup_active = true;

                    b_car_param.showDropDown();
                    return false;
                }
            });

            b_car_param.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                boolean click = false;
                String selected;

                @Override
                public void onItemClick(AdapterView<?> parentView, View v,
                                        int position, long id) {


                    popup_active = false;

                    try {
                        // A pick toggles that entry's flag, so picking an entry twice clears it
                        // again.
                        if (!MainActivity.p_param_check_list[position]) {
                            MainActivity.p_param_check_list[position] = true;
                        } else {
                            MainActivity.p_param_check_list[position] = false;
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Entries from index 1 on are numbered in the order they are checked, not
                        // by list index. Example: with four entries and flags false, true, false,
                        // true the result is "<param_count>2</param_count><param1>" + entry 1 +
                        // "</param1><param2>" + entry 3 + "</param2>". Entry 0 is never listed
                        // here; it only sets zakaz_beznal below.
                        int j;
                        int count = MainActivity.p_param_list.length;
                        String res = "";
                        j = 0;
                        for (int i = 1; i < count; i++) {
                            if (MainActivity.p_param_check_list[i]) {
                                j++;
                                res = res + "<param" + Integer.toString(j) + ">" + MainActivity.p_param_list[i] + "</param" + Integer.toString(j) + ">";
                            }
                        }
                        MainActivity.zakaz_param = "<param_count>" + Integer.toString(j) + "</param_count>" + res;

                    } catch (Exception ignored) {
                    }

                    // выбрали оплата без нала
                    if (MainActivity.lock_oplata) {
                        // While lock_oplata is set, checking entry 0 is undone at once and a
                        // notice is shown, so zakaz_beznal below comes out "no".
                        if (position == 0) {
                            if (MainActivity.p_param_check_list[0]) {
                                MainActivity.p_param_check_list[0] = false;
                                if (MainActivity.my_lang == 0) {
                                    MainActivity.show_message("На данный момент функция недоступна.");
                                }
                                if (MainActivity.my_lang == 1) {
                                    MainActivity.show_message("На даний час функція недоступна.");
                                }
                                if (MainActivity.my_lang == 2) {
                                    MainActivity.show_message("The function is currently unavailable.");
                                }
                            }
                        }
                    }

                    // Derived from entry 0 after the lock above has had its say:
                    // "<beznal>yes</beznal>" when it is checked, otherwise "<beznal>no</beznal>".
                    MainActivity.zakaz_beznal = "<beznal>no</beznal>";
                    try {
                        if (MainActivity.p_param_check_list[0]) {
                            MainActivity.zakaz_beznal = "<beznal>yes</beznal>";
                        }
                    } catch (Exception ignored) {
                    }

                    // Cleared so the field keeps showing its "Options" hint; the choices live in
                    // the flag array and zakaz_param.
                    b_car_param.setText("");
                    try {
                        MainActivity.get_new_money();
                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }

        // The status panel starts with a "determining location" text; set_map_zakaz_transparent
        // follows each setText because the panel's background alpha depends on whether it has
        // text.
        if (MainActivity.my_lang == 0) {
            map_zakaz.setText(Html.fromHtml("Идет определение Вашего местоположения..."));
            set_map_zakaz_transparent();
        }
        if (MainActivity.my_lang == 1) {
            map_zakaz.setText(Html.fromHtml("Триває визначення Вашого місця перебування ..."));
            set_map_zakaz_transparent();
        }
        if (MainActivity.my_lang == 2) {
            map_zakaz.setText(Html.fromHtml("Determination of the Location..."));
            set_map_zakaz_transparent();
        }


        // Both flags are reset so the first completed GPS fix goes through the distance check and
        // the position-accepted branch of main_handler again.
        MainActivity.my_gps_position = false;
        MainActivity.my_gps_address = false;

        // Until a fix is accepted or the client sets a point, an order would carry empty gps_lat
        // and gps_lon tags.
        gps_zakaz_lat = "";
        gps_zakaz_lon = "";
        gps_zakaz_x = "";
        gps_zakaz_y = "";

        // The order button starts in the neutral control colours until a position is accepted.
        set_zakaz_res_null();

        // load_theme reads zakaz_cancel for the button colours and load_lang reads it for the
        // label, so both reflect an order already running when the screen opens.
        load_theme();
        load_lang();

        // The menu shares MainActivity's adapter; notifyDataSetChanged makes the dropdown show its
        // current items.
        b_menu.setThreshold(1);
        b_menu.setAdapter(MainActivity.adapter_menu);
        MainActivity.adapter_menu.notifyDataSetChanged();

        b_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;

            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                    int position, long id) {

                popup_active = false;

                // Each menu item is recognised by whether its text starts with the label in any of
                // the three languages; the tests are separate ifs, so an item starting with two
                // labels would run both branches.
                String cmd = MainActivity.adapter_menu.getItem(position).toString();

                // Sets manual autologin and opens the SMS entry screen.
                if (cmd.indexOf("Авторизация") == 0 || cmd.indexOf("Авторизація") == 0 || cmd.indexOf("Authorization") == 0) {
                    MainActivity.client_manual_autologin = true;
                    start_entry("");
                }

                // Registration opens the SMS entry screen only for a client who is not registered
                // yet.
                if (cmd.indexOf("Регистрация") == 0 || cmd.indexOf("Реєстрація") == 0 || cmd.indexOf("Registration") == 0) {
                    if (!MainActivity.client_register) {
                        MainActivity.client_entry_sms = true;
                        try {
                            start_entry("");
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Only while connected: a balance request with the client id goes to
                // MainActivity.send_cmd and the Login screen opens.
                if (cmd.indexOf("Личные данные") == 0 || cmd.indexOf("Особисті дані") == 0 || cmd.indexOf("Personal Data") == 0) {
                    if (MainActivity.connected) {
                        MainActivity.send_cmd("balance_android_client<id>" + MainActivity.my_id + "</id>");
                        start_login("");
                    }
                }
                // page_from is set to 1 before the settings screen (Module) opens.
                if (cmd.indexOf("Настройки") == 0 || cmd.indexOf("Налаштування") == 0 || cmd.indexOf("Settings") == 0) {
                    MainActivity.page_from = 1;
                    start_setting();
                }
                if (cmd.indexOf("Ваш отзыв") == 0 || cmd.indexOf("Ваш відгук") == 0 || cmd.indexOf("Your feedback") == 0) {
                    show_otzuv("");
                }
                // With zakaz_cancel at 1 the exit item asks to cancel the order rather than to
                // close the app.
                if (cmd.indexOf("Выход") == 0 || cmd.indexOf("Вихід") == 0 || cmd.indexOf("Exit") == 0) {
                    if (MainActivity.zakaz_cancel == 1) {
                        query_zakaz_cancel();
                    } else {
                        query_program_exit();
                    }
                }
                // The orders list request goes out only for a registered client; others get a "not
                // registered" notice instead.
                if (cmd.indexOf("Мои заказы") == 0 || cmd.indexOf("Мої замовлення") == 0 || cmd.indexOf("My Orders") == 0) {
                    if (MainActivity.client_register) {
                        if (MainActivity.my_lang == 0) {
                            MainActivity.show_message("Запрос отправлен");
                        }
                        if (MainActivity.my_lang == 1) {
                            MainActivity.show_message("Запит відправлено");
                        }
                        if (MainActivity.my_lang == 2) {
                            MainActivity.show_message("Request has been sent");
                        }
                        MainActivity.send_cmd("android_my_zakaz_list<id>" + MainActivity.my_id + "</id>");
                    } else {
                        if (MainActivity.my_lang == 0) {
                            MainActivity.show_message("Вы не зарегистрированы.");
                        }
                        if (MainActivity.my_lang == 1) {
                            MainActivity.show_message("Ви не зареєстровані.");
                        }
                        if (MainActivity.my_lang == 2) {
                            MainActivity.show_message("You are not registered.");
                        }
                    }
                }
                if (cmd.indexOf("Мои бонусы") == 0 || cmd.indexOf("Мої бонуси") == 0 || cmd.indexOf("My bonuses") == 0) {
                    if (MainActivity.client_register) {
                        if (MainActivity.my_lang == 0) {
                            MainActivity.show_message("Запрос отправлен");
                        }
                        if (MainActivity.my_lang == 1) {
                            MainActivity.show_message("Запит відправлено");
                        }
                        if (MainActivity.my_lang == 2) {
                            MainActivity.show_message("Request has been sent");
                        }
                        MainActivity.send_cmd("android_my_bonus_list<id>" + MainActivity.my_id + "</id>");
                    } else {
                        if (MainActivity.my_lang == 0) {
                            MainActivity.show_message("Вы не зарегистрированы.");
                        }
                        if (MainActivity.my_lang == 1) {
                            MainActivity.show_message("Ви не зареєстровані.");
                        }
                        if (MainActivity.my_lang == 2) {
                            MainActivity.show_message("You are not registered.");
                        }
                    }
                }
                // The item whose text starts with the firm name sends a help request naming
                // MainActivity.my_server.
                if (cmd.indexOf(MainActivity.my_firma) == 0) {
                    MainActivity.send_cmd("get_android_help<my_server>" + MainActivity.my_server + "</my_server>");
                }

                // Clearing the order puts the placeholder texts back on both screens and empties
                // the status, addresses and order fields.
                if (cmd.indexOf("Очистить заказ") == 0 || cmd.indexOf("Очистити замовлення") == 0 || cmd.indexOf("Clear order") == 0) {
                    MainActivity.gps_zakaz_status = "";
                    map_zakaz.setText("");
                    set_map_zakaz_transparent();
                    if (MainActivity.my_lang == 0) {
                        MainActivity.b_address_from.setText("Откуда (адрес)");
                        MainActivity.b_address_to.setText("Куда (адрес)");
                        b_address_from.setText("Откуда (адрес)");
                        b_address_to.setText("Куда (адрес)");
                    }
                    if (MainActivity.my_lang == 1) {
                        MainActivity.b_address_from.setText("Звідки (адреса)");
                        MainActivity.b_address_to.setText("Куди (адреса)");
                        b_address_from.setText("Звідки (адреса)");
                        b_address_to.setText("Куди (адреса)");
                    }
                    if (MainActivity.my_lang == 2) {
                        MainActivity.b_address_from.setText("Location address");
                        MainActivity.b_address_to.setText("Destination address");
                        b_address_from.setText("Location address");
                        b_address_to.setText("Destination address");
                    }
                    // Order fields go back to empty tags, except zakaz_param which becomes an
                    // empty string and the class tag which is rebuilt from zakaz_class_active, so
                    // the chosen class survives a clear.
                    MainActivity.ars_list.clear();
                    MainActivity.zakaz_podezd = "";
                    MainActivity.zakaz_remark = "";
                    MainActivity.zakaz_prostoy = "<prostoy></prostoy>";
                    MainActivity.zakaz_time = "<time></time>";
                    MainActivity.zakaz_beznal = "<beznal></beznal>";
                    MainActivity.zakaz_param = "";
                    MainActivity.zakaz_class = "<class>" + MainActivity.zakaz_class_active + "</class>";
                    MainActivity.zakaz_add_summa = "<add_summa></add_summa>";
                    // Every option flag is unchecked, including entry 0, so the options list shows
                    // nothing checked next time.
                    try {
                        if (MainActivity.p_param_check_list != null) {
                            int counter = MainActivity.p_param_check_list.length;
                            for (int i = 0; i < counter; i++) {
                                MainActivity.p_param_check_list[i] = false;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    MainActivity.map_zakaz.setText("");
                }
                if (cmd.indexOf("Звонок") == 0 || cmd.indexOf("Дзвінок") == 0 || cmd.indexOf("Call") == 0) {
                    call_show();
                }
                // After any item the keyboard is hidden and the field emptied so the menu shows
                // its hint and icon again.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(b_menu.getWindowToken(), 0);
                b_menu.setText("");

            }
        });

        // The menu dropdown takes two thirds of the screen width, for example 720 pixels on a
        // 1080-pixel-wide screen.
        b_menu.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                b_menu.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - (getResources().getDisplayMetrics().widthPixels / 3));
                popup_active = true;
                b_menu.showDropDown();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(b_menu.getWindowToken(), 0);
                return false;
            }
        });

        // When getMap gives null the screen closes at once and nothing below this point is set up
        // for this instance.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();
        if (map == null) {
            finish();
        } else {

            // init registers the click, drag and location listeners; map.clear below removes
            // markers and keeps those listeners.
            init();

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.clear();
            // Starting camera target at zoom 6, shown until the first completed fix recentres the
            // camera.
            double start_x = 50.46231;
            double start_y = 30.51706;

            try {
                CameraPosition position = CameraPosition.builder().target(new LatLng(start_x, start_y)).zoom(6f).bearing(0.0f).tilt(0.0f).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
            } catch (Exception ignored) {
            }

            // Commands are tested in order and several can match one message; the status tag is
            // read from every message at the end, whatever else matched.
            main_handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    // A message whose obj is null would throw here, so every message sent to this
                    // handler needs a command string in obj.
                    String cmd = msg.obj.toString();

                    // A "set_theme" anywhere in the message repaints all controls from the current
                    // MainActivity theme values.
                    if (cmd.indexOf("set_theme") != -1) {
                        try {
                            load_theme();
                        } catch (Exception ignored) {
                        }
                    }

                    // "settings" anywhere in the message rebinds the menu and rebuilds the class
                    // and options dropdowns with reload_setting.
                    if (cmd.indexOf("settings") != -1) {
                        try {

                            b_menu.setThreshold(1);
                            b_menu.setAdapter(MainActivity.adapter_menu);
                            MainActivity.adapter_menu.notifyDataSetChanged();

                            reload_setting();
                        } catch (Exception ignored) {
                        }
                    }

                    // показать машины на карте
                    if (cmd.indexOf("android_cars_city_view") != -1) {
                        // Car markers are added on top of what is already on the map; the next
                        // map.clear from a car-tracking message removes them.
                        set_cars_map(cmd);
                    }

                    // An address reply carries address, city and info tags. An empty address
                    // restores the placeholder pickup text and shows a "location set, address not
                    // found" note.
                    if (cmd.indexOf("my_android_gps_address") == 0) {
                        gps_address = get_xml(cmd, "address");
                        gps_city = get_xml(cmd, "city");
                        if (gps_address.length() > 0) {
                            // When the pickup was typed by hand, the reply overwrites it only if
                            // the pickup is a placeholder or already contains the found address.
                            // Example: a pickup "Main St, 5" and a found "Oak St, 2" open the
                            // change dialog; a placeholder pickup is overwritten without asking.
                            if (MainActivity.address_from_manual) {
                                // пишем в диалоге
                                if (!(b_address_from.getText().toString().indexOf(gps_address) == -1 && b_address_from.getText().toString().indexOf(",") != -1)) {
                                    map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                                    set_map_zakaz_transparent();
                                    b_address_from.setText(get_xml(cmd,"address"));
                                    // в основном диалоге
                                    try {
                                        // The main screen is changed only when both address and
                                        // city are non-empty, because the city also goes into
                                        // zakaz_city and the city list.
                                        if (gps_address.length() > 0 && gps_city.length() > 0) {
                                            MainActivity.b_address_from.setText(gps_address);
                                            MainActivity.zakaz_city = gps_city;
                                            MainActivity.b_city_list.setText(gps_city);

                                            // MainActivity.get_new_money is called only when the
                                            // destination already holds a real address.
                                            if (b_address_to.getText().toString().indexOf(",") != -1) {
                                                MainActivity.get_new_money();
                                            }

                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    address_change_query(cmd);
                                }
                            } else {
                                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                                set_map_zakaz_transparent();
                                b_address_from.setText(get_xml(cmd,"address"));
                                // в основном диалоге
                                try {
                                    if (gps_address.length() > 0 && gps_city.length() > 0) {
                                        MainActivity.b_address_from.setText(gps_address);
                                        MainActivity.zakaz_city = gps_city;
                                        MainActivity.b_city_list.setText(gps_city);
                                        if (b_address_to.getText().toString().indexOf(",") != -1) {
                                            MainActivity.get_new_money();
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            // No address came back: the status says the location is set, and both
                            // pickup fields get the placeholder text of the current language.
                            if (MainActivity.my_lang == 0) {
                                map_zakaz.setText(Html.fromHtml("Ваше местоположение установлено. Адрес не определен."));
                                set_map_zakaz_transparent();
                            }
                            if (MainActivity.my_lang == 1) {
                                map_zakaz.setText(Html.fromHtml("Ваше місце розташування встановлено. Адресу не визначено."));
                                set_map_zakaz_transparent();
                            }
                            if (MainActivity.my_lang == 2) {
                                map_zakaz.setText(Html.fromHtml("Your location is set. The address is not defined."));
                                set_map_zakaz_transparent();
                            }
                            if (MainActivity.my_lang == 0) {
                                b_address_from.setText("Откуда (адрес)");
                                MainActivity.b_address_from.setText("Откуда (адрес)");
                            }
                            if (MainActivity.my_lang == 1) {
                                b_address_from.setText("Звідки (адреса)");
                                MainActivity.b_address_from.setText("Звідки (адреса)");
                            }
                            if (MainActivity.my_lang == 2) {
                                b_address_from.setText("Location address");
                                MainActivity.b_address_from.setText("Location address");
                            }
                            if (b_address_to.getText().toString().indexOf(",") != -1) {
                            }
                        }
                    }

                    // The info text is shown first; when the whole message contains "order not
                    // found" in any language, the screen instead goes back to the order-a-taxi
                    // state.
                    if (cmd.indexOf("main_info") == 0) {
                        map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                        set_map_zakaz_transparent();
                        // Back to the order state: zakaz_cancel and the stored order status are
                        // reset, so onResume does not replay the finished order.
                        if (cmd.indexOf("Заказ не найден") != -1 || cmd.indexOf("Замовлення не знайдене") != -1 || cmd.indexOf("The order was not found") != -1) {
                            map_zakaz.setText("");
                            set_map_zakaz_transparent();
                            if (MainActivity.my_lang == 0) {
                                b_map_zakaz.setText("Вызвать такси");
                            }
                            if (MainActivity.my_lang == 1) {
                                b_map_zakaz.setText("Замовити таксі");
                            }
                            if (MainActivity.my_lang == 2) {
                                b_map_zakaz.setText("Order a taxi");
                            }
                            set_zakaz_res_yes();
                            MainActivity.zakaz_cancel = 0;
                            MainActivity.gps_zakaz_status = "";
                            // A 2000 ms vibration marks the end of the order, only when vibration
                            // is enabled in MainActivity.
                            if (MainActivity.play_vibrate) {
                                try {
                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(2000);
                                } catch (Exception ignored) {
                                }
                            }
                            // The timer is cancelled only when it exists; exceptions from cancel
                            // are swallowed.
                            try {
                                if (MainActivity.myTimer != null) {
                                    MainActivity.myTimer.cancel();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Turns the button into "Cancel order" in the "no" colours, so the next press
                    // goes to query_zakaz_cancel.
                    if (cmd.indexOf("zakaz_start") == 0) {
                        map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                        set_map_zakaz_transparent();
                        if (MainActivity.my_lang == 0) {
                            b_map_zakaz.setText("Отказаться от заказа");
                        }
                        if (MainActivity.my_lang == 1) {
                            b_map_zakaz.setText("Відмовитися від замовлення");
                        }
                        if (MainActivity.my_lang == 2) {
                            b_map_zakaz.setText("Cancel order");
                        }
                        set_zakaz_res_no();
                    }

                    // Shows the info text and redraws the map with the car and, once the client
                    // position is known, the client.
                    if (cmd.indexOf("zakaz_car_find") == 0) {
                        map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                        set_map_zakaz_transparent();
                        try {
                            String car_x = get_xml(cmd, "gps_x");
                            String car_y = get_xml(cmd, "gps_y");
                            // Coordinates may arrive with a decimal comma; "50,45" becomes "50.45"
                            // so Double.valueOf can parse it. Empty coordinates skip the redraw.
                            car_x = car_x.replaceAll(",", ".");
                            car_y = car_y.replaceAll(",", ".");
                            if (car_x.length() > 0 && car_y.length() > 0) {
                                car_lat = Double.valueOf(car_x);
                                car_lon = Double.valueOf(car_y);
                                try {
                                    // Clearing removes every marker, including cars from
                                    // set_cars_map and the client pin, which is why the taxi and
                                    // client markers are added again right after.
                                    map.clear();
                                } catch (Exception ignored) {
                                }
                                add_marker_taxi(car_lat, car_lon);
                                if (MainActivity.my_gps_position) {
                                    add_marker_client(my_lat, my_lon);
                                    // The zoom-12 jump to the client happens only for the first
                                    // car position of this instance; car_find is then set.
                                    if (!car_find) {
                                        initCamera_all(my_lat, my_lon);
                                    }
                                    car_find = true;

                                    // In watch mode the camera fits both the client and the car
                                    // inside the screen with 72 pixels of padding, animated over
                                    // 1000 ms.
                                    if (map_active) {

                                        latLngBuilder = new LatLngBounds.Builder();

                                        LatLng myPoint = new LatLng(my_lat, my_lon);
                                        latLngBuilder.include(myPoint);

                                        LatLng carPoint = new LatLng(car_lat, car_lon);
                                        latLngBuilder.include(carPoint);

                                        int size_w = getResources().getDisplayMetrics().widthPixels;
                                        int size_h = getResources().getDisplayMetrics().heightPixels;

                                        final LatLngBounds latLngBounds = latLngBuilder.build();
                                        // The width and height form passes the screen size
                                        // explicitly, so the bounds can be fitted without waiting
                                        // for the map view to be laid out.
                                        final CameraUpdate track = CameraUpdateFactory.newLatLngBounds(latLngBounds, size_w, size_h, 72);

                                        map.animateCamera(track, 1000, null);
                                    }

                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (cmd.indexOf("zakaz_car_wait") == 0) {
                        map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                        set_map_zakaz_transparent();
                        if (MainActivity.my_lang == 0) {
                            b_map_zakaz.setText("Выхожу");
                        }
                        if (MainActivity.my_lang == 1) {
                            b_map_zakaz.setText("Виходжу");
                        }
                        if (MainActivity.my_lang == 2) {
                            b_map_zakaz.setText("I go out");
                        }
                        set_zakaz_res_yes();

                        try {
                            String car_x = get_xml(cmd, "gps_x");
                            String car_y = get_xml(cmd, "gps_y");
                            car_x = car_x.replaceAll(",", ".");
                            car_y = car_y.replaceAll(",", ".");
                            // Markers are redrawn as for a found car, but the camera is not fitted
                            // to both points here.
                            if (car_x.length() > 0 && car_y.length() > 0) {
                                car_lat = Double.valueOf(car_x);
                                car_lon = Double.valueOf(car_y);
                                try {
                                    map.clear();
                                } catch (Exception ignored) {
                                }
                                add_marker_taxi(car_lat, car_lon);
                                if (MainActivity.my_gps_position) {
                                    add_marker_client(my_lat, my_lon);
                                    if (!car_find) {
                                        initCamera_all(my_lat, my_lon);
                                    }
                                    car_find = true;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (cmd.indexOf("new_android_status") == 0) {
                        map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                        set_map_zakaz_transparent();
                    }

                    // A message without a status tag gives an empty string here, which starts with
                    // neither "find" nor "complete", so neither branch runs.
                    String status = get_xml(cmd, "status");
                    if (status.indexOf("find") == 0) {
                        if (MainActivity.my_lang == 0) {
                            map_zakaz.setText(Html.fromHtml("Идет определение Вашего местоположения..."));
                            set_map_zakaz_transparent();
                        }
                        if (MainActivity.my_lang == 1) {
                            map_zakaz.setText(Html.fromHtml("Триває визначення Вашого місця перебування ..."));
                            set_map_zakaz_transparent();
                        }
                        if (MainActivity.my_lang == 2) {
                            map_zakaz.setText(Html.fromHtml("Determination of the Location..."));
                            set_map_zakaz_transparent();
                        }
                    }
                    // Only a "determining location" text is replaced by "location set", so an
                    // order info already in the panel stays.
                    if (status.indexOf("complete") == 0) {
                        if (map_zakaz.getText().toString().indexOf("Идет определение Вашего местоположения...") != -1 || map_zakaz.getText().toString().indexOf("Триває визначення Вашого місця перебування ...") != -1  || map_zakaz.getText().toString().indexOf("Determination of the Location...") != -1) {
                            if (MainActivity.my_lang == 0) {
                                map_zakaz.setText(Html.fromHtml("Ваше местоположение установлено."));
                                set_map_zakaz_transparent();
                            }
                            if (MainActivity.my_lang == 1) {
                                map_zakaz.setText(Html.fromHtml("Ваше місце розташування встановлено."));
                                set_map_zakaz_transparent();
                            }
                            if (MainActivity.my_lang == 2) {
                                map_zakaz.setText(Html.fromHtml("Your location is set."));
                                set_map_zakaz_transparent();
                            }
                        }
                        // Empty lat or lon skips the rest of the completed-fix handling.
                        String s_lat = get_xml(cmd, "lat");
                        String s_lon = get_xml(cmd, "lon");
                        if (s_lat.length() != 0 && s_lon.length() != 0) {

                            my_lat = Double.valueOf(s_lat);
                            my_lon = Double.valueOf(s_lon);

                            // While the position is not yet accepted, gps_dist is the rounded
                            // distance in kilometres from the fix to the current camera centre.
                            if (!MainActivity.my_gps_position) {
                                gps_dist = Math.round(get_dist(my_lat, my_lon, map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
                            }

                            // A fix 10 km or more from the camera centre is not accepted yet: the
                            // status goes back to "determining" and the button to neutral colours.
                            // The recentring below then moves the camera to the fix, so the next
                            // fix is measured from there.
                            if (gps_dist >= 10) {
                                if (MainActivity.my_lang == 0) {
                                    map_zakaz.setText(Html.fromHtml("Идет определение Вашего местоположения..."));
                                    set_map_zakaz_transparent();
                                }
                                if (MainActivity.my_lang == 1) {
                                    map_zakaz.setText(Html.fromHtml("Триває визначення Вашого місця перебування ..."));
                                    set_map_zakaz_transparent();
                                }
                                if (MainActivity.my_lang == 2) {
                                    map_zakaz.setText(Html.fromHtml("Determination of the Location..."));
                                    set_map_zakaz_transparent();
                                }
                                set_zakaz_res_null();
                            } else {

                                // The first accepted fix shows "location set", or the info of a
                                // stored order status, then sets the button label and colours to
                                // match the main screen's order button.
                                if (!MainActivity.my_gps_position) {
                                    if (MainActivity.my_lang == 0) {
                                        map_zakaz.setText(Html.fromHtml("Ваше местоположение установлено."));
                                        set_map_zakaz_transparent();
                                    }
                                    if (MainActivity.my_lang == 1) {
                                        map_zakaz.setText(Html.fromHtml("Ваше місце розташування встановлено."));
                                        set_map_zakaz_transparent();
                                    }
                                    if (MainActivity.my_lang == 2) {
                                        map_zakaz.setText(Html.fromHtml("Your location is set."));
                                        set_map_zakaz_transparent();
                                    }
                                    // A stored order status with an info tag replaces the
                                    // "location set" text.
                                    if (MainActivity.gps_zakaz_status.length() != 0) {
                                        String z_info = get_xml(MainActivity.gps_zakaz_status, "info");
                                        if (z_info.length() != 0) {
                                            map_zakaz.setText(Html.fromHtml(z_info));
                                        }
                                        set_map_zakaz_transparent();
                                    }
                                    if (MainActivity.my_lang == 0) {
                                        b_map_zakaz.setText("Вызвать такси");
                                    }
                                    if (MainActivity.my_lang == 1) {
                                        b_map_zakaz.setText("Замовити таксі");
                                    }
                                    if (MainActivity.my_lang == 2) {
                                        b_map_zakaz.setText("Order a taxi");
                                    }
                                    set_zakaz_res_yes();
                                    // The accepted fix becomes the order's pickup coordinates;
                                    // later fixes do not change them, only taps, drags and the
                                    // location button do.
                                    gps_zakaz_lat = get_xml(cmd, "lat");
                                    gps_zakaz_lon = get_xml(cmd, "lon");
                                    if (MainActivity.b_zakaz.getText().toString().indexOf("Отказаться от заказа") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("Відмовитися від замовлення") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("Cancel order") != -1) {
                                        if (MainActivity.my_lang == 0) {
                                            b_map_zakaz.setText("Отказаться от заказа");
                                        }
                                        if (MainActivity.my_lang == 1) {
                                            b_map_zakaz.setText("Відмовитися від замовлення");
                                        }
                                        if (MainActivity.my_lang == 2) {
                                            b_map_zakaz.setText("Cancel order");
                                        }
                                        set_zakaz_res_no();
                                    }
                                    if (MainActivity.b_zakaz.getText().toString().indexOf("Выхожу") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("Виходжу") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("I go out") != -1) {
                                        if (MainActivity.my_lang == 0) {
                                            b_map_zakaz.setText("Выхожу");
                                        }
                                        if (MainActivity.my_lang == 1) {
                                            b_map_zakaz.setText("Виходжу");
                                        }
                                        if (MainActivity.my_lang == 2) {
                                            b_map_zakaz.setText("I go out");
                                        }
                                        set_zakaz_res_yes();
                                    }
                                    if (MainActivity.b_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || MainActivity.b_zakaz.getText().toString().indexOf("Order a taxi") != -1) {

                                        if (MainActivity.my_lang == 0) {
                                            b_map_zakaz.setText("Вызвать такси");
                                        }
                                        if (MainActivity.my_lang == 1) {
                                            b_map_zakaz.setText("Замовити таксі");
                                        }
                                        if (MainActivity.my_lang == 2) {
                                            b_map_zakaz.setText("Order a taxi");
                                        }

                                        set_zakaz_res_yes();
                                        map_zakaz.setText("");
                                        set_map_zakaz_transparent();
                                    }
                                }
                                // Once accepted, the position stays accepted; gps_dist is no
                                // longer recomputed and keeps the value that passed the 10 km
                                // check.
                                MainActivity.my_gps_position = true;

                                // While my_gps_address is false and the button offers an order,
                                // each accepted fix sends an address request for gps_zakaz_lat and
                                // gps_zakaz_lon.
                                if (!MainActivity.my_gps_address) {
                                    // получаем адрес по координатам
                                    if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
                                        MainActivity.send_cmd("my_android_gps_address|<id>" + MainActivity.my_id + "</id><gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon>");
                                    }

                                }
                            }

                            // Recentres at zoom 19 and redraws the client pin only when gps_dist
                            // changed since the last recentring, so a stable accepted position
                            // leaves the camera where the client put it.
                            if (gps_dist != map_coef) {
                                map_coef = gps_dist;
                                initCamera(my_lat, my_lon);
                                add_marker_client(my_lat, my_lon);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Each start asks for the cars around and resets the distance pair so the next completed fix
     * recentres the camera.
     */
    @Override
    public void onStart() {
        super.onStart();

        active = true;

        // запрос машин вокруг
        MainActivity.send_cmd("android_cars_city_view");

        // сбрасываем дистанцию
        gps_dist = 0;
        // -1 is a value gps_dist never takes, since a rounded distance is zero or more, so the
        // first comparison is certain to differ.
        map_coef = -1;

    }

    /**
     * Only the active flag changes; the handler stays bound and keeps updating these views while
     * the screen is stopped.
     */
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Replays the last stored order status from MainActivity.gps_zakaz_status, so an order that
     * changed while the screen was hidden is shown, then rebinds the menu and the class list.
     */
    protected void onResume() {
        super.onResume();

        active = true;

        gps_dist = 0;
        map_coef = -1;

        try {
            // gps_zakaz_status holds the last order message; an empty string matches no branch
            // below, and a null one throws into the outer catch.
            String cmd = MainActivity.gps_zakaz_status;

            if (cmd.indexOf("main_info") == 0) {
                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                set_map_zakaz_transparent();
                if (cmd.indexOf("Заказ не найден") != -1 || cmd.indexOf("Замовлення не знайдене") != -1 || cmd.indexOf("The order was not found") != -1) {
                    map_zakaz.setText("");
                    set_map_zakaz_transparent();
                    if (MainActivity.my_lang == 0) {
                        b_map_zakaz.setText("Вызвать такси");
                    }
                    if (MainActivity.my_lang == 1) {
                        b_map_zakaz.setText("Замовити таксі");
                    }
                    if (MainActivity.my_lang == 2) {
                        b_map_zakaz.setText("Order a taxi");
                    }
                    set_zakaz_res_yes();
                    MainActivity.zakaz_cancel = 0;
                    MainActivity.gps_zakaz_status = "";
                    if (MainActivity.play_vibrate) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(2000);
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        if (MainActivity.myTimer != null) {
                            MainActivity.myTimer.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            if (cmd.indexOf("zakaz_start") == 0) {
                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                set_map_zakaz_transparent();
                if (MainActivity.my_lang == 0) {
                    b_map_zakaz.setText("Отказаться от заказа");
                }
                if (MainActivity.my_lang == 1) {
                    b_map_zakaz.setText("Відмовитися від замовлення");
                }
                if (MainActivity.my_lang == 2) {
                    b_map_zakaz.setText("Cancel order");
                }
                set_zakaz_res_no();
            }

            // Unlike the handler's branch, the replay also sets the button to "Cancel order",
            // since a found car means an order is running.
            if (cmd.indexOf("zakaz_car_find") == 0) {
                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                set_map_zakaz_transparent();
                if (MainActivity.my_lang == 0) {
                    b_map_zakaz.setText("Отказаться от заказа");
                }
                if (MainActivity.my_lang == 1) {
                    b_map_zakaz.setText("Відмовитися від замовлення");
                }
                if (MainActivity.my_lang == 2) {
                    b_map_zakaz.setText("Cancel order");
                }
                set_zakaz_res_no();

                try {
                    String car_x = get_xml(cmd,"gps_x");
                    String car_y = get_xml(cmd,"gps_y");
                    car_x = car_x.replaceAll(",", ".");
                    car_y = car_y.replaceAll(",", ".");
                    if (car_x.length() > 0 && car_y.length() > 0) {
                        car_lat = Double.valueOf(car_x);
                        car_lon = Double.valueOf(car_y);
                        try {
                            map.clear();
                        } catch (Exception ignored) {
                        }
                        add_marker_taxi(car_lat, car_lon);
                        if (MainActivity.my_gps_position) {
                            add_marker_client(my_lat, my_lon);
                            if (!car_find) {
                                initCamera_all(my_lat, my_lon);
                            }
                            car_find = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            if (cmd.indexOf("zakaz_car_wait") == 0) {
                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                set_map_zakaz_transparent();
                if (MainActivity.my_lang == 0) {
                    b_map_zakaz.setText("Выхожу");
                }
                if (MainActivity.my_lang == 1) {
                    b_map_zakaz.setText("Виходжу");
                }
                if (MainActivity.my_lang == 2) {
                    b_map_zakaz.setText("I go out");
                }
                set_zakaz_res_yes();

                try {
                    String car_x = get_xml(cmd,"gps_x");
                    String car_y = get_xml(cmd,"gps_y");
                    car_x = car_x.replaceAll(",", ".");
                    car_y = car_y.replaceAll(",", ".");
                    if (car_x.length() > 0 && car_y.length() > 0) {
                        car_lat = Double.valueOf(car_x);
                        car_lon = Double.valueOf(car_y);
                        try {
                            map.clear();
                        } catch (Exception ignored) {
                        }
                        add_marker_taxi(car_lat, car_lon);
                        if (MainActivity.my_gps_position) {
                            add_marker_client(my_lat, my_lon);
                            if (!car_find) {
                                initCamera_all(my_lat, my_lon);
                            }
                            car_find = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            if (cmd.indexOf("new_android_status") == 0) {
                map_zakaz.setText(Html.fromHtml(get_xml(cmd,"info")));
                set_map_zakaz_transparent();
            }
        } catch (Exception ignored) {
        }
        // After the replay, a button still offering an order means no order is running, so the
        // panel and the stored status are cleared.
        if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
            map_zakaz.setText("");
            set_map_zakaz_transparent();
            MainActivity.gps_zakaz_status = "";
        }


        try {

            b_menu.setThreshold(1);
            b_menu.setAdapter(MainActivity.adapter_menu);
            MainActivity.adapter_menu.notifyDataSetChanged();

        } catch (Exception ignored) {
        }

        // The class text is refreshed and its adapter rebuilt from the current class list; the
        // listeners set in onCreate stay in place.
        b_car_class.setText(MainActivity.get_xml(MainActivity.zakaz_class,"class"));
        try {
            // классы
            ArrayAdapter<String> classAdapter;
            classAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, MainActivity.p_class_list) {
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView pop_text = (TextView) super.getView(position, convertView, parent);
                    pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                    return pop_text;
                }
            };
            classAdapter.getFilter().filter(null);
            b_car_class.setThreshold(1);
            b_car_class.setAdapter(classAdapter);

        } catch (Exception ignored) {
        }

    }

    /**
     * Paints the order button in the "yes" theme colours.
     */
    public void set_zakaz_res_yes() {
        GradientDrawable b_map_zakaz_gd = new GradientDrawable();
        b_map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_background_color));
        // API levels above JELLY_BEAN use setBackground; older ones fall back to
        // setBackgroundDrawable. The same split is used for every background in this class.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            b_map_zakaz.setBackground(b_map_zakaz_gd);
        } else {
            b_map_zakaz.setBackgroundDrawable(b_map_zakaz_gd);
        }
        b_map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));
        b_map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));
    }

    /**
     * Paints the order button in the "no" theme colours, used while the button offers cancelling.
     */
    public void set_zakaz_res_no() {
        GradientDrawable b_map_zakaz_gd = new GradientDrawable();
        b_map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_no_background_color));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            b_map_zakaz.setBackground(b_map_zakaz_gd);
        } else {
            b_map_zakaz.setBackgroundDrawable(b_map_zakaz_gd);
        }
        b_map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_no_font_color));
        b_map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_no_font_color));
    }

    /**
     * Paints the order button in the neutral control colours, used while the position is unknown.
     */
    public void set_zakaz_res_null() {
        GradientDrawable b_map_zakaz_gd = new GradientDrawable();
        b_map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            b_map_zakaz.setBackground(b_map_zakaz_gd);
        } else {
            b_map_zakaz.setBackgroundDrawable(b_map_zakaz_gd);
        }
        b_map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
    }

    /**
     * Fills labels in the current language; pickup and destination get a placeholder only when
     * they hold no real address.
     */
    public static void load_lang() {

        if (MainActivity.my_lang == 0) {
            b_back.setText(MainActivity.my_firma);
            b_car_param.setHint("Опции");
            if (b_address_from.getText().toString().indexOf(",") == -1) {
                b_address_from.setText("Откуда (адрес)");
            }
            if (b_address_to.getText().toString().indexOf(",") == -1) {
                b_address_to.setText("Куда (адрес)");
            }
            // The order button label follows zakaz_cancel: 0 offers an order, 1 offers a cancel;
            // any other value leaves the label unchanged.
            if (MainActivity.zakaz_cancel == 0) {
                b_map_zakaz.setText("Вызвать такси");
            }
            if (MainActivity.zakaz_cancel == 1) {
                b_map_zakaz.setText("Отказаться от заказа");
            }
        }
        if (MainActivity.my_lang == 1) {
            b_back.setText(MainActivity.my_firma);
            b_car_param.setHint("Опції");
            if (b_address_from.getText().toString().indexOf(",") == -1) {
                b_address_from.setText("Звідки (адреса)");
            }
            if (b_address_to.getText().toString().indexOf(",") == -1) {
                b_address_to.setText("Куди (адреса)");
            }
            if (MainActivity.zakaz_cancel == 0) {
                b_map_zakaz.setText("Замовити таксі");
            }
            if (MainActivity.zakaz_cancel == 1) {
                b_map_zakaz.setText("Відмовитися від замовлення");
            }
        }
        if (MainActivity.my_lang == 2) {
            b_back.setText(MainActivity.my_firma);
            b_car_param.setHint("Options");
            if (b_address_from.getText().toString().indexOf(",") == -1) {
                b_address_from.setText("Location address");
            }
            if (b_address_to.getText().toString().indexOf(",") == -1) {
                b_address_to.setText("Destination address");
            }
            if (MainActivity.zakaz_cancel == 0) {
                b_map_zakaz.setText("Order a taxi");
            }
            if (MainActivity.zakaz_cancel == 1) {
                b_map_zakaz.setText("Cancel order");
            }
        }
    }

    /**
     * Rebuilds the class and options dropdowns and their listeners the same way onCreate does, so
     * they pick up changed lists and theme colours after a "settings" message.
     */
    public void reload_setting() {
        try {
            ArrayAdapter<String> classAdapter;
            classAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, MainActivity.p_class_list) {
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView pop_text = (TextView) super.getView(position, convertView, parent);
                    pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                    return pop_text;
                }
            };
            classAdapter.getFilter().filter(null);
            b_car_class.setThreshold(1);
            b_car_class.setAdapter(classAdapter);
            b_car_class.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    popup_active = true;
                    b_car_class.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - (getResources().getDisplayMetrics().widthPixels / 4));
                    b_car_class.showDropDown();
                    return false;
                }
            });

            b_car_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                boolean click = false;
                String selected;

                @Override
                public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                        int position, long id) {

                    popup_active = false;

                    MainActivity.zakaz_class = "<class>" + b_car_class.getText().toString() + "</class>";
                    MainActivity.zakaz_class_active = b_car_class.getText().toString();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(b_car_class.getWindowToken(), 0);

                    try {
                        save_param_class(b_car_class.getText().toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        MainActivity.get_new_money();
                    } catch (Exception ignored) {
                    }

                }
            });

        } catch (Exception ignored) {
        }

        try {
            final ArrayAdapter<String> paramAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_checked, MainActivity.p_param_list) {
                public View getView(int position, View v, android.view.ViewGroup parent) {
                    View view = super.getView(position, v, parent);
                    TextView pop_text = (TextView) view;
                    pop_text.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    pop_text.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                    CheckedTextView l_check = (CheckedTextView) view;
                    try {
                        if (MainActivity.p_param_check_list[position]) {
                            l_check.setChecked(true);
                        } else {
                            l_check.setChecked(false);
                        }
                    } catch (Exception ignored) {
                    }
                    return view;
                }
            };
            paramAdapter.getFilter().filter(null);
            b_car_param.setThreshold(1);
            b_car_param.setAdapter(paramAdapter);
            b_car_param.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    b_car_param.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - (getResources().getDisplayMetrics().widthPixels / 6));
                    b_car_param.setDropDownHeight(getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels / 3));

                    popup_active = true;

                    b_car_param.showDropDown();
                    return false;
                }
            });

            b_car_param.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                boolean click = false;
                String selected;

                @Override
                public void onItemClick(AdapterView<?> parentView, View v,
                                        int position, long id) {

                    popup_active = false;

                    try {
                        if (!MainActivity.p_param_check_list[position]) {
                            MainActivity.p_param_check_list[position] = true;
                        } else {
                            MainActivity.p_param_check_list[position] = false;
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        int j;
                        int count = MainActivity.p_param_list.length;
                        String res = "";
                        j = 0;
                        for (int i = 1; i < count; i++) {
                            if (MainActivity.p_param_check_list[i]) {
                                j++;
                                res = res + "<param" + Integer.toString(j) + ">" + MainActivity.p_param_list[i] + "</param" + Integer.toString(j) + ">";
                            }
                        }
                        MainActivity.zakaz_param = "<param_count>" + Integer.toString(j) + "</param_count>" + res;

                    } catch (Exception ignored) {
                    }

                    // выбрали оплата без нала
                    if (MainActivity.lock_oplata) {
                        if (position == 0) {
                            if (MainActivity.p_param_check_list[0]) {
                                MainActivity.p_param_check_list[0] = false;
                                if (MainActivity.my_lang == 0) {
                                    MainActivity.show_message("На данный момент функция недоступна.");
                                }
                                if (MainActivity.my_lang == 1) {
                                    MainActivity.show_message("На даний час функція недоступна.");
                                }
                                if (MainActivity.my_lang == 2) {
                                    MainActivity.show_message("The function is currently unavailable.");
                                }
                            }
                        }
                    }

                    MainActivity.zakaz_beznal = "<beznal>no</beznal>";
                    try {
                        if (MainActivity.p_param_check_list[0]) {
                            MainActivity.zakaz_beznal = "<beznal>yes</beznal>";
                        }
                    } catch (Exception ignored) {
                    }

                    b_car_param.setText("");
                    try {
                        MainActivity.get_new_money();
                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the class under the key car_class in the private preferences file My_Setting_File;
     * commit writes synchronously before returning.
     */
    public void save_param_class(String car_class) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = getSharedPreferences("My_Setting_File", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("car_class", car_class);
        editor.commit();
    }

    /**
     * Asks whether to close the app, in the current language.
     */
    public void query_program_exit() {

        String msg = "";
        String b_yes = "";
        String b_no = "";

        if (MainActivity.my_lang == 0) {
            msg = "<font color='#A32222'>" + "Закрыть приложение?" + "</font>";
            b_yes = "Да";
            b_no = "Нет";
        }
        if (MainActivity.my_lang == 1) {
            msg = "<font color='#A32222'>" + "Закрити додаток?" + "</font>";
            b_yes = "Так";
            b_no = "Ні";
        }
        if (MainActivity.my_lang == 2) {
            msg = "<font color='#A32222'>" + "To close the application?" + "</font>";
            b_yes = "Yes";
            b_no = "No";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        try {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }

        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        // setButton2 fills the negative slot and setButton the positive one, so "Yes" sits in
        // BUTTON_NEGATIVE and "No" in BUTTON_POSITIVE; the resizing code below sizes both.
        alertDialog.setButton2(Html.fromHtml(b_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stops MyService, sends the task to the back and finishes; System.exit(0) then
                // ends the process, so nothing after it in this handler runs.
                Map.this.stopService(new Intent(Map.this.getApplicationContext(), MyService.class));
                moveTaskToBack(true);
                Map.this.finish();
                System.exit(0);
                dialog.cancel();
            }
        });
        alertDialog.setButton(Html.fromHtml(b_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog's message view and buttons exist only after show, so resizing has to follow
        // it; a missing view is swallowed by the catch.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        // Message and both buttons get MainActivity.alert_size text.
        try {
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(MainActivity.alert_size);
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextSize(MainActivity.alert_size);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextSize(MainActivity.alert_size);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown after the client reports going out: a goodbye text and the same close-app choice as
     * query_program_exit.
     */
    public void query_program_buy() {
        String msg = "";
        String b_yes = "";
        String b_no = "";
        if (MainActivity.my_lang == 0) {
            msg = "Счастливого пути.<br>Спасибо за Ваш выбор.<br><br>" + "Закрыть приложение?";
            b_yes = "ДА";
            b_no = "НЕТ";
        }
        if (MainActivity.my_lang == 1) {
            msg = "Щаслив" + "ої дороги.<br>Дякуємо за Ваш вибір.<br><br>" + "Закрити додаток?";
            b_yes = "ТАК";
            b_no = "НІ";
        }
        if (MainActivity.my_lang == 2) {
            msg = "Have a good trip.<br>Thank you for your choice.<br><br>Close application?";
            b_yes = "YES";
            b_no = "NO";
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        try {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        alertDialog.setButton2(Html.fromHtml(b_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Map.this.stopService(new Intent(Map.this.getApplicationContext(), MyService.class));
                moveTaskToBack(true);
                Map.this.finish();
                System.exit(0);
                dialog.cancel();
            }
        });
        alertDialog.setButton(Html.fromHtml(b_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        try {
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(MainActivity.alert_size);
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextSize(MainActivity.alert_size);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextSize(MainActivity.alert_size);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks whether to replace the pickup typed by hand with the address found from GPS, showing
     * both.
     */
    public void address_change_query(final String cmd) {

        // Stored in statics so the Yes handler, which runs after this method returns, still has
        // the reply's address, city and info.
        g_address = MainActivity.get_xml(cmd,"address");
        g_city = MainActivity.get_xml(cmd,"city");
        g_cmd = cmd;

        String msg = "";
        String b_yes = "";
        String b_no = "";

        if (MainActivity.my_lang == 0) {
            msg = "Мы определили Вас по адресу <br><font color='#1d912c'>" + g_address + "</font><br>Вы указали адрес подачи"+" <br><font color='#A32222'>" + b_address_from.getText().toString() + "</font><br>"+" Изменить адрес подачи?";
            b_yes = "Да";
            b_no = "Нет";
        }
        if (MainActivity.my_lang == 1) {
            msg = "Ми визначили Вас за адресою <br><font color='#1d912c'>" + g_address + "</font><br>Ви вказали адресу подачі"+" <br><font color='#A32222'>" + b_address_from.getText().toString() + "</font><br>"+" Змінити адресу подачі?";
            b_yes = "Так";
            b_no = "Ні";
        }
        if (MainActivity.my_lang == 2) {
            msg = "We have identified you at <br><font color='#1d912c'>" + g_address + "</font><br>You specified the location address"+" <br><font color='#A32222'>" + b_address_from.getText().toString() + "</font><br>"+" Change the location address?";
            b_yes = "Yes";
            b_no = "No";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        try {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }

        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        // Yes copies the found address into both screens and turns address_from_manual off, so
        // later address replies overwrite the pickup without asking.
        alertDialog.setButton2(Html.fromHtml(b_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (MainActivity.my_lang == 0) {
                    MainActivity.show_message("Адрес подачи изменен на " + g_address);
                }
                if (MainActivity.my_lang == 1) {
                    MainActivity.show_message("Адресу подачі змінено на " + g_address);
                }
                if (MainActivity.my_lang == 2) {
                    MainActivity.show_message("Location address changed to " + g_address);
                }

                // менять адрес в диалоге
                b_address_from.setText(g_address);
                map_zakaz.setText(Html.fromHtml(get_xml(g_cmd,"info")));
                set_map_zakaz_transparent();
                // менять адрес в основном диалоге
                try {
                    // MainActivity.get_new_money is then called only when the destination holds a
                    // real address.
                    MainActivity.address_from_manual = false;
                    MainActivity.b_address_from.setText(g_address);
                    MainActivity.zakaz_city = g_city;
                    MainActivity.b_city_list.setText(g_city);
                    if (b_address_to.getText().toString().indexOf(",") != -1) {
                        MainActivity.get_new_money();
                    }
                } catch (Exception ignored) {
                }

                dialog.cancel();
            }
        });
        alertDialog.setButton(Html.fromHtml(b_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        try {
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(MainActivity.alert_size);
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextSize(MainActivity.alert_size);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextSize(MainActivity.alert_size);
        } catch (Exception ignored) {
        }
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines. Example: two points one
     * degree of latitude apart on the same meridian give an arc of one degree, 60 nautical miles,
     * 111.12 km.
     */
    public static double get_dist(double lat_a, double lng_a, double lat_b, double lng_b) {

        double arc;
        double res = 0;

        // Equal points return 0 straight away; rounding could otherwise push the acos argument
        // just above 1 and give NaN.
        if (lat_a == lat_b && lng_a == lng_b) {
            res = 0;
        } else {
            // градусы в радианы
            double pk = Math.PI / 180;
            double a1 = lat_a * pk;
            double a2 = lng_a * pk;
            double b1 = lat_b * pk;
            double b2 = lng_b * pk;

            try {
                arc = Math.acos(Math.sin(a1) * Math.sin(b1) + Math.cos(a1) * Math.cos(b1) * Math.cos(b2 - a2));
            } catch (Throwable ignored) {
                return Double.isNaN(res) ? 0.0 : res;
            }

            // морские мили -> километры
            double miles = 60.0 * (arc / pk);
            // One degree of arc is 60 nautical miles and one nautical mile is 1852 m. So miles is
            // the arc in nautical miles and res is the same arc in kilometres.
            res = 1852.0 * miles / 1000.0;

        }

        // Any NaN from acos is returned as 0.
        return Double.isNaN(res) ? 0.0 : res;
    }

    /**
     * Opens the feedback screen (Otzuv); the login argument is not read.
     */
    public void show_otzuv(String login) {
        try {
            Intent intent = new Intent(Map.this, Otzuv.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the text between the first opening tag and the first closing tag of that name, or ""
     * when either is missing, the text is null or the closing tag comes first. Example:
     * get_xml("<a>1</a><a>2</a>", "a") gives "1".
     */
    public static String get_xml(String xml, String cmd) {
        String res = null;
        // берем значение из полученного XML
        try {
            res = "";
            String tag = "<" + cmd + ">";
            String close_tag = "</" + cmd + ">";
            // The closing angle bracket is part of the tag, so "<g1>" does not match inside
            // "<g10>".
            int start = xml.indexOf(tag);
            int stop = xml.indexOf(close_tag);
            // res was set to "" before these lookups, so every failure path, including an
            // exception, returns an empty string and callers never get null.
            if (start != -1 && stop != -1) {
                res = xml.substring(start + tag.length(), stop);
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Asks whether to cancel the running order; Yes sends the cancel command with the client id
     * and puts both screens back in the order state.
     */
    public void query_zakaz_cancel() {

        String msg = "";
        String b_yes = "";
        String b_no = "";

        if (MainActivity.my_lang == 0) {
            msg = "<font color='#A32222'>" + "Вы желаете отказаться от заказа?" + "</font>";
            b_yes = "Да";
            b_no = "Нет";
        }
        if (MainActivity.my_lang == 1) {
            msg = "<font color='#A32222'>Ви хочите відмовитися від замовлення?</font>";
            b_yes = "Так";
            b_no = "Ні";
        }
        if (MainActivity.my_lang == 2) {
            msg = "<font color='#A32222'>Do you want to cancel the order?</font>";
            b_yes = "Yes";
            b_no = "No";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        try {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }

        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        alertDialog.setButton2(b_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cancel command uses a bar-separated id, not an id tag like the other
                // commands here.
                MainActivity.send_cmd("zakaz_android_otkaz|" + MainActivity.my_id);
                try {
                    map.clear();
                } catch (Exception ignored) {
                }

                // After clearing the map the client pin is redrawn and the camera recentred at
                // zoom 19, only when a position has been accepted.
                if (MainActivity.my_gps_position) {
                    add_marker_client(my_lat, my_lon);
                    initCamera(my_lat, my_lon);
                }

                MainActivity.gps_zakaz_status = "";
                map_zakaz.setText("");
                set_map_zakaz_transparent();

                if (MainActivity.my_lang == 0) {
                    MainActivity.b_zakaz.setText("Вызвать такси");
                    b_map_zakaz.setText("Вызвать такси");
                    set_zakaz_res_yes();
                }
                if (MainActivity.my_lang == 1) {
                    MainActivity.b_zakaz.setText("Замовити таксі");
                    b_map_zakaz.setText("Замовити таксі");
                    set_zakaz_res_yes();
                }
                if (MainActivity.my_lang == 2) {
                    MainActivity.b_zakaz.setText("Order a taxi");
                    b_map_zakaz.setText("Order a taxi");
                    set_zakaz_res_yes();
                }
                // zakaz_cancel is set to 0 so load_lang and load_theme show the order state on
                // later passes; the timer and the main screen's status are reset too.
                MainActivity.set_zakaz_res_yes();
                map_zakaz.setText("");
                set_map_zakaz_transparent();
                MainActivity.zakaz_cancel = 0;
                MainActivity.myTimer.cancel();
                MainActivity.map_zakaz.setText("");
                if (MainActivity.play_main) {
                    try {
                        MainActivity.play_list_add("play_zakaz_cancel");
                    } catch (Exception ignored) {
                    }
                }

                dialog.cancel();
            }
        });
        alertDialog.setButton(b_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        try {
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(MainActivity.alert_size);
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextSize(MainActivity.alert_size);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextSize(MainActivity.alert_size);
        } catch (Exception ignored) {
        }
    }

    /**
     * A plain dialog with a title, an HTML message and an OK button that just closes it; the
     * message is centred after show, once its view exists.
     */
    public void show_msg(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(Html.fromHtml(msg));
        alertDialog.setPositiveButton("OK", null);

        AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Registers the map listeners that move the pickup point and ask for its address.
     */
    private void init() {

        // The location button takes the map's own location as the pickup; returning false keeps
        // the library's default move of the camera to that location.
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {

                // getMyLocation can give null before a location is known; the exception is
                // swallowed and the previous point stays.
                try {
                    my_lat = map.getMyLocation().getLatitude();
                    my_lon = map.getMyLocation().getLongitude();
                    add_marker_client(my_lat, my_lon);
                    gps_zakaz_lat = Double.toString(my_lat);
                    gps_zakaz_lon = Double.toString(my_lon);
                } catch (Exception ignored) {
                }

                try {
                    if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
                        MainActivity.send_cmd("my_android_gps_address|<id>" + MainActivity.my_id + "</id><gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon>");
                    }
                } catch (Exception ignored) {
                }

                // False lets the default camera move to the client's location still happen.
                return false;
            }
        });

        // A tap moves the pickup point and asks for its address, unless it is the tap that closes
        // an open dropdown.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // Tapping the map closes an open dropdown; that tap only clears the flag and
                // leaves the pickup point alone.
                if (popup_active) {
                    popup_active = false;
                } else {
                    gps_zakaz_lat = Double.toString(point.latitude);
                    gps_zakaz_lon = Double.toString(point.longitude);
                    my_lat = point.latitude;
                    my_lon = point.longitude;
                    add_marker_client(my_lat, my_lon);

                    // The address request goes out only while the button offers an order, so a
                    // running order's pickup is not changed on the server side by a tap.
                    try {
                        if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
                            MainActivity.send_cmd("my_android_gps_address|<id>" + MainActivity.my_id + "</id><gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon>");
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // A long press always moves the pickup point, even while a dropdown flag is set.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                gps_zakaz_lat = Double.toString(point.latitude);
                gps_zakaz_lon = Double.toString(point.longitude);
                my_lat = point.latitude;
                my_lon = point.longitude;
                add_marker_client(my_lat, my_lon);

                try {
                    if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
                        MainActivity.send_cmd("my_android_gps_address|<id>" + MainActivity.my_id + "</id><gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon>");
                    }
                } catch (Exception ignored) {
                }

            }
        });

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition camera) {
            }
        });

        // Dragging the draggable client pin sets the pickup point where it is dropped.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            public void onMarkerDragStart(Marker marker) {
            }

            // The pin is already at its new place, so only the coordinates change and no marker is
            // re-added.
            public void onMarkerDragEnd(Marker marker) {
                LatLng pos = marker.getPosition();

                gps_zakaz_lat = Double.toString(pos.latitude);
                gps_zakaz_lon = Double.toString(pos.longitude);
                my_lat = pos.latitude;
                my_lon = pos.longitude;

                try {
                    if (b_map_zakaz.getText().toString().indexOf("Вызвать такси") != -1 || b_map_zakaz.getText().toString().indexOf("Замовити таксі") != -1 || b_map_zakaz.getText().toString().indexOf("Order a taxi") != -1) {
                        MainActivity.send_cmd("my_android_gps_address|<id>" + MainActivity.my_id + "</id><gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon>");
                    }
                } catch (Exception ignored) {
                }

            }

            public void onMarkerDrag(Marker marker) {
            }
        });

        // Marker taps close an open dropdown flag and do nothing else.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (popup_active) {
                    popup_active = false;
                }
                // Returning true consumes the tap, so the library does not open an info window or
                // move the camera.
                return true;
            }

        });
    }

    /**
     * Adds the draggable client pin with a title in the current language, after removing the
     * previous pin held in marker_client.
     */
    private void add_marker_client(double x, double y) {

        // добавляем маркер
        LatLng loc = new LatLng(x, y);
        MarkerOptions options = new MarkerOptions().position(loc);

        if (MainActivity.my_lang == 0) {
            options.title("Вы здесь");
        }
        if (MainActivity.my_lang == 1) {
            options.title("Ви тут");
        }
        if (MainActivity.my_lang == 2) {
            options.title("Are you here");
        }

        options.draggable(true);
        options.icon(map_client);
        options.draggable(true);
        // The previous pin may already be gone after map.clear; remove failing is swallowed.
        try {
            if (marker_client != null) {
                marker_client.remove();
            }
        } catch (Exception ignored) {
        }

        marker_client = map.addMarker(options);

    }

    /**
     * Car marker for a car whose status is 0.
     */
    private void add_marker_car_plus(double x, double y) {

        // добавляем маркер
        LatLng loc = new LatLng(x, y);
        MarkerOptions options = new MarkerOptions().position(loc);
        options.icon(car_plus);
        map.addMarker(options);

    }

    /**
     * Car marker for a car with any status other than 0.
     */
    private void add_marker_car_minus(double x, double y) {

        // добавляем маркер
        LatLng loc = new LatLng(x, y);
        MarkerOptions options = new MarkerOptions().position(loc);
        options.icon(car_minus);
        map.addMarker(options);

    }

    /**
     * Marker for the car assigned to the order.
     */
    private void add_marker_taxi(double x, double y) {

        // добавляем маркер
        LatLng loc = new LatLng(x, y);
        MarkerOptions options = new MarkerOptions().position(loc);
        options.icon(taxi);
        map.addMarker(options);

    }

    /**
     * Moves the camera to the point at zoom 12, north up and flat; errors are swallowed.
     */
    private void initCamera_all(double x, double y) {
        try {
            CameraPosition position = CameraPosition.builder().target(new LatLng(x, y)).zoom(12f).bearing(0.0f).tilt(0.0f).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the cars from a list shaped as a count tag followed by g1 to gN entries, each with x,
     * y, c and s tags, and stores their mean position.
     */
    public void set_cars_map(String xml) {
        double lat_now = 0;
        double lon_now = 0;

        Log.i(">>>size=", Integer.toString(xml.length()));
        Log.i(">>>", xml);

        // Without a count tag nothing is drawn and the stored centre is kept.
        String counts = get_xml(xml, "count");
        if (counts.length() != 0) {
            int count = Integer.valueOf(counts);
            for (int i = 1; i < count + 1; i++) {
                // Entries are looked up by number from 1 to count, so the count must match the
                // numbering.
                String data = get_xml(xml, "g" + String.valueOf(i));
                String x = get_xml(data, "x");
                String y = get_xml(data, "y");
                String car = get_xml(data, "c");
                String status = get_xml(data, "s");
                // A car is drawn only when x, y, c and s are all present; its status decides
                // between the plus and minus icon. An entry that fails to parse is logged by index
                // and skipped.
                try {
                    double lat = Double.valueOf(x);
                    double lon = Double.valueOf(y);
                    lat_now = lat_now + lat;
                    lon_now = lon_now + lon;
                    if (x.length() != 0 && y.length() != 0 && car.length() != 0 && status.length() != 0) {
                        if (Integer.valueOf(status) == 0) {
                            add_marker_car_plus(lat, lon);
                        } else {
                            add_marker_car_minus(lat, lon);
                        }
                    }
                } catch (Exception ignored) {
                    Log.i(">>>ERROR_I=", String.valueOf(i));
                    Log.i(">>>ERROR_X=", x);
                    Log.i(">>>ERROR_Y=", y);
                    Log.i(">>>ERROR_G=", data);
                }

            }
            // Example: two cars at 50.0, 30.0 and 50.2, 30.4 give a centre of 50.1, 30.2.
            lat_now = lat_now / count;
            lon_now = lon_now / count;
            lat_center = lat_now;
            lon_center = lon_now;
        }
    }

    /**
     * Moves the camera to the point at zoom 19, north up and flat, then sets the map type,
     * location layer and zoom buttons again.
     */
    private void initCamera(double x, double y) {
        CameraPosition position = CameraPosition.builder().target(new LatLng(x, y)).zoom(19f).bearing(0.0f).tilt(0.0f).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Hides the panel's background when it has no text and shows it at map_alpha otherwise; it has
     * to follow each setText and each new background from load_theme.
     */
    public static void set_map_zakaz_transparent() {
        try {
            if (map_zakaz.getText().length() != 0) {
                map_zakaz.getBackground().setAlpha(map_alpha);
            } else {
                map_zakaz.getBackground().setAlpha(0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the play queue, stops and releases the current player and starts the cancel-question
     * clip for the current language.
     */
    public void play_zakaz_otkaz_query() {
        MainActivity.play_list.removeAllElements();
        if (MainActivity.main_player != null) {
            MainActivity.main_player.stop();
            MainActivity.main_player.release();
            MainActivity.main_player = null;
        }
        if (MainActivity.my_lang == 0) {
            MainActivity.main_player = MediaPlayer.create(this, R.raw.zakaz_otkaz_query_ru);
        }
        if (MainActivity.my_lang == 1) {
            MainActivity.main_player = MediaPlayer.create(this, R.raw.zakaz_otkaz_query_ua);
        }
        if (MainActivity.my_lang == 2) {
            MainActivity.main_player = MediaPlayer.create(this, R.raw.zakaz_otkaz_query_en);
        }
        MainActivity.main_player.start();
    }

    /**
     * Opens the call screen.
     */
    public void call_show() {
        Intent intent = new Intent(this, Call.class);
        startActivity(intent);
    }

    public void start_setting() {
        Intent intent = new Intent(this, Module.class);
        startActivity(intent);
    }

    /**
     * Sets the window title to the firm name, then opens Login; start_register does the same for
     * Register.
     */
    public void start_login(String wp) {
        Intent intent = new Intent(Map.this, Login.class);
        this.setTitle(MainActivity.firma_name);
        startActivity(intent);
    }

    public void start_register(String wp) {
        Intent intent = new Intent(Map.this, Register.class);
        this.setTitle(MainActivity.firma_name);
        startActivity(intent);
    }

    /**
     * Opens the SMS entry screen; exceptions from starting it are swallowed, as in start_beznal.
     */
    public void start_entry(String wp) {
        try {
            Intent intent = new Intent(Map.this, EntrySMS.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the cashless payment screen.
     */
    public void start_beznal() {
        try {
            Intent intent = new Intent(this, activity_beznal.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Repaints every control from MainActivity's theme colours; each background is a new
     * GradientDrawable, so previous alpha settings are lost and restored by
     * set_map_zakaz_transparent below.
     */
    public void load_theme() {

        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            main_background.setBackground(background_gd);
        } else {
            main_background.setBackgroundDrawable(background_gd);
        }

        try {

            Drawable img_car_class = getApplicationContext().getResources().getDrawable(R.drawable.img_car_class);
            // MULTIPLY tints the icon by the theme colour; the try lets a missing drawable or bad
            // colour skip only the four icons.
            img_car_class.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            b_car_class.setCompoundDrawablesWithIntrinsicBounds(img_car_class, null, null, null);

            Drawable img_car_param = getApplicationContext().getResources().getDrawable(R.drawable.img_car_param);
            img_car_param.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            b_car_param.setCompoundDrawablesWithIntrinsicBounds(null, null, img_car_param, null);

            Drawable img_center = getApplicationContext().getResources().getDrawable(R.drawable.img_center);
            img_center.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            b_center.setCompoundDrawablesWithIntrinsicBounds(img_center, null, null, null);

            Drawable img_doplata2 = getApplicationContext().getResources().getDrawable(R.drawable.img_doplata2);
            img_doplata2.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            b_add_summa.setCompoundDrawablesWithIntrinsicBounds(img_doplata2, null, null, null);

        } catch (Exception ignored) {
        }

        GradientDrawable b_car_class_gd = new GradientDrawable();
        b_car_class_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));

        GradientDrawable b_car_param_gd = new GradientDrawable();
        b_car_param_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            b_car_class.setBackground(b_car_class_gd);
            b_car_param.setBackground(b_car_param_gd);
        } else {
            b_car_class.setBackgroundDrawable(b_car_class_gd);
            b_car_param.setBackgroundDrawable(b_car_param_gd);
        }
        b_car_class.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_car_class.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_car_param.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_car_param.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_menu_gd = new GradientDrawable();
        GradientDrawable b_param_gd = new GradientDrawable();
        GradientDrawable b_address_from_gd = new GradientDrawable();
        GradientDrawable b_address_to_gd = new GradientDrawable();
        GradientDrawable b_add_summa_gd = new GradientDrawable();
        GradientDrawable b_map_zakaz_gd = new GradientDrawable();
        GradientDrawable b_center_gd = new GradientDrawable();
        GradientDrawable map_zakaz_gd = new GradientDrawable();

        b_back_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_menu_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_param_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));

        // The order button takes the "yes" colours with no order and the "no" colours otherwise.
        if (MainActivity.zakaz_cancel == 0) {
            b_map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_background_color));
        } else {
            b_map_zakaz_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_no_background_color));
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            map_zakaz.setBackground(map_zakaz_gd);
            b_back.setBackground(b_back_gd);
            b_menu.setBackground(b_menu_gd);
            b_param.setBackground(b_param_gd);
            b_map_zakaz.setBackground(b_map_zakaz_gd);
            b_center.setBackground(b_center_gd);
            b_address_from.setBackground(b_address_from_gd);
            b_address_to.setBackground(b_address_to_gd);
            b_add_summa.setBackground(b_add_summa_gd);
        } else {
            map_zakaz.setBackgroundDrawable(map_zakaz_gd);
            b_back.setBackgroundDrawable(b_back_gd);
            b_menu.setBackgroundDrawable(b_menu_gd);
            b_param.setBackgroundDrawable(b_param_gd);
            b_map_zakaz.setBackgroundDrawable(b_map_zakaz_gd);
            b_center.setBackgroundDrawable(b_center_gd);
            b_address_from.setBackgroundDrawable(b_address_from_gd);
            b_address_to.setBackgroundDrawable(b_address_to_gd);
            b_add_summa.setBackgroundDrawable(b_add_summa_gd);
        }
        map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        // Must follow the new background of map_zakaz, whose alpha starts fully opaque.
        set_map_zakaz_transparent();

        b_back.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_back.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_menu.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_menu.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_param.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_param.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_center.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_center.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_address_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_address_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_address_to.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_address_to.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_add_summa.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_add_summa.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        Drawable img_menu = getApplicationContext().getResources().getDrawable(R.drawable.img_user_map);
        img_menu.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

        Drawable img_edit = getApplicationContext().getResources().getDrawable(R.drawable.img_edit);
        img_edit.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

        b_menu.setCompoundDrawablesWithIntrinsicBounds(img_menu, null, null, null);
        b_param.setCompoundDrawablesWithIntrinsicBounds(img_edit, null, null, null);

        // Text colours follow zakaz_cancel like the background above.
        if (MainActivity.zakaz_cancel == 0) {
            b_map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));
            b_map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));
        } else {
            b_map_zakaz.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_no_font_color));
            b_map_zakaz.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_no_font_color));
        }

    }

    public void b_map_zakaz_click(View v) {

        // Labels are matched in all three languages, so a label left from another language still
        // works.
        if (!((b_map_zakaz.getText().toString().indexOf("Выхожу") != -1) || (b_map_zakaz.getText().toString().indexOf("Виходжу") != -1) || (b_map_zakaz.getText().toString().indexOf("I go out") != -1))) {

            if (!((b_map_zakaz.getText().toString().indexOf("Отказаться от заказа") != -1) || (b_map_zakaz.getText().toString().indexOf("Відмовитися від замовлення") != -1) || (b_map_zakaz.getText().toString().indexOf("Cancel order") != -1))) {

                // An order needs either an accepted GPS position or a real pickup address typed
                // in.
                if (MainActivity.my_gps_position || b_address_from.getText().toString().indexOf(",")!=-1) {

                    // A "Wait" label in any language only shows a satellite-search notice.
                    if (!((b_map_zakaz.getText().toString().indexOf("Ждите") != -1) || (b_map_zakaz.getText().toString().indexOf("Чекайте") != -1) || (b_map_zakaz.getText().toString().indexOf("Wait") != -1))) {

                        set_zakaz_res_yes();

                        // Without a connection only a notice is shown; with one a confirmation
                        // dialog opens.
                        if (MainActivity.connected) {

                            String b_yes = "";
                            String b_no = "";
                            String msg = "";

                            if (MainActivity.my_lang == 0) {
                                msg = "<font color='#157C09'>" + "Вы подтверждаете свой заказ?" + "</font>";
                                b_yes = "Да";
                                b_no = "Нет";
                            }
                            if (MainActivity.my_lang == 1) {
                                msg = "<font color='#157C09'>" + "Ви підтверджуєте своє замовлення?" + "</font>";
                                b_yes = "Так";
                                b_no = "Ні";
                            }
                            if (MainActivity.my_lang == 2) {
                                msg = "<font color='#157C09'>" + "You confirm order?" + "</font>";
                                b_yes = "Yes";
                                b_no = "No";
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            try {
                                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception ignored) {
                            }
                            alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
                            // Yes in the negative slot runs the order; the dialog is closed first
                            // so the notices below appear over this screen.
                            alertDialog.setButton2(Html.fromHtml(b_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                    // A real destination with no real pickup is refused with a
                                    // request to enter the pickup.
                                    if (b_address_to.getText().toString().indexOf(",")!=-1 && b_address_from.getText().toString().indexOf(",")==-1) {

                                        if (MainActivity.my_lang == 0) {
                                            MainActivity.show_message("Введите откуда (адрес)");
                                        }
                                        if (MainActivity.my_lang == 1) {
                                            MainActivity.show_message("Введіть звідки (адреса)");
                                        }
                                        if (MainActivity.my_lang == 2) {
                                            MainActivity.show_message("Enter location address");
                                        }

                                    } else {

                                        // Each real address adds one tag. Both fields filled give
                                        // <address1>from</address1><address2>to</address2><address_count>2</address_count>;
                                        // only the pickup filled gives
                                        // <address1>from</address1><address_count>1</address_count>;
                                        // neither gives <address_count>0</address_count> once.
                                        int a_count = 0;
                                        MainActivity.zakaz_ars = "";
                                        try {
                                            if (b_address_from.getText().toString().indexOf(",") != -1) {
                                                a_count++;
                                                MainActivity.zakaz_ars = MainActivity.zakaz_ars + "<address1>" + b_address_from.getText().toString() + "</address1>";
                                            }
                                            if (b_address_to.getText().toString().indexOf(",") != -1) {
                                                a_count++;
                                                MainActivity.zakaz_ars = MainActivity.zakaz_ars + "<address2>" + b_address_to.getText().toString() + "</address2>";
                                            }
                                            if (a_count == 0) {
                                                MainActivity.zakaz_ars = "<address_count>0</address_count>";
                                            }
                                        } catch (Exception ignored) {
                                        }

                                        if (a_count != 0) MainActivity.zakaz_ars = MainActivity.zakaz_ars + "<address_count>" + Integer.toString(a_count) + "</address_count>";

                                        // The order carries GPS coordinates, city name, addresses,
                                        // class, cashless flag, options, remark, entrance, wait,
                                        // extra amount, time, phone and client id in that order;
                                        // the coordinates may be empty when only a typed pickup is
                                        // known.
                                        MainActivity.send_cmd("new_android_gps_zakaz|" + "<gps_lat>" + gps_zakaz_lat + "</gps_lat><gps_lon>" + gps_zakaz_lon + "</gps_lon><city_name>" + MainActivity.b_city_list.getText().toString() + "</city_name>" + MainActivity.zakaz_ars + MainActivity.zakaz_class + MainActivity.zakaz_beznal + MainActivity.zakaz_param + "<remark>" + MainActivity.zakaz_remark + "</remark>" + "<podezd>" + MainActivity.zakaz_podezd + "</podezd>" + MainActivity.zakaz_prostoy + MainActivity.zakaz_add_summa + MainActivity.zakaz_time + "<mobil>" + MainActivity.my_mobil + "</mobil>" + "<id>" + MainActivity.my_id + "</id>");
                                        if (MainActivity.my_lang == 0) {
                                            MainActivity.map_zakaz.setText("Идет оформление заказа...");
                                            map_zakaz.setText("Идет оформление заказа...");
                                            set_map_zakaz_transparent();
                                        }
                                        if (MainActivity.my_lang == 1) {
                                            MainActivity.map_zakaz.setText("Триває оформлення замовлення...");
                                            map_zakaz.setText("Триває оформлення замовлення...");
                                            set_map_zakaz_transparent();
                                        }
                                        if (MainActivity.my_lang == 2) {
                                            MainActivity.map_zakaz.setText("Order's processing...");
                                            map_zakaz.setText("Order's processing...");
                                            set_map_zakaz_transparent();
                                        }
                                        // Both car counters in MainActivity are reset to 0 for the
                                        // new order.
                                        MainActivity.z_car_wait = 0;
                                        MainActivity.z_car_find = 0;

                                    }

                                }
                            });
                            // No only closes the dialog.
                            alertDialog.setButton(Html.fromHtml(b_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                            alertDialog.setCanceledOnTouchOutside(false);
                            try {
                                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(MainActivity.alert_size);
                                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                btnPositive.setTextSize(MainActivity.alert_size);
                                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                btnNegative.setTextSize(MainActivity.alert_size);
                            } catch (Exception ignored) {
                            }
                        } else {
                            if (MainActivity.my_lang == 0) {
                                MainActivity.show_message("Нет подключения к серверу.");
                            }
                            if (MainActivity.my_lang == 1) {
                                MainActivity.show_message("Немає підключення до сервера.");
                            }
                            if (MainActivity.my_lang == 2) {
                                MainActivity.show_message("No connection to the server.");
                            }
                        }
                    } else {
                        if (MainActivity.my_lang == 0) {
                            MainActivity.show_message("Идет поиск спутников...");
                        }
                        if (MainActivity.my_lang == 1) {
                            MainActivity.show_message("Триває пошук супутників...");
                        }
                        if (MainActivity.my_lang == 2) {
                            MainActivity.show_message("Search satellites...");
                        }
                    }
                } else {
                    if (MainActivity.my_lang == 0) {
                        MainActivity.show_message("Ждите... Идет поиск спутников, или введите адрес откуда.");
                    }
                    if (MainActivity.my_lang == 1) {
                        MainActivity.show_message("Чекайте... Йде пошук супутників, або введіть адресу звідки.");
                    }
                    if (MainActivity.my_lang == 2) {
                        MainActivity.show_message("Wait... There is a search for satellites, or enter the address from where.");
                    }
                }
            } else {
                // With "Cancel order" shown, a question clip is queued when sound is on, then the
                // cancel dialog opens.
                if (MainActivity.play_main) {
                    try {
                        MainActivity.play_list_add("play_zakaz_otkaz_query");
                    } catch (Exception ignored) {
                    }
                }
                query_zakaz_cancel();
            }
        } else {
            // The client is going out: both screens go back to "Order a taxi" in the "yes"
            // colours.
            if (MainActivity.my_lang == 0) {
                b_map_zakaz.setText("Вызвать такси");
                set_zakaz_res_yes();
                MainActivity.b_zakaz.setText("Вызвать такси");
                MainActivity.set_zakaz_res_yes();
            }
            if (MainActivity.my_lang == 1) {
                b_map_zakaz.setText("Замовити таксі");
                set_zakaz_res_yes();
                MainActivity.b_zakaz.setText("Замовити таксі");
                MainActivity.set_zakaz_res_yes();
            }
            if (MainActivity.my_lang == 2) {
                b_map_zakaz.setText("Order a taxi");
                set_zakaz_res_yes();
                MainActivity.b_zakaz.setText("Order a taxi");
                MainActivity.set_zakaz_res_yes();
            }
            // Tells the server the client is on the way, queues a sound when enabled, then offers
            // to close the app.
            MainActivity.send_cmd("zakaz_android_client_run|<id>" + MainActivity.my_id + "</id>");
            if (MainActivity.play_main) {
                try {
                    MainActivity.play_list_add("play_zakaz_run");
                } catch (Exception ignored) {
                }
            }
            try {
                // A failure to show the goodbye dialog is swallowed.
                query_program_buy();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Turns watch mode on or off, swaps the button icon and shows a notice; watch mode decides
     * whether car updates refit the camera.
     */
    public void b_map_setting_click(View v) {
        if (map_active) {
            map_active = false;

            try {
                b_map_setting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_setting_off, 0, 0, 0); // left, top, right, bottom
            } catch (Exception ignored) {
            }
            if (MainActivity.my_lang == 0) {
                MainActivity.show_message("Режим наблюдения выключен");
            }
            if (MainActivity.my_lang == 1) {
                MainActivity.show_message("Режим спостереження вимкнений");
            }
            if (MainActivity.my_lang == 2) {
                MainActivity.show_message("Watch Mode Off.");
            }


        } else {
            map_active = true;
            try {
                b_map_setting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_setting_on, 0, 0, 0); // left, top, right, bottom
            } catch (Exception ignored) {
            }
            if (MainActivity.my_lang == 0) {
                MainActivity.show_message("Режим наблюдения включен");
            }
            if (MainActivity.my_lang == 1) {
                MainActivity.show_message("Режим спостереження включений");
            }
            if (MainActivity.my_lang == 2) {
                MainActivity.show_message("Watch Mode On.");
            }
        }
    }

    /**
     * Hides or shows the pickup, destination and extra-amount fields together, judged by whether
     * the extra-amount field is visible.
     */
    public void b_center_click(View v) {

        try {
            if (b_add_summa.getVisibility() == View.VISIBLE) {
                b_address_from.setVisibility(View.GONE);
                b_address_to.setVisibility(View.GONE);
                b_add_summa.setVisibility(View.GONE);
            } else {
                b_address_from.setVisibility(View.VISIBLE);
                b_address_to.setVisibility(View.VISIBLE);
                b_add_summa.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The options screen (AddressParam) opens only once a city is chosen; otherwise a "select a
     * city" notice is shown.
     */
    public void b_param_click(View v) {
        // выбор опции
        if (MainActivity.zakaz_city.length() == 0) {
            if (MainActivity.my_lang == 0) {
                MainActivity.show_message("Выберите город");
            }
            if (MainActivity.my_lang == 1) {
                MainActivity.show_message("Виберіть місто");
            }
            if (MainActivity.my_lang == 2) {
                MainActivity.show_message("Select a city");
            }
        } else {
            Intent intent = new Intent(this, AddressParam.class);
            startActivity(intent);
        }
    }

    /**
     * With no order active, a found address and city go into the main screen before this screen
     * closes. If either is empty, or the client keeps a pickup of their own (a change declined or
     * not asked), the main screen is left as it was.
     */
    public void b_back_click(View v) {

        // если заказа нет - переносим найденный адрес в основной диалог
        if ((MainActivity.b_zakaz.getText().toString().indexOf("Вызвать такси") != -1) || (MainActivity.b_zakaz.getText().toString().indexOf("Замовити таксі") != -1) || (MainActivity.b_zakaz.getText().toString().indexOf("Order a taxi") != -1)) {
            if ((gps_address.length() > 0) && (gps_city.length() > 0) && !MainActivity.address_from_manual) {
                MainActivity.b_address_from.setText(gps_address);
                MainActivity.zakaz_city = gps_city;
                MainActivity.b_city_list.setText(gps_city);
                MainActivity.get_new_money();
            }
        }
        finish();
    }

    /**
     * Opens AddressFrom with the city list, the current pickup when it is a real address or ""
     * otherwise, and the stored entrance and remark; with no city a notice is shown instead.
     */
    public void b_address_from_click(View v) {
        // окно ввода откуда
        MainActivity.address_active = 1;
        if (MainActivity.zakaz_city.length() == 0) {
            if (MainActivity.my_lang == 0) {
                MainActivity.show_message("Выберите город");
            }
            if (MainActivity.my_lang == 1) {
                MainActivity.show_message("Виберіть місто");
            }
            if (MainActivity.my_lang == 2) {
                MainActivity.show_message("Select a city");
            }
        } else {
            Intent intent = new Intent(this, AddressFrom.class);
            // p_city is the whole city list from MainActivity, not the selected city.
            intent.putExtra("p_city", MainActivity.p_city_list);
            if (b_address_from.getText().toString().indexOf(",") != -1) {
                intent.putExtra("p_address", b_address_from.getText().toString());
            } else {
                intent.putExtra("p_address", "");
            }

            intent.putExtra("p_podezd", MainActivity.zakaz_podezd);
            intent.putExtra("p_remark", MainActivity.zakaz_remark);
            startActivity(intent);
        }
    }

    public void b_address_to_click(View v) {
        // окно ввода куда
        MainActivity.address_active = 1;
        // A pickup found on the map is in ars_list[0] only once get_new_money has run.
        MainActivity.get_new_money();
        if (MainActivity.zakaz_city.length() == 0) {
            if (MainActivity.my_lang == 0) {
                MainActivity.show_message("Выберите город");
            }
            if (MainActivity.my_lang == 1) {
                MainActivity.show_message("Виберіть місто");
            }
            if (MainActivity.my_lang == 2) {
                MainActivity.show_message("Select a city");
            }
        } else {
            // Passes the destination only when it is a real address, otherwise "", together with
            // the whole city list.
            Intent intent = new Intent(this, AddressTo.class);
            if (b_address_to.getText().toString().indexOf(",") != -1) {
                intent.putExtra("p_address", b_address_to.getText().toString());
            } else {
                intent.putExtra("p_address", "");
            }
            intent.putExtra("p_city", MainActivity.p_city_list);
            startActivity(intent);
        }
    }

}
