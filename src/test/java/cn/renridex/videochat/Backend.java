package cn.renridex.videochat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the backend stand-in (stubs/server/BackendServer.java) for this test JVM unless this
 * build's one already answers on 127.0.0.1:443 (one showing another certificate, another build's,
 * is waited out first). Its certificate and trust store go into the folder of
 * javax.net.ssl.trustStore (the build dir, see the pom's argLine); it runs until the JVM exits.
 */
public final class Backend {
    /** The first organisation of stubs/server/backend.properties. */
    public static final String ORG_NAME = "城南实验学校";
    public static final String ORG_CODE = "ABCDE12345";
    public static final String AUTH_CODE = "123456";

    private static final int TIMEOUT_MS = 600_000;

    public static synchronized void start() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore",
                new File(System.getProperty("user.dir"), "backend-trust.p12").getPath()));
        // surefire runs in the build dir and passes the project dir as basedir
        File base = new File(System.getProperty("basedir", new File(System.getProperty("user.dir"), "..").getPath()));
        File outdir = trustStore.getAbsoluteFile().getParentFile();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!trusted(trustStore)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no backend stand-in of this build on 127.0.0.1:443, see " + new File(outdir, "backend.log"));
            }
            if (accepts()) {
                // another build's server (another certificate): wait until it has gone
                Thread.sleep(1000);
                continue;
            }
            outdir.mkdirs();
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            Process server = new ProcessBuilder(java, new File(base, "stubs/server/BackendServer.java").getPath(), outdir.getPath())
                    .redirectErrorStream(true)
                    .redirectOutput(new File(outdir, "backend.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // ready, or gone (the port was taken meanwhile)
            while (server.isAlive() && !trusted(trustStore) && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
        }
    }

    /** Whether the server on 443 shows a certificate from this build's trust store. */
    private static boolean trusted(File trustStore) {
        if (!trustStore.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(trustStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", 443)) {
                socket.startHandshake();
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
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
