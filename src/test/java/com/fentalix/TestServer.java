package com.fentalix;

import com.amazonaws.regions.RegionUtils;
import java.net.URI;
import javax.net.ssl.HttpsURLConnection;
import standin.StandInServer;

/** Starts the stand-in web service once per JVM on the port of the system property server.url, and points the AWS SDK at its AWS endpoints. */
public final class TestServer {
    private static StandInServer server;
    private static Runnable stop;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        Object running = System.getProperties().get("standin.stop");
        if (server == null || running != stop) {
            if (running instanceof Runnable) ((Runnable) running).run(); // another Robolectric sandbox (graphics mode) holds the port: take it over
            try {
                server = StandInServer.start(URI.create(System.getProperty("server.url")).getPort());
                // the AWS SDK reaches the stand-in's TLS port through its region override file, trusting the stand-in's key
                System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", server.awsRegions().toString());
                HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
                RegionUtils.init();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            stop = server::stop;
            System.getProperties().put("standin.stop", stop);
        }
        return server;
    }
}
