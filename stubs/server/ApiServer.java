// Stand-in for the channel API server, which can't be had here: a small working replacement.
// It keeps the channel and settings of data.properties, the users, push tokens and link counts
// in memory, and computes each answer from the request. It also serves the channel's image, video thumbnails, a
// tone as WAV for the Streaming links and a page for the web links, all made here.
// Run from the project root: java stubs/server/ApiServer.java [port] [key=value ...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ApiServer {

    static final String[] CHANNEL_FIELDS = {"channel_name", "channel_image", "channel_description", "channel_type",
            "channel_type_1", "channel_type_2", "channel_url", "channel_url_two", "channel_video_id",
            "channel_video_id_two", "link1_label", "link2_label"};
    static final String[] SETTING_TEXTS = {"force_title", "force_message", "force_yes_button", "force_no_button",
            "force_apk_link", "youtube_dev_api"};
    static final Properties data = new Properties();
    static final Map<String, String> emailsByUser = new ConcurrentHashMap<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static int linkOne, linkTwo;
    static String base;

    public static void main(String[] args) throws IOException {
        int port = 8484;
        try (FileReader reader = new FileReader("stubs/server/data.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        for (String arg : args) {
            if (arg.contains("=")) data.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else port = Integer.parseInt(arg);
        }
        linkOne = Integer.parseInt(data.getProperty("link_one_count", "0"));
        linkTwo = Integer.parseInt(data.getProperty("link_two_count", "0"));
        base = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API server stand-in on " + base + ", channel_type " + data.getProperty("channel_type"));
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/media/")) {
                send(exchange, 200, "audio/wav", tone(path.contains("two") ? 660 : 440));
            } else if (path.equals("/image.png") || path.startsWith("/thumb/")) {
                send(exchange, 200, "image/png", image(path.equals("/image.png") ? 0xC62828 : path.hashCode() & 0xFFFFFF));
            } else if (path.startsWith("/page/")) {
                send(exchange, 200, "text/html", ("<html><body><h1>" + data.getProperty("channel_name") + "</h1><p>" + path
                        + "</p><video controls src=\"/media/one.wav\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (!data.getProperty("api_key").equals(params.get("api_key"))) {
                json(exchange, 403, reply("1", "Invalid API key", null));
            } else {
                json(exchange, 200, api(path, params));
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + params + " -> " + exchange.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            json(exchange, 500, reply("1", String.valueOf(e.getMessage()), null));
        }
    }

    static String api(String path, Map<String, String> params) {
        switch (path) {
            case "/api/settings":
                StringBuilder setting = new StringBuilder("{\"force_update\":" + number("force_update")
                        + ",\"force_version_code\":" + number("force_version_code"));
                for (String field : SETTING_TEXTS) setting.append(",\"").append(field).append("\":").append(quote(data.getProperty(field, "")));
                return setting.append("}").toString();
            case "/api/single_channel":
                if (data.getProperty("channel_name", "").isEmpty()) return "{\"status\":\"0\",\"posts\":[]}";
                StringBuilder channel = new StringBuilder("{\"total_count\":" + (linkOne + linkTwo));
                for (String field : CHANNEL_FIELDS) {
                    String value = data.getProperty(field, "");
                    channel.append(",\"").append(field).append("\":").append(quote(value.startsWith("/") ? base + value : value));
                }
                return "{\"status\":\"0\",\"posts\":[" + channel + "}]}";
            case "/api/link_count":
                synchronized (ApiServer.class) {
                    linkOne += Integer.parseInt(params.getOrDefault("link_one", "0"));
                    linkTwo += Integer.parseInt(params.getOrDefault("link_two", "0"));
                    return reply("0", "Counted", "{\"total_count\":" + (linkOne + linkTwo) + "}");
                }
            case "/api/register":
                String username = params.getOrDefault("username", "").trim(), email = params.getOrDefault("email", "").trim();
                if (username.isEmpty() || email.isEmpty() || params.getOrDefault("password", "").isEmpty()) {
                    return reply("1", "Username, email and password are required", null);
                }
                synchronized (emailsByUser) {
                    if (emailsByUser.containsKey(username)) return reply("1", "The username " + username + " is taken", null);
                    if (emailsByUser.containsValue(email)) return reply("1", "The email " + email + " is already registered", null);
                    emailsByUser.put(username, email);
                }
                return reply("0", "Registered", "{\"username\":" + quote(username) + ",\"email\":" + quote(email) + ",\"total_count\":0}");
            case "/api/push_token":
                String token = params.getOrDefault("token", "");
                if (token.isEmpty()) return reply("1", "No token", null);
                tokens.add(token);
                return reply("0", "Token saved, " + tokens.size() + " device(s)", null);
            default:
                return reply("1", "Unknown call " + path, null);
        }
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String reply(String status, String message, String dataJson) {
        return "{\"status\":\"" + status + "\",\"message\":" + quote(message) + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
    }

    static String number(String key) {
        return String.valueOf(Integer.parseInt(data.getProperty(key, "0").trim()));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** Three seconds of a sine tone, 8 kHz 16-bit mono PCM in a WAV file. */
    static byte[] tone(int hertz) {
        int rate = 8000, samples = rate * 3;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return wav.array();
    }

    /** The channel's image, or a video's thumbnail: one colour, from its path. */
    static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void json(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
