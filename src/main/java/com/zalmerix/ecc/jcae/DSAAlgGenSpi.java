package com.zalmerix.ecc.jcae;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSAAlgGenSpi extends AlgorithmParameterGeneratorSpi {
    // Reusable integers for BigInteger.
    private final static BigInteger ONE = BigInteger.valueOf(1);

    private final static BigInteger TWO = BigInteger.valueOf(2);

    private SecureRandom random;
    private int keySize = 1024;

    /**
     * This method generates DSA parameters p, q, g, the seed, and the counter,
     * given the configured key size and the provided random bits.
     * 
     * @param s
     *            The seed bits for DSA parameter generation.
     * @param seedLen
     *            The seed length in bytes.
     * @return An array of BigIntegers with the DSA parameters p, q, g, the
     *         seed, and the counter, or null if this seed gives no parameters.
     */
    private BigInteger [] generateDsaParams(final BigInteger s, final int seedLen) {
        BigInteger p = null, g = null, q = null;

        final int seedLenBits = seedLen * 8;

        final int n = (this.keySize - 1) / 160;
        final int b = (this.keySize - 1) % 160;

        final BigInteger sHash = sha1Hash(s);
        final BigInteger sHashPlusOne = sha1Hash(s.add(ONE).mod(TWO.pow(seedLenBits)));

        final BigInteger sU = sHash.xor(sHashPlusOne);

        q = sU.or(TWO.pow(159)).or(ONE);

        // q must be prime; otherwise the caller retries with a new seed.
        if (!q.isProbablePrime(80)) {
            return null;
        }

        // k counts the attempts at finding p.
        final BigInteger[] V = new BigInteger [n + 1];
        int k = 0;
        BigInteger r = TWO;

        for (; k < (4096); k++) {

            for (int j = 0; j <= n; j++) {

                BigInteger vWork = s.add(r).add(BigInteger.valueOf(j));
                vWork = vWork.mod(TWO.pow(seedLenBits));
                vWork = sha1Hash(vWork);

                V[j] = vWork;
            }

            BigInteger W = V[0];

            for (int j = 1; j < n; j++) {
                V[j] = V[j].multiply(TWO.pow(j * 160));
                W = W.add(V[j]);
            }

            V[n] = V[n].mod(TWO.pow(b));
            V[n] = V[n].multiply(TWO.pow(n * 160));

            W = W.add(V[n]);
            final BigInteger X = W.add(TWO.pow(keySize - 1));

            final BigInteger temp2 = X.mod(q.multiply(TWO));

            final BigInteger pTemp = X.subtract(temp2.subtract(ONE));

            if (pTemp.compareTo(TWO.pow(keySize - 1)) > -1) {
                if (pTemp.isProbablePrime(80)) {
                    p = pTemp; // We have found a p!
                    break;
                }
            }

            // set r to r + n + 1
            r = r.add(BigInteger.valueOf(n)).add(ONE);
        }

        if (k >= 4096) {
            return null;
        }

        // Finally calculate g.
        final BigInteger val1 = p.subtract(ONE).divide(q);

        BigInteger test = BigInteger.valueOf(1);

        while (test.compareTo(p.subtract(ONE)) < 0) {
            g = test.modPow(val1, p);

            if (g.compareTo(ONE) != 0) { // Generator found
                break;
            }
            else {
                test = test.add(ONE);
            }
        }

        // g is now the generator; the seed is s.

        final BigInteger[] dsaParams = new BigInteger [] { p, q, g, s,
                BigInteger.valueOf(k) };

        // Now have the parameters.
        return dsaParams;
    }

    private BigInteger sha1Hash(final BigInteger i) {
        final SHA1Spi shaSpi = new SHA1Spi();

        byte[] tempOctet = i.toByteArray();
        final int sLength = tempOctet.length;
        final byte[] sBytes = new byte [sLength];

        shaSpi.engineUpdate(tempOctet, 0, sLength);

        tempOctet = shaSpi.engineDigest();

        return new BigInteger(1, tempOctet);
    }

    protected void engineInit(final int i, final SecureRandom random) {
        if ((i & 63) != 0) {
            throw new IllegalArgumentException("Security_InvalidDSAKeySize");
        }
        else {
            this.keySize = i;
            this.random = random;
        }
    }

    protected void engineInit(final AlgorithmParameterSpec algorithmparameterspec, final SecureRandom random)
            throws InvalidAlgorithmParameterException {
        this.random = random;
    }

    protected AlgorithmParameters engineGenerateParameters() {
        // Retrieve a secure random object if none was given.

        if (this.random == null) // We need a secure RNG, not null.
        {
            this.random = RNGSpi.getRandom();
        }

        // Get the seed.
        final byte[] s = new byte [20];

        BigInteger[] gen;

        this.random.nextBytes(s);

        // Generate the DSA parameters, with a fresh seed after each failure.
        while ((gen = generateDsaParams(new BigInteger(1, s), s.length)) == null) {
            this.random.nextBytes(s);
        }

        // Now that we have the parameters, we will create them into an object.
        try {
            AlgorithmParameters ap = AlgorithmParameters.getInstance("DSA",
                    "Zalmerix");
            ap.init(new DSAParameterSpec(gen[0],
                    gen[1],
                    gen[2]));
            return ap;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
