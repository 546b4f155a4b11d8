/*
 * Stand-in for the school's e-learning server, which can't be had here: a JDK HttpServer on the
 * address that R.string.Url names. Routes are matched without regard to case, files by their exact path.
 *  - the base address and any .aspx page answer 200 with a plain page;
 *  - SWEBMB/ajax/ChkCaiDataTimes_PG.aspx records a study report per student and courseware (type=2
 *    counts an open, type=0 adds datatimes minutes, type=1 keeps study_location as the last
 *    position) and answers that record;
 *  - SWEBMB/Ajax/getCaiqst_PG.aspx?caino=N answers {"list":[...]} with courseware N's questions
 *    from questions.tsv beside this folder, or {"msg":...} when it has none;
 *  - any other path is a file under files/ beside this folder, under the path as requested, 404
 *    when absent.
 * Run: java stubs/server/schoolserver/SchoolServer.java [base address]
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SchoolServer {
    private static final File HOME = new File("stubs/server");
    private static SchoolServer running;

    private final Map<String, Record> records = new HashMap<>();
    private final Map<String, List<String>> questions = new HashMap<>();

    /** What the server knows of one student's study of one courseware. */
    public static final class Record {
        public int opens;
        public int minutes;
        public int location = -1;

        String json() {
            return "{\"opens\":" + opens + ",\"minutes\":" + minutes + ",\"location\":" + location + "}";
        }
    }

    /** Starts the server on the port of baseUrl, once for this process. */
    public static synchronized SchoolServer start(String baseUrl) throws IOException {
        if (running == null) {
            running = new SchoolServer(URI.create(baseUrl).getPort());
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        String baseUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8931/";
        start(baseUrl);
        System.out.println("school server stand-in at " + baseUrl);
    }

    private SchoolServer(int port) throws IOException {
        List<String> lines = Files.readAllLines(new File(HOME, "questions.tsv").toPath(), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            StringBuilder item = new StringBuilder("{");
            for (int i = 0; i < names.length; i++) {
                item.append(i == 0 ? "" : ",").append(quote(names[i])).append(':').append(quote(values[i]));
            }
            questions.computeIfAbsent(values[0], k -> new ArrayList<>()).add(item.append('}').toString());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The record of a student's courseware; a new, empty one when nothing was reported. */
    public synchronized Record record(String stuNo, String caiNo) {
        return records.computeIfAbsent(stuNo + "/" + caiNo, k -> new Record());
    }

    public synchronized void clear() {
        records.clear();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requested = exchange.getRequestURI().getPath();
        String path = requested.toLowerCase(Locale.ROOT);
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/swebmb/ajax/chkcaidatatimes_pg.aspx")) {
            String answer;
            synchronized (this) {
                Record record = record(params.get("stu_no"), params.get("cai_no"));
                String type = params.getOrDefault("type", "");
                if (type.equals("2")) {
                    record.opens++;
                } else if (type.equals("0")) {
                    record.minutes += Integer.parseInt(params.get("datatimes"));
                } else if (type.equals("1")) {
                    record.location = Integer.parseInt(params.get("study_location"));
                }
                answer = record.json();
            }
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/swebmb/ajax/getcaiqst_pg.aspx")) {
            List<String> list = questions.get(params.get("caino"));
            String answer = list == null ? "{\"msg\":\"no questions\"}" : "{\"list\":[" + String.join(",", list) + "]}";
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") || path.endsWith(".aspx")) {
            send(exchange, 200, ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(new File(HOME, "files"), requested);
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
