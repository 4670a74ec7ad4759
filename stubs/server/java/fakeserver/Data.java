// Fake servers: reads the data files in stubs/server/data.
package fakeserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Data {

    private static final Path DIR = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");

    private Data() {
    }

    static String text(String name) {
        try {
            return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON data file read into the given type. */
    static <T> T json(String name, Type type) {
        return new Gson().fromJson(text(name), type);
    }
}
