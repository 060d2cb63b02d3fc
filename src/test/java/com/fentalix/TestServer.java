package com.fentalix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import standin.StandInServer;

/** Starts the stand-in web service once per JVM on the port of the system property server.url. */
public final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = StandInServer.start(URI.create(System.getProperty("server.url")).getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }
}
