package com.fentalix;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Properties;

/**
 * Starts an MQTT broker (moquette) once per JVM on 127.0.0.1, on the port of the system property
 * mqtt.url; without it a free port is taken and mqtt.url set to it.
 */
public final class TestBroker {
    private static Server server;

    private TestBroker() {
    }

    public static synchronized String get() {
        if (server == null) {
            try {
                if (System.getProperty("mqtt.url") == null) {
                    try (ServerSocket socket = new ServerSocket(0)) {
                        System.setProperty("mqtt.url", "tcp://127.0.0.1:" + socket.getLocalPort());
                    }
                }
                Properties p = new Properties();
                p.setProperty("host", "127.0.0.1");
                p.setProperty("port", String.valueOf(URI.create(System.getProperty("mqtt.url")).getPort()));
                p.setProperty("websocket_port", "disabled");
                p.setProperty("allow_anonymous", "true");
                p.setProperty("persistence_enabled", "false");
                p.setProperty("telemetry_enabled", "false");
                p.setProperty("netty.epoll", "false");
                server = new Server();
                server.startServer(new MemoryConfig(p));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return System.getProperty("mqtt.url");
    }
}
