/*
 * Runs the client's sign-in screen. The user enters a 10-digit number and a name, asks the server
 * for an SMS code, then sends that code back to confirm it. Button handlers build command strings
 * (a keyword, a pipe, then tagged fields) and pass them to MainActivity.send_cmd. Replies arrive
 * later as Message objects on main_handler, whose handleMessage changes the screen according to
 * the keywords it finds in them. Views and the handler sit in static fields, and progress through
 * the steps is kept in MainActivity's s_entry_* fields: the handler writes them and onResume reads
 * them back.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import java.util.Timer;

public class EntrySMS extends Activity
{
/**
 * Filled by onCreate with the views of the most recently created screen. They stay null until
 * onCreate runs, so static callers such as load_lang must not run earlier.
 */
public static RelativeLayout activity_entry_sms;
public static TextView title_entry,e_prefix,l_sms_info;
public static EditText e_mobil,e_fio,e_sms;
public static Button b_exit,b_center,b_next,b_repeat;
/**
 * Created in onCreate. handleMessage calls toString on msg.obj, so every message posted here must
 * carry a non-null obj holding the server reply text.
 */
public static Handler main_handler;
public static Message main_message;
/**
 * Set true in onStart and onResume and false in onStop. Because it is public static, other classes
 * can read whether this screen is currently started.
 */
public static boolean active=false;
public static Timer myTimer;
public void onStart() 
	{
	super.onStart();
    active=true;
	}
public void onStop() 
	{
    super.onStop();
    active=false;
	}
/**
 * The stored number is applied first. When s_entry_open is set and the screen is new (code field
 * still hidden), the number saved in the handler overrides it, and the screen reopens at the
 * code-entry step with the number locked. A screen already at that step keeps what is typed.
 */
protected void onResume()
	{
	super.onResume();
	active=true;
	// Only a stored number of exactly 10 characters is shown, the same length b_next_click
	// requires before requesting an SMS.
	if(MainActivity.my_mobil.length()==10) e_mobil.setText(MainActivity.my_mobil);
	// s_entry_open is set by main_handler when the server reports that an SMS was sent, so only a
	// screen that had reached the code step gets rebuilt here.
	if(MainActivity.s_entry_open&&e_sms.getVisibility()!=View.VISIBLE)
			{
			e_mobil.setText(MainActivity.s_entry_mobil);
			e_fio.setText(MainActivity.s_entry_fio);
			e_sms.setText(MainActivity.s_entry_sms);
			// Locking the field keeps the number sent with the code equal to the number the SMS
			// request used.
			e_mobil.setEnabled(false);
			e_sms.setVisibility(View.VISIBLE);
			l_sms_info.setVisibility(View.VISIBLE);
			b_repeat.setVisibility(View.VISIBLE);
			e_sms.requestFocus();
			// The count lock is set when the server reports the SMS send limit. In that case the
			// repeat button comes back as the callback offer, with the highlight colors, instead
			// of a resend.
			if(MainActivity.s_entry_sms_count_lock)
				{
				if(MainActivity.my_lang==0) b_repeat.setText("Перезвонить Вам?");
				if(MainActivity.my_lang==1) b_repeat.setText("Передзвонити Вам?");
				if(MainActivity.my_lang==2) b_repeat.setText("Callback?");
				set_repeat_theme();
				}
			}
	}	
/**
 * Writes titles, hints and button labels for my_lang 0, 1 or 2. Any other value leaves the texts
 * the layout already has. Every view it touches comes from the static fields, so it must run after
 * onCreate's findViewById calls.
 */
