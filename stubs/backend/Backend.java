// Stands in for the app's servers (middleware, wingit, weather, Places, graph, postal codes, web pages): one loopback HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    public static final int DEFAULT_PORT = 8089;
    /** Error text of an unknown or expired session token; the app's EXCEPTION_SYSTEM string must be a prefix of it. */
    public static final String SESSION_ERROR = "Erreur système : session inconnue ou expirée.";

    /** Billing service behind the payment pages; refuses unless a test replaces it. */
    public volatile PaymentGateway gateway = PaymentGateway.REFUSE;

    /** The data set, read on each request. */
    public final JsonObject data;
    final Rail rail;
    final Accounts accounts;
    final Bookings bookings;
    final Map<String, Long> sessions = new HashMap<>();
    /** Mails and tracking the server would have sent (booking confirmations, temporary passwords, vouchers...). */
    public final List<String> outbox = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Long> fbTokens = new HashMap<>();
    private HttpServer server;
    private java.util.concurrent.ExecutorService pool;

    public Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend/data.json", e);
        }
        rail = new Rail(data);
        accounts = new Accounts(this);
        bookings = new Bookings(this);
        bookings.seed();
        registerRoutes();
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend on http://localhost:" + b.port() + "/");
    }

    public Backend start() {
        return start(DEFAULT_PORT);
    }

    public synchronized Backend start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (Exception e) {
            throw new IllegalStateException("cannot listen on " + port, e);
        }
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(8, run -> {
            Thread t = new Thread(run, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Route {
        Object run(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Req {
        String method, path, rest, base, raw;
        JsonObject body;
        final Map<String, String> query = new LinkedHashMap<>();
        com.sun.net.httpserver.Headers headers;

        String q(String k) {
            for (Map.Entry<String, String> e : query.entrySet()) if (e.getKey().equalsIgnoreCase(k)) return e.getValue();
            return null;
        }
    }

    static final class Resp {
        int status = 200;
        String type, location;
        byte[] body = new byte[0];

        static Resp of(String type, byte[] body) {
            Resp r = new Resp();
            r.type = type;
            r.body = body;
            return r;
        }

        static Resp json(JsonElement e) {
            return of("application/json; charset=utf-8", new Gson().toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String body) {
            return of("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        static Resp redirect(String url) {
            Resp r = new Resp();
            r.status = 302;
            r.location = url;
            return r;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void mw(String path, Route r) {
        routes.put(path.toLowerCase(), req -> {
            try {
                return Resp.json(J.o("CodeErreur", 0, "Data", r.run(req)));
            } catch (Fail f) {
                return Resp.json(J.o("CodeErreur", 1, "TitreErreur", "Erreur", "MessageErreur", f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Resp.json(J.o("CodeErreur", 2, "TitreErreur", "Erreur", "MessageErreur", "Requête invalide : " + e));
            }
        });
    }

    private void raw(String path, Route r) {
        routes.put(path.toLowerCase(), r);
    }

    private void handle(HttpExchange ex) {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            String host = r.headers.getFirst("Host");
            r.base = "http://" + (host == null ? "localhost:" + port() : host) + "/";
            String uri = ex.getRequestURI().toString();
            int qi = uri.indexOf('?');
            r.path = URLDecoder.decode((qi < 0 ? uri : uri.substring(0, qi)).replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceAll("^/|/$", "");
            String rq = qi < 0 ? null : uri.substring(qi + 1);
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                if (kv.isEmpty()) continue;
                r.query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            r.raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String t = r.raw.trim();
            if (t.startsWith("{")) r.body = new JsonParser().parse(t).getAsJsonObject();
            else if (t.startsWith("[")) r.body = J.o("items", new JsonParser().parse(t));
            else if (!t.isEmpty() && "POST".equals(r.method)) for (String kv : t.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (r.body == null) r.body = new JsonObject();
            Route route = null;
            String p = r.path.toLowerCase();
            while (route == null) {
                route = routes.get(p);
                if (route != null || p.lastIndexOf('/') < 0) break;
                p = p.substring(0, p.lastIndexOf('/'));
            }
            r.rest = route == null ? "" : r.path.substring(Math.min(r.path.length(), p.length() + 1));
            if (route == null) {
                resp = Resp.of("text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
                resp.status = 404;
            } else {
                synchronized (this) {
                    resp = (Resp) route.run(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.of("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            resp.status = 500;
        }
        try {
            if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
            if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        } catch (Exception ignored) {
            ex.close();
        }
    }

    private static String dec(String s) throws Exception {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    // ---------------------------------------------------------------- sessions

    String newSession() {
        long now = Instant.now().getEpochSecond();
        sessions.values().removeIf(last -> now - last > J.l(data, "sessionMinutes") * 60);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, now);
        return token;
    }

    /** Token of the X-Signature header (or the given one) if still alive, else a failure with the session error. */
    String session(Req r, String token) {
        String t = token != null ? token : r.headers.getFirst("X-Signature");
        Long last = t == null ? null : sessions.get(t);
        long now = Instant.now().getEpochSecond();
        if (last == null || now - last > J.l(data, "sessionMinutes") * 60) {
            if (t != null) sessions.remove(t);
            throw new Fail(SESSION_ERROR);
        }
        sessions.put(t, now);
        return t;
    }

    void mail(String line) {
        outbox.add(line);
        System.out.println("[backend] " + line);
    }

    String token() {
        return Long.toString(Math.abs(random.nextLong()), 36);
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        mw("Session/LogOnAnonymous", r -> newSession());
        mw("Session/LogOut", r -> {
            String t = r.headers.getFirst("X-Signature");
            if (t != null && sessions.remove(t) != null) bookings.releaseSession(t);
            return "OK";
        });
        mw("Application/CheckAppVersion", this::checkAppVersion);
        mw("Encart/GetEncart", r -> encarts(r.base, J.arr(data, "encarts"), e -> String.valueOf(J.i(e, "category")).equals(r.rest)));
        mw("Encart/GetEncartDidYouKnow", r -> {
            String dest = r.q("destinationStation");
            JsonArray list = encarts(r.base, J.arr(data, "didYouKnow"), e -> J.arr(e, "contexts").contains(J.v(Integer.parseInt(r.rest)))
                    && (!J.has(e, "station") || J.s(e, "station").equalsIgnoreCase(dest)));
            return list;
        });
        mw("Referential/GetCountries", r -> J.arr(data, "countries"));
        mw("Referential/GetEmailContacts", r -> J.arr(data, "emailContacts"));
        mw("Train/GetEvents", this::trainEvents);
        mw("Train/GetAnimationList", r -> {
            r.query.put("TrainNo", r.rest);
            return trainEvents(r);
        });
        mw("Train/GetSupervisor", this::supervisors);
        mw("Train/GetGemBookingInfo", bookings::gemInfo);
        mw("Booking/StoreSatisfaction", bookings::storeSatisfaction);
        mw("Availability/GetDaysAvailability", bookings::daysAvailability);
        mw("Availability/GetDayAvailability", bookings::dayAvailability);
        mw("Availability/GetBestPricesPerDay", bookings::bestPrices);
        mw("Availability/GetCalendar", bookings::calendar);
        mw("Reservation/DoReservation", bookings::doReservation);
        mw("Reservation/SellServices", bookings::sellServices);
        mw("Seat/GetSeatAvailability", bookings::seatAvailability);
        mw("Seat/AssignSeat", bookings::assignSeat);
        mw("Seat/GetEquipmentConfiguration", r -> {
            session(r, null);
            return bookings.equipment(null, 0, 0, 0);
        });
        mw("Reservation/AddContactInfos", bookings::addContactInfos);
        mw("Booking/GetBooking", bookings::getBooking);
        mw("Booking/GetBookingByDv", bookings::getBookingByDv);
        mw("Booking/GetBilletsByDv", bookings::getBillets);
        mw("Reservation/GetSSRForBooking", bookings::ssrForBooking);
        mw("Reservation/ModifyReservation", bookings::modify);
        mw("Reservation/CommitReservation", bookings::commit);
        mw("Reservation/GenerateCreditShell", bookings::creditShell);
        mw("Booking/GetSingleUpsellSsr", bookings::upsell);
        mw("Booking/PersonaliseBooking", bookings::personalise);
        mw("Account/GetCustomerAccount", accounts::logOn);
        mw("Account/CreateNewAccount", accounts::create);
        mw("Account/UpdateCustomerAccount", accounts::update);
        mw("Account/ChangeAccountPassword", accounts::changePassword);
        mw("Account/ResetAccountPassword", accounts::resetPassword);
        mw("Booking/GetBookingListByAccount", r -> bookings.listByAccount(accounts.authenticate(r.body)));
        mw("FavorisVoyageur/GetVoyageur", accounts::favourites);
        mw("FavorisVoyageur/AddVoyageur", accounts::addFavourite);
        mw("FavorisVoyageur/ModifyVoyageur", accounts::modifyFavourite);
        mw("FavorisVoyageur/DeleteVoyageur", accounts::deleteFavourite);
        mw("IdCab/GetDevis", bookings.cabs::quote);
        mw("IdCab/GetIdCabReservationDisponibilite", bookings.cabs::availability);
        mw("IdCab/UpdateiDCABSSRPrice", bookings.cabs::updatePrices);
        mw("IdCab/CommitIdCabReservation", bookings.cabs::commit);
        mw("IdCab/CancelIdCabReservation", bookings.cabs::cancel);
        mw("IdCab/GetIdCabReservation", bookings.cabs::recap);
        raw("images", r -> Resp.of("image/png", picture(r.rest)));
        raw("wingit/api/v1/Cities", r -> Resp.json(wingitCities()));
        raw("wingit/api/v1/Categories", r -> Resp.json(J.arr(J.obj(data, "wingit"), "categories")));
        raw("wingit/api/v1/DownloadPage", r -> {
            JsonObject p = J.copy(J.obj(J.obj(data, "wingit"), "downloadPage"));
            p.addProperty("imageURL", r.base + J.s(p, "imageURL"));
            return Resp.json(p);
        });
        raw("wingit/api/v1/Track", r -> {
            if (!J.has(r.body, "uri")) return Resp.json(J.o("error", "uri missing"));
            mail("track " + r.raw);
            return Resp.json(J.o("tracked", true));
        });
        raw("wingit/api/v1.1", this::wingitEvents);
        raw("forecast", this::forecast);
        raw("place/autocomplete/json", this::placeAutocomplete);
        raw("place/details/json", this::placeDetails);
        raw("graph", this::graph);
        raw("postalcode", this::postalCodes);
        raw("pages/Payment/Retrieve", bookings::paymentPage);
        raw("pages/Payment/Pay", bookings::pay);
        raw("pages/Payment/Refuse3x", r -> Resp.html("Paiement en 3 fois refusé", "<p>Le paiement en 3 fois du dossier " + esc(r.q("dv")) + " n'a pas été accepté : revenez en arrière pour payer en une fois.</p>"));
        raw("pages/Payment/Success", r -> Resp.html("Paiement accepté", "<p>Dossier " + esc(r.q("dv")) + " : paiement enregistré.</p>"));
        raw("pages/Payment/Error", r -> Resp.html("Paiement refusé", "<p>Le paiement du dossier " + esc(r.q("dv")) + " n'a pas été accepté.</p>"));
        raw("pages/Payment/MyCard", accounts::cardPage);
        raw("pages/Payment/DeleteCard", accounts::deleteCardPage);
        raw("pages/Payment/NoPaymentCard", r -> Resp.html("Carte", "<p>Aucune carte enregistrée.</p>"));
        raw("pages/contact", this::contactPage);
        raw("pages/discover_video.mp4", r -> Resp.of("video/mp4", resource("/backend/discover_video.mp4")));
        raw("pages/tickets", this::ticketPage);
        raw("pages/contact/confirmation", r -> Resp.html("Message envoyé", "<p>Merci, nous vous répondrons rapidement.</p>"));
        for (Map.Entry<String, JsonElement> p : J.obj(data, "pages").entrySet()) {
            JsonArray t = p.getValue().getAsJsonArray();
            raw("pages/" + p.getKey(), r -> Resp.html(t.get(0).getAsString(), "<p>" + esc(t.get(1).getAsString()) + "</p>"));
        }
    }

    // ---------------------------------------------------------------- reference data and content

    private Object checkAppVersion(Req r) {
        JsonObject v = J.obj(data, "version");
        String version = J.s(r.body, "Version", "0");
        boolean deny = compareVersions(version, J.s(v, "minimal")) < 0;
        boolean warn = !deny && compareVersions(version, J.s(v, "current")) < 0;
        JsonArray stations = new JsonArray();
        for (JsonObject s : rail.stations.values()) {
            JsonObject st = J.copy(s);
            JsonArray dessert = new JsonArray();
            for (String to : rail.destinations(J.s(s, "Code"))) dessert.add(J.o("DessertCode", to, "Via", ""));
            st.add("DessertList", dessert);
            stations.add(st);
        }
        JsonArray cats = new JsonArray();
        for (JsonElement c : J.arr(data, "ssrCategories")) {
            JsonObject cat = J.copy(c.getAsJsonObject());
            JsonArray ssrs = new JsonArray();
            for (JsonElement e : J.arr(cat, "SSRActifs")) ssrs.add(ssrActif(e.getAsJsonObject()));
            cat.add("SSRActifs", ssrs);
            cats.add(cat);
        }
        JsonArray params = new JsonArray();
        for (Map.Entry<String, JsonElement> p : J.obj(data, "parameters").entrySet()) {
            params.add(J.o("Name", p.getKey(), "Type", "string", "Value", p.getValue().getAsString().replace("{base}", r.base)));
        }
        return J.o("CurrentVersion", J.s(v, "current"), "MinimalVersion", J.s(v, "minimal"), "ShowWarningMessage", warn, "DenyAccess", deny,
                "Message", deny || warn ? J.s(v, "message") : "", "StoreUrl", r.base + J.s(v, "storeUrl"),
                "Stations", stations, "SsrsByCategory", cats, "Parameters", params);
    }

    static JsonObject ssrActif(JsonObject e) {
        return J.o("Code", J.s(e, "Code"), "CodeNest", J.s(e, "CodeNest"), "Libelle", J.s(e, "Libelle"), "Information", J.s(e, "Information"),
                "Description", J.s(e, "Description"), "IconUrl", "images/ssr_" + J.s(e, "Code").toLowerCase() + "_icon.png",
                "ImageUrl", "images/ssr_" + J.s(e, "Code").toLowerCase() + ".png", "UnitPrice", J.d(e, "UnitPrice"),
                "UnitPriceOnBord", J.d(e, "UnitPriceOnBord"), "NbMaxPerPax", J.i(e, "NbMaxPerPax"), "Price", J.d(e, "UnitPrice"),
                "PriceOnBoard", J.d(e, "UnitPriceOnBord"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private JsonArray encarts(String base, JsonArray source, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        long now = Instant.now().getEpochSecond();
        for (JsonElement x : source) {
            JsonObject e = x.getAsJsonObject();
            if (!keep.test(e)) continue;
            out.add(J.o("id", J.i(e, "id"), "StartDate", now - 86400, "EndDate", now + 30 * 86400L, "ApplicationContextType", J.s(e, "contexts", ""),
                    "ThinkBlocComplexityType", J.i(e, "ThinkBlocComplexityType"), "ThinkBlocType", J.i(e, "ThinkBlocType"),
                    "ButtonTitle", J.s(e, "ButtonTitle", ""), "Url", J.has(e, "Url") ? J.s(e, "Url").replace("{base}", base) : null, "Description", J.s(e, "Description"),
                    "LegendTitle", J.s(e, "Title"), "LegendSubtitle", J.s(e, "Description"), "Title", J.s(e, "Title"),
                    "BlockTitle", J.s(e, "BlockTitle", J.s(e, "Title")),
                    "Image", J.o("ImageURL", J.s(e, "image"), "ImageData", Base64.getEncoder().encodeToString(picture(J.s(e, "image"))))));
        }
        return out;
    }

    private Object trainEvents(Req r) {
        String no = r.q("TrainNo");
        String date = r.q("Date");
        JsonArray out = new JsonArray();
        for (JsonElement x : J.arr(data, "trainEvents")) {
            JsonObject e = x.getAsJsonObject();
            if (no != null && !no.isEmpty() && !J.arr(e, "trains").contains(J.v(Integer.parseInt(no.trim())))) continue;
            String day = date == null || date.isEmpty() ? "" : LocalDate.ofEpochDay(Math.floorDiv(Rail.toFloat(Long.parseLong(date) / 1000), 86400)).toString();
            JsonArray trains = new JsonArray();
            for (JsonElement t : J.arr(e, "trains")) {
                if (no == null || no.isEmpty() || t.getAsString().equals(no.trim())) trains.add(J.o("Axis", J.o("TrainNo", t.getAsString()), "Date", day));
            }
            out.add(J.o("ShortTitle", J.s(e, "ShortTitle"), "ShortDescription", J.s(e, "ShortDescription"), "MobileImage", r.base + J.s(e, "image"),
                    "MobileLink", r.base + J.s(e, "link"), "Trains", trains));
        }
        return out;
    }

    private Object supervisors(Req r) {
        int train = Integer.parseInt(r.q("trainNumber").trim());
        long day = Rail.dayKey(Rail.toFloat(Long.parseLong(r.q("departureDateUtc").trim())));
        if (rail.train(train) == null) throw new Fail("Train " + train + " inconnu.");
        // An entry that names trains works on those trains only; the others take turns on the rest.
        JsonArray all = new JsonArray(), own = new JsonArray();
        for (JsonElement x : J.arr(data, "supervisors")) {
            if (!J.has(x.getAsJsonObject(), "trains")) all.add(x);
            else if (J.arr(x.getAsJsonObject(), "trains").contains(J.v(train))) own.add(x);
        }
        if (own.size() > 0) all = own;
        int n = Math.min(J.i(data, "supervisorsPerTrain"), all.size());
        JsonArray out = new JsonArray();
        int start = Math.floorMod(train + day / 86400, all.size());
        for (int i = 0; i < n; i++) {
            JsonObject s = all.get((start + i) % all.size()).getAsJsonObject();
            out.add(J.o("Id", J.i(s, "Id"), "Username", J.s(s, "Username"), "Quote", J.s(s, "Quote"), "TwitterAccount", J.s(s, "TwitterAccount"),
                    "PictureUrl", r.base + J.s(s, "picture"), "IsAvailableToChat", J.b(s, "IsAvailableToChat")));
        }
        return J.o("NumberOfSupervisorToShow", n, "Supervisor", out);
    }

    /** Placeholder picture computed from its name: colour and disc position come from the name's hash. */
    static byte[] picture(String name) {
        try {
            int h = name.hashCode();
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((h & 0xffff) / 65535f, 0.55f, 0.85f));
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.getHSBColor((h & 0xffff) / 65535f, 0.25f, 1f));
            g.fillOval(40 + Math.floorMod(h >> 16, 160), 30, 120, 120);
            g.dispose();
            return png(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** QR code of the text (error correction M, 4-module quiet zone) as PNG, scale pixels per module. */
    static byte[] qr(String text, int scale) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                    Map.of(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M, EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage img = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, m.get(x / scale, y / scale) ? 0xff000000 : 0xffffffff);
            }
            return png(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws java.io.IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    // ---------------------------------------------------------------- wingit destination guide

    private JsonArray wingitCities() {
        JsonArray out = new JsonArray();
        for (JsonElement c : J.arr(J.obj(data, "wingit"), "cities")) out.add(wingitCity(c.getAsJsonObject()));
        return out;
    }

    private static JsonObject wingitCity(JsonObject c) {
        return J.o("cityId", J.i(c, "cityId"), "cityName", J.s(c, "cityName"), "defaultName", J.s(c, "defaultName"),
                "defaultUnit", J.s(c, "defaultUnit"), "countryName", J.s(c, "countryName"), "countryId", J.l(c, "countryId"));
    }

    private Resp wingitEvents(Req r) {
        String[] p = r.rest.split("/");
        if (p.length != 3 || !p[2].equalsIgnoreCase("Events")) return notFound(r);
        boolean byCity = p[0].equalsIgnoreCase("Cities");
        int id = Integer.parseInt(p[1]);
        JsonObject w = J.obj(data, "wingit");
        JsonObject city = null;
        for (JsonElement c : J.arr(w, "cities")) {
            if ((byCity ? J.i(c.getAsJsonObject(), "cityId") : J.i(c.getAsJsonObject(), "countryId")) == id) {
                city = c.getAsJsonObject();
                break;
            }
        }
        if (city == null) {
            Resp e = Resp.json(J.o("error", byCity ? "Unknown city" : "Unknown country"));
            e.status = 404;
            return e;
        }
        Double lat = r.q("lat") == null ? null : Double.valueOf(r.q("lat")), lon = r.q("lon") == null ? null : Double.valueOf(r.q("lon"));
        int radius = r.q("radius") == null ? 0 : Integer.parseInt(r.q("radius"));
        String cats = r.q("categoryIds");
        boolean promotedOnly = "true".equalsIgnoreCase(r.q("promoted"));
        int limit = r.q("limit") == null ? 20 : Integer.parseInt(r.q("limit"));
        int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
        int offsetDay = r.q("offsetDay") == null ? 0 : Integer.parseInt(r.q("offsetDay"));
        long today = LocalDate.now(Rail.PARIS).toEpochDay();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement x : J.arr(w, "events")) {
            JsonObject e = x.getAsJsonObject();
            JsonObject ec = null;
            for (JsonElement c : J.arr(w, "cities")) if (J.i(c.getAsJsonObject(), "cityId") == J.i(e, "cityId")) ec = c.getAsJsonObject();
            if (byCity ? J.i(e, "cityId") != id : ec == null || J.i(ec, "countryId") != id) continue;
            if (J.i(e, "day") < offsetDay) continue;
            if (promotedOnly && !J.b(e, "promoted")) continue;
            if (cats != null && !cats.isEmpty() && !("," + cats + ",").contains("," + J.i(e, "categoryId") + ",")) continue;
            JsonObject pl = J.obj(e, "place");
            if (lat != null && lon != null && radius > 0 && Rail.km(lat, lon, J.d(pl, "lat"), J.d(pl, "lon")) * 1000 > radius) continue;
            found.add(e);
        }
        if ("distance".equalsIgnoreCase(r.q("sortBy")) && lat != null && lon != null) {
            found.sort(Comparator.comparingDouble(e -> Rail.km(lat, lon, J.d(J.obj(e, "place"), "lat"), J.d(J.obj(e, "place"), "lon"))));
        } else if ("buzz".equalsIgnoreCase(r.q("sortBy"))) {
            found.sort(Comparator.comparingInt((JsonObject e) -> -J.i(e, "buzz")));
        } else {
            found.sort(Comparator.comparingInt((JsonObject e) -> J.i(e, "day")).thenComparingInt(e -> J.i(e, "hour")));
        }
        JsonArray events = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JsonObject e = found.get(i), pl = J.obj(e, "place");
            String date = LocalDate.ofEpochDay(today + J.i(e, "day")).atTime(J.i(e, "hour"), 0).atZone(Rail.PARIS).toInstant().toString();
            String slug = slug(e);
            events.add(J.o("title", J.s(e, "title"), "eventDescription", J.s(e, "description"), "eventDate", date,
                    "imageURL", r.base + "images/wingit_" + slug + ".png", "defaultPlaceholder", r.base + "images/wingit_default.png",
                    "bookingURL", J.b(e, "ticket") ? r.base + "pages/tickets?event=" + slug : null, "permalink", r.base + "pages/discover?event=" + slug,
                    "promoted", J.b(e, "promoted"), "ticketCompliant", J.b(e, "ticket"), "categoryId", J.i(e, "categoryId"),
                    "place", J.o("name", J.s(pl, "name"), "address", J.s(pl, "address"), "lat", J.d(pl, "lat"), "lon", J.d(pl, "lon"), "cityId", J.i(e, "cityId"))));
        }
        JsonObject detected = wingitCity(city);
        if (lat != null && lon != null) {
            double dist = Rail.km(lat, lon, J.d(city, "lat"), J.d(city, "lon")) * 1000;
            detected.addProperty("distance", Math.round(dist));
            detected.addProperty("insideCity", dist < 15000);
        }
        return Resp.json(J.o("detectedCity", detected, "events", events, "offset", offset, "limitValue", limit, "offsetDay", offsetDay,
                "totalNumber", found.size()));
    }

    private static String slug(JsonObject event) {
        return J.s(event, "title").toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    /** Ticket page of the event named by its slug. */
    private Resp ticketPage(Req r) {
        for (JsonElement x : J.arr(J.obj(data, "wingit"), "events")) {
            JsonObject e = x.getAsJsonObject(), pl = J.obj(e, "place");
            if (!J.b(e, "ticket") || !slug(e).equals(r.q("event"))) continue;
            String when = LocalDate.now(Rail.PARIS).plusDays(J.i(e, "day")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à " + J.i(e, "hour") + " h";
            return Resp.html(J.s(e, "title"), "<p>" + esc(J.s(pl, "name")) + ", " + esc(J.s(pl, "address")) + "</p><p>Le " + when
                    + ". Billets en vente auprès de l'organisateur.</p>");
        }
        Resp e = Resp.html("Billets", "<p>Événement inconnu.</p>");
        e.status = 404;
        return e;
    }

    private static Resp notFound(Req r) {
        Resp e = Resp.json(J.o("error", "not found: " + r.path));
        e.status = 404;
        return e;
    }

    // ---------------------------------------------------------------- weather, places, graph, postal codes

    /** Weather computed from its inputs: latitude, season and hour give the temperature; position and day give the sky. */
    private Resp forecast(Req r) {
        // The first path segment stands for the access key but is never checked, whereas the
        // weather service refuses a request whose key is missing or unknown.
        String[] p = r.rest.split("/");
        if (p.length != 2) return Resp.json(J.o("error", "expected {key}/{lat},{lng}[,{time}]"));
        String[] c = p[1].split(",");
        double lat = Double.parseDouble(c[0]), lng = Double.parseDouble(c[1]);
        long time = c.length > 2 ? Long.parseLong(c[2]) : Instant.now().getEpochSecond();
        int offset = Rail.PARIS.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds();
        java.time.ZonedDateTime local = Instant.ofEpochSecond(time).atZone(ZoneOffset.ofTotalSeconds(offset));
        double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - 200) / 365.0);
        double hour = Math.cos(2 * Math.PI * (local.getHour() + local.getMinute() / 60.0 - 15) / 24.0);
        double celsius = 25 - 0.55 * (lat - 30) + 8 * season + 4 * hour;
        long seed = Math.round(lat * 100) * 31 + Math.round(lng * 100) * 17 + local.toLocalDate().toEpochDay();
        double cloud = Math.floorMod(seed * 2654435761L, 1000) / 1000.0;
        boolean night = local.getHour() < 7 || local.getHour() >= 20;
        String icon = cloud < 0.4 ? (night ? "clear-night" : "clear-day") : cloud < 0.7 ? (night ? "partly-cloudy-night" : "partly-cloudy-day")
                : cloud < 0.85 ? "cloudy" : celsius < 1 ? "snow" : "rain";
        String summary = Map.of("clear-day", "Ensoleillé", "clear-night", "Dégagé", "partly-cloudy-day", "Éclaircies",
                "partly-cloudy-night", "Partiellement nuageux", "cloudy", "Nuageux", "snow", "Neige", "rain", "Pluie").get(icon);
        double fahrenheit = List.of("si", "ca", "uk2").contains(String.valueOf(r.q("units"))) ? J.round2(celsius) : J.round2(celsius * 9 / 5 + 32);
        JsonObject point = J.o("time", time, "summary", summary, "icon", icon, "temperature", fahrenheit, "apparentTemperature", fahrenheit,
                "cloudCover", J.round2(cloud), "precipProbability", icon.equals("rain") || icon.equals("snow") ? 0.8 : 0.05);
        // The hourly and daily blocks each hold only the one current point, whereas the weather
        // service returns a series of hours and days there; apparentTemperature is also just the
        // temperature, not a separately computed felt value.
        return Resp.json(J.o("latitude", lat, "longitude", lng, "timezone", "Europe/Paris", "offset", offset / 3600, "currently", point,
                "hourly", J.o("summary", summary, "icon", icon, "data", J.a(point)), "daily", J.o("summary", summary, "icon", icon, "data", J.a(point))));
    }

    /**
     * No key parameter is read, so every request is answered, whereas the Places service answers
     * with status REQUEST_DENIED when the key is missing or invalid.
     */
    private Resp placeAutocomplete(Req r) {
        String input = r.q("input") == null ? "" : r.q("input").trim().toLowerCase();
        JsonArray out = new JsonArray();
        JsonArray places = J.arr(data, "places");
        for (int i = 0; i < places.size() && !input.isEmpty(); i++) {
            String d = J.s(places.get(i).getAsJsonObject(), "description");
            if (d.toLowerCase().contains(input)) out.add(J.o("description", d, "place_id", "P" + i));
        }
        for (JsonObject s : rail.stations.values()) {
            if (!input.isEmpty() && J.s(s, "Name").toLowerCase().contains(input)) out.add(J.o("description", J.s(s, "Name") + ", France", "place_id", "S" + J.s(s, "Code")));
        }
        return Resp.json(J.o("predictions", out, "status", out.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    /**
     * As with autocomplete, no key is required here, unlike the Places service, which refuses a
     * details request without a valid key.
     */
    private Resp placeDetails(Req r) {
        String id = r.q("placeid") != null ? r.q("placeid") : r.q("place_id");
        JsonObject loc = null;
        String name = null;
        if (id != null && id.startsWith("P") && id.substring(1).matches("\\d+") && Integer.parseInt(id.substring(1)) < J.arr(data, "places").size()) {
            JsonObject p = J.arr(data, "places").get(Integer.parseInt(id.substring(1))).getAsJsonObject();
            loc = J.o("lat", J.d(p, "lat"), "lng", J.d(p, "lng"));
            name = J.s(p, "description");
        } else if (id != null && id.startsWith("S") && rail.stations.containsKey(id.substring(1))) {
            JsonObject s = rail.stations.get(id.substring(1));
            loc = J.o("lat", J.d(s, "Y"), "lng", J.d(s, "X"));
            name = J.s(s, "Name");
        }
        if (loc == null) return Resp.json(J.o("status", "NOT_FOUND"));
        return Resp.json(J.o("status", "OK", "result", J.o("place_id", id, "formatted_address", name, "geometry", J.o("location", loc))));
    }

    /**
     * The client_id and client_secret are only checked for being present and non-empty, not
     * matched against a registered app as the Graph API does, so any pair of non-empty values
     * yields a token.
     */
    private Resp graph(Req r) {
        JsonObject fb = J.obj(data, "facebook");
        long now = Instant.now().getEpochSecond();
        if (r.rest.equalsIgnoreCase("oauth/access_token")) {
            if (r.q("client_id") == null || r.q("client_id").isEmpty() || r.q("client_secret") == null || r.q("client_secret").isEmpty()) {
                Resp e = Resp.json(J.o("error", J.o("message", "Invalid client_id or client_secret", "type", "OAuthException", "code", 101)));
                e.status = 400;
                return e;
            }
            String t = token() + token();
            fbTokens.put(t, now);
            return Resp.of("text/plain; charset=utf-8", ("access_token=" + t).getBytes(StandardCharsets.UTF_8));
        }
        Long issued = fbTokens.get(r.q("access_token"));
        if (issued == null || now - issued > 3600) {
            Resp e = Resp.json(J.o("error", J.o("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
            e.status = 400;
            return e;
        }
        if (!r.rest.equalsIgnoreCase(J.s(fb, "page")) && !r.rest.equals(J.s(fb, "id"))) return notFound(r);
        return Resp.json(J.o("name", J.s(fb, "name"), "id", J.s(fb, "id"), "likes", J.i(fb, "likes") + accounts.count()));
    }

    private Resp postalCodes(Req r) {
        String q = r.q("q") == null ? "" : r.q("q").trim();
        JsonArray records = new JsonArray();
        for (JsonElement x : J.arr(data, "postalCodes")) {
            JsonObject p = x.getAsJsonObject();
            if (!q.isEmpty() && (J.s(p, "code").equals(q) || J.s(p, "com").equalsIgnoreCase(q))) {
                records.add(J.o("fields", J.o("code_postal", J.s(p, "code"), "nom_com", J.s(p, "com"), "code_com", J.s(p, "code_com"),
                        "nom_dept", J.s(p, "dept"), "code_dept", J.s(p, "code_dept"), "nom_reg", J.s(p, "reg"))));
            }
        }
        return Resp.json(J.o("nhits", records.size(), "records", records));
    }

    private Resp contactPage(Req r) {
        if ("POST".equals(r.method)) {
            String email = r.q("email"), message = r.q("message");
            if (email == null || !email.contains("@") || message == null || message.trim().isEmpty()) {
                return Resp.html("Contact", "<p>Merci d'indiquer un e-mail valide et un message.</p>" + contactForm(r, email, message));
            }
            mail("contact from " + email + " [" + r.q("subject") + "]: " + message);
            return Resp.redirect(r.base + J.s(J.obj(data, "parameters"), "ContactUs_Confirmation_Return_Url"));
        }
        return Resp.html("Contact", contactForm(r, "", ""));
    }

    private static String contactForm(Req r, String email, String message) {
        return "<form method=\"post\" action=\"" + r.base + "pages/contact\">"
                + "<p><label>E-mail <input name=\"email\" type=\"email\" value=\"" + esc(email) + "\"></label></p>"
                + "<p><label>Objet <select name=\"subject\"><option>Réservation</option><option>Après-vente</option><option>Autre</option></select></label></p>"
                + "<p><label>Message <textarea name=\"message\">" + esc(message) + "</textarea></label></p>"
                + "<p><button type=\"submit\">Envoyer</button></p></form>";
    }
}
