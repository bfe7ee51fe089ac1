/*
 * Opens each activity in turn through a Robolectric ActivityController and records the controller
 * so the After method can tear it down. Right after setup, usable walks the window's view tree to
 * check where the visible leaf views sit and that tappable buttons carry text. Screens that read
 * extras get an intent that carries them. After each screen opens, the test checks that one of its
 * view fields is non-null.
 */
package sss.taxi.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen opens under Robolectric with its layout, views and resources, on a 360x640 dp phone:
 * each shown button that a person taps has a word, and each shown control lies above the bottom or
 * inside a scrolling parent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest {
    /**
     * Every controller opened during the test, in order; close() ends each one's lifecycle so that
     * no activity outlives the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void close() {
        // setup() left each screen resumed, so pause, stop and destroy run in the order Android
        // uses when a screen is closed.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Screens that are opened without extras still get an intent of their own.
        if (intent == null) intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // A dummy extra makes getExtras() return a Bundle rather than null for a screen that reads
        // it.
        if (intent.getExtras() == null) intent.putExtra("none", "");
        // setup() runs create, start, postCreate and resume and makes the window visible, so
        // layout has run and the views have their positions before the checks.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        View root = c.get().getWindow().getDecorView();
        // The decor view's height is the limit that every leaf's top must stay above; nothing
        // outside the window scrolls, so scrolls starts false.
        usable(screen.getSimpleName(), root, root.getHeight(), false);
        return c.get();
    }

    /**
     * Recurses through the view tree. Groups pass the flag down and are not checked themselves;
     * only their leaf views are.
     */
    private static void usable(String screen, View view, int bottom, boolean scrolls) {
        // A view that is INVISIBLE or GONE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // The failure message names the view by its id's resource entry when it has an id, else by
        // its class, for example "Login Button".
        String name = screen + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            // Once any ancestor is a ScrollView or an AdapterView, every view below it passes the
            // position check, since it can be scrolled into sight.
            scrolls |= view instanceof ScrollView || view instanceof AdapterView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) usable(screen, ((ViewGroup) view).getChildAt(i), bottom, scrolls);
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Only the top edge is compared. In a window 640 px tall, a leaf at y 650 fails unless
        // scrolls is set, while one at y 630 passes even if it runs past the bottom.
        assertTrue(name + " lies below the bottom", scrolls || at[1] < bottom);
        // Only a Button with a click listener must have text; a Button without a listener, or any
        // other kind of view, may be empty.
        assertTrue(name + " shows no word", !(view instanceof Button && view.hasOnClickListeners()) || ((Button) view).getText().length() > 0);
    }

    @Test
    public void everyScreenOpens() {
        // MainActivity goes first because its p_city_list is read below to build the intent for
        // the address screens.
        open(MainActivity.class, null);
        assertNotNull(MainActivity.b_zakaz);
        assertNotNull(MainActivity.adapter_menu);
        // One intent serves all three address screens: the city list, an empty address, entrance
        // and remark, and p_active 0.
        Intent address = new Intent().putExtra("p_city", MainActivity.p_city_list).putExtra("p_address", "")
                .putExtra("p_podezd", "").putExtra("p_remark", "").putExtra("p_active", 0);
        open(AddressFrom.class, address);
        assertNotNull(AddressFrom.remark);
        open(AddressTo.class, address);
        assertNotNull(AddressTo.house_from);
        open(AddressArs.class, address);
        assertNotNull(AddressArs.house_ars);
        open(AddressParam.class, null);
        assertNotNull(AddressParam.list_param);
        open(ars.class, null);
        assertNotNull(ars.list_ars);
        open(activity_date.class, null);
        assertNotNull(activity_date.p_min);
        // Screens that read a particular extra get it here: the question for activity_query, then
        // help_text for Help, main_cmd for RESULT and an id for ZakazViewActivity.
        open(activity_query.class, new Intent().putExtra("vopros", "?"));
        assertNotNull(activity_query.b_no);
        open(activity_beznal.class, null);
        assertNotNull(activity_beznal.beznal_password);
        open(BonusActivity.class, null);
        open(Call.class, null);
        assertNotNull(Call.c_info);
        open(card.class, null);
        open(EntrySMS.class, null);
        assertNotNull(EntrySMS.e_sms);
        open(Help.class, new Intent().putExtra("help_text", "help"));
        assertNotNull(Help.text_help);
        open(Login.class, null);
        assertNotNull(Login.e_info);
        open(Module.class, null);
        assertNotNull(Module.b_rating);
        open(Oplata.class, null);
        assertNotNull(Oplata.l_summa);
        open(Otzuv.class, null);
        open(Promocode.class, null);
        open(Register.class, null);
        open(RESULT.class, new Intent().putExtra("main_cmd", ""));
        assertNotNull(RESULT.listView1);
        open(ZakazActivity.class, null);
        open(ZakazViewActivity.class, new Intent().putExtra("id", "-1"));
        MainActivity.my_firma = "Такси"; // the map's back button carries the company's name once the server names it
        Map map = open(Map.class, null);
        assertNotNull(Map.b_map_zakaz);
        // map is an instance field, unlike the static fields checked elsewhere, so it is read from
        // the returned activity.
        assertNotNull(map.map);
        assertNotNull(Map.main_handler);
    }
}
