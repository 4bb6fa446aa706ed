/*
 * Every request is read in full and then routed while holding the class lock, so the handlers
 * running on the pool's threads use the shared static maps one at a time; a RuntimeException from
 * a handler becomes a 400 with an error object. Routing handles POST oauth/token first, which
 * needs no token. Paths outside /api/ are served from the uploaded files. Every other path needs
 * an unexpired Bearer access token and is then dispatched on its path, with any /api/v4/ prefix
 * dropped. New account and resource ids come from the size of their map, and stop() clears every
 * map and counter, so the next start() loads the JSON data again.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: the API service at https://service.example/
 * (OAuth tokens, user accounts, courses, lessons, quiz resources, scores) and the content host at
 * https://quiz-content.example/ (uploaded images and audio). It runs on 127.0.0.1 on a free port and
 * keeps everything in memory. Courses, lessons and quiz resources are read at start from the JSON
 * files in the directory named by the system property backend.data (default stubs/server/data).
 * start() sets the system property backend.url, which the app reads for both hosts.
 */
public final class BackendServer {

    /** A token's lifetime in seconds; an older access token is refused with 401. */
    static final long TOKEN_SECONDS = 3600;

    private static HttpServer server;

    private static final Gson gson = new Gson();
    private static final List<JsonObject> courses = new ArrayList<>();
    private static final Map<String, JsonObject> lessons = new HashMap<>();
    /** Quiz resources by id, each {"quiz": ..., "public": bool, "owner": user id or null}. */
    private static final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Token> accessTokens = new HashMap<>();
    private static final Map<String, Token> refreshTokens = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    /** Scores by "user id/quiz id", then by uuid. */
    private static final Map<String, Map<String, JsonObject>> scores = new HashMap<>();
    /** The question types as the app names them, each at the index that is its answerType_id. */
    private static final List<String> QUESTION_TYPES = Arrays.asList(
            "multipleChoice", "fillInTheBlanks", "matching", "ordering", "flashcard", "speechRecognition");
    /** The last id given to a stored question, and to a stored answer. */
    private static int lastQuestionId;
    private static int lastAnswerId;

    private static class Account {
        final JsonObject profile = new JsonObject();
        String password;
    }

    /** A token of an account, or of a guest when account is null. */
    private static class Token {
        Account account;
        long issuedAt = System.currentTimeMillis();
    }

    private BackendServer() {
    }

