/*
 * Part of the SDK's server stand-in: the user center.
 * SKELETON: filled by the accounts work.
 */
package com.misarel.stub.server;

import com.sun.net.httpserver.HttpServer;

public class UserCenterServer {
    static void register(HttpServer server) {
    }
}
