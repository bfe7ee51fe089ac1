/*
 * Shows a yes/no question passed in the intent extra "vopros" and sends the user's answer through
 * MainActivity.send_cmd. Colours, button labels and the answer sound come from MainActivity's
 * static settings, and the shared MediaPlayer lives in MainActivity.main_player. onCreate fills
 * the static view fields that load_theme and load_lang read, so neither may run before it. Yes
 * plays a "please wait" clip and closes only this screen. No stops MyService and ends the whole
 * process.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class activity_query extends Activity {

    public static RelativeLayout main_background;
    public static Button b_yes,b_no;
    public static TextView l_vopros;

    /**
     * Set in onStart and onResume, cleared in onStop, so other code can read statically whether
     * this screen is in the foreground.
     */
    public static boolean active=false;
    @Override
    public void onStart() {
        super.onStart();
        active=true; }
    @Override
    public void onStop() {
        super.onStop();
        active=false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        active=true;  }


    /**
     * Stops and releases any clip already in the shared player first, so at most one player is
     * held; the new one stays in MainActivity.main_player and is not released here.
     */
    public void play_please_wait(){
        if (MainActivity.main_player != null) {
            MainActivity.main_player.stop();
            MainActivity.main_player.release();
            MainActivity.main_player = null;
        }
        // my_lang selects the clip: 0, 1 or 2, each with its own raw resource.
        if (MainActivity.my_lang == 0) MainActivity.main_player = MediaPlayer.create(this, R.raw.please_wait_ru);
        if (MainActivity.my_lang == 1) MainActivity.main_player = MediaPlayer.create(this, R.raw.please_wait_ua);
        if (MainActivity.my_lang == 2) MainActivity.main_player = MediaPlayer.create(this, R.raw.please_wait_en);
        MainActivity.main_player.start();
    }


    /**
     * Static, so it can be called from outside, but it only works after onCreate has assigned
     * b_yes and b_no; any my_lang other than 0, 1 or 2 leaves the labels from the layout.
     */
    public static void load_lang()
    {
        if (MainActivity.my_lang == 0){b_yes.setText("Да");b_no.setText("Нет");}
        if (MainActivity.my_lang == 1){b_yes.setText("Так");b_no.setText("Ні");}
        if (MainActivity.my_lang == 2){b_yes.setText("Yes");b_no.setText("No");}
    }
    /**
     * Each theme value is a colour string for Color.parseColor, for example "#FFFFFF"; an
     * unparseable one throws IllegalArgumentException, and nothing here catches it.
     */
    public void load_theme()
    {
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // setBackground needs API 16, but the test is strictly greater than JELLY_BEAN (16), so
        // API 16 itself takes the setBackgroundDrawable path.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){main_background.setBackground(background_gd);}else{main_background.setBackgroundDrawable(background_gd);}

        l_vopros.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));

        GradientDrawable b_yes_gd = new GradientDrawable();
        GradientDrawable b_no_gd = new GradientDrawable();
        b_yes_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_no_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_yes_gd.setCornerRadius(MainActivity.theme_radius);b_no_gd.setCornerRadius(MainActivity.theme_radius);

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){b_yes.setBackground(b_yes_gd);b_no.setBackground(b_no_gd);}else{b_yes.setBackgroundDrawable(b_yes_gd);b_no.setBackgroundDrawable(b_no_gd);}
        b_yes.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));b_yes.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_no.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));b_no.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation request is made before super.onCreate and any exception from it is
        // ignored, so the screen still opens if the request fails.
        if (MainActivity.my_portrait){try{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}catch (Exception e){}}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_query);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        main_background=(RelativeLayout) findViewById(R.id.main_background);
        b_yes=(Button) findViewById(R.id.b_back);
        b_no=(Button) findViewById(R.id.b_no);
        l_vopros=(TextView) findViewById(R.id.l_vopros);

        // Runs after all four views are found, because both methods read the static fields.
        load_theme();
        load_lang();

        // The caller must supply the "vopros" extra; Html.fromHtml renders its markup, so a value
        // like "<b>Wait?</b>" shows in bold.
        String vopros=getIntent().getExtras().getString("vopros");
        l_vopros.setText(Html.fromHtml(vopros));
    }


    public void b_yes_click(View v){
        // With my_id 42 this sends "client_answer_wait_car_yes|<my_id>42</my_id>".
        MainActivity.send_cmd("client_answer_wait_car_yes|<my_id>" + MainActivity.my_id+ "</my_id>");
        play_please_wait();
        finish();
    }


    public void b_no_click(View v){
        // With my_id 42 this sends "client_answer_wait_car_no<my_id>42</my_id>".
        MainActivity.send_cmd("client_answer_wait_car_no<my_id>" + MainActivity.my_id+ "</my_id>");
        // give the command time to go out before the process exits
        int wait=(int)System.currentTimeMillis();
        // Both times are truncated to int, but the subtraction wraps the same way, so the gap
        // stays correct: started at 1000, the loop ends once the clock reads 1250.
        while((int)System.currentTimeMillis()-wait<250){}
        stopService(new Intent(getApplicationContext(), MyService.class));
        moveTaskToBack(true);
        finish();
        // Ends the whole process, not just this activity, so any state held in MainActivity
        // statics is lost.
        System.exit(0);
    }

}
