/*
 * Keeps one line-based UTF-8 TCP connection to the host:port in MainActivity.my_server and opens
 * it again after every loss. run connects, writes the sign-in line built from MainActivity's
 * static fields and sets MainActivity.connected. It then starts a sender thread that drains the
 * out queue, while run itself reads lines and posts each one to MainActivity.handler. Both threads
 * stop when the socket closes. run then waits three seconds and tries again until finish clears
 * running. The constructor also builds the shared menu adapter, so make_menu must run again
 * whenever my_lang or my_firma changes.
 */
package sss.taxi.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Connection to the company's server: one message per line, UTF-8. Lines read are handed to the
 * main thread through MainActivity.handler; lines queued by send_cmd go out from a sender thread,
 * so the main thread never touches the network. A lost connection is retried after a pause.
 */
class ClientThreadListener extends Thread {

    private final MainActivity main;
    /**
     * Lines waiting to be written. The queue outlives a single connection, so lines queued while
     * offline go out after the next sign-in.
     */
    private final LinkedBlockingDeque<String> out = new LinkedBlockingDeque<String>();
    /**
     * Volatile because finish runs on another thread and the run loop must see the change.
     */
    private volatile boolean running = true;
    /**
     * The current connection, kept so that finish can close it from another thread; closing it
     * makes a blocked connect or readLine throw.
     */
    private volatile Socket socket;

    ClientThreadListener(MainActivity main) {
        super("ClientThreadListener");
        this.main = main;
        // A daemon thread does not keep the process alive once the app's other threads end.
        setDaemon(true);
        // Called here so that MainActivity.adapter_menu exists as soon as the listener does.
        make_menu();
    }

    /**
     * The menu of the main and map screens in my_lang; the company item is my_firma itself.
     */
    void make_menu() {
        String[] items;
        if (MainActivity.my_lang == 1) {
            items = new String[]{"Особисті дані", "Мої замовлення", "Мої бонуси", "Очистити замовлення", "Дзвінок", "Ваш відгук", "Налаштування", "Реєстрація", "Авторизація", "Вихід"};
        } else if (MainActivity.my_lang == 2) {
            items = new String[]{"Personal Data", "My Orders", "My bonuses", "Clear order", "Call", "Your feedback", "Settings", "Registration", "Authorization", "Exit"};
        } else {
            items = new String[]{"Личные данные", "Мои заказы", "Мои бонусы", "Очистить заказ", "Звонок", "Ваш отзыв", "Настройки", "Регистрация", "Авторизация", "Выход"};
        }
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and add
        // would throw. With ten items the company is inserted at index 9 and Exit moves to index
        // 10.
        ArrayList<String> menu = new ArrayList<String>(Arrays.asList(items));
        // The company item, once the server has named the company, stands before Exit.
        if (MainActivity.my_firma.length() != 0) menu.add(menu.size() - 1, MainActivity.my_firma);
        // The result goes into a static field that load_lang then sets on the main screen's menu
        // field.
        MainActivity.adapter_menu = new MenuAdapter(this, main, R.layout.simple_list_item_1, menu.toArray(new String[0]));
    }

    void send(String line) {
        // The deque is unbounded, so add never blocks the calling (main) thread.
        out.add(line);
    }

    /**
     * Polls the order status every 5 s while an order is open.
     */
    void start_status_timer() {
        // Only one poll may run. A cancelled Timer cannot be scheduled again, so a new one is made
        // each time; the first tick comes 5000 ms after the call.
        if (MainActivity.myTimer != null) MainActivity.myTimer.cancel();
        MainActivity.myTimer = new Timer();
        MainActivity.myTimer.schedule(new StatusTimerTask(this), 5000, 5000);
    }

    void finish() {
        // The order matters: running is cleared first so that run does not loop again, close wakes
        // a blocked connect or readLine, and interrupt ends the three-second pause.
        running = false;
        close();
        interrupt();
    }

    private void close() {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }

    private static String entry_line() {
        // Built again on every connect, so each sign-in carries the current login, password,
        // server and language.
        return "sys_client_android_entry|" +
                "<my_imei>" + MainActivity.my_id + "</my_imei>" +
                "<my_mobil>" + MainActivity.my_mobil + "</my_mobil>" +
                "<my_version>" + MainActivity.my_version + "</my_version>" +
                "<my_login>" + MainActivity.my_login + "</my_login>" +
                "<my_pass>" + MainActivity.my_pass + "</my_pass>" +
                "<my_device>" + MainActivity.my_device + "</my_device>" +
                "<my_server>" + MainActivity.my_server + "</my_server>" +
                "<my_lang>" + Integer.toString(MainActivity.my_lang) + "</my_lang>";
    }

    @Override
    public void run() {
        while (running) {
            try {
                // my_server is read again on each attempt. It splits at the last colon: for a
                // value ending ":1234" the port is 1234 and the host is everything before that
                // colon. A value with no colon throws and is retried after the pause.
                String server = MainActivity.my_server;
                final Socket s = new Socket();
                // Stored before connect so that finish can abort a connect that is still in
                // progress.
                socket = s;
                // The connect attempt gives up after 5000 ms and is retried after the pause.
                s.connect(new InetSocketAddress(server.substring(0, server.lastIndexOf(":")), Integer.parseInt(server.substring(server.lastIndexOf(":") + 1))), 5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                final Writer writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                // Written before the sender starts, so the sign-in line always comes before any
                // queued line.
                writer.write(entry_line() + "\n");
                writer.flush();
                MainActivity.connected = true;
                Thread sender = new Thread("ClientThreadSender") {
                    public void run() {
                        // The 200 ms poll makes the sender check isClosed at least five times a
                        // second, so it ends soon after the connection drops.
                        while (!s.isClosed()) {
                            String line = null;
                            try {
                                line = out.poll(200, TimeUnit.MILLISECONDS);
                                if (line != null) {
                                    writer.write(line + "\n");
                                    writer.flush();
                                }
                            } catch (Exception e) {
                                // The line goes out again once the connection is back.
                                if (line != null) out.offerFirst(line);
                                break;
                            }
                        }
                    }
                };
                sender.setDaemon(true);
                sender.start();
                String line;
                // readLine returns null when the server closes the stream. A closed socket makes
                // it throw, and either way the loop ends.
                while ((line = in.readLine()) != null) {
                    // Each line is delivered on the main looper, where MainActivity.on_server
                    // handles it.
                    MainActivity.handler.obtainMessage(0, line).sendToTarget();
                }
            } catch (Exception ignored) {
            }
            // Reached after any failure. Closing the socket here also ends the sender thread
            // through its isClosed check.
            MainActivity.connected = false;
            close();
            // finish may have run during the connection; then no new attempt is made.
            if (!running) break;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt during the pause, as sent by finish, ends the thread.
                break;
            }
        }
    }
}
