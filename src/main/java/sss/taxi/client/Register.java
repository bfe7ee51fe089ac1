/*
 * Registers a taxi client. The user enters a mobile number and a name, and the code checks both
 * and sends them to the server in a register command through MainActivity.send_cmd. The number is
 * also stored in MainActivity.my_mobil and in the preferences file. Server replies reach the
 * static main_handler, which looks for register_complete or register_error in the text and updates
 * the screen. The views are kept in static fields so the static load_lang and the handler can
 * reach them, so onCreate must assign them before either one runs.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Register extends Activity {

    /**
     * Set in onStart and onResume and cleared in onStop, so it is true only while this screen is
     * started.
     */
    public static boolean active=false;
    /**
     * These static view references stay null until onCreate assigns them, and each new instance of
     * the activity replaces them.
     */
    public static RelativeLayout main_background;
    public static EditText r_mobil, r_fio;
    public static Button b_register, b_back;
    public static TextView r_info,r_prefix, title_register;
    /**
     * Created in onCreate; each message it gets must carry a non-null obj, because handleMessage
     * calls toString on it.
     */
    public static Handler main_handler;
    public static Message main_message;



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
     * Saves MainActivity.my_mobil, not the text field, under the key "mobil", so the caller must
     * update my_mobil first, as b_register_click does. commit writes the value before returning,
     * and any exception is swallowed, which leaves the old stored value.
     */
    public void save_mobil(){
        try {
            SharedPreferences settings = getSharedPreferences("My_Setting_File", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("mobil", MainActivity.my_mobil);
            editor.commit();
        }catch (Exception ee){}
    }

    /**
     * The message is parsed as HTML. The message view is looked up after show(), because the
     * dialog builds its views only when shown, and a touch outside the dialog does not close it.
     */
    public void show_msg(String title, String msg){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(Html.fromHtml(msg));
        alertDialog.setPositiveButton("OK", null);
        AlertDialog dialog=alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    /**
     * The window token comes from the focused view, so this does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * my_lang values 0, 1 and 2 each pick a text set. Any other value leaves the texts from the
     * layout.
     */
    public static void load_lang(){


        if (MainActivity.my_lang==0){
            title_register.setText("Регистрация");
            r_mobil.setHint("Номер");
            r_fio.setHint("Имя");
            b_register.setText("Зарегистрироваться");
            b_back.setText("Назад");
        }


        if (MainActivity.my_lang==1){
            title_register.setText("Реєстрація");
            r_mobil.setHint("Номер");
            r_fio.setHint("Ім'я");
            b_register.setText("Зареєструватися");
            b_back.setText("Назад");
        }



        if (MainActivity.my_lang==2){
            title_register.setText("Registration");
            r_mobil.setHint("Number");
            r_fio.setHint("Name");
            b_register.setText("Sign up");
            b_back.setText("Back");
        }

    }


    /**
     * Every theme value is a colour string parsed by Color.parseColor, which throws on a malformed
     * string. Nothing here catches that, so a bad theme makes onCreate fail.
     */
    public void load_theme(){

        GradientDrawable background_gd = new GradientDrawable();// создаем объект Drawable
        background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));// устанавливаем цвет
        // setBackground needs API 16, but the test is strictly greater than JELLY_BEAN (16), so
        // API 16 itself still takes the deprecated setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {main_background.setBackground(background_gd);}else {main_background.setBackgroundDrawable(background_gd);}

        title_register.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        r_info.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
        r_prefix.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));


        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_register_gd = new GradientDrawable();
        GradientDrawable r_mobil_gd = new GradientDrawable();
        GradientDrawable r_fio_gd = new GradientDrawable();




        b_back_gd.setColor( Color.parseColor(MainActivity.theme_button_back_background_color) );
        // The register button reuses the theme_button_zakaz_yes colours, and the back button uses
        // the back-button colours.
        b_register_gd.setColor(Color.parseColor( MainActivity.theme_button_zakaz_yes_background_color) );
        r_mobil_gd.setColor( Color.parseColor( MainActivity.theme_control_background_color) );
        r_fio_gd.setColor( Color.parseColor( MainActivity.theme_control_background_color) );


        b_back_gd.setCornerRadius(MainActivity.theme_radius);
        b_register_gd.setCornerRadius(MainActivity.theme_radius);
        r_mobil_gd.setCornerRadius(MainActivity.theme_radius);
        r_fio_gd.setCornerRadius(MainActivity.theme_radius);



        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { b_back.setBackground(b_back_gd);}else {b_back.setBackgroundDrawable(b_back_gd);}
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { b_register.setBackground(b_register_gd);}else {b_register.setBackgroundDrawable(b_register_gd);}
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { r_mobil.setBackground(r_mobil_gd);}else {r_mobil.setBackgroundDrawable(r_mobil_gd);}
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { r_fio.setBackground(r_fio_gd);}else {r_fio.setBackgroundDrawable(r_fio_gd);}

        b_back.setTextColor(Color.parseColor( MainActivity.theme_button_back_font_color ));
        b_back.setHintTextColor(Color.parseColor( MainActivity.theme_button_back_font_color ));

        b_register.setTextColor(Color.parseColor( MainActivity.theme_button_zakaz_yes_font_color ));
        b_register.setHintTextColor(Color.parseColor( MainActivity.theme_button_zakaz_yes_font_color ));

        r_fio.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        r_fio.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        r_mobil.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        r_mobil.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation request comes before super.onCreate and setContentView, so the layout is
        // first built in portrait. Any exception from it is ignored.
        if (MainActivity.my_portrait) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        main_background = (RelativeLayout) findViewById(R.id.main_background);

        r_mobil = (EditText) findViewById(R.id.r_mobil);
        r_fio = (EditText) findViewById(R.id.r_fio);
        b_register = (Button) findViewById(R.id.b_register);
        r_info = (TextView) findViewById(R.id.r_info);
        r_prefix = (TextView) findViewById(R.id.r_prefix);
        title_register =(TextView) findViewById(R.id.title_register);
        b_back = (Button) findViewById(R.id.b_back);

        // Fills the field with the last saved number, if there is one.
        r_mobil.setText(MainActivity.my_mobil);


        load_theme();
        load_lang();

        // Focus goes to the number field and the keyboard is hidden at once. When client_keyboard
        // is set, SOFT_INPUT_STATE_VISIBLE then asks for the keyboard to show when the window gets
        // focus.
        r_mobil.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(r_mobil.getWindowToken(), 0);

        try {
            if (MainActivity.client_keyboard) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }catch (Exception ee){}


        // A Handler built without a Looper binds to the looper of the calling thread, here the
        // main thread, so handleMessage runs on the UI thread and may change views.
        main_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String cmd = msg.obj.toString();
				// === register_complete ===
				if (cmd.indexOf("register_complete")!=-1){
					r_info.setText(Html.fromHtml(MainActivity.get_xml(cmd,"info")));

					b_register.setVisibility(View.GONE);
					r_mobil.setVisibility(View.GONE);
					r_fio.setVisibility(View.GONE);
					r_prefix.setVisibility(View.GONE);

				}

				// === register_error ===
				if (cmd.indexOf("register_error")!=-1){
					// On error only the info text changes, and the fields stay so the user can
					// correct them and send again.
					r_info.setText(Html.fromHtml(MainActivity.get_xml(cmd,"info")));

				}



			}
		};

    }





    public void b_back_click(View v) {

    		finish();

    }

    /**
     * The order is: hide the keyboard, check the number, check the name, send the command, save
     * the number, then confirm. Any failed check shows a message in the chosen language and
     * returns before sending.
     */
    public void b_register_click(View v) {



		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(r_mobil.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(r_fio.getWindowToken(), 0);
		}catch (Exception ee){}




		// The number must be exactly 10 characters, counting any spaces. For example, "0501234567"
		// passes, while "+380501234567" (13 characters) fails. The prefix is shown separately in
		// r_prefix.
		if (r_mobil.getText().toString().length()!=10){
			if (MainActivity.my_lang == 0) {
				MainActivity.show_message("Введите мобильный");
			}

			if (MainActivity.my_lang == 1) {
				MainActivity.show_message("Введіть мобільний");
			}

			if (MainActivity.my_lang == 2) {
				MainActivity.show_message("Enter mobile");
			}
			return;
		}

		// Only an empty name is rejected; a name made only of spaces passes.
		if (r_fio.getText().toString().length()==0){
			if (MainActivity.my_lang == 0) {
				MainActivity.show_message("Введите имя");
			}

			if (MainActivity.my_lang == 1) {
				MainActivity.show_message("Введіть ім'я");
			}

			if (MainActivity.my_lang == 2) {
				MainActivity.show_message("Enter Your name");
			}
			return;
		}


		// With city "Kyiv", number "0501234567" and name "Ann", the command is
		// "register_android_client|<city>Kyiv</city><mobil>0501234567</mobil><imei>" + my_id +
		// "</imei><fio>Ann</fio>". The values are inserted as typed.
		MainActivity.send_cmd("register_android_client|<city>"+MainActivity.b_city_list.getText().toString()+"</city><mobil>"+r_mobil.getText().toString()+"</mobil><imei>"+MainActivity.my_id+"</imei><fio>"+r_fio.getText().toString()+"</fio>");

		try {
			// The number is stored whatever the server later replies, and save_mobil reads it from
			// my_mobil.
			MainActivity.my_mobil=r_mobil.getText().toString();
			save_mobil();
		}catch (Exception ee){}

		// This confirms only that the request was sent. The result comes later through
		// main_handler.
		if (MainActivity.my_lang == 0) {
			MainActivity.show_message("Запрос отправлен");
		}

		if (MainActivity.my_lang == 1) {
			MainActivity.show_message("Запит відправлено");
		}

		if (MainActivity.my_lang == 2) {
			MainActivity.show_message("Request has been sent");
		}

    }

}
