/*
 * Drives MainActivity's order form through the screens it opens and checks the static order state
 * MainActivity keeps: ars_list, the zakaz_* strings, p_param_check_list and the texts of its
 * buttons. The helpers build on each other in order: city picks Киев, pickup needs the city and
 * goes through street and house suggestion lists, and destination fills AddressTo. A screen
 * started for a result does not report back here on its own, so back_to_main hands its result to
 * main. The TestName rule lets saved turn off sound and vibration for tests whose names start with
 * "quiet".
 */
package sss.taxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main order form: addresses, route, options, price, the order flow, routes and payment. */
public class OrderFormTest extends AppTest {

    /**
     * saved reads the running test's name from this rule to choose its settings.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    void saved(SharedPreferences.Editor settings) {
        // Only tests named quiet* get play_main and play_vibrate set to 0; all others keep their
        // defaults.
        if (name.getMethodName().startsWith("quiet")) settings.putInt("play_main", 0).putInt("play_vibrate", 0);
    }

    /** The result of a screen the main form opened for one. */
    void back_to_main(Activity screen) {
        // Passes the screen's own intent, result code and result data to main's result handling,
        // then idles so that handling, and any lookup it starts, runs before the caller asserts.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    void city() {
        pick(MainActivity.b_city_list, "Киев");
        assertEquals("Киев", MainActivity.zakaz_city);
    }

    /**
     * The pickup screen refuses to open without a city, so the city is chosen first. Typing "К"
     * must offer two streets, and picking Крещатик must offer three houses. Both lists fill later,
     * hence the waits. The entrance and remark end up in zakaz_podezd and zakaz_remark.
     */
    void pickup() {
        city();
        forget_opened();
        click(MainActivity.b_address_from);
        next(AddressFrom.class);
        AddressFrom.address_from.setText("К");
        waitFor(() -> AddressFrom.address_from.getAdapter() != null && AddressFrom.address_from.getAdapter().getCount() == 2);
        pick(AddressFrom.address_from, "Крещатик");
        waitFor(() -> AddressFrom.house_from.getAdapter() != null && AddressFrom.house_from.getAdapter().getCount() == 3);
        AddressFrom.house_from.setText("10");
        AddressFrom.podezd.setText("2");
        AddressFrom.remark.setText("Домофон 12");
        click(AddressFrom.b_from_ok);
    }

    /**
     * AddressTo uses the fields named address_from and house_from for the destination street and
     * house.
     */
    void destination(String street, String house) {
        forget_opened();
        click(MainActivity.b_address_to);
        next(AddressTo.class);
        AddressTo.address_from.setText(street);
        AddressTo.house_from.setText(house);
        click(AddressTo.b_to_ok);
    }

    @Test
    public void pickupFromStreetAndHouseLists() {
        click(MainActivity.b_address_from);
        assertEquals("Выберите город", toast());
        pickup();
        assertEquals("Крещатик, 10", MainActivity.ars_list.get(0));
        assertEquals("Крещатик, 10", MainActivity.b_address_from.getText().toString());
        assertEquals("2", MainActivity.zakaz_podezd);
        assertEquals("Домофон 12", MainActivity.zakaz_remark);
        // a street without houses
        forget_opened();
        click(MainActivity.b_address_from);
        next(AddressFrom.class);
        // The field is emptied before the new letter is typed. A street listed with a trailing *
        // has no houses: picking it removes the star and sets the house to "0".
        AddressFrom.address_from.setText("");
        AddressFrom.address_from.setText("В");
        waitFor(() -> AddressFrom.address_from.getAdapter() != null && AddressFrom.address_from.getAdapter().getCount() == 1);
        pick(AddressFrom.address_from, "Вокзал*");
        assertEquals("Вокзал", AddressFrom.address_from.getText().toString());
        assertEquals("0", AddressFrom.house_from.getText().toString());
    }

