// RouterStandIn: a stand-in for a home DSL router, a device that can't be had here. It answers the
// pages that the app's router model classes (src/main/java/.../model/items/routers/*.java) read, in
// the structure each parser selects, with the line's SNR margin, attenuation and rate given at its
// start, and checks the credentials each model sends (Basic auth, form fields, cookies, session).
// JDK only, on 127.0.0.1. The app reaches it through the JVM's HTTP proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive in proxy form
// (GET http://192.168.1.1/path) and are answered by their path; nothing is forwarded anywhere.
// Run: java stubs/router/RouterStandIn.java <port> [--snr 14.5] [--att 32.0] [--rate 8192]
//                                          [--user U --pass P] [--model N] [--rows N]
// Credentials: --user/--pass, else those the app tries first: admin/admin, admin/password for the
// Netgear page, guest/guest for login.cgi with --model 6 (NetIS; without it login.cgi is CNet's).
// --rows N cuts each page's table to its first N rows, as a status page with fewer cells.
// Requests are logged to stdout.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RouterStandIn {

    static final Map<String, String> options = new HashMap<>();
    static final Set<String> sessions = new HashSet<>();  // CNet / NetIS SessionID cookies given at login
    static double snr, att;
    static String rate;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java RouterStandIn.java <port> [--snr dB] [--att dB] [--rate kbps] [--user U --pass P] [--model N]");
            System.exit(2);
        }
        for (int i = 1; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        snr = Double.parseDouble(options.getOrDefault("snr", "14.5"));
        att = Double.parseDouble(options.getOrDefault("att", "32.0"));
        rate = String.valueOf(Integer.parseInt(options.getOrDefault("rate", "8192")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", RouterStandIn::handle);
        server.start();
        System.out.println("RouterStandIn listening on 127.0.0.1:" + args[0] + " " + options);
    }

    /** The user name and password of the model (ids as in FactoryRouterChoice). */
    static String[] credentials(int model) {
        if (options.containsKey("user")) {
            return new String[]{options.get("user"), options.getOrDefault("pass", "")};
        }
        return model == 5 ? new String[]{"admin", "password"} : model == 6 ? new String[]{"guest", "guest"}
                : new String[]{"admin", "admin"};
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> cookie = cookies(ex);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (auth == null ? "" : " [Authorization]")
                + (cookie.isEmpty() ? "" : " cookies " + cookie.keySet()));
        try {
            switch (path) {
                case "/adsl-diag.htm":  // Asus: fonts, attenuation at 10, SNR margin at 13
                    if (!refused(ex, auth, 1)) send(ex, 200, page("ADSL Diagnostics", table(5, "<td><font>%1</font></td><td><font>%2</font></td><td><font>-</font></td>",
                            3, "Line Attenuation (dB)|" + att, 4, "SNR Margin (dB)|" + snr)));
                    return;
                case "/status/status_deviceinfo.htm":  // Billion (Basic auth) and TP-Link W951N (cookies C0, C1)
                    if (auth != null) {
                        if (!refused(ex, auth, 2)) send(ex, 200, page("Device Info", deviceInfo()));
                    } else if (md5(credentials(10)[0]).equals(cookie.get("C0")) && md5(credentials(10)[1]).equals(cookie.get("C1"))) {
                        send(ex, 200, page("Device Info", deviceInfo()));
                    } else {
                        send(ex, 200, page("Login", "<form method=\"post\" action=\"/Forms/login_security_1\"></form>"));
                    }
                    return;
                case "/rpSys.html":  // TP-Link W951N login check
                    boolean in = md5(credentials(10)[0]).equals(cookie.get("C0")) && md5(credentials(10)[1]).equals(cookie.get("C1"));
                    send(ex, 200, page(in ? "System" : "Login", in ? "<a href=\"/status/status_deviceinfo.htm\">Status</a>"
                            : "<form method=\"post\" action=\"/Forms/login_security_1\"></form>"));
                    return;
                case "/adslconfig.htm":  // D-Link (Basic auth), CNet and NetIS (SessionID cookie after login.cgi)
                    if (auth != null) {
                        if (!refused(ex, auth, 4)) send(ex, 200, page("ADSL Config", table(8, "<td class=\"form_label_col\">%1</td><td class=\"form_label_col\">%2</td>",
                                4, "Downstream Rate (kbps)|" + rate, 5, "Line Attenuation (dB)|" + att, 7, "SNR Margin (dB)|" + snr)));
                    } else if (sessions.contains(cookie.get("SessionID"))) {
                        send(ex, 200, page("ADSL", "<div class=\"data_common data_common_notitle\">" + table(7, "<th>%1</th><td>%2</td>",
                                0, "Status|Up", 3, "Downstream Rate (kbps)|" + rate, 4, "Line Attenuation (dB)|" + att, 6, "SNR Margin (dB)|" + snr) + "</div>"));
                    } else {
                        send(ex, 200, loginForm(""));
                    }
                    return;
                case "/login.cgi":  // CNet and NetIS form login
                    Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String[] wanted = credentials("6".equals(options.get("model")) ? 6 : 3);
                    if (wanted[0].equals(form.get("username")) && wanted[1].equals(form.get("password"))) {
                        String id = UUID.randomUUID().toString().replace("-", "");
                        sessions.add(id);
                        ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + id + "; path=/");
                        send(ex, 200, page("Login", "<script>top.location.href='index.htm';</script>"));
                    } else {
                        send(ex, 200, loginForm("Wrong user name or password"));
                    }
                    return;
                case "/RST_xdsl_statistic.htm":  // Netgear: Basic auth and cookies C0 = C1 = MD5(user)
                    String user = md5(credentials(5)[0]);
                    if (refused(ex, auth, 5)) {
                        return;
                    } else if (!user.equals(cookie.get("C0")) || !user.equals(cookie.get("C1"))) {
                        send(ex, 200, page("Login", "<script>location.href='login.htm';</script>"));
                    } else {
                        send(ex, 200, page("xDSL Statistics", table(8, "<td>%1</td><td><span class=\"ttext\">%2</span></td><td><span class=\"ttext\">-</span></td>",
                                3, "SNR Margin (dB)|" + snr, 4, "Line Attenuation (dB)|" + att, 7, "Data Rate (kbps)|" + rate)));
                    }
                    return;
                case "/s_adsl.htm":  // SiteCom: the value cells carry the table2 class
                    if (!refused(ex, auth, 7)) send(ex, 200, page("ADSL Status", table(16, "<td class=\"table1\">%1</td><td class=\"table2\">%2</td>",
                            12, "SNR Margin|" + snr + " db", 15, "Line Attenuation|" + att + " db")));
                    return;
                case "/":  // TP-Link W8960N: the Authorization cookie is confirmed, or emptied when wrong
                    String basic = "Basic " + base64(credentials(9));
                    ex.getResponseHeaders().add("Set-Cookie", "Authorization=" + (basic.equals(cookie.get("Authorization")) ? basic : "") + "; path=/");
                    send(ex, 200, page("TD-W8960N", "<frameset><frame src=\"main.html\"></frameset>"));
                    return;
                case "/statsadsl.html":  // Tenda (cookie username) and TP-Link W8960N (cookie Authorization); values in 0.1 dB
                    if (cookie.containsKey("username") && !cookie.get("username").equals(credentials(8)[0] + ":password=" + credentials(8)[1])) {
                        System.out.println("  wrong credentials: connection closed");
                        ex.close();  // closed without an answer, as the Tenda does
                    } else if (cookie.containsKey("username") || ("Basic " + base64(credentials(9))).equals(cookie.get("Authorization"))) {
                        send(ex, 200, page("Statistics -- xDSL", table(23, "<td class=\"hd\">%1</td><td>%2</td>", 8, "SNR Margin (0.1 dB):|" + tenths(snr),
                                9, "Attenuation (0.1 dB):|" + tenths(att), 22, "Rate (Kbps):|" + rate)));
                    } else {
                        send(ex, 200, page("Login", "<form action=\"/\"></form>"));
                    }
                    return;
                default:
                    send(ex, 404, page("Not Found", path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Billion's and TP-Link W951N's page: rows of five tabdata cells, the label at 2 and its value at 4. */
    static String deviceInfo() {
        String cell = "<td class=\"tabdata\">";
        return table(16, cell + "</td>" + cell + "</td>" + cell + "%1</td>" + cell + ":</td>" + cell + "%2</td>",
                13, "Line Attenuation|" + att, 14, "SNR Margin|" + snr, 15, "Data Rate|" + rate);
    }

    /** Answers 401, as such routers do, unless the Basic credentials are the model's. */
    static boolean refused(HttpExchange ex, String auth, int model) throws IOException {
        if (("Basic " + base64(credentials(model))).equals(auth)) {
            return false;
        }
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DSL Router\"");
        send(ex, 401, page("401 Unauthorized", "Unauthorized"));
        return true;
    }

    /**
     * A table of rows made from the pattern: in row i, %1 and %2 are the two parts ("label|value")
     * of the text given for i in at (i, text, ...), or "-".
     */
    static String table(int rows, String pattern, Object... at) {
        Map<Integer, String> texts = new HashMap<>();
        for (int i = 0; i < at.length; i += 2) {
            texts.put((Integer) at[i], (String) at[i + 1]);
        }
        rows = Math.min(rows, Integer.parseInt(options.getOrDefault("rows", String.valueOf(rows))));
        StringBuilder html = new StringBuilder("<table>");
        for (int i = 0; i < rows; i++) {
            String[] parts = texts.getOrDefault(i, "-|-").split("\\|");
            html.append("<tr>").append(pattern.replace("%1", parts[0]).replace("%2", parts[1])).append("</tr>\n");
        }
        return html.append("</table>").toString();
    }

    static String loginForm(String message) {
        return page("Login", "<p>" + message + "</p><form method=\"post\" action=\"login.cgi\"><input name=\"username\">"
                + "<input name=\"password\" type=\"password\"></form>");
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3>\n" + body + "</body></html>";
    }

    static String tenths(double value) {
        return String.valueOf(Math.round(value * 10));
    }

    static String base64(String[] credentials) {
        return Base64.getEncoder().encodeToString((credentials[0] + ":" + credentials[1]).getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange ex, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        System.out.println("  -> " + status);
    }
}
