/*
 * Stand-in for the forecast server (forecast.example) and the reverse geocoder
 * (api.map.baidu.com), which can't be had here. JDK only. Cities come from a CSV file:
 * id,province,city,district,latitude,longitude,weather,low,high.
 *   /q?r1=province&r2=city&r3=district  the matching city's weather (r3 may be empty)
 *   /q3?n=id                            the city with that id
 *   /q2                                 the first city
 *   /geocoder/v2/?...&location=lat,lng  renderReverse&&renderReverse({...}) of the nearest city
 * An unknown city answers 404; a location it can't read answers status 1.
 * Run: java stubs/forecast/java/forecast/ForecastServer.java stubs/forecast/resources/cities.csv [port]
 */
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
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

public class ForecastServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 1 ? Integer.parseInt(args[1]) : 80, new FileInputStream(args[0]));
    }

    public static HttpServer start(int port, InputStream cities) throws IOException {
        final List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(cities, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split(","));
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] city = null;
        if (path.startsWith("/geocoder/v2")) {
            send(exchange, 200, "renderReverse&&renderReverse(" + reverse(rows, query.get("location")) + ")");
            return;
        } else if (path.equals("/q")) {
            for (String[] row : rows) {
                String district = query.getOrDefault("r3", "");
                if (row[1].equals(query.get("r1")) && row[2].equals(query.get("r2"))
                        && (district.isEmpty() || row[3].equals(district))) {
                    city = row;
                    break;
                }
            }
        } else if (path.equals("/q3")) {
            for (String[] row : rows) {
                if (row[0].equals(query.get("n"))) {
                    city = row;
                }
            }
        } else if (path.equals("/q2") && !rows.isEmpty()) {
            city = rows.get(0);
        }
        if (city == null) {
            send(exchange, 404, "unknown city");
        } else {
            send(exchange, 200, String.format("{\"cityId\":%s,\"city\":\"%s\",\"weather\":\"%s\",\"low\":%s,\"high\":%s}",
                    city[0], city[2], city[6], city[7], city[8]));
        }
    }

    private static String reverse(List<String[]> rows, String location) {
        String[] nearest = null;
        try {
            String[] latLng = location.split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            double best = Double.MAX_VALUE;
            for (String[] row : rows) {
                double dLat = Double.parseDouble(row[4]) - lat;
                double dLng = Double.parseDouble(row[5]) - lng;
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = row;
                }
            }
        } catch (RuntimeException e) {
            nearest = null;
        }
        if (nearest == null) {
            return "{\"status\":1}";
        }
        return String.format("{\"status\":0,\"result\":{\"addressComponent\":{\"province\":\"%s\",\"city\":\"%s\",\"district\":\"%s\"}}}",
                nearest[1], nearest[2], nearest[3]);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
