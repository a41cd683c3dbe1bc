package billing;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/** Test helper: the app's Play licence key pair (one per test run: the billing manager keeps the key it was set up with). */
public final class TestKeys {
    /**
     * One pair serves the whole run, because the manager keeps the first key it was set up with.
     */
    public static final KeyPair APP = generate();

    public static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024-bit RSA keeps key generation quick in tests.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey(KeyPair keys) {
        // The base64 of the X.509-encoded public key, the form initializeBilling takes.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }
}
