// Timetable, rolling stock and fares of the backend stand-in, read from its data set.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Rail {

    static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    static final class Train {
        int no;
        String days;
        final List<String> codes = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();

        int index(String code) {
            return codes.indexOf(code);
        }
    }

    static final class SeatDef {
        int coach, cls, deck, number, x, y;
        boolean window, aisle;
        String ambiance;

        String id() {
            return coach + "-" + number;
        }
    }

    final Map<String, JsonObject> stations = new LinkedHashMap<>();
    final List<Train> trains = new ArrayList<>();
    final List<SeatDef> seats = new ArrayList<>();
    final Map<Integer, int[]> coachGrid = new LinkedHashMap<>();
    final int horizon;
    private final JsonObject data;

    Rail(JsonObject data) {
        this.data = data;
        for (JsonElement s : J.arr(data, "stations")) stations.put(J.s(s.getAsJsonObject(), "Code"), s.getAsJsonObject());
        for (JsonElement x : J.arr(data, "trains")) {
            JsonObject o = x.getAsJsonObject();
            Train t = new Train();
            t.no = J.i(o, "no");
            t.days = J.s(o, "days", "1234567");
            for (JsonElement stop : J.arr(o, "stops")) {
                t.codes.add(stop.getAsJsonArray().get(0).getAsString());
                String[] hm = stop.getAsJsonArray().get(1).getAsString().split(":");
                t.minutes.add(Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
            }
            trains.add(t);
        }
        JsonObject eq = J.obj(data, "equipment");
        for (JsonElement c : J.arr(eq, "coaches")) {
            JsonObject co = c.getAsJsonObject();
            int coach = J.i(co, "coach"), rows = J.i(co, "rows"), cols = J.i(co, "cols"), n = 0;
            coachGrid.put(coach, new int[]{J.i(co, "class"), cols + 3, rows + 2});
            for (int deck = 1; deck <= J.i(eq, "decks"); deck++) {
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        SeatDef s = new SeatDef();
                        s.coach = coach;
                        s.cls = J.i(co, "class");
                        s.deck = deck;
                        s.number = ++n;
                        s.x = col + 1 + (col >= cols / 2 ? 1 : 0);
                        s.y = row + 2;
                        s.window = col == 0 || col == cols - 1;
                        s.aisle = !s.window;
                        s.ambiance = deck == 1 ? "IDZEN" : "IDZAP";
                        seats.add(s);
                    }
                }
            }
        }
        horizon = J.i(data, "horizonDays");
    }

    Train train(int no) {
        for (Train t : trains) if (t.no == no) return t;
        return null;
    }

    /** A train's own equipment in the data set (type, decks), else the fleet's; the fleet's for no train. */
    JsonObject equipment(int no) {
        for (JsonElement x : J.arr(data, "trains")) {
            if (J.i(x.getAsJsonObject(), "no") == no && J.has(x.getAsJsonObject(), "equipment")) return J.obj(x.getAsJsonObject(), "equipment");
        }
        return J.obj(data, "equipment");
    }

    /** How many decks a train's equipment has. */
    int decks(int no) {
        return J.i(equipment(no), "decks");
    }

    boolean runs(Train t, long dayKey) {
        long today = today();
        if (dayKey < today || dayKey > today + horizon * 86400L) return false;
        return t.days.indexOf((char) ('0' + LocalDate.ofEpochDay(dayKey / 86400).getDayOfWeek().getValue())) >= 0;
    }

    /** Trains running that day from one station to a later stop. */
    List<Train> between(String from, String to, long dayKey) {
        List<Train> out = new ArrayList<>();
        for (Train t : trains) {
            int a = t.index(from), b = t.index(to);
            if (a >= 0 && b > a && runs(t, dayKey)) out.add(t);
        }
        out.sort((x, y) -> Integer.compare(x.minutes.get(x.index(from)), y.minutes.get(y.index(from))));
        return out;
    }

    Set<String> destinations(String from) {
        Set<String> out = new LinkedHashSet<>();
        for (Train t : trains) {
            int a = t.index(from);
            if (a >= 0) out.addAll(t.codes.subList(a + 1, t.codes.size()));
        }
        if (bus(from) != null) out.addAll(destinations(trainEnd(from)).contains("PAR") ? Set.of("PAR") : Set.of());
        for (JsonElement b : J.arr(data, "buses")) if (from.equals("PAR") && out.contains(J.s(b.getAsJsonObject(), "via"))) out.add(J.s(b.getAsJsonObject(), "station"));
        return out;
    }

    /** The bus of a bus station (a train to or from Paris, then a bus from its transfer station), or null for a train station. */
    JsonObject bus(String code) {
        for (JsonElement b : J.arr(data, "buses")) if (J.s(b.getAsJsonObject(), "station").equals(code)) return b.getAsJsonObject();
        return null;
    }

    /** Where the train of a journey stops: the transfer station of a bus station, else the station itself. */
    String trainEnd(String code) {
        JsonObject b = bus(code);
        return b == null ? code : J.s(b, "via");
    }

    /** Departure and arrival of the bus meeting a train at the transfer station: after its arrival from Paris, before its departure toward Paris. */
    static long[] busTimes(JsonObject bus, boolean fromParis, long trainAtTransfer) {
        long wait = J.l(bus, "waitMinutes") * 60, ride = J.l(bus, "rideMinutes") * 60;
        return fromParis ? new long[]{trainAtTransfer + wait, trainAtTransfer + wait + ride} : new long[]{trainAtTransfer - wait - ride, trainAtTransfer - wait};
    }

    /** Stop time as Paris wall-clock written as UTC seconds. */
    static long at(Train t, String code, long dayKey) {
        return dayKey + t.minutes.get(t.index(code)) * 60L;
    }

    String name(String code) {
        JsonObject s = stations.get(code);
        return s == null ? code : J.s(s, "Name");
    }

    double km(String from, String to) {
        JsonObject a = stations.get(from), b = stations.get(to);
        return Math.round(km(J.d(a, "Y"), J.d(a, "X"), J.d(b, "Y"), J.d(b, "X")) * 1.15);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    JsonObject fareRule(int cls, int fareType) {
        for (JsonElement f : J.arr(data, "fares")) {
            JsonObject o = f.getAsJsonObject();
            if (J.i(o, "class") == cls && J.i(o, "fareType") == fareType) return o;
        }
        return null;
    }

    /** Fare per passenger: base + distance rate, ending in .90. */
    double fare(int cls, int fareType, String from, String to) {
        JsonObject f = fareRule(cls, fareType);
        return Math.floor(J.d(f, "base") + J.d(f, "perKm") * km(from, to)) + 0.9;
    }

    int coachClass(int coach) {
        int[] g = coachGrid.get(coach);
        return g == null ? 0 : g[0];
    }

    SeatDef seat(int coach, int number) {
        for (SeatDef s : seats) if (s.coach == coach && s.number == number) return s;
        return null;
    }

    static long toFloat(long epochSeconds) {
        return epochSeconds + PARIS.getRules().getOffset(Instant.ofEpochSecond(epochSeconds)).getTotalSeconds();
    }

    static long nowFloat() {
        return toFloat(Instant.now().getEpochSecond());
    }

    static long dayKey(long floating) {
        return Math.floorDiv(floating, 86400) * 86400;
    }

    static long today() {
        return dayKey(nowFloat());
    }
}
