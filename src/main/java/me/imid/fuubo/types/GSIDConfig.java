/*
 * GSIDConfig is a list of gsid strings loaded from an encrypted JSON blob, decrypted by
 * StringCrypt with SEED. newDefaultInstance uses the built-in blob; newInstance accepts another
 * and falls back to the built-in one when it fails.
 */
package me.imid.fuubo.types;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

import unnamed.StringCrypt;

public class GSIDConfig {

    private static final String DEFAULT_ENCRYPTED = "QjdBOENDREQ4MzFGMkY2OUEzRTlDNTI3MTk2RkI0MkMzMTRCNjQwRDYwMjAxNzRBRkY1ODE4OTc0\n"
            + "ODdCMTRDRDI3Q0UxRDdDQjc5RTlCRENGMzE1RjdFQzkyQjNBNkY3RjAyQ0M1MzQ2NTA1QjVEMTc1\n"
            + "NzNFQzg2REVDMTUyMUZCNjg3RjJGODg0MjQxNjI0QjA0OTVDRkFFQjdEMTcyMTg2RTk0RUVERjk5\n"
            + "MTEyQjIyOTEzNkJCRkZFMEE2REY1MzEyMDA1RTkxRDJGRDYzODRDREQxMTk2MTNFOTA0OEI3OEM2\n"
            + "N0RGRTc4RDY0QjlGN0ZGRUI4MEIwMzczNjc1NkExMTNDNzEyMUQxNzgzQTE5MkUyQ0VFQTlFNTY0\n"
            + "MjI3NzFFREJCMzQ2NDI3NkNBNEU5MjFGRTczQzNDNjVEMzc2RDM3QThGQUQ0RjQwNkFGNkJDRDM4\n"
            + "MUFBRTZGMUJFODU2MDcyOTkzOUNEMjMzMjcxMUZFMzQxQUNDNTREMDFD\n";

    private static final String SEED = "YOUR_GSID_SEED";

    public ArrayList<String> gsidList;

    public static GSIDConfig newDefaultInstance() {
        return newInstance(DEFAULT_ENCRYPTED);
    }

    /**
     * Any failure in decrypting or parsing is caught; a failing default yields null, so callers
     * must handle a null config.
     */
    public static GSIDConfig newInstance(String encrypted) {
        try {
            String configJson = StringCrypt.decrypt(SEED, encrypted);
            return new Gson().fromJson(configJson, GSIDConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the built-in config, unless that is what just failed
            return DEFAULT_ENCRYPTED.equals(encrypted) ? null : newDefaultInstance();
        }
    }

    public String getRandom() {
        // Null for a missing or empty list; otherwise a uniformly random entry, e.g. size 3 picks
        // index 0, 1 or 2.
        return gsidList == null || gsidList.size() == 0 ? null : gsidList.get(new Random().nextInt(gsidList.size()));
    }
}