    /**
     * Starts the server (once), sets backend.url to its URL and returns that URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            loadData(System.getProperty("backend.data", "stubs/server/data"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("backend.url", url);
        return url;
    }

    /**
     * Stops the server and forgets what it was sent.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            for (Map<?, ?> map : new Map<?, ?>[]{lessons, resources, accounts, accessTokens, refreshTokens, files, scores}) {
                map.clear();
            }
            courses.clear();
            lastQuestionId = 0;
            lastAnswerId = 0;
        }
    }

    private static void loadData(String dir) throws IOException {
        for (JsonElement course : readArray(dir, "courses.json")) {
            courses.add(course.getAsJsonObject());
        }
        for (JsonElement lesson : readArray(dir, "lessons.json")) {
            lessons.put(lesson.getAsJsonObject().get("slug").getAsString(), lesson.getAsJsonObject());
        }
        for (JsonElement request : readArray(dir, "resources.json")) {
            storeResource(request.getAsJsonObject(), null);
        }
    }

    private static JsonArray readArray(String dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (BackendServer.class) {
                route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        boolean post = method.equals("POST");
        if (post && path.equals("/oauth/token")) {
            token(ex, json(body));
            return;
        }
        if (!path.startsWith("/api/")) {
            byte[] file = files.get(path.substring(1));
            send(ex, file == null ? 404 : 200, file);
            return;
        }
        Token caller = caller(ex);
        if (caller == null) {
            send(ex, 401, error("Unauthenticated."));
            return;
        }
        if (post && path.equals("/api/user/social/auth")) {
            socialLogin(ex, json(body));
            return;
        }
        String api = path.startsWith("/api/v4/") ? path.substring("/api/v4/".length()) : path;
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (post) {
            switch (api) {
                case "user/register": register(ex, form(new String(body, StandardCharsets.UTF_8))); return;
                case "user/reset/password": resetPassword(ex, form(new String(body, StandardCharsets.UTF_8))); return;
                // Purchases can't be verified here, so every upgrade is refused.
                case "user/tracked-upgrade": send(ex, 403, error("The purchase could not be verified.")); return;
                case "resource": createResource(ex, caller, json(body)); return;
                case "resource/scores": syncScores(ex, caller, json(body)); return;
                case "image/android": saveImage(ex, json(body)); return;
                case "audio/mobile": saveAudio(ex, body); return;
                default: send(ex, 404, error("Not found."));
            }
            return;
        }
        if (api.equals("user")) {
            if (caller.account == null) {
                send(ex, 403, error("A guest has no profile."));
            } else {
                send(ex, 200, caller.account.profile);
            }
        } else if (api.equals("courses")) {
            sendPage(ex, filter(courses, "name", query.get("name")), query.get("page"));
        } else if (api.startsWith("course/")) {
            sendFound(ex, courseBySlug(api.substring("course/".length())));
        } else if (api.startsWith("lesson/")) {
            sendFound(ex, lesson(api.substring("lesson/".length())));
        } else if (api.startsWith("resource/link/")) {
            resourceBySlug(ex, caller, api.substring("resource/link/".length()));
        } else if (api.startsWith("resource/")) {
            JsonObject resource = resources.get(api.substring("resource/".length()));
            sendResource(ex, caller, resource, 404);
        } else if (api.startsWith("resources/")) {
            listResources(ex, caller, api.substring("resources/".length()), query);
        } else {
            send(ex, 404, error("Not found."));
        }
    }

    // Tokens and accounts

    private static void token(HttpExchange ex, JsonObject request) throws IOException {
        String grant = text(request, "grant_type");
        if ("client_credentials".equals(grant)) {
            send(ex, 200, issue(null, false));
        } else if ("password".equals(grant)) {
            Account account = accountByEmail(text(request, "username"));
            if (account == null || !account.password.equals(text(request, "password"))) {
                send(ex, 401, error("The user credentials were incorrect."));
            } else {
                send(ex, 200, issue(account, true));
            }
        } else if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.remove(text(request, "refresh_token"));
            if (old == null) {
                send(ex, 401, error("The refresh token is invalid."));
            } else {
                send(ex, 200, issue(old.account, true));
            }
        } else {
            send(ex, 400, error("Unsupported grant type."));
        }
    }

    private static JsonObject issue(Account account, boolean withRefreshToken) {
        JsonObject result = new JsonObject();
        Token token = new Token();
        token.account = account;
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, token);
        result.addProperty("token_type", "Bearer");
        result.addProperty("expires_in", TOKEN_SECONDS);
        result.addProperty("access_token", accessToken);
        result.addProperty("scope", "");
        if (withRefreshToken) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, token);
            result.addProperty("refresh_token", refreshToken);
        }
        return result;
    }

    /** The valid token named by the Authorization header, or null. */
    private static Token caller(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Token token = accessTokens.get(header.substring("Bearer ".length()));
        if (token == null || System.currentTimeMillis() - token.issuedAt > TOKEN_SECONDS * 1000) {
            return null;
        }
        return token;
    }

    private static Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.profile.get("email").getAsString().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static Account createAccount(String name, String email, String password) {
        Account account = new Account();
        String id = String.valueOf(accounts.size() + 1);
        account.profile.addProperty("id", id);
        account.profile.addProperty("name", name);
        account.profile.addProperty("email", email);
        account.profile.addProperty("created_at", now());
        account.profile.addProperty("updated_at", now());
        // No purchase is ever verified here, so no account has paid access.
        account.profile.addProperty("gold_member", "false");
        account.password = password;
        accounts.put(id, account);
        return account;
    }

    /** Signs in with a Google or Facebook token; the account is made on its first use. */
    private static void socialLogin(HttpExchange ex, JsonObject request) throws IOException {
        String provider = text(request, "provider");
        String serviceToken = text(request, "token");
        if (provider == null || serviceToken == null || serviceToken.isEmpty()) {
            send(ex, 401, error("The sign-in token was refused."));
            return;
        }
        String email = serviceToken + "@" + provider;
        Account account = accountByEmail(email);
        if (account == null) {
            account = createAccount(provider + " user", email, UUID.randomUUID().toString());
        }
        send(ex, 200, issue(account, true));
    }

