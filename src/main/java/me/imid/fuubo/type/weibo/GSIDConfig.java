/*
 * Holds a list of strings loaded from an encrypted blob: newInstance decrypts it with SimpleCrypto
 * using SEED, parses the resulting JSON with Gson, and getRandom picks one entry at random.
 */
package me.imid.fuubo.type.weibo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

import me.imid.common.utils.SimpleCrypto;

public class GSIDConfig {

    private static final String DEFAULT_ENCRYPTED = "QjdBOENDREQ4MzFGMkY2OUEzRTlDNTI3MTk2RkI0MkMzMTRCNjQwRDYwMjAxNzRBRkY1ODE4OTc0\n"
            + "ODdCMTRDRDI3Q0UxRDdDQjc5RTlCRENGMzE1RjdFQzkyQjNBNkY3RjAyQ0M1MzQ2NTA1QjVEMTc1\n"
            + "NzNFQzg2REVDMTUyMUZCNjg3RjJGODg0MjQxNjI0QjA0OTVDRkFFQjdEMTcyMTg2RTk0RUVERjk5\n"
            + "MTEyQjIyOTEzNkJCRkZFMEE2REY1MzEyMDA1RTkxRDJGRDYzODRDREQxMTk2MTNFOTA0OEI3OEM2\n"
            + "N0RGRTc4RDY0QjlGN0ZGRUI4MEIwMzczNjc1NkExMTNDNzEyMUQxNzgzQTE5MkUyQ0VFQTlFNTY0\n"
            + "MjI3NzFFREJCMzQ2NDI3NkNBNEU5MjFGRTczQzNDNjVEMzc2RDM3QThGQUQ0RjQwNkFGNkJDRDM4\n"
            + "MUFBRTZGMUJFODU2MDcyOTkzOUNEMjMzMjcxMUZFMzQxQUNDNTREMDFD\n";
    private static final String SEED = "YOUR_SEED";

    public ArrayList<String> gsidList;

    public String getRandom() {
        // Returns null for a missing or empty list; otherwise each index from 0 to size-1 is
        // equally likely, e.g. size 3 gives 0, 1 or 2.
        return gsidList == null || gsidList.size() == 0 ? null : gsidList.get(new Random().nextInt(gsidList.size()));
    }

    public static GSIDConfig newDefaultInstance(){
        return newInstance(DEFAULT_ENCRYPTED);
    }

    public static GSIDConfig newInstance(String encrypted) {
        GSIDConfig config = null;
        // Catches both decryption and JSON errors; because a failing default blob maps to null,
        // newDefaultInstance recurses at most once, e.g. a bad custom blob followed by a bad
        // default returns null.
        try {
            String json = SimpleCrypto.decrypt(SEED, encrypted);
            config = new Gson().fromJson(json, GSIDConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the built-in config, unless that one itself failed
            config = DEFAULT_ENCRYPTED.equals(encrypted)?null:newDefaultInstance();
        }
        return config;
    }
}
