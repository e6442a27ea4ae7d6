/*
 * Stand-in for the feedback and tag service (WeatherApi.submitFeedback and requestWeatherTags):
 * POST /weather-feedback checks the form's sign as WeatherApi.computeSign makes it and keeps each
 * accepted feedback (one JSON line in StubServer.KEEP_DIR/feedback.jsonl); GET /weather-tag gives
 * the tags of the asked language from stubs/data/feedback-tags.json (English when it has none).
 * Answers are the ReturnModel / TagsModel JSON the app parses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FeedbackService {

    /** The token the app signs with (WeatherApi.computeSign). */
    private static final String TOKEN = "SIGN_TOKEN_PLACEHOLDER";

    private static Map<String, List<String>> tags;

    @SuppressWarnings("unchecked")
    static void register(HttpServer server) {
        tags = StubServer.readData("feedback-tags.json", Map.class);
        server.createContext("/weather-feedback", FeedbackService::feedback);
        server.createContext("/weather-tag", FeedbackService::tags);
    }

    private static void feedback(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            StubServer.send(exchange, 405, WeatherService.map("error", 405, "message", "POST only"));
            return;
        }
        Map<String, String> form = StubServer.params(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signed = "tags=" + form.getOrDefault("tags", "")
                + "&content=" + form.getOrDefault("content", "")
                + "&contact=" + form.get("contact")
                + "&imei=" + form.getOrDefault("imei", "")
                + "&language=" + form.get("language")
                + "&timestamp=" + form.get("timestamp")
                + "&token=" + TOKEN;
        boolean zh = String.valueOf(form.get("language")).startsWith("zh");
        if (!md5(signed).equals(form.get("sign"))) {
            StubServer.send(exchange, 200, WeatherService.map("error", 1, "message", zh ? "签名错误" : "Bad sign"));
            return;
        }
        synchronized (FeedbackService.class) {
            try (Writer out = new FileWriter(new File(StubServer.KEEP_DIR, "feedback.jsonl"), StandardCharsets.UTF_8, true)) {
                out.write(StubServer.GSON.toJson(form) + "\n");
            }
        }
        StubServer.send(exchange, 200, WeatherService.map("error", 0, "message", zh ? "感谢您的反馈" : "Thank you for your feedback"));
    }

    private static void tags(HttpExchange exchange) throws IOException {
        String language = StubServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("language", "en");
        List<String> list = tags.get(language.toLowerCase(Locale.ROOT));
        StubServer.send(exchange, 200, WeatherService.map("tags", list != null ? list : tags.get("en")));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
