/*
 * Encrypts and decrypts with a password, taking a name such as PBEWithHmacSHA256AndAES256 and
 * splitting it into an HMAC digest and a cipher whose key and IV sizes come from static tables
 * built once in the static initializer. On init, the salt, iteration count, IV and cipher
 * parameters are gathered from the key and the parameter spec, falling back to defaults or to
 * bytes from the supplied SecureRandom. deriveKey then runs a PKCS#5 v2 style loop of HMAC
 * iterations over the password to produce the cipher key, which goes with the IV or cipher spec to
 * an inner CBC cipher from the same provider. engineGetParameters packs that same state into a
 * PBES2ParameterSpec so the other side can decrypt. The nested final classes each bind one fixed
 * name, while the no-arg constructor takes the thread or global default and may switch algorithm
 * at init time.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Assigns the inherited cipher, cipherName, providerName, salt and iterationCount fields; one
 * instance holds per-init state that every engineInit call rebuilds.
 */
public class PBES2CipherSpi extends PBECipherSpi {

  /**
   * Case-insensitive tables filled by the static initializer: keySizes and ivSizes map every
   * cipher alias to byte lengths, algorithmOids maps every digest or cipher alias to its OID
   * string, and algorithmNames maps an OID back to the canonical name.
   */
  private static CaseInsHashMap keySizes, ivSizes, algorithmOids, algorithmNames;

  /**
   * Maps each alias to its canonical name, for example both "SHA-256" and "SHA256" to "SHA256"; a
   * plain HashMap, so lookups here are case-sensitive, unlike the tables above.
   */
  private static HashMap canonicalNames;
    
  /**
   * Full name last accepted by initAlgorithm; engineGetParameters writes it into the exported
   * spec.
   */
  private String algorithmName;

  /**
   * Digest part of the name, such as "SHA256"; engineInit prefixes it with "Hmac" to get the Mac.
   */
  private String macName;
  /**
   * Replaced on every engineInit and handed to deriveKey, which re-keys it before each HMAC call.
   */
  private Mac mac;
    /**
     * IV size in bytes from ivSizes; used only when a random IV has to be generated.
     */
    private int ivLength;
    /**
     * IV in effect after init, taken from the params or generated, and exported by
     * engineGetParameters.
     */
    private byte[] iv;
    /**
     * Cipher-specific spec from a PBES2ParameterSpec; when set it replaces the IV in cipher.init.
     */
    private AlgorithmParameterSpec cipherParameterSpec;
    
    
    /**
     * Selects zero-based block numbers in deriveKey; comes from a system property unless a
     * PBES2ParameterSpec supplies it.
     */
    private boolean zeroBasedBugEnabled;


    /**
     * Derived key length in bytes: the table value for the cipher, or the length a
     * PBES2ParameterSpec asks for when it is positive.
     */
    private int keyLength;
    


    /**
     * True only for instances made by the no-arg constructor; only then does engineInit pick the
     * algorithm from the key or params names.
     */
    private boolean defaultAlgorithmSet = false;
    /**
     * Name given at construction; engineInit returns to it when neither the key nor the params
     * name a usable algorithm.
     */
    private String defaultAlgorithm;
    
