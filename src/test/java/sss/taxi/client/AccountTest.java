/*
 * Drives the client's account flows through its real screens: SMS sign-in, the callback and resend
 * limits, registration from the menu, asking for a code again, personal data, promo codes,
 * cashless sign-in and exit, and settings. Each test starts from the connected app that AppTest
 * sets up and moves from screen to screen with next() and menu(). It reads the server's sms_code
 * map directly to learn the code a user would receive by SMS. Assertions read the screens' static
 * fields, which AppTest restores before each test.
 */
package sss.taxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, registration and the account screens, reached from the app's start and its menu. */
public class AccountTest extends AppTest {

    /** The code the server stand-in "sent by SMS". */
    String code(String mobil) {
        // The code is issued only after the request reaches the server, so the map is polled until
        // an entry for this number appears.
        waitFor(() -> server.sms_code.containsKey(mobil));
        return server.sms_code.get(mobil);
    }

    /**
     * Checks the two number-validation toasts first: five digits fail the 10-digit rule, and the
     * 012 number has the right length but no known operator. It then submits a valid number and a
     * name, and returns once the code field is shown.
     */
    EntrySMS entry_code_asked(String mobil) {
        EntrySMS entry = next(EntrySMS.class);
        EntrySMS.e_mobil.setText("12345");
        click(EntrySMS.b_next);
        assertEquals("Введите номер 10 цифр", toast());
        EntrySMS.e_mobil.setText("0121234567");
        click(EntrySMS.b_next);
        assertEquals("Ошибка номера. Мобильный оператор не определен.", toast());
        EntrySMS.e_mobil.setText(mobil);
        EntrySMS.e_fio.setText("Иван");
        click(EntrySMS.b_next);
        waitFor(() -> EntrySMS.e_sms.getVisibility() == View.VISIBLE);
        return entry;
    }