    @Test
    public void destinationPriceAndFavourites() {
        pickup();
        destination("Саксаганского", "41");
        assertEquals("Саксаганского, 41", MainActivity.b_address_to.getText().toString());
        // the price of the pickup alone comes first, then the one of the route
        waitFor(() -> MainActivity.map_zakaz.getText().toString().matches("Стоимость: \\d+ грн \\([1-9]\\d*\\.\\d км\\)"));

        forget_opened();
        click(MainActivity.b_address_to);
        next(AddressTo.class);
        assertEquals(InputType.TYPE_CLASS_TEXT, AddressTo.address_from.getInputType() & InputType.TYPE_MASK_CLASS);
        // Each press with a street and house filled adds that address; a house of 4 is stored
        // apart from 41. With the field cleared, the same button opens the saved list, and picking
        // an entry fills the field. The favorites are kept as <info> items in My_Setting_File.
        click(AddressTo.b_favorite_to);
        assertEquals("Адрес [Саксаганского, 41] успешно добавлен в избранное. ", toast());
        // a lower house on the same street is another address
        AddressTo.house_from.setText("4");
        click(AddressTo.b_favorite_to);
        assertEquals("Адрес [Саксаганского, 4] успешно добавлен в избранное. ", toast());
        click(AddressTo.b_del);
        click(AddressTo.b_favorite_to);
        pick(AddressTo.address_from, "Саксаганского, 41");
        assertTrue(app.getSharedPreferences("My_Setting_File", 0).getString("favorites", "").contains("<info>Саксаганского, 41</info>"));
        click(AddressTo.b_favorite_to);
        // Picking the entry with the leading spaces empties the stored favorites string entirely.
        pick(AddressTo.address_from, "  очистить избранное");
        assertEquals("", app.getSharedPreferences("My_Setting_File", 0).getString("favorites", "x"));
    }

    @Test
    public void routeWithStopsAndAStopInAnotherCity() {
        pickup();
        forget_opened();
        click(MainActivity.b_ars);
        next(ars.class);
        // The stop list starts with only the pickup. A stop added through AddressTo becomes
        // ars_list[1]. Tapping that row edits it in place, and b_del followed by ok removes it.
        assertEquals(1, ars.list_ars.getAdapter().getCount());
        click(ars.b_add);
        next(AddressTo.class);
        AddressTo.address_from.setText("Котельникова");
        AddressTo.house_from.setText("5");
        click(AddressTo.b_to_ok);
        assertEquals("Котельникова, 5", MainActivity.ars_list.get(1));
        shadowOf(ars.list_ars).performItemClick(1);
        next(AddressTo.class);
        AddressTo.house_from.setText("17");
        click(AddressTo.b_to_ok);
        assertEquals("Котельникова, 17", MainActivity.ars_list.get(1));
        shadowOf(ars.list_ars).performItemClick(1);
        next(AddressTo.class);
        click(AddressTo.b_del);
        click(AddressTo.b_to_ok);
        assertEquals(1, MainActivity.ars_list.size());

        forget_opened();
        click(MainActivity.b_ars_city);
        AddressArs other = next(AddressArs.class);
        // A stop in another city needs its own city before ok is accepted. Picking the same street
        // again keeps the street and clears only the house.
        click(AddressArs.b_ars_ok);
        assertEquals("Выберите город", toast());
        AddressArs.city_ars.setText("Одесса");
        AddressArs.address_ars.setText("Д");
        waitFor(() -> AddressArs.address_ars.getAdapter() != null && AddressArs.address_ars.getAdapter().getCount() == 1);
        pick(AddressArs.address_ars, "Дерибасовская");
        waitFor(() -> AddressArs.house_ars.getAdapter() != null && AddressArs.house_ars.getAdapter().getCount() == 2);
        AddressArs.house_ars.setText("12");
        // the street picked again stays; only the house is cleared
        pick(AddressArs.address_ars, "Дерибасовская");
        assertEquals("Дерибасовская", AddressArs.address_ars.getText().toString());
        assertEquals("", AddressArs.house_ars.getText().toString());
        AddressArs.house_ars.setText("12");
        click(AddressArs.b_ars_ok);
        back_to_main(other);
        // A stop in another city is stored as "street , house [city]", with spaces around the
        // comma.
        assertEquals("Дерибасовская , 12 [Одесса]", MainActivity.ars_list.get(1));
        assertEquals("Дерибасовская , 12 [Одесса]", MainActivity.b_address_to.getText().toString());
        waitFor(() -> MainActivity.map_zakaz.getText().toString().startsWith("Стоимость"));
    }

