package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.util.ArrayCopy;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Parameter class for the PBES2 operations. 
 */

public class PBES2ParameterSpec extends PBEParameterSpec {
    private byte[] iv = null;
    private int keyLength = -1;
    private String algorithm = null;
    private boolean zeroBasedBugEnabled = false;
    private AlgorithmParameterSpec cipherAlgorithmParameterSpec;
    
    /**
     * System property read by the constructors of this class that take no
     * zeroBasedBugEnabled argument, to set the default value of
     * {@link #isZeroBasedBugEnabled()}.
     */
    public static final String ZERO_BASED_BUG_ENABLED_PROPERTY_NAME =
                                   "com.zalmerix.ecc.spec.pbes2.zeroBasedBugEnabled";
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     *      
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength, byte[] iv, 
                              boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, iv);
        this.keyLength = keyLength;
        this.zeroBasedBugEnabled = zeroBasedBugEnabled;
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount, byte[] iv, boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, -1, iv, zeroBasedBugEnabled);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param cipherParamSpec the cipher's AlgorithmParameterSpec
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength,
                              AlgorithmParameterSpec cipherParamSpec) {
        this(salt, iterationCount, keyLength, cipherParamSpec, readZeroBasedBugProperty());
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param cipherParamSpec the cipher's AlgorithmParameterSpec
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              AlgorithmParameterSpec cipherParamSpec) {
        this(salt, iterationCount, -1, cipherParamSpec);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param cipherParamSpec The cipher's AlgorithmParameterSpec.
     * @param keyAlg The key algorithm.
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength,
                              AlgorithmParameterSpec cipherParamSpec,
                              String keyAlg) {
        this(salt, iterationCount, 
             keyLength, cipherParamSpec, keyAlg,
             readZeroBasedBugProperty());
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param cipherParamSpec A cipher's AlgorithmParameterSpec.
     * @param keyAlg The key algorithm.
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              AlgorithmParameterSpec cipherParamSpec, String keyAlg) {
        this(salt, iterationCount, -1, cipherParamSpec, keyAlg);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param cipherParamSpec The cipher's AlgorithmParameterSpec.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength,
                              AlgorithmParameterSpec cipherParamSpec,
                              boolean zeroBasedBugEnabled) {
        super(salt, iterationCount);
        this.keyLength = keyLength;
        this.cipherAlgorithmParameterSpec = cipherParamSpec;
        this.zeroBasedBugEnabled = zeroBasedBugEnabled;
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param cipherParamSpec The cipher's AlgorithmParameterSpec.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              AlgorithmParameterSpec cipherParamSpec,
                              boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, -1, cipherParamSpec, zeroBasedBugEnabled);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param cipherParamSpec The cipher's AlgorithmParameterSpec.
     * @param keyAlg The key algorithm.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength,
                              AlgorithmParameterSpec cipherParamSpec,
                              String keyAlg,
                              boolean zeroBasedBugEnabled) {
        super(salt, iterationCount);
        this.keyLength = keyLength;
        this.cipherAlgorithmParameterSpec = cipherParamSpec;
        this.zeroBasedBugEnabled = zeroBasedBugEnabled;
        this.algorithm = keyAlg;
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param cipherParamSpec A cipher's AlgorithmParameterSpec.
     * @param keyAlg The key algorithm.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              AlgorithmParameterSpec cipherParamSpec, String keyAlg,
                              boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, -1, cipherParamSpec, keyAlg, zeroBasedBugEnabled);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *           PKCS #5</a> initialization vector (IV) to employ.
     * @param keyAlg The key algorithm.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     *           
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength, byte[] iv,
                              String keyAlg, boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, iv);
        this.keyLength = keyLength;
        this.zeroBasedBugEnabled = zeroBasedBugEnabled;
        this.algorithm = keyAlg;
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     * @param keyAlg The key algorithm.
     * @param zeroBasedBugEnabled Specifies if "zero-based bug" enabled.
     *           
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              byte[] iv, String keyAlg,
                              boolean zeroBasedBugEnabled) {
        this(salt, iterationCount, -1, iv, keyAlg, zeroBasedBugEnabled);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *           PKCS #5</a> initialization vector (IV) to employ.
     * @param keyAlg The key algorithm.
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength, byte[] iv,
                              String keyAlg) {
        super(salt, iterationCount);
        this.iv = (iv == null ? null : ArrayCopy.copyBytes(iv));
        this.zeroBasedBugEnabled = readZeroBasedBugProperty();
        this.keyLength = keyLength;
        this.algorithm = keyAlg;
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     * @param keyAlg The key algorithm.
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              byte[] iv, String keyAlg) {
        this(salt, iterationCount, -1, iv, keyAlg);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength, byte[] iv) {
        super(salt, iterationCount);
        this.iv = (iv == null ? null : ArrayCopy.copyBytes(iv));
        this.keyLength = keyLength;
        this.zeroBasedBugEnabled = readZeroBasedBugProperty();
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param iv the <a href="http://www.ietf.org/rfc/rfc2898.txt">
     *        PKCS #5</a> initialization vector (IV) to employ
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              byte[] iv) {
        this(salt, iterationCount, -1, iv);
    }
    
    /**
     * This constructs a new object with the specified parameters.
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     * @param keyLength the size of the key value used to initialize the
     *        PBES2 cipher
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount,
                              int keyLength) {
        super(salt, iterationCount);
        this.iv = null;
        this.keyLength = keyLength;
        this.zeroBasedBugEnabled = readZeroBasedBugProperty();
    }
    
    /**
     * This constructs a new object with the specified parameters, leaving the key length
     * unspecified (-1).
     *
     * @param salt the <a href="http://www.ietf.org/rfc/rfc2898.txt">PKCS #5</a>
     *        salt to employ
     * @param iterationCount number of iterations
     *
     * @throws NullPointerException if {@code salt} is null
     *
     */
    public PBES2ParameterSpec(byte[] salt, int iterationCount) {
        this(salt, iterationCount, -1);
    }
    
    /**
     * Returns the initialization vector (IV). 
     *
     * @see #PBES2ParameterSpec(byte[], int, int, byte[])
     * @see #PBES2ParameterSpec(byte[], int, byte[])
     *
     * @return the initialization vector (IV).
     */
    public byte[] getIV() {
        return (iv != null ? ArrayCopy.copyBytes(iv) :
               (cipherAlgorithmParameterSpec instanceof RC2ParameterSpec)
               ? ((RC2ParameterSpec)cipherAlgorithmParameterSpec).getIV() :
               (cipherAlgorithmParameterSpec instanceof IvParameterSpec)
               ? ((IvParameterSpec)cipherAlgorithmParameterSpec).getIV() : null);
    }

    /**
     * Returns the length of the key value used to initialize the PBES2 algorithm. 
     *
     * @see #PBES2ParameterSpec(byte[], int, int, AlgorithmParameterSpec)
     *
     * @return the key length.
     */
    public int getKeyLength() {
        return keyLength;
    }

    public boolean isZeroBasedBugEnabled() {
        return zeroBasedBugEnabled;
    }
    
    public void setZeroBasedBugEnabled(boolean zeroBasedBugEnabled) {
        this.zeroBasedBugEnabled = zeroBasedBugEnabled;
    }
    
    /**
     * Returns the key algorithm.
     *
     * @see #PBES2ParameterSpec(byte[], int, int, AlgorithmParameterSpec, String)
     *
     * @return the key algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }
    
    public AlgorithmParameterSpec getCipherAlgorithmParameterSpec() {
        return cipherAlgorithmParameterSpec;
    }
    
    static boolean readZeroBasedBugProperty() {
        return Boolean.getBoolean(ZERO_BASED_BUG_ENABLED_PROPERTY_NAME);
    }
}
