package Connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The host key fingerprints (MD5, hex) of the vendor's SSH servers, read once from the known_hosts
 * resource the program ships: one "address fingerprint" pair a line, '#' starts a comment.
 */
public class KnownHosts {

    private static KnownHosts instance = null;
    private final HashMap<String, String> fingerprints = new HashMap<String, String>();

    private KnownHosts() {
        InputStream in = KnownHosts.class.getResourceAsStream("/known_hosts");
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts.length >= 2) {
                    fingerprints.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized KnownHosts GetKnownHosts() {
        if (instance == null) {
            instance = new KnownHosts();
        }
        return instance;
    }

    /**
     * The stored fingerprint for address, or null when the host is not known.
     */
    public Object getFingerprint(String address) {
        return fingerprints.get(address);
    }
}