public static void load_lang()
	{
	if(MainActivity.my_lang==0)
		{
		title_entry.setText("Авторизация");
		e_mobil.setHint("Номер");
		e_fio.setHint("Имя");
		l_sms_info.setText("Введите код из SMS");
		e_sms.setHint("SMS код");
		b_repeat.setText("Повторить SMS");
		b_next.setText("Далее");
		b_exit.setText("Выход");
		}
	if(MainActivity.my_lang==1)
		{
		title_entry.setText("Авторизація");
		e_mobil.setHint("Номер");
		e_fio.setHint("Ім'я");
		l_sms_info.setText("Введіть код із SMS");
		e_sms.setHint("SMS код");
		b_repeat.setText("Повторити SMS");
		b_next.setText("Далі");
		b_exit.setText("Вихід");
		}
	if(MainActivity.my_lang==2)
		{
		title_entry.setText("Authorization");
		e_mobil.setHint("Number");
		e_fio.setHint("Name");
		l_sms_info.setText("Enter the code from SMS");
		e_sms.setHint("SMS code");
		b_repeat.setText("Repeat SMS");
		b_next.setText("Next");
		b_exit.setText("Exit");
		}
	}
public void load_theme()
	{
	// Each view gets its own GradientDrawable, holding a theme color and MainActivity.theme_radius
	// corners. Color.parseColor throws IllegalArgumentException on a malformed string, so every
	// theme_* value used here must be a valid color string, and nothing here catches that
	// exception.
	GradientDrawable background_gd = new GradientDrawable();
	background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
	// setBackground exists from API 16. The test is strictly greater than JELLY_BEAN, so API 16
	// itself takes the older setBackgroundDrawable path, which still exists there.
	if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN) activity_entry_sms.setBackground(background_gd);
							  else activity_entry_sms.setBackgroundDrawable(background_gd);
	title_entry.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));	
	e_prefix.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
	l_sms_info.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));	
	GradientDrawable b_exit_gd = new GradientDrawable();
	GradientDrawable b_center_gd = new GradientDrawable();
	GradientDrawable b_next_gd = new GradientDrawable();
	GradientDrawable b_repeat_gd = new GradientDrawable();
	GradientDrawable e_mobil_gd = new GradientDrawable();
	GradientDrawable e_fio_gd = new GradientDrawable();
	GradientDrawable e_sms_gd = new GradientDrawable();
	b_exit_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
	// b_center is filled with the page background color, so its box blends into the page while its
	// text keeps the back-button font color.
	b_center_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
	b_next_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
	b_repeat_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
	e_mobil_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
	e_fio_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
	e_sms_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
	b_exit_gd.setCornerRadius(MainActivity.theme_radius);
	b_center_gd.setCornerRadius(MainActivity.theme_radius);
	b_next_gd.setCornerRadius(MainActivity.theme_radius);
	b_repeat_gd.setCornerRadius(MainActivity.theme_radius);	
	e_mobil_gd.setCornerRadius(MainActivity.theme_radius);
	e_fio_gd.setCornerRadius(MainActivity.theme_radius);	
	e_sms_gd.setCornerRadius(MainActivity.theme_radius);	
	if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
		b_exit.setBackground(b_exit_gd);		
		b_center.setBackground(b_center_gd);
		b_next.setBackground(b_next_gd);
		b_repeat.setBackground(b_repeat_gd);
		e_mobil.setBackground(e_mobil_gd);	
		e_fio.setBackground(e_fio_gd);
		e_sms.setBackground(e_sms_gd);
		}
		else
		{
		b_exit.setBackgroundDrawable(b_exit_gd);		
		b_center.setBackgroundDrawable(b_center_gd);
		b_next.setBackgroundDrawable(b_next_gd);
		b_repeat.setBackgroundDrawable(b_repeat_gd);
		e_mobil.setBackgroundDrawable(e_mobil_gd);	
		e_fio.setBackgroundDrawable(e_fio_gd);
		e_sms.setBackgroundDrawable(e_sms_gd);
		}
	b_exit.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));	
	b_exit.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));	
	b_center.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
	b_center.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
	b_next.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));	
	b_next.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));	
	b_repeat.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
	b_repeat.setHintTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
	e_mobil.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));	
	e_mobil.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));	
	e_fio.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
	e_fio.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
	e_sms.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
	e_sms.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));	
	}
