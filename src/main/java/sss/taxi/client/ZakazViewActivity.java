/*
 * Shows the rating screen for one order from MainActivity's order list. The screen has five star
 * buttons, a comment field, and buttons to send the comment, repeat the order, ask that a car not
 * be sent, or go back. onCreate binds the layout's views into static fields, sets their texts and
 * theme colours, resets rating and z_id, and reads the order's index from the intent extra "id".
 * Tapping a star stores 1–5 in rating and redraws the stars through set_rating. The send, repeat
 * and car-lock handlers build a command from z_id, pass it to MainActivity.send_cmd, show a
 * confirmation in the current language and finish.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Keeps its views and the current order state in static fields, so the values outlive a single
 * instance; onCreate must reset them and onDestroy clears the views.
 */
public class ZakazViewActivity extends Activity {

	/**
	 * Filled by onCreate from the layout and null before that and after onDestroy; calling the
	 * static load_lang while they are null throws a NullPointerException.
	 */
	public static RelativeLayout main_background; 
	public static TextView v_zakaz, l_otzuv; 
	public static EditText v_otzuv; 
	public static Button b_back, b_repeat, b_otzuv, b_car_lock,  b_back2, b_ok, r1, r2, r3, r4, r5;     

	/**
	 * onCreate resets it, so a send carries the last star tapped on this screen, or 0 if none has
	 * been tapped.
	 */
	public static int rating=0;
	/**
	 * Order id text placed in every command this screen sends; it stays empty when the intent
	 * gives no usable index, and the commands then carry an empty zakaz_id tag.
	 */
	public static String z_id="";
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before the layout is set; any exception is swallowed so the
        // screen still opens in the default orientation.
        if (MainActivity.my_portrait) {
        	try {
        		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        	} catch (Exception ex) { };
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zakaz_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		main_background=(RelativeLayout) findViewById(R.id.main_background);
		
		v_zakaz=(TextView) findViewById(R.id.v_zakaz);
		v_otzuv=(EditText) findViewById(R.id.v_otzuv);
		l_otzuv=(TextView) findViewById(R.id.l_otzuv);
		
        b_repeat=(Button) findViewById (R.id.b_repeat);
        b_otzuv=(Button) findViewById (R.id.b_otzuv);
        b_car_lock=(Button) findViewById (R.id.b_car_lock);
        b_back2=(Button) findViewById (R.id.b_back2);
        b_ok=(Button) findViewById (R.id.b_ok);
        b_back=(Button) findViewById (R.id.b_back);
        // b_ok stays hidden, though load_theme still gives it the page colour.
        b_ok.setVisibility(View.INVISIBLE);
		
		
        r1=(Button) findViewById (R.id.r1);
        r2=(Button) findViewById (R.id.r2);
        r3=(Button) findViewById (R.id.r3);
        r4=(Button) findViewById (R.id.r4);
        r5=(Button) findViewById (R.id.r5);
        
        // load_lang runs first. If a theme colour fails to parse, Color.parseColor throws and the
        // rest of the theme is skipped, while the texts are already set.
        try	{
        	load_lang();
        	load_theme();
        } catch (Exception ex) {};
       	
        // Both statics still hold the previous screen's values, so they are cleared before the new
        // order is read.
        z_id="";
        rating=0;
    	try {
    		// Example: extra "id" = "2" selects element 2 of zakaz_list_id, while "-1" leaves z_id
    		// empty. A missing extras bundle, a non-numeric string or an index past the end
    		// throws, is caught below, and also leaves z_id empty.
    		int id = Integer.valueOf(getIntent().getExtras().getString("id"));
    		if (id!=-1)
    		{
    			z_id=MainActivity.zakaz_list_id.elementAt(id).toString();
    		}
    		
    	} catch (Exception ex) {};
    	
        try {
        	// With client_keyboard set, the soft keyboard is asked to open together with the
        	// screen; any failure just leaves it closed.
        	if (MainActivity.client_keyboard) {
        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        	}
        } catch (Exception ex) {};
     
        // Limits the comment to 350 characters and to letters, digits, spaces and - . / ( ) *
        InputFilter v_otzuv_filter = new InputFilter() {
            // Returning "" drops the whole inserted text and returning null keeps it unchanged, so
            // each edit is taken whole or not at all.
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
            	// The length checked is the field's length after this edit, so an insert that would
            	// bring the text past 350 characters is rejected and deletions always work.
            	if (dest.length() - (dend - dstart) + (end - start) > 350){ 
            		// Example: with 349 characters present, typing one more gives 350 and passes,
            		// but pasting two gives 351 and nothing is inserted.
            		return "";
            	}
            	else for (int i = start; i < end; i++) {
                    // One character outside the allowed set rejects the entire insert, so pasting
                    // "ab#c" adds nothing rather than "abc". Line feeds, tabs, '<', '>' and '|'
                    // all fail this test.
                    if (!Character.isLetterOrDigit(source.charAt(i))&&!Character.isSpaceChar(source.charAt(i))&&source.charAt(i)!='-'&&source.charAt(i)!='.'&&source.charAt(i)!='/'&&source.charAt(i)!='('&&source.charAt(i)!=')'&&source.charAt(i)!='*') { return ""; } 
                }
                return null;
            }};
            // setFilters replaces any filter the layout gave the field, such as one from
            // maxLength, so the 350 limit above is the one in force.
            v_otzuv.setFilters(new InputFilter[] { v_otzuv_filter });
            v_otzuv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    
    /**
     * Turns each line feed, carriage return and tab into one space, so the length is unchanged.
     * For example, "a\r\nb" becomes "a", two spaces, "b". b_otzuv_click runs the comment through
     * this before the empty check and before the comment goes into the command.
     */
    public static String correct_str(String msg) {
	msg=msg.replaceAll("\n"," ");
	msg=msg.replaceAll("\t"," ");
	msg=msg.replaceAll("\\n"," ");
	msg=msg.replaceAll("\\t"," ");
	msg=msg.replaceAll("\r"," ");
	msg=msg.replaceAll("\\r"," ");
	msg=msg.replaceAll("\r\n"," ");
	msg=msg.replaceAll("\\r\\n"," ");
	return msg;
    }
      
