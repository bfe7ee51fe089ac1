/*
 * Contact screen for reaching the dispatcher: up to three phone numbers from MainActivity are
 * shown formatted on buttons and dialled directly, and another button asks the server for a
 * callback through MainActivity.send_cmd. Views, the handler and the active flag are static, so
 * code outside the instance can reach them. onCreate binds the views, fills the number captions,
 * applies theme then language, and only then creates main_handler. Until then the handler is null.
 * Messages to it either reapply the theme or replace the c_info text. The active flag follows the
 * lifecycle so callers can see whether the screen is in the foreground.
 */
package sss.taxi.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Call extends Activity {

    /**
     * Set true in onStart and onResume and false in onStop, so it is true only while the screen is
     * visible.
     */
    public static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    /**
     * The message is parsed as HTML and the single OK button only dismisses. Touches outside do
     * not close the dialog. The message TextView is looked up after show() because the dialog's
     * views exist only once it is shown.
     */
    public void show_msg(String title,String msg){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Call.this);

        alertDialog.setTitle(title);
        alertDialog.setMessage(Html.fromHtml(msg));

        alertDialog.setPositiveButton("OK", null);
        AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);    }


    /**
     * Created in onCreate on the main thread, so its messages run on the UI thread; each message
     * must carry a non-null obj, since handleMessage calls toString on it.
     */
    public static Handler main_handler;
    public static Message main_message;

    public static Button b_call0;
    public static Button b_call1;
    public static Button b_call2;
    public static Button b_call3;
    public static Button b_call_exit;
    /**
     * b_ok is hidden in onCreate; b_back shows the tinted back icon. Both are painted in the page
     * colour so they blend into the background.
     */
    public static Button b_ok;

    public static Button b_back;
    public static TextView c_info;
    public static TextView text_help;
    public static RelativeLayout main_background;

    /**
     * Same language rule as the other screens: 0, 1, 2 choose Russian, Ukrainian, English; other
     * values keep layout text. Needs the views bound first.
     */
    public static void load_lang() {
        if (MainActivity.my_lang==0) {
            b_call0.setText("Перезвонить Вам");
            b_call_exit.setText("Назад");
            text_help.setText("Связь с оператором");
        }
        if (MainActivity.my_lang==1) {
            b_call0.setText("Передзвонити Вам");
            b_call_exit.setText("Назад");
            text_help.setText("Зв'язок з оператором");

        }
        if (MainActivity.my_lang==2) {
            b_call0.setText("Callback");
            b_call_exit.setText("Back");
            text_help.setText("Сall the dispatcher");

        }
    }


    /**
     * Runs from onCreate and again whenever main_handler receives "set_theme". The four call
     * buttons use the control colors with rounded corners. The exit button uses the back colors.
     * b_back and b_ok get the plain page color with no radius.
     */
    public void load_theme(){
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            main_background.setBackground(background_gd);
        }else{
            main_background.setBackgroundDrawable(background_gd);
        }

        c_info.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        text_help.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable b_call0_gd = new GradientDrawable();
        GradientDrawable b_call1_gd = new GradientDrawable();
        GradientDrawable b_call2_gd = new GradientDrawable();
        GradientDrawable b_call3_gd = new GradientDrawable();
        GradientDrawable b_call_exit_gd = new GradientDrawable();
        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();
        b_call0_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_call1_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_call2_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_call3_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_call_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_call0_gd.setCornerRadius(MainActivity.theme_radius);
        b_call1_gd.setCornerRadius(MainActivity.theme_radius);
        b_call2_gd.setCornerRadius(MainActivity.theme_radius);
        b_call3_gd.setCornerRadius(MainActivity.theme_radius);
        b_call_exit_gd.setCornerRadius(MainActivity.theme_radius);
        // Below API 17 the deprecated setBackgroundDrawable is used, since setBackground is
        // missing before API 16 and API 16 falls into this branch too.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            b_call0.setBackground(b_call0_gd);
            b_call1.setBackground(b_call1_gd);
            b_call2.setBackground(b_call2_gd);
            b_call3.setBackground(b_call3_gd);
            b_call_exit.setBackground(b_call_exit_gd);
            b_back.setBackground(b_back_gd);
            b_ok.setBackground(b_ok_gd);
        }else{
            b_call0.setBackgroundDrawable(b_call0_gd);
            b_call1.setBackgroundDrawable(b_call1_gd);
            b_call2.setBackgroundDrawable(b_call2_gd);
            b_call3.setBackgroundDrawable(b_call3_gd);
            b_call_exit.setBackgroundDrawable(b_call_exit_gd);
            b_back.setBackgroundDrawable(b_back_gd);
            b_ok.setBackgroundDrawable(b_ok_gd);

        }
        b_call0.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_call0.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_call1.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_call1.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_call2.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_call2.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_call3.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_call3.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

        b_call_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_call_exit.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        Drawable img_back;
        //noinspection deprecation
        img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        // MULTIPLY tints the icon's pixels with theme_icons_color while keeping its transparency,
        // so the icon follows the theme.
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds (img_back, null, null, null);
    }


    public static String my_number1;
    public static String my_number2;
    public static String my_number3;


    /**
     * Only a string of exactly 10 characters is reformatted, e.g. "0501234567" becomes "(050)
     * 123-45-67" from the pieces 0-3, 3-6, 6-8 and 8-10; any other length is returned unchanged.
     * Characters are not checked for digits, and a null argument throws.
     */
    public static String correct_mobil(String mobil) {
        String res = "";
        if (mobil.length()==10) {
            res = res + "("+mobil.substring(0,3)+") ";
            res = res + mobil.substring(3,6)+"-";
            res = res + mobil.substring(6,8)+"-";
            res = res + mobil.substring(8,10);
            mobil = res;
        }
        return mobil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (MainActivity.my_portrait){
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){}
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("");
        main_background = (RelativeLayout) findViewById(R.id.main_background);
        b_call_exit = (Button) findViewById(R.id.b_call_exit);
        b_call0 = (Button) findViewById(R.id.b_call0);
        b_call1 = (Button) findViewById(R.id.b_call1);
        b_call2 = (Button) findViewById(R.id.b_call2);
        b_call3 = (Button) findViewById(R.id.b_call3);
        b_back = (Button) findViewById(R.id.b_back);
        b_ok = (Button) findViewById(R.id.b_ok);
        b_ok.setVisibility(View.INVISIBLE);
        c_info = (TextView) findViewById(R.id.c_info);
        text_help =  (TextView) findViewById(R.id.text_help);
        // INVISIBLE rather than GONE keeps the callback button's space, so the other buttons do
        // not shift when it is hidden.
        if (MainActivity.callback_lock){
            b_call0.setVisibility(View.INVISIBLE);
        }else{
            b_call0.setVisibility(View.VISIBLE);
        }
        // A number relabels its button only at exactly 10 characters; otherwise the layout's
        // caption stays. The carrier name is appended after the formatted number, while dialling
        // later uses the raw, unformatted string.
        String mobil;
        mobil = MainActivity.mobil_kievstar;
        if (mobil.length()==10) {
            mobil = correct_mobil(mobil);
            b_call1.setText(mobil+" KyivStar");
        }
        mobil = MainActivity.mobil_mts;
        if (mobil.length()==10) {
            mobil = correct_mobil(mobil);
            b_call2.setText(mobil+" Vodafone");
        }
        mobil = MainActivity.mobil_life;
        if (mobil.length()==10) {
            mobil = correct_mobil(mobil);
            b_call3.setText(mobil+" LifeCell");
        }
        // Theme is applied before language; both only need the views bound above.
        load_theme();
        load_lang();

        // Any text containing "set_theme" anywhere (indexOf) reapplies the theme, and failures
        // there are ignored. Every other text replaces c_info as HTML, so a status line containing
        // that word would never be shown.
        main_handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {

                String cmd = mesg.obj.toString();

                if (cmd.indexOf("set_theme")!=-1){
                    try {
                        load_theme();
                    }catch (Exception e){}
                }else {
                    c_info.setText(Html.fromHtml(cmd));
                }

            }
        };
    }

    /**
     * Returning true with no items added shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    public void b_call_exit_click(View view) {
        finish();
    }

    public void b_back_click(View view) {
        finish();
    }

    /**
     * Does nothing for an empty number. Without CALL_PHONE granted it only asks for the permission
     * with request code 1 and does not dial in this tap; a later tap dials once granted.
     * ACTION_CALL starts the call with no confirmation. Exceptions, such as no app able to handle
     * the intent, show a toast in the current language.
     */
    public void b_call1_click(View view) {
        String phoneNumber = MainActivity.mobil_kievstar;
        if (phoneNumber.length()>0) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    Log.d(">>>>>>>ERROR", "Permission IMEI Not Granted");
                }else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }catch (Exception e){
                if (MainActivity.my_lang == 0) {
                    Toast.makeText(getApplicationContext(), "Ошибка набора.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 1) {
                    Toast.makeText(getApplicationContext(), "Помилка набору.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 2) {
                    Toast.makeText(getApplicationContext(), "Error call.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as b_call1_click, but dials MainActivity.mobil_mts.
     */
    public void b_call2_click(View view) {
        String phoneNumber = MainActivity.mobil_mts;
        if (phoneNumber.length()>0) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    Log.d(">>>>>>>ERROR", "Permission IMEI Not Granted");
                }else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }catch (Exception e){
                if (MainActivity.my_lang == 0) {
                    Toast.makeText(getApplicationContext(), "Ошибка набора.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 1) {
                    Toast.makeText(getApplicationContext(), "Помилка набору.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 2) {
                    Toast.makeText(getApplicationContext(), "Error call.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same flow as b_call1_click, but dials MainActivity.mobil_life.
     */
    public void b_call3_click(View view) {
        String phoneNumber = MainActivity.mobil_life;
        if (phoneNumber.length()>0) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    Log.d(">>>>>>>ERROR", "Permission IMEI Not Granted");
                }else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }catch (Exception e){
                if (MainActivity.my_lang == 0) {
                    Toast.makeText(getApplicationContext(), "Ошибка набора.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 1) {
                    Toast.makeText(getApplicationContext(), "Помилка набору.", Toast.LENGTH_LONG).show();
                }
                if (MainActivity.my_lang == 2) {
                    Toast.makeText(getApplicationContext(), "Error call.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The "sent" status appears before send_cmd runs, whatever its result. The command is
     * pipe-separated, e.g. my_mobil "0501234567" and city caption "Kyiv" give
     * "android_call_me|0501234567|Kyiv". The city comes from MainActivity's b_city_list button
     * text, so that view must already exist.
     */
    public void b_call0_click(View view) {
        if (MainActivity.my_lang==0) {
            c_info.setText("Запрос отправлен");
        }
        if (MainActivity.my_lang==1) {
            c_info.setText("Запит відправлено");
        }
        if (MainActivity.my_lang==2) {
            c_info.setText("Request has been sent");
        }
        MainActivity.send_cmd("android_call_me|"+MainActivity.my_mobil+ "|"+MainActivity.b_city_list.getText().toString());
    }


}
