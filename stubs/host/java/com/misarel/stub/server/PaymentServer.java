/*
 * Part of the SDK's server stand-in: the payment server.
 * SKELETON: filled by the payment work.
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpServer;

public class PaymentServer {
    static void register(HttpServer server) {
    }
}