    /** Validation failures come back as 200 with error and error_code, as the app reads them. */
    private static void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.get("email");
        String password = form.get("password");
        String message = null;
        if (email == null || !email.contains("@")) {
            message = "The email must be a valid email address.";
        } else if (accountByEmail(email) != null) {
            message = "The email has already been taken.";
        } else if (password == null || password.length() < 6) {
            message = "The password must be at least 6 characters.";
        } else if (!password.equals(form.get("password_confirm"))) {
            message = "The password confirmation does not match.";
        }
        if (message != null) {
            JsonObject result = error(message);
            result.addProperty("error_code", 422);
            send(ex, 200, result);
        } else {
            send(ex, 200, issue(createAccount(form.get("name"), email, password), true));
        }
    }

    /** No mail can be sent from here; a known address is answered 200, an unknown one 107. */
    private static void resetPassword(HttpExchange ex, Map<String, String> form) throws IOException {
        send(ex, accountByEmail(form.get("email")) == null ? 107 : 200, null);
    }

    // Courses and lessons

    private static JsonObject courseBySlug(String slug) {
        for (JsonObject course : courses) {
            if (slug.equals(text(course, "slug"))) {
                return course;
            }
        }
        return null;
    }

    /** A lesson with each quiz block's quiz filled in from the resources it names by id. */
    private static JsonObject lesson(String slug) {
        JsonObject lesson = lessons.get(slug);
        if (lesson == null) {
            return null;
        }
        lesson = lesson.deepCopy();
        if (lesson.has("blocks")) {
            for (JsonElement block : lesson.getAsJsonArray("blocks")) {
                JsonObject quiz = block.getAsJsonObject().getAsJsonObject("quiz");
                if (quiz != null && resources.containsKey(text(quiz, "id"))) {
                    block.getAsJsonObject().add("quiz", resources.get(text(quiz, "id")).get("quiz"));
                }
            }
        }
        return lesson;
    }

    // Quiz resources

    /** Stores a {"quizDictionary", "shouldBePublic"} request under a new id and slug. */
    private static JsonObject storeResource(JsonObject request, String owner) {
        JsonObject quiz = request.getAsJsonObject("quizDictionary").deepCopy();
        String id = String.valueOf(resources.size() + 1);
        quiz.addProperty("id", id);
        if (text(quiz, "slug") == null) {
            quiz.addProperty("slug", "quiz-" + id + "-" + UUID.randomUUID().toString().substring(0, 8));
        }
        quiz.addProperty("user_id", owner);
        quiz.addProperty("created_at", now());
        quiz.addProperty("updated_at", now());
        quiz.addProperty("averageScoreFromAllRatings", "0"); // nothing sends ratings, so none are held
        if (quiz.has("question")) {
            for (JsonElement question : quiz.getAsJsonArray("question")) {
                storeQuestion(question.getAsJsonObject());
            }
        }
        JsonObject resource = new JsonObject();
        resource.add("quiz", quiz);
        resource.addProperty("public", "true".equals(text(request, "shouldBePublic")));
        resource.addProperty("owner", owner);
        resources.put(id, resource);
        return quiz;
    }

    /**
     * Gives a question and each of its answers ids of their own, and keeps them in the form in which
     * downloads read them: the type as its answerType_id, a shown word of a blanks question as
     * isAnswerBlank "on", and each matching or ordering answer that names no column (as the app
     * uploads them, with the second half folded in) as two entries of one sequenceOrder, the
     * first-column one and the second-column one. An ordering item's text goes in the second column.
     */
    private static void storeQuestion(JsonObject question) {
        question.addProperty("id", String.valueOf(++lastQuestionId));
        int type = QUESTION_TYPES.indexOf(text(question, "answerType_id"));
        if (type >= 0) {
            question.addProperty("answerType_id", String.valueOf(type));
        }
        boolean ordering = "3".equals(text(question, "answerType_id"));
        boolean paired = ordering || "2".equals(text(question, "answerType_id"));
        JsonArray answers = new JsonArray();
        for (JsonElement element : question.has("answers") ? question.getAsJsonArray("answers") : new JsonArray()) {
            JsonObject answer = element.getAsJsonObject();
            answers.add(answer);
            answer.addProperty("id", String.valueOf(++lastAnswerId));
            if ("0".equals(text(answer, "isAnswerBlank"))) {
                answer.addProperty("isAnswerBlank", "on");
            }
            if (answer.has("isInSecondMatchingColumn")) {
                continue;
            }
            answer.addProperty("isInSecondMatchingColumn", "0");
            if (paired) {
                JsonObject second = answer.deepCopy();
                second.addProperty("id", String.valueOf(++lastAnswerId));
                second.addProperty("isInSecondMatchingColumn", "1");
                second.add("answerTitle", answer.remove("answerSecondHalfTitle"));
                second.add("lang", answer.remove("answerSecondHalfLang"));
                second.remove("answerSecondHalfTitle");
                second.remove("answerSecondHalfLang");
                if (ordering) {
                    JsonElement item = answer.remove("answerTitle");
                    answer.add("answerTitle", second.remove("answerTitle"));
                    second.add("answerTitle", item);
                }
                answers.add(second);
            }
        }
        question.add("answers", answers);
    }

    private static void createResource(HttpExchange ex, Token caller, JsonObject request) throws IOException {
        if (caller.account == null) {
            send(ex, 403, error("Log in to upload."));
        } else {
            send(ex, 200, storeResource(request, text(caller.account.profile, "id")));
        }
    }

    private static void resourceBySlug(HttpExchange ex, Token caller, String slug) throws IOException {
        for (JsonObject resource : resources.values()) {
            if (slug.equals(text(resource.getAsJsonObject("quiz"), "slug"))) {
                sendResource(ex, caller, resource, 104);
                return;
            }
        }
        // 104: no resource has that link.
        send(ex, 104, null);
    }

    /** A private resource goes to its owner only: 105 for a guest, 106 for another user. */
    private static void sendResource(HttpExchange ex, Token caller, JsonObject resource, int notFound) throws IOException {
        if (resource == null) {
            send(ex, notFound, null);
        } else if (!resource.get("public").getAsBoolean() && caller.account == null) {
            send(ex, 105, null);
        } else if (!resource.get("public").getAsBoolean()
                && !text(caller.account.profile, "id").equals(text(resource, "owner"))) {
            send(ex, 106, null);
        } else {
            send(ex, 200, resource.get("quiz"));
        }
    }

    /** kind is "public" or "private", optionally followed by "/quiz" or "/deck". */
    private static void listResources(HttpExchange ex, Token caller, String kind, Map<String, String> query) throws IOException {
        String[] parts = kind.split("/");
        String owner = caller.account == null ? null : text(caller.account.profile, "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject resource : resources.values()) {
            JsonObject quiz = resource.getAsJsonObject("quiz");
            boolean listed = parts[0].equals("public") ? resource.get("public").getAsBoolean()
                    : owner != null && owner.equals(text(resource, "owner"));
            boolean isDeck = quiz.has("flashcard_only") && quiz.get("flashcard_only").getAsInt() == 1;
            if (listed && (parts.length == 1 || parts[1].equals("deck") == isDeck)) {
                found.add(quiz);
            }
        }
        sendPage(ex, filter(found, "quizTitle", query.get("name")), query.get("page"));
    }

    // Media files

    private static void saveImage(HttpExchange ex, JsonObject image) throws IOException {
        files.put(text(image, "imageFileName"), Base64.getMimeDecoder().decode(text(image, "data")));
        send(ex, 200, null);
    }

    /** Keeps the multipart body's file part under its file name. */
    private static void saveAudio(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("filename=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String name = part.substring(nameStart + 10, part.indexOf('"', nameStart + 10));
            String content = part.substring(headersEnd + 4, part.length() - 2);
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        send(ex, 200, new JsonObject());
    }

    // Scores

    /** Keeps the scores sent (by uuid) and returns all that the caller holds for the quiz. */
    private static void syncScores(HttpExchange ex, Token caller, JsonObject request) throws IOException {
        String user = caller.account == null ? "guest" : text(caller.account.profile, "id");
        Map<String, JsonObject> held = scores.computeIfAbsent(user + "/" + text(request, "quiz_id"), k -> new LinkedHashMap<>());
        if (request.has("highscores") && request.get("highscores").isJsonArray()) {
            for (JsonElement element : request.getAsJsonArray("highscores")) {
                JsonObject score = element.getAsJsonObject();
                String uuid = text(score, "uuid") != null ? text(score, "uuid") : UUID.randomUUID().toString();
                score.addProperty("uuid", uuid);
                score.addProperty("id", held.containsKey(uuid) ? text(held.get(uuid), "id") : String.valueOf(held.size() + 1));
                if (text(score, "created_at") == null) {
                    score.addProperty("created_at", now());
                }
                held.put(uuid, score);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject score : held.values()) {
            result.add(score);
        }
        send(ex, 200, result);
    }

    // Helpers

    private static List<JsonObject> filter(List<JsonObject> items, String field, String match) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            String value = text(item, field);
            if (match == null || match.isEmpty() || (value != null && value.toLowerCase().contains(match.toLowerCase()))) {
                found.add(item);
            }
        }
        return found;
    }

    /** A page in the shape of CoursePage and QuizPage, ten items a page. */
    private static void sendPage(HttpExchange ex, List<JsonObject> items, String pageText) throws IOException {
        int perPage = 10;
        int page = pageText == null || pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
        int from = Math.min((page - 1) * perPage, items.size());
        int to = Math.min(from + perPage, items.size());
        JsonObject result = new JsonObject();
        result.addProperty("total", items.size());
        result.addProperty("per_page", perPage);
        result.addProperty("current_page", page);
        result.addProperty("from", from + 1);
        result.addProperty("to", to);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + ex.getRequestURI().getPath() + "?page=";
        if (to < items.size()) {
            result.addProperty("next_page_url", url + (page + 1));
        }
        if (page > 1) {
            result.addProperty("prev_page_url", url + (page - 1));
        }
        JsonArray data = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            data.add(item);
        }
        result.add("data", data);
        send(ex, 200, result);
    }

    private static void sendFound(HttpExchange ex, JsonObject item) throws IOException {
        send(ex, item == null ? 404 : 200, item == null ? error("Not found.") : item);
    }

    /** Sends JSON, raw bytes, or (with null) an empty body. */
    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body
                : gson.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof JsonElement ? "application/json" : "application/octet-stream");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                fields.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
