/*
 * Shows the client's orders in a list. Each row comes from MainActivity.zakaz_list_info as HTML,
 * and the title shows MainActivity.zakaz_count. Tapping a row opens ZakazViewActivity, passing the
 * row's position as the "id" extra. When MainActivity.zakaz_repeat is set, the screen clears the
 * flag and closes itself, checking in onCreate, onStart and onResume. The views are static fields
 * so the static load_lang can reach them.
 */
package sss.taxi.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// === Список заказов ========================

public class ZakazActivity extends Activity {

	/**
	 * b_back and b_ok are drawn with the plain page background, and b_ok is also hidden in
	 * onCreate.
	 */
	public static Button b_back, b_back2, b_ok;
	public static ArrayAdapter<String> zakaz_adapter;
	public static ListView list_zakaz;
	public static RelativeLayout main_background;
	public static TextView l_zakaz;

	/**
	 * The id given here is the list position as text, not a value from zakaz_list_id.
	 */
	public void start_view_zakaz(String id) {
		Intent i = new Intent(this, ZakazViewActivity.class);
		i.putExtra("id", id);
		startActivity(i);
	}
	
	/**
	 * onCreate calls this and then at once replaces the title with one that includes the order
	 * count.
	 */
	public static void load_lang(){
	
		if (MainActivity.my_lang==0){l_zakaz.setText("Мои заказы");b_back2.setText("Назад");}
		if (MainActivity.my_lang==1){l_zakaz.setText("Мої замовлення");b_back2.setText("Назад");}
		if (MainActivity.my_lang==2){l_zakaz.setText("My Orders");b_back2.setText("Back");}
		
	}
	
	/**
	 * b_back2 gets a rounded back-button background. b_ok and b_back get only the page colour with
	 * no radius, so they blend into the page, and b_back shows a tinted arrow icon instead.
	 */
	public void load_theme(){
		
		GradientDrawable background_gd = new GradientDrawable();// создаем объект Drawable
		background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));// устанавливаем цвет	
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {main_background.setBackground(background_gd);}else {main_background.setBackgroundDrawable(background_gd);}
		
		l_zakaz.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));
		
				GradientDrawable b_back2_gd = new GradientDrawable();
				b_back2_gd.setColor( Color.parseColor(MainActivity.theme_button_back_background_color) );
				b_back2_gd.setCornerRadius(MainActivity.theme_radius);
				
				GradientDrawable b_ok_gd = new GradientDrawable();
				GradientDrawable b_back_gd = new GradientDrawable();
				b_ok_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
				b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));				
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { b_back2.setBackground(b_back2_gd);}else {b_back2.setBackgroundDrawable(b_back2_gd);}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { b_ok.setBackground(b_ok_gd);}else {b_ok.setBackgroundDrawable(b_ok_gd);}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { b_back.setBackground(b_back_gd);}else {b_back.setBackgroundDrawable(b_back_gd);}
				
				b_back2.setTextColor(Color.parseColor( MainActivity.theme_button_back_font_color));
				b_back2.setHintTextColor(Color.parseColor( MainActivity.theme_button_back_font_color));
				
				final Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2); 
				// MULTIPLY multiplies the icon's pixels by the theme colour, so white areas take
				// the tint and black areas stay black.
				img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY);
				b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);
	}
	
	
	
	@Override
    public void onStart() {
        super.onStart();
        
        // The first of the three checks that finds the flag true clears it before finishing, so
        // the later checks see false.
        if (MainActivity.zakaz_repeat){
        	MainActivity.zakaz_repeat = false;
        	finish();
        }
        
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.zakaz_repeat){MainActivity.zakaz_repeat = false;  finish();}
    	
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (MainActivity.my_portrait) {try{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}catch (Exception e) {}}


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zakaz);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// finish() only schedules the close, so the rest of onCreate still runs and builds the
		// views.
		if (MainActivity.zakaz_repeat){MainActivity.zakaz_repeat = false;  finish();}
		
		
		
		main_background = (RelativeLayout) findViewById(R.id.main_background);
		list_zakaz = (ListView) findViewById(R.id.list_zakaz);
		l_zakaz = (TextView) findViewById(R.id.l_zakaz);
		b_back2 = (Button) findViewById(R.id.b_back2);
		b_ok = (Button) findViewById(R.id.b_ok);
		b_back = (Button) findViewById(R.id.b_back);

		b_ok.setVisibility(View.INVISIBLE);

		load_lang();
		// For example, my_lang 2 with zakaz_count 3 gives "My Orders - 3".
		if (MainActivity.my_lang == 0) {	l_zakaz.setText("Мои заказы - " + MainActivity.zakaz_count);  }
        if (MainActivity.my_lang == 1) {	l_zakaz.setText("Мої замовлення - " + MainActivity.zakaz_count);  }
        if (MainActivity.my_lang == 2) {	l_zakaz.setText("My Orders - " + MainActivity.zakaz_count);  }

		load_theme();
		// The adapter wraps zakaz_list_info itself. getView inflates a new row on every call,
		// colours it from the theme and renders the entry as HTML. Any exception is shown through
		// show_message, and the row is then returned without its text.
		zakaz_adapter = new ArrayAdapter<String>(this,R.layout.simple_list_item_3,MainActivity.zakaz_list_info) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  
				View rowView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
				  		
				TextView l_view = (TextView) rowView.findViewById(R.id.l_view);
					      
			try {
			if (position<=MainActivity.zakaz_list_info.size()) {      	
			l_view.setBackgroundColor(Color.parseColor(MainActivity.theme_main_background_color));
			l_view.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));	        
			l_view.setText(Html.fromHtml(MainActivity.zakaz_list_info.elementAt(position).toString()));
			}
			}catch (Exception ee){MainActivity.show_message(ee.toString());}
				      
			return rowView;
				    }
		};

		
		
		list_zakaz.setAdapter(zakaz_adapter);
		// Tells the list to redraw from the current contents of zakaz_list_info.
		zakaz_adapter.notifyDataSetChanged();
		
		
		// Tapping the third row, for example, opens the detail screen with id "2". Exceptions here
		// are ignored.
		list_zakaz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {

					if (position<=MainActivity.zakaz_list_info.size()){	
					MainActivity.zakaz_list_id.get(position).toString();
					start_view_zakaz(Integer.toString(position));		
					}
					
				} catch (Exception e) {
				}
			}
		});

	}

	  
	/**
	 * Closes this list and returns to the previous screen.
	 */
	public void b_back_click(View v) {
    	
	finish();
		
	}
	
}
