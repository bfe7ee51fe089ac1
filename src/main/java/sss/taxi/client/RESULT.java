/*
 * Lists the routes packed into the main_cmd extra and returns the one the user confirms.
 * address_list cuts main_cmd at each '~' and hands each piece to address_list_ex, which fills
 * shared static fields that address_list copies into one map per row. Tapping a row opens a yes/no
 * dialog. Its yes handler splits the row text back into street, house and podezd and returns them
 * with RESULT_OK.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RESULT extends Activity {

	/**
	 * Row map keys, matched to R.id.text1 to text3 by the adapter in onCreate.
	 */
	private static final String g_address1 = "g_address1";
	private static final String g_address2 = "g_address2";
	private static final String g_remark = "g_remark";

	public static HashMap<String, Object> hm;
	public static ArrayList<HashMap<String, Object>> route_list;
	public static ListView listView1;
	public AlertDialog alertDialog;

	public static int list_pos;
	public static String main_cmd;

	/**
	 * Scratch fields: address_list_ex writes them for each entry and the click handler rewrites
	 * them, so they hold whatever the last call left.
	 */
	public static String address = "";
	public static String address1 = "";
	public static String address2 = "";
	public static String address_from = "";
	public static String address_to = "";
	public static String house_from = "";
	public static String house_to = "";
	public static String podezd = "";
	public static String remark = "";

	// Parses one '&'-separated entry into address, podezd and remark; a missing field is empty
	public void address_list_ex(String out) {

		int i;
		int j;
		int q;
		char a;

		address = "";
		podezd = "";
		remark = "";

		j= 0;
		for (i = 0; i < out.length(); i++) {
			a = out.charAt(i);
			if (a == '&') {
				j++;
			}
		}

		q = 0;
		j = 0;
		// Each '&' ends one field, counted from the previous separator. The first field is the
		// address without the entry's first character, the second is podezd and the third is
		// remark. Text after the last '&' and fields past the third are dropped. For example,
		// "xMira,3|Lenina,5&2&call&" gives "Mira,3|Lenina,5", "2" and "call". An entry starting
		// with '&' throws, since substring(1, 0) is invalid.
		for (i = 0; i < out.length(); i++) {
			a = out.charAt(i);
			if (a == '&') {
				if (q == 0) {
					address = out.substring(j + 1, i);
				}
				if (q == 1) {
					podezd = out.substring(j, i);
				}
				if (q == 2) {
					remark = out.substring(j, i);
				}
				j = i + 1;
				q++;
			}
		}

		// In the example, the start is "Mira,3" and the destination is "Lenina,5". With no '|', or
		// nothing after it, the destination becomes "По городу".
		if (address.indexOf("|") < 0) {
			address_from = address;
			address_to = "";
		} else {
			address_from = address.substring(0, address.indexOf("|"));
			address_to = address.substring(address.indexOf("|") + 1,
					address.length());
		}

		if (address_to.length() == 0) {
			address_to = "По городу";
		}

		if (podezd.length() == 0) {
			podezd = "";
		}

	}

	public int count_ex(String out) {
		int j = 0;

		for (int i = 0; i < out.length(); i++) {
			if (out.charAt(i) == ',') {
				j++;
			}
		}

		return j;
	}

	/**
	 * Gives the index of the first comma, or 0 if there is none; count_pos_ex2 does the same for
	 * the second comma.
	 */
	public int count_pos_ex1(String out) {
		int j = 0;
		int p = 0;
		for (int i = 0; i < out.length(); i++) {
			if (out.charAt(i) == ',') {
				j++;
				if (j == 1) {
					p = i;
				}
			}
		}
		return p;
	}

	public int count_pos_ex2(String out) {
		int j = 0;
		int p = 0;
		for (int i = 0; i < out.length(); i++) {
			if (out.charAt(i) == ',') {
				j++;
				if (j == 2) {
					p = i;
				}
			}
		}
		return p;
	}

	// Splits the '~'-separated list of routes and fills route_list
	public void address_list(String out) {
		int i;
		int j;
		int q;
		char a;

		String cmd;

		j = 0;
		for (i = 0; i < out.length(); i++) {
			a = out.charAt(i);
			if (a == '~') {
				j++;
			}
		}

		j = 0;
		q = 0;
		// Only text ending in '~' becomes a row. route_list must already exist, and rows are
		// appended, so a second call adds them again.
		for (i = 0; i < out.length(); i++) {
			a = out.charAt(i);
			if (a == '~') {
				cmd = out.substring(j, i);
				address_list_ex(cmd);

				hm = new HashMap<String, Object>();
				// A set podezd is joined with a comma, e.g. "Mira,3,2"; the click handler splits
				// it back by counting commas.
				if (podezd.length() == 0) {
					hm.put(g_address1, address_from);
				} else {
					hm.put(g_address1, address_from + "," + podezd);
				}
				hm.put(g_address2, address_to);
				hm.put(g_remark, remark);
				route_list.add(hm);

				j = i + 1;
				q++;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(MainActivity.my_portrait) {
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception err) {
			}
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		setTitle("   Выберите маршрут");

		// The launching intent must carry extras with "main_cmd"; without extras, getExtras()
		// returns null and this throws.
		main_cmd = getIntent().getExtras().getString("main_cmd");

		listView1 = (ListView) findViewById(R.id.listView1);
		route_list = new ArrayList<HashMap<String, Object>>();
		// One dialog is reused for every tap; its title, message and buttons are set again on each
		// click.
		alertDialog = new AlertDialog.Builder(RESULT.this).create();

		address_list(main_cmd);

		SimpleAdapter adapter = new SimpleAdapter(this, route_list,
				R.layout.list, new String[] { g_address1, g_address2,
						g_remark }, new int[] { R.id.text1, R.id.text2,
						R.id.text3 });
		listView1.setAdapter(adapter);

		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked,
					int position, long id) {

				String title = "Внимание";
				String msg = "Поместить выбранный маршрут и комментарий к нему в бланк заказа такси?";

				// Saved so the yes handler reads the row that was tapped when the dialog opened.
				list_pos = position;
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);

				alertDialog.setButton2("ДА",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

									HashMap route = (HashMap) listView1
											.getItemAtPosition(list_pos);
									Intent intent = new Intent();

									address1 = route.get(g_address1).toString();
									address2 = route.get(g_address2).toString();

									int count = count_ex(address1);

									// This reverses the join made in address_list. For example,
									// "Lenina,5,2" has commas at 6 and 8, giving street "Lenina",
									// house "5" and podezd "2". What the text does not hold stays
									// empty; with no comma or more than two it is all the street.
									address_from = address1;
									house_from = "";
									podezd = "";
									if (count == 1) {
										address_from = address1.substring(0,
												address1.indexOf(","));
										house_from = address1.substring(
												address1.indexOf(",") + 1,
												address1.length());
									}

									if (count == 2) {

										int x1 = count_pos_ex1(address1);
										int x2 = count_pos_ex2(address1);

										address_from = address1.substring(0, x1);
										house_from = address1.substring(x1+1,x2);
										podezd = address1.substring(x2+1,address1.length());

									}

									// A destination that does not start with "По городу" and
									// holds a comma is "street,house"; any other is the street alone.
									if (address2.indexOf("По городу") != 0 && address2.indexOf(",") != -1) {
										address_to = address2.substring(0,
												address2.indexOf(","));
										house_to = address2.substring(
												address2.indexOf(",") + 1,
												address2.length());
									} else {
										address_to = address2;
										house_to = "";
									}

									// All six extras are always put, with empty strings for parts
									// the text did not hold.
									intent.putExtra("address_from", address_from);
									intent.putExtra("house_from", house_from);
									intent.putExtra("address_to", address_to);
									intent.putExtra("house_to", house_to);
									intent.putExtra("podezd", podezd);
									intent.putExtra("remark", route.get(g_remark).toString());

									setResult(RESULT_OK, intent);
									finish();

									dialog.cancel();
							}
						});

				alertDialog.setButton("НЕТ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(false);

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