	/**
	 * Sets the fixed texts for my_lang 0, 1 or 2 (Russian, Ukrainian, English); any other value
	 * leaves the layout's own texts in place. It is static, so it reaches only the static views
	 * bound by onCreate.
	 */
	public static void load_lang() {
		if (MainActivity.my_lang==0) {
			 v_zakaz.setText("Ваша оценка");
			 b_repeat.setText("Повторить заказ");
			 l_otzuv.setText("Ваш отзыв");
			 b_otzuv.setText("Отправить отзыв");
			 b_car_lock.setText("Не присылать авто");
			 b_back2.setText("Назад"); 
		}
		if (MainActivity.my_lang==1) {
			  v_zakaz.setText("Ваша оцінка");
			  b_repeat.setText("Повторити замовлення");
			  l_otzuv.setText("Ваш відгук");
			  b_otzuv.setText("Відправити відгук");
			  b_car_lock.setText("Не надсилати авто");
			  b_back2.setText("Назад"); 
		}
		if (MainActivity.my_lang==2) {
			  v_zakaz.setText("Your rating");
			  b_repeat.setText("Repeat order");
			  l_otzuv.setText("Your comment");
			  b_otzuv.setText("Send comment");
			 b_car_lock.setText("Do not send car");
			  b_back2.setText("Back"); 
		}
	}

	/**
	 * Styles the screen in a fixed order: page background, label fonts, button and field shapes
	 * with theme_radius corners, text colours, the back icon, then the star icons and star
	 * backgrounds. A colour that fails to parse therefore leaves every earlier step applied and
	 * every later step in its layout default.
	 */
	public void load_theme() {
		GradientDrawable background_gd = new GradientDrawable();
		background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		// API levels above JELLY_BEAN take setBackground and older ones setBackgroundDrawable; the
		// same split repeats for the buttons and for the stars.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			main_background.setBackground(background_gd);
		} else {
			main_background.setBackgroundDrawable(background_gd);
		}
		
		l_otzuv.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
		v_zakaz.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
		
		GradientDrawable b_repeat_gd = new GradientDrawable();
		GradientDrawable b_otzuv_gd = new GradientDrawable();
		GradientDrawable b_car_lock_gd = new GradientDrawable();
		GradientDrawable b_back2_gd = new GradientDrawable();
		GradientDrawable b_ok_gd = new GradientDrawable();
		GradientDrawable b_back_gd = new GradientDrawable();
		// b_ok and b_back take the page colour with no corner radius, so they show as flat areas
		// of the page around their text or icon.
		b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
		GradientDrawable v_otzuv_gd = new GradientDrawable();
			
