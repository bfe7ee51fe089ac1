/*
 * Shows a promo-code entry screen, passes the typed code to MainActivity.send_cmd and shows the
 * reply in a dialog. onCreate binds the layout's views into static fields, then sets their text
 * with load_lang and their colors with load_theme, both from MainActivity settings. A reply
 * reaches main_handler as a message whose obj string goes to promocode_dialog. The static views
 * and handler are set in onCreate and cleared in onDestroy, so static code using them must run in
 * between.
 */
package sss.taxi.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class Promocode extends Activity {

	/**
	 * True from onStart or onResume until onStop, so it is true only while a Promocode screen is
	 * started.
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
	 * Reads info and status from the reply with MainActivity.get_xml. A status containing "error"
	 * anywhere picks the red branch, and any other status picks the green one. Only the green
	 * dialog's OK also finishes this screen, so after an error the user stays on it to correct the
	 * code.
	 */
	public void promocode_dialog(String cmd) {

		String text = "";
		String b_yes = "OK";

		final String info = MainActivity.get_xml(cmd, "info");
		String status = MainActivity.get_xml(cmd, "status");

		boolean ok = true;
		if (status.indexOf("error") != -1) {
			ok = false;
		}

		if (ok) {

			// All three languages wrap info the same way. With my_lang outside 0 to 2, text stays
			// empty and the dialog shows only the blank lines.
			if (MainActivity.my_lang == 0)
				text = "<font color='#1d7732'>" + info + "</font>";
			if (MainActivity.my_lang == 1)
				text = "<font color='#1d7732'>" + info + "</font>";
			if (MainActivity.my_lang == 2)
				text = "<font color='#1d7732'>" + info + "</font>";

			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			// requestWindowFeature must run before show; a failure is ignored so the dialog still
			// appears.
			try {
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}
			alertDialog.setMessage(Html.fromHtml("<br>" + text + "<br>"));
			alertDialog.setButton(Html.fromHtml(b_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
			alertDialog.show();
			// Outside taps no longer dismiss the dialog, so in the success case the screen is
			// closed through OK rather than by a stray tap.
			alertDialog.setCanceledOnTouchOutside(false);

			// Styling runs after show because the message view and buttons exist only then. The
			// BUTTON_NEGATIVE lookup comes last, so if it throws, the centering and the positive
			// button's size are already applied.
			try {
				TextView messageText = (TextView) alertDialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				messageText.setTextSize(MainActivity.alert_size);

				Button btn_yes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn_yes.setTextSize(MainActivity.alert_size);
				Button btn_no = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				btn_no.setTextSize(MainActivity.alert_size);
			} catch (Exception e) {
			}

		} else {

			if (MainActivity.my_lang == 0)
				text = "<font color='#A32222'>" + info + "</font>";
			if (MainActivity.my_lang == 1)
				text = "<font color='#A32222'>" + info + "</font>";
			if (MainActivity.my_lang == 2)
				text = "<font color='#A32222'>" + info + "</font>";

			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			try {
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}
			alertDialog.setMessage(Html.fromHtml("<br>" + text + "<br>"));
			alertDialog.setButton(Html.fromHtml(b_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);

			try {
				TextView messageText = (TextView) alertDialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				messageText.setTextSize(MainActivity.alert_size);

				Button btn_yes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn_yes.setTextSize(MainActivity.alert_size);
				Button btn_no = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				btn_no.setTextSize(MainActivity.alert_size);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Static, so it works on the static view fields and needs onCreate to have assigned them.
	 * my_lang 0, 1 or 2 picks the text set; any other value leaves the layout's own text.
	 */
	public static void load_lang() {
		if (MainActivity.my_lang == 0) {
			promocode_title.setText(Html.fromHtml("Ваш промокод"));
			b_promocode_back.setText("Назад");
			b_promocode_send.setText("Отправить");
			e_promocode.setHint("Промокод");
		}
		if (MainActivity.my_lang == 1) {
			promocode_title.setText(Html.fromHtml("Ваш промокод"));
			b_promocode_back.setText("Назад");
			b_promocode_send.setText("Відправити");
			e_promocode.setHint("Промокод");
		}
		if (MainActivity.my_lang == 2) {
			promocode_title.setText(Html.fromHtml("Your promo code"));
			b_promocode_back.setText("Back");
			b_promocode_send.setText("Send");
			e_promocode.setHint("Promo code");
		}
	}

	/**
	 * Static so that static code such as load_lang can reach this screen's views; they are nulled
	 * again in onDestroy.
	 */
	public static RelativeLayout activity_promocode;
	public static TextView promocode_title;
	public static EditText e_promocode;
	public static Button b_promocode_back;
	public static Button b_promocode_center;
	public static Button b_promocode_send;
	public static Button b_back;
	public static Button b_ok;

	/**
	 * Builds one GradientDrawable per view from MainActivity's theme color strings.
	 * Color.parseColor throws on a malformed string, which stops the rest of the method and lands
	 * in onCreate's catch.
	 */
	@SuppressLint("NewApi")
	public void load_theme() {
		GradientDrawable background_gd = new GradientDrawable();
		background_gd.setColor(Color
				.parseColor(MainActivity.theme_main_background_color));
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
			activity_promocode.setBackground(background_gd);
		} else {
			activity_promocode.setBackgroundDrawable(background_gd);
		}

		promocode_title.setTextColor(Color
				.parseColor(MainActivity.theme_main_font_color));

		GradientDrawable b_promocode_back_gd = new GradientDrawable();
		GradientDrawable b_promocode_center_gd = new GradientDrawable();
		GradientDrawable b_promocode_send_gd = new GradientDrawable();
		GradientDrawable e_promocode_gd = new GradientDrawable();
		GradientDrawable b_back_gd = new GradientDrawable();
		GradientDrawable b_ok_gd = new GradientDrawable();

		// фон кнопок и контролов
		b_promocode_back_gd.setColor(Color
				.parseColor(MainActivity.theme_button_back_background_color));
		b_promocode_center_gd.setColor(Color
				.parseColor(MainActivity.theme_main_background_color));
		b_promocode_send_gd.setColor(Color
				.parseColor(MainActivity.theme_button_ok_background_color));
		e_promocode_gd.setColor(Color
				.parseColor(MainActivity.theme_control_background_color));
		// b_back and b_ok get the page background and no corner radius, so they blend into the
		// screen; only the other four controls are rounded.
		b_back_gd.setColor(Color
				.parseColor(MainActivity.theme_main_background_color));
		b_ok_gd.setColor(Color
				.parseColor(MainActivity.theme_main_background_color));

		// закругление кнопок и контролов
		b_promocode_center_gd
				.setCornerRadius(MainActivity.theme_radius);
		b_promocode_back_gd.setCornerRadius(MainActivity.theme_radius);
		b_promocode_send_gd.setCornerRadius(MainActivity.theme_radius);
		e_promocode_gd.setCornerRadius(MainActivity.theme_radius);

		// установка кнопок и контролов
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
			b_promocode_back.setBackground(b_promocode_back_gd);
			b_promocode_center.setBackground(b_promocode_center_gd);
			b_promocode_send.setBackground(b_promocode_send_gd);
			e_promocode.setBackground(e_promocode_gd);
			b_ok.setBackground(b_ok_gd);
			b_back.setBackground(b_back_gd);
		} else {
			b_promocode_back.setBackgroundDrawable(b_promocode_back_gd);
			b_promocode_center.setBackgroundDrawable(b_promocode_center_gd);
			b_promocode_send.setBackgroundDrawable(b_promocode_send_gd);
			e_promocode.setBackgroundDrawable(e_promocode_gd);
			b_ok.setBackgroundDrawable(b_ok_gd);
			b_back.setBackgroundDrawable(b_back_gd);
		}

		// цвет текста кнопок
		b_promocode_back.setTextColor(Color
				.parseColor(MainActivity.theme_button_back_font_color));
		b_promocode_back.setHintTextColor(Color
				.parseColor(MainActivity.theme_button_back_font_color));
		b_promocode_center.setTextColor(Color
				.parseColor(MainActivity.theme_button_back_font_color));
		b_promocode_center.setHintTextColor(Color
				.parseColor(MainActivity.theme_button_back_font_color));
		b_promocode_send.setTextColor(Color
				.parseColor(MainActivity.theme_button_ok_font_color));
		b_promocode_send.setHintTextColor(Color
				.parseColor(MainActivity.theme_button_ok_font_color));
		e_promocode.setTextColor(Color
				.parseColor(MainActivity.theme_control_font_color));
		e_promocode.setHintTextColor(Color
				.parseColor(MainActivity.theme_control_font_color));

		// цвет кнопки back
		Drawable img_back = getApplicationContext().getResources().getDrawable(
				R.drawable.img_back2);
		img_back.setColorFilter(Color
				.parseColor(MainActivity.theme_icons_color),
				PorterDuff.Mode.MULTIPLY);
		b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null,
				null);

	}

	/**
	 * Reachable without a reference to this Activity; posting only works between onCreate and
	 * onDestroy.
	 */
	public static Handler main_handler;
	public static Message main_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Orientation is requested before super.onCreate and setContentView, so the layout is
		// built once for portrait; a failure only leaves the orientation free.
		if(MainActivity.my_portrait) {
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception err) {
			}
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promocode);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity_promocode = (RelativeLayout) findViewById(R.id.activity_promocode);
		promocode_title = (TextView) findViewById(R.id.promocode_title);

		e_promocode = (EditText) findViewById(R.id.e_promocode);

		b_promocode_back = (Button) findViewById(R.id.b_promocode_back);
		b_promocode_center = (Button) findViewById(R.id.b_promocode_center);
		b_promocode_send = (Button) findViewById(R.id.b_promocode_send);
		b_back = (Button) findViewById(R.id.b_back);
		b_ok = (Button) findViewById(R.id.b_ok);

		// INVISIBLE keeps the two buttons' space in the layout while hiding them.
		b_promocode_center.setVisibility(View.INVISIBLE);
		b_ok.setVisibility(View.INVISIBLE);

		// Both run in one try: if load_lang throws, load_theme is skipped and the layout keeps its
		// default look.
		try {
			load_lang();
			load_theme();
		} catch (Exception e) {
		}

		e_promocode.requestFocus();

		try {
			if (MainActivity.client_keyboard) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		} catch (Exception e) {

		}

		// Built on the thread running onCreate, so handleMessage runs on the UI thread and can
		// show dialogs. Each message needs a non-null obj, because toString is called outside the
		// try. Text without promocode_android_client is ignored.
		main_handler = new Handler() {
			public void handleMessage(Message msg) {
				String command = msg.obj.toString();

				if (command.indexOf("promocode_android_client") != -1) {
					try {
						promocode_dialog(command);
					} catch (Exception e) {
					}
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The views and the handler are released while they are still this screen's, so a late
		// reply no longer reaches a closed screen.
		if (e_promocode == findViewById(R.id.e_promocode)) {
			// If a newer instance has already stored its own views in these fields, the identity
			// check fails and they are left alone.
			activity_promocode = null;
			promocode_title = null;
			e_promocode = null;
			b_promocode_back = b_promocode_center = b_promocode_send = b_back = b_ok = null;
			main_handler = null;
		}
	}

	public void b_promocode_back_click(View view) {
		finish();
	}

	public void b_promocode_send_click(View view) {

		if (e_promocode.getText().length() == 0) {
			if (MainActivity.my_lang == 0) {
				MainActivity.show_message("Введите промокод");
				return;
			}
			if (MainActivity.my_lang == 1) {
				MainActivity.show_message("Введіть промокод");
				return;
			}
			if (MainActivity.my_lang == 2) {
				MainActivity.show_message("Enter the promo code");
				return;
			}
		}

		// For my_id 42 and code ABC this sends
		// "promocode_android_client|<imei>42</imei><code>ABC</code>"; main_handler only handles
		// replies containing the same prefix.
		MainActivity.send_cmd("promocode_android_client|<imei>" + MainActivity.my_id + "</imei><code>" + e_promocode.getText().toString() + "</code>");

		// This only confirms the request was handed off; the outcome arrives later through
		// main_handler and promocode_dialog.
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

	public void b_back_click(View view) {
		try {
			// Hides the keyboard using the code field's window token; a failure is ignored and the
			// screen still closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(e_promocode.getWindowToken(), 0);
		} catch (Exception e) {
		}
		finish();
	}

}
