/*
 * Stub server: a stand-in for the app's activation service and its catalogue server, which can't
 * be had. Run from the project's root: java stubs/StubServer.java
 * It takes its port and keys from the app's own settings (src/main/res/values/settings.xml) and
 * speaks the app's protocol:
 *   /autht.php?<request>  the activation (licence) check: reads the request and always refuses, "000".
 *   /check.php?<request>  the catalogue check: "update" is "no" when the version sent is the one
 *                         of stubs/movie.json or stubs/serie.json, else "yes" with the zip's link.
 *   /movie.zip, /serie.zip  that data file, zipped on request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads every string entry of the settings file into the shared settings map, then serves all
 * paths through one handler on the port taken from the URL-decoded server_url. Each request is
 * answered by answer, whose null result or thrown exception becomes an empty 400 reply, otherwise
 * a 200 with the bytes. The two PHP paths take URL-encoded Base64 AES-CBC text that splits on
 * asterisks. Their JSON replies are encrypted the same way and URL-encoded, and the catalogue
 * reply uses keys made from the first 16 hex digits of the MD5 of the request's first two fields.
 */
public class StubServer {
    static final Map<String, String> settings = new HashMap<>();

    public static void main(String[] args) throws Exception {
        String xml = Files.readString(new File("src/main/res/values/settings.xml").toPath());
        Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(xml);
        while (m.find()) {
            settings.put(m.group(1), m.group(2));
        }
        int port = URI.create(URLDecoder.decode(settings.get("server_url"), StandardCharsets.UTF_8)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stub server listening on port " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange);
        } catch (Exception e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 400 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    static byte[] answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".zip")) {
            return zip(path.substring(1, path.length() - 4));
        }
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        if (path.equals("/autht.php")) {
            // code*uid*serial*model
            String[] request = decrypt(query, settings.get("auth_key"), settings.get("auth_iv")).split("\\*");
            if (request.length != 4) {
                return null;
            }
            String json = "{\"authentification\":[{\"status\":\"000\",\"msg\":\"This code is not activated\","
                    + "\"check\":\"\",\"a\":\"\",\"al\":\"\"}]}";
            return encode(encrypt(json, settings.get("auth_key"), settings.get("auth_iv")));
        }
        if (path.equals("/check.php")) {
            // code*uid*mov|ser*version
            String[] request = decrypt(query, settings.get("request_key"), settings.get("request_iv")).split("\\*");
            String name = request[2].equals("mov") ? "movie" : request[2].equals("ser") ? "serie" : null;
            if (request.length != 4 || name == null) {
                return null;
            }
            Matcher version = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(data(name));
            version.find();
            boolean current = version.group(1).equals(request[3]);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            // sk, si and sh go on to the player screens: the keys derived for this device and
            // this server's address.
            String json = "{\"data\":[{\"update\":\"" + (current ? "no" : "yes") + "\",\"link\":\"" + host + "/" + name
                    + ".zip\",\"hash\":\"" + md5(zip(name)) + "\",\"sk\":\"" + derive(request[0]) + "\",\"si\":\""
                    + derive(request[1]) + "\",\"sh\":\"" + host + "\"}]}";
            return encode(encrypt(json, derive(request[0]), derive(request[1])));
        }
        return null;
    }

    static String data(String name) throws IOException {
        return Files.readString(new File("stubs", name + ".json").toPath());
    }

    static byte[] zip(String name) throws IOException {
        File file = new File("stubs", name + ".json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(file.getName());
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(file.toPath()));
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static String derive(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    static byte[] encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
    }

    static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    static String encrypt(String text, String key, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
