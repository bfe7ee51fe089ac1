/*
 * Serves as the main order form and the hub for all other screens. onCreate loads saved
 * preferences into static fields, wires the main-screen views, creates the main-thread handler and
 * starts a new ClientThreadListener, MyService and location updates. Every server line arrives
 * through handler at on_server. on_server updates the static state, opens screens or fills address
 * suggestions, then send_cmd_progress passes the same line to each other screen's handler that is
 * set. User actions build tagged command strings from the zakaz_* fields and ars_list and queue
 * them with send_cmd. Most static methods touch the main-screen views, so they must run on the
 * main thread after onCreate has set those views.
 */
package sss.taxi.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.Vector;

/**
 * Launcher and main order form. It starts the connection to the server, keeps the state that every
 * screen reads (static, as the other screens expect), acts on each server message and hands it on
 * to the open screens.
 */
public class MainActivity extends Activity {

    // settings and connection
    public static SharedPreferences settings;
    /**
     * Replaced by ClientThreadListener.make_menu; load_lang sets it on b_menu after each rebuild.
     */
    public static MenuAdapter adapter_menu;
    /**
     * At most one listener runs: onCreate finishes the previous one before making a new one, since
     * this static field survives a recreated activity.
     */
    public static ClientThreadListener listener;
    /**
     * Bound to the main looper, so server lines reach on_server on the UI thread whichever thread
     * posts them.
     */
    public static Handler handler;
    public static Context app_context;
    public static MainActivity main;
    /**
     * Written by the connection thread and read on the main thread before personal data is
     * requested or an order is sent.
     */
    public static boolean connected = false;
    public static String my_server = "";
    /**
     * The device's ANDROID_ID, or "" if none. It is sent as <id> in almost every command.
     */
    public static String my_id = "";
    public static String my_version = "";
    public static String my_device = "";
    public static String my_login = "";
    public static String my_pass = "";
    public static String my_mobil = "";
    public static String my_info = "";
    public static String my_personal = "";
    /**
     * Set from each settings message. When non-empty it adds a menu item, and picking that item
     * asks the server for help text.
     */
    public static String my_firma = "";
    public static String firma_name = "";
    /**
     * Index into every three-element text array: 0 Russian, 1 Ukrainian, 2 English. lang uses 0
     * for any other value.
     */
    public static int my_lang = 0;
    public static boolean my_portrait = true;
    public static boolean my_rating = true;
    public static boolean play_main = true;
    public static boolean play_vibrate = true;
    /**
     * Text size applied to the message of every query dialog.
     */
    public static float alert_size = 18;
    public static int page_from = 0;
    public static int my_notif_icon = R.drawable.taxi;
    public static int my_notif_id = 1;
    public static String my_notif_name = "";
    public static String my_notif_text = "";

    // what the server allows
    public static boolean client_register = false;
    /**
     * When set while client_register is false, apply_settings opens the SMS sign-in screen, and
     * the Registration item opens EntrySMS instead of Register.
     */
    public static boolean client_entry_sms = false;
    /**
     * Set by the Authorization item and cleared when the server reports sign-in or registration.
     */
    public static boolean client_manual_autologin = false;
    public static boolean client_keyboard = false;
    public static boolean callback_lock = false;
    public static boolean lock_oplata = false;
    public static boolean lock_doplata = false;
    public static boolean lock_pred_zakaz = false;
    public static String mobil_kievstar = "";
    public static String mobil_mts = "";
    public static String mobil_life = "";
    /**
     * Filled by apply_settings with xml_list; the arrays are empty until the first settings
     * message arrives.
     */
    public static String[] p_city_list = new String[0];
    public static String[] p_class_list = new String[0];
    public static String[] p_param_list = new String[0];
    /**
     * One flag per entry of p_param_list. It is made again, all false, with each settings message,
     * and clear_order resets it.
     */
    public static boolean[] p_param_check_list = new boolean[0];
    public static String[] p_time_list = new String[0];
    public static String[] p_favorites_list = new String[0];
    public static String favorites_xml = "";

    // SMS sign-in progress
    public static boolean s_entry_open = false;
    public static boolean s_entry_sms_count_lock = false;
    public static boolean s_entry_sms_next_lock = false;
    public static String s_entry_mobil = "";
    public static String s_entry_fio = "";
    public static String s_entry_sms = "";

    // the order
    public static Vector<String> ars_list = new Vector<String>();
    /**
     * Which route point an address screen edits: 0 for the pickup, 1 for the destination.
     */
    public static int address_active = 0;
    /**
     * When true, the pickup comes from ars_list[0] (set from a chosen route) rather than from the
     * pickup button's text.
     */
    public static boolean address_from_manual = false;
    public static boolean address_from_lock = false;
    public static boolean address_ars_lock = false;
    public static String zakaz_city = "";
    /**
     * The zakaz_* strings hold complete tag fragments that are concatenated into commands as they
     * are; an empty tag means "not set".
     */
    public static String zakaz_class = "<class></class>";
    public static String zakaz_class_active = "";
    public static String zakaz_time = "<time></time>";
    public static String zakaz_beznal = "<beznal></beznal>";
    public static String zakaz_prostoy = "<prostoy></prostoy>";
    public static String zakaz_add_summa = "<add_summa></add_summa>";
    public static String zakaz_param = "";
    public static String zakaz_podezd = "";
    public static String zakaz_remark = "";
    public static String zakaz_ars = "";
    public static String pred_date = "";
    public static String pred_day = "";
    public static String pred_month = "";
    public static String pred_year = "";
    public static String pred_hour = "";
    public static String pred_min = "";
    /**
     * 1 while an order is open. It picks the order button's text and colours, and decides whether
     * Exit first offers to cancel.
     */
    public static int zakaz_cancel = 0;
    /**
     * Count the car-found and car-waiting replies since the order started, so that only the first
     * of each vibrates.
     */
    public static int z_car_find = 0;
    public static int z_car_wait = 0;
    /**
     * The last order status line; it is cleared when the order ends or the form is cleared.
     */
    public static String gps_zakaz_status = "";
    public static boolean my_gps_position = false;
    public static boolean my_gps_address = false;
    public static Timer myTimer;
    /**
     * The whole payment line from the server, kept for the card screen.
     */
    public static String pay_xml = "";

