package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server (it can't be had here). Answers the nine /mobilepets requests
 * from what earlier requests told it, kept in memory while it runs: accounts registered on their
 * first connect, tokens, saved pets, visits and messages.
 *
 * It serves HTTPS with the certificate the build makes (target/gameserver.p12, see README), on a
 * loopback port of its own, and is reached through an HTTPS proxy port that answers CONNECT for
 * any host by tunnelling to it. A run points the game's hosts here with -Djdk.net.hosts.file,
 * -Dhttps.proxyHost/-Dhttps.proxyPort and a trust store holding that certificate, so that the
 * game's own HttpURLConnection code does the whole exchange.
 */
public final class GameServer implements HttpHandler {
    private static final String STORE_PASSWORD = "changeit";
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final Map<String, List<Account>> identities = new HashMap<>();
    private final Map<String, List<Account>> devices = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Integer, Account> pets = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private int issuedTokens;
    private int messageIds;
    /** Told each request and its answer (a run's log), if set. */
    public static java.util.function.Consumer<String> log;

    private static final class Account {
        long id;
        String name;
        String password;
        int petId;
        Map<String, String> pet;
        long savedAt;
        long visitedAt = -1;
        final List<Account> visitors = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    private static final class Message {
        int id;
        Account sender;
        String body;
        long time;
        boolean read;
    }

    private GameServer(int proxyPort) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("gameserver.keystore", "target/gameserver.p12"))) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/mobilepets/", this);
        https.start();
        proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts a server whose HTTPS proxy listens on port (0: any free port). */
    public static GameServer start(int port) throws Exception {
        return new GameServer(port);
    }

    /** The HTTPS proxy port. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Game server stand-in: HTTPS proxy on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers one CONNECT and then copies bytes both ways between the client and the HTTPS port. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread up = new Thread(() -> copy(in, target));
                up.setDaemon(true);
                up.start();
                copy(target.getInputStream(), c);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void copy(InputStream in, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        params.putAll(parse(body.toString(StandardCharsets.ISO_8859_1)));
        String request = exchange.getRequestURI().getPath().substring("/mobilepets/".length());
        Map<String, Object> answer = new LinkedHashMap<>();
        int code;
        synchronized (this) {
            code = answer(request, params, answer);
        }
        answer.put("server_time", System.currentTimeMillis() / 1000);
        byte[] json = toJson(answer).getBytes(StandardCharsets.ISO_8859_1);
        if (log != null) {
            log.accept(request + " " + params + " -> " + code + " " + toJson(answer));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
        exchange.sendResponseHeaders(code, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** Fills answer for one request and returns the HTTP status. */
    private int answer(String request, Map<String, String> params, Map<String, Object> answer) {
        String device = params.getOrDefault("device_id", "");
        switch (request) {
            case "connect": {
                String email = params.getOrDefault("email", "");
                String password = params.getOrDefault("password", "");
                if (email.isEmpty() || password.isEmpty()) {
                    return error(answer, 401, "INVALID_CREDENTIALS");
                }
                List<Account> list = identities.get("email:" + email.toLowerCase());
                if (list == null) {
                    list = new ArrayList<>();
                    list.add(register(email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')), password, device));
                    identities.put("email:" + email.toLowerCase(), list);
                } else if (!password.equals(list.get(0).password)) {
                    return error(answer, 401, "INVALID_CREDENTIALS");
                }
                return login(email, list, params.get("id"), device, answer);
            }
            case "fbconnect": {
                String identity = params.getOrDefault("accessToken", "");
                if (identity.isEmpty()) {
                    return error(answer, 401, "IDENTITY_MISSING");
                }
                List<Account> list = identities.get("signin:" + identity);
                if (list == null) {
                    // A new sign-in identity takes the accounts connected on this device; with
                    // none, it gets an account of its own.
                    list = new ArrayList<>(devices.getOrDefault(device, Collections.emptyList()));
                    if (list.isEmpty()) {
                        list.add(register("player" + (accounts.size() + 1), null, device));
                    }
                    identities.put("signin:" + identity, list);
                }
                return login(identity, list, params.get("id"), device, answer);
            }
            case "ping":
                answer.put("status", "ok");
                return 200;
            default:
                break;
        }
        Account account = tokens.get(params.getOrDefault("token", ""));
        if (account == null) {
            return error(answer, 401, "INVALID_TOKEN");
        }
        long now = System.currentTimeMillis();
        switch (request) {
            case "save":
                if (account.petId == 0) {
                    account.petId = pets.size() + 1;
                    pets.put(account.petId, account);
                }
                account.pet = params;
                account.savedAt = now;
                List<Object> visitations = new ArrayList<>();
                for (Account visitor : account.visitors) {
                    visitations.add(pet(visitor, now));
                }
                account.visitors.clear();
                answer.put("status", "save_ok");
                answer.put("visitations", visitations);
                answer.put("messages", messages(account, true, now));
                return 200;
            case "getfriends":
            case "getrandom": {
                List<Account> others = new ArrayList<>();
                for (Account other : accounts) {
                    if (other != account && other.pet != null) {
                        others.add(other);
                    }
                }
                if (request.equals("getrandom")) {
                    Collections.shuffle(others, new Random(params.get("token").hashCode() ^ now));
                    others = others.subList(0, Math.min(10, others.size()));
                }
                List<Object> list = new ArrayList<>();
                for (Account other : others) {
                    list.add(pet(other, now));
                }
                answer.put("status", "ok");
                answer.put(request.equals("getrandom") ? "random" : "friends", list);
                return 200;
            }
            case "getmessages":
                answer.put("status", "ok");
                answer.put("messages", messages(account, false, now));
                return 200;
            case "visit":
            case "sendmessage": {
                Account owner = pets.get(toInt(params.get("pet_id")));
                if (owner == null || account.pet == null) {
                    return error(answer, 200, owner == null ? "UNKNOWN_PET" : "NO_PET");
                }
                if (request.equals("visit")) {
                    owner.visitors.add(account);
                    owner.visitedAt = now;
                } else {
                    Message message = new Message();
                    message.id = ++messageIds;
                    message.sender = account;
                    message.body = params.getOrDefault("body", "");
                    message.time = now;
                    owner.messages.add(message);
                }
                answer.put("status", "ok");
                return 200;
            }
            default:
                return error(answer, 404, "UNKNOWN_REQUEST");
        }
    }

    private Account register(String name, String password, String device) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.name = name;
        account.password = password;
        accounts.add(account);
        devices.computeIfAbsent(device, d -> new ArrayList<>()).add(account);
        return account;
    }

    /** Logs into the account id of the identity's list, or asks which one when it holds several. */
    private int login(String identity, List<Account> list, String id, String device, Map<String, Object> answer) {
        Account account = list.size() == 1 && id == null ? list.get(0) : null;
        for (Account each : list) {
            if (id != null && Long.toString(each.id).equals(id)) {
                account = each;
            }
        }
        if (account == null && id == null) {
            List<Object> choices = new ArrayList<>();
            for (Account each : list) {
                Map<String, Object> choice = new LinkedHashMap<>();
                choice.put("name", each.name);
                choice.put("accountid", each.id);
                choices.add(choice);
            }
            answer.put("status", "account_id_needed");
            answer.put("accounts", choices);
            return 200;
        }
        if (account == null) {
            return error(answer, 401, "INVALID_CREDENTIALS");
        }
        String token = sha1(identity + "|" + account.id + "|" + device + "|" + (++issuedTokens));
        tokens.put(token, account);
        answer.put("status", "ok");
        answer.put("authtoken", token);
        answer.put("name", account.name);
        answer.put("accountid", account.id);
        return 200;
    }

    private static int error(Map<String, Object> answer, int code, String error) {
        answer.put("status", "error");
        answer.put("error", error);
        return code;
    }

    /** The account's messages, all of them or only those not yet handed out; all are read after. */
    private List<Object> messages(Account account, boolean unreadOnly, long now) {
        List<Object> list = new ArrayList<>();
        for (Message message : account.messages) {
            if (!unreadOnly || !message.read) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("body", encode(message.body));
                json.put("time_since_received", (now - message.time) / 1000);
                json.put("id", message.id);
                json.put("sender", pet(message.sender, now));
                list.add(json);
                message.read = true;
            }
        }
        return list;
    }

    /** The pet object of an account, from the fields of its last save. */
    private static Map<String, Object> pet(Account owner, long now) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("owner_uid", owner.id);
        json.put("owner_name", owner.name);
        json.put("petid", owner.petId);
        json.put("petname", owner.pet.getOrDefault("name", ""));
        for (String key : new String[] { "memorygame", "collectgame", "drumgame", "energy", "happiness", "experience", "level", "color",
                "artistic_level", "artistic_xp", "agility_level", "agility_xp", "intelligence_level", "intelligence_xp", "social_level", "social_xp" }) {
            json.put(key, toInt(owner.pet.get(key)));
        }
        json.put("time_since_last_update", (int) ((now - owner.savedAt) / 1000));
        json.put("time_since_visit", owner.visitedAt < 0 ? -1 : (int) ((now - owner.visitedAt) / 1000));
        return json;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** %-encodes all but letters and digits, a space as %20 (the game decodes no '+'). */
    private static String encode(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (Character.isLetterOrDigit(b) && b > 0) {
                sb.append((char) b);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ' || c > '~') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
        return String.valueOf(value);
    }
}