    /**
     * Per-thread override of the default name; when unset or set to null, the global default
     * applies.
     */
    private static final ThreadLocal threadDefaultAlgorithm = new ThreadLocal();
    /**
     * Process-wide default read by the no-arg constructor when the current thread has no override.
     */
    private static String globalDefaultAlgorithm = 
  "PBEWithHmacSHA256AndAES256";
    static {
    // Parallel arrays: row h of hashNames, canonical name first and then aliases, pairs with the
    // OID at index h of hashOids.
    final String[][] hashNames = {
      {"SHA1", "SHA-1"},
      {"SHA224", "SHA-224"},
      {"SHA256", "SHA-256"},
      {"SHA384", "SHA-384"},
      {"SHA512", "SHA-512"}
    }; 

    final String[] hashOids = {
      "1.2.840.113549.2.7",
      "1.2.840.113549.2.8",
      "1.2.840.113549.2.9",
      "1.2.840.113549.2.10",
      "1.2.840.113549.2.11"
    };

    // Each row lists a cipher's canonical name followed by its aliases; row c lines up with index
    // c of cipherOids, keyLength and ivLength, so all four arrays must keep the same length and
    // order.
    final String[][] cipherNames = {
      {"DES"},
      {"TDES", "DESede", "TripleDES", "DES3"},
      {"DESX"},
      {"ARC4", "RC4"},
      {"ARC2", "RC2"},
      {"RC5", "ARC5"},
      {"AES"},
      {"AES128", "AES-128"},
      {"AES192", "AES-192"},
      {"AES256", "AES-256"}
    };
      
    // A null entry leaves that cipher without an OID, so splitAlgorithmNames rejects names that
    // use it. The AES and AES128 rows share one OID, so the later put makes algorithmNames return
    // "AES128" for it.
    final String[] cipherOids = {
      "1.3.14.3.2.7",
      "1.2.840.113549.3.7",
      null,
      null,
      "1.2.840.113549.3.2",
      "1.2.840.113549.3.9",
      "2.16.840.1.101.3.4.1.2",
      "2.16.840.1.101.3.4.1.2",
      "2.16.840.1.101.3.4.1.22",
      "2.16.840.1.101.3.4.1.42"
    };
    
    // Derived key sizes in bytes; engineGetKeySize multiplies by 8, so AES256's 32 becomes 256
    // bits.
    final int[] keyLength = {
      8,
      24,
      24,
      16,
      16,
      16,
      16,
      16,
      24,
      32
    };
    

    // IV sizes in bytes: 8 for the first six rows and 16 for the four AES rows.
    final int[] ivLength = {
      8,
      8,
      8,
      8,
      8,
      8,
      16,
      16,
      16,
      16
    };


    keySizes = new CaseInsHashMap();
    ivSizes = new CaseInsHashMap();
    algorithmOids = new CaseInsHashMap();
    algorithmNames = new CaseInsHashMap();
    canonicalNames = new HashMap();

    // Every hash alias maps to the canonical name and OID, but only the canonical name is stored
    // as the OID's reverse entry.
    for(int h = 0; h < hashNames.length; h++) {
      // add hash oid to name translation
      algorithmNames.put(hashOids[h], hashNames[h][0]);

      // add all mapping to main names and OIDs
      for(int i = 0; i < hashNames[h].length; i++) {
        canonicalNames.put(hashNames[h][i], hashNames[h][0]);
        algorithmOids.put(hashNames[h][i], hashOids[h]);
      }
    }

    for(int c = 0; c < cipherNames.length; c++) {
      Integer key = new Integer(keyLength[c]);
      Integer iv = new Integer(ivLength[c]);

      // add cipher oid to name translation
      algorithmNames.put(cipherOids[c], cipherNames[c][0]);
    
      // add key/iv length, main name and OID for every alias
      for(int i = 0; i < cipherNames[c].length; i++) {
        String cipherName = cipherNames[c][i];

        // Keys are lowercased by CaseInsHashMap, so "tdes", "DESede" and "DES3" all resolve to 24
        // bytes.
        keySizes.put(cipherName, key);
        ivSizes.put(cipherName, iv);

        // The canonical name maps to itself, so parseAlgorithmName accepts the canonical spelling
        // and each alias, exactly as written.
        canonicalNames.put(cipherNames[c][i], cipherNames[c][0]);
        algorithmOids.put(cipherNames[c][i], cipherOids[c]);
      }
    }
  }

    /**
     * Rejecting null keeps getDefaultAlgorithm from ever returning null; only instances created
     * afterwards by the no-arg constructor see the change.
     */
    public static void setGlobalDefaultAlgorithm(String value) {
        if (value == null) {
            throw new NullPointerException("Cannot give null as algorithm");
        }
        globalDefaultAlgorithm = value;
    }

    public static String getGlobalDefaultAlgorithm() { return globalDefaultAlgorithm; }
    
    /**
     * Null clears the override for this thread; a non-null value stays until reset and applies to
     * every later no-arg construction on the thread.
     */
    public static void setThreadDefaultAlgorithm(String value) {
      threadDefaultAlgorithm.set(value);
    }

    public static String getThreadDefaultAlgorithm() { 
      return (String)threadDefaultAlgorithm.get();
    }

    /**
     * Thread override first, then the global default; read once per no-arg construction.
     */
    static String getDefaultAlgorithm() {        
        String result = getThreadDefaultAlgorithm();
        if (result == null) { result = getGlobalDefaultAlgorithm(); }
        return result;
    }

    
    /**
     * Builds with the default name, then sets defaultAlgorithmSet after the delegated constructor
     * returns, so this instance may later adopt the algorithm named by the key or params.
     */
    public PBES2CipherSpi() throws NoSuchAlgorithmException, 
            NoSuchPaddingException, NoSuchProviderException {
        this(getDefaultAlgorithm());
        defaultAlgorithmSet = true;
    }