/**
 * Recolors only b_repeat, using the zakaz_yes theme colors, to mark it as the callback offer. It
 * is called wherever the button's label switches to the callback question. Within this class, only
 * load_theme, which runs from onCreate, sets the ordinary colors again.
 */
public void set_repeat_theme()
	{
	GradientDrawable b_repeat_gd = new GradientDrawable();
	b_repeat_gd.setColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_background_color));
	b_repeat_gd.setCornerRadius(MainActivity.theme_radius);
	if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN) b_repeat.setBackground(b_repeat_gd);
							  else 			b_repeat.setBackgroundDrawable(b_repeat_gd);
	b_repeat.setTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));	
	b_repeat.setHintTextColor(Color.parseColor(MainActivity.theme_button_zakaz_yes_font_color));	
	}	
@Override
protected void onCreate(Bundle savedInstanceState)
	{
	// The orientation request is made only when MainActivity.my_portrait is set, and any exception
	// it raises is ignored.
	if(MainActivity.my_portrait) try {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);} catch (Exception e){}
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_entry_sms);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	activity_entry_sms = (RelativeLayout) findViewById(R.id.activity_entry_sms);
	title_entry = (TextView) findViewById(R.id.title_entry);
	e_prefix = (TextView) findViewById(R.id.e_prefix);
	e_mobil = (EditText) findViewById(R.id.e_mobil);
	e_fio = (EditText) findViewById(R.id.e_fio);
	l_sms_info = (TextView) findViewById(R.id.l_sms_info);
	e_sms = (EditText) findViewById(R.id.e_sms);
	b_exit = (Button) findViewById(R.id.b_exit);
	b_center = (Button) findViewById(R.id.b_center);
	b_next = (Button) findViewById(R.id.b_next);
	b_repeat = (Button) findViewById(R.id.b_repeat);
	// The screen starts at the number step: the code field, its label and the repeat button stay
	// hidden until the server reports an SMS was sent. onResume reads e_sms's visibility to tell
	// which step the screen is in.
	e_sms.setVisibility(View.GONE);	
	l_sms_info.setVisibility(View.GONE);
	b_repeat.setVisibility(View.GONE);	
	// Both calls write through the static view fields, so they must come after every findViewById
	// above.
	load_lang();
	load_theme();
	e_mobil.requestFocus();
	// The soft keyboard is requested on open only when MainActivity.client_keyboard is set.
	// Failures are ignored.
	try {if(MainActivity.client_keyboard) 
			{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		} catch (Exception e){}
	// A Handler made with no Looper binds to the thread running onCreate, which is the main
	// thread, so handleMessage can change views directly.
	main_handler = new Handler() 
		{
		public void handleMessage(Message msg) 
			{
			// Each branch matches with indexOf, not equality, so any reply that contains a keyword
			// triggers its block. The blocks are independent ifs, so one string containing several
			// keywords would run each matching block in order.
			String cmd=msg.obj.toString();
			if(cmd.indexOf("entry_android_sms")!=-1)
				{
				// The typed number, name and code are copied into MainActivity before the code
				// step is revealed, so that onResume can rebuild this step if the screen is
				// created again.
				MainActivity.s_entry_open=true;
				MainActivity.s_entry_mobil=e_mobil.getText().toString();
				MainActivity.s_entry_sms=e_sms.getText().toString();
				MainActivity.s_entry_fio=e_fio.getText().toString();
				MainActivity.show_message(MainActivity.get_xml(cmd,"info"));
				e_sms.setVisibility(View.VISIBLE);	
				l_sms_info.setVisibility(View.VISIBLE);
				b_repeat.setVisibility(View.VISIBLE);	
				e_mobil.setEnabled(false);
				// Focus moves to the code field. With client_keyboard set, the keyboard is also
				// shown for it explicitly through InputMethodManager.
				e_sms.requestFocusFromTouch();
				try {if(MainActivity.client_keyboard) 
						{
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		
						InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
						imm.showSoftInput(e_sms,InputMethodManager.SHOW_IMPLICIT);		
						}
					} catch (Exception e){}
				if(MainActivity.my_lang==0) b_next.setText("Далее");
				if(MainActivity.my_lang==1) b_next.setText("Далі");
				if(MainActivity.my_lang==2) b_next.setText("Next");
				}
			// Registration and completion replies are handled the same way. The title shows the
			// reply's info text as HTML, every input and the repeat button are hidden, and b_next
			// is relabelled Start.
			if(cmd.indexOf("entry_android_registration")!=-1)
				{			
				title_entry.setText(Html.fromHtml(MainActivity.get_xml(cmd,"info")));//Сообщение
				e_prefix.setVisibility(View.GONE);
				e_mobil.setVisibility(View.GONE);
				e_fio.setVisibility(View.GONE);
				l_sms_info.setVisibility(View.GONE);
				e_sms.setVisibility(View.GONE);	
				b_repeat.setVisibility(View.GONE);	
				if(MainActivity.my_lang==0) b_next.setText("Старт");
				if(MainActivity.my_lang==1) b_next.setText("Старт");
				if(MainActivity.my_lang==2) b_next.setText("Start");
				}				
			if(cmd.indexOf("entry_android_complete")!=-1)
				{			
				title_entry.setText(Html.fromHtml(MainActivity.get_xml(cmd,"info")));//Сообщение
				e_prefix.setVisibility(View.GONE);
				e_mobil.setVisibility(View.GONE);
				e_fio.setVisibility(View.GONE);
				l_sms_info.setVisibility(View.GONE);
				e_sms.setVisibility(View.GONE);	
				b_repeat.setVisibility(View.GONE);	
				if(MainActivity.my_lang==0) b_next.setText("Старт");
				if(MainActivity.my_lang==1) b_next.setText("Старт");
				if(MainActivity.my_lang==2) b_next.setText("Start");
				}
			if(cmd.indexOf("entry_android_error_pass")!=-1)
				{				
				MainActivity.show_message(MainActivity.get_xml(cmd,"info"));//Ошибка  кода в СМС
				}
			if(cmd.indexOf("entry_android_limit_pass")!=-1)
				{				
				MainActivity.show_message(MainActivity.get_xml(cmd,"info"));//превышен лимит ввода СМС
				// This reply sets s_entry_sms_next_lock. onResume and b_repeat_click check only
				// s_entry_sms_count_lock, so the callback label chosen below lasts only while this
				// screen instance lives.
				MainActivity.s_entry_sms_next_lock=true;
				l_sms_info.setVisibility(View.VISIBLE);
				e_sms.setVisibility(View.VISIBLE);
				b_repeat.setVisibility(View.VISIBLE);
				if(MainActivity.my_lang==0) b_repeat.setText("Перезвонить Вам?");
				if(MainActivity.my_lang==1) b_repeat.setText("Передзвонити Вам?");
				if(MainActivity.my_lang==2) b_repeat.setText("Callback?");
				set_repeat_theme();
				}
			if(cmd.indexOf("entry_android_limit_sms")!=-1)
				{				
				MainActivity.show_message(MainActivity.get_xml(cmd,"info"));//превышен лимит отправки СМС
				// s_entry_sms_count_lock is the flag onResume and b_repeat_click check, so after
				// this reply a new SMS is no longer offered, only a callback.
				MainActivity.s_entry_sms_count_lock=true;
				l_sms_info.setVisibility(View.VISIBLE);
				e_sms.setVisibility(View.VISIBLE);
				b_repeat.setVisibility(View.VISIBLE);
				if(MainActivity.my_lang==0) b_repeat.setText("Перезвонить Вам?");
				if(MainActivity.my_lang==1) b_repeat.setText("Передзвонити Вам?");
				if(MainActivity.my_lang==2) b_repeat.setText("Callback?");
				set_repeat_theme();
				}
			}
		};
	}
