/*
 * Part of the SDK's server stand-in: the user center (HeSDKUserCenterHelper's server).
 * Form POSTs to /apiv3/user/{login|sms|mobile|realname|action}; answers
 * {"code":0,"message":...,"ret":{...}}, code 0 is success.
 *   login    channel login (appId, channelName, channelUid, channelToken) -> the user JSON
 *   sms      sends a 6-digit code to an 11-digit phone (printed, as the phone would show it)
 *   mobile   phone login (appId, phone, code) with the last code sent -> the user JSON; the phone
 *            number is the account's channelUid and unionid
 *   realname name and an 18-digit ID number with its check digit -> ret.age from the birth date
 *   action   a player's online/offline report (appId, userId, action login|logout), kept
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserCenterServer {
    /** A login holds for seven days. */
    private static final long LOGIN_LIFE_MS = 7L * 24 * 3600 * 1000;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final Map<String, String> unionIds = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(HttpServer server) {
        server.createContext("/apiv3/user/", UserCenterServer::handle);
    }

    /** The online/offline reports received, oldest first. */
    public static List<Map<String, String>> reports() {
        return reports;
    }

    /** The code last texted to a phone and not yet used. */
    public static String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/apiv3/user/".length());
        Map<String, String> form = SdkServer.form(exchange);
        String appId = form.getOrDefault("appId", "");
        JSONObject ret = new JSONObject();
        String error = appId.isEmpty() ? "appId missing" : null;
        try {
            if (error == null) {
                switch (action) {
                    case "login":
                        String uid = form.getOrDefault("channelUid", "");
                        if (uid.isEmpty() || form.getOrDefault("channelToken", "").isEmpty()) {
                            error = "channelUid and channelToken required";
                            break;
                        }
                        String account = appId + "/" + form.get("channelName") + "/" + uid;
                        ret = user(appId, uid, form.get("channelToken"),
                                unionIds.computeIfAbsent(account, k -> UUID.randomUUID().toString().replace("-", "")));
                        break;
                    case "sms":
                        String phone = form.getOrDefault("phone", "");
                        if (!phone.matches("1\\d{10}")) {
                            error = "bad phone number";
                            break;
                        }
                        String code = String.format("%06d", random.nextInt(1000000));
                        smsCodes.put(phone, code);
                        System.out.println("sms to " + phone + ": " + code);
                        break;
                    case "mobile":
                        String mobile = form.getOrDefault("phone", "");
                        String sent = smsCodes.get(mobile);
                        if (sent == null || !sent.equals(form.get("code"))) {
                            error = "wrong sms code";
                            break;
                        }
                        smsCodes.remove(mobile);
                        ret = user(appId, mobile, UUID.randomUUID().toString(), mobile);
                        break;
                    case "realname":
                        String idNum = form.getOrDefault("idNum", "");
                        if (form.getOrDefault("name", "").isEmpty() || !validId(idNum)) {
                            error = "name or id number invalid";
                            break;
                        }
                        ret.put("age", CertificationServer.age(idNum));
                        break;
                    case "action":
                        String act = form.getOrDefault("action", "");
                        if (form.getOrDefault("userId", "").isEmpty() || !(act.equals("login") || act.equals("logout"))) {
                            error = "userId and action login|logout required";
                            break;
                        }
                        reports.add(form);
                        System.out.println("user center: " + act + " report of user " + form.get("userId"));
                        break;
                    default:
                        error = "unknown path";
                }
            }
            JSONObject answer = new JSONObject().put("code", error == null ? 0 : 1)
                    .put("message", error == null ? "ok" : error);
            if (error == null) {
                answer.put("ret", ret);
            }
            SdkServer.send(exchange, 200, answer.toString());
        } catch (Exception e) {
            SdkServer.send(exchange, 200, "{\"code\":500,\"message\":\"server error\"}");
        }
    }

    /** A fresh login of an account: new tokens, not yet real-name verified. */
    private static JSONObject user(String appId, String channelUid, String channelToken, String unionId) throws Exception {
        long expireTime = System.currentTimeMillis() + LOGIN_LIFE_MS;
        String heiToken = UUID.randomUUID().toString().replace("-", "");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String sign = String.format("%032x", new BigInteger(1, md5.digest(
                (appId + unionId + heiToken + expireTime).getBytes(StandardCharsets.UTF_8))));
        return new JSONObject().put("channelUid", channelUid).put("channelToken", channelToken)
                .put("heiToken", heiToken).put("refresh_token", UUID.randomUUID().toString().replace("-", ""))
                .put("unionid", unionId).put("adult", "0").put("age", "0").put("sign", sign)
                .put("expireTime", expireTime);
    }

    /** 18 characters: a real past birth date in digits 7-14 and the check character last. */
    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
