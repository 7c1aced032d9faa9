/*
 * Backend stand-in: a small working replacement for the app's PHP-style backend, which is not
 * part of this repository. Written from the app's own calls (ApiRequest) and models, it keeps
 * users, questions, answers, likes and reports in memory and uploaded pictures in a folder of
 * its own, and answers every call with a ResponseModel as JSON: kode "1" success, "0" failure,
 * "101" an upload over 2 MB.
 *
 * Start it on its own (port from the setting qingwen.port, by default the port that
 * RetroServer's default base URL names):
 *   mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendStub -Dexec.classpathScope=test
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    static final List<String> USER_FIELDS = Arrays.asList("nm_lengkap", "tgl_lahir", "tempat_lahir", "pekerjaan",
            "negara_domisili", "status", "facebook", "instagram", "website", "email", "username");
    static final int MAX_UPLOAD = 2 * 1024 * 1024;
    static final int PAGE_SIZE = 10;

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, Map<String, String>> questions = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> answers = new LinkedHashMap<>();
    /** One entry a like: "question:ID:USER" or "answer:ID:USER". */
    public final Set<String> likes = new HashSet<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    final File uploads;
    public final HttpServer server;
    int lastId = 0;

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Integer.getInteger("qingwen.port", 8000));
        System.out.println("Backend stand-in listening on http://localhost:" + stub.port() + "/");
    }

    public BackendStub(int port) throws IOException {
        uploads = Files.createTempDirectory("qingwen-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File upload(String name) {
        return new File(uploads, name);
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] out;
        if (path.matches("(profile|question)_photos/[^/]+")) {
            // An uploaded picture, as the screens load it.
            File file = upload(new File(path).getName());
            out = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = handle(path, p, body, type);
            }
            out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    Map<String, Object> handle(String path, Map<String, String> p, byte[] body, String type) throws IOException {
        Map<String, String> user = users.get(p.get("id_user"));
        switch (path) {
            case "mod_login/login.php":
                for (Map<String, String> u : users.values()) {
                    if (u.get("username").equals(p.get("username")) && passwords.get(u.get("id_user")).equals(p.get("password"))) {
                        return ok("Login berhasil.", "data_user", Collections.singletonList(u));
                    }
                }
                return fail("Username atau password salah.");
            case "mod_register/register.php": {
                if (!filled(p, "nm_lengkap", "tgl_lahir", "tempat_lahir", "email", "username", "password")) {
                    return fail("Data belum lengkap.");
                }
                for (Map<String, String> u : users.values()) {
                    if (u.get("username").equals(p.get("username"))) {
                        return fail("Username sudah dipakai.");
                    }
                }
                Map<String, String> u = new LinkedHashMap<>();
                u.put("id_user", nextId());
                for (String key : USER_FIELDS) {
                    u.put(key, p.containsKey(key) ? p.get(key) : "");
                }
                u.put("photo", "null");
                users.put(u.get("id_user"), u);
                passwords.put(u.get("id_user"), p.get("password"));
                return ok("Registrasi berhasil.");
            }
            case "mod_profile/profile_detail.php":
            case "mod_profile/profile_visit.php": {
                if (user == null) {
                    return fail("User tidak ditemukan.");
                }
                Map<String, Object> res = ok("Data ditemukan.", "data_user", Collections.singletonList(user));
                int[] counts = counts(user.get("id_user"));
                res.put("count_answer", String.valueOf(counts[0]));
                res.put("count_like", String.valueOf(counts[1]));
                return res;
            }
            case "mod_profile/profile_update.php":
                if (user == null || !filled(p, "nm_lengkap", "tgl_lahir", "tempat_lahir")) {
                    return fail("Data belum lengkap.");
                }
                for (String key : USER_FIELDS.subList(0, 9)) {
                    user.put(key, p.containsKey(key) ? p.get(key) : "");
                }
                return ok("Profile diperbarui.");
            case "mod_profile/profile_upload_pic.php":
            case "mod_question/question_upload_pic.php":
                return storeUpload(body, type);
            case "mod_profile/profile_update_pic.php":
                if (user == null || !filled(p, "pic_name")) {
                    return fail("Data belum lengkap.");
                }
                user.put("photo", p.get("pic_name"));
                return ok("Foto diperbarui.");
            case "mod_profile/profile_delete_pic.php":
                if (user == null) {
                    return fail("User tidak ditemukan.");
                }
                deletePhoto(user);
                return ok("Foto dihapus.");
            case "mod_profile/profile_change_password.php":
                if (user == null || !filled(p, "pass_baru") || !passwords.get(user.get("id_user")).equals(p.get("pass_lama"))) {
                    return fail("Password lama salah.");
                }
                passwords.put(user.get("id_user"), p.get("pass_baru"));
                return ok("Password diperbarui.");
            case "mod_profile/profile_question_list.php": {
                List<Map<String, String>> own = new ArrayList<>();
                for (Map<String, String> q : questions.values()) {
                    if (q.get("id_user").equals(p.get("id_user"))) {
                        own.add(q);
                    }
                }
                return page(own, p);
            }
            case "mod_profile/profile_question_update.php": {
                Map<String, String> q = ownQuestion(p);
                if (q == null || !filled(p, "pertanyaan", "photo")) {
                    return fail("Pertanyaan gagal diperbarui.");
                }
                q.put("pertanyaan", p.get("pertanyaan"));
                q.put("photo", p.get("photo"));
                q.put("perbarui", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
                return ok("Pertanyaan diperbarui.");
            }
            case "mod_profile/profile_question_delete.php": {
                Map<String, String> q = ownQuestion(p);
                if (q == null) {
                    return fail("Pertanyaan gagal dihapus.");
                }
                questions.remove(q.get("id_question"));
                likes.removeIf(like -> like.startsWith("question:" + q.get("id_question") + ":"));
                answers.values().removeIf(a -> {
                    boolean gone = a.get("id_question").equals(q.get("id_question"));
                    if (gone) {
                        likes.removeIf(like -> like.startsWith("answer:" + a.get("id_answer") + ":"));
                    }
                    return gone;
                });
                return ok("Pertanyaan dihapus.");
            }
            case "mod_profile/profile_question_delete_pic.php": {
                Map<String, String> q = ownQuestion(p);
                if (q == null) {
                    return fail("Foto gagal dihapus.");
                }
                deletePhoto(q);
                return ok("Foto dihapus.");
            }
            case "mod_question/question_add.php": {
                if (user == null || !filled(p, "pertanyaan", "photo")) {
                    return fail("Pertanyaan gagal ditambahkan.");
                }
                Map<String, String> q = new LinkedHashMap<>();
                q.put("id_question", nextId());
                q.put("id_user", user.get("id_user"));
                q.put("pertanyaan", p.get("pertanyaan"));
                q.put("photo", p.get("photo"));
                stamp(q);
                q.put("perbarui", "null");
                questions.put(q.get("id_question"), q);
                return ok("Pertanyaan ditambahkan.");
            }
            case "mod_question/question_list.php":
                return page(new ArrayList<>(questions.values()), p);
            case "mod_question/question_search.php": {
                String cari = String.valueOf(p.get("cari")).toLowerCase();
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> q : questions.values()) {
                    if (q.get("pertanyaan").toLowerCase().contains(cari)) {
                        found.add(q);
                    }
                }
                return page(found, p);
            }
            case "mod_answer/answer_add.php": {
                if (user == null || !questions.containsKey(p.get("id_question")) || !filled(p, "jawaban")) {
                    return fail("Jawaban gagal ditambahkan.");
                }
                Map<String, String> a = new LinkedHashMap<>();
                a.put("id_answer", nextId());
                a.put("id_question", p.get("id_question"));
                a.put("id_user", user.get("id_user"));
                a.put("jawaban", p.get("jawaban"));
                stamp(a);
                a.put("aktif", "1");
                answers.put(a.get("id_answer"), a);
                return ok("Jawaban ditambahkan.");
            }
            case "mod_answer/answer_list.php": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> a : answers.values()) {
                    if (a.get("id_question").equals(p.get("id_question"))) {
                        list.add(withOwner(a, "answer", a.get("id_answer")));
                    }
                }
                return ok("Data ditemukan.", "data_answer", list);
            }
            case "mod_ranking/ranking_list.php": {
                List<Map<String, String>> ranking = new ArrayList<>();
                for (Map<String, String> u : users.values()) {
                    int[] counts = counts(u.get("id_user"));
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("id_user", u.get("id_user"));
                    row.put("nm_lengkap", u.get("nm_lengkap"));
                    row.put("poin", String.valueOf(counts[0] + counts[1]));
                    ranking.add(row);
                }
                ranking.sort((a, b) -> Integer.parseInt(b.get("poin")) - Integer.parseInt(a.get("poin")));
                for (int i = 0; i < ranking.size(); i++) {
                    ranking.get(i).put("no", String.valueOf(i + 1));
                }
                return ok("Data ditemukan.", "data_ranking", ranking);
            }
            case "mod_question/question_like_check.php":
                return likeCheck("question", p.get("id_question"), p);
            case "mod_answer/answer_like_check.php":
                return likeCheck("answer", p.get("id_answer"), p);
            case "mod_question/question_like.php":
                return like("question", p.get("id_question"), questions, user, true);
            case "mod_question/question_dislike.php":
                return like("question", p.get("id_question"), questions, user, false);
            case "mod_answer/answer_like.php":
                return like("answer", p.get("id_answer"), answers, user, true);
            case "mod_answer/answer_dislike.php":
                return like("answer", p.get("id_answer"), answers, user, false);
            case "mod_report/report_question.php":
                if (user == null || !questions.containsKey(p.get("id_question")) || !filled(p, "alasan")) {
                    return fail("Laporan gagal dikirim.");
                }
                reports.add(new HashMap<>(p));
                return ok("Laporan terkirim.");
            case "mod_report/report_bug.php":
                if (user == null || !filled(p, "pesan")) {
                    return fail("Laporan gagal dikirim.");
                }
                reports.add(new HashMap<>(p));
                return ok("Laporan terkirim.");
            default:
                return fail("Alamat tidak dikenal: " + path);
        }
    }

    Map<String, Object> page(List<Map<String, String>> list, Map<String, String> p) {
        Collections.reverse(list);
        int hal = p.containsKey("hal") ? Integer.parseInt(p.get("hal")) : 1;
        int from = Math.min((hal - 1) * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> q : list.subList(from, to)) {
            Map<String, String> row = withOwner(q, "question", q.get("id_question"));
            int count = 0;
            for (Map<String, String> a : answers.values()) {
                if (a.get("id_question").equals(q.get("id_question"))) {
                    count++;
                }
            }
            row.put("count_answer", String.valueOf(count));
            rows.add(row);
        }
        Map<String, Object> res = ok("Data ditemukan.", "data_question", rows);
        res.put("count_data", String.valueOf(list.size()));
        res.put("last_page", to < list.size() ? "1" : "0");
        return res;
    }

    Map<String, String> withOwner(Map<String, String> item, String kind, String id) {
        Map<String, String> row = new LinkedHashMap<>(item);
        row.put("nm_lengkap", users.get(item.get("id_user")).get("nm_lengkap"));
        row.put("jml_like", String.valueOf(countLikes(kind, id)));
        return row;
    }

    Map<String, String> ownQuestion(Map<String, String> p) {
        Map<String, String> q = questions.get(p.get("id_question"));
        return q != null && q.get("id_user").equals(p.get("id_user")) ? q : null;
    }

    Map<String, Object> likeCheck(String kind, String id, Map<String, String> p) {
        return likes.contains(kind + ":" + id + ":" + p.get("id_user")) ? ok("Disukai.") : fail("Belum disukai.");
    }

    Map<String, Object> like(String kind, String id, Map<String, Map<String, String>> items, Map<String, String> user, boolean add) {
        if (user == null || !items.containsKey(id)) {
            return fail("Data tidak ditemukan.");
        }
        String key = kind + ":" + id + ":" + user.get("id_user");
        if (add) {
            likes.add(key);
        } else {
            likes.remove(key);
        }
        Map<String, Object> res = ok(add ? "Disukai." : "Batal disukai.");
        res.put("count_data", String.valueOf(countLikes(kind, id)));
        return res;
    }

    /** The user's answer count and the likes that the user's questions and answers received. */
    int[] counts(String id_user) {
        int[] counts = new int[2];
        for (Map<String, String> a : answers.values()) {
            if (a.get("id_user").equals(id_user)) {
                counts[0]++;
                counts[1] += countLikes("answer", a.get("id_answer"));
            }
        }
        for (Map<String, String> q : questions.values()) {
            if (q.get("id_user").equals(id_user)) {
                counts[1] += countLikes("question", q.get("id_question"));
            }
        }
        return counts;
    }

    int countLikes(String kind, String id) {
        int count = 0;
        for (String like : likes) {
            if (like.startsWith(kind + ":" + id + ":")) {
                count++;
            }
        }
        return count;
    }

    Map<String, Object> storeUpload(byte[] body, String type) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"imageupload\"");
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        if (!boundary.find() || part < 0 || !name.find(part)) {
            return fail("Foto tidak ditemukan.");
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary.group(1), start);
        if (end - start > MAX_UPLOAD) {
            Map<String, Object> res = fail("Ukuran foto lebih dari 2 MB.");
            res.put("kode", "101");
            return res;
        }
        try (FileOutputStream out = new FileOutputStream(upload(new File(name.group(1)).getName()))) {
            out.write(body, start, end - start);
        }
        return ok("Foto terupload.");
    }

    void deletePhoto(Map<String, String> item) {
        if (!item.get("photo").equals("null")) {
            upload(new File(item.get("photo")).getName()).delete();
        }
        item.put("photo", "null");
    }

    void stamp(Map<String, String> item) {
        Date now = new Date();
        item.put("waktu", new SimpleDateFormat("HH:mm").format(now));
        item.put("tanggal", new SimpleDateFormat("dd-MM-yyyy").format(now));
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    static boolean filled(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    static Map<String, Object> ok(String pesan, Object... data) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("kode", "1");
        res.put("pesan", pesan);
        for (int i = 0; i < data.length; i += 2) {
            res.put((String) data[i], data[i + 1]);
        }
        return res;
    }

    static Map<String, Object> fail(String pesan) {
        Map<String, Object> res = ok(pesan);
        res.put("kode", "0");
        return res;
    }

    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