@Override
public void onBackPressed()
	{
	// Back does not return to an earlier screen; it asks whether to close the whole app. With
	// my_lang outside 0..2, the message and both labels stay empty strings.
	String msg="";String b_yes="";String b_no="";
	if(MainActivity.my_lang==0) {msg="<font color='#A32222'>Закрыть приложение?</font>";b_yes="Да";b_no="Нет";};
	if(MainActivity.my_lang==1) {msg="<font color='#A32222'>Закрити додаток?</font>";b_yes="Так";b_no="Ні";}
	if(MainActivity.my_lang==2) {msg="<font color='#A32222'>To close the application?</font>";b_yes="Yes";b_no="No";}
	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	try {alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e){}
	alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
	// setButton2 places "yes" in the BUTTON_NEGATIVE slot and setButton places "no" in
	// BUTTON_POSITIVE. Their on-screen order therefore follows the platform's ordering of those
	// two slots.
	alertDialog.setButton2(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog,int which)
			{			
			// Yes stops MyService, sends the task to the back, finishes the activity and ends the
			// process with System.exit(0).
			stopService(new Intent(getApplicationContext(), MyService.class));
			moveTaskToBack(true);
			finish();
			System.exit(0);
			dialog.cancel();
			}
		});
	alertDialog.setButton(Html.fromHtml(b_no),new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog,int which) 
			{
			dialog.cancel();
			}
		});
	alertDialog.show();
	// The message view and buttons can be looked up only after show(). A missing view throws
	// inside the try, and the dialog then keeps its default text layout.
	alertDialog.setCanceledOnTouchOutside(false);
	try {TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		 messageText.setGravity(Gravity.CENTER);
		 messageText.setTextSize(MainActivity.alert_size);
		 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(MainActivity.alert_size);
		 alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(MainActivity.alert_size);	 
		} catch (Exception e){}
	}
