/*
 * Shows a feedback screen where the user picks a score from 1 to 5 and may type a review, then
 * passes both to MainActivity.send_cmd as one tagged command string. onCreate binds the layout's
 * views into static fields. Only after that do load_lang and load_theme run: load_lang sets
 * captions for the current language index, and load_theme paints backgrounds and icons from
 * MainActivity's theme colors. Each score button stores its value in the static rating and calls
 * set_rating to redraw the row of icons. b_otzuv_send_click checks the score and text, flattens
 * line breaks with correct_str, adds z_id, the city button text, MainActivity.my_mobil and my_id,
 * and then closes the screen.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.Context;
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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Otzuv extends Activity  {
    /**
     * Set to true in onStart and onResume and back to false in onStop, so other code can tell
     * whether this screen is currently started.
     */
    public static boolean active=false;
    /**
     * Sent inside the zakaz_id tag of the command; nothing in this class assigns it, so it must
     * hold the right value before the user taps send.
     */
    public static String z_id="";
    /**
     * Score picked by the user. Zero means no score yet and blocks sending; r1_click to r5_click
     * set it to 1 through 5.
     */
    public static int rating=0;
    public static boolean r1_active=false;
    public static boolean r2_active=false;
    public static boolean r3_active=false;
    public static boolean r4_active=false;
    public static boolean r5_active=false;

    @Override
    public void onStart()
    {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        active = true;

    }
    /**
     * Replaces every newline, tab and carriage return with one space each, so the review stays on
     * one line inside the command string. In these Java regexes, the literal "\n" and the escaped
     * "\\n" match the same character. Example: "a\r\nb" first becomes "a\r b" and then "a  b",
     * with two spaces, because each break character becomes its own space. A null str throws
     * NullPointerException at the first replaceAll.
     */
    public static String correct_str(String str) {

        str = str.replaceAll("\n", " ");
        str = str.replaceAll("\t", " ");

        str = str.replaceAll("\\n", " ");
        str = str.replaceAll("\\t", " ");

        str = str.replaceAll("\r", " ");
        str = str.replaceAll("\\r", " ");

        str = str.replaceAll("\r\n", " ");
        str = str.replaceAll("\\r\\n", " ");

        return str;

    }
    /**
     * Closes the on-screen keyboard for whichever view has focus. When nothing has focus it does
     * nothing.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //-----------------------------main_handler----------------------------------------------------------------
    public static Handler main_handler;
    public static Message main_message;


    /**
     * The view fields below are static so that the static load_lang can reach them. They are null
     * until onCreate's findViewById calls run, and each new instance of this activity overwrites
     * them.
     */
    public static RelativeLayout activity_otzuv;
    public static TextView title_otzuv;
    public static EditText otzuv_text;

    public static TextView l_rating;
    public static Button r1;
    public static Button r2;
    public static Button r3;
    public static Button r4;
    public static Button r5;

    public static Button b_back;

    public static Button b_ok;
    public static Button b_otzuv_exit;
    public static Button b_otzuv_center;
    public static Button b_otzuv_send;

    /**
     * Chooses captions by MainActivity.my_lang: 0, 1 and 2 each select one full set of texts, with
     * 2 in English. Any other value leaves the texts from the layout unchanged. It needs l_rating,
     * the two bottom buttons and title_otzuv to be bound first, or it throws NullPointerException.
     */
    public static void load_lang()
    {
        if (MainActivity.my_lang==0)
        {
            l_rating.setText(Html.fromHtml("Ваша оценка"));
            b_otzuv_exit.setText("Выход");
            b_otzuv_send.setText("Отправить");
            title_otzuv.setText("Ваш отзыв");

        }
        if (MainActivity.my_lang==1)
        {
            l_rating.setText(Html.fromHtml("Ваша оцінка"));
            b_otzuv_exit.setText("Вихід");
            b_otzuv_send.setText("Відправити");
            title_otzuv.setText("Ваш відгук");

        }
        if (MainActivity.my_lang==2)
        {
            l_rating.setText(Html.fromHtml("Your rating"));
            b_otzuv_exit.setText("Exit");
            b_otzuv_send.setText("Send");
            title_otzuv.setText("Your comment");
        }

    }


    /**
     * Builds a new GradientDrawable for each view, using MainActivity's color strings and
     * theme_radius, then sets it as that view's background. Color.parseColor throws
     * IllegalArgumentException on a malformed color string. A throw before the try block stops the
     * method partway, and onCreate's catch hides it, so some views keep their layout look.
     */
    public void load_theme()
    {

        GradientDrawable activity_otzuv_gd = new GradientDrawable();
        activity_otzuv_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground exists only from API 16. Because the test is strictly greater than
        // JELLY_BEAN, API 16 itself also takes the setBackgroundDrawable branch.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            activity_otzuv.setBackground(activity_otzuv_gd);
        } else{
            activity_otzuv.setBackgroundDrawable(activity_otzuv_gd);
        }

        title_otzuv.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        l_rating.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable b_otzuv_exit_gd = new GradientDrawable();
        GradientDrawable b_otzuv_center_gd = new GradientDrawable();
        GradientDrawable b_otzuv_send_gd = new GradientDrawable();
        GradientDrawable otzuv_text_gd = new GradientDrawable();

        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();

        b_otzuv_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_otzuv_center_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_otzuv_send_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_background_color));
        otzuv_text_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        b_otzuv_exit_gd.setCornerRadius(MainActivity.theme_radius);
        b_otzuv_center_gd.setCornerRadius(MainActivity.theme_radius);
        b_otzuv_send_gd.setCornerRadius(MainActivity.theme_radius);
        otzuv_text_gd.setCornerRadius(MainActivity.theme_radius);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            b_otzuv_exit.setBackground( b_otzuv_exit_gd);
            b_otzuv_center.setBackground( b_otzuv_center_gd);
            b_otzuv_send.setBackground( b_otzuv_send_gd);
            otzuv_text.setBackground( otzuv_text_gd);
            b_ok.setBackground( b_ok_gd);
            b_back.setBackground(b_back_gd);
        } else{
            b_otzuv_exit.setBackgroundDrawable( b_otzuv_exit_gd);
            b_otzuv_center.setBackgroundDrawable( b_otzuv_center_gd);
            b_otzuv_send.setBackgroundDrawable( b_otzuv_send_gd);
            otzuv_text.setBackgroundDrawable( otzuv_text_gd);
            b_ok.setBackgroundDrawable( b_ok_gd);
            b_back.setBackgroundDrawable(b_back_gd);
        }

        b_otzuv_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_otzuv_exit.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        b_otzuv_center.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_otzuv_center.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));

        b_otzuv_send.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));
        b_otzuv_send.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));

        otzuv_text.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        otzuv_text.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        // The icon is multiplied by theme_icons_color, so white parts of the bitmap take that
        // color and black parts stay black.
        Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);

        // Starts every score icon in its off state, tinted with the control background color. A
        // failure here is swallowed, and the score buttons may be left without icons.
        try {
            Drawable img_r1_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating1_on);
            img_r1_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r2_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating2_on);
            img_r2_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r3_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating3_on);
            img_r3_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r4_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating4_on);
            img_r4_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r5_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating5_on);
            img_r5_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r1_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating1_off);
            img_r1_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);
            r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_off, null, null);

            Drawable img_r2_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating2_off);
            img_r2_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);
            r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_off, null, null);

            Drawable img_r3_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating3_off);
            img_r3_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);
            r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);

            Drawable img_r4_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating4_off);
            img_r4_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);
            r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);

            Drawable img_r5_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating5_off);
            img_r5_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);
            r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);

            r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_off, null, null);
            r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_off, null, null);
            r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);
            r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
            r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);

        }
        catch (Exception ex)
        {

        }

        // Gives the score buttons the plain page color and corner radius, so only their icons
        // stand out.
        GradientDrawable r1_gd = new GradientDrawable();
        GradientDrawable r2_gd = new GradientDrawable();
        GradientDrawable r3_gd = new GradientDrawable();
        GradientDrawable r4_gd = new GradientDrawable();
        GradientDrawable r5_gd = new GradientDrawable();

        r1_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        r2_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        r3_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        r4_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        r5_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));

        r1_gd.setCornerRadius(MainActivity.theme_radius);
        r2_gd.setCornerRadius(MainActivity.theme_radius);
        r3_gd.setCornerRadius(MainActivity.theme_radius);
        r4_gd.setCornerRadius(MainActivity.theme_radius);
        r5_gd.setCornerRadius(MainActivity.theme_radius);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            r1.setBackground(r1_gd);
            r2.setBackground(r2_gd);
            r3.setBackground(r3_gd);
            r4.setBackground(r4_gd);
            r5.setBackground(r5_gd);
        } else{
            r1.setBackgroundDrawable(r1_gd);
            r2.setBackgroundDrawable(r2_gd);
            r3.setBackgroundDrawable(r3_gd);
            r4.setBackgroundDrawable(r4_gd);
            r5.setBackgroundDrawable(r5_gd);
        }

    }
    /**
     * Redraws the five score icons for rating_now. Buttons 1 through rating_now show their "on"
     * image in theme_icons_color, and the rest show "off" in the control background color.
     * Example: rating_now 3 turns r1, r2 and r3 on and leaves r4 and r5 off. Values outside 1..5
     * change no icons. Fresh drawables are loaded and tinted on every call, and any exception is
     * swallowed, leaving the previous icons.
     */
    public void set_rating(int rating_now)
    {
        try {
            Drawable img_r1_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating1_on);
            img_r1_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r2_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating2_on);
            img_r2_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r3_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating3_on);
            img_r3_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r4_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating4_on);
            img_r4_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r5_on = getApplicationContext().getResources().getDrawable(R.drawable.img_rating5_on);
            img_r5_on.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r1_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating1_off);
            img_r1_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);


            Drawable img_r2_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating2_off);
            img_r2_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);


            Drawable img_r3_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating3_off);
            img_r3_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);


            Drawable img_r4_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating4_off);
            img_r4_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);

            Drawable img_r5_off = getApplicationContext().getResources().getDrawable(R.drawable.img_rating5_off);
            img_r5_off.setColorFilter(Color.parseColor(MainActivity.theme_control_background_color), PorterDuff.Mode.MULTIPLY);

            if (rating_now==1) {
                r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
                r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_off, null, null);
                r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);
                r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
                r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
            }
            if (rating_now==2) {
                r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
                r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
                r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);
                r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
                r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
            }
            if (rating_now==3) {
                r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
                r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
                r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
                r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
                r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
            }
            if (rating_now==4) {
                r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
                r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
                r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
                r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_on, null, null);
                r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
            }
            if (rating_now==5) {
                r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
                r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
                r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
                r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_on, null, null);
                r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_on, null, null);
            }

        }catch (Exception ex)
        {

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and setContentView. If the request
        // throws, it is ignored and the screen follows the device.
        if (MainActivity.my_portrait)
        {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            catch (Exception ex)
            {

            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otzuv);
        // Keeps the display awake while this screen is in the foreground.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity_otzuv = (RelativeLayout) findViewById(R.id.activity_otzuv);
        title_otzuv = (TextView) findViewById(R.id.title_otzuv);

        otzuv_text = (EditText) findViewById(R.id.otzuv_text);
        l_rating = (TextView) findViewById(R.id.l_rating);
        r1 = (Button) findViewById(R.id.r1);
        r2 = (Button) findViewById(R.id.r2);
        r3 = (Button) findViewById(R.id.r3);
        r4 = (Button) findViewById(R.id.r4);
        r5 = (Button) findViewById(R.id.r5);
        b_back = (Button) findViewById(R.id.b_back);

        b_ok = (Button) findViewById(R.id.b_ok);
        b_otzuv_exit = (Button) findViewById(R.id.b_otzuv_exit);
        b_otzuv_center = (Button) findViewById(R.id.b_otzuv_center);
        b_otzuv_send = (Button) findViewById(R.id.b_otzuv_send);

        // b_ok stays in the layout and gets a theme background, but it is hidden on this screen.
        b_ok.setVisibility(View.INVISIBLE);

        // Both calls run after every findViewById above, which they depend on. If load_lang
        // throws, load_theme is skipped too, because they share one try block.
        try {
            load_lang();
            load_theme();
        }
        catch (Exception ex)
        {

        }
        // Puts the cursor in the review box. When MainActivity.client_keyboard is set, the window
        // asks for the soft keyboard to be visible as the screen opens.
        otzuv_text.requestFocus();
        try {
            if (MainActivity.client_keyboard) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        catch (Exception ex)
        {

        }

        // Created here on the main thread, so it handles messages on the main looper. Each
        // message's obj is turned into text with toString, which throws if obj is null.
        main_handler=new Handler() {
            @Override
            public void handleMessage(Message message) {
                String otvet = message.obj.toString();

            }
        };

    }


    /**
     * Checks the input before anything is sent. With no score it asks for one. A score of 1 to 3
     * with an empty review asks for a review. A score of 4 or 5 may be sent with an empty review.
     * Example: rating 2 with empty text shows the enter-review message and keeps the screen open.
     * Rating 5 with empty text thanks the user and sends. Each message is shown only for my_lang
     * 0, 1 or 2.
     */
    public void b_otzuv_send_click(View v)
    {
        if (rating==0)
        {
            if (MainActivity.my_lang==0)
            {
                MainActivity.show_message("Дайте, пожалуйста, оценку авто и водителю");
            }
            if (MainActivity.my_lang==1)
            {
                MainActivity.show_message("Дайте, будь ласка, оцінку авто та водію");
            }
            if (MainActivity.my_lang==2)
            {
                MainActivity.show_message("Please give, evaluating car and driver");
            }

        }
        else
        if ( (rating<4) && (otzuv_text.getText().length()==0))
        {
            if (MainActivity.my_lang==0)
            {
                MainActivity.show_message("Введите Ваш отзыв");
            }
            if (MainActivity.my_lang==1)
            {
                MainActivity.show_message("Введіть Ваш відгук");
            }
            if (MainActivity.my_lang==2)
            {
                MainActivity.show_message("Enter review");
            }

        }

        else {

            if (MainActivity.my_lang==0)
            {
                MainActivity.show_message("Спасибо за Ваш отзыв.");
            }
            if (MainActivity.my_lang==1)
            {
                MainActivity.show_message("Дякуємо за Ваш відгук.");
            }
            if (MainActivity.my_lang==2)
            {
                MainActivity.show_message("Thanks for your feedback.");
            }

            // The review is flattened by correct_str but otherwise inserted as is between the
            // otzuv tags. Example: rating 4 and text "ok" give
            // "rating_android_client|<rating>4</rating><otzuv>ok</otzuv>..." followed by the
            // order, city, mobil and imei tags.
            String msg=otzuv_text.getText().toString();
            msg=correct_str(msg);

            // The city value is read from the text of MainActivity.b_city_list, so that static
            // button must already exist when send is tapped.
            MainActivity.send_cmd("rating_android_client|<rating>" + Integer.toString(rating) + "</rating><otzuv>" + msg + "</otzuv><zakaz_id>"+z_id+"</zakaz_id><city>"+MainActivity.b_city_list.getText().toString()+"</city><mobil>"+MainActivity.my_mobil+"</mobil><imei>"+MainActivity.my_id+"</imei>" );
            // Closes the screen only after the command is handed to send_cmd. Both failed checks
            // above keep the user here to correct the input.
            finish();
        }

    }
    /**
     * Closes the screen without sending anything and without hiding the keyboard itself.
     */
    public void b_otzuv_exit_click(View v)
    {
        finish();
    }
    /**
     * Hides the keyboard using the review box's window token, so it works even if another view has
     * focus. If hiding fails, the error is ignored and the screen still closes.
     */
    public void b_back_click(View v) {
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otzuv_text.getWindowToken(), 0);
        }
        catch (Exception ex)
        {

        }

        finish();
    }

    /**
     * Every score handler sets the shared rating first and then redraws with that same value, so
     * the icons always match the score that will be sent.
     */
    public void r1_click(View v)
    {
        rating=1;
        set_rating(rating);
    }
    /**
     * Same pattern as r1_click, with a score of 2.
     */
    public void r2_click(View v)
    {
        rating=2;
        set_rating(rating);
    }
    /**
     * Same pattern, with a score of 3. A review is still required when sending.
     */
    public void r3_click(View v)
    {
        rating=3;
        set_rating(rating);
    }
    /**
     * A score of 4 is the lowest one that b_otzuv_send_click accepts without review text.
     */
    public void r4_click(View v)
    {
        rating=4;
        set_rating(rating);
    }
    /**
     * Top score. set_rating turns all five icons on.
     */
    public void r5_click(View v)
    {
        rating=5;
        set_rating(rating);
    }


}
