/*
 * Drives the map screen with Robolectric. Each test opens Map from the main screen, then feeds it
 * GPS fixes, map taps, long presses and marker drags. It checks that the address the TaxiServer
 * returns shows up on both the map and the main screen. The fields screen and map are set only by
 * open_map, so a test must call it before it reads markers or the camera. fix moves the main
 * looper one second ahead of each simulated location, and markers counts map markers by icon
 * resource. Assertions read the static widgets and flags of Map and MainActivity directly.
 */
package sss.taxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import taxiserver.TaxiServer;

/** The map screen opened from the main screen, read through the map stand-in's markers and camera. */
public class MapTest extends AppTest {
    /**
     * Both fields stay null until open_map has run in the current test.
     */
    Map screen;
    GoogleMap map;

    @Override
    void server_data(TaxiServer server) {
        // the client may use the map without signing in first
        server.flags.put("client_entry_sms", "0");
    }

    void open_map() {
        // The record of opened screens is cleared before the click, so next(Map.class) takes the
        // Map that this click starts.
        forget_opened();
        click(MainActivity.b_map);
        screen = next(Map.class);
        map = screen.map;
    }

    /**
     * Sends one GPS fix with accuracy 5, stamped with the current wall time and elapsed realtime.
     * Before that, the main looper is advanced one second, and the GPS provider is enabled again
     * each time. The trailing idle lets the screen's location handling run before the caller
     * asserts.
     */
    void fix(double lat, double lon) {
        // fixes come a second apart
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /**
     * Counts only markers whose icon carries this resourceId. A marker whose icon was not built
     * from a drawable resource is never counted.
     */
    int markers(int drawable) {
        int n = 0;
        for (Marker m : map.getMarkers()) if (m.getIcon().resourceId == drawable) n++;
        return n;
    }

    @Test
    public void aFixSetsThePickupOnBothScreensAndAFarFirstFixWaitsForTheCamera() {
        // The first fix only moves the camera: my_gps_position stays false and the locating text
        // remains. The second fix at the same place sets the flag and starts the address lookup,
        // whose answer also fills the main screen's pickup and zakaz_city.
        open_map();
        fix(46.4846, 30.7402);
        assertFalse(MainActivity.my_gps_position);
        assertEquals("Идет определение Вашего местоположения...", Map.map_zakaz.getText().toString());
        assertEquals(46.4846, map.getCameraPosition().target.latitude, 1e-6);
        fix(46.4846, 30.7402);
        assertTrue(MainActivity.my_gps_position);
        waitFor(() -> Map.b_address_from.getText().toString().equals("Дерибасовская, 1"));
        assertEquals("Вы находитесь: Дерибасовская, 1", Map.map_zakaz.getText().toString());
        assertEquals("Дерибасовская, 1", MainActivity.b_address_from.getText().toString());
        assertEquals("Одесса", MainActivity.zakaz_city);
        assertEquals(1, markers(R.drawable.map_client));
        // a destination chosen from the map
        forget_opened();
        // The destination chosen here becomes ars_list entry 1, after the pickup at 0, and the Map
        // button shows it. A price line then replaces the address text.
        click(Map.b_address_to);
        next(AddressTo.class);
        AddressTo.address_from.setText("Пушкинская");
        AddressTo.house_from.setText("8");
        click(AddressTo.b_to_ok);
        assertEquals("Пушкинская, 8", MainActivity.ars_list.get(1));
        assertEquals("Пушкинская, 8", Map.b_address_to.getText().toString());
        waitFor(() -> Map.map_zakaz.getText().toString().startsWith("Стоимость"));
    }

    @Test
    public void tapLongPressAndDragLookTheAddressUpButATapClosingADropDownDoesNot() {
        open_map();
        // A plain tap looks up the address at the tapped point and also sets the city on the main
        // screen.
        map.click(new LatLng(50.4488, 30.5204));
        waitFor(() -> Map.b_address_from.getText().toString().equals("Крещатик, 10"));
        assertEquals("Киев", MainActivity.b_city_list.getText().toString());

        // A touch on the car class button opens its drop-down and sets popup_active. The next map
        // tap only closes the drop-down: gps_zakaz_lat keeps the earlier tap's value, 50.4488.
        Map.b_car_class.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(Map.popup_active);
        map.click(new LatLng(50.4571, 30.3612));
        assertEquals("50.4488", Map.gps_zakaz_lat);
        assertFalse(Map.popup_active);

        // A long press looks up an address too, and so does dragging marker_client. The result of
        // the drag reaches the main screen as well.
        map.longClick(new LatLng(50.4571, 30.3612));
        waitFor(() -> Map.b_address_from.getText().toString().equals("Котельникова, 5"));
        map.drag(Map.marker_client, new LatLng(50.4391, 30.5146));
        waitFor(() -> Map.b_address_from.getText().toString().equals("Саксаганского, 3"));
        assertEquals("Саксаганского, 3", MainActivity.b_address_from.getText().toString());
    }

    @Test
    public void nearbyCarsFreeAndBusy() {
        // The order and its status poll are sent before the map opens. Waiting for z_car_find > 0
        // makes sure the nearby car list has arrived, so four car markers are expected: three free
        // (car_plus) and one busy (car_minus).
        MainActivity.send_cmd("new_android_gps_zakaz|<city_name>Киев</city_name><address1>Крещатик, 1</address1><address_count>1</address_count><class>Комфорт</class><id>" + MainActivity.my_id + "</id>");
        MainActivity.send_cmd("new_android_status|" + MainActivity.my_id);
        waitFor(() -> MainActivity.z_car_find > 0);
        open_map();
        waitFor(() -> markers(R.drawable.car_plus) + markers(R.drawable.car_minus) == 4);
        assertEquals(3, markers(R.drawable.car_plus));
        assertEquals(1, markers(R.drawable.car_minus));
    }

    @Test
    public void orderFromTheMapFollowedThenCancelled() {
        open_map();
        // This fix has to resolve to the main screen's pickup before b_map_zakaz can place the
        // order.
        fix(50.4474, 30.5226);
        waitFor(() -> MainActivity.b_address_from.getText().toString().equals("Крещатик, 1"));
        click(Map.b_map_zakaz);
        dialog_yes();
        waitFor(() -> Map.b_map_zakaz.getText().toString().equals("Отказаться от заказа"));
        waitFor(() -> markers(R.drawable.taxi) == 1);
        assertEquals(1, markers(R.drawable.map_client));
        // Once a car is assigned, the only taxi marker is expected at index 0. The camera centre
        // is the midpoint of the car and the client: for example, a car at 50.4500 gives (50.4500
        // + 50.4474) / 2 = 50.4487.
        LatLng car = map.getMarkers().get(0).getPosition();
        // watch mode frames the client and the car
        assertEquals((car.latitude + 50.4474) / 2, map.getCameraPosition().target.latitude, 1e-4);
        waitFor(() -> Map.b_map_zakaz.getText().toString().equals("Выхожу"));
        assertEquals("Выхожу", MainActivity.b_zakaz.getText().toString());
        // Pressing the button in its going-out state ends the order, and both screens' buttons go
        // back to the call text.
        click(Map.b_map_zakaz);
        assertEquals("Вызвать такси", Map.b_map_zakaz.getText().toString());
        assertEquals("Вызвать такси", MainActivity.b_zakaz.getText().toString());

        // The latest alert dialog is confirmed before a second order is placed and then cancelled.
        // After the cancel, zakaz_cancel is 0 and one marker remains on the map.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        click(Map.b_map_zakaz);
        dialog_yes();
        waitFor(() -> Map.b_map_zakaz.getText().toString().equals("Отказаться от заказа"));
        click(Map.b_map_zakaz);
        dialog_yes();
        assertEquals("Вызвать такси", Map.b_map_zakaz.getText().toString());
        assertEquals(0, MainActivity.zakaz_cancel);
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void watchModeFieldsToggleAndClearOrder() {
        // The order state is set directly instead of through the form: two addresses, a manual
        // pickup and the city. get_new_money is then called before the map opens.
        MainActivity.ars_list.add("Крещатик, 1");
        MainActivity.ars_list.add("Котельникова, 5");
        MainActivity.address_from_manual = true;
        MainActivity.zakaz_city = "Киев";
        MainActivity.get_new_money();
        open_map();
        // b_map_setting toggles map_active and shows a toast when it is turned off. b_center hides
        // the form fields, and a second press shows them again.
        click(Map.b_map_setting);
        assertFalse(Map.map_active);
        assertEquals("Режим наблюдения выключен", toast());
        click(Map.b_map_setting);
        assertTrue(Map.map_active);
        click(Map.b_center);
        assertEquals(View.GONE, Map.b_add_summa.getVisibility());
        assertEquals(View.GONE, Map.b_address_from.getVisibility());
        click(Map.b_center);
        assertEquals(View.VISIBLE, Map.b_address_to.getVisibility());

        pick(Map.b_car_param, "Кондиционер");
        assertEquals("<param_count>1</param_count><param1>Кондиционер</param1>", MainActivity.zakaz_param);
        // "Очистить заказ" from the menu resets both addresses to their placeholder texts and
        // clears zakaz_param and its check marks. A later get_new_money does not bring the pickup
        // back.
        pick(Map.b_menu, "Очистить заказ");
        assertEquals("Куда (адрес)", Map.b_address_to.getText().toString());
        assertEquals("Откуда (адрес)", MainActivity.b_address_from.getText().toString());
        assertEquals("", MainActivity.zakaz_param);
        assertFalse(MainActivity.p_param_check_list[1]);
        MainActivity.get_new_money();
        assertEquals("Откуда (адрес)", MainActivity.b_address_from.getText().toString());
    }

    @Test
    public void aDeclinedAddressChangeLeavesTheTypedPickup() {
        MainActivity.ars_list.add("Крещатик, 1");
        MainActivity.address_from_manual = true;
        MainActivity.zakaz_city = "Киев";
        MainActivity.get_new_money();
        open_map();
        // With a typed pickup, a long press asks in a dialog first. Pressing the positive button
        // and then going back leaves the typed pickup and the city unchanged.
        map.longClick(new LatLng(46.4830, 30.7356));
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        click(Map.b_back);
        assertEquals("Крещатик, 1", MainActivity.b_address_from.getText().toString());
        assertEquals("Киев", MainActivity.zakaz_city);
    }

    @Test
    public void backCarriesTheFoundAddressToTheMainScreen() {
        open_map();
        map.longClick(new LatLng(46.4830, 30.7356));
        waitFor(() -> Map.b_address_from.getText().toString().equals("Пушкинская, 8"));
        // The main screen's pickup and city are reset before going back. The asserts therefore
        // show that back copies the map's address, city and ars_list[0] and finishes the map.
        MainActivity.b_address_from.setText("Откуда (адрес)");
        MainActivity.zakaz_city = "";
        click(Map.b_back);
        assertEquals("Пушкинская, 8", MainActivity.b_address_from.getText().toString());
        assertEquals("Одесса", MainActivity.zakaz_city);
        assertEquals("Пушкинская, 8", MainActivity.ars_list.get(0));
        assertTrue(screen.isFinishing());
    }
}
