/*
 * Edits the pickup address of an order: street, house, entrance, driver remark and phone number,
 * prefilled from the launching intent and from MainActivity's static state. Typing the first
 * street letter asks the server for street suggestions through MainActivity.send_cmd, and picking
 * a street asks for its houses; picking a saved favorite fills the fields and, when it has a
 * house, closes the screen at once. Favorites live as one tagged string in
 * MainActivity.favorites_xml, loaded from and saved to shared preferences. OK writes the result
 * back into MainActivity and calls get_new_money before finishing, while Back finishes without
 * writing anything.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen state sits in static fields so static methods such as load_lang and find_favorites, and
 * other classes, can reach the current views. onCreate reassigns every view field, and onDestroy
 * clears them only if they still belong to this instance.
 */
public class AddressFrom extends Activity {

    /**
     * Bound in onCreate by findViewById. They are null before that and after onDestroy, so code
     * that touches them from outside must run while the screen is open.
     */
    public static Button b_back;
    public static Button b_del;
    public static Button b_from_back;
    public static Button b_from_ok;
    public static Button b_favorite_from;
    public static AutoCompleteTextView address_from;
    public static TextView title_from;
    public static AutoCompleteTextView house_from;
    public static AutoCompleteTextView podezd;
    public static EditText remark;
    public static EditText mobil;
    public static RelativeLayout main_background;
    public static TextView label38;

    /**
     * Created in onCreate on the main thread. Any message whose obj text contains "set_theme"
     * makes the screen reapply the current theme colors.
     */
    public static Handler main_handler;
    public static Message main_message;

    /**
     * Snapshot of the four fields taken when the favorites button is pressed. It is restored when
     * the user picks the clear-favorites row, because choosing a row first replaces the street
     * text with that row's text.
     */
    static public String old_address = "";
    static public String old_house = "";
    static public String old_podezd = "";
    static public String old_remark = "";

    /**
     * Sets the title, the hints and the button labels for my_lang 0, 1 or 2. Any other value
     * leaves the layout's own texts. It reads the static view fields, so onCreate must bind them
     * before calling it.
     */
    public static void load_lang(){

        if (MainActivity.my_lang==0){
            title_from.setText("Откуда (адрес)");
            address_from.setHint("Улица");
            house_from.setHint("дом");
            podezd.setHint("под");
            remark.setHint("Примечания для водителя");
            b_from_back.setText("Назад");
            b_from_ok.setText("OK");
            mobil.setHint("номер");
        }

        if (MainActivity.my_lang==1){
            title_from.setText("Звідки (адреса)");
            address_from.setHint("Вулиця");
            house_from.setHint("будинок");
            podezd.setHint("під'їзд");
            remark.setHint("Примітки для водія");
            b_from_back.setText("Назад");
            b_from_ok.setText("OK");
            mobil.setHint("номер");
        }

        if (MainActivity.my_lang==2){
            title_from.setText("Location address");
            address_from.setHint("Street");
            house_from.setHint("house");
            podezd.setHint("entrance");
            remark.setHint("Remarks for the driver");
            b_from_back.setText("Back");
            b_from_ok.setText("OK");
            mobil.setHint("number");
        }
    }