    // lists from the server
    public static Vector<String> zakaz_list_info = new Vector<String>();
    public static Vector<String> zakaz_list_id = new Vector<String>();
    public static int zakaz_count = 0;
    public static boolean zakaz_repeat = false;
    public static Vector<String> bonus_list_info = new Vector<String>();
    public static int bonus_count = 0;

    // sounds
    public static Vector<String> play_list = new Vector<String>();
    public static MediaPlayer main_player;

    // theme
    public static String theme_main_background_color = "#FFFFFF";
    public static String theme_main_font_color = "#000000";
    public static String theme_control_background_color = "#E0E0E0";
    public static String theme_control_font_color = "#000000";
    public static String theme_menu_background_color = "#FFFFFF";
    public static String theme_menu_font_color = "#000000";
    public static String theme_button_ok_background_color = "#2E7D32";
    public static String theme_button_ok_font_color = "#FFFFFF";
    public static String theme_button_back_background_color = "#616161";
    public static String theme_button_back_font_color = "#FFFFFF";
    public static String theme_button_zakaz_yes_background_color = "#FFC107";
    public static String theme_button_zakaz_yes_font_color = "#000000";
    public static String theme_button_zakaz_no_background_color = "#C62828";
    public static String theme_button_zakaz_no_font_color = "#FFFFFF";
    public static String theme_icons_color = "#424242";
    /**
     * Corner radius, in pixels, of every shape that shape() makes.
     */
    public static float theme_radius = 10;

    // main screen
    public static RelativeLayout main_background;
    public static AutoCompleteTextView b_menu, b_city_list;
    public static Button b_address_from, b_address_to, b_ars, b_ars_city, b_param, b_date, b_map, b_routes, b_oplata, b_zakaz;
    public static TextView map_zakaz;

    /**
     * Request codes used to tell results apart in onActivityResult and onRequestPermissionsResult.
     */
    static final int REQUEST_RESULT = 1;
    static final int REQUEST_OPLATA = 2;
    static final int REQUEST_ARS = 3;
    static final int REQUEST_GPS = 4;

    /**
     * Indexed by my_lang. LABEL_CANCEL and LABEL_GO_OUT are also matched against the order
     * button's text, so that text holds part of the order state.
     */
    static final String[] LABEL_ORDER = {"Вызвать такси", "Замовити таксі", "Order a taxi"};
    static final String[] LABEL_CANCEL = {"Отказаться от заказа", "Відмовитися від замовлення", "Cancel order"};
    static final String[] LABEL_GO_OUT = {"Выхожу", "Виходжу", "I go out"};
    static final String[] LABEL_FROM = {"Откуда (адрес)", "Звідки (адреса)", "Location address"};
    static final String[] LABEL_TO = {"Куда (адрес)", "Куди (адреса)", "Destination address"};

    /**
     * Stays null until location permission is granted and start_gps has run.
     */
    LocationListener gps_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate so that the first layout is already
        // portrait; failures are ignored.
        if (my_portrait) try {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main = this;
        app_context = getApplicationContext();

        settings = getSharedPreferences("My_Setting_File", MODE_PRIVATE);
        my_lang = settings.getInt("lang", 0);
        play_main = settings.getInt("play_main", 1) != 0;
        play_vibrate = settings.getInt("play_vibrate", 1) != 0;
        // Only a stored 1 enables rating; any other stored value turns it off.
        my_rating = settings.getInt("my_rating", 1) == 1;
        my_mobil = settings.getString("mobil", "");
        favorites_xml = settings.getString("favorites", "");
        zakaz_class_active = settings.getString("car_class", "");
        // The saved car class is wrapped in its tag at once, ready for price and order commands.
        zakaz_class = "<class>" + zakaz_class_active + "</class>";
        // A saved server wins over the default from resources.
        my_server = settings.getString("server", getString(R.string.my_server));
        my_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (my_id == null) my_id = "";
        try {
            my_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        my_device = Build.MANUFACTURER + " " + Build.MODEL;
        my_notif_name = getString(R.string.app_name);

        main_background = (RelativeLayout) findViewById(R.id.main_background);
        b_menu = (AutoCompleteTextView) findViewById(R.id.b_menu);
        b_city_list = (AutoCompleteTextView) findViewById(R.id.b_city_list);
        b_address_from = (Button) findViewById(R.id.b_address_from);
        b_address_to = (Button) findViewById(R.id.b_address_to);
        b_ars = (Button) findViewById(R.id.b_ars);
        b_ars_city = (Button) findViewById(R.id.b_ars_city);
        b_param = (Button) findViewById(R.id.b_param);
        b_date = (Button) findViewById(R.id.b_date);
        b_map = (Button) findViewById(R.id.b_map);
        b_routes = (Button) findViewById(R.id.b_routes);
        b_oplata = (Button) findViewById(R.id.b_oplata);
        b_zakaz = (Button) findViewById(R.id.b_zakaz);
        map_zakaz = (TextView) findViewById(R.id.map_zakaz);

        // Unwraps a posted line and runs on_server on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                on_server(msg.obj.toString());
            }
        };

        // A listener from an earlier instance of this activity would otherwise keep its own
        // connection open.
        if (listener != null) listener.finish();
        listener = new ClientThreadListener(this);

