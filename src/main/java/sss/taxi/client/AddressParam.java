/*
 * Runs a screen where the user sets extra order options: car class, time, an added sum, and a
 * checkable list whose row 0 drives the beznal flag. onCreate restores the fields and ticks from
 * MainActivity's tagged strings through MainActivity.get_xml, builds the dropdown adapters, and
 * applies theme and language. The widgets and main_handler sit in static fields, so static
 * load_lang and the handler can reach them; a message containing "set_theme" reruns load_theme. OK
 * writes everything back to MainActivity as tagged text, calls MainActivity.get_new_money and
 * closes, while Back closes without writing.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddressParam extends Activity {

    /**
     * Static, so static load_lang and main_handler can reach them; each onCreate overwrites them,
     * and onDestroy clears them only when they still belong to the closing instance.
     */
    public static RelativeLayout main_background;
    public static Button b_param_back;
    public static Button b_param_ok;
    public static ListView list_param;
    public static AutoCompleteTextView car_class;
    public static AutoCompleteTextView zakaz_time;
    public static AutoCompleteTextView add_summa;
    public static String[] param_temp_list;
    /**
     * Item id of the single options menu entry added in onCreateOptionsMenu.
     */
    public final int ID_MENU_CLEAR = Menu.FIRST;
    /**
     * Built in onCreate; posting a Message whose obj text contains set_theme reruns load_theme on
     * the thread that created it.
     */
    public static Handler main_handler;
    public static Message main_message;
    /**
     * Set when any of the three fields is touched and its dropdown opened, cleared when an item is
     * picked or when back closes a dropdown; it makes the first back press close the dropdown
     * instead of the screen.
     */
    public static boolean popup_active=false;

    /**
     * MainActivity.my_lang selects one of three label sets (0, 1 or 2); any other value leaves the
     * layout's own texts. It dereferences the static widgets, so it must run after onCreate has
     * assigned them.
     */
    public static void load_lang(){
        if(MainActivity.my_lang==0){
            car_class.setHint("Класс авто");
            zakaz_time.setHint("На когда");
            add_summa.setHint("Добавить к тарифу");
            b_param_back.setText("Назад");
            b_param_ok.setText("OK");
        }
        if(MainActivity.my_lang==1){
            car_class.setHint("Клас авто");
            zakaz_time.setHint("На коли");
            add_summa.setHint("Добавити до тарифу");
            b_param_back.setText("Назад");
            b_param_ok.setText("OK");
        }
        if(MainActivity.my_lang==2){
            car_class.setHint("Class of car");
            zakaz_time.setHint("For when");
            add_summa.setHint("Add to order");
            b_param_back.setText("Back");
            b_param_ok.setText("OK");
        }
    }

    /**
     * Colours are MainActivity theme strings passed to Color.parseColor, which throws
     * IllegalArgumentException on text it can't parse. Only the icon block and the adapter block
     * catch that, so a bad colour elsewhere reaches the caller: onCreate, or the handler, which
     * catches it.
     */
    public void load_theme(){
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground exists from API 16 (JELLY_BEAN), but the test is strictly greater, so API
        // 16 itself takes the older setBackgroundDrawable path.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){ main_background.setBackground(background_gd);} else{ main_background.setBackgroundDrawable(background_gd);}

        // MULTIPLY multiplies each icon pixel by theme_icons_color, so white areas take the theme
        // colour and black stays black. A missing resource or bad colour here is swallowed and the
        // fields keep their previous icons.
        try{
            Drawable img_car = getApplicationContext().getResources().getDrawable(R.drawable.img_car);
            img_car.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            Drawable img_time = getApplicationContext().getResources().getDrawable(R.drawable.img_time);
            img_time.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            Drawable img_doplata = getApplicationContext().getResources().getDrawable(R.drawable.img_doplata);
            img_doplata.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
            car_class.setCompoundDrawablesWithIntrinsicBounds(img_car, null, null, null);
            zakaz_time.setCompoundDrawablesWithIntrinsicBounds(img_time, null, null, null);
            add_summa.setCompoundDrawablesWithIntrinsicBounds(img_doplata, null, null, null);
        }
        catch(Exception ex){

        }

        // One GradientDrawable per view, each given the same corner radius from
        // MainActivity.theme_radius.
        GradientDrawable car_class_gd = new GradientDrawable();
        GradientDrawable zakaz_time_gd = new GradientDrawable();
        GradientDrawable add_summa_gd = new GradientDrawable();
        GradientDrawable b_param_ok_gd = new GradientDrawable();
        GradientDrawable b_param_back_gd = new GradientDrawable();
        car_class_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        zakaz_time_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        add_summa_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_param_ok_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_param_back_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_param_ok.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_param_back.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        car_class_gd.setCornerRadius(MainActivity.theme_radius); //указываем нашей фигуре закругление уголков.
        zakaz_time_gd.setCornerRadius(MainActivity.theme_radius); //указываем нашей фигуре закругление уголков.
        add_summa_gd.setCornerRadius(MainActivity.theme_radius); //указываем нашей фигуре закругление уголков.
        b_param_ok_gd.setCornerRadius(MainActivity.theme_radius); //указываем нашей фигуре закругление уголков.
        b_param_back_gd.setCornerRadius(MainActivity.theme_radius); //указываем нашей фигуре закругление уголков.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
            car_class.setBackground(car_class_gd);
            zakaz_time.setBackground(zakaz_time_gd);
            add_summa.setBackground(add_summa_gd);
            b_param_ok.setBackground(b_param_ok_gd);
            b_param_back.setBackground(b_param_back_gd);
        } else{
            car_class.setBackgroundDrawable(car_class_gd);
            zakaz_time.setBackgroundDrawable(zakaz_time_gd);
            add_summa.setBackgroundDrawable(add_summa_gd);
            b_param_ok.setBackgroundDrawable(b_param_ok_gd);
            b_param_back.setBackgroundDrawable(b_param_back_gd);
        }
        car_class.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        car_class.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        zakaz_time.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        zakaz_time.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        add_summa.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        add_summa.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        try {
            // Rows use the checked layout for the tick mark and are recoloured with the main font
            // colour on every getView, so a theme change shows once the adapter is rebuilt.
            ArrayAdapter<String> paramadapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_checked, MainActivity.p_param_list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
                    return textView;
                }
            };
            // A new adapter clears the ticks. When the list already had one (a new theme while the
            // screen is open) the ticks on screen are put back after the rebuild below.
            SparseBooleanArray ticks = list_param.getAdapter() == null ? null : list_param.getCheckedItemPositions().clone();
            list_param.setAdapter(paramadapter);
            // The ticks are rebuilt from the saved MainActivity.zakaz_param. Unlike onCreate, this
            // loop also tests position 0.
            if (MainActivity.zakaz_param.length() != 0) {
                String param_count_temp = MainActivity.get_xml(MainActivity.zakaz_param, "param_count");
                if (param_count_temp.length() != 0) {
                    // A param_count that isn't a number throws NumberFormatException, caught
                    // below, leaving the new adapter set with no ticks.
                    int count_sel = Integer.parseInt(param_count_temp);
                    int count = list_param.getCount();
                    for (int j = 0; j < count_sel; j++) {
                        String st = MainActivity.get_xml(MainActivity.zakaz_param, "param" + Integer.toString(j + 1));
                        for (int i = 0; i < count; i++) {
                            if (st.length() != 0) {
                                // Matching is by substring: a saved value "Pet" ticks both "Pet"
                                // and "Pet carrier". Empty values are skipped first, because
                                // indexOf("") returns 0 and would tick every row.
                                if (list_param.getItemAtPosition(i).toString().indexOf(st) != -1) {
                                    list_param.setItemChecked(i, true);
                                }
                            }
                        }
                    }
                }
            }
            // Positions absent from the saved ticks read as false, so the screen's current ticks
            // replace whatever the zakaz_param pass just set.
            if (ticks != null) for (int i = 0; i < list_param.getCount(); i++) list_param.setItemChecked(i, ticks.get(i));
        }
        catch(Exception ex){

        }
    }

    /**
     * Stores the class under key car_class in the private preferences file My_Setting_File; commit
     * writes synchronously and its boolean result is not read.
     */
    public void save_param_class(String car_class) {
        SharedPreferences settings = getSharedPreferences("My_Setting_File", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("car_class", car_class);
        editor.commit();
    }

    /**
     * With a dropdown open, the first back press only closes the dropdowns that are showing and
     * clears popup_active; only add_summa also hides the keyboard. The next press hides the
     * keyboard and finishes without writing anything to MainActivity.
     */
    @Override
    public void onBackPressed() {
        if(popup_active){
            if(car_class.isPopupShowing()) {car_class.dismissDropDown();}
            if(add_summa.isPopupShowing()) {add_summa.dismissDropDown(); hideSoftKeyboard();}
            if(zakaz_time.isPopupShowing()) {zakaz_time.dismissDropDown();}

            popup_active=false;
            return;
        }
        hideSoftKeyboard();
        finish();
        return;
    }

    /**
     * The orientation request comes before super.onCreate, and every widget is looked up before
     * setText, load_theme and load_lang, all of which dereference the static fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(MainActivity.my_portrait){
            try{ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);} catch(Exception ex){}
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_param);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        main_background = (RelativeLayout)findViewById(R.id.main_background);
        b_param_back = (Button) findViewById(R.id.b_param_back);
        b_param_ok = (Button) findViewById(R.id.b_param_ok);
        list_param = (ListView) findViewById(R.id.list_param);
        car_class = (AutoCompleteTextView) findViewById(R.id.car_class);
        zakaz_time = (AutoCompleteTextView) findViewById(R.id.zakaz_time);
        // Each field is read back from the tag that b_param_ok_click writes: class, time and
        // add_summa.
        car_class.setText(MainActivity.get_xml(MainActivity.zakaz_class, "class"));
        zakaz_time.setText(MainActivity.get_xml(MainActivity.zakaz_time, "time"));
        add_summa = (AutoCompleteTextView) findViewById(R.id.add_summa);
        add_summa.setText(MainActivity.get_xml(MainActivity.zakaz_add_summa, "add_summa"));

        // Hidden fields keep their restored text, and OK still writes that text back.
        if(MainActivity.lock_doplata) add_summa.setVisibility(View.GONE);
        if(MainActivity.lock_pred_zakaz) zakaz_time.setVisibility(View.GONE);

        // At this point list_param has no adapter, so load_theme takes its null branch: it sets an
        // adapter and ticks rows from zakaz_param. The setAdapter call further down replaces that
        // adapter and clears those ticks, and the two passes after it set them again.
        load_theme();
        load_lang();

        // A Handler built without a Looper binds to the thread running onCreate, so load_theme
        // runs on the UI thread. Messages whose text lacks set_theme are ignored.
        main_handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                String st = message.obj.toString();
                if(st.indexOf("set_theme")!=-1){
                    try{
                        load_theme();
                    } catch(Exception ex){

                    }
                }
            }
        };


        // The empty first entry lets the user pick an empty addition from the list.
        String[] summa_values={"","5","10","15","20","25","30","35","45","50"};
        ArrayAdapter<String> summa_list = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, summa_values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };
        // Threshold 1 refilters after one typed character; the touch listener below opens the list
        // without any typing.
        add_summa.setThreshold(1);
        add_summa.setAdapter(summa_list);
        // Returning false lets normal touch handling go on, so the field still takes focus and the
        // cursor; the listener runs for every motion event of a touch, not just the first.
        add_summa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup_active=true;
                add_summa.showDropDown();
                return false;
            }
        });

        TextWatcher add_summa_textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        add_summa.addTextChangedListener(add_summa_textWatcher);
        // Picking an addition only closes the keyboard; the value is written to MainActivity only
        // when OK is pressed.
        add_summa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click=false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                popup_active=false;
                InputMethodManager imm = (InputMethodManager) AddressParam.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(add_summa.getWindowToken(), 0);
            }
        });
        add_summa.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // The key action isn't tested, so both the down and up events of Enter land here;
                // returning true consumes them, so no newline or IME action follows.
                if (keyCode  == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) AddressParam.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(add_summa.getWindowToken(), 0);
                    add_summa.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        ArrayAdapter<String> class_list = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, MainActivity.p_class_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };
        // A null constraint makes ArrayAdapter's filter return the full p_class_list, so the first
        // dropdown shows every class.
        class_list.getFilter().filter(null);
        car_class.setThreshold(1);
        car_class.setAdapter(class_list);
        car_class.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup_active=true;
                car_class.showDropDown();
                return false;
            }
        });
        // Unlike the other fields, a picked class is saved to preferences at once, whether or not
        // OK is later pressed; a failed save is ignored.
        car_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click=false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                popup_active=false;
                InputMethodManager imm = (InputMethodManager) AddressParam.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(car_class.getWindowToken(), 0);
                try{
                    save_param_class(car_class.getText().toString());
                } catch(Exception ex){

                }
            }
        });


        // Offers the entries of MainActivity.p_time_list; a chosen time reaches MainActivity only
        // through OK.
        ArrayAdapter<String> time_list = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, MainActivity.p_time_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        zakaz_time.setThreshold(1);
        zakaz_time.setAdapter(time_list);
        zakaz_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup_active=true;
                zakaz_time.showDropDown();
                return false;
            }
        });
        zakaz_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click=false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                popup_active=false;
                InputMethodManager imm = (InputMethodManager) AddressParam.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zakaz_time.getWindowToken(), 0);
            }
        });

        // Same row appearance as the adapter in load_theme. Setting it replaces that adapter, so
        // all ticks are rebuilt below.
        ArrayAdapter<String> paramadapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_checked, MainActivity.p_param_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
                return textView;
            }
        };
        list_param.setAdapter(paramadapter);

        // The list ticks a row before this runs. With lock_oplata set, a tap on row 0 is undone
        // here and a notice in the current language is shown, so row 0 (the beznal row) can't stay
        // ticked.
        list_param.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    if(MainActivity.lock_oplata){
                        if(position==0){
                            list_param.setItemChecked(position,false);
                            if(MainActivity.my_lang==0){MainActivity.show_message("На данный момент функция недоступна.");}
                            if(MainActivity.my_lang==1){MainActivity.show_message("На даний час функція недоступна.");}
                            if(MainActivity.my_lang==2){MainActivity.show_message("The function is currently unavailable.");}
                        }
                    }
                }
                catch(Exception ex){

                }
            }
        });
        try{
            // Row 0 is ticked when the saved beznal text contains "yes"; b_param_ok_click writes
            // either yes or no.
            String z_beznal = MainActivity.get_xml(MainActivity.zakaz_beznal, "beznal");
            if (z_beznal.indexOf("yes") != -1) {
                list_param.setItemChecked(0, true);
            }
        }
        catch(Exception ex){
        }

        // Rows from 1 on are ticked when their text contains a saved value. For example,
        // param_count 2 reads param1 and param2 and tests each against every row; row 0 is set
        // only by the beznal check above.
        if(MainActivity.zakaz_param.length()!=0){
            String param_count_temp=MainActivity.get_xml(MainActivity.zakaz_param,"param_count");
            if(param_count_temp.length()!=0){
                int count_sel=Integer.parseInt(param_count_temp);
                int count = list_param.getCount();
                for(int j=1; j<count_sel+1;j++){

                    String st = MainActivity.get_xml(MainActivity.zakaz_param,"param"+Integer.toString(j));
                    for(int i=1; i<count; i++) {

                        if(st.length()!=0) {

                            if(list_param.getItemAtPosition(i).toString().indexOf(st)!=-1){
                                list_param.setItemChecked(i,true);
                            }
                        }
                    }
                }
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, ID_MENU_CLEAR, 0, "Очистить");
        return true;
    }

    /**
     * Returns false for every item, so selections fall through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views and the handler are released while they are still this screen's, not a newer one's.
        if (list_param == findViewById(R.id.list_param)) {
            main_background = null;
            b_param_back = b_param_ok = null;
            list_param = null;
            car_class = zakaz_time = add_summa = null;
            main_handler = null;
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; when nothing has focus there is
     * nothing to hide, and errors are swallowed.
     */
    public void hideSoftKeyboard() {
        try{
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch(Exception ex){

        }

    }

    /**
     * Takes a View, the form Android needs for a click handler named in a layout; it closes
     * without writing anything back.
     */
    public void b_param_back_click(View v){
        hideSoftKeyboard();
        finish();
    }

    /**
     * With rows 1 and 3 ticked, p ends at 2 and zakaz_param becomes
     * "<param_count>2</param_count><param1>row1</param1><param2>row3</param2>", the form onCreate
     * and load_theme read back. Ticked rows are numbered without gaps, whatever their positions.
     */
    public void b_param_ok_click(View v){
        hideSoftKeyboard();
        int count = list_param.getCount();
        String res = "";
        int p=0;
        for(int i=1; i<count; i++) {
            if(list_param.isItemChecked(i)) {
                p=p+1;
                res=res+"<param"+Integer.toString(p)+ ">" + list_param.getItemAtPosition(i).toString()+ "</param"+Integer.toString(p)+ ">";
                // p_param_check_list mirrors each row's tick by position; an index past the
                // array's end throws, is caught, and that row is skipped.
                try{ MainActivity.p_param_check_list[i]=true; } catch(Exception ex){}
            }
            else{
                try{
                    MainActivity.p_param_check_list[i]=false;
                } catch(Exception ex){}
            }
        }

        MainActivity.zakaz_param = "<param_count>"+Integer.toString(p)+"</param_count>"+res;

        // Defaults to no and switches to yes only if row 0 is ticked; row 0 never goes into
        // zakaz_param.
        MainActivity.zakaz_beznal = "<beznal>no</beznal>";

        try{
            if(list_param.getCount()>=0){
                if(list_param.isItemChecked(0)) {
                    MainActivity.zakaz_beznal = "<beznal>yes</beznal>";
                    MainActivity.p_param_check_list[0]=true;
                }
                else{
                    MainActivity.p_param_check_list[0]=false;
                }
            }
        }
        catch(Exception ex){}


        // Field texts are stored inside their tags as typed, including empty text and fields
        // hidden by the lock flags.
        MainActivity.zakaz_time = "<time>"+zakaz_time.getText().toString()+"</time>";
        MainActivity.zakaz_class = "<class>"+car_class.getText().toString()+"</class>";
        MainActivity.zakaz_add_summa = "<add_summa>"+add_summa.getText().toString()+"</add_summa>";

        if(p==1 && zakaz_time.getText().toString().length()==0 && car_class.getText().toString().length()==0 && add_summa.getText().toString().length()!=0){
        }
        // Runs after every MainActivity field above has been set, so it sees the new values before
        // the screen closes.
        MainActivity.get_new_money();
        finish();

    }

}
