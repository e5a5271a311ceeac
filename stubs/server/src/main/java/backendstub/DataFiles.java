// Backend stand-in: reads the server's own data files (data/*.json), from a data directory when one
// is given, else from the classpath resources.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class DataFiles {
    private final Path dataDir;

    DataFiles(Path dataDir) {
        this.dataDir = dataDir;
    }

    JsonElement read(String name) {
        try {
            if (dataDir != null) {
                Path p = dataDir.resolve(name);
                if (Files.isRegularFile(p)) {
                    try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                        return JsonParser.parseReader(r);
                    }
                }
            }
            try (InputStream in = DataFiles.class.getResourceAsStream("/data/" + name)) {
                if (in == null) throw new IllegalStateException("missing data file " + name);
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }
}
