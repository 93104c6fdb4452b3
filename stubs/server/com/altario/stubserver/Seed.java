package com.altario.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the stand-in server's seed data (stubs/data, on the test class path under stubdata/). */
final class Seed {
    private Seed() {
    }

    /** A seed file, with "{base}" in its text made the server's base URL. */
    static JsonElement load(String name, String base) {
        String path = "stubdata/" + name;
        ClassLoader loader = Seed.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("seed data missing from the class path: " + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
