// Fake servers: reads the data files in stubs/server/data.
package fakeserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Data {

    static final Path DIR = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");

    private Data() {
    }

    static String text(String name) {
        try {
            return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
