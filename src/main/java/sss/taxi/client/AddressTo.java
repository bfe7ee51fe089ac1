/*
 * An Android screen where the user enters a destination street and house number. On OK it writes
 * the pair as "street, house" into MainActivity.ars_list at index MainActivity.address_active,
 * calls MainActivity.get_new_money and closes. onCreate binds the views into static fields,
 * applies theme and language, prefills the fields from the required "p_address" extra, and
 * attaches listeners that request street suggestions and house lists through
 * MainActivity.send_cmd. Favorites are kept as one tag-delimited string in
 * MainActivity.favorites_xml, loaded from and saved to shared preferences, and the favorites
 * button either adds the current address or opens the list. Code holding the static main_handler
 * can make the open screen reapply its theme, and onDestroy clears the statics.
 */
package sss.taxi.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddressTo extends Activity {
	   
	/**
	 * Id of the single options-menu entry; onOptionsItemSelected returns false for every item, so
	 * choosing it runs nothing in this class.
	 */
	public final int ID_MENU_CLEAR = Menu.FIRST;
	
    /**
     * Views are static so that static code such as load_lang and other classes can reach the open
     * screen; they stay null until onCreate has run and are nulled again in onDestroy.
     */
    public static RelativeLayout main_background;
    
    public static AutoCompleteTextView address_from;
    public static AutoCompleteTextView house_from;

    public static Button b_del;    
    public static Button b_to_back;
    public static Button b_to_ok;
    public static Button b_favorite_to;
    
    public static Button b_back;
    
    public static TextView title_to;
    
    public static Handler main_handler;
    public static Message main_message;

    /**
     * Snapshot of both fields taken by b_favorite_to_click before the favorites list opens; it is
     * put back when the "clear favorites" entry is picked, so that entry never leaves its own
     * label in the street field.
     */
    public static String old_address="";
    public static String old_house="";
	
    /**
     * Picks one text set by MainActivity.my_lang: 0 Russian, 1 Ukrainian, 2 English; any other
     * value leaves the layout's own texts. It must run after onCreate has assigned the static
     * views, or the first call throws.
     */
    public static void load_lang() {
    	if (MainActivity.my_lang==0)  {
    		title_to.setText("Куда (адрес)");
    		address_from.setHint("Улица");
    		house_from.setHint("дом");
    		b_to_back.setText("Назад"); 
    		b_to_ok.setText("OK");     		 
    	}    	
    	if (MainActivity.my_lang==1)  {
    		title_to.setText("Куди (адреса)");
    		address_from.setHint("Вулиця");
    		house_from.setHint("будинок");
    		b_to_back.setText("Назад"); 
    		b_to_ok.setText("OK");     		 
    	}
        if (MainActivity.my_lang==2) {
    		title_to.setText("Destination address");
    		address_from.setHint("Street");
    		house_from.setHint("house");
    		b_to_back.setText("Back"); 
    		b_to_ok.setText("OK");     		 
        }
    }    
    
    /**
     * Each view gets its own GradientDrawable, so its fill and corner radius are set separately.
     * Colours are strings from MainActivity passed to Color.parseColor, which throws on a
     * malformed value.
     */
    @SuppressWarnings("deprecation")
	public void load_theme() {
        GradientDrawable background_gd = new GradientDrawable();
    	background_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));       
    	// setBackground exists from API 16, but the test is strictly greater, so API 16 itself
    	// still takes the deprecated setBackgroundDrawable branch.
    	if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {    		
    		main_background.setBackground(background_gd);
    		  		
    	} else {
    		main_background.setBackgroundDrawable(background_gd);    		
    	}
    	title_to.setTextColor(Color.parseColor(MainActivity.theme_main_font_color));    	
        GradientDrawable address_from_gd = new GradientDrawable();
        GradientDrawable house_from_gd = new GradientDrawable();
        GradientDrawable b_favorite_to_gd = new GradientDrawable();
        
        GradientDrawable b_to_ok_gd = new GradientDrawable();
        GradientDrawable b_to_back_gd = new GradientDrawable();
        
        GradientDrawable b_back_gd = new GradientDrawable();
        GradientDrawable b_del_gd = new GradientDrawable();
                
        address_from_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        house_from_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_favorite_to_gd.setColor(Color.parseColor(MainActivity.theme_control_background_color));
        b_to_ok_gd.setColor(Color.parseColor(MainActivity.theme_button_ok_background_color));
        b_to_back_gd.setColor(Color.parseColor(MainActivity.theme_button_back_background_color));
        
        b_to_ok.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_to_back.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        
        
        // The back and delete icon buttons take the screen background colour and no corner radius,
        // so only their tinted icons stand out.
        b_back.setTextColor(Color.parseColor(MainActivity.theme_button_ok_font_color));
        b_del.setTextColor(Color.parseColor(MainActivity.theme_button_back_font_color));
        b_back_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
        b_del_gd.setColor(Color.parseColor(MainActivity.theme_main_background_color));
                
        address_from_gd.setCornerRadius(MainActivity.theme_radius);
        house_from_gd.setCornerRadius(MainActivity.theme_radius);
        b_favorite_to_gd.setCornerRadius(MainActivity.theme_radius);        
        b_to_ok_gd.setCornerRadius(MainActivity.theme_radius);
        b_to_back_gd.setCornerRadius(MainActivity.theme_radius);
       
        
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {  
        	address_from.setBackground(address_from_gd);
        	house_from.setBackground(house_from_gd);
        	b_favorite_to.setBackground(b_favorite_to_gd);
        	b_to_ok.setBackground(b_to_ok_gd);
        	b_to_back.setBackground(b_to_back_gd);
        	b_back.setBackground(b_back_gd);
        	b_del.setBackground(b_del_gd);

        } else {
        	address_from.setBackgroundDrawable(address_from_gd);
        	house_from.setBackgroundDrawable(house_from_gd);
        	b_favorite_to.setBackgroundDrawable(b_favorite_to_gd);
        	b_to_ok.setBackgroundDrawable(b_to_ok_gd);
        	b_to_back.setBackgroundDrawable(b_to_back_gd);
        	b_back.setBackgroundDrawable(b_back_gd);
        	b_del.setBackgroundDrawable(b_del_gd);
        }
        address_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        address_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        house_from.setTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        house_from.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color));
        b_favorite_to.setTextColor(Color.parseColor(MainActivity.theme_control_font_color)); 
        b_favorite_to.setHintTextColor(Color.parseColor(MainActivity.theme_control_font_color)); 

        // Icons are tinted by multiplying with the theme icon colour, so white parts take that
        // colour and black parts stay black.
        Drawable img_favorite = getApplicationContext().getResources().getDrawable(R.drawable.img_favorite);
        img_favorite.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY );
        b_favorite_to.setCompoundDrawablesWithIntrinsicBounds(img_favorite, null, null, null);
        
        Drawable img_back = getApplicationContext().getResources().getDrawable(R.drawable.img_back2);
        img_back.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY );
        b_back.setCompoundDrawablesWithIntrinsicBounds(img_back, null, null, null);

        Drawable img_del = getApplicationContext().getResources().getDrawable(R.drawable.img_del2);
        img_del.setColorFilter(Color.parseColor(MainActivity.theme_icons_color), PorterDuff.Mode.MULTIPLY );
        b_del.setCompoundDrawablesWithIntrinsicBounds(img_del, null, null, null);
        
    }
	
    /**
     * The message is parsed as HTML and centred; touching outside does not close the dialog, so
     * only OK closes it.
     */
    public void show_msg(String title, String msg) {
    	AlertDialog.Builder alertDialog;
    	AlertDialog alert_show;
    	alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle(title);
    		
    	alertDialog.setMessage(Html.fromHtml(msg));
    	alertDialog.setPositiveButton("OK", null);
    	alert_show = alertDialog.show();
    	alert_show.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) alert_show.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }
            
    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation request comes before super.onCreate, and any exception from it is
        // ignored so the screen still opens.
        if (MainActivity.my_portrait) {
    	   try {
    		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	   } catch (Exception e) {}
        }

    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_address_to);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(MainActivity.firma_name);
        
        main_background = (RelativeLayout) findViewById(R.id.main_background);
        
        address_from = (AutoCompleteTextView) findViewById(R.id.address_from);
        house_from = (AutoCompleteTextView) findViewById(R.id.house_from);
        
        b_to_back = (Button) findViewById(R.id.b_to_back);
        b_to_ok = (Button) findViewById(R.id.b_to_ok);
        b_back = (Button) findViewById(R.id.b_back);
        b_del = (Button) findViewById(R.id.b_del);
        title_to = (TextView) findViewById(R.id.title_to);
        
        b_favorite_to =(Button) findViewById(R.id.b_favorite_to);
        
        // The delete button starts hidden and is shown again below once a prefilled field has
        // text.
        b_del.setVisibility(View.INVISIBLE);
        
        // Favorites are read before any listener is attached, so the favorites button and list
        // work on the stored state.
        load_favorites();
        
        @SuppressWarnings("deprecation")
		int width_drop = getResources().getDisplayMetrics().widthPixels;
        address_from.setDropDownWidth(width_drop);
        house_from.setDropDownWidth(width_drop/2);
    	 
    	// Theme before language; both use the views found above.
    	load_theme();
 	    load_lang();          

    	// Created on the main thread, so handleMessage runs there and may touch views. msg.obj
    	// must be non-null, because toString is called on it; any obj whose text contains
    	// "set_theme" reapplies the theme, and errors from that are swallowed.
    	main_handler = new Handler() {
            public void handleMessage(Message msg) {
            	if (msg.obj.toString().indexOf("set_theme")!=-1) {
            		try {
            			load_theme();
            		} catch (Exception e) {}
            	}
            }
    	};
    	        
        // The extra is required and, when non-empty, must be "street, house" with a comma followed
        // by one space. "Park St, 12" gives street "Park St" and house "12". Without a comma,
        // substring throws. The fields are filled before the watchers below are attached, so the
        // prefilled house is not cleared and no suggestion request is sent.
        String p_address= getIntent().getExtras().getString("p_address");
        if (!(p_address.length()==0)) {
        	String a_from=p_address.substring(0, p_address.indexOf(","));
        	address_from.setText(a_from);
        	String h_from=p_address.substring(p_address.indexOf(",")+2,p_address.length());
        	house_from.setText(h_from);
        }

        try {
	    	if (address_from.getText().length()>0 || house_from.getText().length()>0) {
	    		b_del.setVisibility(View.VISIBLE);
	    	} else {
	    		b_del.setVisibility(View.INVISIBLE);
	    	}
        } catch (Exception e) {}
        
	    try {	    
	    	// When MainActivity.client_keyboard is set, the soft keyboard is shown as the screen
	    	// opens.
	    	if (MainActivity.client_keyboard) {
	    		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    	} 
	    } catch (Exception e) {}
	    	    
        TextWatcher address_from_textWatcher = new TextWatcher() {
        	// Keeps the delete button visible exactly while either field holds text.
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
        	    	if (address_from.getText().length()>0 || house_from.getText().length()>0) {
        	    		b_del.setVisibility(View.VISIBLE);
        	    	} else {
        	    		b_del.setVisibility(View.INVISIBLE);
        	    	}
                } catch (Exception e) {}
        		        		
        		// A suggestion request goes out only when the street holds exactly one character
        		// and MainActivity.address_from_lock is false. Typing "P" sends
        		// "get_address_from|<zakaz_city>|P"; the second and later characters send nothing.
        		if (MainActivity.address_from_lock==false && address_from.getText().length()==1) {
        			MainActivity.send_cmd("get_address_from|"+MainActivity.zakaz_city+"|"+address_from.getText().toString());
        		}
        	}
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        	// Editing the street while a house is set clears the house, so a house never stays
        	// paired with a street it was not chosen for. The street keeps what was typed or picked.
        	public void afterTextChanged(Editable s) {
	    		if (house_from.getText().length()!=0) {
	    			house_from.setText("");
	    		}
        	}
        };
        address_from.addTextChangedListener(address_from_textWatcher);

        
        TextWatcher house_from_textWatcher = new TextWatcher() {
        	// Same delete-button rule as the street watcher, but without a server request.
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
        	    	if (address_from.getText().length()>0 || house_from.getText().length()>0) {
        	    		b_del.setVisibility(View.VISIBLE);
        	    	} else {
        	    		b_del.setVisibility(View.INVISIBLE);
        	    	}
            	} catch (Exception e) {}
        	}    	
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        	public void afterTextChanged(Editable s) {}
        };
        house_from.addTextChangedListener(house_from_textWatcher);
 	   
    	// Picked entries come either from the favorites adapter built in show_favorites or from
    	// street suggestions. They are told apart by content: the localized clear label, then a
    	// comma, then anything else.
    	address_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  String selected;
        	  boolean click=false;
        	  public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		  if (position!=AdapterView.INVALID_POSITION) {
        			  String cmd = address_from.getAdapter().getItem(position).toString();
        			  		 
        			  // These labels must match the ones show_favorites appends, leading spaces
        			  // included. The street is restored before the house, because setting the
        			  // street fires the watcher that clears the house.
        			  if (cmd.indexOf("  очистить избранное")!=-1 || cmd.indexOf("  очистити обране")!=-1 || cmd.indexOf("  clear favorites")!=-1) {
        				  address_from.setText(old_address);
        				  house_from.setText(old_house);
        				  MainActivity.favorites_xml="";
        				  save_favorites();
        				  return;
        			  }        			  
        			  // A favorite's info is "street, house" or "street, " and always has a comma.
        			  // The whole stored block is found by exact info and its address and house
        			  // tags fill the fields, street first for the same watcher reason.
        			  if (cmd.indexOf(",")!=-1) {
        				  String res = find_favorites(cmd); 
        				  address_from.setText(MainActivity.get_xml(res,"address")); 
        				  house_from.setText(MainActivity.get_xml(res,"house"));	
						  try {		
			    			  // Only a favorite with both parts is written and closes the screen.
			    			  // One saved without a house just fills the street and waits here.
			    			  if ((address_from.getText().toString().length() != 0) && (house_from.getText().toString().length() != 0)) {
			    				  String s_addr = address_from.getText().toString()+", "+house_from.getText().toString();
			    				  
			    				  // address_active equal to the list size appends a new stop; a
			    				  // smaller index replaces that stop. A larger index throws, the
			    				  // catch swallows it and the screen stays open.
			    				  if (MainActivity.ars_list.size()==MainActivity.address_active) { 
			    					  MainActivity.ars_list.add(s_addr);
			    				  } else {
			    					  MainActivity.ars_list.set(MainActivity.address_active,s_addr);
			    				  }
			    				  
			    			     	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			    			     	imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);
					    			MainActivity.get_new_money();
					    			finish();     				 
			    				  }
						  } catch (Exception e) {}
						  return;
        			  }
        			  
        		  }
        		  // For a suggestion, or a click with no valid position, a non-empty street asks
        		  // the server for its houses as "get_list_house_from|city|street|house", then
        		  // hides the keyboard and moves focus to the house field.
        		  if (address_from.getText().length()!=0) {
        			  MainActivity.send_cmd("get_list_house_from|"+MainActivity.zakaz_city+"|"+address_from.getText().toString()+"|"+house_from.getText().toString());
		     	      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		     	      imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);
		     	      address_from.setSelection(0);
		     	      // A street containing "*" loses its final character, so the star is expected
		     	      // at the end. "Main St*" becomes "Main St" and the house is set to "0". The
		     	      // request above was already sent with the star included.
		     	      if (address_from.getText().toString().indexOf("*")!=-1) {
		     	    	  String s = address_from.getText().toString().substring(0, address_from.getText().toString().length()-1);
		     	    	  address_from.setText(s);
		     	    	  house_from.setText("0");
		     	    	  house_from.requestFocus();
		     	      } else if (address_from.getText().toString().length()>0) {
		     	    	  house_from.requestFocus();
		     	      }
        		  }
        	  }
    	});
    	
    	// Any touch on the house field opens its drop-down at once. Returning false lets normal
    	// touch handling still place focus and cursor.
    	house_from.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	house_from.showDropDown();
                return false;
            }
        });
    	
    	
    	// AutoCompleteTextView itself puts the picked house into the field, so this listener only
    	// hides the keyboard.
    	house_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  String selected;
        	  boolean click=false;
        	  public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		     	 imm.hideSoftInputFromWindow(house_from.getWindowToken(), 0);        		  		     	  
        	  }
    	});

    	house_from.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	        // Enter is consumed on both key down and key up, so it never reaches the field.
    	        // The keyboard is hidden and focus dropped only when a house has been entered.
    	        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
    	        	if (house_from.getText().length()>0) {
    			     	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    			     	imm.hideSoftInputFromWindow(house_from.getWindowToken(), 0);
    			     	house_from.clearFocus();
    	        	}
    	            return true;
    	        }
    	        return false;
    	    }
    	});
    	   
 	   // The whole insertion is refused (empty result) if its own text exceeds 100 characters, if
 	   // the field already holds more than 100, or if any character is not a letter, digit, space
 	   // character or one of . / \ ( ) [ ] - * •. Returning null keeps the input unchanged.
 	   // Filters also run on setText, so text set by code must pass the same test.
 	   InputFilter address_to_filter = new InputFilter() {
 		   @Override
 		   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
 			   if (source.length()>100) {
 				  return "";
 			   }
 			   if (address_from.getText().length()>100) {
 				  return "";
 			   }
 			   for (int i = start; i < end; i++) {
 				   if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && source.charAt(i) != '.' && source.charAt(i) != '/' && source.charAt(i) != '\\' && source.charAt(i) != '(' && source.charAt(i) != ')' && source.charAt(i) != '[' && source.charAt(i) != ']' && source.charAt(i) != '-' && source.charAt(i) != '*' &&  source.charAt(i) != '•') {
 					   	return "";
 				   }
 			   }
 			   return null;
 		   }
 	   };
 	   address_from.setFilters(new InputFilter[]{address_to_filter});
 	   address_from.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
     	    	   
	   // Same scheme for the house field, with a 15-character limit and the extra characters - . /
	   // ( ) * < >.
	   InputFilter house_to_filter = new InputFilter() {
		   @Override
		   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			   if (source.length()>15) {
				  return "";
			   }
			   if (house_from.getText().length()>15) {
				  return "";
			   }
			   for (int i = start; i < end; i++) {
				   if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && source.charAt(i) != '-' && source.charAt(i) != '.' && source.charAt(i) != '/' && source.charAt(i) != '(' && source.charAt(i) != ')' && source.charAt(i) != '*' && source.charAt(i) != '<' && source.charAt(i) != '>') {
					   return "";
				   }
			   }
			   return null;
		   }
	   };
	   house_from.setFilters(new InputFilter[]{house_to_filter});
	   // Brings up the numeric keyboard for the house field.
	   house_from.setInputType(InputType.TYPE_CLASS_NUMBER);	   
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, ID_MENU_CLEAR, 0, "Очистить");
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return false;
    }    
    
    /**
     * Reads the "favorites" entry of the private "My_Setting_File" preferences into the shared
     * MainActivity.favorites_xml, with an empty string when absent.
     */
    public void load_favorites() {
    	SharedPreferences settings;
    	settings = getSharedPreferences("My_Setting_File", MODE_PRIVATE);
    	MainActivity.favorites_xml =  settings.getString("favorites", "");
    }
	
    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void save_favorites() {
    	SharedPreferences settings = getSharedPreferences("My_Setting_File", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        editor.putString("favorites", MainActivity.favorites_xml);
        editor.commit();
    }	
	
	/**
	 * The store looks like "<count>2</count><favorite1><info>Park St, 12</info><address>Park
	 * St</address><house>12</house></favorite1><favorite2>…". The method returns the whole
	 * favoriteK block of the first entry whose info equals the argument, or "" when none matches
	 * or the count is 0. A non-numeric count throws NumberFormatException.
	 */
	public static String find_favorites(String info) {
		String find="";
		int count=0;		
		String count_text = MainActivity.get_xml(MainActivity.favorites_xml,"count");
		if (count_text.length()!=0) count=Integer.valueOf(count_text);
		if (count!=0) {
			for (int i=0;i<count;i++) {
				String my_favorite = MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(i+1));
				my_favorite = MainActivity.get_xml(my_favorite,"info");
				if (my_favorite.length()!=0) {
					// Containment plus equal length amounts to equality, so "Park St, 1" does not
					// match a stored "Park St, 12".
					if (my_favorite.indexOf(info)!=-1) {
						if (my_favorite.length()==info.length()) {
							find = MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(i+1));
							break;
						}
					}
				}
			}
		}
		
		return find;    		
	}
	
      
	/**
	 * Builds count+1 entries: each stored info in order, then the localized clear label as the
	 * last entry. This adapter replaces the street field's suggestion adapter, so later picks go
	 * through the favorite branch of the item listener.
	 */
	public void show_favorites() {
		MainActivity.p_favorites_list=null;
		int count=0;		
		String count_text = MainActivity.get_xml(MainActivity.favorites_xml,"count");
		if (count_text.length()!=0) count=Integer.valueOf(count_text);
		
		if (count!=0) {
			MainActivity.p_favorites_list = new String[count+1];			
			for (int i=0;i<count;i++) {
				String my_favorite = MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(i+1));
				String info = MainActivity.get_xml(my_favorite, "info");
				MainActivity.p_favorites_list[i]=info;
				
			}
			// With my_lang outside 0–2 no label is assigned and the last array slot stays null.
			if (MainActivity.my_lang==0)  MainActivity.p_favorites_list[count]="  очистить избранное";
			if (MainActivity.my_lang==1)  MainActivity.p_favorites_list[count]="  очистити обране";
			if (MainActivity.my_lang==2)  MainActivity.p_favorites_list[count]="  clear favorites";
			
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_3, MainActivity.p_favorites_list) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView textView = (TextView) super.getView(position, convertView, parent);
						textView.setTextColor(Color.parseColor(MainActivity.theme_menu_font_color));
						textView.setBackgroundColor(Color.parseColor(MainActivity.theme_menu_background_color));
						return textView;
					}
			};
			
			// Threshold 1 and showDropDown open the list at once, even while the street is empty.
			address_from.setThreshold(1);

			address_from.setAdapter(adapter);
			address_from.showDropDown();
			
		} else {
	    	if (MainActivity.my_lang==0)  MainActivity.show_message("В избранных адресах нет ни одного адреса.");
	    	if (MainActivity.my_lang==1)  MainActivity.show_message("В обраних адресах немає жодної адреси.");
	    	if (MainActivity.my_lang==2)  MainActivity.show_message("Favorites empty.");     			 
		}		
	}	
    /**
     * With an empty street this only opens the list. Otherwise info is "street, house", or
     * "street, " when no house is set, and cmd holds the tagged parts.
     */
    public void b_favorite_to_click(View view) {
    	   	
    	old_address = address_from.getText().toString();
    	old_house = house_from.getText().toString();
    	
    	if (address_from.getText().toString().length()!=0) {
    		String get_address = address_from.getText().toString(); 
    		String get_house = house_from.getText().toString(); 
        	String favorites_temp="";
        	
        	String info=get_address+", ";
        	String cmd="<address>"+get_address+"</address>"; 
        	if (get_house.length()!=0) {
        		info = info+get_house;
        		cmd = cmd+"<house>"+get_house+"</house>";
        	}
        	int count=0;		
    		String count_text = MainActivity.get_xml(MainActivity.favorites_xml,"count");
    		if (count_text.length()!=0) count=Integer.valueOf(count_text);
    		
    		if (count!=0) {
    			boolean find=false; 
    			// Each existing block is copied back under its same number while its info is
    			// checked for a duplicate. The rebuilt favorites_temp is only used when a new
    			// entry is appended.
    			for (int i=0;i<count;i++) {
    				String my_favorite = MainActivity.get_xml(MainActivity.favorites_xml,"favorite"+Integer.toString(i+1));
    				favorites_temp = favorites_temp + "<favorite"+Integer.toString(i+1)+">"+my_favorite+"</favorite"+Integer.toString(i+1)+">";
    				my_favorite = MainActivity.get_xml(my_favorite,"info");
    				if (my_favorite.length()!=0) {
    					// A stored info equal to the new info is a duplicate, so the list is shown
    					// instead of adding. "Park St, 1" and a stored "Park St, 12" are two addresses.
    					if (my_favorite.equals(info)) {
    						find = true;
    					}
    				}
    			}
    			
    			if (find) {
    				this.show_favorites();
    			} else {
        			// Appending to two stored entries gives "<count>3</count>" followed by blocks
        			// 1 and 2 and a new "<favorite3><info>Oak Rd, 5</info><address>Oak
        			// Rd</address><house>5</house></favorite3>", then saves it.
        			count++;    	    		
    	    		favorites_temp = favorites_temp + "<favorite"+Integer.toString(count)+"><info>"+info+"</info>"+cmd+"</favorite"+Integer.toString(count)+">";
    	    		MainActivity.favorites_xml="<count>"+Integer.toString(count)+"</count>"+favorites_temp;
    	    		save_favorites();
    	    		
    				if (MainActivity.my_lang==0) MainActivity.show_message("Адрес ["+info+"] успешно добавлен в избранное. ");
    				if (MainActivity.my_lang==1) MainActivity.show_message("Адресу ["+info+"] успішно додано в обране. ");
    				if (MainActivity.my_lang==2) MainActivity.show_message("Address ["+info+"] successfully added to favorites. "); 
    			}
    		} else {
			// With no stored entries the store is started fresh, with count 1 and one block.
			count++;    	    		
    			MainActivity.favorites_xml="<count>"+Integer.toString(count)+"</count>";
    			MainActivity.favorites_xml= MainActivity.favorites_xml + "<favorite"+Integer.toString(count)+"><info>"+info+"</info>"+cmd+"</favorite"+Integer.toString(count)+">";
    			save_favorites();

				if (MainActivity.my_lang==0) MainActivity.show_message("Адрес ["+info+"] успешно добавлен в избранное. ");
				if (MainActivity.my_lang==1) MainActivity.show_message("Адресу ["+info+"] успішно додано в обране. ");
				if (MainActivity.my_lang==2) MainActivity.show_message("Address ["+info+"] successfully added to favorites. "); 
    		}
    	} else {
			this.show_favorites();    		
    	}
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The views and the handler are released while they are still this screen's, not a newer one's.
    	if (address_from == findViewById(R.id.address_from)) {
    		main_background = null;
    		address_from = house_from = null;
    		b_del = b_to_back = b_to_ok = b_favorite_to = b_back = null;
    		title_to = null;
    		main_handler = null;
    	}
    }

    /**
     * Closes without changing MainActivity.ars_list.
     */
    public void b_to_back_click(View view) {
    	
    	finish();  
    }
    
    /**
     * Clears both fields and puts focus back on the street. Errors are swallowed because the
     * static views may already be null.
     */
    public void b_del_click(View view) {
    	try {
    		address_from.setText("");
	    	house_from.setText("");
	    	address_from.requestFocus();
	    	b_del.setVisibility(View.INVISIBLE);
    	} catch (Exception e) {}
    }
    
    public void b_to_ok_click(View view) {
    	try {
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	     	imm.hideSoftInputFromWindow(address_from.getWindowToken(), 0);
    	} catch (Exception e) {}
    	
    	// With both fields empty, the stop at address_active is removed if it exists, so an empty
    	// OK deletes that destination. The fare is then recalculated and the screen closes.
    	if (address_from.getText().length()==0 && house_from.getText().length()==0) {
    		try {
    			if (MainActivity.address_active<MainActivity.ars_list.size()) MainActivity.ars_list.remove(MainActivity.address_active);
    		} catch (Exception e) {}
    		MainActivity.get_new_money();
    		finish();
    	} else {
			  try {		
	  			  // Only a street with a house is stored, appended or replaced by the same index
	  			  // rule as a favorite pick. A street without a house closes the screen with the
	  			  // list unchanged, but the fare is still recalculated.
	  			  if ((address_from.getText().toString().length() != 0) && (house_from.getText().toString().length() != 0)) {
				  	  String s_addr = address_from.getText().toString()+", "+house_from.getText().toString();
				  	  
				  	  if (MainActivity.ars_list.size()==MainActivity.address_active) { 
				  		  MainActivity.ars_list.add(s_addr);
				  	  } else {
				  		  MainActivity.ars_list.set(MainActivity.address_active,s_addr);
				  	  }
			    	} 
			  } catch (Exception e) {}
    		MainActivity.get_new_money();
    		finish();
    	} 
    }

}
