/*
 * A stand-in for the app's back-end, built for the start and the tests; it is not built into the
 * app. It answers the calls of utils/RetrofitApiInterface (all at "/", the query parameter tp
 * choosing the operation) in the JSON the model classes read, keeps its state in memory (seeded
 * from /backend/seed.json on the class path) and serves the images, the uploads and the PDF files
 * those answers point to.
 */
package com.ixlalia.viga.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests arrive through handle on a four-thread pool. Paths under /img/ and /files/ go to
 * serveFile, while the root path merges query and multipart form fields into one map and passes it
 * to api, which picks the operation by tp. Every operation runs under a lock on the server, so the
 * users, sessions, messages, offers and counters change one request at a time; only the uploads
 * map is concurrent, because serveFile reads it outside that lock. Registering or logging in binds
 * a fresh pair of tokens to the session id the client sends, and caller checks both tokens before
 * any operation that needs a user.
 */
public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * A single path segment that cannot start with a dot, so names such as ".." or "a/b" are
     * refused before any upload or resource lookup.
     */
    private static final Pattern FILE_NAME = Pattern.compile("^[A-Za-z0-9_-][A-Za-z0-9._-]*$");
    /**
     * Sent as the profile picture name when a user has none; it is looked up under /img/ like any
     * other name.
     */
    private static final String PLACEHOLDER_PHOTO = "avatar.png";

    /* Seed file shape (filled by Gson). */
    static class Seed {
        /**
         * These initialised lists stay in place when the seed leaves a key out, because Gson
         * builds the class through its no-argument constructor.
         */
        List<Area> areas = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Branch> branches = new ArrayList<>();
        List<String> sponsors = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    static class Area { String id, name, depto, country; }

    static class Category { String id, name, slug; }

    static class Photo { String id, desc, img; }

    static class Branch {
        String idFerr, nameFerr, slugFerr, webFerr, descFerr, idSucursal, nombSucursal, dirSucursal, telSucursal,
                latSucursal, lngSucursal, zoomSucusal, emailSucursal, videoSucursal, idArea, image, adj;
        /**
         * Holds category slugs, which are matched against Category.slug and argFerr[slugCate];
         * image and adj are file names served under /img/ and /files/.
         */
        List<String> categories = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
    }

    static class Offer {
        /**
         * Any id in the seed is overwritten: the constructor renumbers seeded offers from 1.
         */
        int id;
        String idFerr, company, text, date, dateTo, image;
        boolean pending;
    }

    static class User {
        /**
         * password always holds a lower-case hex SHA-1 digest. favs is transient, so Gson neither
         * reads it from the seed nor writes it, and the field initialiser leaves it as an empty
         * set.
         */
        String email, password, name, lastname, company, photo;
        transient Set<String> favs = new LinkedHashSet<>();
    }

    /**
     * What a _session id is bound to: the user and the two tokens a request must repeat to act as
     * that user.
     */
    static class Login { User user; String tokenA, tokenB; }

    /**
     * filename is null for a plain form field, which handle then treats as a query parameter.
     */
    static class Part { String name, filename; byte[] data; }

    static class Upload { String type; byte[] data; }

    /* State */
    private final Seed seed;
    private final Map<String, User> users = new HashMap<>();          // by lower-case e-mail
    private final Map<String, Login> sessions = new HashMap<>();      // by _session
    private final List<Map<String, String>> messages = new ArrayList<>();
    /**
     * Concurrent because serveFile reads it outside the lock that api runs under.
     */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * nextOfferId starts at 0 and is pre-incremented, so the first offer gets 1. nextUpload starts
     * at 1 and is post-incremented, giving upload1, upload2 and so on.
     */
    private int nextOfferId, nextUpload = 1;

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    private BackendServer() throws IOException {
        // A missing seed file makes resource throw IOException, so start fails before any socket
        // is opened.
        try (InputStream in = resource("/backend/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (User u : seed.users) {
            // Seed passwords are plain text and are hashed here, so login compares digests in the
            // same way for seeded and registered users.
            u.password = sha1(u.password);
            u.photo = nz(u.photo);
            users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
        // Each seeded offer takes the next id. When its idFerr names a branch, that branch's shop
        // name replaces the company given in the seed.
        for (Offer o : seed.offers) {
            o.id = ++nextOfferId;
            Branch b = branch(o.idFerr);
            o.company = b != null ? b.nameFerr : nz(o.company);
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        // Binds to the loopback address only. Port 0 lets the system pick a free port, which
        // baseUrl then reports from the bound address.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        return s;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        // stop(0) closes the listener without waiting for open exchanges, and shutdownNow
        // interrupts worker threads that are still running.
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        // With no argument it listens on 8080. The pool's threads are not daemons, so the process
        // keeps serving after main returns.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back-end stand-in listening at " + s.getBaseUrl());
    }

    /* HTTP */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // File paths skip the lock and the JSON handling; any other path except the bare root
            // gets a plain 404.
            if (path.startsWith("/img/") || path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            if (!path.equals("/")) {
                notFound(ex);
                return;
            }
            // Query parameters go in first, so a multipart text field only fills a name the query
            // left unset. Parts with a filename go to files keyed by field name, and a later part
            // replaces an earlier one of the same name.
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, Part> files = new HashMap<>();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                for (Part p : parseMultipart(body, ct)) {
                    if (p.filename != null) files.put(p.name, p);
                    else q.putIfAbsent(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
            Map<String, Object> answer;
            // All operations share the maps and counters, so one lock on the server runs them one
            // at a time.
            synchronized (this) {
                answer = api(q, files);
            }
            // A null answer means api did not know the tp. For example, tp=123 is answered with
            // {"err":"9"} and status 404.
            byte[] json = GSON.toJson(answer != null ? answer : err("9")).getBytes(StandardCharsets.UTF_8);
            send(ex, answer != null ? 200 : 404, "application/json; charset=utf-8", json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err("9")).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally releases the exchange on every path, including after the early
            // returns.
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        // The path starts with /img/ or /files/, so slash is 4 or 6. For example, "/img/a.png"
        // gives dir "img" and name "a.png".
        int slash = path.indexOf('/', 1);
        String dir = path.substring(1, slash), name = path.substring(slash + 1);
        // An empty name, or one containing a further slash, fails here. For example,
        // "/img/sub/a.png" gives the name "sub/a.png".
        if (!FILE_NAME.matcher(name).matches()) {
            notFound(ex);
            return;
        }
        // Uploads shadow class-path images of the same name; /files/ only ever reads the class
        // path.
        Upload up = dir.equals("img") ? uploads.get(name) : null;
        if (up != null) {
            send(ex, 200, up.type, up.data);
            return;
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + dir + "/" + name)) {
            if (in == null) {
                notFound(ex);
                return;
            }
            // The type comes from the extension alone, and unknown extensions are sent as
            // octet-stream.
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type != null ? type : "application/octet-stream", in.readAllBytes());
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would make HttpServer use chunked encoding, so an empty body is declared
        // as -1, meaning no body.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /* Operations; null means an unknown operation. */

    private Map<String, Object> api(Map<String, String> q, Map<String, Part> files) {
        // The file field differs per operation: profile for register and saveProfile, imagec for
        // addOffer. Other file parts are ignored.
        switch (nz(q.get("tp"))) {
            case "10100": return register(q, files.get("profile"));
            case "10101": return login(q);
            case "10104": return recover(q);
            case "10102": return saveProfile(q, files.get("profile"));
            case "10006": return tables(q);
            case "3005": return favourite(q);
            case "3006": return message(q);
            case "3030": return search(q);
            case "3035": return addOffer(q, files.get("imagec"));
            case "3110": return sponsors();
            default: return null;
        }
    }

    private Map<String, Object> register(Map<String, String> q, Part photo) {
        String email = nz(q.get("email")).trim();
        // Error codes the app reads here: 10 for a malformed e-mail, 20 for one already registered
        // (compared without case), and 9 for a missing field.
        if (!EMAIL.matcher(email).matches()) return err("10");
        if (users.containsKey(email.toLowerCase(Locale.ROOT))) return err("20");
        User u = new User();
        u.email = email;
        u.name = nz(q.get("name")).trim();
        u.lastname = nz(q.get("lastname")).trim();
        u.company = nz(q.get("company")).trim();
        String password = nz(q.get("password"));
        // Every field except the photo is required. The password is checked without trimming.
        if (u.name.isEmpty() || u.lastname.isEmpty() || u.company.isEmpty() || password.isEmpty()) return err("9");
        u.password = sha1(password);
        u.photo = photo != null ? store(photo) : "";
        users.put(email.toLowerCase(Locale.ROOT), u);
        // Registering logs the new user in on the given session at once.
        return loggedInAnswer(u, nz(q.get("_session")));
    }

    private Map<String, Object> login(Map<String, String> q) {
        // The e-mail is matched without case. _upassw must be the hex SHA-1 of the password,
        // compared without case, since only the digest is stored.
        User u = users.get(nz(q.get("_ualias")).trim().toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equalsIgnoreCase(nz(q.get("_upassw")))) return err("7");
        return loggedInAnswer(u, nz(q.get("_session")));
    }

    /**
     * Both tokens are new on each call, so an earlier login on the same session id stops working;
     * one user can hold several sessions under different ids.
     */
    private Map<String, Object> loggedInAnswer(User u, String session) {
        Login l = new Login();
        l.user = u;
        l.tokenA = token();
        l.tokenB = token();
        sessions.put(session, l);
        Map<String, Object> user = map("_token_a", l.tokenA, "_token_b", l.tokenB, "_session", session,
                "name", u.name, "lastname", u.lastname, "company", u.company, "email", u.email,
                "display", map("prefix", baseUrl + "img/", "t03", u.photo.isEmpty() ? PLACEHOLDER_PHOTO : u.photo));
        return map("err", "", "_user", user);
    }

    private Map<String, Object> recover(Map<String, String> q) {
        String email = nz(q.get("email")).trim();
        // errTx answers keep an empty transaction field; 10 means a malformed address and 9 an
        // unknown one.
        if (!EMAIL.matcher(email).matches()) return errTx("10");
        User u = users.get(email.toLowerCase(Locale.ROOT));
        if (u == null) return errTx("9");
        // No mail is sent; the recipient is only printed to standard output.
        System.out.println("[backend] password recovery: a mail with a link to choose a new password would go to "
                + u.email + " (" + u.name + " " + u.lastname + ")");
        return map("err", "", "transaction", "OK");
    }

    private Map<String, Object> saveProfile(Map<String, String> q, Part photo) {
        User u = caller(q);
        // Needs a valid session and tokens, answering 90 otherwise. Each blank field leaves the
        // stored value as it was, so fields can be changed but never cleared.
        if (u == null) return errTx("90");
        if (!nz(q.get("name")).trim().isEmpty()) u.name = q.get("name").trim();
        if (!nz(q.get("lastname")).trim().isEmpty()) u.lastname = q.get("lastname").trim();
        if (!nz(q.get("company")).trim().isEmpty()) u.company = q.get("company").trim();
        if (!nz(q.get("password")).isEmpty()) u.password = sha1(q.get("password"));
        if (photo != null) u.photo = store(photo);
        return map("err", "", "transaction", "OK");
    }

    private Map<String, Object> tables(Map<String, String> q) {
        // Only the first requested table, tablas[0], is answered.
        switch (nz(q.get("tablas[0]"))) {
            case "areas": {
                List<Object> list = new ArrayList<>();
                for (Area a : seed.areas) list.add(map("idArea", a.id, "nombArea", a.name));
                return map("areas", list);
            }
            case "categorias": {
                // A category is listed only if some branch in the given area carries its slug, so
                // a missing or unknown area gives an empty list.
                String area = nz(q.get("argFerr[idArea]"));
                List<Object> list = new ArrayList<>();
                for (Category c : seed.categories)
                    if (seed.branches.stream().anyMatch(b -> b.idArea.equals(area) && b.categories.contains(c.slug)))
                        list.add(map("idCate", c.id, "nombCate", c.name, "slugCate", c.slug));
                return map("err", "", "categorias", list);
            }
            case "ferreterias":
                return branches(q);
            default:
                return null;
        }
    }

    private Map<String, Object> branches(Map<String, String> q) {
        User u = caller(q);
        // Without a valid session there are no favourites, so every isFav is "0".
        Set<String> favs = u != null ? u.favs : Set.of();
        List<Object> list = new ArrayList<>();
        // Unless isList is "1", this is the detail call: every branch whose slugFerr matches is
        // returned, and the photos of all of them go into one list.
        if (!"1".equals(q.get("argFerr[isList]"))) {
            String slug = nz(q.get("argFerr[slugFerr]"));
            List<Object> photos = new ArrayList<>();
            for (Branch b : seed.branches) {
                if (!b.slugFerr.equals(slug)) continue;
                list.add(branchJson(b, favs));
                for (Photo p : b.photos)
                    photos.add(map("idSFoto", p.id, "descSFoto", nz(p.desc), "mImg", p.img,
                            "displayThumb", baseUrl + "img/" + p.img, "displayBig", baseUrl + "img/" + p.img));
            }
            return map("err", "", "ferreterias", list, "ferreteriasFotos", photos);
        }
        if ("1".equals(q.get("argFerr[myFavs]"))) {
            // The favourites list needs a logged-in caller. Without one it answers err 90 with an
            // empty list rather than with errTx.
            if (u == null) return map("err", "90", "ferreterias", list);
            for (Branch b : seed.branches) if (favs.contains(b.idFerr)) list.add(branchJson(b, favs));
            return map("err", "", "ferreterias", list);
        }
        // Otherwise both the area id and the category slug must match exactly; seed order is kept.
        String cat = nz(q.get("argFerr[slugCate]")), area = nz(q.get("argFerr[idArea]"));
        for (Branch b : seed.branches)
            if (b.idArea.equals(area) && b.categories.contains(cat)) list.add(branchJson(b, favs));
        return map("err", "", "ferreterias", list);
    }

    private Map<String, Object> branchJson(Branch b, Set<String> favs) {
        // A branch whose area is missing from the seed gets an empty Area, so its city and area
        // fields come out as empty strings.
        Area a = seed.areas.stream().filter(x -> x.id.equals(b.idArea)).findFirst().orElse(new Area());
        // The area also serves as the city: idCiudad and idArea, and nombCiudad and nombArea,
        // carry the same values.
        return map("idFerr", b.idFerr, "nameFerr", b.nameFerr, "slugFerr", b.slugFerr, "webFerr", nz(b.webFerr),
                "descFerr", nz(b.descFerr), "idSucursal", b.idSucursal, "nombSucursal", b.nombSucursal,
                "dirSucursal", nz(b.dirSucursal), "telSucursal", nz(b.telSucursal), "latSucursal", nz(b.latSucursal),
                "lngSucursal", nz(b.lngSucursal), "zoomSucusal", nz(b.zoomSucusal), "emailSucursal",
                nz(b.emailSucursal).isEmpty() ? null : b.emailSucursal, // none sent: the app shows the web address
                "videoSucursal", nz(b.videoSucursal), "idCiudad", nz(a.id), "nombCiudad", nz(a.name),
                "deptoCiudad", nz(a.depto), "nombPais", nz(a.country), "idArea", nz(a.id), "nombArea", nz(a.name),
                "isFav", favs.contains(b.idFerr) ? "1" : "0",
                "displayThumb", baseUrl + "img/" + b.image, "displayBig", baseUrl + "img/" + b.image,
                "adj", nz(b.adj).isEmpty() ? "" : baseUrl + "files/" + b.adj);
    }

    private Map<String, Object> favourite(Map<String, String> q) {
        User u = caller(q);
        if (u == null) return errTx("90");
        // The branch must exist, or the answer is 9. The presence of del, whatever its value,
        // removes the id. Adding the same id twice keeps one entry, because favs is a set.
        String id = nz(q.get("ferret"));
        if (branch(id) == null) return errTx("9");
        if (q.containsKey("del")) u.favs.remove(id);
        else u.favs.add(id);
        return map("err", "", "transaction", "OK");
    }

    private Map<String, Object> message(Map<String, String> q) {
        String id = nz(q.get("idFerr"));
        // Needs a known branch and a non-blank message. This error answer carries transaction
        // "ERROR" rather than errTx's empty string. Name and e-mail are stored as given, possibly
        // empty.
        if (branch(id) == null || nz(q.get("message")).trim().isEmpty())
            return map("err", "9", "transaction", "ERROR");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("idFerr", id);
        m.put("name", nz(q.get("name")));
        m.put("email", nz(q.get("email")));
        m.put("message", q.get("message"));
        messages.add(m);
        return map("err", "", "transaction", "OK");
    }

    private Map<String, Object> search(Map<String, String> q) {
        // An empty search lists every offer that is not pending. Otherwise the text must appear,
        // without case, in the offer text or the company name; for example, "tor" finds
        // "Tornillos".
        String text = nz(q.get("search")).trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Offer o : seed.offers) {
            if (o.pending) continue;
            if (!text.isEmpty() && !o.text.toLowerCase(Locale.ROOT).contains(text)
                    && !o.company.toLowerCase(Locale.ROOT).contains(text)) continue;
            // img.prefix plus img.t02 forms the image address, as with the profile photo.
            list.add(map("id", o.id, "img", map("prefix", baseUrl + "img/", "t02", o.image),
                    "company", map("name", o.company), "offer", o.text, "date", nz(o.date)));
        }
        return map("err", "", "results", list);
    }

    private Map<String, Object> addOffer(Map<String, String> q, Part image) {
        User u = caller(q);
        if (u == null) return errTx("90");
        // Needs an image part named imagec and a non-blank desc; the two dates are stored as sent.
        if (image == null || nz(q.get("desc")).trim().isEmpty()) return errTx("9");
        Offer o = new Offer();
        o.id = ++nextOfferId;
        o.company = u.company;
        o.text = q.get("desc").trim();
        o.date = nz(q.get("fechai"));
        o.dateTo = nz(q.get("fechaf"));
        o.image = store(image);
        // A pending offer is skipped by search.
        o.pending = true;
        seed.offers.add(o);
        System.out.println("[backend] offer " + o.id + " from " + u.email + " waits for the administrator");
        return map("err", "", "transaction", "OK");
    }

    private Map<String, Object> sponsors() {
        String prefix = "//127.0.0.1:" + http.getAddress().getPort() + "/img/";
        List<Object> list = new ArrayList<>();
        for (String logo : seed.sponsors) list.add(map("logo", map("t01", logo, "prefix", prefix)));
        return map("results", list);
    }

    /* Helpers */

    /** The user logged in on the request's _session with its _token_a and _token_b, or null. */
    private User caller(Map<String, String> q) {
        Login l = sessions.get(nz(q.get("_session")));
        // A missing token makes q.get return null, which equals never matches, so a request
        // without both tokens has no caller.
        return l != null && l.tokenA.equals(q.get("_token_a")) && l.tokenB.equals(q.get("_token_b")) ? l.user : null;
    }

    private Branch branch(String idFerr) {
        return seed.branches.stream().filter(b -> b.idFerr.equals(idFerr)).findFirst().orElse(null);
    }

    private String store(Part p) {
        Upload up = new Upload();
        up.data = p.data;
        String type = null;
        try {
            // The type is first sniffed from the leading bytes; the file name's extension is only
            // a fallback, and octet-stream is the last resort.
            type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(p.data));
        } catch (IOException ignored) {
        }
        if (type == null) type = URLConnection.guessContentTypeFromName(nz(p.filename).toLowerCase(Locale.ROOT));
        up.type = type != null ? type : "application/octet-stream";
        int dot = nz(p.filename).lastIndexOf('.');
        // The original extension is kept only if it is a dot followed by 1 to 5 lower-case letters
        // or digits. For example, "Foto.JPG" gives upload7.jpg, "a.tar.gz" gives upload7.gz, and
        // "x.jpeg2000" gives upload7. The result always passes FILE_NAME, so serveFile can find
        // it.
        String ext = dot >= 0 ? p.filename.substring(dot).toLowerCase(Locale.ROOT) : "";
        String name = "upload" + (nextUpload++) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : "");
        uploads.put(name, up);
        return name;
    }

    private String token() {
        // Sixteen random bytes, which hex turns into 32 characters.
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String sha1(String s) {
        try {
            // Every Java runtime must provide SHA-1, so the catch is not expected to run.
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // %02x formats a byte as unsigned, so a negative byte still prints as two lower-case hex
        // digits.
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate, and their order is kept in the JSON. A value of null is left
        // out of the output by Gson's default settings.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> err(String code) {
        return map("err", code);
    }

    /**
     * The answer shape used by operations that report a transaction.
     */
    private static Map<String, Object> errTx(String code) {
        return map("err", code, "transaction", "");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static InputStream resource(String name) throws IOException {
        // Unlike a bare getResourceAsStream, a missing resource becomes an IOException that names
        // it.
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("Missing class path resource " + name);
        return in;
    }

    /**
     * Pairs are split on &. A key without = maps to "", and the first value of a repeated key
     * wins: "tp=1&tp=2&del" gives tp=1 and del="". Decoding turns + into a space.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        // The boundary may be quoted; a Content-Type without one yields no parts.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        // ISO-8859-1 maps each character to one byte, so the delimiter matches the body byte for
        // byte.
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter directly followed by "--" closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            // Skips the CRLF after the delimiter.
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            // A part with no next delimiter, or no blank line before it, ends parsing.
            if (next < 0 || headEnd < 0 || headEnd + 4 > next - 2) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = headerParam(head, "name");
            p.filename = headerParam(head, "filename");
            // The content runs from after the blank line to before the CRLF that precedes the next
            // delimiter. With headEnd 100 and next 120, that is bytes 104 to 117.
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            // Parts without a name are dropped.
            if (p.name != null) parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String head, String key) {
        // Only quoted values are found. The key must follow the start, a semicolon or whitespace,
        // so "name" does not match inside filename=.
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Plain byte search for pat starting at from, giving -1 if it is absent; a negative from
     * counts as 0.
     */
    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
