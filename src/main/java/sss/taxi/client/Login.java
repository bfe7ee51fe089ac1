/*
 * Shows the user's personal information from MainActivity.my_info, with a back button, a
 * promo-code button and a cashless ("beznal") button whose label and action depend on whether
 * MainActivity.my_personal is empty. onCreate looks up the views into static fields, and the
 * static load_lang and the instance method load_theme then read those fields. load_lang takes its
 * labels from MainActivity.my_lang, and load_theme takes its colors from MainActivity's theme
 * strings. Confirming the cashless exit sends a command through MainActivity.send_cmd, clears
 * my_personal and closes the screen. The static flag active reflects whether the activity is
 * started.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Login extends Activity {
    /**
     * Static, so it can be read without an instance; it is set true in onStart and onResume and
     * false in onStop.
     */
    public static boolean active = false;
    @Override
    public void onStart(){
        super.onStart();
        active = true;
    }
    @Override
    public void onStop(){
        super.onStop();
        active = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    public void start_beznal(){
        // Any exception from startActivity is swallowed, so b_beznal_click still reaches its
        // finish call even if the launch fails.
        try {
            Intent intent = new Intent(Login .this, activity_beznal .class);
            startActivity(intent);
        }
        catch (Exception e){
        }
    }


    public void start_promocode(){
        try {
            Intent intent = new Intent(Login .this, Promocode .class);
            startActivity(intent);
        }
        catch (Exception e){
        }
    }

    /**
     * Asks for confirmation before leaving the cashless company. Text is chosen by my_lang 0, 1 or
     * 2; any other value leaves the message and both button labels empty.
     */
    public void beznal_exit()
    {
        String msg = "";
        String b_yes = "";
        String b_no = "";
        if (MainActivity.my_lang==0){
            msg="<font color='#A32222'>Выйти из компании?</font>";
            b_yes="Да";
            b_no="Нет";
        }
        if (MainActivity.my_lang==1){
            msg="<font color='#A32222'>Вийти з компанії?</font>";
            b_yes="Так";
            b_no="Ні";
        }
        if (MainActivity.my_lang==2){
            msg="<font color='#A32222'>Leave company?</font>";
            b_yes="Yes";
            b_no="No";
        }

        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        try{
            // Must run before show; wrapped so a failure only leaves the default title area.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e){
        }
        alertDialog.setMessage(Html.fromHtml("<br>" + msg + "<br>"));
        // Confirming sends the exit command with my_id in id tags (my_id 42 gives
        // "beznal_android_exit|<id>42</id>") and empties my_personal, so load_lang and
        // b_beznal_click then treat the user as not authorized.
        alertDialog.setButton2(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MainActivity.send_cmd("beznal_android_exit|<id>" + MainActivity.my_id + "</id>");
                MainActivity.my_personal="";

                dialog.cancel();
                finish();
            }
        });

        // Declining only dismisses the dialog; the screen stays open.
        alertDialog.setButton(Html.fromHtml(b_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alertDialog.show();
        // Outside touches no longer dismiss it, so the dialog closes only through a button.
        alertDialog.setCanceledOnTouchOutside(false);
        try {
            // The message view and buttons exist only after show, so styling comes last; any
            // failure keeps the default look.
            TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextSize(MainActivity.alert_size);
            // Both buttons get the same size, so the mapping of BUTTON1 and BUTTON2 to yes and no
            // does not change the result.
            Button btn_ok = alertDialog.getButton(AlertDialog.BUTTON1);
            Button btn_cancel = alertDialog.getButton(AlertDialog.BUTTON2);
            btn_ok.setTextSize(MainActivity.alert_size);
            btn_cancel.setTextSize(MainActivity.alert_size);
        }
        catch (Exception e){
        }
    }

    /**
     * The title is plain text and the message is parsed as HTML; the OK button has no listener and
     * just dismisses.
     */
    public void show_msg(String title,String msg){
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(this);
        ad.setTitle(title); // заголовок
        ad.setMessage(Html.fromHtml(msg)); // сообщение
        ad.setPositiveButton("OK", null);
        AlertDialog dialog=ad.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    //TextView
    public static TextView e_info,title_info;

    //Button
    public static Button b_login_exit,b_ok,b_back,b_promocode,b_beznal;

    //RelativeLayout
    public static RelativeLayout main_background;

    // Handler
    public static Handler main_handler;
    public static Message main_message;

    /**
     * Needs onCreate to have assigned the static views first. The cashless label offers
     * authorization when my_personal is empty and exit otherwise, matching the branch in
     * b_beznal_click. A my_lang outside 0 to 2 keeps the layout's texts.
     */
    public static void load_lang(){
        if (MainActivity.my_lang==0){
            title_info.setText("Личные данные");
            b_login_exit.setText("Назад");
            b_promocode.setText("Промокод");
            if (MainActivity.my_personal.length()==0)
                b_beznal.setText("Безнал-Авторизация"); else
                b_beznal.setText("Безнал-Выход");
        }
        if (MainActivity.my_lang==1){
            title_info.setText("Особисті дані");
            b_login_exit.setText("Назад");
            b_promocode.setText("Промокод");
            if (MainActivity.my_personal.length()==0)
                b_beznal.setText("Безнал-Авторизація"); else
                b_beznal.setText("Безнал-Вихід");
        }
        if (MainActivity.my_lang==2){
            title_info.setText("Personal Data");
            b_login_exit.setText("Back");
            b_promocode.setText("Promo code");
            if (MainActivity.my_personal.length()==0)
                b_beznal.setText("Cash-Authorization"); else
                b_beznal.setText("Cash-Exit");
        }

    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed theme string; onCreate
     * catches it, so the theme then stops partway through.
     */
    public void load_theme() {

        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            main_background.setBackground(background_gd);
        } else {
            main_background.setBackgroundDrawable(background_gd);
        }
        // Шрифты
        e_info.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        title_info.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        //RoundCorner
        GradientDrawable b_login_exit_gd = new GradientDrawable();
        GradientDrawable b_promocode_gd = new GradientDrawable();
        GradientDrawable b_beznal_gd = new GradientDrawable();
        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();

        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_login_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_promocode_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_beznal_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_login_exit_gd.setCornerRadius(MainActivity.theme_radius);
        b_promocode_gd.setCornerRadius(MainActivity.theme_radius);
        b_beznal_gd.setCornerRadius(MainActivity.theme_radius);

        // Background
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            b_login_exit.setBackground(b_login_exit_gd);
            b_ok.setBackground(b_ok_gd);
            b_back.setBackground(b_back_gd);
            b_beznal.setBackground(b_beznal_gd);
            b_promocode.setBackground(b_promocode_gd);
        } else {
            b_login_exit.setBackgroundDrawable(b_login_exit_gd);
            b_ok.setBackgroundDrawable(b_ok_gd);
            b_back.setBackgroundDrawable(b_back_gd);
            b_beznal.setBackgroundDrawable(b_beznal_gd);
            b_promocode.setBackgroundDrawable(b_promocode_gd);

        }

        // Цвет шрифта
        b_login_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_login_exit.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_promocode.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_promocode.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_beznal.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_beznal.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));


        Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        // MULTIPLY scales each icon pixel by the theme color, so white areas take that color and
        // black areas stay black.
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, so the layout is inflated in
        // portrait.
        if (MainActivity.my_portrait)
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            catch (Exception e){
            }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("   Личные данные");

        main_background = (RelativeLayout) findViewById(R.id.main_background);
        b_login_exit = (Button) findViewById(R.id.b_login_exit);
        e_info = (TextView) findViewById(R.id.e_info);
        title_info = (TextView) findViewById(R.id.title_info);
        e_info.setText(Html.fromHtml(MainActivity.my_info));
        b_ok = (Button) findViewById(R.id.b_ok);
        b_back = (Button) findViewById(R.id.b_back);
        // INVISIBLE hides b_ok but keeps its space in the layout.
        b_ok.setVisibility(View.INVISIBLE);
        b_promocode = (Button) findViewById(R.id.b_promocode);
        b_beznal = (Button) findViewById(R.id.b_beznal);


        // Both calls share one try. load_lang runs first, so an exception in load_theme leaves the
        // texts set.
        try {
            load_lang();
            load_theme();
        }
        catch (Exception e){

        }


        // handler threada
        main_handler = new Handler()  {
            @Override
            public void handleMessage (Message msg){
                String msg_text = msg.obj.toString();
            }
        };

    }

    public void b_login_exit_click(View v){
        finish();
    }
    public void b_back_click(View v){
        finish();
    }

    /**
     * finish removes Login from the back stack, so leaving the promo-code screen does not return
     * here.
     */
    public void b_promocode_click(View v){
        start_promocode();
        finish();
    }

    public void b_beznal_click(View v){
        // An empty my_personal means not authorized, so the user is sent to the authorization
        // screen; otherwise the exit dialog is shown and this screen stays open until it is
        // answered.
        if (MainActivity.my_personal.length()==0) {
            start_beznal();
            finish();
        }
        else beznal_exit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return true;
    }
}