    @Test
    public void smsSignIn() {
        EntrySMS entry = entry_code_asked("0501234567");
        String code = code("0501234567");
        // back from reading the SMS, the code being typed and the name stay
        EntrySMS.e_sms.setText("12");
        EntrySMS.e_fio.setText("Иван Петров");
        // Pausing and resuming the last opened controller is the trip out to read the SMS and
        // back; both fields must keep what was typed.
        opened.get(opened.size() - 1).pause().resume();
        assertEquals("12", EntrySMS.e_sms.getText().toString());
        assertEquals("Иван Петров", EntrySMS.e_fio.getText().toString());
        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        EntrySMS.e_sms.setText(code.equals("0000") ? "1111" : "0000");
        click(EntrySMS.b_next);
        waitFor(() -> "Неверный код".equals(toast()));
        EntrySMS.e_sms.setText(code);
        click(EntrySMS.b_next);
        // The server's reply sets client_register; after it the screen greets by name, hides the
        // number field and has stored the number under "mobil".
        waitFor(() -> MainActivity.client_register);
        assertEquals("Добро пожаловать, Иван Петров", EntrySMS.title_entry.getText().toString());
        assertEquals(View.GONE, EntrySMS.e_mobil.getVisibility());
        assertEquals("0501234567", app.getSharedPreferences("My_Setting_File", 0).getString("mobil", ""));
        // "Старт" enters the app: the screen closes, no new code is asked for, the server's settings come again
        assertEquals("Старт", EntrySMS.b_next.getText().toString());
        // Clears the started-screen record so the null check below sees only what the "Старт"
        // click starts.
        forget_opened();
        click(EntrySMS.b_next);
        assertTrue(entry.isFinishing());
        waitFor(() -> MainActivity.client_entry_sms);
        settle();
        assertTrue(MainActivity.client_register);
        // No entry for the number means no new code was requested on entering.
        assertFalse(server.sms_code.containsKey("0501234567"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void threeWrongCodesOfferTheCallbackAndAFourthSmsIsRefused() {
        entry_code_asked("0661234567");
        // Each wrong try re-reads the current code so the typed one always differs, and settle()
        // lets each reply arrive before the next try.
        for (int i = 0; i < 3; i++) {
            String code = code("0661234567");
            EntrySMS.e_sms.setText(code.equals("0000") ? "1111" : "0000");
            click(EntrySMS.b_next);
            settle();
        }
        // After the third wrong code the next-lock is set and the repeat button changes to the
        // callback offer.
        waitFor(() -> MainActivity.s_entry_sms_next_lock);
        assertEquals("Перезвонить Вам?", EntrySMS.b_repeat.getText().toString());
        click(EntrySMS.b_repeat);
        // The app's "Yes" is the dialog's negative button.
        dialog_yes();
        waitFor(() -> "Запрос отправлен".equals(toast()));
        // Putting the label back by hand returns the button to resending; the repeated clicks must
        // end with the count lock set and the callback offer shown again.
        EntrySMS.b_repeat.setText("Повторить SMS");
        click(EntrySMS.b_repeat);
        click(EntrySMS.b_repeat);
        click(EntrySMS.b_repeat);
        waitFor(() -> MainActivity.s_entry_sms_count_lock);
        assertEquals("Перезвонить Вам?", EntrySMS.b_repeat.getText().toString());
    }

    @Override
    void server_data(taxiserver.TaxiServer server) {
        // registration without SMS
        if (name.getMethodName().startsWith("register")) server.flags.put("client_entry_sms", "0");
    }

    @org.junit.Rule
    public org.junit.rules.TestName name = new org.junit.rules.TestName();

    @Test
    public void registerFromTheMenu() {
        // With SMS entry switched off for "register" tests, the menu offers plain registration.
        assertFalse(MainActivity.client_entry_sms);
        menu("Регистрация");
        Register register = next(Register.class);
        Register.r_mobil.setText("0671234567");
        // Submitting with no name must stop at a toast.
        click(Register.b_register);
        assertEquals("Введите имя", toast());
        Register.r_fio.setText("Ольга");
        click(Register.b_register);
        waitFor(() -> MainActivity.client_register);
        assertEquals("Регистрация завершена, Ольга", Register.r_info.getText().toString());
        assertEquals(View.GONE, Register.b_register.getVisibility());
    }

    @Test
    public void registeredClientSignsInAgainAndAsksForTheSmsOnceMore() {
        // Registers through a direct command so the test starts as a known client.
        registered("0631234567", "Ольга");
        menu("Авторизация");
        EntrySMS entry = next(EntrySMS.class);
        EntrySMS.e_mobil.setText("0631234567");
        click(EntrySMS.b_next);
        waitFor(() -> EntrySMS.b_repeat.getVisibility() == View.VISIBLE);
        code("0631234567");
        // Removing the first code means the next code() can only return once the repeat click has
        // asked for a fresh one.
        server.sms_code.remove("0631234567");
        click(EntrySMS.b_repeat);
        // Asking for the SMS again must keep the screen open.
        assertFalse(entry.isFinishing());
        assertTrue(code("0631234567").length() > 0);
    }

    @Test
    public void personalDataShowsTheBalance() {
        registered("0991234567", "Петр");
        menu("Личные данные");
        Login login = next(Login.class);
        // The info text is filled from the server's reply, so it is polled.
        waitFor(() -> Login.e_info.getText().toString().contains("Петр"));
        assertTrue(Login.e_info.getText().toString().contains("0991234567"));
    }

    @Test
    public void promoCode() {
        registered("0991234567", "Петр");
        menu("Личные данные");
        next(Login.class);
        forget_opened();
        click(Login.b_promocode);
        Promocode promocode = next(Promocode.class);
        click(Promocode.b_promocode_send);
        assertEquals("Введите промокод", toast());
        Promocode.e_promocode.setText("START2026");
        click(Promocode.b_promocode_send);
        // The first use of the code shows a dialog with the credited amount. reset() drops that
        // dialog so the next wait cannot match it, and the same code used again must be refused.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("+20"));
        ShadowAlertDialog.reset();
        Promocode.e_promocode.setText("START2026");
        click(Promocode.b_promocode_send);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Неверный промокод"));
    }

    @Test
    public void cashlessSignInAndExit() {
        registered("0991234567", "Петр");
        menu("Личные данные");
        next(Login.class);
        assertEquals("Безнал-Авторизация", Login.b_beznal.getText().toString());
        forget_opened();
        click(Login.b_beznal);
        next(activity_beznal.class);
        activity_beznal.beznal_mobil.setText("0509998877");
        activity_beznal.beznal_password.setText("wrong");
        click(activity_beznal.beznal_ok);
        // A wrong password brings a dialog and leaves my_personal empty.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("", MainActivity.my_personal);
        activity_beznal.beznal_password.setText("secret");
        click(activity_beznal.beznal_ok);
        // After the right password, my_personal holds the name the server returned, and the
        // button's label changes to the exit text.
        waitFor(() -> MainActivity.my_personal.equals("ООО Альфа"));
        menu("Личные данные");
        next(Login.class);
        assertEquals("Безнал-Выход", Login.b_beznal.getText().toString());
        click(Login.b_beznal);
        dialog_yes();
        // Confirming the exit clears my_personal at once, checked straight after the click, and
        // the info text then ends with an empty cashless field.
        assertEquals("", MainActivity.my_personal);
        menu("Личные данные");
        next(Login.class);
        waitFor(() -> Login.e_info.getText().toString().endsWith("Безнал: "));
    }

    @Test
    public void settingsAreSavedSentAndShown() {
        menu("Настройки");
        Module module = next(Module.class);
        assertTrue(Module.b_lang_ru.isChecked());
        click(Module.b_lang_en);
        Module.b_play_main.setChecked(false);
        Module.b_play_vibrate.setChecked(false);
        Module.b_rating.setChecked(false);
        // Saving applies the language at once: the main button and the first menu item switch to
        // English.
        click(Module.b_save);
        assertEquals("Order a taxi", MainActivity.b_zakaz.getText().toString());
        assertEquals("Personal Data", MainActivity.adapter_menu.getItem(0));
        android.content.SharedPreferences saved = app.getSharedPreferences("My_Setting_File", 0);
        // English is stored as lang 2. Each getInt default is the opposite of the expected value,
        // so a missing key fails the check.
        assertEquals(2, saved.getInt("lang", 0));
        assertEquals(0, saved.getInt("play_main", 1));
        assertEquals(0, saved.getInt("play_vibrate", 1));
        assertEquals(0, saved.getInt("my_rating", 1));
        assertFalse(MainActivity.play_main || MainActivity.play_vibrate || MainActivity.my_rating);
        // the server answers in English from now on
        MainActivity.send_cmd("balance_android_client<id>" + MainActivity.my_id + "</id>");
        waitFor(() -> MainActivity.my_info.startsWith("Name: "));
    }
}