    @Test
    public void orderOptionsAndPreOrderDate() {
        city();
        forget_opened();
        click(MainActivity.b_param);
        next(AddressParam.class);
        pick(AddressParam.car_class, "Комфорт");
        // Rows 0 and 2 are checked. Row 0 sets zakaz_beznal rather than a param, so zakaz_param
        // counts only row 2.
        AddressParam.list_param.setItemChecked(0, true);
        AddressParam.list_param.setItemChecked(2, true);
        AddressParam.add_summa.setText("15");
        click(AddressParam.b_param_ok);
        assertEquals("<class>Комфорт</class>", MainActivity.zakaz_class);
        assertEquals("<beznal>yes</beznal>", MainActivity.zakaz_beznal);
        assertEquals("<param_count>1</param_count><param1>Детское кресло</param1>", MainActivity.zakaz_param);
        assertEquals("<add_summa>15</add_summa>", MainActivity.zakaz_add_summa);
        assertTrue(MainActivity.p_param_check_list[2]);

        forget_opened();
        click(MainActivity.b_date);
        next(activity_date.class);
        activity_date.p_day.setText("05");
        activity_date.p_month.setText("03");
        activity_date.p_year.setText("2027");
        activity_date.p_hour.setText("14");
        activity_date.p_min.setText("30");
        click(activity_date.date_ok);
        // The five fields are joined as dd.MM.yyyy HH:mm with seconds fixed at 00.
        assertEquals("<pred_time>05.03.2027 14:30:00</pred_time>", MainActivity.zakaz_time);
        // the back key keeps the date too, and closes the screen
        forget_opened();
        click(MainActivity.b_date);
        activity_date date = next(activity_date.class);
        activity_date.p_hour.setText("16");
        // The back key also stores the edited date, so 16 replaces 14 and the screen finishes.
        date.onBackPressed();
        assertTrue(date.isFinishing());
        assertEquals("<pred_time>05.03.2027 16:30:00</pred_time>", MainActivity.zakaz_time);

        // The two flags reach the client through the language command. Once lock_oplata is set,
        // b_date is hidden, and ticking row 0 shows a toast and leaves the row unchecked.
        server.flags.put("lock_oplata", "1");
        server.flags.put("lock_pred_zakaz", "1");
        MainActivity.send_cmd("sys_client_android_lang|<my_imei>" + MainActivity.my_id + "</my_imei><my_lang>0</my_lang>");
        waitFor(() -> MainActivity.lock_oplata);
        assertEquals(View.GONE, MainActivity.b_date.getVisibility());
        forget_opened();
        click(MainActivity.b_param);
        next(AddressParam.class);
        AddressParam.list_param.setItemChecked(0, false);
        shadowOf(AddressParam.list_param).performItemClick(0);
        assertEquals("На данный момент функция недоступна.", toast());
        assertFalse(AddressParam.list_param.isItemChecked(0));
    }

