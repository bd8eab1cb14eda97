import com.zalmerix.ecc.jcae.Zalmerix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;

/**
 * Installs the Zalmerix provider and prints the SHA-256 of the first argument in hex.
 * Run: java -cp target/classes examples/ProviderExample.java <text>
 */
public class ProviderExample {

    public static void main(String[] args) throws Exception {
        Security.addProvider(new Zalmerix());
        MessageDigest md = MessageDigest.getInstance("SHA-256", "Zalmerix");
        byte[] digest = md.digest(args[0].getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        System.out.println(hex);
    }
}
