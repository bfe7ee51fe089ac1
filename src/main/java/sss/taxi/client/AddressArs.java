/*
 * Lets the user enter a city, street and house, prefilled from the "p_address" extra, with every
 * field restricted by an input filter. Typing the first street character sends a street lookup
 * through MainActivity.send_cmd. Picking a street from its dropdown sends a request for that
 * street's houses and moves focus to the house field. OK checks the three fields in order and
 * closes the screen only when all are non-empty, and onDestroy clears the static view fields only
 * while they still belong to this instance.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

public class AddressArs extends Activity {

    /**
     * These are static, so each new instance of the screen replaces the views left by the previous
     * one; onDestroy releases them.
     */
    public static AutoCompleteTextView city_ars,address_ars,house_ars;
    public static Button b_ars_back,b_ars_ok;
    /**
     * Id of the menu item added in onCreateOptionsMenu; onOptionsItemSelected returns false for
     * every item, so choosing it does nothing in this class.
     */
    public final int ID_MENU_CLEAR = Menu.FIRST;
    /**
     * Read from the "p_active" extra in onCreate; being static, each new instance overwrites the
     * value left by the previous one.
     */
    public static int p_active = 0;

    /**
     * The message is rendered as HTML and the OK button has no listener, so it only dismisses the
     * dialog. The message view is looked up after show(), once the dialog's content exists, so it
     * can be centred.
     */
    public void show_msg(String title,String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(Html.fromHtml(msg));
        alertDialog.setPositiveButton("OK", null);
        AlertDialog dialog = alertDialog.show();

        dialog.setCanceledOnTouchOutside(false);

        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, and any exception is swallowed so
        // the screen still opens in its default orientation.
        if (MainActivity.my_portrait) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_ars);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(MainActivity.firma_name);

        city_ars = (AutoCompleteTextView)findViewById(R.id.city_ars);
        address_ars = (AutoCompleteTextView) findViewById(R.id.address_ars);
        house_ars = (AutoCompleteTextView)findViewById(R.id.house_ars);
        b_ars_back = (Button)findViewById(R.id.b_ars_back);
        b_ars_ok  = (Button)findViewById(R.id.b_ars_ok);

        // The intent must carry extras, or getExtras() returns null and this call throws.
        p_active =  getIntent().getExtras().getInt("p_active");

        // Получаем размер экрана в пикселях
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        // The street dropdown spans the full screen width and the house dropdown half of it; the
        // house touch listener later replaces the half width with 150 pixels.
        address_ars.setDropDownWidth(width);
        house_ars.setDropDownWidth(width/2);


        // A non-empty value must look like "street , house [city]", or a substring call throws.
        // For "Main St , 12 [Springfield]" the city is "Springfield". The street is the text up to
        // one character before the comma, giving "Main St", and the house runs from two characters
        // after the comma to one before "[", giving "12".
        String p_address = getIntent().getExtras().getString("p_address"); // adres[city]
        if(p_address.length()!=0) {
            String a_city = p_address.substring(p_address.indexOf("[")+1,p_address.indexOf("]"));
            city_ars.setText(a_city);

            String a_from = p_address.substring(0,p_address.indexOf(",")-1);
            address_ars.setText(a_from);

            String h_from = p_address.substring(p_address.indexOf(",")+2,p_address.indexOf("[")-1);
            house_ars.setText(h_from);
        }

        // заполняем список городов
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,R.layout.simple_list_item_1,getIntent().getExtras().getStringArray("p_city"));
        city_ars.setThreshold(1);
        city_ars.setAdapter(cityAdapter);

        // Every touch opens the full city list; returning false lets the field still handle the
        // touch normally, for focus and cursor placement.
        city_ars.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                city_ars.showDropDown();
                return false;
            }
        });

        // Picking a city only hides the keyboard; it sends no command and does not touch the
        // street or house.
        city_ars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(city_ars.getWindowToken(), 0);
            }
        });

        final TextWatcher address_ars_textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A changed street clears the house, which belonged to the street before; the
                // street itself keeps what was typed or picked.
                if (house_ars.getText().length() != 0) {
                    house_ars.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lookup is sent only while MainActivity.address_ars_lock is false and the
                // street holds exactly one character. For example, typing "L" with city "X" sends
                // "get_address_ars|X|L"; later characters send nothing.
                if (!MainActivity.address_ars_lock) {
                    if (address_ars.getText().length() == 1) {
                        MainActivity.send_cmd("get_address_ars|"+city_ars.getText().toString()+"|" + address_ars.getText().toString()); // получим список улиц
                    }
                }
            }
        };
        // The watcher is attached only after the prefill above, so setting the prefilled street
        // neither clears the prefilled house nor sends a lookup.
        address_ars.addTextChangedListener(address_ars_textWatcher);

        final TextWatcher house_ars_textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {

            }
        };
        house_ars.addTextChangedListener(house_ars_textWatcher);

        address_ars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The house request "get_list_house_ars|city|street|house" is sent before the "*"
                // trimming below, so it carries the street exactly as picked.
                if (address_ars.getText().length() != 0) {
                    MainActivity.send_cmd("get_list_house_ars|"+city_ars.getText().toString()+"|"+address_ars.getText().toString()+"|"+house_ars.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(address_ars.getWindowToken(), 0);

                    // анализ улицы
                    address_ars.setSelection(0);
                    // A "*" street always loses its last character, so "*" is assumed to be the
                    // final character. House is then set to "0". The setText on street runs the
                    // street watcher, which clears the house if it was non-empty.
                    if(address_ars.getText().toString().indexOf("*")!=-1) {
                        String s = address_ars.getText().toString().substring(0,address_ars.getText().toString().length()-1);
                        address_ars.setText(s);
                        house_ars.setText("0");
                    }
                    // Focus moves to the house field so the user can choose a house next.
                    house_ars.requestFocus();
                }
            }
        });

        house_ars.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                // Each touch resets the house dropdown to 150 pixels wide before showing it,
                // overriding the half-screen width set in onCreate.
                house_ars.setDropDownWidth(150);
                house_ars.showDropDown();

                return false;
            }
        });

        house_ars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            boolean click = false;
            String selected;
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(house_ars.getWindowToken(), 0);
            }
        });

        // The whole insertion is rejected (returns "") if it is longer than 100 characters, if the
        // field already holds more than 100, or if any inserted character is not a letter, digit,
        // space or one of - . / ( ) * < >. Returning null keeps the input unchanged. Because the
        // current length is checked before inserting, a field holding exactly 100 characters still
        // accepts one more, reaching 101.
        InputFilter address_ars_filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                if (source.length() > 100) {
                    return "";
                }
                if (address_ars.getText().length() > 100) {
                    return "";
                }

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))
                            && !Character.isSpaceChar(source.charAt(i))
                            && source.charAt(i) != '-'
                            && source.charAt(i) != '.'
                            && source.charAt(i) != '/'
                            && source.charAt(i) != '('
                            && source.charAt(i) != ')'
                            && source.charAt(i) != '*'
                            && source.charAt(i) != '<'
                            && source.charAt(i) != '>'

                            ) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces any filters declared in the layout, so this filter alone limits the
        // street text.
        address_ars.setFilters(new InputFilter[] { address_ars_filter });

        // Keyboard suggestions are turned off so only typed text or dropdown picks enter the
        // field.
        address_ars.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Same rules as the street filter, with the length limit at 15 characters instead of 100.
        InputFilter house_ars_filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                if (source.length() > 15) {
                    return "";
                }

                if (house_ars.getText().length() > 15) {
                    return "";
                }

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))
                            && !Character.isSpaceChar(source.charAt(i))
                            && source.charAt(i) != '-'
                            && source.charAt(i) != '.'
                            && source.charAt(i) != '/'
                            && source.charAt(i) != '('
                            && source.charAt(i) != ')'
                            && source.charAt(i) != '*'
                            && source.charAt(i) != '<'
                            && source.charAt(i) != '>'
                            ) {
                        return "";
                    }
                }
                return null;
            }
        };
        house_ars.setFilters(new InputFilter[] { house_ars_filter });
        // The numeric input type brings up a number keyboard, while the filter above still accepts
        // letters and the listed symbols from any other source, such as setText("0") or a dropdown
        // pick.
        house_ars.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, ID_MENU_CLEAR, 0, "Очистить");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for every item means no menu action, including the clear item, is
        // handled here.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are released while they are still this screen's, not a newer one's.
        if (city_ars == findViewById(R.id.city_ars)) {
            city_ars = address_ars = house_ars = null;
            b_ars_back = b_ars_ok = null;
        }
    }

    /**
     * Closes the screen without checking or changing the fields.
     */
    public void b_ars_back_click(View v) {
        finish();
    }

    /**
     * The first empty field in the order city, street, house gets a message through
     * MainActivity.show_message and takes focus. Only when all three are filled does the screen
     * finish, and no result is set here.
     */
    public void b_ars_ok_click(View v) {
        if(city_ars.getText().toString().length() == 0) {
            MainActivity.show_message("Выберите город");
            city_ars.requestFocusFromTouch();
        } else if(address_ars.getText().toString().length() == 0) {
            MainActivity.show_message("Выберите улицу");
            address_ars.requestFocusFromTouch();
        } else if(house_ars.getText().toString().length() == 0) {
            MainActivity.show_message("Выберите дом");
            house_ars.requestFocusFromTouch();
        } else {
            finish();
        }
    }

}
