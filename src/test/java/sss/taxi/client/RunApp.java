/*
 * Waits through AppTest.waitFor until MainActivity.my_firma is non-empty, then reads
 * MainActivity's static fields and widgets directly and prints them to standard output; it makes
 * no assertions.
 */
package sss.taxi.client;

import org.junit.Test;

/**
 * Starts the server stand-in and the app (MainActivity under Robolectric, the app's host) and
 * prints what the main screen shows once it is connected. Not one of the tests: see README.
 */
public class RunApp extends AppTest {
    @Test
    public void run() {
        // A non-empty company name is the sign that the server has answered; reading the fields
        // before that would print their starting values.
        waitFor(() -> MainActivity.my_firma.length() > 0);
        StringBuilder menu = new StringBuilder();
        // A separator goes before every item but the first, so the items A, B and C print as "A,
        // B, C".
        for (int i = 0; i < MainActivity.adapter_menu.getCount(); i++) menu.append(i > 0 ? ", " : "").append(MainActivity.adapter_menu.getItem(i));
        System.out.println("Company: " + MainActivity.my_firma + " (connected to " + MainActivity.my_server + ")");
        System.out.println("Cities: " + String.join(", ", MainActivity.p_city_list));
        System.out.println("Menu: " + menu);
        for (android.widget.TextView v : new android.widget.TextView[]{MainActivity.b_address_from, MainActivity.b_address_to, MainActivity.b_ars,
                MainActivity.b_ars_city, MainActivity.b_param, MainActivity.b_date, MainActivity.b_map, MainActivity.b_routes, MainActivity.b_oplata, MainActivity.b_zakaz}) {
            System.out.println("[" + v.getText() + "]");
        }
    }
}
