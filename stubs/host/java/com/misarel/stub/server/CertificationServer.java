/*
 * Part of the SDK's server stand-in: the certification (real-name record) service.
 * POST /user-certification/{search|add|update}/{appId} with an AES/CBC/PKCS5 Base64 body; the
 * key is the app's certification secret and the iv the SDK's stored cert key (both as the
 * shipped config and HeSDKBuilder give them), fitted to the AES sizes as the SDK does.
 * Records are kept per app and open id; a bind (update) links another open id to the record.
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CertificationServer {
    /** The certification secret the stand-in shares with app 100 (gsp_user_certification_secret). */
    static final String SECRET = "YOUR_CERT_SECRET";
    /** The iv the SDK stores as he_cert_key. */
    static final String IV = "YOUR_CERT_KEY";

    private static final Map<String, JSONObject> records = new HashMap<>();

    static void register(HttpServer server) {
        server.createContext("/user-certification/", CertificationServer::handle);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4) {
            SdkServer.send(exchange, 404, "{\"code\":404,\"message\":\"unknown path\"}");
            return;
        }
        String action = path[2];
        String appId = path[3];
        JSONObject request;
        try {
            request = new JSONObject(crypt(Cipher.DECRYPT_MODE, SdkServer.body(exchange)));
        } catch (Exception e) {
            SdkServer.send(exchange, 200, "{\"code\":400,\"message\":\"cannot decrypt the request\"}");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            synchronized (records) {
                String key = appId + "/" + request.optString("open_id");
                JSONObject record = records.get(key);
                switch (action) {
                    case "search":
                        if (record == null) {
                            answer.put("code", 201).put("message", "no record");
                        } else {
                            answer.put("code", 200).put("message", "ok")
                                    .put("user_info", crypt(Cipher.ENCRYPT_MODE, record.toString()));
                        }
                        break;
                    case "add":
                        JSONObject info = new JSONObject(request.optJSONObject("user_info").toString());
                        info.put("age", age(info.optString("id_card")));
                        records.put(key, info);
                        answer.put("code", 200).put("message", "added");
                        break;
                    case "update":
                        if (request.optString("update_open_id").isEmpty()) {
                            answer.put("code", 400).put("message", "no account to bind");
                            break;
                        }
                        if (record == null) {
                            record = new JSONObject();
                            records.put(key, record);
                        }
                        records.put(appId + "/" + request.optString("update_open_id"), record);
                        answer.put("code", 200).put("message", "bound");
                        break;
                    default:
                        answer.put("code", 404).put("message", "unknown action");
                }
            }
        } catch (Exception e) {
            SdkServer.send(exchange, 200, "{\"code\":400,\"message\":\"bad request\"}");
            return;
        }
        SdkServer.send(exchange, 200, answer.toString());
    }

    /** Whole years since the birth date in an 18-digit ID number (digits 7 to 14). */
    static int age(String idCard) {
        LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private static String crypt(int mode, String text) throws Exception {
        byte[] key = SECRET.getBytes(StandardCharsets.UTF_8);
        int size = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, size), "AES"),
                new IvParameterSpec(Arrays.copyOf(IV.getBytes(StandardCharsets.UTF_8), 16)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }
}
