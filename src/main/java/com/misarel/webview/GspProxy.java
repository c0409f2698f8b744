package com.misarel.webview;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the user's parameters for the community pages. init is given the user map (without the
 * secret) and the secret; build_param turns them into the query or POST body.
 */
public class GspProxy {
    private static GspProxy instance;
    private String secret;
    private Map userInfo;

    public static synchronized GspProxy getInstance() {
        if (instance == null) {
            instance = new GspProxy();
        }
        return instance;
    }

    public void init(String app, String secret, String uid, Map userInfo) {
        this.secret = secret;
        this.userInfo = userInfo;
    }

    // Pairs sorted by key, key=value URL-encoded (UTF-8), joined with "&"; then "&sign=" + lower-case hex md5(those pairs + secret).
    public String build_param() {
        StringBuilder pairs = new StringBuilder();
        try {
            for (Object entry : new TreeMap(userInfo).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (pairs.length() > 0) {
                    pairs.append('&');
                }
                pairs.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest((pairs + secret).getBytes("UTF-8"));
            return pairs + "&sign=" + String.format("%032x", new BigInteger(1, md5));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
