/*
 * A login screen asks for a phone number and a password, sends them as a beznal_android_client
 * command through MainActivity.send_cmd, and shows the server's answer in a dialog. onCreate binds
 * the views into static fields, and load_lang and load_theme then style them from MainActivity's
 * language and theme fields. The reply arrives as a Message on the static main_handler; when its
 * text contains beznal_android_client, the personal value is stored in MainActivity.my_personal
 * and beznal_dialog shows the result. A green result closes the screen on OK, while a red one
 * keeps it open for another try.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view fields are static, so static code such as load_lang can reach them without an instance;
 * they point at the views of the most recent onCreate.
 */
public class activity_beznal extends Activity {
	public static RelativeLayout activity_beznal;
	
	public static TextView beznal_title;
	public static TextView beznal_prefix;
	
	public static EditText beznal_mobil;
	public static EditText beznal_password;

    /**
     * Set true in onStart and onResume and false only in onStop, so it stays true while the screen
     * is paused but still visible.
     */
    public static boolean active=false;
	
	public static Button beznal_exit;
	public static Button beznal_center;
	public static Button beznal_ok;
	public static Button b_ok;
	public static Button b_back;
	
	/**
	 * Created in onCreate with the no-argument Handler constructor, so it runs handleMessage on
	 * the main thread's looper; it is null until the first onCreate.
	 */
	public static Handler main_handler;
	public static Message main_message;
	
