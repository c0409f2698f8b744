/*
 * Part of the SDK's server stand-in: the analytics (DC) collector. Keeps every event posted to
 * /dc/ in arrival order.
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DcCollector {
    private static final List<JSONObject> events = new ArrayList<>();

    static void register(HttpServer server) {
        server.createContext("/dc/", exchange -> {
            try {
                JSONObject event = new JSONObject(SdkServer.body(exchange));
                synchronized (events) {
                    events.add(event);
                }
                SdkServer.send(exchange, 200, "{\"code\":0}");
            } catch (Exception e) {
                SdkServer.send(exchange, 400, "{\"code\":1,\"message\":\"not a JSON event\"}");
            }
        });
    }

    /** The events received so far, oldest first. */
    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