        // A threshold of one and a drop-down on every touch open the whole list without typing.
        // Returning false lets normal touch handling continue.
        b_menu.setThreshold(1);
        b_menu.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                b_menu.showDropDown();
                return false;
            }
        });
        b_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are dispatched by their visible text, in whichever language is shown.
                String cmd = adapter_menu.getItem(position).toString();
                // Clearing the field brings the hint back instead of the chosen item.
                b_menu.setText("");
                menu_action(cmd);
            }
        });
        b_city_list.setThreshold(1);
        b_city_list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                b_city_list.showDropDown();
                return false;
            }
        });
        b_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen city goes into the order, and the price is asked again with it.
                zakaz_city = b_city_list.getText().toString();
                get_new_money();
            }
        });
        // Shows the current city list, which is empty until settings arrive; apply_settings sets
        // the list again.
        set_city_adapter();

        load_theme();
        load_lang();

        startService(new Intent(this, MyService.class));
        // Started only after handler and all views exist, because each line it reads is handled by
        // code that touches them.
        listener.start();
        start_gps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Connection, status poll and location updates all end here. Any failure, such as a
            // listener that was never set, is ignored.
            if (listener != null) listener.finish();
            if (myTimer != null) myTimer.cancel();
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gps_listener);
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------ location

    void start_gps() {
        // Without permission the method only asks for it. onRequestPermissionsResult calls
        // start_gps again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gps_listener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Each fix is passed to the open screens only, not to the server, as a complete
                // status with latitude and longitude.
                send_cmd_progress("gps_status<status>complete</status><lat>" + location.getLatitude() + "</lat><lon>" + location.getLongitude() + "</lon>");
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
                send_cmd_progress("gps_status<status>find</status>");
            }

            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Asks for GPS fixes at most once per 1000 ms, with no minimum distance.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps_listener);
            // A "find" status is shown when GPS is on but has no stored fix yet.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) {
                send_cmd_progress("gps_status<status>find</status>");
            }
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first requested permission is checked, since only one is asked for.
        if (requestCode == REQUEST_GPS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start_gps();
        }
    }

    // ------------------------------------------------------------------ static helpers

    /**
     * Queues one line for the server; the connection thread sends it.
     */
    public static void send_cmd(String cmd) {
        // With no listener the line is dropped.
        if (listener != null) listener.send(cmd);
    }

    /**
     * Hands one message to the open screens: everything to the screens that read server replies,
     * set_theme to every screen that re-themes itself.
     */
    public static void send_cmd_progress(String cmd) {
        // Goes to the other screens, not to the server. post skips every handler that is null.
        post(Map.main_handler, cmd);
        post(ars.main_handler, cmd);
        post(EntrySMS.main_handler, cmd);
        post(Register.main_handler, cmd);
        post(Promocode.main_handler, cmd);
        post(activity_beznal.main_handler, cmd);
        // set_theme is matched anywhere in the line, and only those lines reach the screens that
        // just re-theme themselves.
        if (cmd.indexOf("set_theme") != -1) {
            post(AddressFrom.main_handler, cmd);
            post(AddressTo.main_handler, cmd);
            post(AddressParam.main_handler, cmd);
            post(activity_date.main_handler, cmd);
            post(Login.main_handler, cmd);
            post(Otzuv.main_handler, cmd);
        }
    }

    static void post(Handler h, String cmd) {
        if (h != null) h.obtainMessage(0, cmd).sendToTarget();
    }

    public static void show_message(String msg) {
        Toast.makeText(app_context, msg, Toast.LENGTH_LONG).show();
    }

    public static String get_xml(String xml, String cmd) {
        return Map.get_xml(xml, cmd);
    }

    static String lang(String[] texts) {
        // An out-of-range index falls back to 0; for example, my_lang 5 gives the Russian text.
        return texts[my_lang >= 0 && my_lang < 3 ? my_lang : 0];
    }

    /**
     * Matches any language's text as a substring, so the button state is still recognised after
     * the language changes: "Cancel order" matches LABEL_CANCEL even when my_lang is 0.
     */
    static boolean label_is(TextView view, String[] texts) {
        String text = view.getText().toString();
        for (String t : texts) if (text.indexOf(t) != -1) return true;
        return false;
    }

    /**
     * The count comes from count_tag, and items from tags item_tag1 to item_tagN. For example,
     * count 2 reads a1 and a2. A missing or non-numeric count gives an empty array.
     */
    static String[] xml_list(String xml, String count_tag, String item_tag) {
        int count = 0;
        try {
            count = Integer.parseInt(get_xml(xml, count_tag));
        } catch (Exception ignored) {
        }
        String[] list = new String[count];
        for (int i = 0; i < count; i++) list[i] = get_xml(xml, item_tag + (i + 1));
        return list;
    }

    static void save_int(String key, int value) {
        // commit writes to disk before returning.
        settings.edit().putInt(key, value).commit();
    }

    public static void save_lang(int lang) {
        save_int("lang", lang);
    }

    public static void save_param_play_main(int value) {
        save_int("play_main", value);
    }

    public static void save_param_play_vibrate(int value) {
        save_int("play_vibrate", value);
    }

    public static void save_rating(int value) {
        save_int("my_rating", value);
    }

    /**
     * Texts of the main screen and the menu in my_lang. Real addresses (with a comma) stay.
     */
    public static void load_lang() {
        // The menu is rebuilt first because make_menu replaces adapter_menu with texts in the new
        // language.
        if (listener != null) listener.make_menu();
        b_menu.setAdapter(adapter_menu);
        b_menu.setHint(lang(new String[]{"Меню", "Меню", "Menu"}));
        b_city_list.setHint(lang(new String[]{"Город", "Місто", "City"}));
        // Button text with a comma is taken to be a real address and kept; any other text is
        // replaced by the placeholder in the current language.
        if (b_address_from.getText().toString().indexOf(",") == -1) b_address_from.setText(lang(LABEL_FROM));
        if (b_address_to.getText().toString().indexOf(",") == -1) b_address_to.setText(lang(LABEL_TO));
        b_ars.setText(lang(new String[]{"Маршрут", "Маршрут", "Route"}));
        b_ars_city.setText(lang(new String[]{"Адрес в другом городе", "Адреса в іншому місті", "Address in another city"}));
        b_param.setText(lang(new String[]{"Параметры заказа", "Параметри замовлення", "Order options"}));
        b_date.setText(lang(new String[]{"Предварительный заказ", "Попереднє замовлення", "Pre-order"}));
        b_map.setText(lang(new String[]{"Карта", "Карта", "Map"}));
        b_routes.setText(lang(new String[]{"Мои маршруты", "Мої маршрути", "My routes"}));
        b_oplata.setText(lang(new String[]{"Оплата", "Оплата", "Payment"}));
        if (label_is(b_zakaz, LABEL_GO_OUT)) b_zakaz.setText(lang(LABEL_GO_OUT));
        else if (zakaz_cancel == 1) b_zakaz.setText(lang(LABEL_CANCEL));
        else b_zakaz.setText(lang(LABEL_ORDER));
        // Notification text is the word for taxi in my_lang followed by the company.
        my_notif_text = lang(new String[]{"Такси", "Таксі", "Taxi"}) + " " + my_firma;
    }

    static GradientDrawable shape(String color) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.parseColor(color));
        g.setCornerRadius(theme_radius);
        return g;
    }

    public static void load_theme() {
        main_background.setBackground(shape(theme_main_background_color));
        // Every control except the order button gets the control colours. The order button's
        // colours follow the order state.
        for (TextView v : new TextView[]{b_menu, b_city_list, b_address_from, b_address_to, b_ars, b_ars_city, b_param, b_date, b_map, b_routes, b_oplata, map_zakaz}) {
            v.setBackground(shape(theme_control_background_color));
            v.setTextColor(Color.parseColor(theme_control_font_color));
            v.setHintTextColor(Color.parseColor(theme_control_font_color));
        }
        if (zakaz_cancel == 1 && !label_is(b_zakaz, LABEL_GO_OUT)) set_zakaz_res_no();
        else set_zakaz_res_yes();
        set_map_zakaz_transparent();
    }

    public static void set_zakaz_res_yes() {
        b_zakaz.setBackground(shape(theme_button_zakaz_yes_background_color));
        b_zakaz.setTextColor(Color.parseColor(theme_button_zakaz_yes_font_color));
    }

    public static void set_zakaz_res_no() {
        b_zakaz.setBackground(shape(theme_button_zakaz_no_background_color));
        b_zakaz.setTextColor(Color.parseColor(theme_button_zakaz_no_font_color));
    }

    public static void set_map_zakaz_transparent() {
        try {
            // An empty banner gets alpha 0, which hides its background; otherwise Map.map_alpha is
            // used. A view without a background throws, and that is ignored.
            map_zakaz.getBackground().setAlpha(map_zakaz.getText().length() != 0 ? Map.map_alpha : 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the same HTML on the main screen and the map screen; failures on the map side, such as
     * fields that are not set, are ignored.
     */
    static void banner(String info) {
        map_zakaz.setText(Html.fromHtml(info));
        set_map_zakaz_transparent();
        try {
            Map.map_zakaz.setText(Html.fromHtml(info));
            Map.set_map_zakaz_transparent();
        } catch (Exception ignored) {
        }
    }

    void set_city_adapter() {
        b_city_list.setAdapter(menu_adapter(this, p_city_list));
    }

    /**
     * A drop-down list in the menu colours of the theme.
     */
    static ArrayAdapter<String> menu_adapter(Context context, String[] items) {
        // Colours every row when it is drawn, so the list follows the theme in force at that
        // moment.
        return new ArrayAdapter<String>(context, R.layout.simple_list_item_1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setTextColor(Color.parseColor(theme_menu_font_color));
                text.setBackgroundColor(Color.parseColor(theme_menu_background_color));
                return text;
            }
        };
    }

    /**
     * Brings the pickup in line with ars_list, shows the pickup and the first stop on both screens
     * and asks the server for the price once the city and the pickup are known.
     */
    public static void get_new_money() {
        // Either shows ars_list[0] on the button (manual pickup) or copies a button address that
        // contains a comma into ars_list[0]. For example, with ars_list empty and the button
        // showing "Street, 5", ars_list becomes ["Street, 5"] and the destination shows its
        // placeholder.
        if (address_from_manual) {
            b_address_from.setText(ars_list.size() > 0 ? ars_list.get(0) : lang(LABEL_FROM));
        } else if (b_address_from.getText().toString().indexOf(",") != -1) {
            if (ars_list.size() == 0) ars_list.add(b_address_from.getText().toString());
            else ars_list.set(0, b_address_from.getText().toString());
        }
        String to = ars_list.size() > 1 ? ars_list.get(1) : lang(LABEL_TO);
        b_address_to.setText(to);
        if (Map.b_address_to != null) Map.b_address_to.setText(to);
        if (Map.b_address_from != null && b_address_from.getText().toString().indexOf(",") != -1) Map.b_address_from.setText(b_address_from.getText());
        // The price is asked only when a city and a pickup are both known; the reply is a
        // get_android_money line, which on_server shows in the banner.
        if (zakaz_city.length() > 0 && ars_list.size() > 0) {
            send_cmd("get_android_money|<city>" + zakaz_city + "</city>" + addresses() + zakaz_class + zakaz_beznal + zakaz_param + zakaz_prostoy + zakaz_add_summa + zakaz_time + "<id>" + my_id + "</id>");
        }
    }

    static String addresses() {
        String res = "";
        for (int i = 0; i < ars_list.size(); i++) {
            // Two entries A and B give
            // <address1>A</address1><address2>B</address2><address_count>2</address_count>.
            res = res + "<address" + (i + 1) + ">" + ars_list.get(i) + "</address" + (i + 1) + ">";
        }
        return res + "<address_count>" + ars_list.size() + "</address_count>";
    }

    /**
     * Queues a sound by name (play_zakaz_cancel plays R.raw.zakaz_cancel_ru, _ua or _en); the
     * queue plays one after another.
     */
    public static void play_list_add(String name) {
        // With sounds off, nothing is queued.
        if (!play_main) return;
        play_list.add(name);
        // If a sound is playing, its completion listener starts the next one.
        if (main_player == null) play_next();
    }

    static void play_next() {
        while (main_player == null && play_list.size() > 0) {
            // Strips the play_ prefix and adds the language: "play_zakaz_run" with my_lang 2
            // becomes "zakaz_run_en". A missing resource (id 0) or a failed create skips to the
            // next name.
            String name = play_list.remove(0).replaceFirst("^play_", "") + "_" + lang(new String[]{"ru", "ua", "en"});
            int id = app_context.getResources().getIdentifier(name, "raw", app_context.getPackageName());
            if (id == 0) continue;
            main_player = MediaPlayer.create(app_context, id);
            if (main_player == null) continue;
            main_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // The comparison keeps a newer player from being cleared by the completion of
                    // an older one.
                    if (main_player == mp) main_player = null;
                    play_next();
                }
            });
            main_player.start();
        }
    }

    static void vibrate(long ms) {
        if (!play_vibrate) return;
        try {
            ((Vibrator) app_context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
        } catch (Exception ignored) {
        }
    }

    static void stop_timer() {
        if (myTimer != null) myTimer.cancel();
    }

    // ------------------------------------------------------------------ server messages

    /**
     * Acts on one message from the server on the main thread, then hands it to the screens.
     */
    static void on_server(String cmd) {
        try {
            // Each prefix is tested on its own, so one line can trigger several branches. An
            // exception stops the remaining branches but the line is still passed on at the end.
            if (cmd.indexOf("settings") == 0) apply_settings(cmd);
            if (cmd.indexOf("set_theme") == 0) apply_theme(cmd);
            // Any of these replies marks the client registered, which enables the order and bonus
            // lists.
            if (cmd.indexOf("entry_android_complete") == 0 || cmd.indexOf("entry_android_registration") == 0 || cmd.indexOf("register_complete") == 0) {
                client_register = true;
            }
            if (cmd.indexOf("entry_android_complete") == 0 || cmd.indexOf("entry_android_registration") == 0) {
                client_entry_sms = false;
                client_manual_autologin = false;
            }
            if (cmd.indexOf("balance_android_client") == 0) {
                my_info = get_xml(cmd, "info");
                if (Login.active && Login.e_info != null) Login.e_info.setText(Html.fromHtml(my_info));
            }
            if (cmd.indexOf("android_my_zakaz_list") == 0) {
                zakaz_list_info.clear();
                zakaz_list_id.clear();
                // Each z item carries its own id and info tags; both lists are rebuilt side by
                // side, so equal indexes belong to one order.
                for (String z : xml_list(cmd, "count", "z")) {
                    zakaz_list_id.add(get_xml(z, "id"));
                    zakaz_list_info.add(get_xml(z, "info"));
                }
                zakaz_count = zakaz_list_id.size();
                // The orders screen opens each time a list arrives.
                open(ZakazActivity.class, null, null);
            }
            if (cmd.indexOf("android_my_bonus_list") == 0) {
                bonus_list_info.clear();
                for (String b : xml_list(cmd, "count", "b")) bonus_list_info.add(b);
                bonus_count = bonus_list_info.size();
                open(BonusActivity.class, null, null);
            }
            if (cmd.indexOf("get_android_help") == 0) open(Help.class, "help_text", get_xml(cmd, "help_text"));
            // The call screen receives only the info text.
            if (cmd.indexOf("android_call_me") == 0) post(Call.main_handler, get_xml(cmd, "info"));
            if (cmd.indexOf("get_address_from") == 0) {
                // Street suggestions go to both pickup and destination fields; suggest ignores a
                // field that is not on screen.
                suggest(AddressFrom.address_from, cmd);
                suggest(AddressTo.address_from, cmd);
            }
            if (cmd.indexOf("get_list_house_from") == 0) {
                suggest(AddressFrom.house_from, cmd);
                suggest(AddressTo.house_from, cmd);
            }
            if (cmd.indexOf("get_address_ars") == 0) suggest(AddressArs.address_ars, cmd);
            if (cmd.indexOf("get_list_house_ars") == 0) suggest(AddressArs.house_ars, cmd);
            if (cmd.indexOf("get_android_money") == 0) banner(get_xml(cmd, "info"));
            if (cmd.indexOf("zakaz_start") == 0 || cmd.indexOf("zakaz_car_find") == 0 || cmd.indexOf("zakaz_car_wait") == 0
                    || cmd.indexOf("main_info") == 0 || cmd.indexOf("new_android_status") == 0) {
                order_status(cmd);
            }
            if (cmd.indexOf("client_query_wait_car") == 0) open(activity_query.class, "vopros", get_xml(cmd, "vopros"));
            // The route screen is opened for a result; onActivityResult turns the chosen route
            // into ars_list.
            if (cmd.indexOf("android_my_route_list") == 0 && main != null) {
                Intent intent = new Intent(main, RESULT.class);
                intent.putExtra("main_cmd", get_xml(cmd, "main_cmd"));
                main.startActivityForResult(intent, REQUEST_RESULT);
            }
            if (cmd.indexOf("android_client_oplata") == 0) {
                // The whole line is kept for the card screen to read.
                pay_xml = cmd;
                open(card.class, null, null);
            }
        } catch (Exception ignored) {
        }
        send_cmd_progress(cmd);
    }

    static void open(Class<?> screen, String key, String value) {
        // Nothing opens before the main screen exists.
        if (main == null) return;
        Intent intent = new Intent(main, screen);
        if (key != null) intent.putExtra(key, value);
        main.startActivity(intent);
    }

    /**
     * The list of a street or house reply as the suggestions of an open address field.
     */
    static void suggest(AutoCompleteTextView field, String cmd) {
        // Skips a field that is null, not attached to a window, or whose activity is finishing, so
        // no drop-down opens over a closed screen.
        if (field == null || field.getWindowToken() == null || ((Activity) field.getContext()).isFinishing()) return;
        field.setAdapter(menu_adapter(field.getContext(), xml_list(cmd, "count", "a")));
        try {
            field.showDropDown();
        } catch (Exception ignored) {
        }
    }

    /**
     * The lists are replaced, the flags are "1" for true, and the check list is cleared to match
     * the new parameter count. The screen changes follow only once the main screen exists.
     */
    static void apply_settings(String cmd) {
        my_firma = get_xml(cmd, "firma");
        firma_name = my_firma;
        p_city_list = xml_list(cmd, "city_count", "city");
        p_class_list = xml_list(cmd, "class_count", "class");
        p_param_list = xml_list(cmd, "param_count", "param");
        p_param_check_list = new boolean[p_param_list.length];
        p_time_list = xml_list(cmd, "time_count", "time");
        mobil_kievstar = get_xml(cmd, "mobil_kievstar");
        mobil_mts = get_xml(cmd, "mobil_mts");
        mobil_life = get_xml(cmd, "mobil_life");
        client_register = get_xml(cmd, "client_register").equals("1");
        client_entry_sms = get_xml(cmd, "client_entry_sms").equals("1");
        lock_oplata = get_xml(cmd, "lock_oplata").equals("1");
        lock_doplata = get_xml(cmd, "lock_doplata").equals("1");
        lock_pred_zakaz = get_xml(cmd, "lock_pred_zakaz").equals("1");
        callback_lock = get_xml(cmd, "callback_lock").equals("1");
        my_personal = get_xml(cmd, "personal");
        if (main == null) return;
        main.setTitle(firma_name);
        main.set_city_adapter();
        b_date.setVisibility(lock_pred_zakaz ? View.GONE : View.VISIBLE);
        // Rebuilds the menu so that the company item shows or changes.
        load_lang();
        // The SMS sign-in opens itself only when the client is unregistered, SMS sign-in is
        // required and that screen is not already showing.
        if (!client_register && client_entry_sms && !EntrySMS.active) open(EntrySMS.class, null, null);
    }

    static void apply_theme(String cmd) {
        // For each public field named theme_..., a non-empty tag of the same name sets it, parsed
        // as a float for float fields. A bad number or a field that cannot be set throws and only
        // that field is skipped.
        for (Field f : MainActivity.class.getFields()) {
            try {
                if (f.getName().startsWith("theme_") && get_xml(cmd, f.getName()).length() > 0) {
                    String value = get_xml(cmd, f.getName());
                    if (f.getType() == float.class) f.setFloat(null, Float.parseFloat(value));
                    else f.set(null, value);
                }
            } catch (Exception ignored) {
            }
        }
        if (main != null) load_theme();
    }

    /**
     * An order reply: banner, order button, the status poll, vibration on car events.
     */
    static void order_status(String cmd) {
        // The banner always shows the info text. A main_info line changes order state only when it
        // says, in any language, that the order was not found.
        banner(get_xml(cmd, "info"));
        if (cmd.indexOf("main_info") == 0) {
            if (cmd.indexOf("Заказ не найден") != -1 || cmd.indexOf("Замовлення не знайдене") != -1 || cmd.indexOf("The order was not found") != -1) {
                order_closed();
                vibrate(2000);
            }
            return;
        }
        // Order status replies from here on are remembered in full.
        gps_zakaz_status = cmd;
        if (cmd.indexOf("zakaz_start") == 0 || cmd.indexOf("zakaz_car_find") == 0) {
            // Once the order is accepted or a car is being found, the button offers to cancel, in
            // the "no" colours.
            zakaz_cancel = 1;
            b_zakaz.setText(lang(LABEL_CANCEL));
            set_zakaz_res_no();
        }
        // A new order resets the car counters and starts the five-second status poll.
        if (cmd.indexOf("zakaz_start") == 0) {
            z_car_find = 0;
            z_car_wait = 0;
            listener.start_status_timer();
        }
        // Post-increment: the first car-found reply sees 0 and vibrates, and later ones only
        // count.
        if (cmd.indexOf("zakaz_car_find") == 0 && z_car_find++ == 0) vibrate(1000);
        if (cmd.indexOf("zakaz_car_wait") == 0) {
            b_zakaz.setText(lang(LABEL_GO_OUT));
            set_zakaz_res_yes();
            if (z_car_wait++ == 0) vibrate(1000);
        }
    }

    /**
     * The order has ended: the form is ready for the next one.
     */
    static void order_closed() {
        // Resets only the order state and the button; the addresses stay for the next order.
        zakaz_cancel = 0;
        gps_zakaz_status = "";
        stop_timer();
        b_zakaz.setText(lang(LABEL_ORDER));
        set_zakaz_res_yes();
    }

    // ------------------------------------------------------------------ menu

    void menu_action(String cmd) {
        // Items are matched by the start of their text in all three languages. The company item
        // matches only through my_firma further down.
        if (cmd.indexOf("Авторизация") == 0 || cmd.indexOf("Авторизація") == 0 || cmd.indexOf("Authorization") == 0) {
            client_manual_autologin = true;
            startActivity(new Intent(this, EntrySMS.class));
        }
        if (cmd.indexOf("Регистрация") == 0 || cmd.indexOf("Реєстрація") == 0 || cmd.indexOf("Registration") == 0) {
            startActivity(new Intent(this, client_entry_sms ? EntrySMS.class : Register.class));
        }
        if (cmd.indexOf("Личные данные") == 0 || cmd.indexOf("Особисті дані") == 0 || cmd.indexOf("Personal Data") == 0) {
            // The balance is requested before Login opens; its reply, balance_android_client,
            // fills Login's info field if that screen is active.
            if (connected) {
                send_cmd("balance_android_client<id>" + my_id + "</id>");
                startActivity(new Intent(this, Login.class));
            }
        }
        if (cmd.indexOf("Настройки") == 0 || cmd.indexOf("Налаштування") == 0 || cmd.indexOf("Settings") == 0) {
            page_from = 0;
            startActivity(new Intent(this, Module.class));
        }
        if (cmd.indexOf("Ваш отзыв") == 0 || cmd.indexOf("Ваш відгук") == 0 || cmd.indexOf("Your feedback") == 0) {
            startActivity(new Intent(this, Otzuv.class));
        }
        if (cmd.indexOf("Выход") == 0 || cmd.indexOf("Вихід") == 0 || cmd.indexOf("Exit") == 0) {
            // With an open order, Exit first offers to cancel it rather than close the app.
            if (zakaz_cancel == 1) query_zakaz_cancel();
            else query_program_exit();
        }
        if (cmd.indexOf("Мои заказы") == 0 || cmd.indexOf("Мої замовлення") == 0 || cmd.indexOf("My Orders") == 0) {
            // The server is asked only for registered clients; otherwise a notice is shown.
            if (client_register) {
                show_message(lang(new String[]{"Запрос отправлен", "Запит відправлено", "Request has been sent"}));
                send_cmd("android_my_zakaz_list<id>" + my_id + "</id>");
            } else {
                show_message(lang(new String[]{"Вы не зарегистрированы.", "Ви не зареєстровані.", "You are not registered."}));
            }
        }
        if (cmd.indexOf("Мои бонусы") == 0 || cmd.indexOf("Мої бонуси") == 0 || cmd.indexOf("My bonuses") == 0) {
            if (client_register) {
                show_message(lang(new String[]{"Запрос отправлен", "Запит відправлено", "Request has been sent"}));
                send_cmd("android_my_bonus_list<id>" + my_id + "</id>");
            } else {
                show_message(lang(new String[]{"Вы не зарегистрированы.", "Ви не зареєстровані.", "You are not registered."}));
            }
        }
        if (my_firma.length() > 0 && cmd.indexOf(my_firma) == 0) {
            send_cmd("get_android_help<my_server>" + my_server + "</my_server>");
        }
        if (cmd.indexOf("Очистить заказ") == 0 || cmd.indexOf("Очистити замовлення") == 0 || cmd.indexOf("Clear order") == 0) {
            clear_order();
        }
        if (cmd.indexOf("Звонок") == 0 || cmd.indexOf("Дзвінок") == 0 || cmd.indexOf("Call") == 0) {
            startActivity(new Intent(this, Call.class));
        }
    }

    /**
     * Every order part back to its empty tag on both screens; the class is kept.
     */
    static void clear_order() {
        // Clears the route, the manual pickup flag and every option. The car class is rebuilt from
        // the saved class, so it survives.
        ars_list.clear();
        address_from_manual = false;
        gps_zakaz_status = "";
        b_address_from.setText(lang(LABEL_FROM));
        b_address_to.setText(lang(LABEL_TO));
        if (Map.b_address_from != null) {
            Map.b_address_from.setText(lang(LABEL_FROM));
            Map.b_address_to.setText(lang(LABEL_TO));
        }
        zakaz_podezd = "";
        zakaz_remark = "";
        zakaz_prostoy = "<prostoy></prostoy>";
        zakaz_time = "<time></time>";
        zakaz_beznal = "<beznal></beznal>";
        zakaz_param = "";
        zakaz_class = "<class>" + zakaz_class_active + "</class>";
        zakaz_add_summa = "<add_summa></add_summa>";
        // Unchecks every parameter while keeping the array's length.
        for (int i = 0; i < p_param_check_list.length; i++) p_param_check_list[i] = false;
        // An empty banner also hides its background on both screens.
        banner("");
    }

    /**
     * A title-less dialog whose message is HTML. The yes text goes on setButton2 with on_yes; the
     * no button only cancels.
     */
    void query(String msg, String[] yes, String[] no, DialogInterface.OnClickListener on_yes) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        try {
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        alertDialog.setButton2(lang(yes), on_yes);
        alertDialog.setButton(lang(no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
        // Touching outside does not dismiss it, so the user must answer.
        alertDialog.setCanceledOnTouchOutside(false);
        try {
            // The message view exists only after show, so it is styled here; failures leave the
            // default look.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(alert_size);
        } catch (Exception ignored) {
        }
    }

    static final String[] YES = {"Да", "Так", "Yes"};
    static final String[] NO = {"Нет", "Ні", "No"};

    void query_program_exit() {
        query("<font color='#A32222'>" + lang(new String[]{"Закрыть приложение?", "Закрити додаток?", "To close the application?"}) + "</font>", YES, NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops MyService and then ends the whole process with System.exit, so the
                        // connection and timers stop too.
                        stopService(new Intent(getApplicationContext(), MyService.class));
                        moveTaskToBack(true);
                        finish();
                        System.exit(0);
                    }
                });
    }

    void query_zakaz_cancel() {
        query("<font color='#A32222'>" + lang(new String[]{"Вы желаете отказаться от заказа?", "Ви хочите відмовитися від замовлення?", "Do you want to cancel the order?"}) + "</font>", YES, NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel is sent with the id as plain text after the bar, and the form
                        // is reset at once without waiting for a reply.
                        send_cmd("zakaz_android_otkaz|" + my_id);
                        order_closed();
                        banner("");
                        play_list_add("play_zakaz_cancel");
                        dialog.cancel();
                    }
                });
    }

    // ------------------------------------------------------------------ main screen controls

    boolean city_chosen() {
        // Shows a notice when no city is chosen and returns whether one is.
        if (zakaz_city.length() == 0) show_message(lang(new String[]{"Выберите город", "Виберіть місто", "Select a city"}));
        return zakaz_city.length() != 0;
    }

    public void b_address_from_click(View v) {
        if (!city_chosen()) return;
        // Marks the pickup as the point being edited, then gives the address screen the cities,
        // the current pickup, entrance and remark.
        address_active = 0;
        Intent intent = new Intent(this, AddressFrom.class);
        intent.putExtra("p_city", p_city_list);
        intent.putExtra("p_address", ars_list.size() > 0 ? ars_list.get(0) : "");
        intent.putExtra("p_podezd", zakaz_podezd);
        intent.putExtra("p_remark", zakaz_remark);
        startActivity(intent);
    }

    public void b_address_to_click(View v) {
        if (!city_chosen()) return;
        address_active = 1;
        Intent intent = new Intent(this, AddressTo.class);
        intent.putExtra("p_city", p_city_list);
        intent.putExtra("p_address", ars_list.size() > 1 ? ars_list.get(1) : "");
        startActivity(intent);
    }

    public void b_ars_click(View v) {
        startActivity(new Intent(this, ars.class));
    }

    public void b_ars_city_click(View v) {
        Intent intent = new Intent(this, AddressArs.class);
        // p_active is the index the new stop will have, which is the end of ars_list.
        intent.putExtra("p_active", ars_list.size());
        intent.putExtra("p_address", "");
        intent.putExtra("p_city", p_city_list);
        startActivityForResult(intent, REQUEST_ARS);
    }

    public void b_param_click(View v) {
        if (city_chosen()) startActivity(new Intent(this, AddressParam.class));
    }

    public void b_date_click(View v) {
        startActivity(new Intent(this, activity_date.class));
    }

    public void b_map_click(View v) {
        startActivity(new Intent(this, Map.class));
    }

    public void b_routes_click(View v) {
        send_cmd("android_my_route_list<id>" + my_id + "</id>");
        show_message(lang(new String[]{"Запрос отправлен", "Запит відправлено", "Request has been sent"}));
    }

    public void b_oplata_click(View v) {
        startActivityForResult(new Intent(this, Oplata.class), REQUEST_OPLATA);
    }

    public void b_zakaz_click(View v) {
        if (label_is(b_zakaz, LABEL_GO_OUT)) {
            send_cmd("zakaz_android_client_run|<id>" + my_id + "</id>");
            order_closed();
            banner("");
            play_list_add("play_zakaz_run");
            return;
        }
        if (label_is(b_zakaz, LABEL_CANCEL)) {
            play_list_add("play_zakaz_otkaz_query");
            query_zakaz_cancel();
            return;
        }
        // A pickup is required, recognised by a comma in the button text.
        if (b_address_from.getText().toString().indexOf(",") == -1) {
            show_message(lang(new String[]{"Введите откуда (адрес)", "Введіть звідки (адреса)", "Enter location address"}));
            return;
        }
        if (!connected) {
            show_message(lang(new String[]{"Нет подключения к серверу.", "Немає підключення до сервера.", "No connection to the server."}));
            return;
        }
        query("<font color='#157C09'>" + lang(new String[]{"Вы подтверждаете свой заказ?", "Ви підтверджуєте своє замовлення?", "You confirm order?"}) + "</font>", YES, NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        zakaz_ars = addresses();
                        // The GPS tags go out empty; the city is taken from the city field's text,
                        // and the route from ars_list at the moment of confirming.
                        send_cmd("new_android_gps_zakaz|" + "<gps_lat></gps_lat><gps_lon></gps_lon><city_name>" + b_city_list.getText().toString() + "</city_name>" + zakaz_ars + zakaz_class + zakaz_beznal + zakaz_param + "<remark>" + zakaz_remark + "</remark>" + "<podezd>" + zakaz_podezd + "</podezd>" + zakaz_prostoy + zakaz_add_summa + zakaz_time + "<mobil>" + my_mobil + "</mobil>" + "<id>" + my_id + "</id>");
                        banner(lang(new String[]{"Идет оформление заказа...", "Триває оформлення замовлення...", "Order's processing..."}));
                        // Reset so that the first car events of the new order vibrate.
                        z_car_wait = 0;
                        z_car_find = 0;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the route with the chosen one. A destination starting with "По городу" is left
        // out, so only the pickup is set. address_from_manual then makes get_new_money show
        // ars_list[0].
        if (requestCode == REQUEST_RESULT && resultCode == RESULT_OK && data != null) {
            ars_list.clear();
            ars_list.add(data.getStringExtra("address_from") + ", " + data.getStringExtra("house_from"));
            if (data.getStringExtra("address_to").indexOf("По городу") != 0) {
                ars_list.add(data.getStringExtra("address_to") + ", " + data.getStringExtra("house_to"));
            }
            address_from_manual = true;
            zakaz_podezd = data.getStringExtra("podezd");
            zakaz_remark = data.getStringExtra("remark");
            get_new_money();
        }
        if (requestCode == REQUEST_OPLATA && resultCode == RESULT_OK && data != null) {
            // The amount entered on the payment screen is sent with the id and phone number.
            send_cmd("android_client_oplata|<id>" + my_id + "</id><mobil>" + my_mobil + "</mobil><amount>" + data.getStringExtra("my_summa") + "</amount>");
        }
        // Runs whatever the result code. The stop is read from AddressArs' static fields and added
        // as "street , house [city]" only when all three are filled.
        if (requestCode == REQUEST_ARS && AddressArs.city_ars != null) {
            String city = AddressArs.city_ars.getText().toString();
            String street = AddressArs.address_ars.getText().toString();
            String house = AddressArs.house_ars.getText().toString();
            if (city.length() > 0 && street.length() > 0 && house.length() > 0) {
                ars_list.add(street + " , " + house + " [" + city + "]");
                get_new_money();
            }
        }
    }
}