    /**
     * Throws InvalidParameterException when the name does not parse to a known digest and cipher;
     * otherwise creates the inner cipher at once, so a provider lacking the cipher fails here
     * rather than at init.
     */
    PBES2CipherSpi(String algName) throws NoSuchAlgorithmException, 
            NoSuchPaddingException, NoSuchProviderException {
        if (!initAlgorithm(algName)) {
            throw new InvalidParameterException(
                "Could not use: " + algName);
        }
        defaultAlgorithm = algName;
        initCipher();
    }

    /**
     * Returns {digestOid, cipherOid}, or null when the name does not parse or either part has no
     * OID; "PBEWithHmacSHA1AndARC4" parses but yields null because ARC4 maps to a null OID.
     */
    static String[] splitAlgorithmNames(String algName) {
    String[] names = parseAlgorithmName(algName);
    if (names != null) {
      // translate names into OIDs
      names[0] = (String)algorithmOids.get(names[0]);
      names[1] = (String)algorithmOids.get(names[1]);

      // if not found, return null
      if (names[0] == null || names[1] == null) {
        names = null;
      }
    }
    return names;
  }

  /**
   * Reverses splitAlgorithmNames by looking up the canonical name for each OID of a two-element
   * array; a slot whose OID is unknown comes back null.
   */
  public static String[] getAlgs(String[] names) {

      return new String[] {
        (String)algorithmNames.get(names[0]),
        (String)algorithmNames.get(names[1])
      };
  }

