/*
 * Settings screen that loads saved switches and the language from MainActivity.settings into check
 * boxes and mirrors them into MainActivity's static flags. On save it writes them back through
 * MainActivity's save methods, then finishes. The language is an int shared as
 * MainActivity.my_lang: 0 shows Russian texts, 1 Ukrainian and 2 English, and load_lang relabels
 * the views from it. load_theme colours the views from MainActivity's theme strings. Both methods
 * use the static view fields, so they work only after onCreate has looked those views up.
 */
package sss.taxi.client;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Module extends Activity
{

    /**
     * Every onCreate reassigns these static view references, so they point at the views of the
     * latest Module instance, and load_lang and load_theme read them from there.
     */
    public static  RelativeLayout main_background;

    public static TextView         title_setting;
    public static Button           b_back2,b_save;
    public static  CheckBox b_play_main,b_play_vibrate,b_lang_en,b_lang_ru,b_lang_ua,b_rating;
    public static  Button b_ok,b_back;


    /**
     * Color.parseColor throws on a malformed theme string, and the try in onCreate catches it, so
     * every view after the failing line keeps its layout styling.
     */
    public void load_theme(){

        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        // API 17 and above take setBackground, and API 16 and lower take setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN) {
            main_background.setBackground(background_gd);
        } else {
            main_background.setBackgroundDrawable(background_gd);
        }

        title_setting.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        b_play_main.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;
        b_play_vibrate.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;
        b_lang_en.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;
        b_lang_ru.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;
        b_lang_ua.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;
        b_rating.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));;

        // Each button gets its own GradientDrawable, and back and save share only the corner
        // radius value theme_radius.
        GradientDrawable b_back2_gd = new GradientDrawable();
        GradientDrawable b_save_gd = new GradientDrawable();

        b_back2_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_save_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));

        b_back2_gd.setCornerRadius(MainActivity.theme_radius);
        b_save_gd.setCornerRadius(MainActivity.theme_radius);

        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();

        // b_ok and b_back get plain fills in the screen background colour with no corner radius,
        // so they blend into the page.
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN) {

            b_back2.setBackground(b_back2_gd);
            b_save.setBackground(b_save_gd);
            b_ok.setBackground(b_ok_gd);
            b_back.setBackground(b_back_gd);

        } else {

            b_back2.setBackgroundDrawable(b_back2_gd);
            b_save.setBackgroundDrawable(b_save_gd);
            b_ok.setBackgroundDrawable(b_ok_gd);
            b_back.setBackgroundDrawable(b_back_gd);
        }

        b_back2.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_back2.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        b_save.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_save.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));

        // MULTIPLY tints the back icon's pixels by theme_icons_color, and the icon is placed left
        // of the b_back text at its intrinsic size.
        Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

    }

    /**
     * Each block tests my_lang on its own, so a value other than 0, 1 or 2 matches none of them
     * and the texts keep whatever the layout or an earlier call set.
     */
    public void load_lang(){

        if(MainActivity.my_lang==0) {

            title_setting.setText("Настройки");

            b_back2.setText("Назад");
            b_save.setText("ОК");

            b_play_main.setText("Озвучивать события");
            b_play_vibrate.setText("Включить вибрацию");
            b_lang_en.setText("Английский язык");
            b_lang_ru.setText("Русский язык");
            b_lang_ua.setText("Украинский язык");
            b_rating.setText("Включить отзывы");

        }

        if(MainActivity.my_lang==1) {

            title_setting.setText("Налаштування");

            b_back2.setText("Назад");
            b_save.setText("ОК");

            b_play_main.setText("Озвучувати події");
            b_play_vibrate.setText("Увімкнути вібрацію");
            b_lang_en.setText("Англійська мова");
            b_lang_ru.setText("Російська мова");
            b_lang_ua.setText("Українська мова");
            b_rating.setText("Включити відгуки");
        }

        if(MainActivity.my_lang==2) {

            title_setting.setText("Settings");

            b_back2.setText("Back");
            b_save.setText("ОК");

            b_play_main.setText("Speak event");
            b_play_vibrate.setText("Enable vibration");
            b_lang_en.setText("English");
            b_lang_ru.setText("Russian");
            b_lang_ua.setText("Ukrainian");
            b_rating.setText("Enable comments");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Orientation is requested before super.onCreate and setContentView, and any exception
        // here is ignored, so the screen keeps its default orientation.
        if(MainActivity.my_portrait) try {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // не заснем

        main_background   = (RelativeLayout) findViewById(R.id.main_background);
        title_setting = (TextView) findViewById(R.id.title_setting);

        b_back2 = (Button) findViewById(R.id.b_back2);
        b_save = (Button) findViewById(R.id.b_save);

        b_play_main = (CheckBox) findViewById(R.id.b_play_main);
        b_play_vibrate = (CheckBox) findViewById(R.id.b_play_vibrate);

        b_lang_en = (CheckBox) findViewById(R.id.b_lang_en);
        b_lang_ru = (CheckBox) findViewById(R.id.b_lang_ru);
        b_lang_ua = (CheckBox) findViewById(R.id.b_lang_ua);

        b_rating = (CheckBox)findViewById(R.id.b_rating);

        b_ok   = (Button) findViewById(R.id.b_ok);
        b_back = (Button) findViewById(R.id.b_back);

        // b_ok stays in the layout but is hidden.
        b_ok.setVisibility(View.INVISIBLE);

        // получим сохраненные настройки

        int get_play_main = MainActivity.settings.getInt("play_main",1);

        // A missing key defaults to 1, so play_main starts on, and any stored value other than 0
        // counts as on; for example, a stored 5 checks the box.
        if(get_play_main==0)
        {
            b_play_main.setChecked(false);
            MainActivity.play_main = false;
        } else {
            b_play_main.setChecked(true);
            MainActivity.play_main = true;
        }

        // синхронизируем язык

        int get_lang = MainActivity.settings.getInt("lang",0);

        // The default 0 selects Russian, and a stored value outside 0..2 leaves my_lang as it was
        // and every language box unchecked.
        if(get_lang==0) {
            MainActivity.my_lang = 0;
            b_lang_en.setChecked(false);
            b_lang_ru.setChecked(true);
            b_lang_ua.setChecked(false);

        }


        if(get_lang==1) {
            MainActivity.my_lang = 1;
            b_lang_en.setChecked(false);
            b_lang_ru.setChecked(false);
            b_lang_ua.setChecked(true);
        }

        if(get_lang==2) {
            MainActivity.my_lang = 2;
            b_lang_en.setChecked(true);
            b_lang_ru.setChecked(false);
            b_lang_ua.setChecked(false);
        }

        // The same rule as play_main applies: a missing key or any value but 0 turns vibration on.
        int get_play_vibrate = MainActivity.settings.getInt("play_vibrate",1);

        if(get_play_vibrate==0)
        {
            b_play_vibrate.setChecked(false);
            MainActivity.play_vibrate = false;
        } else {
            b_play_vibrate.setChecked(true);
            MainActivity.play_vibrate = true;
        }

        // Unlike play_main and play_vibrate, only exactly 1 counts as on here, so a stored 2
        // unchecks the box and sets my_rating to false.
        int get_b_rating = MainActivity.settings.getInt("my_rating", 1);

        if(get_b_rating==1)
        {
            b_rating.setChecked(true);
            MainActivity.my_rating = true;
        } else {
            b_rating.setChecked(false);
            MainActivity.my_rating = false;
        }

        // Theme and language share one try. Language runs first, so an exception in load_theme
        // leaves the texts set.
        try{
            load_lang();
            load_theme();
        } catch(Exception e) {}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_module, menu);
        return true;
    }

    /**
     * Each of the three language handlers checks only its own box, so the boxes act as a radio
     * group, and each handler also saves the choice and relabels the screen at once, before
     * b_save_click runs.
     */
    public void b_lang_ru_click(View view)
    {
        b_lang_en.setChecked(false);
        b_lang_ru.setChecked(true);
        b_lang_ua.setChecked(false);
        MainActivity.my_lang = 0;
        MainActivity.save_lang(0);
        load_lang();

    }

    public void b_lang_ua_click(View view)
    {
        b_lang_en.setChecked(false);
        b_lang_ru.setChecked(false);
        b_lang_ua.setChecked(true);
        MainActivity.my_lang = 1;
        MainActivity.save_lang(1);
        load_lang();
    }

    public void b_lang_en_click(View view)
    {
        b_lang_en.setChecked(true);
        b_lang_ru.setChecked(false);
        b_lang_ua.setChecked(false);
        MainActivity.my_lang = 2;

        MainActivity.save_lang(2);

        load_lang();
    }

    public void b_back_click(View view)
    {
        finish();
    }

    /**
     * Each checked language box overwrites my_lang in turn, so if several were checked English
     * would win over Ukrainian over Russian, and with none checked my_lang keeps its value.
     */
    public void b_save_click(View view)
    {
        if(b_lang_ru.isChecked()) {

            MainActivity.save_lang(0);
            MainActivity.my_lang = 0;

        }

        if(b_lang_ua.isChecked()) {

            MainActivity.save_lang(1);
            MainActivity.my_lang = 1;
        }

        if(b_lang_en.isChecked()) {

            MainActivity.save_lang(2);
            MainActivity.my_lang = 2;

        }


        // сохраняем всякие параметры

        if(b_play_main.isChecked())
        {
            // The save methods receive 1 or 0, the same encoding that onCreate reads back with
            // getInt.
            MainActivity.save_param_play_main(1);
            MainActivity.play_main = true;
        } else {
            MainActivity.save_param_play_main(0);
            MainActivity.play_main = false;
        }

        if(b_play_vibrate.isChecked())
        {
            MainActivity.save_param_play_vibrate(1);
            MainActivity.play_vibrate = true;
        } else {
            MainActivity.save_param_play_vibrate(0);
            MainActivity.play_vibrate = false;
        }

        if(b_rating.isChecked())
        {
            MainActivity.save_rating(1);
            MainActivity.my_rating = true;
        } else {
            MainActivity.save_rating(0);
            MainActivity.my_rating = false;
        }

        // обновим тут все, что касается языка включая состояние в базе сервера

        MainActivity.load_lang();
        MainActivity.send_cmd_progress("settings");

        // When page_from equals 1, the Map screen relabels itself too.
        if(MainActivity.page_from==1) Map.load_lang();

        // The message carries my_id inside my_imei tags and the numeric language code, for example
        // <my_lang>2</my_lang> for English.
        MainActivity.send_cmd("sys_client_android_lang|<my_imei>"+MainActivity.my_id+"</my_imei>" +
                "<my_lang>"+Integer.toString(MainActivity.my_lang)+"</my_lang>");

        finish();
    }
}