	public void onStart() {
    	super.onStart();
    	active=true;
	}
	public void onStop() {
    	super.onStop();
    	active=false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		active=true;
	}
	/**
	 * Asks for confirmation before leaving the company; Yes sends beznal_android_exit with my_id,
	 * clears my_personal and closes the screen, No only dismisses. For a my_lang value other than
	 * 0, 1 or 2 the message and button labels stay empty.
	 */
	public void beznal_exit(){
		String msg="";
		String b_yes="";
		String b_no="";
		if (MainActivity.my_lang==0) {
			msg="<font color='#A32222'>Выйти из компании?</font>";
			b_yes="Да";
			b_no="Нет";
		}
		if (MainActivity.my_lang==1) {
			msg="<font color='#A32222'>Вийти з компанії?</font>";
			b_yes="Так";
			b_no="Ні";
		}
		if (MainActivity.my_lang==2) {
			msg="<font color='#A32222'>Leave company?</font>";
			b_yes="Yes";
			b_no="No";
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(activity_beznal.this).create();
		try{
			// A window feature can only be requested before the dialog's content is added, which
			// is why this comes before show(); any exception is ignored and the dialog keeps its
			// default window.
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
		// setButton2 fills the negative slot and setButton the positive one, so Yes appears as
		// BUTTON_NEGATIVE and No as BUTTON_POSITIVE; the styling block below picks them up by
		// slot.
		alertDialog.setButton2(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.send_cmd("beznal_android_exit|<id>"+MainActivity.my_id+"</id>");
				MainActivity.my_personal="";
				dialog.cancel();
				finish();
				return;
			}
		});
		alertDialog.setButton(Html.fromHtml(b_no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				return;
			}
		});
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// The message view and buttons exist only after show() has built the dialog, so text size
		// and centering are applied here; a missing view raises an exception that is swallowed,
		// leaving default styling.
		try{
			TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			messageText.setTextSize(MainActivity.alert_size);
			Button btn_yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			btn_yes.setTextSize(MainActivity.alert_size);
			Button btn_no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btn_no.setTextSize(MainActivity.alert_size);
		} catch (Exception e) {
		}
	}
	/**
	 * Reads the info and status fields from the reply with MainActivity.get_xml. Any status that
	 * contains "error" as a substring, e.g. "auth_error", gives a red message whose OK only
	 * dismisses. Any other status, including an empty one, gives a green message whose OK also
	 * finishes the activity. The three language branches build the same string, so the language
	 * only decides whether msg is filled at all.
	 */
	public void beznal_dialog(String cmd){
		String msg="";
		String b_yes="OK";
		String info=MainActivity.get_xml(cmd,"info");
		String status=MainActivity.get_xml(cmd,"status");
		boolean ok=true;
		if(status.indexOf("error")!=-1) ok=false;
		if (ok){
			if (MainActivity.my_lang==0) {
				msg="<font color='#1d7732'>"+info+"</font>";
			}
			if (MainActivity.my_lang==1) {
				msg="<font color='#1d7732'>"+info+"</font>";
			}
			if (MainActivity.my_lang==2) {
				msg="<font color='#1d7732'>"+info+"</font>";
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(activity_beznal.this).create();
			try{
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}
			alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
			alertDialog.setButton(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Closing the screen on success returns the user to the activity below, with
					// my_personal already set by main_handler.
					finish();
					return;
				}
			});
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			try{
				TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				messageText.setTextSize(MainActivity.alert_size);
				Button btn_yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn_yes.setTextSize(MainActivity.alert_size);
				Button btn_no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				btn_no.setTextSize(MainActivity.alert_size);
			} catch (Exception e) {
			}
		} else {
			if (MainActivity.my_lang==0) {
				msg="<font color='#A32222'>"+info+"</font>";
			}
			if (MainActivity.my_lang==1) {
				msg="<font color='#A32222'>"+info+"</font>";
			}
			if (MainActivity.my_lang==2) {
				msg="<font color='#A32222'>"+info+"</font>";
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(activity_beznal.this).create();
			try{
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}
			alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
			alertDialog.setButton(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					return;
				}
			});
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			try{
				TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				messageText.setTextSize(MainActivity.alert_size);
				Button btn_yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn_yes.setTextSize(MainActivity.alert_size);
				Button btn_no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				btn_no.setTextSize(MainActivity.alert_size);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Must run after onCreate has bound the views, or the static fields are null and setText
	 * throws. For a my_lang value other than 0, 1 or 2 the texts from the layout stay in place.
	 */
	public static void load_lang(){
		if (MainActivity.my_lang==0){
			beznal_title.setText("Безнал-Авторизация");
			beznal_mobil.setHint("Номер");
			beznal_password.setHint("Пароль");
			beznal_ok.setText("ОК");
			beznal_exit.setText("Назад");
		}
		if (MainActivity.my_lang==1){
			beznal_title.setText("Безнал-Авторизація");
			beznal_mobil.setHint("Номер");
			beznal_password.setHint("Пароль");
			beznal_ok.setText("ОК");
			beznal_exit.setText("Назад");
		}
		if (MainActivity.my_lang==2){
			beznal_title.setText("Authorization");
			beznal_mobil.setHint("Number");
			beznal_password.setHint("Password");
			beznal_ok.setText("OK");
			beznal_exit.setText("Back");
		}
	}
	/**
	 * Builds a separate GradientDrawable for each view so that no two views share one background
	 * instance. Color.parseColor throws on a malformed theme string, and onCreate's catch then
	 * skips the rest of the styling.
	 */
	public void load_theme() {
		GradientDrawable background_gd = new GradientDrawable();
		background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		
		// setBackground exists from API 16; the check is strictly greater, so API 16 itself still
		// takes the older setBackgroundDrawable path, which works there as well.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			activity_beznal.setBackground(background_gd);
		} else {
			activity_beznal.setBackgroundDrawable(background_gd);
		}
		
		beznal_title.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
		beznal_prefix.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
		
		GradientDrawable beznal_exit_gd = new GradientDrawable();
		GradientDrawable beznal_center_gd = new GradientDrawable();
		GradientDrawable beznal_ok_gd = new GradientDrawable();
		GradientDrawable beznal_mobil_gd = new GradientDrawable();
		GradientDrawable beznal_password_gd = new GradientDrawable();
		GradientDrawable b_back_gd = new GradientDrawable();
		GradientDrawable b_ok_gd = new GradientDrawable();
		
		// b_back and b_ok get the page background color and no corner radius, so they blend into
		// the screen as plain icon or text buttons.
		b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		
		beznal_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
		beznal_center_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		beznal_ok_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
		beznal_mobil_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
		beznal_password_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
		
		beznal_exit_gd.setCornerRadius(MainActivity.theme_radius);
		beznal_center_gd.setCornerRadius(MainActivity.theme_radius);
		beznal_ok_gd.setCornerRadius(MainActivity.theme_radius);
		beznal_mobil_gd.setCornerRadius(MainActivity.theme_radius);
		beznal_password_gd.setCornerRadius(MainActivity.theme_radius);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			beznal_exit.setBackground(beznal_exit_gd);
			beznal_center.setBackground(beznal_center_gd);
			beznal_ok.setBackground(beznal_ok_gd);
			beznal_mobil.setBackground(beznal_mobil_gd);
			beznal_password.setBackground(beznal_password_gd);
			b_ok.setBackground(b_ok_gd);
			b_back.setBackground(b_back_gd);
		} else {
			beznal_exit.setBackgroundDrawable(beznal_exit_gd);
			beznal_center.setBackgroundDrawable(beznal_center_gd);
			beznal_ok.setBackgroundDrawable(beznal_ok_gd);
			beznal_mobil.setBackgroundDrawable(beznal_mobil_gd);
			beznal_password.setBackgroundDrawable(beznal_password_gd);
			b_ok.setBackgroundDrawable(b_ok_gd);
			b_back.setBackgroundDrawable(b_back_gd);
		}
		
		beznal_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
		beznal_exit.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
		beznal_center.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
		beznal_center.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
		beznal_ok.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
		beznal_ok.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
		beznal_mobil.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		beznal_mobil.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		beznal_password.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		beznal_password.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		
		Drawable img_back = getApplicationContext().getResources().getDrawable( R.drawable.img_back2);
		// MULTIPLY tints the icon: white pixels take the theme icon color, while dark and
		// transparent pixels stay as they are.
		img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
		b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the layout is first inflated in
		// portrait.
		if(MainActivity.my_portrait){
			try{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) {
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beznal);
		// Keeps the screen on while this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		activity_beznal = (RelativeLayout)findViewById(R.id.activity_beznal);
		
		beznal_title = (TextView)findViewById(R.id.beznal_title);
		beznal_prefix = (TextView)findViewById(R.id.beznal_prefix);
		
		beznal_mobil = (EditText)findViewById(R.id.beznal_mobil);
		beznal_password = (EditText)findViewById(R.id.beznal_password);
		
		beznal_exit = (Button)findViewById(R.id.beznal_exit);
		beznal_center = (Button)findViewById(R.id.beznal_center);
		beznal_ok = (Button)findViewById(R.id.beznal_ok);
		b_ok = (Button)findViewById(R.id.b_ok);
		b_back = (Button)findViewById(R.id.b_back);
		
		// INVISIBLE hides b_ok but keeps its space in the layout, so the other views stay in
		// place.
		b_ok.setVisibility(View.INVISIBLE);
		
		// Both calls share one try, so if load_lang throws, load_theme never runs and the screen
		// keeps its layout colors.
		try{
			load_lang();
			load_theme();
		} catch (Exception e) {
		}
		
		beznal_mobil.requestFocus();
		
		// A number stored from an earlier session is filled in, and focus moves to the password
		// field so the user only types the password.
		if(MainActivity.my_mobil.length()>0){
			beznal_mobil.setText(MainActivity.my_mobil);
			beznal_password.requestFocus();
		}
		try{
			if(MainActivity.client_keyboard){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		} catch (Exception e) {
		}
		// msg.obj must be non-null. my_personal is overwritten from every matching reply before
		// the dialog is shown, even when the status reports an error.
		main_handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String cmd = msg.obj.toString();
				if (cmd.indexOf("beznal_android_client")!=-1) {
					MainActivity.my_personal= MainActivity.get_xml(cmd,"personal");  
					try{
						beznal_dialog(cmd);
					} catch (Exception e) {
					}
				}
			}
		};
	}
	/**
	 * Checks only that the number field holds exactly 10 characters, e.g. "0501234567", and that
	 * the password is not empty. The warnings are shown through MainActivity.show_message.
	 */
	public void beznal_ok_click(View v){
		if (beznal_mobil.getText().length()!=10) {
			if (MainActivity.my_lang==0) {
				MainActivity.show_message("Введите номер 10 цифр");
				return;
			}
			if (MainActivity.my_lang==1) {
				MainActivity.show_message("Введіть номер 10 цифр");
				return;
			}
			if (MainActivity.my_lang==2) {
				MainActivity.show_message("Enter the number of 10 digits");
				return;
			}
		}
		if (beznal_password.getText().length()==0) {
			if (MainActivity.my_lang==0) {
				MainActivity.show_message("Введите пароль");
				return;
			}
			if (MainActivity.my_lang==1) {
				MainActivity.show_message("Введіть пароль");
				return;
			}
			if (MainActivity.my_lang==2) {
				MainActivity.show_message("Enter the password");
				return;
			}
		}
		// The fields are joined into a pipe-prefixed, tag-delimited command. The city is taken
		// from MainActivity.b_city_list's current text, and my_id is sent as imei. The reply is
		// matched in main_handler by the same beznal_android_client prefix.
		MainActivity.send_cmd("beznal_android_client|<city>"+MainActivity.b_city_list.getText().toString()+"</city><mobil>"+beznal_mobil.getText().toString()+"</mobil><password>"+beznal_password.getText().toString()+"</password><imei>"+MainActivity.my_id+"</imei>");
		// The sent notice appears at once, before any reply; the outcome arrives later through
		// main_handler and beznal_dialog.
		if (MainActivity.my_lang==0) {
			MainActivity.show_message("Запрос отправлен");
		}
		if (MainActivity.my_lang==1) {
			MainActivity.show_message("Запит відправлено");
		}
		if (MainActivity.my_lang==2) {
			MainActivity.show_message("Request has been sent");
		}
	}
	/**
	 * Leaves the screen without sending anything and without changing my_personal.
	 */
	public void beznal_exit_click(View v){
		finish();
	}
	/**
	 * Hides the soft keyboard for whichever input has focus before finishing, so it does not stay
	 * open over the previous screen. Each attempt has its own try, so a failure on one field does
	 * not stop the other or the finish().
	 */
	public void b_back_click(View v){
		try{
			if (beznal_password.isFocused()) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(beznal_password.getWindowToken(),0);
			}
		} catch (Exception e) {
		}
		try{
			if (beznal_mobil.isFocused()) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(beznal_mobil.getWindowToken(),0);
			}
		} catch (Exception e) {
		}
		finish();
	}
}
