package sss.taxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;

/** The start: connection, entry, settings, theme, language, service. */
public class StartTest extends AppTest {

    @Override
    void saved(SharedPreferences.Editor settings) {
        // TaxiServer.t maps 2 to English. That is why the labels asserted below are English, while
        // server data such as the company name stays as written.
        settings.putInt("lang", 2);
    }

    @Test
    public void startEntersAndShowsTheMainScreenInTheSavedLanguage() {
        // On entry the server sends the settings and then the theme, so once the theme's
        // background colour has arrived, the settings fields checked below are set too.
        waitFor(() -> MainActivity.theme_main_background_color.equals("#FAFAFA"));
        assertEquals("Такси Экспресс", MainActivity.my_firma);
        assertEquals("Одесса", MainActivity.p_city_list[1]);
        // Each parameter has a matching check flag, so an index into one list also fits the other.
        assertEquals(MainActivity.p_param_list.length, MainActivity.p_param_check_list.length);
        assertEquals("Order a taxi", MainActivity.b_zakaz.getText().toString());
        assertEquals("Location address", MainActivity.b_address_from.getText().toString());
        assertEquals("Personal Data", MainActivity.adapter_menu.getItem(0));
        assertTrue(MainActivity.adapter_menu.getPosition("Такси Экспресс") >= 0);
        assertEquals(12f, MainActivity.theme_radius, 0);
        // not registered and the server signs in by SMS: the sign-in screen opens
        EntrySMS entry = next(EntrySMS.class);
        assertEquals("Authorization", EntrySMS.title_entry.getText().toString());
        // getNextStartedService returns the oldest start request not yet taken; the app's first
        // one must be MyService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theServiceHoldsTheForegroundNotification() {
        // Built without any activity: create() runs first, then startCommand with flags 0 and
        // start id 1.
        MyService service = org.robolectric.Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        assertEquals(MainActivity.my_notif_id, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aLostConnectionIsMadeAgain() {
        server.stop();
        waitFor(() -> !MainActivity.connected);
        try {
            server.start(Integer.parseInt(MainActivity.my_server.split(":")[1]));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> MainActivity.connected);
    }
}
