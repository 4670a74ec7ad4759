// Fake servers: the https side, for the news feed (the one host the app fetches over https). A
// certificate for that host is made for the run (the JDK's keytool, into a temp keystore), the server
// answers on 127.0.0.1:443 with it, and the JVM's trust store setting is pointed at a store that
// holds just that certificate.
package fakeserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    private static final char[] PASSWORD = "fakeserver".toCharArray();

    private Tls() {
    }

    /** Answers https on 127.0.0.1:443 with the same handler as the plain ports. */
    static void serve(InetAddress loopback, HttpHandler handler) throws IOException {
        try {
            Path dir = Files.createTempDirectory("fakeserver-tls");
            Path keys = dir.resolve("server.p12");
            Path trustFile = dir.resolve("trust.p12");
            for (Path p : new Path[] {dir, keys, trustFile}) p.toFile().deleteOnExit();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-alias", "fakeserver", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "2", "-dname", "CN=fakeserver", "-ext", "SAN=dns:" + NewsRoutes.HOST)
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys.toFile())) {
                keyStore.load(in, PASSWORD);
            }
            // The trust store: the run's certificate only, set for the JVM before any TLS context exists.
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, PASSWORD);
            trust.setCertificateEntry("fakeserver", keyStore.getCertificate("fakeserver"));
            try (OutputStream o = new FileOutputStream(trustFile.toFile())) {
                trust.store(o, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            // After the trust setting: the TLS provider keeps the default trust it first builds.
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            Provider conscrypt = conscrypt();
            SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/", handler);
            server.start();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Conscrypt, when the run has it: Robolectric puts it first among the security providers, and
     * the JDK's own TLS cannot start once it is there. The server then speaks TLS through it too,
     * whether it starts before or after Robolectric has put it in.
     */
    private static Provider conscrypt() {
        Provider installed = Security.getProvider("Conscrypt");
        if (installed != null) return installed;
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