    /**
     * Reports bits, taking the larger of the current keyLength and the table size, so a spec
     * asking for more key widens the result but a smaller one does not shrink it; before a cipher
     * name is set the superclass answers.
     */
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
      if (cipherName != null) {
        Integer size = (Integer)keySizes.get(cipherName);
        if (size != null) {
          int size2 = keyLength;
          if (size2 < size.intValue()) { size2 = size.intValue(); }
          return size2*8;
        }
        else {
          return keyLength*8;
        }
      }
      else return super.engineGetKeySize(key);
    }
    
    /**
     * Finds the first "withhmac" and the first "and" case-insensitively, then looks up the text
     * after and between them in canonicalNames using the original case. For
     * "PBEWithHmacSHA256AndAES256", ndx1 is 3 and ndx2 is 17, so the cipher is substring(20) =
     * "AES256" and the digest substring(11, 17) = "SHA256". Returns canonical {digest, cipher}, or
     * null if a marker or a lookup is missing.
     */
    static String[] parseAlgorithmName(String algName) {
      String name2 = algName.toLowerCase();

      int ndx1 = name2.indexOf("withhmac");
      int ndx2 = name2.indexOf("and");
      if (ndx1 < 0 || ndx2 < 0) { return null; }

      // A marker at the very end leaves nothing to look up, so such a name is rejected before any
      // substring is taken.
      if ((ndx1 + 8 >= algName.length()) || ndx2 + 3 >= algName.length()) { return null; }
      String cipherName = (String)canonicalNames.get(algName.substring(ndx2 + 3));
      if (cipherName == null) { return null; }
      String digestName = (String)canonicalNames.get(algName.substring(ndx1+8, ndx2));
      if (digestName == null) { 
        return null; 
      } else {
        return new String[] {digestName, cipherName};
      }
    }

    /**
     * On success it overwrites cipherName, macName, providerName, keyLength, ivLength and
     * algorithmName together; on failure it returns false and leaves them all unchanged. It does
     * not rebuild the inner cipher, so callers follow a true result with initCipher.
     */
    boolean initAlgorithm(String algName) {
    String[] digestCipherNames = parseAlgorithmName(algName);
    if (digestCipherNames == null) { return false; }
    String digestName = digestCipherNames[0];
    String cipherName = digestCipherNames[1];
    
        if ((digestName == null) || (cipherName == null)) { 
            return false; 
        }
    Integer kl = (Integer)keySizes.get(cipherName);
    Integer il = (Integer)ivSizes.get(cipherName);
        if (cipherName == null || digestName == null ||
        kl == null || il == null) {
          return false;
        }

        this.cipherName = cipherName;
        this.macName = digestName;
        this.providerName = "Zalmerix";
        this.keyLength = kl.intValue();
    this.ivLength = il.intValue();
        this.algorithmName = algName;

  return true;
    }
    
    /**
     * Builds PBES2 AlgorithmParameters from the provider in providerName, carrying the salt,
     * count, IV or cipher spec, name and block-numbering flag of the last init; any exception
     * surfaces as IllegalArgumentException.
     */
    protected AlgorithmParameters engineGetParameters() {
        try {
     
      AlgorithmParameters ap = 
        AlgorithmParameters.getInstance(
        "PBES2", providerName);
      PBES2ParameterSpec spec;
      AlgorithmParameterSpec ps = cipherParameterSpec;
      // RC2 and RC5 parameters are encoded in their own structures, which the IV alone cannot fill;
      // without a spec the inner RC2 uses the whole key and the inner RC5 runs RC5-32/12
      if (ps == null && cipherName.equals("ARC2")) { ps = new RC2ParameterSpec(keyLength * 8, iv); }
      if (ps == null && cipherName.equals("RC5")) { ps = new RC5ParameterSpec(16, 12, 32, iv); }
      // A cipher spec, given or built above, takes precedence; the bare IV is stored only when
      // there is none.
      if (ps != null) {
          spec = new PBES2ParameterSpec(salt, iterationCount, ps, algorithmName, zeroBasedBugEnabled);
      }  else {
          spec = new PBES2ParameterSpec(salt, iterationCount, iv, 
                                        algorithmName, zeroBasedBugEnabled);
      }
      ap.init(spec);
      return ap;
        }
        catch(Exception ex) { throw new IllegalArgumentException(ex.getMessage()); }
    }
    


    /**
     * Asks the same provider for CBC mode with PKCS5 padding under the canonical name, such as
     * "AES256/CBC/PKCS5Padding"; rerun after each successful initAlgorithm so the inner cipher
     * matches the chosen name.
     */
    protected void initCipher() throws NoSuchAlgorithmException, 
  NoSuchPaddingException,
                                       NoSuchProviderException {

      cipher = Cipher.getInstance(cipherName + "/CBC/PKCS5Padding", providerName);
    }




    



    /**
     * translates the AlgorithmParameters into PBES2ParameterSpec
     */
    protected void engineInit(int opmode, Key key, 
            AlgorithmParameters params,SecureRandom random) 
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The spec class is resolved on first use and cached in pbes2ParameterSpecClass; null
        // params pass through as null, so the salt and IV may come from the key or from random.
        try {
            engineInit(opmode, key, params == null ? null :
                 (AlgorithmParameterSpec)params.getParameterSpec(
                   pbes2ParameterSpecClass == null ? 
                   (pbes2ParameterSpecClass = loadClass("com.zalmerix.ecc.spec.PBES2ParameterSpec")) : 
                   pbes2ParameterSpecClass
                 ),
                 random);
        }
        catch(InvalidParameterSpecException ex) { throw new InvalidAlgorithmParameterException(ex.getMessage()); }
    }

    /**
     * Produces dkLen bytes in blocks of hLen: each block starts as HMAC(password, salt followed by
     * a 4-byte big-endian block number), then HMAC is applied to its own output until
     * iterationCount outputs exist, and all of them are XORed together.
     */
    static byte[] deriveKey(byte[] password,
          byte[] salt, int iterationCount, int dkLen, Mac mac, 
          boolean zeroBasedBugEnabled)
            throws InvalidKeyException, 
            InvalidAlgorithmParameterException {

        int hLen = mac.getMacLength();

        // Wraps the raw password bytes as the HMAC key; SecretKeySpec throws
        // IllegalArgumentException for an empty array.
        SecretKey key = new SecretKeySpec(password, "notChecked");

        // With SHA-1 (hLen 20) and a 24-byte TDES key, l is 2 and r is 4: the first block gives 20
        // bytes and the second only its first 4. When dkLen is a multiple of hLen, r is 0 and the
        // last block adds no bytes.
        int l = dkLen / hLen + 1;
        int r = dkLen - (l - 1) * hLen;

        byte[] uiBlock;
        // Holds the salt followed by the block number; reused across blocks because each pass
        // rewrites all of it.
        byte[] vBlock = new byte[salt.length + 4];
        
        byte[] dkBlock = new byte[dkLen];
        byte[] ti;

        int blockOffset;

        for (int i = 0; i < l; ++i) {
            // Fresh zeroed accumulator per block, since xor writes into its first argument.
            uiBlock = new byte[hLen];

            // vBlock = SALT
            
            int blocknum = i + (zeroBasedBugEnabled ? 0 : 1);	// PKCS#5 v2 numbers blocks from 1,
            																		// zero-based when enabled

            System.arraycopy(salt, 0, vBlock, 0, salt.length);
            int vPosition = salt.length;

            // Block number in the last four bytes, big-endian: block 1 appends 00 00 00 01.
            vBlock[vPosition++] = (byte)(blocknum >>> 24);
            vBlock[vPosition++] = (byte)(blocknum >>> 16);
            vBlock[vPosition++] = (byte)(blocknum >>> 8);
            vBlock[vPosition] = (byte)blocknum;

            // The first HMAC input is salt plus counter; each later input is the previous HMAC
            // output.
            ti = vBlock;

            // With a count of 1000 each block costs 1000 HMAC calls; with 0 the block would stay
            // all zero, which engineInit prevents by never passing less than 1.
            for (int j = 0; j < iterationCount; ++j) {
                ti = hmac(key, ti, mac); // get T[i][j]
                uiBlock = xor(uiBlock, ti);   // uiBlock contains T[i][1..j]
            }

            blockOffset = i * hLen;

            // Full blocks are copied whole; the last block contributes only r bytes.
            if (i < l - 1) {
                System.arraycopy(uiBlock, 0, dkBlock, blockOffset, hLen);
            } else {
                System.arraycopy(uiBlock, 0, dkBlock, blockOffset, r);
            }
        }

        return dkBlock;
    }


    /**
     * @param opmode required
     * @param key required, must be PBEKey or other SecretKey
     * @param params optional, must be PBEParameterSpec or PBES2ParameterSpec
     * @param random required if neither key nor params give the salt or the IV, otherwise can be null
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)       
            throws InvalidAlgorithmParameterException, InvalidKeyException
    {        
        if (key == null) {
          throw new InvalidKeyException("Key cannot be null");
        }
        
        if (params != null && !(params instanceof PBEParameterSpec)) {
          throw new InvalidAlgorithmParameterException(
            "Params not PBEParameterSpec or PBES2ParameterSpec: " + params.getClass());
        }

        PBEParameterSpec  pbeParams = (PBEParameterSpec)params;
        // Non-null only for a PBES2ParameterSpec, the sole source of IV, cipher spec, key length
        // and the block-numbering flag.
        PBES2ParameterSpec wsParams = (params instanceof PBES2ParameterSpec ? 
                                        (PBES2ParameterSpec)params : null);

        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("SecretKeyRequired, PBEKey preferred");
        }     

        // For no-arg instances, the key's algorithm name wins, then the spec's name, then the
        // constructed default; the inner cipher is recreated each time and provider errors become
        // InvalidParameterException.
        if(defaultAlgorithmSet) {
            String keyName =  key.getAlgorithm();
            String paramName = wsParams != null ? wsParams.getAlgorithm() : null;
            try {
          if(keyName != null && initAlgorithm(keyName)) {
            initCipher();
          } else if(paramName != null && initAlgorithm(paramName)) {
            initCipher();
          } else {
            initAlgorithm(defaultAlgorithm);
            initCipher();
          }
            }
            catch(Exception ex) { throw new InvalidParameterException(ex.getMessage()); }
        }
        
        SecretKey secKey = (SecretKey)key;
        PBEKey pbeKey = (key instanceof PBEKey ? (PBEKey)key : null);          
        // Password bytes as the key encodes them; deriveKey uses them directly as the HMAC key.
        byte[]  mPwd = secKey.getEncoded();


        // Cleared first so a salt from an earlier init never carries over; the PBEKey's salt is
        // preferred over the params.
        this.salt = null;
        if(pbeKey != null) { this.salt = pbeKey.getSalt(); }
        if(salt == null && pbeParams != null) { this.salt = pbeParams.getSalt(); }

        // Count prefers a positive PBEKey value, then a positive params value, and otherwise falls
        // back to 1000.
        this.iterationCount = 0;
        if(pbeKey != null) { this.iterationCount = pbeKey.getIterationCount(); }
        if(iterationCount <= 0 && pbeParams != null) { this.iterationCount = pbeParams.getIterationCount(); }
        if(iterationCount <= 0) { this.iterationCount = 1000; }

        this.iv = null;
        // IV prefers the PBES2 spec, then an IvParameterSpec nested in a plain PBEParameterSpec.
        if(wsParams != null) { this.iv = wsParams.getIV(); }
        if(iv == null && pbeParams != null && pbeParams.getParameterSpec() instanceof IvParameterSpec) {
          this.iv = ((IvParameterSpec)pbeParams.getParameterSpec()).getIV();
        }

        this.cipherParameterSpec = null;
        if(wsParams != null) { this.cipherParameterSpec = wsParams.getCipherAlgorithmParameterSpec(); }

        // The system property gives the default, and a PBES2ParameterSpec overrides it either way.
        zeroBasedBugEnabled = Boolean.getBoolean("com.zalmerix.ecc.spec.pbes2.zeroBasedBugEnabled");
        if(wsParams != null) { zeroBasedBugEnabled = ((PBES2ParameterSpec)wsParams).isZeroBasedBugEnabled(); }
        
        // salt and count are required for decryption and unwrapping
        if(salt == null || salt.length == 0 || iterationCount <= 0) { 
          // Decryption cannot invent a salt, so it fails here, while encryption and wrapping go on
          // to random generation.
          if(opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE) { 
            throw new InvalidParameterException("Missing salt or count"); 
          }          
        }

        // Only a null salt is generated, as 8 random bytes; an empty array given for encryption is
        // used as is.
        if(salt == null) {
          if(random == null) { throw new InvalidParameterException("Random required when no explicit salt given"); }
          salt = new byte[DEFAULT_SALT_SIZE];
          random.nextBytes(salt);
        }

        // A cipher spec counts as having an IV, so no random IV is made in that case.
        if(iv == null && cipherParameterSpec == null) {
          // ARC4 is a stream cipher and takes no IV
          if((opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE) && !cipherName.equals("ARC4")) {
            throw new InvalidParameterException("Missing IV");
          }
          if(random == null) { throw new InvalidParameterException("Random required when no explicit IV given"); }
          // Sized from the table, e.g. 16 bytes for AES256; ARC4 decryption without an IV still
          // needs random here.
          iv = new byte[ivLength];
          random.nextBytes(iv);
        }
          
        // create the HMAC
        try {            
          // "Hmac" plus the canonical digest, such as "HmacSHA256", from the same provider as the
          // cipher.
          mac = Mac.getInstance("Hmac" + macName, providerName);
        }
        catch(Exception ex) { throw new InvalidParameterException("Could not create required Mac"); }

        // Reset to the table size before the override so a length from an earlier spec does not
        // persist.
        keyLength = ((Integer)keySizes.get(cipherName)).intValue();
        if(wsParams != null && wsParams.getKeyLength() > 0) { keyLength = wsParams.getKeyLength(); }
        byte[] cipherKey = deriveKey(mPwd, salt, iterationCount, keyLength, mac, zeroBasedBugEnabled);

        // Labeled with the canonical cipher name, the same name used to create the inner cipher.
        SecretKeySpec scKey = new SecretKeySpec(cipherKey, cipherName);

        // Without a cipher spec the IV is wrapped in an IvParameterSpec; otherwise the spec alone
        // configures the inner cipher.
        if(cipherParameterSpec == null) {
          IvParameterSpec par = new IvParameterSpec(iv);
          cipher.init(opmode, scKey, par);
        }
        else {
          cipher.init(opmode, scKey, cipherParameterSpec);
        }
    }
    
    /**
     * Re-initializes the shared Mac with the password key before every use, so each result depends
     * only on this input.
     */
    private static byte[] hmac(SecretKey theKey, byte[] inputData, Mac theMac)
        throws InvalidKeyException {

        theMac.init(theKey);
        return theMac.doFinal(inputData);
    }

    /**
     * XORs array2 into array1 in place and returns array1; in deriveKey both are hLen-byte HMAC
     * outputs, so the length check passes.
     */
    private static byte[] xor(byte[] array1, byte[] array2)
            throws InvalidAlgorithmParameterException {

        if (array1.length != array2.length) {
            throw new InvalidAlgorithmParameterException(
                              "byte streams for xor have different length");
        }

        for (int ii = array1.length - 1; ii >= 0; --ii) {
            array1[ii] ^= array2[ii];
        }

        return array1;
    }
    
  /**
   * Turns a missing class into NoClassDefFoundError so callers need not catch a checked exception.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  /**
   * Result of loadClass, filled lazily by engineInit and reused afterwards.
   */
  static Class pbes2ParameterSpecClass;
  /**
   * Bytes of random salt made when neither key nor params give one.
   */
  public static final int DEFAULT_SALT_SIZE = 8;


  // algorithm-specific cipher implementations
  public static final class PBEWithHmacSHA512AndAES256 extends PBES2CipherSpi {
    /**
     * Each nested class fixes one digest and cipher name through the package-private constructor;
     * such instances leave defaultAlgorithmSet false, so engineInit keeps their algorithm.
     */
    public PBEWithHmacSHA512AndAES256() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA512AndAES256");
    }
  }

  public static final class PBEWithHmacSHA512AndAES192 extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndAES192() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA512AndAES192");
    }
  }

  public static final class PBEWithHmacSHA512AndAES128 extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndAES128() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA512AndAES128");
    }
  }

  public static final class PBEWithHmacSHA512AndAES extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndAES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // Plain "AES" uses its own row: a 16-byte key and 16-byte IV, the same sizes as AES128.
      super("PBEWithHmacSHA512AndAES");
    }
  }

  public static final class PBEWithHmacSHA512AndRC5 extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndRC5() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // RC5 uses a 16-byte key and 8-byte IV; without a cipher spec, engineGetParameters exports
      // RC5 parameters built from that IV.
      super("PBEWithHmacSHA512AndRC5");
    }
  }

  public static final class PBEWithHmacSHA512AndARC2 extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndARC2() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // ARC2 derives a 16-byte key; its exported parameters record keyLength times 8, here 128
      // effective bits.
      super("PBEWithHmacSHA512AndARC2");
    }
  }

  public static final class PBEWithHmacSHA512AndARC4 extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndARC4() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // ARC4 has no OID, so splitAlgorithmNames returns null for this name; decryption may proceed
      // without an IV.
      super("PBEWithHmacSHA512AndARC4");
    }
  }

  public static final class PBEWithHmacSHA512AndDESX extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndDESX() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // DESX also has no OID in the tables and uses a 24-byte key with an 8-byte IV.
      super("PBEWithHmacSHA512AndDESX");
    }
  }

  public static final class PBEWithHmacSHA512AndTDES extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndTDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // TDES derives 24 bytes; with SHA-512's 64-byte output, l is 1 and r is 24, so a single HMAC
      // chain covers the key.
      super("PBEWithHmacSHA512AndTDES");
    }
  }

  public static final class PBEWithHmacSHA512AndDES extends PBES2CipherSpi {
    public PBEWithHmacSHA512AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // DES derives 8 bytes, the smallest key in the tables.
      super("PBEWithHmacSHA512AndDES");
    }
  }

  public static final class PBEWithHmacSHA384AndAES256 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndAES256() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // With SHA-384's 48-byte output and 32 key bytes, l is 1 and r is 32, so one block is
      // computed.
      super("PBEWithHmacSHA384AndAES256");
    }
  }

  public static final class PBEWithHmacSHA384AndAES192 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndAES192() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndAES192");
    }
  }

  public static final class PBEWithHmacSHA384AndAES128 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndAES128() throws NoSuchAlgorithmException, NoSuchPaddingException,                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndAES128");
    }
  }

  public static final class PBEWithHmacSHA384AndAES extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndAES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndAES");
    }
  }

  public static final class PBEWithHmacSHA384AndRC5 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndRC5() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndRC5");
    }
  }

  public static final class PBEWithHmacSHA384AndARC2 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndARC2() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndARC2");
    }
  }

  public static final class PBEWithHmacSHA384AndARC4 extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndARC4() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndARC4");
    }
  }

  public static final class PBEWithHmacSHA384AndDESX extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndDESX() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndDESX");
    }
  }

  public static final class PBEWithHmacSHA384AndTDES extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndTDES() throws NoSuchAlgorithmException, NoSuchPaddingException,                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndTDES");
    }
  }

  public static final class PBEWithHmacSHA384AndDES extends PBES2CipherSpi {
    public PBEWithHmacSHA384AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA384AndDES");
    }
  }

  public static final class PBEWithHmacSHA256AndAES256 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndAES256() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // Same name as the initial global default, so a no-arg instance starts with these settings.
      super("PBEWithHmacSHA256AndAES256");
    }
  }


  public static final class PBEWithHmacSHA256AndAES192 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndAES192() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndAES192");
    }
  }

  public static final class PBEWithHmacSHA256AndAES128 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndAES128() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndAES128");
    }
  }

  public static final class PBEWithHmacSHA256AndAES extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndAES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndAES");
    }
  }

  public static final class PBEWithHmacSHA256AndRC5 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndRC5() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndRC5");
    }
  }

  public static final class PBEWithHmacSHA256AndARC2 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndARC2() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndARC2");
    }
  }

  public static final class PBEWithHmacSHA256AndARC4 extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndARC4() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndARC4");
    }
  }

  public static final class PBEWithHmacSHA256AndDESX extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndDESX() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndDESX");
    }
  }

  public static final class PBEWithHmacSHA256AndTDES extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndTDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndTDES");
    }
  }

  public static final class PBEWithHmacSHA256AndDES extends PBES2CipherSpi {
    public PBEWithHmacSHA256AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA256AndDES");
    }
  }

  public static final class PBEWithHmacSHA224AndAES256 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndAES256() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // With SHA-224's 28-byte output and 32 key bytes, l is 2 and r is 4, so two HMAC chains run.
      super("PBEWithHmacSHA224AndAES256");
    }
  }

  public static final class PBEWithHmacSHA224AndAES192 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndAES192() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndAES192");
    }
  }

  public static final class PBEWithHmacSHA224AndAES128 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndAES128() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndAES128");
    }
  }

  public static final class PBEWithHmacSHA224AndAES extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndAES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndAES");
    }
  }

  public static final class PBEWithHmacSHA224AndRC5 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndRC5() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndRC5");
    }
  }

  public static final class PBEWithHmacSHA224AndARC2 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndARC2() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndARC2");
    }
  }

  public static final class PBEWithHmacSHA224AndARC4 extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndARC4() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndARC4");
    }
  }

  public static final class PBEWithHmacSHA224AndDESX extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndDESX() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndDESX");
    }
  }

  public static final class PBEWithHmacSHA224AndTDES extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndTDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndTDES");
    }
  }

  public static final class PBEWithHmacSHA224AndDES extends PBES2CipherSpi {
    public PBEWithHmacSHA224AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA224AndDES");
    }
  }

  public static final class PBEWithHmacSHA1AndAES256 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndAES256() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      // SHA-1 gives 20 bytes per block, so 32 key bytes take two blocks: 20 from the first and 12
      // from the second.
      super("PBEWithHmacSHA1AndAES256");
    }
  }

  public static final class PBEWithHmacSHA1AndAES192 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndAES192() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndAES192");
    }
  }

  public static final class PBEWithHmacSHA1AndAES128 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndAES128() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndAES128");
    }
  }

  public static final class PBEWithHmacSHA1AndAES extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndAES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndAES");
    }
  }

  public static final class PBEWithHmacSHA1AndRC5 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndRC5() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndRC5");
    }
  }

  public static final class PBEWithHmacSHA1AndARC2 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndARC2() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndARC2");
    }
  }

  public static final class PBEWithHmacSHA1AndARC4 extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndARC4() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndARC4");
    }
  }

  public static final class PBEWithHmacSHA1AndDESX extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndDESX() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndDESX");
    }
  }

  public static final class PBEWithHmacSHA1AndTDES extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndTDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                        NoSuchProviderException {
      super("PBEWithHmacSHA1AndTDES");
    }
  }

  public static final class PBEWithHmacSHA1AndDES extends PBES2CipherSpi {
    public PBEWithHmacSHA1AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException,
                                          NoSuchProviderException {
      // SHA-1 with DES: dkLen 8 is below hLen 20, so l is 1 and the first 8 bytes of one block
      // form the key.
      super("PBEWithHmacSHA1AndDES");
    }
  }

  /**
   * Lowercases keys on put and on get(String); a get whose argument has static type Object reaches
   * HashMap.get without lowercasing.
   */
  private static final class CaseInsHashMap extends HashMap {

    private CaseInsHashMap() { super(); }
    /**
     * String.valueOf turns a null key into the text "null", so every null OID lands in one shared
     * entry.
     */
    public Object put(Object key, Object value) {
      return super.put(
        String.valueOf(key).toLowerCase(), value);
    }
    /**
     * A null key throws NullPointerException here, before the map is consulted.
     */
    public Object get(String key) {
      return super.get(key.toLowerCase());
    }
  }
}