    /** Orders from the main form with the pickup set; the status polls move it on. */
    @Test
    public void orderFoundWaitingGoingOutAndACancelledOne() {
        // Ordering without a pickup only shows a toast. After that the status polls move the order
        // on: accepted №1, then a car on the way with a 1000 ms vibration, then the going-out
        // step.
        click(MainActivity.b_zakaz);
        assertEquals("Введите откуда (адрес)", toast());
        pickup();
        click(MainActivity.b_zakaz);
        dialog_yes();
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Отказаться от заказа"));
        assertTrue(MainActivity.map_zakaz.getText().toString().startsWith("Заказ №1 принят"));
        waitFor(() -> MainActivity.map_zakaz.getText().toString().startsWith("К Вам едет машина"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Выхожу"));
        click(MainActivity.b_zakaz);
        assertEquals("Вызвать такси", MainActivity.b_zakaz.getText().toString());
        assertEquals(0, MainActivity.zakaz_cancel);
        assertTrue(played(R.raw.zakaz_run_ru));

        click(MainActivity.b_zakaz);
        dialog_yes();
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Отказаться от заказа"));
        // Cancelling the second order clears gps_zakaz_status, and the confirmation sound and the
        // cancel sound play one after another.
        click(MainActivity.b_zakaz);
        dialog_yes();
        assertEquals("Вызвать такси", MainActivity.b_zakaz.getText().toString());
        assertEquals("", MainActivity.gps_zakaz_status);
        // the question, then the cancel, one after another
        assertTrue(played(R.raw.zakaz_otkaz_query_ru));
        assertTrue(played(R.raw.zakaz_cancel_ru));
    }

    /** Whether the sound plays now or starts once the ones before it have ended. */
    static boolean played(int raw) {
        // Polls main_player's data source up to ten times, moving the looper 60 ms after each
        // miss, so a queued sound has about 600 ms to start. If main_player stays null, the result
        // is false.
        org.robolectric.shadows.util.DataSource sound = org.robolectric.shadows.util.DataSource.toDataSource("android.resource://sss.taxi.client/" + raw);
        for (int i = 0; i < 10; i++) {
            if (MainActivity.main_player != null && sound.equals(shadowOf(MainActivity.main_player).getDataSource())) return true;
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        }
        return false;
    }

    @Test
    public void quietSettingsNeitherPlayNorVibrate() {
        pickup();
        click(MainActivity.b_zakaz);
        dialog_yes();
        // z_car_find > 0 shows that the car search has answered, yet the vibrator never ran and
        // main_player was never created.
        waitFor(() -> MainActivity.z_car_find > 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        click(MainActivity.b_zakaz);
        dialog_yes();
        assertNull(MainActivity.main_player);
    }

    @Test
    public void waitForACarYesKeepsTheOrderNoEndsIt() {
        pickup();
        // No free Минивэн cars means activity_query asks whether to wait. Answering yes keeps the
        // order searching, with the cancel text on the button.
        MainActivity.zakaz_class = "<class>Минивэн</class>";
        click(MainActivity.b_zakaz);
        dialog_yes();
        activity_query query = reply_opens(activity_query.class);
        assertTrue(activity_query.l_vopros.getText().toString().startsWith("Свободных машин класса Минивэн нет"));
        click(activity_query.b_yes);
        waitFor(() -> MainActivity.map_zakaz.getText().toString().equals("Поиск машины продолжается"));
        assertEquals("Отказаться от заказа", MainActivity.b_zakaz.getText().toString());

        // The same question is opened again from its own intent. Answering no must give exit
        // status 0, and the next status poll resets the call button.
        activity_query again = open(query.getIntent());
        assertEquals(0, exit_status(() -> activity_query.b_no.performClick()));
        MainActivity.send_cmd("new_android_status|" + MainActivity.my_id);
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Вызвать такси"));
    }

    @Test
    public void previousRouteFillsTheOrderForm() {
        // Two orders are placed and cancelled to leave two previous routes. The list keeps them in
        // that order, so row 1 is the later route, the one with remark and entrance.
        MainActivity.send_cmd("new_android_gps_zakaz|<city_name>Киев</city_name><address1>Крещатик, 10</address1><address2>Аэропорт</address2><address_count>2</address_count><class>Эконом</class><id>" + MainActivity.my_id + "</id>");
        MainActivity.send_cmd("zakaz_android_otkaz|" + MainActivity.my_id);
        MainActivity.send_cmd("new_android_gps_zakaz|<city_name>Киев</city_name><address1>Крещатик, 22</address1><address2>Саксаганского, 3</address2><address_count>2</address_count><class>Эконом</class><remark>у арки</remark><podezd>4</podezd><id>" + MainActivity.my_id + "</id>");
        MainActivity.send_cmd("zakaz_android_otkaz|" + MainActivity.my_id);
        city();
        click(MainActivity.b_routes);
        RESULT result = reply_opens(RESULT.class);
        assertEquals(2, RESULT.listView1.getAdapter().getCount());
        shadowOf(RESULT.listView1).performItemClick(1);
        dialog_yes();
        back_to_main(result);
        assertEquals("Крещатик, 22", MainActivity.b_address_from.getText().toString());
        assertEquals("Саксаганского, 3", MainActivity.b_address_to.getText().toString());
        assertEquals("4", MainActivity.zakaz_podezd);
        assertEquals("у арки", MainActivity.zakaz_remark);
        waitFor(() -> MainActivity.map_zakaz.getText().toString().startsWith("Стоимость"));
        // a route with no entrance, to a place with no house
        forget_opened();
        click(MainActivity.b_routes);
        result = reply_opens(RESULT.class);
        // Row 0 has no entrance, so zakaz_podezd is cleared instead of keeping the 4 from before.
        shadowOf(RESULT.listView1).performItemClick(0);
        dialog_yes();
        back_to_main(result);
        assertEquals("Крещатик, 10", MainActivity.b_address_from.getText().toString());
        assertTrue(MainActivity.b_address_to.getText().toString().startsWith("Аэропорт"));
        assertEquals("", MainActivity.zakaz_podezd);
    }

    @Test
    public void paymentOpensTheCardPage() {
        MainActivity.my_mobil = "0501234567";
        forget_opened();
        click(MainActivity.b_oplata);
        Oplata oplata = next(Oplata.class);
        // An empty sum only brings up a dialog. With 150, Oplata's result goes to main, which
        // opens card after the server's reply. pay_xml then carries the amount, the number from
        // my_mobil and a non-empty sign.
        click(Oplata.b_oplata_start);
        assertEquals("Введите сумму оплаты", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Oplata.l_summa.setText("150");
        click(Oplata.b_oplata_start);
        back_to_main(oplata);
        card page = reply_opens(card.class);
        assertEquals("150", MainActivity.get_xml(MainActivity.pay_xml, "amount"));
        assertEquals("0501234567", MainActivity.get_xml(MainActivity.pay_xml, "mobil"));
        assertFalse(MainActivity.get_xml(MainActivity.pay_xml, "sign").isEmpty());
    }
}