    /**
     * Recolors the screen from the theme color strings in MainActivity. Each goes through
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse. The
     * handler's call is wrapped in try, but the call from onCreate is not. Every control gets its
     * own GradientDrawable, so changing one background never changes another.
     */
    public void load_theme() {

        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground exists from API 16. Because the test is strictly greater, API 16 itself
        // and anything older take the setBackgroundDrawable path, which still works there.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) main_background.setBackground(background_gd);
        else main_background.setBackgroundDrawable(background_gd);

        title_from.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        label38.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable address_from_gd = new GradientDrawable();
        GradientDrawable house_from_gd = new GradientDrawable();
        GradientDrawable b_favorite_from_gd = new GradientDrawable();
        GradientDrawable podezd_gd = new GradientDrawable();
        GradientDrawable remark_gd = new GradientDrawable();
        GradientDrawable mobil_gd = new GradientDrawable();
        GradientDrawable b_from_ok_gd = new GradientDrawable();
        GradientDrawable b_from_back_gd = new GradientDrawable();
        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_del_gd = new GradientDrawable();

        address_from_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        house_from_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_favorite_from_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        podezd_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        remark_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        mobil_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));

        b_from_ok_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_from_back_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));

        b_from_ok.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_from_back.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_back.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_del.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        // The back and delete icon buttons are painted in the page background color and get no
        // corner radius, so they show as plain icons rather than as framed buttons.
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_del_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        address_from_gd.setCornerRadius(MainActivity.theme_radius);
        house_from_gd.setCornerRadius(MainActivity.theme_radius);
        b_favorite_from_gd.setCornerRadius(MainActivity.theme_radius);
        podezd_gd.setCornerRadius(MainActivity.theme_radius);
        remark_gd.setCornerRadius(MainActivity.theme_radius);
        mobil_gd.setCornerRadius(MainActivity.theme_radius);

        b_from_ok_gd.setCornerRadius(MainActivity.theme_radius);
        b_from_back_gd.setCornerRadius(MainActivity.theme_radius);

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {

            address_from.setBackground(address_from_gd);
            house_from.setBackground(house_from_gd);
            b_favorite_from.setBackground(b_favorite_from_gd);
            podezd.setBackground(podezd_gd);
            remark.setBackground(remark_gd);
            mobil.setBackground(mobil_gd);
            b_from_ok.setBackground(b_from_ok_gd);
            b_from_back.setBackground(b_from_back_gd);
            b_back.setBackground(b_back_gd);
            b_del.setBackground(b_del_gd);

        } else {
            address_from.setBackgroundDrawable(address_from_gd);
            house_from.setBackgroundDrawable(house_from_gd);
            b_favorite_from.setBackgroundDrawable(b_favorite_from_gd);
            podezd.setBackgroundDrawable(podezd_gd);
            remark.setBackgroundDrawable(remark_gd);
            mobil.setBackgroundDrawable(mobil_gd);
            b_from_ok.setBackgroundDrawable(b_from_ok_gd);
            b_from_back.setBackgroundDrawable(b_from_back_gd);
            b_back.setBackgroundDrawable(b_back_gd);
            b_del.setBackgroundDrawable(b_del_gd);
        }

        address_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        address_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        house_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        house_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_favorite_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_favorite_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        podezd.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        podezd.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        remark.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        remark.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        mobil.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        mobil.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        // MULTIPLY multiplies each icon pixel by the theme icon color. White areas of the image
        // take that color, and darker areas stay dark.
        Drawable img_favorite =
                getApplicationContext().getResources().getDrawable(R.drawable.img_favorite);
        img_favorite.setColorFilter(Color.parseColor(MainActivity.theme_icons_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        b_favorite_from.setCompoundDrawablesWithIntrinsicBounds(img_favorite, null, null, null);

        Drawable img_back =
                getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);


        Drawable img_del =
                getApplicationContext().getResources().getDrawable(R.drawable.img_del2);
        img_del.setColorFilter(Color.parseColor(MainActivity.theme_icons_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        b_del.setCompoundDrawablesWithIntrinsicBounds(img_del, null, null, null);

    }

    /**
     * The message is parsed as HTML, so tags in msg format the text. Touching outside does not
     * close the dialog, so only the OK button does. The message view is looked up after show(),
     * because the dialog creates its views only when it is shown.
     */
    public void show_msg(String title,String msg){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(Html.fromHtml(msg));
        alertDialog.setPositiveButton("OK", null);
        // Showing Alert Message
        AlertDialog ad=alertDialog.show();
        ad.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView)ad.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    /**
     * Same dialog as show_msg, but msg is shown as plain text, so any tags in it appear literally.
     */
    public void show_msg_no_html(String title,String msg){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", null);
        // Showing Alert Message
        AlertDialog ad=alertDialog.show();
        ad.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView)ad.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    /**
     * Steps run in this order: the orientation request, then super.onCreate and the layout, then
     * binding the views, and only then theme, language and listeners, which all read the bound
     * fields. The intent must carry extras containing p_address, p_podezd and p_remark.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The screen is locked to portrait when MainActivity.my_portrait is set. Any failure of
        // the request is ignored and the default orientation stays.
        if(MainActivity.my_portrait){

            try{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){

            }

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_from);
        // The screen stays on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(MainActivity.firma_name);

        main_background = (RelativeLayout) findViewById(R.id.main_background);

        title_from = (TextView) findViewById(R.id.title_from);
        address_from = (AutoCompleteTextView) findViewById(R.id.address_from);
        house_from = (AutoCompleteTextView) findViewById(R.id.house_from);
        podezd = (AutoCompleteTextView) findViewById(R.id.podezd);
        remark = (EditText) findViewById(R.id.remark);
        mobil = (EditText) findViewById(R.id.mobil);

        label38 = (TextView)findViewById(R.id.label38);

        b_back = (Button)findViewById(R.id.b_back);
        b_del = (Button)findViewById(R.id.b_del);
        b_from_back = (Button) findViewById(R.id.b_from_back);
        b_from_ok = (Button) findViewById(R.id.b_from_ok);
        b_favorite_from = (Button) findViewById(R.id.b_favorite_from);
        b_del.setVisibility(View.INVISIBLE);
        // The street field takes focus first, so the keyboard (when shown) types into it.
        address_from.requestFocusFromTouch();

        mobil.setText(MainActivity.my_mobil);

        // When client_keyboard is set, the soft keyboard opens with the screen. A failure here is
        // ignored.
        try{
            if(MainActivity.client_keyboard)
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception e){
        }

        // Must run before any favorites lookup, since find_favorites, show_favorites and the
        // favorites button all read MainActivity.favorites_xml.
        load_favorites();

        // Entrance suggestions "1" to "20". The adapter matches by prefix, so typing "1" offers 1
        // and 10 to 19.
        String[]  podezd_list=new String[20];

        podezd_list[0]="1";
        podezd_list[1]="2";
        podezd_list[2]="3";
        podezd_list[3]="4";
        podezd_list[4]="5";
        podezd_list[5]="6";
        podezd_list[6]="7";
        podezd_list[7]="8";
        podezd_list[8]="9";
        podezd_list[9]="10";
        podezd_list[10]="11";
        podezd_list[11]="12";
        podezd_list[12]="13";
        podezd_list[13]="14";
        podezd_list[14]="15";
        podezd_list[15]="16";
        podezd_list[16]="17";
        podezd_list[17]="18";
        podezd_list[18]="19";
        podezd_list[19]="20";

        // The extras are copied in before the text watchers are attached, so filling them in here
        // raises no watcher calls.
        podezd.setText(getIntent().getExtras().getString("p_podezd"));
        remark.setText(getIntent().getExtras().getString("p_remark"));
        // The street drop-down spans the full screen width. House and entrance drop-downs get half
        // of it, e.g. 540 px on a screen 1080 px wide.
        address_from.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        house_from.setDropDownWidth(getResources().getDisplayMetrics().widthPixels/2);
        podezd.setDropDownWidth(getResources().getDisplayMetrics().widthPixels/2);

        // Theme is applied before language, and both run after the views are bound.
        load_theme();
        load_lang();

        // Handler() with no arguments binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views. msg.obj must not be null, since toString is
        // called on it directly.
        main_handler = new Handler() {
            public void handleMessage(Message msg) {


                if (msg.obj.toString().indexOf("set_theme") != -1) {

                    try {
                        AddressFrom.this.load_theme();
                    }catch (Exception e){}
                }

            }
        };

        // A non-empty p_address must read "street, house": the text before the first comma becomes
        // the street, and the text two characters after it becomes the house. For example,
        // "Lenina, 12" splits into "Lenina" and "12". Text with no comma makes substring(0, -1)
        // throw.
        String p_address = getIntent().getExtras().getString("p_address");

        if(p_address.length()!=0){

            String a_from= p_address.substring(0,p_address.indexOf(","));
            address_from.setText(a_from);
            String h_from= p_address.substring(p_address.indexOf(",")+2,p_address.length());
            house_from.setText(h_from);

        }

        // At open, the delete button appears if either street or house has text. The text watchers
        // later also take entrance and remark into account.
        try {

            if(address_from.getText().length()<=0 && house_from.getText().length()<=0)
                b_del.setVisibility(View.INVISIBLE);
            else
                b_del.setVisibility(View.VISIBLE);

        } catch (Exception e){}

         //послушать изменения в тектовом поле улицы

        final ArrayAdapter<String> podezd_adapter = new ArrayAdapter<String>(this,R.layout.simple_list_item_1,podezd_list){
            // Every row is recolored on each getView call, so a recycled row view always carries
            // the current menu theme colors.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView)super.getView(position, convertView, parent);

                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));

                return textView;
            }
        };

        // With a threshold of 1, the entrance drop-down opens after a single typed character.
        podezd.setThreshold(1);

        podezd.setAdapter(podezd_adapter);

        // Attached only after the prefilled street was set, so opening the screen with an address
        // sends no street request.
        address_from.addTextChangedListener(address_from_textWatcher);

         //отреагировать на выбор из списка
        address_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;

            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position != -1) {

                String cmd=address_from.getAdapter().getItem(position).toString();

                // The clear row is recognised by its label in any of the three languages, leading
                // two spaces included. These strings must stay identical to the ones
                // show_favorites puts in the list.
                if ((cmd.indexOf("  очистить избранное") != -1)||(cmd.indexOf("  очистити обране") != -1)||
                        (cmd.indexOf("  clear favorites") != -1)) {


                    address_from.setText(old_address);
                    house_from.setText(old_house);
                    podezd.setText(old_podezd);
                    remark.setText(old_remark);

                    // An empty string has no count tag, so find_favorites and show_favorites then
                    // read the count as 0. It is saved at once, so the wipe also holds after a
                    // restart.
                    MainActivity.favorites_xml = "";
                    save_favorites();

                    return;
                }

                // Favorite labels built by the favorites button always contain ", ". Typed street
                // text cannot contain a comma, because the street filter rejects it.
                if (cmd.indexOf(",") != -1) {


                    // Returns the whole favorite block, or "" when no label matches exactly. With
                    // "", every field is set from get_xml on an empty string.
                    String res=find_favorites(cmd);

                    address_from.setText(MainActivity.get_xml(res,"address"));
                    house_from.setText(MainActivity.get_xml(res,"house"));
                    podezd.setText(MainActivity.get_xml(res,"podezd"));
                    remark.setText(MainActivity.get_xml(res,"remark"));

                    // With a house, the address is complete. The screen then commits it just as OK
                    // does, but leaves my_mobil as it is. Without a house, it stays open so a
                    // house can be entered.
                    if (house_from.getText().toString().length() != 0) {

                        MainActivity.address_from_manual = true;

                        try {
                            String s_addr = address_from.getText().toString() + ", " + house_from.getText().toString();
                            // Slot 0 of ars_list holds the pickup point: it is added when the list
                            // is empty and replaced otherwise. Errors here are ignored, so the
                            // screen still closes.
                            if (MainActivity.ars_list.size() == 0)
                                MainActivity.ars_list.add(s_addr);
                            else
                                MainActivity.ars_list.set(0, s_addr);
                        } catch (Exception e) {
                        }

                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);

                        MainActivity.zakaz_podezd=podezd.getText().toString();
                        MainActivity.zakaz_remark=remark.getText().toString();

                        MainActivity.get_new_money();

                        finish();
                    }

                    return;
                }
            }
                // Asks the server for houses with "get_list_house_from|city|street|house". The
                // command is sent before any trailing star is removed, so the server receives the
                // street with its star.
                if (address_from.getText().length() != 0) {

                    MainActivity.send_cmd("get_list_house_from|" + MainActivity.zakaz_city + "|" +  address_from.getText().toString() + "|" + house_from.getText().toString());

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);

                    // Moves the cursor to the start, so a long street name shows its beginning.
                    address_from.setSelection(0);

                    // A street containing "*" loses its last character, e.g. "Airport*" becomes
                    // "Airport". House and entrance are then set to "0", and focus jumps to the
                    // remark, skipping house entry.
                    if(address_from.getText().toString().indexOf("*")!=-1){
                        String s=address_from.getText().toString().substring(0, address_from.getText().toString().length() - 1);
                        address_from.setText(s);
                        house_from.setText("0");
                        podezd.setText("0");
                        remark.requestFocus();
                    }
                    else{
                        if(address_from.getText().toString().length()>0) house_from.requestFocus();
                    }
                }

            }
        });

        // Touching the house field opens its suggestion list. Returning false lets the normal
        // touch handling, focus and cursor, run as well.
        house_from.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                house_from.showDropDown();

                return false;

            }
        });

        // Rejects a whole insertion when the inserted text, or the field's current text, is longer
        // than 100 characters. Because the check is strictly greater, a 100-character street still
        // accepts one more typed character, reaching 101, and then refuses more. If any inserted
        // character is outside letters, digits, spaces and . / \ ( ) [ ] - * •, the whole chunk is
        // dropped. Returning null keeps the input unchanged.
        InputFilter address_from_filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.length() > 100 || address_from.getText().length() > 100)
                    return "";

                // Список разрешённых символов
                for (int i = start; i < end; i++)
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) &&
                            !(source.charAt(i) == '.') && !(source.charAt(i) == '/') && !(source.charAt(i) == '\\') &&
                            !(source.charAt(i) == '(') && !(source.charAt(i) == ')') && !(source.charAt(i) == '[') &&
                            !(source.charAt(i) == ']') && !(source.charAt(i) == '-') && !(source.charAt(i) == '*')&&
                            !(source.charAt(i) == '•')) {

                        return "";

                    }
                return null;
            }
        };

        address_from.setFilters(new InputFilter[]{address_from_filter});
        // Plain text without keyboard suggestions.
        address_from.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        //послушать изменения в тектовом поле дом

        InputFilter house_from_filter = new InputFilter() {

            // Same rule as the street filter with a limit of 15. It allows letters, digits, spaces
            // and . / ( ) * < >, and no hyphen, backslash or brackets.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.length() > 15 || house_from.getText().length() > 15)
                    return "";

                for (int i = start; i < end; i++)
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) &&
                            !(source.charAt(i) == '.') && !(source.charAt(i) == '/') &&
                            !(source.charAt(i) == '(') && !(source.charAt(i) == ')') && !(source.charAt(i) == '*') &&
                            !(source.charAt(i) == '<') && !(source.charAt(i) == '>')) {

                        return "";
                    }

                return null;
            }
        };

        house_from.setFilters(new InputFilter[]{house_from_filter});
        // Opens a numeric keyboard. The filter above still admits letters and symbols that arrive
        // some other way.
        house_from.setInputType(InputType.TYPE_CLASS_NUMBER);



        house_from.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Enter is always consumed, so with an empty house it does nothing; otherwise it
                // hides the keyboard and moves to the entrance.
                if (i == KeyEvent.KEYCODE_ENTER) {

                    if(house_from.getText().length()>0) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(house_from.getWindowToken(), 0);

                        podezd.requestFocus();
                    }

                    return true;
                }

                return false;
            }
        });

        // Touching the entrance field opens the 1-20 list. Returning false keeps the default touch
        // handling.
        podezd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                podezd.showDropDown();

                return false;

            }
        });

        podezd.addTextChangedListener(podezd_textWatcher);
        remark.addTextChangedListener(remark_textWatcher);
        house_from.addTextChangedListener(house_from_textWatcher);

        //отреагировать на выбор из списка
        house_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;

            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(house_from.getWindowToken(), 0);

                podezd.requestFocus();

            }
        });

        //отреагировать на выбор из списка
        podezd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;

            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(podezd.getWindowToken(), 0);

                remark.requestFocus();

            }
        });

        podezd.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Enter is always consumed. With an empty entrance it does nothing. Otherwise it
                // hides the keyboard and moves to the remark.
                if (i == KeyEvent.KEYCODE_ENTER) {

                    if(podezd.getText().toString().length()>0) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(podezd.getWindowToken(), 0);

                        remark.requestFocus();
                    }

                    return true;
                }
                return false;
            }
        });

        remark.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;

            }
        });

        InputFilter remark_filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.length() > 250 || remark.getText().length() > 250)
                    return "";

                // Список разрешённых символов
                for (int i = start; i < end; i++)
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) &&
                            !(source.charAt(i) == '-') && !(source.charAt(i) == '.') && !(source.charAt(i) == '/') &&
                            !(source.charAt(i) == '(') && !(source.charAt(i) == ')') && !(source.charAt(i) == '*') &&
                            !(source.charAt(i) == '<') && !(source.charAt(i) == '>')) {


                        return "";
                    }
                return null;
            }
        };

        remark.setFilters(new InputFilter[]{remark_filter});
        remark.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    /**
     * Adds one menu entry, labelled "Очистить" in every language, with id ID_MENU_CLEAR.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, ID_MENU_CLEAR, 0, "Очистить");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Menu.FIRST, i.e. 1. It is an instance field, so it is set when the activity is constructed,
     * before the menu is built.
     */
    public final int ID_MENU_CLEAR = Menu.FIRST;

    /**
     * Reads the "favorites" string from "My_Setting_File", or "" when none was saved.
     */
    public void load_favorites(){

        MainActivity.favorites_xml = getSharedPreferences("My_Setting_File", MODE_PRIVATE).getString("favorites","");

    }

    /**
     * commit writes to storage synchronously before it returns.
     */
    public void save_favorites(){

        SharedPreferences settings = getSharedPreferences("My_Setting_File", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("favorites",MainActivity.favorites_xml);
        editor.commit();

    }

    /**
     * Walks favorite1 to favoriteN, where N is the stored count, and returns the first block whose
     * info label equals the given text, or "" if none does. The indexOf test combined with equal
     * length amounts to equality: "Lenina, 1" is found inside "Lenina, 12", but the lengths 9 and
     * 10 differ, so that entry is skipped. A count that is not a number makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static String find_favorites(String info){
        String find="";
        int count=0;

        String count_str=MainActivity.get_xml(MainActivity.favorites_xml,"count");
        if(count_str.length()!=0) count = Integer.valueOf(count_str);

        if(count!=0){

              for(int ind=0;ind<count;ind++){

                  String my_favorite=MainActivity.get_xml(MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(ind+1)),"info");
                  if((my_favorite.length()!=0)&&(my_favorite.indexOf(info)!=-1)){
                      if(my_favorite.length()==info.length()){
                         find=MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(ind+1));
                         break;
                      }
                  }

              }

            return find;

        }

        return find;

    }

    /**
     * Shows the saved labels as the street field's drop-down, followed by a clear row in the
     * current language at index count. For example, with count 2 the array holds the two labels
     * and then the clear row at index 2. This replaces the street field's adapter, which the
     * item-click handler then reads. With no favorites, it shows a message instead.
     */
    public void show_favorites(){
        MainActivity.p_favorites_list=null;
        int count=0;

        String count_str=MainActivity.get_xml(MainActivity.favorites_xml,"count");
        if(count_str.length()!=0) count = Integer.valueOf(count_str);

        if(count!=0){

            MainActivity.p_favorites_list=new String[count+1];

            for(int ind=0;ind<count;ind++){
                String info=MainActivity.get_xml(MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(ind+1)),"info");
                MainActivity.p_favorites_list[ind]=info;

            }
            if (MainActivity.my_lang == 0)
                MainActivity.p_favorites_list[count]="  очистить избранное";
            if (MainActivity.my_lang == 1)
                MainActivity.p_favorites_list[count]="  очистити обране";
            if (MainActivity.my_lang == 2)
                MainActivity.p_favorites_list[count]="  clear favorites";


            // Rows take the menu theme colors on every getView, just as the entrance rows do.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddressFrom.this,R.layout.simple_list_item_3,MainActivity.p_favorites_list){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView)super.getView(position, convertView, parent);

                    textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                    textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));

                    return textView;
                }
            };

            address_from.setThreshold(1);
            address_from.setAdapter(adapter);

            address_from.showDropDown();


        } else {

            if (MainActivity.my_lang == 0)
                MainActivity.show_message("В избранных адресах нет ни одного адреса.");
            if (MainActivity.my_lang == 1)
                MainActivity.show_message("В обраних адресах немає жодної адреси.");
            if (MainActivity.my_lang == 2)
                MainActivity.show_message("Favorites empty.");

        }

    }

    /**
     * Keeps the delete button in step with the four fields: hidden only when all are empty. When
     * address_from_lock is off, it requests street suggestions only as the street reaches exactly
     * one character. Typing "L" sends one request, "Le" sends none, and deleting back to "L" sends
     * another.
     */
    TextWatcher address_from_textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if(address_from.getText().length()<=0 && house_from.getText().length()<=0 && podezd.getText().length()<=0 && remark.getText().length()<=0)
                    b_del.setVisibility(View.INVISIBLE);
                else
                    b_del.setVisibility(View.VISIBLE);
            } catch (Exception e) {}

            if (!MainActivity.address_from_lock && address_from.getText().length() == 1 ){

                MainActivity.send_cmd("get_address_from|" + MainActivity.zakaz_city + "|" + address_from.getText().toString());

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the street also clears the house.
            if(address_from.getText().length() == 0)
                house_from.setText("");

        }
    };

    /**
     * Only toggles the delete button, using the same four-field rule as the street watcher.
     */
    TextWatcher house_from_textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if(address_from.getText().length()<=0 && house_from.getText().length()<=0 && podezd.getText().length()<=0 && remark.getText().length()<=0)
                    b_del.setVisibility(View.INVISIBLE);
                else
                    b_del.setVisibility(View.VISIBLE);
            } catch (Exception e) {}

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Only toggles the delete button, using the same four-field rule.
     */
    TextWatcher podezd_textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if(address_from.getText().length()<=0 && house_from.getText().length()<=0 && podezd.getText().length()<=0 && remark.getText().length()<=0)
                    b_del.setVisibility(View.INVISIBLE);
                else
                    b_del.setVisibility(View.VISIBLE);
            } catch (Exception e) {}

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Only toggles the delete button, using the same four-field rule.
     */
    TextWatcher remark_textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if(address_from.getText().length()<=0 && house_from.getText().length()<=0 && podezd.getText().length()<=0 && remark.getText().length()<=0)
                    b_del.setVisibility(View.INVISIBLE);
                else
                    b_del.setVisibility(View.VISIBLE);
            } catch (Exception e) {}

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views and the handler are released while they are still this screen's, not a newer one's.
        if (address_from == findViewById(R.id.address_from)) {
            b_back = b_del = b_from_back = b_from_ok = b_favorite_from = null;
            address_from = house_from = podezd = null;
            title_from = label38 = null;
            remark = mobil = null;
            main_background = null;
            main_handler = null;
        }
    }

    public void b_back_click(View v){

    }

    /**
     * Empties street, house, entrance and remark, and leaves the phone number as it is. Each
     * setText fires the watchers, and the final line hides the delete button directly. Any
     * exception is ignored.
     */
    public void b_del_click(View v){

        try{

            address_from.setText("");
            house_from.setText("");
            podezd.setText("");
            remark.setText("");
            address_from.requestFocus();
            b_del.setVisibility(View.INVISIBLE);

        } catch (Exception e){}

    }

    /**
     * With a street, stores the current fields as a new favorite. If an entry with the same label
     * already exists, the favorites list is opened instead. With an empty street, it just opens
     * the list. The old_ snapshot is taken first so the clear row can restore it.
     */
    public void b_favorite_from_click(View v){

        old_address=address_from.getText().toString();
        old_house=house_from.getText().toString();
        old_podezd=podezd.getText().toString();
        old_remark=remark.getText().toString();

        if(address_from.getText().toString().length()!=0){

            String get_address=address_from.getText().toString();
            String get_house=house_from.getText().toString();
            String get_podezd=podezd.getText().toString();
            String get_remark=remark.getText().toString();

            String favorites_temp="";
            // The label joins the non-empty parts. Street "Lenina", house "12", entrance "3" and
            // no remark give "Lenina, 12, под.3" together with
            // <address>Lenina</address><house>12</house><podezd>3</podezd>. An empty house leaves
            // "Lenina, ". The под. and прим. markers are fixed text in every language.
            String info=get_address+", ";
            String cmd="<address>"+get_address+"</address>";
            if(get_house.length()!=0) {
            info=info+get_house;
                cmd=cmd+"<house>"+get_house+"</house>";
            }
            if(get_podezd.length()!=0) {
                info=info+", под."+get_podezd;
                cmd=cmd+"<podezd>"+get_podezd+"</podezd>";
            }
            if(get_remark.length()!=0) {
                info=info+", прим."+get_remark;
                cmd=cmd+"<remark>"+get_remark+"</remark>";
            }

            int count=0;

            String count_str=MainActivity.get_xml(MainActivity.favorites_xml,"count");
            if(count_str.length()!=0) count = Integer.valueOf(count_str);

            if(count!=0){
                boolean find=false;
                // Every existing entry is re-serialised into favorites_temp under its own number,
                // so the new one can be appended as favorite(count+1) and the count rewritten. Only
                // an equal info is a duplicate: "Lenina, 1" is added beside an existing "Lenina, 12",
                // and saving an existing "Lenina, 12" opens the list instead.
                for(int ind=0;ind<count;ind++){

                    String my_favorite=MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(ind+1));
                    favorites_temp=favorites_temp+"<favorite"+Integer.toString(ind+1)+">"+my_favorite+"</"+"favorite"+Integer.toString(ind+1)+">";
                    my_favorite=MainActivity.get_xml(my_favorite,"info");
                    if((my_favorite.length()!=0)&&(my_favorite.equals(info))) find=true;

                }

                if(find==true){
                    show_favorites();
                } else {

                    // The new entry takes number count+1, and favorites_xml is rebuilt as the new
                    // count followed by all blocks, e.g.
                    // <count>2</count><favorite1>…</favorite1><favorite2>…</favorite2>.
                    count++;

                    favorites_temp=favorites_temp+"<favorite"+Integer.toString(count)+">"+"<info>"+info+"</info>"+cmd+"</"+"favorite"+Integer.toString(count)+">";

                    MainActivity.favorites_xml="<count>"+Integer.toString(count)+"</count>"+favorites_temp;

                    save_favorites();

                    if (MainActivity.my_lang == 0)
                        MainActivity.show_message("Адрес ["+info+"] успешно добавлен в избранное. ");
                    if (MainActivity.my_lang == 1)
                        MainActivity.show_message("Адресу ["+info+"] успішно додано в обране. ");
                    if (MainActivity.my_lang == 2)
                        MainActivity.show_message("Address ["+info+"] successfully added to favorites. ");
                }

            } else {

                // First favorite: the string is built from scratch with count 1 and a single
                // favorite1 block.
                count++;

                MainActivity.favorites_xml="<count>"+Integer.toString(count)+"</count>";
                MainActivity.favorites_xml=MainActivity.favorites_xml+"<favorite"+Integer.toString(count)+">"+"<info>"+info+"</info>"+cmd+"</"+"favorite"+Integer.toString(count)+">";

                save_favorites();

                if (MainActivity.my_lang == 0)
                    MainActivity.show_message("Адрес ["+info+"] успешно добавлен в избранное. ");
                if (MainActivity.my_lang == 1)
                    MainActivity.show_message("Адресу ["+info+"] успішно додано в обране. ");
                if (MainActivity.my_lang == 2)
                    MainActivity.show_message("Address ["+info+"] successfully added to favorites. ");

            }
        } else {

            show_favorites();

        }

    }

    /**
     * Leaves without writing anything back into MainActivity.
     */
    public void b_from_back_click(View v){

        finish();

    }

    /**
     * Closes the screen and commits the entered address into MainActivity, then calls
     * get_new_money.
     */
    public void b_from_ok_click(View v){

        try{
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);
        } catch (Exception e) {}

        // Street and house both empty clears the pickup point: the map text is emptied, slot 0 of
        // ars_list is removed if present, and entrance and remark are reset. The phone number is
        // not stored on this path.
        if ((address_from.getText().length() == 0) && (house_from.getText().length() == 0)) {

            MainActivity.map_zakaz.setText("");
            MainActivity.set_map_zakaz_transparent();

            try {
                if (MainActivity.ars_list.size() != 0)
                    MainActivity.ars_list.remove(0);
            } catch (Exception e) {
            }

            MainActivity.zakaz_podezd="";
            MainActivity.zakaz_remark="";

            MainActivity.get_new_money();

            finish();
            return;
        }

        try{

        // The pickup point in ars_list is written only when both street and house are filled. A
        // street without a house leaves the list unchanged, but the steps below still run.
        if((address_from.getText().toString().length()!=0)&&(house_from.getText().toString().length()!=0)){

            String s_addr=address_from.getText().toString()+", "+house_from.getText().toString();

            if(MainActivity.ars_list.size()==0)
                MainActivity.ars_list.add(s_addr);
            else
                MainActivity.ars_list.set(0,s_addr);

        }

        } catch (Exception e){}

        // Marks the pickup as entered by hand, then copies entrance, remark and phone into
        // MainActivity before get_new_money runs, so that call sees the new values.
        MainActivity.address_from_manual=true;

        MainActivity.zakaz_podezd=podezd.getText().toString();
        MainActivity.zakaz_remark=remark.getText().toString();
        MainActivity.my_mobil=mobil.getText().toString();

        MainActivity.get_new_money();

        finish();

    }
}