/**
 * Saves MainActivity.my_mobil, not the field on screen, under the key "mobil", so callers must
 * update my_mobil first. Any exception is swallowed, so a failed save goes unreported.
 */
public void save_mobil()
	{
	try {
		// commit writes synchronously, and its result is not checked.
		SharedPreferences settings = getSharedPreferences("My_Setting_File",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mobil",MainActivity.my_mobil);//Сохр номер
		editor.commit();
		} catch (Exception e){}	
	}
/**
 * Has three paths. With client_entry_sms or client_manual_autologin set, it confirms the code when
 * the code field is visible and requests an SMS when it is not. With neither flag set, it sends
 * the registration command and closes the screen.
 */
public void b_next_click(View v)
	{
	if(MainActivity.client_entry_sms||MainActivity.client_manual_autologin)//Подтверждение
		{
		if(e_sms.getVisibility()==View.VISIBLE)
			{
			// Codes shorter than 4 characters are rejected. For example, "123" shows the prompt
			// and returns without sending.
			if(e_sms.getText().length()<4)
				{
				if(MainActivity.my_lang==0) {MainActivity.show_message("Введите SMS код");return;}
				if(MainActivity.my_lang==1) {MainActivity.show_message("Введіть SMS код");return;}
				if(MainActivity.my_lang==2) {MainActivity.show_message("Enter the SMS code");return;}
				}
			// Field values are concatenated exactly as typed. For example, a number starting 050
			// and the code 1234 give
			// "entry_android_client|<city>…</city><mobil>050…</mobil><sms>1234</sms><imei>…</imei><fio>…</fio>".
			String cmd="entry_android_client|"; //отпр
			cmd+="<city>"+MainActivity.b_city_list.getText().toString()+"</city>";
			cmd+="<mobil>"+e_mobil.getText().toString()+"</mobil>";
			cmd+="<sms>"+e_sms.getText().toString()+"</sms>";
			cmd+="<imei>"+MainActivity.my_id+"</imei>";
			cmd+="<fio>"+e_fio.getText().toString()+"</fio>";			
			try{
				// The number is saved before sending, so on a later launch onResume can prefill it
				// from MainActivity.my_mobil.
				MainActivity.my_mobil=e_mobil.getText().toString();
				save_mobil();//Сохр номер
				} catch (Exception e){}
			MainActivity.send_cmd(cmd);//отправить на сервер
			if(MainActivity.my_lang==0) {MainActivity.show_message("Запрос отправлен");;}
			if(MainActivity.my_lang==1) {MainActivity.show_message("Запит відправлено");}
			if(MainActivity.my_lang==2) {MainActivity.show_message("Request has been sent");}			
			}
		else
			{
			// The length is counted in characters, so exactly 10 are needed. For example, 9
			// characters shows the prompt and returns.
			if(e_mobil.getText().length()!=10)
				{
				if(MainActivity.my_lang==0) {MainActivity.show_message("Введите номер 10 цифр");return;}
				if(MainActivity.my_lang==1) {MainActivity.show_message("Введіть номер 10 цифр");return;}
				if(MainActivity.my_lang==2) {MainActivity.show_message("Enter the number of 10 digits");return;}
				}
			// Each indexOf(...)==0 test is a starts-with check against one of 13 listed
			// three-character prefixes. For example, "0671234567" passes and "0441234567" falls to
			// the error branch.
			if(	e_mobil.getText().toString().indexOf("050")==0||
				e_mobil.getText().toString().indexOf("066")==0||
				e_mobil.getText().toString().indexOf("099")==0||
				e_mobil.getText().toString().indexOf("095")==0||
				e_mobil.getText().toString().indexOf("067")==0||
				e_mobil.getText().toString().indexOf("068")==0||
				e_mobil.getText().toString().indexOf("096")==0||
				e_mobil.getText().toString().indexOf("097")==0||
				e_mobil.getText().toString().indexOf("098")==0||
				e_mobil.getText().toString().indexOf("063")==0||	
				e_mobil.getText().toString().indexOf("093")==0||
				e_mobil.getText().toString().indexOf("073")==0||
				e_mobil.getText().toString().indexOf("091")==0)
				{
				// On this step the code field is hidden, but its current text is still sent inside
				// the sms tag.
				String cmd="entry_android_sms|"; //отпр
				cmd+="<city>"+MainActivity.b_city_list.getText().toString()+"</city>";
				cmd+="<mobil>"+e_mobil.getText().toString()+"</mobil>";
				cmd+="<sms>"+e_sms.getText().toString()+"</sms>";
				cmd+="<imei>"+MainActivity.my_id+"</imei>";
				cmd+="<fio>"+e_fio.getText().toString()+"</fio>";
				MainActivity.send_cmd(cmd);//отправить на сервер
				try{
					MainActivity.my_mobil=e_mobil.getText().toString();
					save_mobil();//Сохр номер
					} catch (Exception e){}
				if(MainActivity.my_lang==0) {MainActivity.show_message("Запрос отправлен");;}
				if(MainActivity.my_lang==1) {MainActivity.show_message("Запит відправлено");}
				if(MainActivity.my_lang==2) {MainActivity.show_message("Request has been sent");}
				}	
			else 
				{
				// An else-if chain, so at most one message is shown. When the prefix does not
				// match, nothing is sent or saved.
				if(MainActivity.my_lang==0) MainActivity.show_message("Ошибка номера. Мобильный оператор не определен.");
				else if(MainActivity.my_lang==1) MainActivity.show_message("Помилка номера. Мобільний оператор не визначений.");
				else if(MainActivity.my_lang==2) MainActivity.show_message("Error number. The mobile operator is not defined.");
				}
			}
		}
	else//Регистрация
		{			
		// This path sends MainActivity's stored values, not the fields on screen, and then closes
		// the screen whatever the outcome of the send.
		MainActivity.send_cmd("sys_client_android_entry|"+
					"<my_imei>"		+MainActivity.my_id+"</my_imei>"+
					"<my_mobil>"	+MainActivity.my_mobil+"</my_mobil>"+
					"<my_version>"	+MainActivity.my_version+"</my_version>"+
					"<my_login>"	+MainActivity.my_login+"</my_login>"+
					"<my_pass>"		+MainActivity.my_pass+"</my_pass>"+
					"<my_device>"	+MainActivity.my_device+"</my_device>"+
					"<my_server>"	+MainActivity.my_server+"</my_server>"+
					"<my_lang>"		+Integer.toString(MainActivity.my_lang)+"</my_lang>");
		finish();
		}
	}
public void b_repeat_click(View v)
	{	
	String msg="";String b_yes="";String b_no="";
	// As in b_next_click, SMS mode or manual autologin resends the SMS or offers the callback.
	// Otherwise this button sends the registration request and closes the screen.
	if(!MainActivity.client_entry_sms&&!MainActivity.client_manual_autologin)//Регистрация
		{
		MainActivity.send_cmd("sys_client_android_entry|"+
					"<my_imei>"		+MainActivity.my_id+"</my_imei>"+
					"<my_mobil>"	+MainActivity.my_mobil+"</my_mobil>"+
					"<my_version>"	+MainActivity.my_version+"</my_version>"+
					"<my_login>"	+MainActivity.my_login+"</my_login>"+
					"<my_pass>"		+MainActivity.my_pass+"</my_pass>"+
					"<my_device>"	+MainActivity.my_device+"</my_device>"+
					"<my_server>"	+MainActivity.my_server+"</my_server>"+
					"<my_lang>"		+Integer.toString(MainActivity.my_lang)+"</my_lang>");
		finish();
		}
	else 
		{
		// The button's own label picks the action. If it starts with any of the three callback
		// questions, in any language, the tap opens the callback dialog; otherwise it resends or
		// switches the label. The label is changed by the limit replies, by onResume and by the
		// count-lock branch below.
		if(	b_repeat.getText().toString().indexOf("Перезвонить Вам?")!=0&&//OK callback или повтор sms
			b_repeat.getText().toString().indexOf("Передзвонити Вам?")!=0&&
			b_repeat.getText().toString().indexOf("Callback?")!=0) 
			{
			// With the count lock set, the first tap only turns the button into the callback
			// offer. The next tap then reaches the dialog below.
			if(MainActivity.s_entry_sms_count_lock)
				{
				if(MainActivity.my_lang==0) b_repeat.setText("Перезвонить Вам?");
				if(MainActivity.my_lang==1) b_repeat.setText("Передзвонити Вам?");
				if(MainActivity.my_lang==2) b_repeat.setText("Callback?");
				set_repeat_theme();
				}
			else
				{			
				String cmd="entry_android_sms|"; //отпр
				cmd+="<city>"+MainActivity.b_city_list.getText().toString()+"</city>";
				cmd+="<mobil>"+e_mobil.getText().toString()+"</mobil>";
				cmd+="<sms>"+e_sms.getText().toString()+"</sms>";
				cmd+="<imei>"+MainActivity.my_id+"</imei>";
				cmd+="<fio>"+e_fio.getText().toString()+"</fio>";
				MainActivity.send_cmd(cmd);//отправить на сервер
				if(MainActivity.my_lang==0) {MainActivity.show_message("Запрос отправлен");}
				if(MainActivity.my_lang==1) {MainActivity.show_message("Запит відправлено");}
				if(MainActivity.my_lang==2) {MainActivity.show_message("Request has been sent");}
				}
			}
		else
			{
			if(MainActivity.my_lang==0) {msg="<font color='#A32222'>Перезвонить Вам?</font>";b_yes="Да";b_no="Нет";};
			if(MainActivity.my_lang==1) {msg="<font color='#A32222'>Передзвонити Вам?</font>";b_yes="Так";b_no="Ні";}
			if(MainActivity.my_lang==2) {msg="<font color='#A32222'>Callback?</font>";b_yes="Yes";b_no="No";}
			// Built the same way as the quit dialog: "yes" in the BUTTON_NEGATIVE slot and "no" in
			// BUTTON_POSITIVE, with sizes applied after show().
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			try {alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e){}
			alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
			alertDialog.setButton2(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialog,int which)
					{			
					// The callback request carries the same fields as the SMS request. They are
					// read when Yes is tapped, not when the dialog opens.
					String cmd="entry_android_callback|"; //отпр
					cmd+="<city>"+MainActivity.b_city_list.getText().toString()+"</city>";
					cmd+="<mobil>"+e_mobil.getText().toString()+"</mobil>";
					cmd+="<sms>"+e_sms.getText().toString()+"</sms>";
					cmd+="<imei>"+MainActivity.my_id+"</imei>";
					cmd+="<fio>"+e_fio.getText().toString()+"</fio>";
					MainActivity.send_cmd(cmd);//отправить на сервер
					if(MainActivity.my_lang==0) {MainActivity.show_message("Запрос отправлен");}
					if(MainActivity.my_lang==1) {MainActivity.show_message("Запит відправлено");}
					if(MainActivity.my_lang==2) {MainActivity.show_message("Request has been sent");}
					dialog.cancel();
					}
				});
			alertDialog.setButton(Html.fromHtml(b_no),new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialog,int which) 
					{
					dialog.cancel();
					}
				});
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			try {TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
				 messageText.setGravity(Gravity.CENTER);
				 messageText.setTextSize(MainActivity.alert_size);
				 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(MainActivity.alert_size);
				 alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(MainActivity.alert_size);	 
				} catch (Exception e){}
			}
		}		
	}	
