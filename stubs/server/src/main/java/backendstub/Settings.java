// Backend stand-in: the server's settings (backendstub.properties on the classpath, overridden by a
// backendstub.properties in the data directory when one is given).
package backendstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class Settings {
    private final Properties props = new Properties();

    Settings(Path dataDir) {
        try (InputStream in = Settings.class.getResourceAsStream("/backendstub.properties")) {
            if (in != null) props.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backendstub.properties", e);
        }
        if (dataDir != null) {
            Path local = dataDir.resolve("backendstub.properties");
            if (Files.isRegularFile(local)) {
                try (Reader r = Files.newBufferedReader(local, StandardCharsets.UTF_8)) {
                    props.load(r);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + local, e);
                }
            }
        }
    }

    String get(String key, String def) {
        String v = props.getProperty(key);
        return v == null ? def : v.trim();
    }

    long getLong(String key, long def) {
        String v = props.getProperty(key);
        return v == null || v.isBlank() ? def : Long.parseLong(v.trim());
    }

    List<String> getList(String key) {
        List<String> out = new ArrayList<>();
        for (String s : get(key, "").split(",")) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }
}