			b_repeat_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
			b_otzuv_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
			b_car_lock_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
			// b_back2 uses the separate back-button colours, while the other controls share the
			// control colours.
			b_back2_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color ));
			v_otzuv_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
				
			b_repeat_gd.setCornerRadius(MainActivity.theme_radius);
			b_otzuv_gd.setCornerRadius(MainActivity.theme_radius);
			b_car_lock_gd.setCornerRadius(MainActivity.theme_radius);
			b_back2_gd.setCornerRadius(MainActivity.theme_radius);
			v_otzuv_gd.setCornerRadius(MainActivity.theme_radius);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			b_repeat.setBackground(b_repeat_gd);
			b_otzuv.setBackground(b_otzuv_gd);
			b_car_lock.setBackground(b_car_lock_gd);
			b_back2.setBackground(b_back2_gd);
			v_otzuv.setBackground(v_otzuv_gd);
			b_ok.setBackground(b_ok_gd);
			b_back.setBackground(b_back_gd);
		} else {
			b_repeat.setBackgroundDrawable(b_repeat_gd);
			b_otzuv.setBackgroundDrawable(b_otzuv_gd);
			b_car_lock.setBackgroundDrawable(b_car_lock_gd);
			b_back2.setBackgroundDrawable(b_back2_gd);
			v_otzuv.setBackgroundDrawable(v_otzuv_gd);
			b_ok.setBackgroundDrawable(b_ok_gd);
			b_back.setBackgroundDrawable(b_back_gd);
		}
		
		b_repeat.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		b_repeat.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		
		b_otzuv.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		b_otzuv.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		
		b_car_lock.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		b_car_lock.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		
		b_back2.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
		b_back2.setHintTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
	
		v_otzuv.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
		v_otzuv.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
				
		Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
		// MULTIPLY tints the icon by theme_icons_color, so white areas of the image take that
		// colour and black areas stay black.
		img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
		b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);
		
		// The star drawing has its own try, so a failure here skips only the star icons, and the
		// star backgrounds below are still set.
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
			// Unselected stars are tinted with the control background colour, and all five stars
			// start unselected, matching rating 0 from onCreate.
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
			
		} catch (Exception ex) {};
		
		// The star buttons get the page colour with theme_radius corners, so they blend into the
		// page around their icons.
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
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			r1.setBackground(r1_gd);
			r2.setBackground(r2_gd);
			r3.setBackground(r3_gd);
			r4.setBackground(r4_gd);
			r5.setBackground(r5_gd);
		} else {
			r1.setBackgroundDrawable(r1_gd);
			r2.setBackgroundDrawable(r2_gd);
			r3.setBackgroundDrawable(r3_gd);
			r4.setBackgroundDrawable(r4_gd);
			r5.setBackgroundDrawable(r5_gd);
		}
	}
	
	
	/**
	 * Draws stars 1 to rating_now in the icon colour and the rest in the control background
	 * colour. For example, 3 turns r1 to r3 on and leaves r4 and r5 off. Values outside 1–5,
	 * including 0, match no branch and leave the stars as they are. The drawables are loaded and
	 * tinted again on every call, and any exception is swallowed with the stars left unchanged.
	 */
	public void set_rating(int rating_now) {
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
			
			if (rating_now == 1) {
				r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
				r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_off, null, null);
				r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);
				r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
				r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
			}
		
			if (rating_now == 2) {
				r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
				r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
				r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_off, null, null);
				r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
				r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
			}


			if (rating_now == 3) {
				r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
				r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
				r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
				r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_off, null, null);
				r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
			}
			
			

			if (rating_now == 4) {
				r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
				r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
				r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
				r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_on, null, null);
				r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_off, null, null);
			}

			if (rating_now == 5) {
				r1.setCompoundDrawablesWithIntrinsicBounds(null, img_r1_on, null, null);
				r2.setCompoundDrawablesWithIntrinsicBounds(null, img_r2_on, null, null);
				r3.setCompoundDrawablesWithIntrinsicBounds(null, img_r3_on, null, null);
				r4.setCompoundDrawablesWithIntrinsicBounds(null, img_r4_on, null, null);
				r5.setCompoundDrawablesWithIntrinsicBounds(null, img_r5_on, null, null);
			}
		} catch (Exception ex) {};
	}
	
	
	/**
	 * Sends the comment with the current rating and z_id, then closes the screen. An empty comment
	 * only shows a prompt in the current language and keeps the screen open.
	 */
	public void b_otzuv_click(View v) {
		String otzuv = v_otzuv.getText().toString();
		otzuv = correct_str(otzuv);
		// The check runs on the cleaned text and refuses only an empty string, so a comment made
		// only of spaces is still sent.
		if (otzuv.length()==0)
		{
			if (MainActivity.my_lang==0) {
				MainActivity.show_message("Введите отзыв");
			}
			if (MainActivity.my_lang==1) {
				MainActivity.show_message("Введіть відгук");
			}
			if (MainActivity.my_lang==2) {
				MainActivity.show_message("Enter a comment");
			}
		}
		else
		{		
			// rating is 0 here if no star was tapped, and z_id may be empty. The comment is placed
			// between its tags as typed; the field's filter admits no '<', '>' or '|'. my_mobil is
			// added as the sender's number.
			MainActivity.send_cmd("android_client_otzuv|<zakaz_id>"+z_id+"</zakaz_id><rating>"+Integer.toString(rating)+"</rating><otzuv>"+otzuv+"</otzuv><mobil>"+MainActivity.my_mobil+"</mobil>");
			if (MainActivity.my_lang==0) {
				MainActivity.show_message("Отзыв отправлен.");
			}
			if (MainActivity.my_lang==1) {
				MainActivity.show_message("Відгук відправлений.");
			}
			if (MainActivity.my_lang==2) {
				MainActivity.show_message("Comment sent.");
			}
			// Hiding the keyboard is wrapped in its own try, so a failure there cannot stop the
			// finish call below.
			try{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v_otzuv.getWindowToken(), 0);       
		    } catch (Exception ex) { };
			finish();
		}
	}
	
    /**
     * Hides the keyboard, sends the car_lock command with z_id and MainActivity.my_id in the
     * my_imei tag, shows a confirmation picked by my_lang and closes the screen. No rating or
     * comment goes with it.
     */
    public void b_car_lock_click(View v) {
    	try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v_otzuv.getWindowToken(), 0);       
	    } catch (Exception ex) { };
    	MainActivity.send_cmd("android_client_car_lock|<zakaz_id>"+z_id+"</zakaz_id><my_imei>"+MainActivity.my_id+"</my_imei>");
	 	if (MainActivity.my_lang==0) {
			MainActivity.show_message("Запрос отправлен");
		}
		if (MainActivity.my_lang==1) {
			MainActivity.show_message("Запит відправлено");
		}
		if (MainActivity.my_lang==2) {
			MainActivity.show_message("Request has been sent");
		}
	 	finish();
	 }
	 
    
    /**
     * Clearing the statics stops them from holding this screen's views after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The views are released while they are still this screen's, not a newer one's.
        if (v_otzuv == findViewById(R.id.v_otzuv)) {
            main_background = null;
            v_zakaz = l_otzuv = v_otzuv = null;
            b_back = b_repeat = b_otzuv = b_car_lock = b_back2 = b_ok = r1 = r2 = r3 = r4 = r5 = null;
        }
    }

    /**
     * Closes without sending anything, so a tapped rating or typed comment is dropped; rating
     * keeps its value until the next onCreate resets it.
     */
    public void b_back_click(View v) {
    	try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v_otzuv.getWindowToken(), 0);       
	    } catch (Exception ex) { };
	 	finish();
	 }
	 
    /**
     * Works like b_car_lock_click but sends the repeat command. Before finishing it also sets
     * MainActivity.zakaz_repeat to true, and nothing in this class sets the flag back.
     */
    public void b_repeat_click(View v) {
    	try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v_otzuv.getWindowToken(), 0);       
	    } catch (Exception ex) { };
    	MainActivity.send_cmd("android_my_zakaz_repeat|<zakaz_id>"+z_id+"</zakaz_id><my_imei>"+MainActivity.my_id+"</my_imei>");
    	// The flag is set right after the command is handed to send_cmd and stays set after this
    	// screen closes.
    	MainActivity.zakaz_repeat=true;
	 	if (MainActivity.my_lang==0) {
			MainActivity.show_message("Запрос отправлен");
		}
		if (MainActivity.my_lang==1) {
			MainActivity.show_message("Запит відправлено");
		}
		if (MainActivity.my_lang==2) {
			MainActivity.show_message("Request has been sent");
		}
	 	finish();
	}
    
    /**
     * Each star handler stores its number in rating, which b_otzuv_click sends, and redraws
     * through set_rating; a later tap on another star overwrites the value.
     */
    public void r1_click(View v) {
		rating=1;
		set_rating(rating);
	}
    
    public void r2_click(View v) {
		rating=2;
		set_rating(rating);
	}
    
    public void r3_click(View v) {
		rating=3;
		set_rating(rating);
	}
    
    public void r4_click(View v) {
		rating=4;
		set_rating(rating);
	}
    
    public void r5_click(View v) {
		rating=5;
		set_rating(rating);
	}
 
}
