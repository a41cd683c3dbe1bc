/*
 * Checks a Play purchase's signature against the app's public key. It returns false for missing
 * inputs and for signatures that fail or cannot be decoded or checked, and throws IOException when
 * the key itself cannot be decoded. This way a caller can tell a broken key setup from a rejected
 * purchase. A missing RSA or SHA1withRSA algorithm is raised as a RuntimeException.
 */
package billing;

import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase JSON against its signature with the app's base64 (X.509) RSA public key.
 */
public class PurchaseSignatureVerifier {

    private static final String TAG = "PurchaseSignatureVerifier";

    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // Any null or empty input is rejected before any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogHelper.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Both a bad Base64 key and a key that is not X.509 RSA data end here, as an
            // IOException carrying the cause text.
            throw new IOException("Invalid key specification: " + e);
        }
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            // The JSON is checked as its exact UTF-8 bytes, so it must be the string exactly as
            // Play returned it, not a re-serialised copy.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException | IllegalArgumentException e) {
            LogHelper.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
