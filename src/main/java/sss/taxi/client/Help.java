/*
 * Shows help text passed in the launching Intent under the extra "help_text", rendered as HTML
 * below a title taken from MainActivity.my_firma. onCreate binds the views, hides b_ok, applies
 * the theme, then fills the text. Theme errors are ignored so the text still appears. b_help_exit
 * and b_back both close the screen.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Help extends Activity {

    public static Button b_help_exit;
    public static Button b_back, b_ok;
    public static TextView text_help;
    public static TextView help_title;
    public static RelativeLayout main_background;

    /**
     * The exit button takes the back colors with rounded corners. b_back and b_ok use the plain
     * page color so they blend in, and the back icon is tinted with theme_icons_color through
     * MULTIPLY.
     */
    public void load_theme(){
        GradientDrawable background_gd = new GradientDrawable();
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            main_background.setBackground(background_gd);
        }else{
            main_background.setBackgroundDrawable(background_gd);
        }

        text_help.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        help_title.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        b_help_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        GradientDrawable b_help_exit_gd = new GradientDrawable();
        b_help_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        b_help_exit_gd.setCornerRadius(MainActivity.theme_radius);
        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_ok_gd = new GradientDrawable();
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        // Strictly greater than JELLY_BEAN, so API 16 and below use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            b_help_exit.setBackground(b_help_exit_gd);
            b_ok.setBackground(b_ok_gd);
            b_back.setBackground(b_back_gd);
        }else{
            b_help_exit.setBackgroundDrawable(b_help_exit_gd);
            b_ok.setBackgroundDrawable(b_ok_gd);
            b_back.setBackgroundDrawable(b_back_gd);
        }
        Drawable img_back;
        //noinspection deprecation
        img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
        b_back.setCompoundDrawablesWithIntrinsicBounds (img_back, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        if (MainActivity.my_portrait){
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }catch (Exception e){}
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("   Руководство пользователя");
        main_background = (RelativeLayout) findViewById(R.id.main_background);
        b_help_exit = (Button) findViewById(R.id.b_help_exit);
        text_help = (TextView) findViewById(R.id.text_help);
        // Lets the TextView itself scroll long help text without an enclosing ScrollView.
        text_help.setMovementMethod(new ScrollingMovementMethod());
        help_title = (TextView) findViewById(R.id.help_title);
        b_ok = (Button) findViewById(R.id.b_ok);
        b_back = (Button) findViewById(R.id.b_back);
        b_ok.setVisibility(View.INVISIBLE);
        help_title.setText(MainActivity.my_firma);
        // A malformed theme colour makes parseColor throw partway through; the exception is
        // swallowed, leaving whatever was already painted.
        try {
            load_theme();
        }catch (Exception e){}
        // The launching Intent must carry extras: with none, getExtras returns null and the next
        // line throws, so the screen cannot open.
        Bundle extras = getIntent().getExtras();
        String get_help = extras.getString("help_text");
        text_help.setText(Html.fromHtml(get_help));
    }

    /**
     * Returns true without adding items, so no menu entries appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Both this and b_back_click just finish, returning to the previous screen.
     */
    public void b_help_exit_click(View view) {
        finish();
    }

    public void b_back_click(View view) {
        finish();
    }


}
