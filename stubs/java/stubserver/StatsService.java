/*
 * Stand-in for the stats server of the stats SDK (HttpRequester.requestPolicy, NetworkHelper.uploadFile):
 * GET /v1/reportpolicy gives the report policy of the asking app_id from stubs/data/stats-policy.json
 * (its "default" entry for other apps) and names this server's own upload URL (from the request's
 * Host); POST /v1/upload?name=... keeps the uploaded log in StubServer.KEEP_DIR/stats/, and
 * GET /v1/upload lists the kept logs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class StatsService {

    /** Where the uploaded logs are kept. */
    public static final File UPLOAD_DIR = new File(StubServer.KEEP_DIR, "stats");

    private static Map<String, Map<String, Object>> policies;

    @SuppressWarnings("unchecked")
    static void register(HttpServer server) {
        policies = StubServer.readData("stats-policy.json", Map.class);
        server.createContext("/v1/reportpolicy", StatsService::policy);
        server.createContext("/v1/upload", StatsService::upload);
    }

    private static void policy(HttpExchange exchange) throws IOException {
        String appId = StubServer.params(exchange.getRequestURI().getRawQuery()).get("app_id");
        Map<String, Object> policy = policies.getOrDefault(appId, policies.get("default"));
        StubServer.send(exchange, 200, WeatherService.map(
                "strategy_type", ((Number) policy.get("strategy_type")).intValue(),
                "interval_time", ((Number) policy.get("interval_time")).intValue(),
                "s3_online_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/upload"));
    }

    private static void upload(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            String[] names = UPLOAD_DIR.list();
            StubServer.send(exchange, 200, WeatherService.map("logs", names == null ? new String[0] : names));
            return;
        }
        String name = StubServer.params(exchange.getRequestURI().getRawQuery()).get("name");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (name == null || body.length == 0) {
            StubServer.send(exchange, 400, WeatherService.map("error", 400, "message", "name and log wanted"));
            return;
        }
        UPLOAD_DIR.mkdirs();
        File kept = new File(UPLOAD_DIR, new File(name).getName());
        Files.write(kept.toPath(), body);
        StubServer.send(exchange, 200, WeatherService.map("error", 0, "kept", kept.getName(), "size", body.length));
    }
}
