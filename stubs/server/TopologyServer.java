// Stand-in for the TopologyPro server, which can't be had here. JDK only. Run it from the project
// folder as `java stubs/server/TopologyServer.java [port]` (8080 unless given); the tests start it
// in-process. It loads its users, home sections, latest version, seeded issue and images from
// stubs/server/data and keeps every change (passwords, names, issues, uploads, messages) in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopologyServer {

    static final Path DATA = Paths.get("stubs", "server", "data");

    /** One reported issue; each log entry is {type, message, date}, type C from the user, A from support. */
    public static class Issue {
        String email, status, image;
        final List<String[]> log = new ArrayList<>();
    }

    /** email -> {password, name, profile image} */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    public final Map<String, Issue> issues = new LinkedHashMap<>();
    /** Screenshots by file name, served under support/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The home sections as JSON ({"grid": [...], "list": [...]}); blank when there are none. */
    public String home;
    /** The access log: each request's path and query string, as a web server logs them. */
    public final List<String> requests = new ArrayList<>();
    private final String version;
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        TopologyServer server = new TopologyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("TopologyPro server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public TopologyServer(int port) throws IOException {
        for (String[] u : rows("users.tsv")) {
            users.put(u[0], new String[]{u[1], u[2], u[3]});
        }
        for (String[] row : rows("issues.tsv")) {
            Issue issue = issues.get(row[0]);
            if (issue == null) {
                issue = new Issue();
                issue.email = row[1];
                issue.status = row[2];
                issue.image = row[3];
                uploads.put(row[3], Files.readAllBytes(DATA.resolve("images").resolve(row[3])));
                issues.put(row[0], issue);
            }
            issue.log.add(new String[]{row[4], row[6], row[5]});
        }
        home = new String(Files.readAllBytes(DATA.resolve("home.json")), StandardCharsets.UTF_8);
        version = new String(Files.readAllBytes(DATA.resolve("version.txt")), StandardCharsets.UTF_8).trim();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public TopologyServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** The opaque token that stands for an email in enc_email; the same for a user on every run. */
    static String token(String email) {
        return UUID.nameUUIDFromBytes(("topologypro:" + email).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        String path = ex.getRequestURI().getPath().substring(1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("images/") || path.startsWith("support/")) {
            String name = path.substring(path.indexOf('/') + 1);
            Path file = DATA.resolve("images").resolve(name);
            byte[] image = path.startsWith("support/") ? uploads.get(name)
                    : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            send(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            return;
        }
        Map<String, Object> p = params(ex);
        String email = (String) p.get(p.containsKey("username") ? "username" : "email");
        String[] user = email == null ? null : users.get(email);
        String answer;
        switch (path) {
            case "login":
                answer = user != null && user[0].equals(p.get("password"))
                        ? json("status", "1", "name", user[1], "email", email, "enc_email", token(email),
                        "profile_image", base + "images/" + user[2], "mesg", "Login successful")
                        : json("status", "0", "mesg", "Invalid email or password");
                break;
            case "Forget":
                if (user == null) {
                    answer = json("status", "0", "mesg", "No account uses this email");
                } else {
                    System.out.println("Mail to " + email + ": Reset your TopologyPro password at " + base
                            + "reset?token=" + UUID.randomUUID());
                    answer = json("status", "1", "mesg", "A reset link has been sent to " + email);
                }
                break;
            case "changePassword":
                if (user == null || !user[0].equals(p.get("oldpassword"))) {
                    answer = json("status", "0", "mesg", "Your old password is wrong");
                } else {
                    user[0] = (String) p.get("password");
                    answer = json("status", "1", "mesg", "Password changed");
                }
                break;
            case "edit_profile":
                String name = (String) p.get("name");
                if (user == null || name == null || name.isEmpty()) {
                    answer = json("status", "0", "mesg", "Profile not updated");
                } else {
                    user[1] = name;
                    answer = json("status", "1", "mesg", "Profile updated");
                }
                break;
            case "home":
                answer = home.isBlank() ? json("status", "0", "mesg", "No sections yet")
                        : "{\"status\":\"1\"," + home.substring(home.indexOf('{') + 1);
                break;
            case "check_version":
                answer = json("status", "1", "version", version);
                break;
            case "issue_report":
                answer = report(user == null ? null : email, p);
                break;
            case "issue_list":
                answer = list(p.get("email"));
                break;
            case "issue_log":
                answer = log(issues.get(p.get("issues_no")));
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** A reply (issues_no given) adds the user's message to that issue; otherwise a new issue is opened. */
    private String report(String email, Map<String, Object> p) {
        String message = (String) p.get("message");
        String number = (String) p.get("issues_no");
        Issue issue = number == null ? new Issue() : issues.get(number);
        if (email == null || issue == null || number != null && !email.equals(issue.email)) {
            return json("status", "0", "mesg", "Unknown user or issue");
        }
        if (number == null) {
            number = String.valueOf(1001 + issues.size());
            issue.email = email;
            issue.status = "Open";
            issue.image = "issue" + number + ".jpg";
            uploads.put(issue.image, p.get("issueimage") instanceof byte[] ? (byte[]) p.get("issueimage") : new byte[0]);
            issues.put(number, issue);
        }
        issue.log.add(new String[]{"C", message == null ? "" : message, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())});
        return json("status", "1", "mesg", "Issue " + number + " saved");
    }

    private String list(Object enc_email) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Issue> e : issues.entrySet()) {
            Issue issue = e.getValue();
            if (token(issue.email).equals(enc_email)) {
                rows.add(json("status", "1", "issues_no", e.getKey(), "issue_status", issue.status,
                        "date", issue.log.get(0)[2], "image", issue.image));
            }
        }
        return rows.isEmpty() ? "[" + json("status", "0", "mesg", "No issues found") + "]" : rows.toString();
    }

    private String log(Issue issue) {
        if (issue == null) {
            return "[" + json("status", "0", "mesg", "Issue not found") + "]";
        }
        List<String> rows = new ArrayList<>();
        for (String[] entry : issue.log) {
            rows.add(json("status", "1", "type", entry[0], "message", entry[1], "date", entry[2]));
        }
        return rows.toString();
    }

    /** Query string and body: url-encoded form fields, or multipart parts (files as byte[]). */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split > 0 && name.find() && name.start() < split) {
                    byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    p.put(name.group(1), part.substring(0, split).contains("filename=") ? value
                            : new String(value, StandardCharsets.UTF_8));
                }
            }
            body = "";
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** A JSON object of string values from name, value pairs. */
    static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
