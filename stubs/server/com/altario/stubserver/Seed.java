package com.altario.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the stand-in server's seed data (stubs/data, on the test class path under stubdata/). The
 * seed's dates are written as of one day, misc.json's "seedDate"; each load moves every date in
 * a file (yyyy-MM-dd) by the days from that day to today, so that the server serves them as of
 * the day it starts.
 */
final class Seed {
    private static final Pattern DATE = Pattern.compile("(?<!\\d)\\d{4}-\\d{2}-\\d{2}(?!\\d)");

    private Seed() {
    }

    /** A seed file, with "{base}" in its text made the server's base URL and its dates moved to today. */
    static JsonElement load(String name, String base) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(JsonParser.parseString(text("misc.json")).getAsJsonObject()
                .get("seedDate").getAsString()), LocalDate.now());
        Matcher m = DATE.matcher(text(name).replace("{base}", base));
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, LocalDate.parse(m.group()).plusDays(days).toString());
        return JsonParser.parseString(m.appendTail(out).toString());
    }

    private static String text(String name) {
        String path = "stubdata/" + name;
        ClassLoader loader = Seed.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("seed data missing from the class path: " + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
