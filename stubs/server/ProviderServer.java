// ProviderServer: a stand-in for the internet provider's server that the app talks to
// (GET /mobile/<name>?<query>), which can't be had. JDK only, state in memory,
// loaded from a seed file and changed by the requests; every answer is computed, nothing is canned.
// Run: java stubs/server/ProviderServer.java <port> [seed file]   (default: seed.json beside this file)
// -Dmin_version=N and -Dsupport_online=false override the seed's values of the same names.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Each request is parsed into one flat parameter map and dispatched by name to a static endpoint
 * method, and the returned value is written as JSON. All endpoints read and change the single
 * state tree held in the static fields below, and none of it is written back to the seed file.
 * Only news images bypass the JSON path.
 */
public class ProviderServer {

    /** A query the server cannot answer: missing or malformed parameter, unknown subscriber. */
    static class Bad extends RuntimeException {
        /**
         * Thrown by req, number, need and some endpoints; handle catches it and still answers with
         * status 200, whose body is {"error": message}, so clients see a normal reply rather than
         * an HTTP failure.
         */
        Bad(String message) {
            super(message);
        }
    }

    /**
     * The seed object as parsed by Json: maps, lists, Longs, Doubles, Booleans and Strings.
     * Endpoints change it in place, and list() adds any missing key as an empty list, so log
     * entries go straight into this tree.
     */
    static Map<String, Object> state;
    /**
     * Each entry holds unique_id, code and device_id. It is added by register, removed by a
     * successful activate, and replaced when the same subscriber registers again.
     */
    static final Map<Long, Map<String, Object>> pending = new HashMap<>();  // activation requests by id
    /**
     * PNG bytes by image name, drawn once by image() and then reused for every later request.
     */
    static final Map<String, byte[]> images = new HashMap<>();
    static final Random random = new Random();
    /**
     * Incremented before use, so the first activation request id is 1.
     */
    static long requestSeq = 0;
    static int port;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java ProviderServer.java <port> [seed file]");
            System.exit(2);
        }
        port = Integer.parseInt(args[0]);
        // The single-file source launcher sets this property to the path of the file it runs, so
        // the default seed is found beside this source wherever the command is started. Without
        // the property, the fallback path is resolved against the working directory.
        String source = System.getProperty("jdk.launcher.sourcefile");
        Path seed = args.length > 1 ? Path.of(args[1])
                : source != null ? Path.of(source).toAbsolutePath().resolveSibling("seed.json")
                : Path.of("stubs/server/seed.json");
        // The seed must be a JSON object; any other top-level value fails this cast and the server
        // does not start.
        state = obj(Json.parse(Files.readString(seed, StandardCharsets.UTF_8)));
        for (String key : new String[]{"min_version", "support_online"}) {
            String value = System.getProperty(key);
            if (value != null) {
                // The override is parsed as JSON, so -Dsupport_online=false becomes Boolean.FALSE
                // and -Dmin_version=12 becomes a Long, which is what sendChat and checkValidId
                // compare against; a value that is not valid JSON stops startup.
                state.put(key, Json.parse(value));
            }
        }
        // Set before image() first touches AWT, so the PNGs can be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ProviderServer::handle);
        server.start();
        System.out.println("ProviderServer listening on 127.0.0.1:" + port + " (seed " + seed + ")");
    }

    // ------------------------------------------------------------------ HTTP

    static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            // The raw request target, so the path keeps its percent-encoding; an image name is
            // therefore compared in its encoded form.
            String target = ex.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + method + " " + target);
            // Image requests are answered before any parameter parsing. Any other method on
            // /images/ falls through to the 404 below, because the path does not start with
            // /mobile/.
            if (method.equals("GET") && path.startsWith("/images/")) {
                byte[] png = image(path.substring("/images/".length()));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            Map<String, String> q = new HashMap<>();
            // The query string is parsed first and the POST body second, so a body field overrides
            // a query field of the same name.
            parseForm(mark < 0 ? null : target.substring(mark + 1), q);
            if (method.equals("POST")) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            }
            Object answer;
            int status = 200;
            if (!path.startsWith("/mobile/") || !(method.equals("GET") || method.equals("POST"))) {
                status = 404;
                answer = map("error", "unknown endpoint");
            } else {
                // Stored last, so it replaces any _host parameter a client sent. getNews uses it
                // to build image URLs on the same host and port the client reached; a request
                // without a Host header leaves null here.
                q.put("_host", ex.getRequestHeaders().getFirst("Host"));
                try {
                    // One lock around every endpoint call, because state, pending and their lists
                    // are plain HashMaps and ArrayLists shared by all requests.
                    synchronized (ProviderServer.class) {
                        answer = endpoint(path.substring("/mobile/".length()), q);
                    }
                    // endpoint returns null only for a name missing from its switch.
                    if (answer == null) {
                        status = 404;
                        answer = map("error", "unknown endpoint");
                    }
                } catch (Bad e) {
                    answer = map("error", e.getMessage());
                }
            }
            // Most endpoints return a map; getChargedPkgs returns a list, which is written as a
            // top-level JSON array.
            send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If the headers were already sent before the failure, this second send throws
                // too, and that is swallowed.
                send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, which is how the empty 404 image reply
        // goes out; otherwise the exact byte length is declared.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Fills into from a query string or form body. A pair without '=' maps its key to an empty
     * string, a later pair overwrites an earlier one with the same key, and URLDecoder turns '+'
     * into a space.
     */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {  // a stray '%': keep the text as it came
                // Both parts are stored undecoded, even if only one of them held the malformed
                // escape.
                into.put(key, value);
            }
        }
    }

    /** A solid PNG for an image that a news item names, coloured by its name. */
    static byte[] image(String name) throws Exception {
        // Only names that some news item lists under "image" are served; any other name returns
        // null, which handle answers with 404.
        boolean known = list("news").stream().anyMatch(n -> name.equals(obj(n).get("image")));
        if (!known) {
            return null;
        }
        if (!images.containsKey(name)) {
            BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // The hue comes from the low 8 bits of the name's hashCode, so a name always gets the
            // same colour. For example, a hash of 0x1234 keeps 0x34 = 52, giving a hue of 52/255 ≈
            // 0.20.
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
        }
        return images.get(name);
    }

    // ------------------------------------------------------------------ endpoints

    static Object endpoint(String name, Map<String, String> q) {
        // The name is the whole path after /mobile/, compared case-sensitively, so an extra path
        // segment or a different case reaches the default and a 404.
        switch (name) {
            case "check_valid_id": return checkValidId(q);
            case "getCities": return getCities();
            case "getRegions": return getRegions();
            case "insertFcmToken": return insertFcmToken(q);
            case "register": return register(q);
            case "activate": return activate(q);
            case "getNotifications": return getNotifications(q);
            case "notificationSeen": return notificationSeen(q);
            case "getAdslBillInfo": return getAdslBillInfo(q);
            case "getPackagesInfo": return getPackagesInfo(q);
            case "changeSubscriptionPackage": return changeSubscriptionPackage(q);
            case "getChargedPkgs": return getChargedPkgs(q);
            case "charged_Gb": return chargedGb(q);
            case "changePasswordSubscription": return changePassword(q);
            case "extendClient": return extendClient(q);
            case "getUsernamePassword": return getUsernamePassword(q);
            case "checkAvailablePortsInMaqsam": return checkAvailablePorts(q);
            case "getNews": return getNews(q);
            case "getNearestSalesPoints": return getNearestSalesPoints(q);
            case "SalesPointSearch": return salesPointSearch(q);
            case "getSurvey": return getSurvey(q);
            case "userAnswers": return userAnswers(q);
            case "RegisterAdslRequest": return registerAdslRequest(q);
            case "send": return sendChat(q);
            case "saveRouterStatistics": return saveRouterStatistics(q);
            case "saveOpinion": return saveOpinion(q);
            case "deactivate": return deactivate(q);
            default: return null;
        }
    }

    /**
     * The version parameter is required even though the subscriber is optional. The seed must hold
     * latest_version and min_version as numbers, because num on a missing value throws and the
     * request ends in a 500. With version 12, latest 14 and min 10, new_version is true and
     * has_update is false.
     */
    static Object checkValidId(Map<String, String> q) {
        req(q, "unique_id");
        long version = (long) number(q, "version");
        double x = q.containsKey("x") ? number(q, "x") : 0, y = q.containsKey("y") ? number(q, "y") : 0;
        Map<String, Object> s = subscriber(q.get("unique_id"));
        // A location is logged only when a coordinate is non-zero, so an absent x and y (both 0)
        // counts as not caught.
        boolean catched = x != 0 || y != 0;
        if (catched) {
            log("locations", map("unique_id", q.get("unique_id"), "x", x, "y", y));
        }
        // An unknown or blank id leaves s null; the name is then ignored, and isBound(null) gives
        // "false".
        if (s != null && !q.getOrDefault("name", "").isBlank()) {
            s.put("app_name", q.get("name"));
        }
        // active and catched are sent as the strings "true" and "false", while new_version and
        // has_update are JSON booleans.
        return map("active", String.valueOf(isBound(s)),
                "catched", String.valueOf(catched),
                "new_version", version < num(state.get("latest_version")),
                "apk_url", state.get("apk_url"),
                "has_update", version < num(state.get("min_version")));
    }

    static Object getCities() {
        List<Object> result = new ArrayList<>();
        for (Object c : list("cities")) {
            result.add(map("cityId", obj(c).get("id"), "cityText", obj(c).get("name")));
        }
        return map("result", result);
    }

    static Object getRegions() {
        List<Object> result = new ArrayList<>();
        for (Object r : list("regions")) {
            result.add(map("cityId", obj(r).get("city_id"), "regionId", obj(r).get("id"), "regionText", obj(r).get("name")));
        }
        return map("result", result);
    }

    static Object insertFcmToken(Map<String, String> q) {
        // Every call appends a new entry, so the same token sent twice is logged twice.
        log("fcm_tokens", map("unique_id", req(q, "unique_id"), "token", req(q, "token")));
        return map("result", 1);
    }

    static Object register(Map<String, String> q) {
        String phone = req(q, "phone_number").trim();
        String device = req(q, "device_id");
        // An invalid phone fails here before any subscriber lookup; "existent" is always a string,
        // and "-2" below marks a cancelled subscriber.
        if (!validPhone(phone)) {
            return map("valid", false, "existent", "false");
        }
        Map<String, Object> s = null;
        // No break, so if two subscribers share a phone number the last one in the list wins.
        for (Object o : list("subscribers")) {
            if (phone.equals(obj(o).get("phone"))) {
                s = obj(o);
            }
        }
        if (s == null) {
            return map("valid", true, "existent", "false");
        }
        if (Boolean.TRUE.equals(s.get("cancelled"))) {
            return map("valid", true, "existent", "-2");
        }
        // When the device is already bound, the reply carries no code and creates no pending
        // request.
        if (device.equals(s.get("device_id"))) {
            return map("valid", true, "existent", "true", "status", "already_active", "unique_id", s.get("unique_id"));
        }
        Object uid = s.get("unique_id");
        pending.values().removeIf(p -> uid.equals(p.get("unique_id")));  // a new request replaces an older one
        long id = ++requestSeq;
        // A four-digit code from 1000 to 9999. It is printed instead of being sent anywhere and
        // also returned in the reply, together with the national_id that activate accepts as well.
        String code = String.valueOf(1000 + random.nextInt(9000));
        pending.put(id, map("unique_id", uid, "code", code, "device_id", device));
        System.out.println("SMS to " + phone + ": activation code " + code + " (request " + id + ")");
        return map("valid", true, "existent", "true", "status", "new", "code", code, "id", id,
                "national_id", s.get("national_id"));
    }

    static Object activate(Map<String, String> q) {
        long id = (long) number(q, "id");
        String code = req(q, "code").trim();
        Map<String, Object> p = pending.get(id);
        Map<String, Object> s = p == null ? null : subscriber(String.valueOf(p.get("unique_id")));
        // The caller's trimmed code must equal either the pending code or the subscriber's
        // national_id value. On a failure the pending entry stays, so the same request id can be
        // retried.
        if (s == null || !(code.equals(p.get("code")) || code.equals(s.get("national_id")))) {
            return map("status", "failed");
        }
        pending.remove(id);
        // Binding a device here is what makes isBound, and so check_valid_id's "active", true.
        s.put("device_id", p.get("device_id"));
        return map("status", "active", "unique_id", s.get("unique_id"), "vip", s.get("vip"));
    }

    static Object getNotifications(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Object o : list("notifications")) {
            if (s.get("unique_id").equals(obj(o).get("unique_id"))) {
                mine.add(obj(o));
            }
        }
        // Unseen notifications come first (false sorts before true), then higher ids first. For
        // ids 3 (seen), 4 and 5 (unseen), the order is 5, 4, 3.
        mine.sort(Comparator.comparing((Map<String, Object> n) -> Boolean.TRUE.equals(n.get("seen")))
                .thenComparing(n -> -num(n.get("id"))));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> n : mine) {
            result.add(map("id", n.get("id"), "title", n.get("title"), "description", n.get("description"),
                    "seen", n.get("seen")));
        }
        return map("notifications", result);
    }

    static Object notificationSeen(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        long id = (long) number(q, "id");
        for (Object o : list("notifications")) {
            Map<String, Object> n = obj(o);
            // Only the subscriber's own notification matches. Marking one that is already seen
            // succeeds again, and an unmatched id throws Bad.
            if (num(n.get("id")) == id && s.get("unique_id").equals(n.get("unique_id"))) {
                n.put("seen", true);
                return map("seen", true, "id", id);
            }
        }
        throw new Bad("no notification " + id + " for this subscriber");
    }

    static Object getAdslBillInfo(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        // Both values must be present as numbers; the expiry must be an ISO date such as
        // yyyy-MM-dd, since expiry() parses it with LocalDate.
        double quota = num(s.get("quota_gb")), used = num(s.get("used_gb"));
        boolean expired = expiry(s).isBefore(LocalDate.now());
        // A subscription counts as expired only from the day after its expiry date, because
        // isBefore is false on the date itself.
        Map<String, Object> info = map(
                "account_status", accountActive(s) ? "Active" : "suspended",
                "message1", "رصيدك الحالي " + text(s.get("balance")) + " ل.س",
                "message2", (expired ? "انتهى اشتراكك بتاريخ " : "ينتهي اشتراكك بتاريخ ") + s.get("expiry"),
                "message3", "باقتك " + speedPackage(s.get("package_id")).get("name") + "، المستهلك "
                        + text(used) + " من " + text(quota) + " غيغا",
                "percentage", quota > 0 ? Math.round(used * 100 / quota) : 0);
        // The info map is serialised to a string first, so billing_info arrives as JSON text
        // inside the JSON reply, and the client must parse it a second time.
        return map("billing_info", Json.write(info));
    }

    static Object getPackagesInfo(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        // While a downgrade waits, the package list is withheld and status -1 is returned instead.
        if (s.get("pending_package_id") != null) {
            return map("status", -1, "message", "لديك طلب تغيير إلى باقة "
                    + speedPackage(s.get("pending_package_id")).get("name") + " قيد الانتظار، ينفذ في بداية الفترة القادمة");
        }
        List<Object> packages = new ArrayList<>();
        for (Object o : list("speed_packages")) {
            Map<String, Object> p = obj(o);
            // id and price go out as text via text(), so a whole number such as 5000.0 is written
            // "5000".
            packages.add(map("id", text(p.get("id")), "name", p.get("name"), "price", text(p.get("price")), "icon", p.get("icon")));
        }
        return map("status", 1, "member_price", speedPackage(s.get("package_id")).get("price"),
                "current_package_id", s.get("package_id"), "packages", packages);
    }

    static Object changeSubscriptionPackage(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        long newId = (long) number(q, "new_package_id");
        Map<String, Object> wanted = byId("speed_packages", newId);
        if (wanted == null) {
            return map("message", "لا توجد باقة بالرقم " + newId);
        }
        if (s.get("pending_package_id") != null) {
            return map("message", "لديك طلب تغيير قيد الانتظار");
        }
        Map<String, Object> current = speedPackage(s.get("package_id"));
        // An identity comparison. It works because both maps come from the same speed_packages
        // list; speedPackage's fallback for an unknown current id is a fresh map that never equals
        // wanted.
        if (current == wanted) {
            return map("message", "هذه باقتك الحالية");
        }
        // An equal or higher price switches at once (status "1"); a cheaper package is only stored
        // as pending (status "2"). With a current price of 5000, a wanted price of 7000 switches
        // now, while 3000 waits. The refusals above carry no status key at all.
        if (num(wanted.get("price")) >= num(current.get("price"))) {
            s.put("package_id", wanted.get("id"));
            return map("status", "1", "message", "تم تغيير باقتك إلى " + wanted.get("name"));
        }
        s.put("pending_package_id", wanted.get("id"));
        s.put("reduce_speed_cause", q.getOrDefault("reduce_speed_cause", ""));
        return map("status", "2", "message", "سيتم تغيير باقتك إلى " + wanted.get("name") + " في بداية الفترة القادمة");
    }

    static Object getChargedPkgs(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        List<Object> result = new ArrayList<>();
        for (Object o : list("charge_packages")) {
            Map<String, Object> p = obj(o);
            // The balance is not checked here, so "available" reflects only the package flag and
            // the account state; chargedGb repeats the check with the balance.
            String reason = chargeRefusal(s, p, false);
            result.add(map("id", p.get("id"), "name", p.get("name"), "price", text(p.get("price")) + " ل.س",
                    "available", reason == null, "reason", reason == null ? "" : reason));
        }
        return result;
    }

    /** Why this subscriber cannot charge this package, or null when they can. */
    static String chargeRefusal(Map<String, Object> s, Map<String, Object> p, boolean checkBalance) {
        // The checks run in a fixed order: package flag, then account state, then balance, and the
        // first refusal found is the one returned. A package without "available": true is refused
        // with its own reason if it has one.
        if (!Boolean.TRUE.equals(p.get("available"))) {
            return p.get("reason") == null ? "الباقة غير متاحة حالياً" : (String) p.get("reason");
        }
        if (!accountActive(s)) {
            return "لا يمكن شحن باقة لأن حسابك موقوف، يرجى تجديد الاشتراك أولاً";
        }
        if (checkBalance && num(s.get("balance")) < num(p.get("price"))) {
            return "رصيدك " + text(s.get("balance")) + " ل.س لا يكفي لشحن باقة " + p.get("name")
                    + " وسعرها " + text(p.get("price")) + " ل.س";
        }
        return null;
    }

    static Object chargedGb(Map<String, String> q) {
        long pkgId = (long) number(q, "pkgId");
        // An unknown or malformed unique_id gives a charged=false message rather than Bad, whereas
        // a missing pkgId still throws Bad from number().
        Map<String, Object> s = subscriber(q.get("unique_id"));
        if (s == null) {
            return map("charged", false, "message", "رقم الاشتراك غير معروف، يرجى تفعيل التطبيق أولاً");
        }
        Map<String, Object> p = byId("charge_packages", pkgId);
        if (p == null) {
            return map("charged", false, "message", "لا توجد باقة شحن بالرقم " + pkgId);
        }
        String refusal = chargeRefusal(s, p, true);
        if (refusal != null) {
            return map("charged", false, "message", refusal);
        }
        // With a balance of 10000, a price of 3500, a quota of 20 and 10 GB in the package, the
        // result is a balance of 6500 and a quota of 30; tidy keeps these as Longs so they are
        // written without ".0".
        s.put("balance", tidy(num(s.get("balance")) - num(p.get("price"))));
        s.put("quota_gb", tidy(num(s.get("quota_gb")) + num(p.get("gb"))));
        return map("charged", true, "message", "تم شحن باقة " + p.get("name") + " بنجاح، حجم باقتك الآن "
                + text(s.get("quota_gb")) + " غيغا ورصيدك " + text(s.get("balance")) + " ل.س");
    }

    static Object changePassword(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        String pass = q.getOrDefault("new_pass", "");
        // The length is counted in Java chars, and 3 to 12 are allowed; an absent new_pass counts
        // as length 0 and fails.
        if (pass.length() < 3 || pass.length() > 12) {
            return map("status", "failed", "message", "كلمة المرور يجب أن تكون بين 3 و12 محرفاً");
        }
        s.put("password", pass);
        return map("status", "success", "new_pass", pass);
    }

    static Object extendClient(Map<String, String> q) {
        req(q, "unique_id");
        Map<String, Object> s = subscriber(q.get("unique_id"));
        if (s == null) {
            return map("result", "رقم الاشتراك غير معروف، يرجى تفعيل التطبيق أولاً");
        }
        if (Boolean.TRUE.equals(s.get("cancelled"))) {
            return map("result", "لا يمكن تمديد اشتراك ملغى");
        }
        if (Boolean.TRUE.equals(s.get("extended"))) {
            return map("result", "سبق تمديد اشتراكك حتى تاريخ " + s.get("expiry") + "، والتمديد مسموح مرة واحدة فقط");
        }
        // An expired subscription is extended from today, while a current one is extended from its
        // expiry date, so no remaining days are lost. Seven days are added unless the seed sets
        // extend_days.
        LocalDate base = expiry(s).isBefore(LocalDate.now()) ? LocalDate.now() : expiry(s);
        s.put("expiry", base.plusDays((long) num(state.getOrDefault("extend_days", 7L))).toString());
        // The extended flag makes this a one-time extension; nothing in these endpoints clears it.
        s.put("extended", true);
        return map("result", "تم تمديد اشتراكك حتى تاريخ " + s.get("expiry"));
    }

    static Object getUsernamePassword(Map<String, String> q) {
        Map<String, Object> s = need(q, "unique_id");
        // The stored password must be a String; the reply reports its length in chars.
        String pass = (String) s.get("password");
        return map("username", s.get("username"), "password", pass,
                "msg", "كلمة المرور مؤلفة من " + pass.length() + " محارف");
    }

    static Object checkAvailablePorts(Map<String, String> q) {
        String phone = req(q, "phone_number").trim();
        double x = q.containsKey("x") ? number(q, "x") : 0, y = q.containsKey("y") ? number(q, "y") : 0;
        // The location is logged even when the phone turns out to be invalid below.
        if (x != 0 || y != 0) {
            log("locations", map("unique_id", q.getOrDefault("unique_id", ""), "x", x, "y", y));
        }
        if (!validPhone(phone)) {
            return map("valid", "false");
        }
        for (Object o : list("exchanges")) {
            Map<String, Object> e = obj(o);
            // validPhone guarantees 11 characters, so the first six, such as "011-23" from
            // "011-2345678", always exist, dash included. The first exchange that lists the prefix
            // answers.
            if (((List<?>) e.get("prefixes")).contains(phone.substring(0, 6))) {
                boolean free = num(e.get("free_ports")) > 0;
                return map("valid", "true", "place", e.get("name"), "status", free ? "available" : "not_available",
                        "free_ports", e.get("free_ports"));
            }
        }
        return map("valid", "true");  // no exchange of ours serves this prefix
    }

    static Object getNews(Map<String, String> q) {
        // Only items with an id greater than the given one are returned; without an id, every item
        // with an id above 0 is returned. Passing id=4 returns items 5 and up, in list order.
        long after = q.containsKey("id") ? (long) number(q, "id") : 0;
        String host = q.get("_host") == null ? "127.0.0.1:" + port : q.get("_host");
        List<Object> feed = new ArrayList<>();
        for (Object o : list("news")) {
            Map<String, Object> n = obj(o);
            if (num(n.get("id")) > after) {
                feed.add(map("id", n.get("id"), "name", n.get("name"),
                        "image", n.get("image") == null ? null : "http://" + host + "/images/" + n.get("image"),
                        "status", n.get("status"), "timeStamp", n.get("time"), "url", n.get("url")));
            }
        }
        return map("feed", feed);
    }

    static Object getNearestSalesPoints(Map<String, String> q) {
        double x = number(q, "x"), y = number(q, "y");  // x latitude, y longitude
        List<Map<String, Object>> points = new ArrayList<>();
        for (Object o : list("sales_points")) {
            Map<String, Object> p = obj(o);
            // Distances are compared in raw km against NEAR_KM; the reply keeps them rounded to
            // 0.1 km, and the sort below uses the rounded value.
            double km = distanceKm(x, y, num(p.get("x")), num(p.get("y")));
            if (km > NEAR_KM) {
                continue;
            }
            points.add(map("name", p.get("name"), "address", p.get("address"), "phone", p.get("phone"),
                    "x", p.get("x"), "y", p.get("y"), "distance_km", Math.round(km * 10) / 10.0));
        }
        if (points.isEmpty()) {
            return map("message", "لا توجد نقاط بيع على بعد " + NEAR_KM + " كم من موقعك");
        }
        points.sort(Comparator.comparingDouble(p -> num(p.get("distance_km"))));
        // Only the nearest five are returned. subList is a view, but it is serialised right away
        // in handle.
        return map("results", points.subList(0, Math.min(5, points.size())));
    }

    /**
     * Radius in km for getNearestSalesPoints; it also appears in that endpoint's message when no
     * point lies within it.
     */
    static final int NEAR_KM = 25;

    /**
     * The haversine great-circle distance on a sphere of 6371 km, the Earth's mean radius. Two
     * points 0.1° of latitude apart come out at about 11.1 km.
     */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Object salesPointSearch(Map<String, String> q) {
        long region = (long) number(q, "region_id");
        List<Object> points = new ArrayList<>();
        for (Object o : list("sales_points")) {
            Map<String, Object> p = obj(o);
            // The comparison is numeric, so a region id of 3 in the seed matches region_id=3 or
            // 3.0 in the query.
            if (num(p.get("region_id")) == region) {
                points.add(map("name", p.get("name"), "address", p.get("address"), "phone", p.get("phone"),
                        "x", p.get("x"), "y", p.get("y")));
            }
        }
        return points.isEmpty() ? map("message", "لا توجد نقاط بيع في هذه المنطقة") : map("results", points);
    }

    static Object getSurvey(Map<String, String> q) {
        String uid = q.get("unique_id");  // the app sends none; honoured when given
        for (Object o : list("surveys")) {
            Map<String, Object> survey = obj(o);
            // A survey counts as answered only when a uid is given and a stored answer has the
            // same unique_id and survey_id; without a uid, the first open survey is always
            // returned.
            boolean answered = uid != null && list("survey_answers").stream().anyMatch(a ->
                    uid.equals(obj(a).get("unique_id")) && num(obj(a).get("survey_id")) == num(survey.get("survey_id")));
            if (Boolean.TRUE.equals(survey.get("open")) && !answered) {
                return map("status", true, "result", map("survey_id", survey.get("survey_id"), "Questions", survey.get("questions")));
            }
        }
        return map("status", false);
    }

    static Object userAnswers(Map<String, String> q) {
        long id = (long) number(q, "survey_id");
        String uid = req(q, "unique_id"), param = req(q, "param");
        boolean open = list("surveys").stream().anyMatch(o -> num(obj(o).get("survey_id")) == id && Boolean.TRUE.equals(obj(o).get("open")));
        if (!open) {
            throw new Bad("no open survey " + id);
        }
        // An earlier answer by the same subscriber to this survey is removed first, so resending
        // replaces it instead of adding a second one.
        list("survey_answers").removeIf(a -> uid.equals(obj(a).get("unique_id")) && num(obj(a).get("survey_id")) == id);
        log("survey_answers", map("survey_id", id, "unique_id", uid, "param", param));
        return map("result", 1);
    }

    static Object registerAdslRequest(Map<String, String> q) {
        // Blank or missing fields give result 0 with a message, not Bad, and they are checked
        // before parsing, so number() below only sees non-blank values.
        for (String key : new String[]{"full_name", "phone", "mobile", "city_id", "maqsam_id", "adsl_package_id"}) {
            if (q.getOrDefault(key, "").isBlank()) {
                return map("result", 0, "message", "الحقل " + key + " مطلوب");
            }
        }
        long city = (long) number(q, "city_id"), maqsam = (long) number(q, "maqsam_id"), pkg = (long) number(q, "adsl_package_id");
        boolean cityOk = list("cities").stream().anyMatch(c -> num(obj(c).get("id")) == city);
        // The exchange must also belong to the chosen city, not merely exist.
        boolean maqsamOk = list("exchanges").stream().anyMatch(e -> num(obj(e).get("id")) == maqsam && num(obj(e).get("city_id")) == city);
        boolean pkgOk = list("speed_packages").stream().anyMatch(p -> num(obj(p).get("id")) == pkg);
        if (!cityOk || !maqsamOk || !pkgOk) {
            return map("result", 0, "message", "المدينة أو المقسم أو الباقة غير صحيحة");
        }
        String phone = q.get("phone").trim();
        // One request per trimmed landline phone, which yields result -1 when repeated.
        if (list("adsl_requests").stream().anyMatch(r -> phone.equals(obj(r).get("phone")))) {
            return map("result", -1, "message", "يوجد طلب سابق لهذا الرقم");
        }
        // Ids run 1, 2, 3 because entries are only ever appended to this list.
        long id = list("adsl_requests").size() + 1;
        log("adsl_requests", map("id", id, "unique_id", q.getOrDefault("unique_id", ""), "full_name", q.get("full_name"),
                "phone", phone, "mobile", q.get("mobile"), "city_id", city, "maqsam_id", maqsam, "adsl_package_id", pkg));
        return map("result", 1, "request_id", id);
    }

    static Object sendChat(Map<String, String> q) {
        String msg = req(q, "msg");
        // Only a Boolean true counts; a seed string "true" would count as offline, but a -D
        // override is parsed into a Boolean in main.
        boolean online = Boolean.TRUE.equals(state.get("support_online"));
        log("chat", map("userId", q.getOrDefault("userId", ""), "regId", q.getOrDefault("regId", ""), "msg", msg,
                "time", LocalDateTime.now().withNano(0).toString(), "support_online", online));
        return map("message", online);
    }

    static Object saveRouterStatistics(Map<String, String> q) {
        // Both measurements are required numbers; a missing or non-numeric one throws Bad and
        // nothing is logged.
        log("router_statistics", map("unique_id", req(q, "unique_id"), "snr_margin", number(q, "snr_margin"),
                "attenuation", number(q, "attenuation")));
        return map("result", 1);
    }

    static Object saveOpinion(Map<String, String> q) {
        String note = q.getOrDefault("note", "").trim();
        // An empty or whitespace-only note is not stored; the result is the string "0" or "1", not
        // a number.
        if (note.isEmpty()) {
            return map("result", "0");
        }
        log("opinions", map("id", q.getOrDefault("id", ""), "note", note,
                "x", q.containsKey("x") ? number(q, "x") : 0, "y", q.containsKey("y") ? number(q, "y") : 0));
        return map("result", "1");
    }

    static Object deactivate(Map<String, String> q) {
        req(q, "unique_id");
        String device = req(q, "device_id");
        Map<String, Object> s = subscriber(q.get("unique_id"));
        // A subscriber with no device bound can be deactivated with any device_id; one bound to a
        // different device is refused.
        if (s == null || (s.get("device_id") != null && !device.equals(s.get("device_id")))) {
            return map("status", "failed");  // unknown, or bound to another device
        }
        s.put("device_id", null);
        return map("status", "inactive");
    }

    // ------------------------------------------------------------------ state helpers

    static boolean validPhone(String phone) {
        // A three-digit area code starting with 0, a dash, then seven digits, for example
        // "011-2345678".
        return phone.matches("0\\d{2}-\\d{7}");
    }

    static Map<String, Object> subscriber(String uniqueId) {
        // Only an id of digits after trimming is looked up; null, blank or other text gives null,
        // just as an unknown id does.
        if (uniqueId == null || !uniqueId.trim().matches("\\d+")) {
            return null;
        }
        for (Object o : list("subscribers")) {
            // Compared through text(), so a seed id stored as the Long 1001 or the Double 1001.0
            // both match "1001".
            if (text(obj(o).get("unique_id")).equals(uniqueId.trim())) {
                return obj(o);
            }
        }
        return null;
    }

    static Map<String, Object> need(Map<String, String> q, String key) {
        // A missing parameter and an unknown subscriber both end in Bad, so callers get a non-null
        // subscriber.
        Map<String, Object> s = subscriber(req(q, key));
        if (s == null) {
            throw new Bad("unknown subscriber " + q.get(key));
        }
        return s;
    }

    static boolean isBound(Map<String, Object> s) {
        // Null-safe: a subscriber counts as bound only when it exists, has a device_id and is not
        // cancelled.
        return s != null && s.get("device_id") != null && !Boolean.TRUE.equals(s.get("cancelled"));
    }

    static LocalDate expiry(Map<String, Object> s) {
        return LocalDate.parse((String) s.get("expiry"));
    }

    static boolean accountActive(Map<String, Object> s) {
        // Active means not cancelled and not past the expiry date; the expiry day itself still
        // counts as active.
        return !Boolean.TRUE.equals(s.get("cancelled")) && !expiry(s).isBefore(LocalDate.now());
    }

    static Map<String, Object> speedPackage(Object id) {
        Map<String, Object> p = byId("speed_packages", id);
        // An unknown id gives a placeholder named after it with price 0, so name lookups and price
        // comparisons still work.
        return p != null ? p : map("id", id, "name", "باقة " + id, "price", 0L);
    }

    /** The entry of this list with this id, or null. */
    static Map<String, Object> byId(String key, Object id) {
        for (Object o : list(key)) {
            // Ids are compared as numbers, so 3, 3.0 and "3" all match. Every entry needs an id,
            // since num(null) throws.
            if (num(obj(o).get("id")) == num(id)) {
                return obj(o);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String key) {
        // A missing key is created as an empty list and stored in state, so later log calls on
        // that key see the same list.
        return (List<Object>) state.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static void log(String key, Map<String, Object> entry) {
        list(key).add(entry);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    /**
     * Builds a map from key/value pairs in argument order; LinkedHashMap keeps that order in the
     * written JSON. Keys must be Strings, values may be null, and an odd number of arguments
     * throws.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String req(Map<String, String> q, String key) {
        String v = q.get(key);
        // A blank value counts as missing, but the value is returned untrimmed, which is why
        // callers trim it themselves.
        if (v == null || v.trim().isEmpty()) {
            throw new Bad("missing parameter " + key);
        }
        return v;
    }

    static double number(Map<String, String> q, String key) {
        try {
            // Missing and unparseable values both become Bad; the value is parsed as a double, and
            // callers cast it to long where they need an id.
            return Double.parseDouble(req(q, key).trim());
        } catch (NumberFormatException e) {
            throw new Bad("parameter " + key + " is not a number");
        }
    }

    static double num(Object o) {
        // Strings are parsed as well, so "12.5" from the seed works; a null or non-numeric value
        // throws NumberFormatException.
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    /** A whole number as a Long, so that it is written without a fraction. */
    static Object tidy(double d) {
        // 3.0 becomes the Long 3 and 3.5 stays a Double, so whole amounts print as "3" both in
        // messages and in JSON.
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    static String text(Object o) {
        // Numbers pass through tidy, so 2500.0 prints "2500"; anything else, including null, goes
        // through String.valueOf.
        return o instanceof Number ? String.valueOf(tidy(((Number) o).doubleValue())) : String.valueOf(o);
    }

    // ------------------------------------------------------------------ JSON

    /** Reads and writes JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, Boolean, null. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            // Only whitespace may follow the single top-level value; anything else is rejected.
            if (p.i != p.s.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            // The first non-space character picks the kind of value; any other character is an
            // error that reports the position.
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return word("true", Boolean.TRUE);
                case 'f': return word("false", Boolean.FALSE);
                case 'n': return word("null", null);
                default:
                    if (c == '-' || Character.isDigit(c)) {
                        return number();
                    }
                    throw error("unexpected '" + c + "'");
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            space();
            // peek consumes the closing brace, so an empty object returns with i already past it.
            if (peek('}')) {
                return m;
            }
            do {
                space();
                // A trailing comma before '}' reaches this check and fails, because a key must
                // follow every comma.
                if (i >= s.length() || s.charAt(i) != '"') {
                    throw error("expected a key");
                }
                String key = string();
                space();
                expect(':');
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                m.put(key, value());
                space();
            } while (peek(','));
            expect('}');
            return m;
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<>();
            i++;
            space();
            if (peek(']')) {
                return a;
            }
            do {
                // A trailing comma before ']' fails inside value(), because ']' starts no value.
                a.add(value());
                space();
            } while (peek(','));
            expect(']');
            return a;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                // At the end of the text, 'x' stands in so that the default case reports a bad
                // escape.
                char e = i < s.length() ? s.charAt(i++) : 'x';
                switch (e) {
                    case '"': case '\\': case '/': b.append(e); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        // The four hex digits become one char; a surrogate pair arrives as two
                        // escapes and is joined simply by appending both chars.
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: throw error("bad escape \\" + e);
                }
            }
        }

        private Object number() {
            int start = i;
            // The scan is greedy over every number character; the actual validation comes from the
            // parse below.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            try {
                // Digits alone (optionally negative) become a Long, anything else a Double: "12"
                // gives 12L, while "12.0" and "1e3" give Doubles. An integer too large for a long
                // fails here too and becomes a JSON error.
                return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw error("bad number " + n);
            }
        }

        private Object word(String w, Object value) {
            // Checks the whole literal, so "tru" or "nul" fail rather than matching on their first
            // letter.
            if (!s.startsWith(w, i)) {
                throw error("unexpected word");
            }
            i += w.length();
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            // Consumes the character only when it matches, which lets callers use it both as a
            // test and as a skip.
            boolean found = i < s.length() && s.charAt(i) == c;
            i += found ? 1 : 0;
            return found;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            // The message includes the cursor position, which is shown in the startup failure for
            // a bad seed file.
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                quote((String) v, b);
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                // Doubles go through text(), so 5.0 is written as 5. NaN and the infinities have
                // no JSON form and are written as null.
                b.append(Double.isFinite(d) ? text(d) : "null");
            } else if (v instanceof Number || v instanceof Boolean) {
                // Longs, Integers and Booleans are written with toString, which already gives
                // valid JSON.
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(first ? "" : ",");
                    first = false;
                    // Keys go through String.valueOf, so non-String keys are written as their
                    // text.
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    b.append(first ? "" : ",");
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else {
                // Any other object, for example a LocalDate, is written as its string form inside
                // quotes.
                quote(String.valueOf(v), b);
            }
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
