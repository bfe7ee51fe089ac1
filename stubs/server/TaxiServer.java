/*
 * Stand-in for the taxi company's dispatch server (the real one commands the cars and sends SMS,
 * neither of which exists here). In memory, with its data in taxi_data.txt beside it. It answers
 * every command the app sends, computing each answer from the request. SMS codes are printed to
 * the console instead of being sent. Listens on 127.0.0.1 only.
 *
 * Run alone: java stubs/server/TaxiServer.java 7777 [data file]
 */
package taxiserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class TaxiServer {

    static class House {
        final String street, house, city;
        final double lat, lon;

        House(String city, String street, String house, double lat, double lon) {
            this.city = city;
            this.street = street;
            this.house = house;
            this.lat = lat;
            this.lon = lon;
        }

        String address() {
            return house.equals("0") ? street : street + ", " + house;
        }
    }

    static class Car {
        String id, car_class, sign;
        double lat, lon;
        boolean busy;
    }

    public static class Client {
        String imei, mobil = "", fio = "", personal = "";
        int lang;
        boolean registered;
        List<String> bonuses = new ArrayList<String>();
        List<String> used_promo = new ArrayList<String>();
        public final List<String> locked_cars = new ArrayList<String>();
    }

    static class Order {
        int id;
        String imei, request, city, car_class, date, state = "search";
        List<String> stops = new ArrayList<String>();
        String podezd = "", remark = "";
        double lat, lon;
        boolean asked;
        Car car;
    }

    public final Map<String, String> flags = new LinkedHashMap<String, String>();
    final Map<String, String> phones = new LinkedHashMap<String, String>();
    final Map<String, String> theme = new LinkedHashMap<String, String>();
    final List<String> cities = new ArrayList<String>();
    final Map<String, List<String>> streets = new HashMap<String, List<String>>();
    final List<House> houses = new ArrayList<House>();
    final Map<String, double[]> classes = new LinkedHashMap<String, double[]>();
    final Map<String, Integer> params = new LinkedHashMap<String, Integer>();
    final List<String> times = new ArrayList<String>();
    final List<Car> cars = new ArrayList<Car>();
    final Map<String, Integer> promo = new HashMap<String, Integer>();
    final Map<String, String[]> beznal = new HashMap<String, String[]>();
    public final Map<String, Client> clients = new HashMap<String, Client>();
    public final Map<String, String> sms_code = new HashMap<String, String>();
    final Map<String, Integer> sms_count = new HashMap<String, Integer>();
    final Map<String, Integer> sms_wrong = new HashMap<String, Integer>();
    final List<Order> orders = new ArrayList<Order>();
    public final List<String> reviews = new ArrayList<String>();
    final Random random = new Random();
    String firma = "";
    private ServerSocket server;
    private final List<Socket> connections = new ArrayList<Socket>();

    public TaxiServer(File data) throws Exception {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "firma": firma = f[1]; break;
                case "flag": flags.put(f[1], f[2]); break;
                case "phone": phones.put(f[1], f[2]); break;
                case "theme": theme.put(f[1], f[2]); break;
                case "city": cities.add(f[1]); streets.put(f[1], new ArrayList<String>()); break;
                case "street":
                    streets.get(f[1]).add(f[2]);
                    for (String h : f[3].split(",")) {
                        String[] p = h.split(":");
                        houses.add(new House(f[1], f[2], p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2])));
                    }
                    break;
                case "class": classes.put(f[1], new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3])}); break;
                case "param": params.put(f[1], Integer.parseInt(f[2])); break;
                case "time": times.add(f[1]); break;
                case "car":
                    Car car = new Car();
                    car.id = f[1];
                    car.car_class = f[2];
                    car.lat = Double.parseDouble(f[3]);
                    car.lon = Double.parseDouble(f[4]);
                    car.sign = f[5];
                    cars.add(car);
                    break;
                case "promo": promo.put(f[1], Integer.parseInt(f[2])); break;
                case "beznal": beznal.put(f[1], new String[]{f[2], f[3]}); break;
                default: throw new IllegalArgumentException("bad data line: " + line);
            }
        }
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (connections) {
                        connections.add(s);
                    }
                    Thread t = new Thread(() -> serve(s), "TaxiServer client");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "TaxiServer");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Stops listening and drops every connection. */
    public void stop() {
        try {
            server.close();
            synchronized (connections) {
                for (Socket s : connections) s.close();
                connections.clear();
            }
        } catch (Exception ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        TaxiServer s = new TaxiServer(new File(args.length > 1 ? args[1] : "stubs/server/taxi_data.txt"));
        System.out.println("Taxi server stand-in on 127.0.0.1:" + s.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            String[] imei = {""};
            while ((line = in.readLine()) != null) {
                List<String> replies;
                synchronized (this) {
                    replies = answer(line, imei);
                }
                for (String r : replies) out.write(r.replace("\n", " ") + "\n");
                out.flush();
            }
        } catch (Exception ignored) {
        }
    }

    static String xml(String text, String tag) {
        int a = text.indexOf("<" + tag + ">");
        int b = text.indexOf("</" + tag + ">");
        return a != -1 && b > a ? text.substring(a + tag.length() + 2, b) : "";
    }

    static String tag(String tag, Object value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    static String list(String count_tag, String item_tag, List<String> items) {
        StringBuilder b = new StringBuilder(tag(count_tag, items.size()));
        for (int i = 0; i < items.size(); i++) b.append(tag(item_tag + (i + 1), items.get(i)));
        return b.toString();
    }

    static String t(Client c, String ru, String ua, String en) {
        return c.lang == 1 ? ua : c.lang == 2 ? en : ru;
    }

    /** Great-circle distance in km. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180;
        double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    Client client(String imei) {
        Client c = clients.get(imei);
        if (c == null) {
            c = new Client();
            c.imei = imei;
            clients.put(imei, c);
        }
        return c;
    }

    /** A stop as the app writes it: "street, house" in city, or "street , house [city]". */
    House find(String city, String stop) {
        stop = stop.trim();
        if (stop.endsWith("]") && stop.indexOf('[') != -1) {
            city = stop.substring(stop.lastIndexOf('[') + 1, stop.length() - 1).trim();
            stop = stop.substring(0, stop.lastIndexOf('[')).trim();
        }
        String street = stop, house = "0";
        if (stop.indexOf(',') != -1) {
            street = stop.substring(0, stop.indexOf(',')).trim();
            house = stop.substring(stop.indexOf(',') + 1).trim();
        }
        for (House h : houses) {
            if (h.street.equalsIgnoreCase(street) && h.house.equalsIgnoreCase(house) && (city.isEmpty() || h.city.equals(city))) return h;
        }
        for (House h : houses) {
            if (h.street.equalsIgnoreCase(street) && (city.isEmpty() || h.city.equals(city))) return h;
        }
        return null;
    }

    List<String> stops(String request) {
        List<String> stops = new ArrayList<String>();
        int count = 0;
        try {
            count = Integer.parseInt(xml(request, "address_count"));
        } catch (Exception ignored) {
        }
        for (int i = 1; i <= count; i++) stops.add(xml(request, "address" + i));
        return stops;
    }

    String settings(Client c) {
        StringBuilder b = new StringBuilder("settings").append(tag("firma", firma));
        b.append(list("city_count", "city", cities));
        b.append(list("class_count", "class", new ArrayList<String>(classes.keySet())));
        b.append(list("param_count", "param", new ArrayList<String>(params.keySet())));
        b.append(list("time_count", "time", times));
        for (Map.Entry<String, String> p : phones.entrySet()) b.append(tag(p.getKey(), p.getValue()));
        b.append(tag("client_register", c.registered ? 1 : 0));
        for (Map.Entry<String, String> f : flags.entrySet()) b.append(tag(f.getKey(), f.getValue()));
        return b.append(tag("personal", c.personal)).toString();
    }

    String set_theme() {
        StringBuilder b = new StringBuilder("set_theme");
        for (Map.Entry<String, String> e : theme.entrySet()) b.append(tag(e.getKey(), e.getValue()));
        return b.toString();
    }

    Order active_order(String imei) {
        for (Order o : orders) if (o.imei.equals(imei) && (o.state.equals("search") || o.state.equals("car"))) return o;
        return null;
    }

    String money(Client c, String city, String request) {
        List<String> stops = stops(request);
        double km = 0;
        House last = null;
        for (String stop : stops) {
            House h = find(city, stop);
            if (h != null && last != null) km += dist(last.lat, last.lon, h.lat, h.lon);
            if (h != null) last = h;
        }
        double[] tariff = classes.get(xml(request, "class"));
        if (tariff == null) tariff = classes.values().iterator().next();
        double price = tariff[0] + tariff[1] * km;
        for (int i = 1; !xml(request, "param" + i).isEmpty(); i++) {
            Integer p = params.get(xml(request, "param" + i));
            if (p != null) price += p;
        }
        try {
            price += Integer.parseInt(xml(request, "add_summa"));
        } catch (Exception ignored) {
        }
        return String.format(Locale.US, "%s: %d %s (%.1f %s)", t(c, "Стоимость", "Вартість", "Price"), Math.round(price), t(c, "грн", "грн", "UAH"), km, t(c, "км", "км", "km"));
    }

    Order place(Client c, String request) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.imei = c.imei;
        o.request = request;
        o.city = xml(request, "city_name");
        o.car_class = xml(request, "class");
        o.stops = stops(request);
        o.podezd = xml(request, "podezd");
        o.remark = xml(request, "remark");
        o.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
        House h = o.stops.isEmpty() ? null : find(o.city, o.stops.get(0));
        try {
            o.lat = Double.parseDouble(xml(request, "gps_lat"));
            o.lon = Double.parseDouble(xml(request, "gps_lon"));
        } catch (Exception e) {
            if (h != null) {
                o.lat = h.lat;
                o.lon = h.lon;
            }
        }
        if (o.city.isEmpty() && h != null) o.city = h.city;
        orders.add(o);
        return o;
    }

    String zakaz_start(Client c, Order o) {
        return "zakaz_start" + tag("info", t(c, "Заказ №" + o.id + " принят. Идет поиск машины.", "Замовлення №" + o.id + " прийняте. Триває пошук машини.", "Order #" + o.id + " accepted. Looking for a car."));
    }

    String car_reply(Client c, String key, Order o, String info) {
        return key + tag("info", info) + tag("gps_x", String.format(Locale.US, "%.5f", o.car.lat)) + tag("gps_y", String.format(Locale.US, "%.5f", o.car.lon));
    }

    /** One status poll moves the order on: a car is found, drives up, waits. */
    String status(Client c) {
        Order o = active_order(c.imei);
        if (o == null) {
            return "main_info" + tag("info", t(c, "Заказ не найден", "Замовлення не знайдене", "The order was not found"));
        }
        if (o.state.equals("search")) {
            Car best = null;
            boolean exists = false;
            for (Car car : cars) {
                if (!o.car_class.isEmpty() && !car.car_class.equals(o.car_class)) continue;
                exists = true;
                if (car.busy || clients.get(o.imei).locked_cars.contains(car.id)) continue;
                if (best == null || dist(car.lat, car.lon, o.lat, o.lon) < dist(best.lat, best.lon, o.lat, o.lon)) best = car;
            }
            if (!exists && !o.asked) {
                o.asked = true;
                return "client_query_wait_car" + tag("vopros", t(c, "Свободных машин класса " + o.car_class + " нет. Будете ждать?", "Вільних машин класу " + o.car_class + " немає. Будете чекати?", "No free car of class " + o.car_class + ". Will you wait?"));
            }
            if (best == null) {
                return "new_android_status" + tag("info", t(c, "Заказ №" + o.id + ". Идет поиск машины.", "Замовлення №" + o.id + ". Триває пошук машини.", "Order #" + o.id + ". Looking for a car."));
            }
            o.car = best;
            best.busy = true;
            o.state = "car";
            best.lat = (best.lat + o.lat) / 2;
            best.lon = (best.lon + o.lon) / 2;
            return car_reply(c, "zakaz_car_find", o, t(c, "К Вам едет машина " + best.sign, "До Вас їде машина " + best.sign, "Car " + best.sign + " is coming"));
        }
        o.car.lat = o.lat;
        o.car.lon = o.lon;
        return car_reply(c, "zakaz_car_wait", o, t(c, "Машина " + o.car.sign + " ожидает Вас", "Машина " + o.car.sign + " чекає на Вас", "Car " + o.car.sign + " is waiting for you"));
    }

    void end(Order o, String state) {
        o.state = state;
        if (o.car != null) o.car.busy = false;
        if (state.equals("done")) clients.get(o.imei).bonuses.add(o.date + ": +5 (" + o.id + ")");
    }

    Order order(String id) {
        for (Order o : orders) if (String.valueOf(o.id).equals(id)) return o;
        return null;
    }

    List<String> answer(String line, String[] session) {
        List<String> out = new ArrayList<String>();
        int cut = line.length();
        for (char ch : new char[]{'|', '<'}) if (line.indexOf(ch) != -1) cut = Math.min(cut, line.indexOf(ch));
        String key = line.substring(0, cut);
        String body = line.substring(cut);
        String[] parts = body.startsWith("|") ? body.substring(1).split("\\|", -1) : new String[0];
        String imei = session[0];
        for (String t : new String[]{"my_imei", "imei", "id", "my_id"}) {
            if (!xml(body, t).isEmpty()) imei = xml(body, t);
        }
        if (key.equals("new_android_status") || key.equals("zakaz_android_otkaz")) imei = parts.length > 0 ? parts[0] : imei;
        if (key.equals("sys_client_android_entry")) session[0] = imei;
        if (imei.isEmpty()) imei = session[0];
        Client c = client(imei);
        switch (key) {
            case "sys_client_android_entry":
            case "sys_client_android_lang":
                c.lang = Integer.parseInt(xml(body, "my_lang").isEmpty() ? "0" : xml(body, "my_lang"));
                out.add(settings(c));
                if (key.startsWith("sys_client_android_entry")) out.add(set_theme());
                break;
            case "entry_android_sms": {
                String mobil = xml(body, "mobil");
                if (!mobil.matches("\\d{10}")) {
                    out.add("entry_android_error_pass" + tag("info", t(c, "Неверный номер", "Невірний номер", "Wrong number")));
                    break;
                }
                int n = sms_count.merge(mobil, 1, Integer::sum);
                if (n > 3) {
                    out.add("entry_android_limit_sms" + tag("info", t(c, "Превышен лимит SMS", "Перевищено ліміт SMS", "SMS limit exceeded")));
                    break;
                }
                String code = String.format("%04d", random.nextInt(10000));
                sms_code.put(mobil, code);
                sms_wrong.put(mobil, 0);
                System.out.println("SMS to " + mobil + ": code " + code);
                out.add("entry_android_sms" + tag("info", t(c, "Код отправлен на номер ", "Код надіслано на номер ", "The code was sent to ") + mobil));
                break;
            }
            case "entry_android_client": {
                String mobil = xml(body, "mobil");
                if (sms_code.containsKey(mobil) && sms_code.get(mobil).equals(xml(body, "sms"))) {
                    boolean known = false;
                    for (Client other : clients.values()) known |= other.registered && other.mobil.equals(mobil);
                    c.mobil = mobil;
                    c.fio = xml(body, "fio");
                    c.registered = true;
                    sms_code.remove(mobil);
                    String hello = t(c, "Добро пожаловать", "Ласкаво просимо", "Welcome") + (c.fio.isEmpty() ? "" : ", " + c.fio);
                    out.add((known ? "entry_android_complete" : "entry_android_registration") + tag("info", hello));
                } else if (sms_wrong.merge(mobil, 1, Integer::sum) >= 3) {
                    sms_code.remove(mobil);
                    out.add("entry_android_limit_pass" + tag("info", t(c, "Превышен лимит ввода кода", "Перевищено ліміт введення коду", "Code entry limit exceeded")));
                } else {
                    out.add("entry_android_error_pass" + tag("info", t(c, "Неверный код", "Невірний код", "Wrong code")));
                }
                break;
            }
            case "entry_android_callback":
                System.out.println("Callback to " + xml(body, "mobil"));
                out.add("entry_android_callback" + tag("info", t(c, "Оператор перезвонит Вам", "Оператор передзвонить Вам", "The operator will call you back")));
                break;
            case "register_android_client": {
                String mobil = xml(body, "mobil");
                boolean taken = false;
                for (Client other : clients.values()) taken |= other != c && other.registered && other.mobil.equals(mobil);
                if (taken) {
                    out.add("register_error" + tag("info", t(c, "Номер уже зарегистрирован", "Номер вже зареєстровано", "The number is already registered")));
                } else {
                    c.mobil = mobil;
                    c.fio = xml(body, "fio");
                    c.registered = true;
                    out.add("register_complete" + tag("info", t(c, "Регистрация завершена, ", "Реєстрацію завершено, ", "Registration complete, ") + c.fio));
                }
                break;
            }
            case "promocode_android_client": {
                String code = xml(body, "code").trim().toUpperCase(Locale.ROOT);
                if (promo.containsKey(code) && !c.used_promo.contains(code)) {
                    c.used_promo.add(code);
                    c.bonuses.add(new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ": +" + promo.get(code) + " (" + code + ")");
                    out.add("promocode_android_client" + tag("status", "ok") + tag("info", t(c, "Промокод принят: +", "Промокод прийнято: +", "Promo code accepted: +") + promo.get(code)) + tag("personal", c.personal));
                } else {
                    out.add("promocode_android_client" + tag("status", "error") + tag("info", t(c, "Неверный промокод", "Невірний промокод", "Invalid promo code")) + tag("personal", c.personal));
                }
                break;
            }
            case "beznal_android_client": {
                String[] account = beznal.get(xml(body, "mobil"));
                if (account != null && account[0].equals(xml(body, "password"))) {
                    c.personal = account[1];
                    out.add("beznal_android_client" + tag("status", "ok") + tag("info", t(c, "Безнал: ", "Безнал: ", "Cashless: ") + c.personal) + tag("personal", c.personal));
                } else {
                    out.add("beznal_android_client" + tag("status", "error") + tag("info", t(c, "Неверный номер или пароль", "Невірний номер або пароль", "Wrong number or password")) + tag("personal", c.personal));
                }
                break;
            }
            case "beznal_android_exit":
                c.personal = "";
                break;
            case "balance_android_client": {
                int bonus = 0;
                for (String b : c.bonuses) bonus += Integer.parseInt(b.replaceAll(".*: \\+(\\d+) .*", "$1"));
                out.add("balance_android_client" + tag("info", t(c, "Имя: ", "Ім'я: ", "Name: ") + c.fio + "<br>" + t(c, "Телефон: ", "Телефон: ", "Phone: ") + c.mobil
                        + "<br>" + t(c, "Бонусы: ", "Бонуси: ", "Bonuses: ") + bonus + "<br>" + t(c, "Безнал: ", "Безнал: ", "Cashless: ") + c.personal));
                break;
            }
            case "get_address_from":
            case "get_address_ars": {
                List<String> found = new ArrayList<String>();
                String city = parts.length > 0 ? parts[0] : "", start = parts.length > 1 ? parts[1].toLowerCase() : "";
                for (String street : streets.getOrDefault(city, new ArrayList<String>())) {
                    if (!street.toLowerCase().startsWith(start)) continue;
                    House first = find(city, street);
                    found.add(first != null && first.house.equals("0") ? street + "*" : street);
                }
                out.add(key + list("count", "a", found));
                break;
            }
            case "get_list_house_from":
            case "get_list_house_ars": {
                List<String> found = new ArrayList<String>();
                String city = parts.length > 0 ? parts[0] : "", street = parts.length > 1 ? parts[1].replace("*", "") : "";
                for (House h : houses) if (h.city.equals(city) && h.street.equalsIgnoreCase(street)) found.add(h.house);
                out.add(key + list("count", "a", found));
                break;
            }
            case "my_android_gps_address": {
                double lat = Double.parseDouble(xml(body, "gps_lat")), lon = Double.parseDouble(xml(body, "gps_lon"));
                House best = null;
                for (House h : houses) if (best == null || dist(lat, lon, h.lat, h.lon) < dist(lat, lon, best.lat, best.lon)) best = h;
                if (best == null || dist(lat, lon, best.lat, best.lon) > 1) {
                    out.add("my_android_gps_address" + tag("address", "") + tag("city", "") + tag("info", ""));
                } else {
                    out.add("my_android_gps_address" + tag("address", best.address()) + tag("city", best.city) + tag("info", t(c, "Вы находитесь: ", "Ви знаходитесь: ", "You are at: ") + best.address()));
                }
                break;
            }
            case "android_cars_city_view": {
                List<String> found = new ArrayList<String>();
                for (Car car : cars) found.add(String.format(Locale.US, "<x>%.5f</x><y>%.5f</y><c>%s</c><s>%d</s>", car.lat, car.lon, car.id, car.busy ? 1 : 0));
                out.add(key + list("count", "g", found));
                break;
            }
            case "get_android_money":
                out.add(key + tag("info", money(c, xml(body, "city"), body)));
                break;
            case "new_android_gps_zakaz": {
                Order o = place(c, body);
                out.add(zakaz_start(c, o));
                break;
            }
            case "new_android_status":
                out.add(status(c));
                break;
            case "client_answer_wait_car_yes":
                out.add("new_android_status" + tag("info", t(c, "Поиск машины продолжается", "Пошук машини триває", "Still looking for a car")));
                break;
            case "client_answer_wait_car_no":
            case "zakaz_android_otkaz": {
                Order o = active_order(c.imei);
                if (o != null) end(o, "cancelled");
                break;
            }
            case "zakaz_android_client_run": {
                Order o = active_order(c.imei);
                if (o != null) end(o, "done");
                break;
            }
            case "android_my_zakaz_list": {
                List<String> found = new ArrayList<String>();
                for (Order o : orders) {
                    if (!o.imei.equals(c.imei)) continue;
                    found.add(tag("id", o.id) + tag("info", "№" + o.id + " " + o.date + "<br>" + String.join(" - ", o.stops) + "<br>" + o.state));
                }
                out.add(key + list("count", "z", found));
                break;
            }
            case "android_my_route_list": {
                StringBuilder routes = new StringBuilder();
                for (Order o : orders) {
                    if (!o.imei.equals(c.imei) || o.stops.isEmpty()) continue;
                    String from = o.stops.get(0).replaceAll("\\s*,\\s*", ",");
                    String to = o.stops.size() > 1 ? o.stops.get(1).replaceAll("\\s*\\[.*\\]", "").replaceAll("\\s*,\\s*", ",") : "";
                    routes.append(' ').append(from).append(to.isEmpty() ? "" : "|" + to).append('&').append(o.podezd).append('&').append(o.remark).append("&~");
                }
                out.add(key + tag("main_cmd", routes));
                break;
            }
            case "android_my_bonus_list":
                out.add(key + list("count", "b", c.bonuses));
                break;
            case "android_my_zakaz_repeat": {
                Order old = order(xml(body, "zakaz_id"));
                if (old != null && old.imei.equals(c.imei) && active_order(c.imei) == null) out.add(zakaz_start(c, place(c, old.request)));
                break;
            }
            case "android_client_car_lock": {
                Order o = order(xml(body, "zakaz_id"));
                if (o != null && o.car != null) c.locked_cars.add(o.car.id);
                break;
            }
            case "android_client_otzuv":
            case "rating_android_client":
                reviews.add(xml(body, "zakaz_id") + "|" + xml(body, "rating") + "|" + xml(body, "otzuv"));
                break;
            case "get_android_help":
                out.add(key + tag("help_text", firma + "<br>" + String.join("<br>", phones.values())));
                break;
            case "android_call_me":
                out.add(key + tag("info", t(c, "Диспетчер перезвонит Вам на номер ", "Диспетчер передзвонить Вам на номер ", "The dispatcher will call you at ") + (parts.length > 0 ? parts[0] : "")));
                break;
            case "android_client_oplata": {
                // Billing stand-in: the fields of a payment form; nothing is ever paid.
                String order_id = "P" + c.imei + "-" + System.currentTimeMillis();
                String date = String.valueOf(System.currentTimeMillis() / 1000);
                String amount = xml(body, "amount");
                String sign = Integer.toHexString((firma + order_id + date + amount).hashCode());
                out.add(key + tag("account", "taxi_stand_in") + tag("domain", "localhost") + tag("url", "http://127.0.0.1/") + tag("sign", sign)
                        + tag("order_id", order_id) + tag("order_date", date) + tag("amount", amount) + tag("mobil", xml(body, "mobil")));
                break;
            }
            default:
                System.out.println("Unknown command: " + line);
        }
        return out;
    }
}
