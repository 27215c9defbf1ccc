package cn.renridex.videochat;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the backend stand-in (stubs/server/BackendServer.java) for this test JVM unless one
 * already accepts on 127.0.0.1:443. Its certificate and trust store go into the folder of
 * javax.net.ssl.trustStore (the build dir, see the pom's argLine); it runs until the JVM exits.
 */
public final class Backend {
    /** The first organisation of stubs/server/backend.properties. */
    public static final String ORG_NAME = "城南实验学校";
    public static final String ORG_CODE = "ABCDE12345";
    public static final String AUTH_CODE = "123456";

    private static final int TIMEOUT_MS = 60_000;

    public static synchronized void start() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore",
                new File(System.getProperty("user.dir"), "backend-trust.p12").getPath()));
        if (accepts()) {
            if (!trustStore.exists()) {
                throw new IllegalStateException("a server on 127.0.0.1:443 that this build did not start: no " + trustStore);
            }
            return;
        }
        // surefire runs in the build dir and passes the project dir as basedir
        File base = new File(System.getProperty("basedir", new File(System.getProperty("user.dir"), "..").getPath()));
        File outdir = trustStore.getAbsoluteFile().getParentFile();
        outdir.mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process server = new ProcessBuilder(java, new File(base, "stubs/server/BackendServer.java").getPath(), outdir.getPath())
                .redirectErrorStream(true)
                .redirectOutput(new File(outdir, "backend.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!accepts()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("backend stand-in did not start, see " + new File(outdir, "backend.log"));
            }
            Thread.sleep(200);
        }
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