/**
 * With manual autologin, it clears that flag and closes only this screen. Outside SMS mode it just
 * closes. In SMS mode it asks, as onBackPressed does, whether to quit the whole app.
 */
public void b_exit_click(View v)
	{	
	if(MainActivity.client_manual_autologin)
		{
		// Clearing the flag makes b_next_click and b_repeat_click follow client_entry_sms alone
		// the next time they run.
		MainActivity.client_manual_autologin=false;
		finish();
		}
	else	
		{
		if(!MainActivity.client_entry_sms) finish();
		else	
			{
			String msg="";String b_yes="";String b_no="";
			if(MainActivity.my_lang==0) {msg="<font color='#A32222'>Закрыть приложение?</font>";b_yes="Да";b_no="Нет";};
			if(MainActivity.my_lang==1) {msg="<font color='#A32222'>Закрити додаток?</font>";b_yes="Так";b_no="Ні";}
			if(MainActivity.my_lang==2) {msg="<font color='#A32222'>To close the application?</font>";b_yes="Yes";b_no="No";}
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			try {alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);} catch (Exception e){}
			alertDialog.setMessage(Html.fromHtml("<br>"+msg+"<br>"));
			alertDialog.setButton2(Html.fromHtml(b_yes),new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialog,int which)
					{			
					// Same shutdown order as the back-button dialog: stop MyService, move the task
					// back, finish, then exit the process.
					stopService(new Intent(getApplicationContext(), MyService.class)); 
					moveTaskToBack(true);
					finish();
					System.exit(0);
					dialog.cancel();
					}
				});
			alertDialog.setButton(Html.fromHtml(b_no),new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialog,int which) 
					{
					dialog.cancel();
					}
				});
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			try {TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
				 messageText.setGravity(Gravity.CENTER);
				 messageText.setTextSize(MainActivity.alert_size);
				 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(MainActivity.alert_size);
				 alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(MainActivity.alert_size);	 
				} catch (Exception e){}
			}
		}
	}	
}
