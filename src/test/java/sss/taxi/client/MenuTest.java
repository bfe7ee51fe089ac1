/*
 * Exercises the entries of the main screen's menu. Each test picks an item with menu and follows
 * the screen it opens, reading that screen's static widgets and the records the TaxiServer keeps,
 * such as reviews and a client's locked cars. The orders test needs one finished order, so it
 * registers, places an order with send_cmd and walks it to the going-out step before opening the
 * list. After that, every step reopens ZakazViewActivity from the same list row. The exit test
 * checks the status exit_status reports, the stopped MyService and the finishing main screen.
 */
package sss.taxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** My orders, bonuses, feedback, call, help and exit from the main screen's menu. */
public class MenuTest extends AppTest {

    @Test
    public void myOrdersRateRepeatAndBlockCarThenMyBonuses() {
        // Before registration this entry only shows a toast and opens no list.
        menu("Мои заказы");
        assertEquals("Вы не зарегистрированы.", toast());
        registered("0931234567", "Анна");
        MainActivity.send_cmd("new_android_gps_zakaz|<gps_lat></gps_lat><gps_lon></gps_lon><city_name>Киев</city_name><address1>Крещатик, 1</address1><address_count>1</address_count><class>Эконом</class><id>" + MainActivity.my_id + "</id>");
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Отказаться от заказа"));
        waitFor(() -> MainActivity.map_zakaz.getText().toString().equals("К Вам едет машина АА 1234 ТХ"));
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Выхожу"));
        click(MainActivity.b_zakaz);
        assertEquals("Вызвать такси", MainActivity.b_zakaz.getText().toString());

        menu("Мои заказы");
        // reply_opens is used because the list opens only after the server answers; zakaz_count
        // then holds the single finished order.
        ZakazActivity list = reply_opens(ZakazActivity.class);
        assertEquals(1, MainActivity.zakaz_count);
        assertEquals("Мои заказы - 1", ZakazActivity.l_zakaz.getText().toString());
        forget_opened();
        shadowOf(ZakazActivity.list_zakaz).performItemClick(0);
        ZakazViewActivity view = next(ZakazViewActivity.class);
        click(ZakazViewActivity.r5);
        ZakazViewActivity.v_otzuv.setText("Вежливый водитель");
        click(ZakazViewActivity.b_otzuv);
        // A server review is stored as order|stars|text: order 1 with the fifth star.
        waitFor(() -> server.reviews.contains("1|5|Вежливый водитель"));
        // a comment sent later without a star carries no rating
        shadowOf(ZakazActivity.list_zakaz).performItemClick(0);
        next(ZakazViewActivity.class);
        ZakazViewActivity.v_otzuv.setText("Чистый салон");
        click(ZakazViewActivity.b_otzuv);
        waitFor(() -> server.reviews.contains("1|0|Чистый салон"));

        shadowOf(ZakazActivity.list_zakaz).performItemClick(0);
        next(ZakazViewActivity.class);
        // Blocking the car adds the car's id, "1", to this client's locked_cars on the server.
        click(ZakazViewActivity.b_car_lock);
        waitFor(() -> server.clients.get(MainActivity.my_id).locked_cars.contains("1"));

        shadowOf(ZakazActivity.list_zakaz).performItemClick(0);
        next(ZakazViewActivity.class);
        // The repeated order becomes №2 and must get a car other than the blocked one.
        click(ZakazViewActivity.b_repeat);
        waitFor(() -> MainActivity.b_zakaz.getText().toString().equals("Отказаться от заказа"));
        assertTrue(MainActivity.gps_zakaz_status.contains("№2"));
        // the repeat is followed to its car, another than the blocked one
        waitFor(() -> MainActivity.map_zakaz.getText().toString().equals("К Вам едет машина АА 5678 ТХ"));

        // The promo code is sent before the bonus list is requested. The list then holds the
        // order's +5, tagged with order 1, and the code's +10, tagged with the code.
        MainActivity.send_cmd("promocode_android_client|<imei>" + MainActivity.my_id + "</imei><code>WINTER</code>");
        menu("Мои бонусы");
        BonusActivity bonus = reply_opens(BonusActivity.class);
        assertEquals(2, MainActivity.bonus_count);
        assertTrue(MainActivity.bonus_list_info.get(0).endsWith("+5 (1)"));
        assertTrue(MainActivity.bonus_list_info.get(1).endsWith("+10 (WINTER)"));
    }

    @Test
    public void feedbackCallAndHelp() {
        // Sending feedback with no star only shows a toast; once a star is chosen, the review ends
        // in |4|text.
        menu("Ваш отзыв");
        Otzuv otzuv = next(Otzuv.class);
        click(Otzuv.b_otzuv_send);
        assertEquals("Дайте, пожалуйста, оценку авто и водителю", toast());
        click(Otzuv.r4);
        Otzuv.otzuv_text.setText("Все хорошо");
        click(Otzuv.b_otzuv_send);
        waitFor(() -> server.reviews.size() == 1 && server.reviews.get(0).endsWith("|4|Все хорошо"));

        // my_mobil is set before Call opens, because the callback confirmation in c_info repeats
        // this number.
        MainActivity.my_mobil = "0671112200";
        menu("Звонок");
        Call call = next(Call.class);
        assertEquals("(067) 111-22-33 KyivStar", Call.b_call1.getText().toString());
        click(Call.b_call0);
        waitFor(() -> Call.c_info.getText().toString().equals("Диспетчер перезвонит Вам на номер 0671112200"));

        menu("Такси Экспресс");
        Help help = reply_opens(Help.class);
        assertTrue(Help.text_help.getText().toString().startsWith("Такси Экспресс"));
    }

    @Test
    public void exitStopsTheServiceAndEndsTheProcess() {
        menu("Выход");
        // exit_status runs dialog_yes to confirm the exit and must report status 0.
        assertEquals(0, exit_status(AppTest::dialog_yes));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
