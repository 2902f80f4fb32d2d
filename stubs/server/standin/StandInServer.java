/*
 * Stand-in for the servers the app talks to, which can't be had here: the main REST server
 * (Constant.POST_IP, path prefix "main/"), the self-test and report server (FIGHT_IP, "fight/"),
 * the TV login server (CIBN_IP, "cibn/") and the UpYun form upload ("upyun/"). One program on
 * loopback that does the real work in memory, starting from the seed data in seed.json.
 *
 * Run alone: java standin.StandInServer [port]   (default 8080; the app's default server setting)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The system property that the app's Constant reads its server address from. */
    public static final String SETTING = "goodstudent.server";

    public interface Handler {
        /** Returns the reply: a String is sent as it is, anything else as JSON. */
        Object handle(Call call) throws Exception;
    }

    /** One request: the path groups of its route, its query and its body. */
    public static class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] bytes;
        public final Map<String, List<String>> headers;

        Call(String method, Matcher path, String rawQuery, byte[] bytes, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.bytes = bytes;
            this.headers = headers;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        public String arg(int group) {
            return decode(path.group(group));
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty object when it is none. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body());
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** A string member of the JSON body, or null when it is absent. */
        public String field(String name) {
            JsonElement value = json().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static StandInServer shared;

    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private JsonObject seed;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    /** The one server of this JVM, on a free port, with the app's setting pointed at it. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(SETTING, shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Forgets everything stored and starts again from the seed data. */
    public synchronized void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        routes.clear();
        areas.clear();
        areas.put(BaseApi.class, new BaseApi(this));
        areas.put(UploadApi.class, new UploadApi(this));
        areas.put(AccountApi.class, new AccountApi(this));
        areas.put(QuestionApi.class, new QuestionApi(this));
        areas.put(TvApi.class, new TvApi(this));
        areas.put(FightApi.class, new FightApi(this));
        areas.put(TutorApi.class, new TutorApi(this));
        areas.put(ExamApi.class, new ExamApi(this));
        areas.put(PkApi.class, new PkApi(this));
    }

    /** The seed data of one section of seed.json (a copy, so changes never reach the file's). */
    public JsonElement seed(String section) {
        return seed.get(section).deepCopy();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        return (T) areas.get(type);
    }

    /** Adds a route: path is a regular expression over the path after the first "/". */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** Until the next reset, requests on this path answer 500, as a failing server does (for a test's own call). */
    public synchronized void fail(String method, String path) {
        routes.add(0, new Route(method, Pattern.compile(path), call -> {
            throw new IOException("failing for a test: " + path);
        }));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        byte[] reply;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Object result = null;
            Route found = null;
            Matcher matcher = null;
            synchronized (this) {
                for (Route route : routes) {
                    matcher = route.pattern.matcher(path);
                    if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                        found = route;
                        break;
                    }
                }
            }
            if (found == null) {
                status = 404;
                result = "no route: " + exchange.getRequestMethod() + " " + path;
            } else {
                Call call = new Call(exchange.getRequestMethod(), matcher, exchange.getRequestURI().getRawQuery(),
                        readAll(exchange.getRequestBody()), exchange.getRequestHeaders());
                synchronized (this) {
                    result = found.handler.handle(call);
                }
            }
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "application/octet-stream";
            } else {
                reply = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
