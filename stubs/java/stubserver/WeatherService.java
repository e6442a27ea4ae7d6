/*
 * Stand-in for the weather service that WeatherConfig's URL templates name: location search,
 * geoposition (nearest city), top cities, current conditions, 24-hour and daily forecasts, alerts.
 * Every answer is computed from the request (query, coordinates, location key, language, metric,
 * apikey) and the time now, over the cities, climates and icon table of stubs/data/weather.json.
 * A wrong or missing apikey gets 401, an unknown location key 400.
 */
package stubserver;

import com.cylerex.weather.WeatherConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class WeatherService {

    static class Icon { String en, zh, cn; int rain, hum, uv; Integer night; }
    static class Alert { String Type, Level, en, zh, text_en, text_zh; }
    static class City {
        String Key, en, zh, Zone;
        String[] Country, Admin;
        double Lat, Lon, Mean, Swing, Range, Wind;
        int[] Icons;
        List<Alert> Alerts;
    }
    static class Data { Map<String, Icon> icons; List<City> cities; }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ROOT);
    private static final String[] DIRS_EN = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] DIRS_ZH = {"北", "东北偏北", "东北", "东北偏东", "东", "东南偏东", "东南", "东南偏南", "南", "西南偏南", "西南", "西南偏西", "西", "西北偏西", "西北", "西北偏北"};
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final Instant NEW_MOON = Instant.parse("2000-01-06T18:14:00Z");

    private static Data data;
    /** The key the service accepts, fixed when the server starts. */
    private static String apiKey;

    static void register(HttpServer server) {
        data = StubServer.readData("weather.json", Data.class);
        apiKey = WeatherConfig.getApiKey();
        for (String path : new String[]{"/locations/v1/", "/currentconditions/v1/", "/forecasts/v1/", "/alerts/v1/"}) {
            server.createContext(path, WeatherService::handle);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.params(exchange.getRequestURI().getRawQuery());
        if (!apiKey.equals(q.get("apikey"))) {
            StubServer.send(exchange, 401, map("Code", "Unauthorized", "Message", "Api Authorization failed"));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        boolean zh = q.getOrDefault("language", "en").startsWith("zh");
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/m/";
        Object answer;
        if (path[1].equals("locations")) {
            answer = locations(path[3], q.getOrDefault("q", ""), zh);
        } else {
            City city = city(path[path.length - 1]);
            if (city == null) {
                StubServer.send(exchange, 400, map("Code", "400", "Message", "Invalid location key"));
                return;
            }
            boolean metric = "true".equals(q.get("metric"));
            link += city.Key + "?lang=" + (zh ? "zh" : "en");
            if (path[1].equals("currentconditions")) {
                answer = List.of(current(city, zh, link));
            } else if (path[1].equals("alerts")) {
                answer = alerts(city, zh, link);
            } else if (path[3].equals("hourly")) {
                answer = hourly(city, zh, metric, link);
            } else {
                answer = daily(city, zh, metric, link);
            }
        }
        StubServer.send(exchange, 200, answer);
    }

    // ---- locations

    private static Object locations(String kind, String query, boolean zh) {
        List<Object> result = new ArrayList<>();
        if (kind.equals("geoposition")) {
            String[] ll = query.split(",");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            City nearest = null;
            double best = Double.MAX_VALUE;
            for (City c : data.cities) {
                double d = distance(lat, lon, c.Lat, c.Lon);
                if (d < best) {
                    best = d;
                    nearest = c;
                }
            }
            return cityModel(nearest, zh);
        }
        String wanted = normalize(query);
        for (City c : data.cities) {
            if (kind.equals("topcities") || (!wanted.isEmpty() && (normalize(c.en).contains(wanted)
                    || c.zh.contains(query.trim()) || normalize(pinyin(c.zh)).contains(wanted)))) {
                result.add(cityModel(c, zh));
            }
        }
        return result;
    }

    private static Object cityModel(City c, boolean zh) {
        return map("Version", 1, "Key", c.Key, "LocalizedName", zh ? c.zh : c.en, "EnglishName", c.en,
                "Country", map("ID", c.Country[0], "LocalizedName", zh ? c.Country[2] : c.Country[1], "EnglishName", c.Country[1]),
                "AdministrativeArea", map("ID", c.Admin[0], "CountryID", c.Country[0],
                        "LocalizedName", zh ? c.Admin[2] : c.Admin[1], "EnglishName", c.Admin[1],
                        "LocalizedType", zh ? c.Admin[4] : c.Admin[3], "EnglishType", c.Admin[3]),
                "SupplementalAdminAreas", List.of());
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return Math.asin(Math.sqrt(a));
    }

    private static String normalize(String s) {
        return s.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static String pinyin(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char ch : chinese.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch);
            // readings carry the tone as a trailing digit
            sb.append(readings == null ? String.valueOf(ch) : readings[0].replaceAll("[0-9]", ""));
        }
        return sb.toString();
    }

    private static City city(String key) {
        for (City c : data.cities) {
            if (c.Key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    // ---- weather

    private static Object current(City city, boolean zh, String link) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(city.Zone)).truncatedTo(ChronoUnit.MINUTES);
        boolean day = isDay(city, now);
        Icon icon = icon(city, now, day);
        double t = temperature(city, now);
        double wind = wind(city, now.toLocalDate());
        int humidity = Math.min(100, icon.hum + (int) noise(city, now.toLocalDate()) * 2);
        int uv = day ? (int) Math.round(icon.uv * sunHeight(city, now)) : 0;
        double feel = t - wind / 10 + (t > 20 ? (humidity - 50) / 10.0 : 0);
        double visibility = "18".equals(icon.cn) ? 0.4 : humidity > 80 ? 8 : 16;
        Map<String, Object> m = map("LocalObservationDateTime", ISO.format(now), "EpochTime", now.toEpochSecond(),
                "WeatherText", zh ? icon.zh : icon.en, "WeatherIcon", iconNumber(city, now, day), "IsDayTime", day,
                "Temperature", pair(t, "C", 17, c2f(t), "F", 18),
                "RealFeelTemperature", pair(feel, "C", 17, c2f(feel), "F", 18),
                "RelativeHumidity", humidity,
                "Wind", map("Speed", pair(wind, "km/h", 7, wind / 1.609, "mi/h", 9)),
                "UVIndex", uv, "UVIndexText", uvText(uv, zh),
                "Visibility", pair(visibility, "km", 6, visibility / 1.609, "mi", 2),
                "MobileLink", link, "Link", link);
        localSource(m, city, icon);
        return m;
    }

    private static Object hourly(City city, boolean zh, boolean metric, String link) {
        List<Object> hours = new ArrayList<>();
        ZonedDateTime t = ZonedDateTime.now(ZoneId.of(city.Zone)).truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++) {
            t = t.plusHours(1);
            boolean day = isDay(city, t);
            Icon icon = icon(city, t, day);
            double c = temperature(city, t);
            Map<String, Object> m = map("DateTime", ISO.format(t), "EpochDateTime", t.toEpochSecond(),
                    "WeatherIcon", iconNumber(city, t, day), "IconPhrase", zh ? icon.zh : icon.en, "IsDaylight", day,
                    "Temperature", metric ? value(c, "C", 17) : value(c2f(c), "F", 18),
                    "PrecipitationProbability", icon.rain, "RainProbability", icon.rain,
                    "MobileLink", link, "Link", link);
            localSource(m, city, icon);
            hours.add(m);
        }
        return hours;
    }

    private static Object daily(City city, boolean zh, boolean metric, String link) {
        ZoneId zone = ZoneId.of(city.Zone);
        LocalDate today = LocalDate.now(zone);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalDate d = today.plusDays(i);
            ZonedDateTime morning = d.atTime(7, 0).atZone(zone);
            Icon icon = data.icons.get(String.valueOf(dayIcon(city, d)));
            double wind = wind(city, d);
            int degrees = (int) Math.floorMod((long) (city.Key + d).hashCode(), 360L);
            Object direction = map("Degrees", degrees, "English", DIRS_EN[(degrees * 16 + 180) / 360 % 16],
                    "Localized", (zh ? DIRS_ZH : DIRS_EN)[(degrees * 16 + 180) / 360 % 16]);
            String speedUnit = metric ? "km/h" : "mi/h";
            double speed = metric ? wind : wind / 1.609;
            ZonedDateTime rise = sun(city, d, -1), set = sun(city, d, 1);
            double age = ((Instant.from(d.atTime(12, 0).atZone(zone)).getEpochSecond() - NEW_MOON.getEpochSecond())
                    / 86400.0 % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
            ZonedDateTime moonRise = rise.plusMinutes((long) (age / SYNODIC_MONTH * 24 * 60));
            Map<String, Object> dayPart = map("Icon", dayIcon(city, d), "IconPhrase", zh ? icon.zh : icon.en,
                    "ShortPhrase", zh ? icon.zh : icon.en,
                    "LongPhrase", (zh ? icon.zh + "，" : icon.en + ", ") + ((Map<?, ?>) direction).get("Localized")
                            + " " + Math.round(speed) + " " + speedUnit,
                    "Wind", map("Speed", value(speed, speedUnit, metric ? 7 : 9), "Direction", direction),
                    "WindGust", map("Speed", value(speed * 1.6, speedUnit, metric ? 7 : 9), "Direction", direction));
            localSource(dayPart, city, icon);
            days.add(map("Date", ISO.format(morning), "EpochDate", morning.toEpochSecond(),
                    "Sun", map("Rise", ISO.format(rise), "EpochRise", rise.toEpochSecond(),
                            "Set", ISO.format(set), "EpochSet", set.toEpochSecond()),
                    "Moon", map("Rise", ISO.format(moonRise), "Set", ISO.format(moonRise.plusMinutes(745)),
                            "Phase", moonPhase(age), "Age", (int) age),
                    "Temperature", map("Minimum", metric ? value(low(city, d), "C", 17) : value(c2f(low(city, d)), "F", 18),
                            "Maximum", metric ? value(high(city, d), "C", 17) : value(c2f(high(city, d)), "F", 18)),
                    "Day", dayPart, "MobileLink", link, "Link", link));
        }
        LocalDate tomorrow = today.plusDays(1);
        Icon next = data.icons.get(String.valueOf(dayIcon(city, tomorrow)));
        return map("Headline", map("EffectiveDate", ISO.format(tomorrow.atTime(7, 0).atZone(zone)),
                        "EndDate", ISO.format(tomorrow.atTime(19, 0).atZone(zone)),
                        "Text", zh ? "明天" + next.zh : next.en + " tomorrow", "Category", next.en.toLowerCase(Locale.ROOT), "MobileLink", link),
                "DailyForecasts", days);
    }

    private static Object alerts(City city, boolean zh, String link) {
        List<Object> result = new ArrayList<>();
        ZonedDateTime start = LocalDate.now(ZoneId.of(city.Zone)).atTime(6, 0).atZone(ZoneId.of(city.Zone));
        for (Alert a : city.Alerts) {
            result.add(map("AlertID", String.valueOf(Math.abs((city.Key + a.Type + start.toLocalDate()).hashCode())),
                    "Type", a.Type, "Level", a.Level, "Source", (zh ? city.Country[2] : city.Country[1]) + " weather service",
                    "MobileLink", link, "Description", map("Localized", zh ? a.zh : a.en, "English", a.en),
                    "Area", List.of(map("Name", zh ? city.zh : city.en, "StartTime", ISO.format(start),
                            "EpochStartTime", start.toEpochSecond(), "Summary", zh ? a.zh : a.en,
                            "Text", zh ? a.text_zh : a.text_en))));
        }
        return result;
    }

    // ---- the climate model

    private static int dayIcon(City city, LocalDate d) {
        return city.Icons[(int) Math.floorMod(d.toEpochDay(), (long) city.Icons.length)];
    }

    private static int iconNumber(City city, ZonedDateTime t, boolean day) {
        int n = dayIcon(city, t.toLocalDate());
        Integer night = data.icons.get(String.valueOf(n)).night;
        return day || night == null ? n : night;
    }

    private static Icon icon(City city, ZonedDateTime t, boolean day) {
        return data.icons.get(String.valueOf(iconNumber(city, t, day)));
    }

    /** -2..+2, fixed per city and day. */
    private static double noise(City city, LocalDate d) {
        return (Math.floorMod((city.Key + d).hashCode(), 41) - 20) / 10.0;
    }

    private static double dayMean(City city, LocalDate d) {
        double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.25);
        return city.Mean + Math.signum(city.Lat) * city.Swing * season + noise(city, d);
    }

    private static double high(City city, LocalDate d) {
        return dayMean(city, d) + city.Range / 2;
    }

    private static double low(City city, LocalDate d) {
        return dayMean(city, d) - city.Range / 2;
    }

    /** Lowest at 05:00, highest at 15:00 local time. */
    private static double temperature(City city, ZonedDateTime t) {
        LocalDate d = t.toLocalDate();
        double h = t.getHour() + t.getMinute() / 60.0;
        if (h < 5) {
            return high(city, d.minusDays(1)) - (high(city, d.minusDays(1)) - low(city, d)) * (1 - Math.cos(Math.PI * (h + 9) / 14)) / 2;
        } else if (h < 15) {
            return low(city, d) + (high(city, d) - low(city, d)) * (1 - Math.cos(Math.PI * (h - 5) / 10)) / 2;
        }
        return high(city, d) - (high(city, d) - low(city, d.plusDays(1))) * (1 - Math.cos(Math.PI * (h - 15) / 14)) / 2;
    }

    private static double wind(City city, LocalDate d) {
        return city.Wind * (1 + noise(city, d) / 5);
    }

    /** Sunrise (side -1) or sunset (side 1) of a day, to the minute. */
    private static ZonedDateTime sun(City city, LocalDate d, int side) {
        int n = d.getDayOfYear();
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + n) / 365));
        double lat = Math.toRadians(city.Lat);
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double b = 2 * Math.PI * (n - 81) / 364;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double noonUtc = 12 - city.Lon / 15 - equationOfTime / 60;
        long minutes = Math.round((noonUtc + side * hourAngle) * 60);
        return d.atStartOfDay(ZoneOffset.UTC).plusMinutes(minutes).withZoneSameInstant(ZoneId.of(city.Zone));
    }

    private static boolean isDay(City city, ZonedDateTime t) {
        return !t.isBefore(sun(city, t.toLocalDate(), -1)) && t.isBefore(sun(city, t.toLocalDate(), 1));
    }

    /** 0 at sunrise and sunset, 1 at noon. */
    private static double sunHeight(City city, ZonedDateTime t) {
        long rise = sun(city, t.toLocalDate(), -1).toEpochSecond(), set = sun(city, t.toLocalDate(), 1).toEpochSecond();
        return Math.sin(Math.PI * (t.toEpochSecond() - rise) / (set - rise));
    }

    private static String moonPhase(double age) {
        String[] phases = {"New", "WaxingCrescent", "First", "WaxingGibbous", "Full", "WaningGibbous", "Last", "WaningCrescent", "New"};
        return phases[(int) Math.floor(age / SYNODIC_MONTH * 8 + 0.5)];
    }

    private static String uvText(int uv, boolean zh) {
        int level = uv <= 2 ? 0 : uv <= 5 ? 1 : uv <= 7 ? 2 : uv <= 10 ? 3 : 4;
        return (zh ? new String[]{"低", "中等", "高", "很高", "极高"} : new String[]{"Low", "Moderate", "High", "Very High", "Extreme"})[level];
    }

    /** Cities in China also carry the national weather code. */
    private static void localSource(Map<String, Object> m, City city, Icon icon) {
        if (city.Country[0].equals("CN")) {
            m.put("LocalSource", map("Id", "7", "Name", "China national weather code", "WeatherCode", icon.cn));
        }
    }

    private static double c2f(double c) {
        return c * 9 / 5 + 32;
    }

    private static Object value(double v, String unit, int unitType) {
        return map("Value", Math.round(v * 10) / 10.0, "Unit", unit, "UnitType", unitType);
    }

    private static Object pair(double metric, String mUnit, int mType, double imperial, String iUnit, int iType) {
        return map("Metric", value(metric, mUnit, mType), "Imperial", map("Value", Math.round(imperial), "Unit", iUnit, "UnitType", iType));
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
