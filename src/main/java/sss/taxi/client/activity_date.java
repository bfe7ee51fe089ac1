/*
 * Runs a pre-order screen where the user picks a day, month, year, hour and minute from five
 * drop-down text fields, then writes the choice back into static fields on MainActivity. onCreate
 * finds the views, applies language and theme, and pre-fills the fields from MainActivity.pred_*
 * (or defaults). It also attaches a two-digit or year list adapter plus a touch listener to each
 * field. Every exit path (the three button handlers and onBackPressed) copies the five texts into
 * MainActivity.pred_*, builds pred_date and zakaz_time from them, and finishes. All exit paths
 * except b_back_click also call MainActivity.get_new_money.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * All view references and the handler are static, so they belong to the class rather than the
 * instance; each new onCreate overwrites them with the views of the newest instance.
 */
public class activity_date extends Activity {
    /**
     * Lets other code check whether this screen is on screen: onStart and onResume set it true,
     * onStop sets it false.
     */
    public static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        // Set here as well as in onResume, so the flag is already true before the activity reaches
        // the foreground.
        activity_date.active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared only in onStop, so a screen that is merely paused and still partly visible keeps
        // reporting true.
        activity_date.active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity_date.active = true;
    }

    /**
     * Assigned in onCreate.
     */
    public static Handler main_handler;
    public static Message main_message;

    /**
     * Root layout of the screen, recoloured by load_theme.
     */
    public static RelativeLayout main_background;
    public static TextView date_title;

    /**
     * Top-bar buttons; b_ok is hidden in onCreate, and b_back gets a tinted arrow icon in
     * load_theme.
     */
    public static Button b_ok;
    public static Button b_back;
    public static Button b_center;

    /**
     * Bottom-bar buttons; date_center is hidden in onCreate but still themed.
     */
    public static Button date_back;
    public static Button date_center;
    public static Button date_ok;

    /**
     * The five date and time inputs; the text in each one is what the exit handlers store, whether
     * it came from the list or was typed by hand.
     */
    public static AutoCompleteTextView p_hour;
    public static AutoCompleteTextView p_min;
    public static AutoCompleteTextView p_day;
    public static AutoCompleteTextView p_month;
    public static AutoCompleteTextView p_year;

    /**
     * Sets title and button captions from MainActivity.my_lang: 0 gives Russian, 1 Ukrainian, 2
     * English. Any other value leaves the texts from the layout untouched. It must run after the
     * views are found in onCreate, or the static fields are still null.
     */
    public static void load_lang() {
        // date_center and the b_* buttons get no caption here, so they keep whatever the layout
        // defines.
        if (MainActivity.my_lang == 0) {
            date_title.setText("Предварительный");
            date_ok.setText("OK");
            date_back.setText("Назад");
        }
        if (MainActivity.my_lang == 1) {
            date_title.setText("Попереднє");
            date_ok.setText("OK");
            date_back.setText("Назад");
        }
        if (MainActivity.my_lang == 2) {
            date_title.setText("Pre order");
            date_ok.setText("OK");
            date_back.setText("Back");
        }
    }

    /**
     * Builds one GradientDrawable per view from the colour strings and radius on MainActivity and
     * installs them as backgrounds. Color.parseColor throws on a malformed string, and onCreate
     * catches that silently, so a bad theme value leaves every step after it unapplied.
     */
    public void load_theme() {
        // настройка темы
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground only exists from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable; the same split is repeated below for the other views.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            main_background.setBackground(background_gd);
        } else {
            main_background.setBackgroundDrawable(background_gd);
        }

        GradientDrawable p_hour_gd = new GradientDrawable();
        GradientDrawable p_min_gd = new GradientDrawable();
        GradientDrawable p_day_gd = new GradientDrawable();
        GradientDrawable p_month_gd = new GradientDrawable();
        GradientDrawable p_year_gd = new GradientDrawable();

        GradientDrawable date_back_gd = new GradientDrawable();
        GradientDrawable date_center_gd = new GradientDrawable();
        GradientDrawable date_ok_gd = new GradientDrawable();

        // The title uses the main font colour, matching the top bar rather than the controls.
        date_title.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();
        GradientDrawable b_center_gd = new GradientDrawable();

        // Top-bar buttons share the page background, so they appear flat against it.
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_center_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        // The bottom-bar buttons all use the back-button palette, OK included.
        date_back_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        date_center_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        date_ok_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));

        // The five inputs share the control background colour.
        p_hour_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        p_min_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        p_day_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        p_month_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        p_year_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));

        // Only the bottom back and OK buttons and the five inputs get rounded corners; date_center
        // and the top-bar buttons stay square.
        date_back_gd.setCornerRadius(MainActivity.theme_radius);
        date_ok_gd.setCornerRadius(MainActivity.theme_radius);
        p_hour_gd.setCornerRadius(MainActivity.theme_radius);
        p_min_gd.setCornerRadius(MainActivity.theme_radius);
        p_day_gd.setCornerRadius(MainActivity.theme_radius);
        p_month_gd.setCornerRadius(MainActivity.theme_radius);
        p_year_gd.setCornerRadius(MainActivity.theme_radius);

        // Each view gets its own drawable instance rather than a shared one, so a change to one
        // background does not alter another.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            b_ok.setBackground(b_ok_gd);
            b_back.setBackground(b_back_gd);
            b_center.setBackground(b_center_gd);

            date_back.setBackground(date_back_gd);
            date_center.setBackground(date_center_gd);
            date_ok.setBackground(date_ok_gd);

            p_hour.setBackground(p_hour_gd);
            p_min.setBackground(p_min_gd);
            p_day.setBackground(p_day_gd);
            p_month.setBackground(p_month_gd);
            p_year.setBackground(p_year_gd);

        } else {
            b_ok.setBackgroundDrawable(b_ok_gd);
            b_back.setBackgroundDrawable(b_back_gd);
            b_center.setBackgroundDrawable(b_center_gd);

            date_back.setBackgroundDrawable(date_back_gd);
            date_center.setBackgroundDrawable(date_center_gd);
            date_ok.setBackgroundDrawable(date_ok_gd);

            p_hour.setBackgroundDrawable(p_hour_gd);
            p_min.setBackgroundDrawable(p_min_gd);
            p_day.setBackgroundDrawable(p_day_gd);
            p_month.setBackgroundDrawable(p_month_gd);
            p_year.setBackgroundDrawable(p_year_gd);
        }

        // Hint colour is set equal to text colour, so an emptied field shows its hint in the same
        // colour.
        p_hour.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        p_hour.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        p_min.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        p_min.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        p_day.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        p_day.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        p_month.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        p_month.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        p_year.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        p_year.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        date_back.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        date_back.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        date_ok.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        date_ok.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        date_center.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        date_center.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        b_center.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        b_center.setHintTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        // The back arrow is loaded fresh and tinted with MULTIPLY, so the icon's own colours are
        // multiplied by theme_icons_color rather than replaced.
        Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        // Placed as the left compound drawable, drawn beside the button's text.
        b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation request happens before super.onCreate; any exception it raises is
        // ignored and the screen keeps its default orientation.
        if(MainActivity.my_portrait) {
            try { this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch(Exception ee) { }
        }


        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_date);
        // Keeps the display awake while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each cast assumes the layout id is that widget type; a mismatch throws
        // ClassCastException here, outside any try.
        main_background = (RelativeLayout) this.findViewById(R.id.activity_date);
        date_title = (TextView) this.findViewById(R.id.date_title);

        b_ok = (Button) this.findViewById(R.id.b_ok);
        b_back = (Button) this.findViewById(R.id.b_back);
        b_center = (Button) this.findViewById(R.id.b_center);

        date_back = (Button) this.findViewById(R.id.date_back);
        date_center = (Button) this.findViewById(R.id.date_center);
        date_ok = (Button) this.findViewById(R.id.date_ok);

        p_hour = (AutoCompleteTextView) this.findViewById(R.id.p_hour);
        p_min = (AutoCompleteTextView) this.findViewById(R.id.p_min);
        p_day = (AutoCompleteTextView) this.findViewById(R.id.p_day);
        p_month = (AutoCompleteTextView) this.findViewById(R.id.p_month);
        p_year = (AutoCompleteTextView) this.findViewById(R.id.p_year);

        // INVISIBLE rather than GONE, so the hidden buttons still take their place in the layout
        // and the others keep their positions.
        date_center.setVisibility(View.INVISIBLE);
        b_ok.setVisibility(View.INVISIBLE);

        // Language and theme run in one try block, so an error in load_lang also skips load_theme
        // entirely.
        try {
            load_lang();
            load_theme();
        } catch (Exception ee) {}

        // Pre-fills from the last saved choice; an empty saved value falls back to a fixed
        // default. For example, empty pred_day gives "01" and empty pred_hour gives "00".
        if(MainActivity.pred_day.length() > 0) {p_day.setText(MainActivity.pred_day);} else {p_day.setText("01");}
        if(MainActivity.pred_month.length() > 0) {p_month.setText(MainActivity.pred_month);} else {p_month.setText("01");}
        // The year default is one of the entries in year_list, so the drop-down can find and
        // highlight it.
        if(MainActivity.pred_year.length() > 0) {p_year.setText(MainActivity.pred_year);} else {p_year.setText("2019");}

        if(MainActivity.pred_hour.length() > 0) {p_hour.setText(MainActivity.pred_hour);} else {p_hour.setText("00");}
        if(MainActivity.pred_min.length() > 0) {p_min.setText(MainActivity.pred_min);} else {p_min.setText("00");}

        // 24 часа
        final String[] hour_list = new String[24];

        // Builds zero-padded labels so each index equals its numeric value: i = 7 gives "07", i =
        // 23 gives "23". This match between position and number is what the touch listener's
        // lookup relies on.
        for(int i = 0; i < 24; i++) {
            String temp;
            if(i < 10) { temp = "0" + Integer.toString(i); } else { temp = Integer.toString(i);};
            hour_list[i] = temp;
        }

        // The anonymous subclass restyles every row from the menu theme each time a row is shown.
        // The cast assumes the row layout's root is a TextView.
        ArrayAdapter<String> adapter_hour = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, hour_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                // setTextSize with a bare float is in scaled pixels, so rows grow with the user's
                // font-size setting.
                textView.setTextSize(26f);
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        // выбор часа
        p_hour.setThreshold(1);
        // Threshold 1 means typing a single character already filters the list to entries starting
        // with it.
        p_hour.setAdapter(adapter_hour);

        // A touch opens the full list and scrolls it to the current value, so the user sees the
        // surrounding choices instead of typing.
        p_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called on every touch event the field receives (down, move, up), not once per
                // tap.
                p_hour.showDropDown();
                try {
                    String sel_hour = p_hour.getText().toString();
                    if (sel_hour.length() > 0) {
                        // -1 marks "not found"; hand-typed text such as "7" (instead of "07")
                        // matches nothing, and the list opens without a highlighted row.
                        int position = -1;
                        for(int i = 0; i < 24; i++) {
                            // The loop does not break, but the entries are unique, so at most one
                            // index matches.
                            if(hour_list[i].equals(sel_hour)) { position = i;};
                        }
                        if(position != -1) {
                            p_hour.setListSelection(position);
                        }
                    }
                } catch (Exception ee) {}
                // Returning false lets the field still handle the touch normally, so focus, cursor
                // and keyboard behave as usual.
                return false;
            }
        });

        // 60 минут
        final String[] min_list = new String[60];

        // Same padding scheme as the hours: 0..59 become "00".."59", so a minute's value is also
        // its list position.
        for(int i = 0; i < 60; i++) {
            String temp;
            if(i < 10) { temp = "0" + Integer.toString(i); } else { temp = Integer.toString(i);};
            min_list[i] = temp;
        }

        ArrayAdapter<String> adapter_minute = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, min_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setTextSize(26f);
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        // выбор минут
        p_min.setThreshold(1);
        p_min.setAdapter(adapter_minute);

        // Same open-and-highlight behaviour as the hour field, over the 60 minute entries.
        p_min.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p_min.showDropDown();
                try {
                    String sel_min = p_min.getText().toString();
                    if (sel_min.length() > 0) {
                        int position = -1;
                        for(int i = 0; i < 60; i++) {
                            if(min_list[i].equals(sel_min)) { position = i;};
                        }
                        if(position != -1) {
                            p_min.setListSelection(position);
                        }
                    }
                } catch (Exception ee) {}
                return false;
            }
        });

        // 31 день
        final String[] day_list = new String[32];

        // 32 entries, "00" to "31", so a day number such as 15 sits at index 15.
        for(int i = 0; i < 32; i++) {
            String temp;
            if(i < 10) { temp = "0" + Integer.toString(i); } else { temp = Integer.toString(i);};
            day_list[i] = temp;
        }

        ArrayAdapter<String> adapter_day = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, day_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setTextSize(26f);
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        // выбор дня
        p_day.setThreshold(1);
        p_day.setAdapter(adapter_day);

        // Same open-and-highlight behaviour as the hour field; the loop bound 32 matches
        // day_list's length.
        p_day.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p_day.showDropDown();
                try {
                    String sel_day = p_day.getText().toString();
                    if (sel_day.length() > 0) {
                        int position = -1;
                        for(int i = 0; i < 32; i++) {
                            if(day_list[i].equals(sel_day)) { position = i;};
                        }
                        if(position != -1) {
                            p_day.setListSelection(position);
                        }
                    }
                } catch (Exception ee) {}

                return false;
            }
        });

        // 12 месяцев
        final String[] month_list = new String[13];

        // 13 entries, "00" to "12", so month 3 is "03" at index 3.
        for(int i = 0; i < 13; i++) {
            String temp;
            if(i < 10) { temp = "0" + Integer.toString(i); } else { temp = Integer.toString(i);};
            month_list[i] = temp;
        }

        ArrayAdapter<String> adapter_month = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, month_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setTextSize(26f);
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        // выбор месяца
        p_month.setThreshold(1);
        p_month.setAdapter(adapter_month);

        p_month.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p_month.showDropDown();
                try {
                    String sel_month = p_month.getText().toString();
                    if (sel_month.length() > 0) {
                        int position = -1;
                        for(int i = 0; i < 13; i++) {
                            if(month_list[i].equals(sel_month)) { position = i;};
                        }
                        if(position != -1) {
                            p_month.setListSelection(position);
                        }
                    }
                } catch (Exception ee) {}
                return false;
            }
        });

        // год
        final String[] year_list = new String[] {"2015","2016","2017","2018","2019","2020","2021","2022","2023","2024","2025"};

        // Years are stored as full four-digit strings, so unlike the other lists position is not
        // the value: "2019" sits at index 4.
        ArrayAdapter<String> adapter_year = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, year_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
                textView.setTextSize(26f);
                textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
                return textView;
            }
        };

        // выбор года
        p_year.setThreshold(1);
        p_year.setAdapter(adapter_year);

        // Same open-and-highlight behaviour; the loop bound 11 equals the number of entries in
        // year_list.
        p_year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p_year.showDropDown();
                try {
                    String sel_year = p_year.getText().toString();
                    if (sel_year.length() > 0) {
                        int position = -1;
                        for(int i = 0; i < 11; i++) {
                            if(year_list[i].equals(sel_year)) { position = i;};
                        }
                        if(position != -1) {
                            p_year.setListSelection(position);
                        }
                    }
                } catch (Exception ee) {}
                return false;
            }
        });

        // обработчик команд
        main_handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.obj.toString().indexOf("1313") != -1) {

                }
            }
        };
    }

    /**
     * Top-bar back: saves the fields and builds the date strings like the other exit paths, but
     * does not call get_new_money.
     */
    public void b_back_click(View v) {
        try {
            MainActivity.pred_day = p_day.getText().toString();
            MainActivity.pred_month = p_month.getText().toString();
            MainActivity.pred_year = p_year.getText().toString();
            MainActivity.pred_hour = p_hour.getText().toString();
            MainActivity.pred_min = p_min.getText().toString();

            // Joins the raw field texts with no validation into "day.month.year hour:min:00". For
            // example, "05", "03", "2020", "14" and "30" give "05.03.2020 14:30:00"; seconds are
            // always ":00".
            MainActivity.pred_date = MainActivity.pred_day + "." + MainActivity.pred_month + "." + MainActivity.pred_year + " " + MainActivity.pred_hour + ":" + MainActivity.pred_min + ":00" ;

            // Wraps the date in a pred_time tag, giving "<pred_time>05.03.2020
            // 14:30:00</pred_time>" for the example above.
            MainActivity.zakaz_time = "<pred_time>" + MainActivity.pred_date + "</pred_time>";
        } catch (Exception ee) {}
        // finish() sits outside the try, so the screen closes even when saving throws.
        finish();
    }

    /**
     * Bottom OK: saves all five fields, rebuilds pred_date and zakaz_time, then calls
     * get_new_money after zakaz_time is set.
     */
    public void date_ok_click(View v) {
        try {
            MainActivity.pred_day = p_day.getText().toString();
            MainActivity.pred_month = p_month.getText().toString();
            MainActivity.pred_year = p_year.getText().toString();
            MainActivity.pred_hour = p_hour.getText().toString();
            MainActivity.pred_min = p_min.getText().toString();

            MainActivity.pred_date = MainActivity.pred_day + "." + MainActivity.pred_month + "." + MainActivity.pred_year + " " + MainActivity.pred_hour + ":" + MainActivity.pred_min + ":00" ;

            MainActivity.zakaz_time = "<pred_time>" + MainActivity.pred_date + "</pred_time>";
            // Called only after zakaz_time is assigned, so it runs with the new pre-order time
            // already in place.
            MainActivity.get_new_money();
        } catch (Exception ee) {}
        finish();
    }

    /**
     * Despite its caption, this bottom button does the same as date_ok_click, including the
     * get_new_money call.
     */
    public void date_back_click(View v) {
        try {
            MainActivity.pred_day = p_day.getText().toString();
            MainActivity.pred_month = p_month.getText().toString();
            MainActivity.pred_year = p_year.getText().toString();
            MainActivity.pred_hour = p_hour.getText().toString();
            MainActivity.pred_min = p_min.getText().toString();

            MainActivity.pred_date = MainActivity.pred_day + "." + MainActivity.pred_month + "." + MainActivity.pred_year + " " + MainActivity.pred_hour + ":" + MainActivity.pred_min + ":00" ;

            MainActivity.zakaz_time = "<pred_time>" + MainActivity.pred_date + "</pred_time>";
            // If any earlier step in the try throws, this call is skipped but finish below still
            // runs.
            MainActivity.get_new_money();
        } catch (Exception ee) {}

        finish();
    }

    /**
     * Saves the fields and re-prices the same way as date_ok_click, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Same sequence as the two bottom buttons, so leaving with the system back key also keeps
        // the edited date.
        try {
            MainActivity.pred_day = p_day.getText().toString();
            MainActivity.pred_month = p_month.getText().toString();
            MainActivity.pred_year = p_year.getText().toString();
            MainActivity.pred_hour = p_hour.getText().toString();
            MainActivity.pred_min = p_min.getText().toString();

            MainActivity.pred_date = MainActivity.pred_day + "." + MainActivity.pred_month + "." + MainActivity.pred_year + " " + MainActivity.pred_hour + ":" + MainActivity.pred_min + ":00" ;

            MainActivity.zakaz_time = "<pred_time>" + MainActivity.pred_date + "</pred_time>";
            MainActivity.get_new_money();
        } catch (Exception ee) {}
        finish();
    }
}
