// Customer accounts, passwords, favourite travellers and saved cards of the backend stand-in.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Resp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

    static final class Account {
        int id;
        String number, email, password, temp, card;
        double credit;
        boolean forceReset;
        JsonObject fields = new JsonObject();
        final List<JsonObject> favourites = new ArrayList<>();
    }

    private static final String[] FIELDS = {"Civilite", "Title", "Nom", "Prenom", "Pseudo", "DOB", "Address", "PostalCode", "City", "CountryCode",
            "MobileNumber", "SubscribePromotion"};

    private final Backend app;
    private final Map<Integer, Account> byId = new LinkedHashMap<>();
    private int nextId = 1, nextFavourite = 1;

    Accounts(Backend app) {
        this.app = app;
    }

    int count() {
        return byId.size();
    }

    Account byCustomer(String number) {
        for (Account a : byId.values()) if (a.number.equals(number)) return a;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : byId.values()) if (email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    /** Account of an e-mail/password pair (the temporary password of a reset also opens it), or null. */
    Account check(String email, String password) {
        Account a = byEmail(email);
        if (a == null || password == null) return null;
        if (password.equals(a.password)) return a;
        if (password.equals(a.temp)) {
            a.forceReset = true;
            return a;
        }
        return null;
    }

    /** Value of the first member whose name contains one of the hints (the send DTOs' key names are not fixed). */
    private static String find(JsonObject o, String... hints) {
        for (String h : hints) if (J.s(o, h) != null) return J.s(o, h);
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            for (String h : hints) if (m.getKey().toLowerCase().contains(h.toLowerCase()) && m.getValue().isJsonPrimitive()) return m.getValue().getAsString();
        }
        return null;
    }

    Account authenticate(JsonObject body) {
        Account a = check(find(body, "Email", "mail", "login"), find(body, "Password", "pass", "pwd"));
        if (a == null) throw new Fail("E-mail ou mot de passe incorrect.");
        return a;
    }

    private JsonObject dto(Account a) {
        JsonObject o = J.o("CustomerId", a.id, "Email", a.email, "CreditShellAmount", a.credit, "NavitaireCustomerNumber", a.number,
                "ForcePasswordReset", a.forceReset);
        for (String f : FIELDS) if (J.has(a.fields, f)) o.add(f, J.get(a.fields, f));
        return o;
    }

    private static void checkRule(String password) {
        if (password == null || password.length() < 8 || password.length() > 16 || !password.matches(".*[A-Z].*") || !password.matches(".*\\d.*")
                || password.matches(".*[.,~].*")) {
            throw new Fail("Le mot de passe doit faire 8 à 16 caractères, avec au moins une majuscule et un chiffre, sans « . », « , » ni « ~ ».");
        }
    }

    private static void copyFields(Account a, JsonObject body) {
        for (String f : FIELDS) if (J.has(body, f)) a.fields.add(f, J.get(body, f));
        if (J.has(body, "DOB")) a.fields.addProperty("DOB", Math.round(J.l(body, "DOB") / 86400.0) * 86400);
    }

    Object logOn(Req r) {
        return dto(authenticate(r.body));
    }

    Object create(Req r) {
        String email = find(r.body, "Email", "mail"), password = find(r.body, "Password", "pass", "pwd");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Adresse e-mail invalide.");
        if (byEmail(email) != null) throw new Fail("Un compte existe déjà pour " + email + ".");
        checkRule(password);
        Account a = new Account();
        a.id = nextId++;
        a.number = String.format("NC%08d", 31000000 + a.id);
        a.email = email.trim();
        a.password = password;
        copyFields(a, r.body);
        byId.put(a.id, a);
        for (Bookings.Booking b : app.bookings.all.values()) if (b.confirmed && a.email.equalsIgnoreCase(b.email) && b.customer == null) b.customer = a.number;
        app.mail("mail to " + a.email + ": welcome, customer number " + a.number);
        return dto(a);
    }

    Object update(Req r) {
        Account a = byId.get(J.i(r.body, "CustomerId"));
        String number = J.s(r.body, "NavitaireCustomerNumber");
        if (a == null || (number != null && !number.isEmpty() && !number.equals(a.number))) throw new Fail("Compte client inconnu.");
        String email = J.s(r.body, "Email");
        if (email != null && !email.equalsIgnoreCase(a.email)) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Adresse e-mail invalide.");
            if (byEmail(email) != null) throw new Fail("Un compte existe déjà pour " + email + ".");
            a.email = email.trim();
        }
        copyFields(a, r.body);
        return dto(a);
    }

    Object changePassword(Req r) {
        Account a = byEmail(J.s(r.body, "AgentName"));
        String old = J.s(r.body, "AgentOldPassword"), neu = J.s(r.body, "AgentNewPassword");
        if (a == null || old == null || !(old.equals(a.password) || old.equals(a.temp))) throw new Fail("Ancien mot de passe incorrect.");
        checkRule(neu);
        a.password = neu;
        a.temp = null;
        a.forceReset = false;
        return J.o("AgentName", a.email);
    }

    Object resetPassword(Req r) {
        Account a = byEmail(J.s(r.body, "AgentName"));
        if (a == null) throw new Fail("Aucun compte pour cette adresse e-mail.");
        a.temp = "Tmp" + (100000 + app.random.nextInt(900000)) + "X";
        app.mail("mail to " + a.email + ": temporary password " + a.temp);
        return J.o("AgentName", a.email);
    }

    // ---------------------------------------------------------------- favourite travellers

    private Account owner(Integer customerId, String email) {
        Account a = customerId == null ? null : byId.get(customerId);
        if (a == null || (email != null && !email.trim().equalsIgnoreCase(a.email))) a = byEmail(email);
        if (a == null) throw new Fail("Compte client inconnu.");
        return a;
    }

    Object favourites(Req r) {
        Account a = owner(Integer.valueOf(r.rest.trim()), r.q("emailAssocie"));
        List<JsonObject> list = new ArrayList<>(a.favourites);
        list.sort(Comparator.comparingInt(f -> J.i(f, "FavorisOrdre")));
        return list;
    }

    private static JsonObject favourite(JsonObject b, Account a, int id, int order) {
        return J.o("Id", id, "CustomerId", a.id, "Civilite", J.s(b, "Civilite", "M"), "Nom", J.s(b, "Nom", "").trim().toUpperCase(),
                "Prenom", J.s(b, "Prenom", "").trim(), "DOB", Math.round(J.l(b, "DOB") / 86400.0) * 86400, "FavorisOrdre", order,
                "Owner", J.b(b, "Owner"), "OwnerEmail", a.email, "PassengerType", J.i(b, "PassengerType"));
    }

    Object addFavourite(Req r) {
        Account a = owner(J.has(r.body, "CustomerId") ? J.i(r.body, "CustomerId") : J.i(r.body, "Id"), J.s(r.body, "OwnerEmail"));
        JsonObject f = favourite(r.body, a, nextFavourite, a.favourites.size() + 1);
        if (J.s(f, "Nom").isEmpty() || J.s(f, "Prenom").isEmpty()) throw new Fail("Nom et prénom obligatoires.");
        for (JsonObject x : a.favourites) {
            if (J.s(x, "Nom").equalsIgnoreCase(J.s(f, "Nom")) && J.s(x, "Prenom").equalsIgnoreCase(J.s(f, "Prenom")) && J.l(x, "DOB") == J.l(f, "DOB")) {
                throw new Fail("Ce voyageur est déjà dans vos favoris.");
            }
        }
        nextFavourite++;
        a.favourites.add(f);
        return String.valueOf(J.i(f, "Id"));
    }

    Object modifyFavourite(Req r) {
        Account a = owner(J.i(r.body, "CustomerId"), J.s(r.body, "OwnerEmail"));
        for (int i = 0; i < a.favourites.size(); i++) {
            JsonObject x = a.favourites.get(i);
            if (J.i(x, "Id") == J.i(r.body, "Id")) {
                a.favourites.set(i, favourite(r.body, a, J.i(x, "Id"), J.has(r.body, "FavorisOrdre") ? J.i(r.body, "FavorisOrdre") : J.i(x, "FavorisOrdre")));
                return "OK";
            }
        }
        throw new Fail("Voyageur inconnu.");
    }

    Object deleteFavourite(Req r) {
        Account a = owner(null, r.q("emailAssocie"));
        int id = Integer.parseInt(r.rest.trim());
        if (!a.favourites.removeIf(x -> J.i(x, "Id") == id)) throw new Fail("Voyageur inconnu.");
        a.favourites.sort(Comparator.comparingInt(f -> J.i(f, "FavorisOrdre")));
        for (int i = 0; i < a.favourites.size(); i++) a.favourites.get(i).addProperty("FavorisOrdre", i + 1);
        return "OK";
    }

    // ---------------------------------------------------------------- saved card pages

    Resp cardPage(Req r) {
        Account a = check(r.q("login"), r.q("pwd"));
        if (a == null || a.card == null) return Resp.redirect(r.base + "pages/Payment/NoPaymentCard");
        return Resp.html("Ma carte", "<p>Carte enregistrée : " + Backend.esc(a.card) + "</p>");
    }

    Resp deleteCardPage(Req r) {
        Account a = check(r.q("login"), r.q("pwd"));
        if (a == null || a.card == null) return Resp.redirect(r.base + "pages/Payment/Error?reason=nocard");
        a.card = null;
        return Resp.redirect(r.base + "pages/Payment/Success?card=deleted");
    }
}
