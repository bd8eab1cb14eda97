/*
 * Builds this provider's algorithm table. Each entry maps a JCA engine name such as
 * "Signature.SHA256withECDSA" to the implementation class to load. Entries keyed
 * "Alg.Alias.Type.Name" map other spellings onto a standard name of the same engine type.
 * Construction first reads a version number from a bundled text resource, or uses -1 with a
 * warning if that fails, and passes name, version and info string to Provider. It then fills the
 * table once, inside doPrivileged when the java.version string sorts at or after "1.2". The static
 * instance field keeps the last fully built provider, and getInstance builds one on first use.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.util.DebugPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * The Zalmerix JCE provider.
 * <p>
 * This class puts the names of all the JCE objects that are implemented.
 */
public final class Zalmerix extends Provider implements ZalmerixBase.Implementor {

  /**
   * Fixed serial id. Provider is a Properties subclass and so is Serializable; pinning the id
   * stops it from being computed from the class shape.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Holds the last provider whose constructor ran to the end; it is assigned only after every
   * service entry was put. getInstance hands it out so that package code reuses one filled table
   * instead of repeating the whole registration. It stays null until the first construction
   * completes, and each later construction replaces it.
   */
  private static Zalmerix instance = null;

  /**
   * Works out the numeric version given to the Provider constructor from the start of the
   * version.txt resource, keeping at most major.minor. It is static because it runs inside the
   * super(...) argument list, before the object exists. When the resource is missing, unreadable
   * or not a number, it returns -1, and that value still becomes the provider version, after a
   * warning is printed.
   */
  private static double readVersion() {
    // -1 marks "not determined". The exact comparison at the end works because the fallback is
    // only ever this literal; a file whose text itself parses to -1 would also trigger the
    // warning.
    double ver = -1.;
    // Resolves this class once through classForName and caches it in the shared static field, so
    // later calls skip the lookup. That class's loader then searches for the resource, so the
    // version file must be reachable from the same loader that loaded the provider.
    if (zalmerixClass == null) {
      zalmerixClass = classForName("com.zalmerix.ecc.jcae.Zalmerix");
    }
    // getResourceAsStream returns null rather than throwing when the resource cannot be found,
    // which is why a null check guards the read instead of a catch block.
    InputStream is = zalmerixClass.getClassLoader()
                                  .getResourceAsStream("com/zalmerix/ecc/version.txt");
    if (is != null) {
      try {
        // Only the first ten bytes are looked at, fetched with a single read call, so a longer
        // version string is cut to ten bytes before any dot handling.
        byte[] bytes = new byte[10];
        is.read(bytes);
        // Decoded with the platform default charset; for ASCII digits and dots this yields one
        // char per byte.
        String rawVer = new String(bytes);
        int firstDot = rawVer.indexOf(".");
        // The guard skips the second-dot search when there is no dot at all or the first dot is
        // the last character. Example: "4.1.7" gives firstDot 1 and nextDot 3, so substring(0, 3)
        // keeps "4.1" and the result is 4.1. Text with only one dot is passed on unchanged.
        if ((firstDot != -1) && (firstDot != (rawVer.length() - 1))) {
          int nextDot = rawVer.indexOf(".", (firstDot + 1));
          if (nextDot != -1) // keep only the part before the second dot
          {
            rawVer = rawVer.substring(0, nextDot);
          }
        }
        // Text that is not a valid double, for example "4.1-beta" (it has no second dot, so
        // nothing is cut), throws NumberFormatException here. The catch below turns that into a
        // stack trace and leaves ver at -1.
        ver = (new Double(rawVer)).doubleValue();
      } catch (Throwable t) {
        // Catching Throwable means that no read or parse failure can stop the provider from being
        // constructed; the only trace is the stack dump on standard error.
        t.printStackTrace();
      } finally {
        // Once the stream is open it is closed on every path. A failure to close is ignored,
        // because by then the version has either been parsed or has already fallen back to -1.
        try {
          is.close();
        } catch (IOException ioe) {// do nothing
        }
      }
    }
    // Reached both when the resource was missing and when reading or parsing failed, since both
    // leave the sentinel in place.
    if (ver == -1.) {
      DebugPrinter.printError("WARNING: Could not determine version number");
    }
    return ver;
  }

  /**
   * Order matters here. The version is computed inside the super(...) call, then the service table
   * is filled, and only after every put has returned is the object stored in instance. If
   * registration throws, instance keeps its previous value and the exception leaves the
   * constructor.
   */
  public Zalmerix() {
    // "Zalmerix" is the provider name that lookups by name use, such as
    // Security.getProvider("Zalmerix") or getInstance(algorithm, "Zalmerix"), once the provider
    // has been added to Security; this code itself adds nothing there.
    super("Zalmerix", readVersion(),
          "Zalmerix Provider: For all crypto supported, see documentation");
    // Compares version strings character by character, not numerically. "1.8.0_292" passes because
    // '8' sorts after '2' at index 2. "11.0.2" and "17" pass because, at index 1, '1' and '7' both
    // sort after '.'. "1.1.8" sorts below and takes the direct path.
    if (System.getProperty("java.version").compareTo("1.2") >= 0) {
      // Running the puts inside doPrivileged makes a security manager check the provider-property
      // permissions against this class's own protection domain only. Callers further up the stack
      // that lack those permissions can then still construct the provider, as long as this code
      // holds them.
      AccessController
          .doPrivileged(
            new PrivilegedAction() {
              // Keeps the outer instance in a field of its own, so that run hands it explicitly to
              // the static registerServicesFor bridge.
              private final Zalmerix zalmerix = Zalmerix.this;

              // Returns null because the action works only through side effects on the provider's
              // table; the constructor ignores the value doPrivileged hands back.
              public Object run() {
                registerServicesFor(zalmerix);
                return null;
              }
            });
    } else {
      // Same registration without a privileged frame, used only when the version string sorts
      // before "1.2".
      registerServices();
    }

    // Stored last, so the reference saved here belongs to a provider whose table this constructor
    // has finished filling. Each new construction overwrites the reference saved by the one
    // before.
    instance = this;
  }

  /**
   * Fills the table with two kinds of entries. A "Type.Name" key names the class that the
   * framework instantiates for that algorithm. An "Alg.Alias.Type.Other" key points another
   * spelling at a standard name of the same type, and the target must be registered under that
   * type for the alias to resolve. Provider is a Hashtable, so a repeated key keeps only its last
   * value. Put order does not affect lookups, which happen later by key, and lookups ignore the
   * case of algorithm names.
   */
  private void registerServices() {
    // shas and dashedShas are index-aligned: slot i holds the same digest without and with the
    // hyphen. The three loops below read both arrays at the same i, so the arrays must keep equal
    // length and matching order. Swapping two dashed entries would alias, for example,
    // "SHA-256withECDSA" to the SHA-224 signature.
    String[] shas = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
    // The dashed spellings appear only as alias keys; every standard name and nested class name
    // built in the loops uses the undashed form from shas.
    String[] dashedShas = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
    /* EC */

    // KeyPairGenerator
    put("KeyPairGenerator.ECDSA",
        "com.zalmerix.ecc.jcae.ECKPGenSpi$ECDSAKPGenSpi");
    // ECDSA, ECDH and ECMQV key pair generators are three nested classes of ECKPGenSpi, each with
    // its own standard name. The outer class itself is registered separately, as "ECC".
    put("KeyPairGenerator.ECDH",
        "com.zalmerix.ecc.jcae.ECKPGenSpi$ECDHKPGenSpi");
    put("KeyPairGenerator.ECMQV",
        "com.zalmerix.ecc.jcae.ECKPGenSpi$ECMQVKPGenSpi");

    // KeyPairGenerator.getInstance("EC") follows the alias on the next line to "ECC" and so gets
    // the outer ECKPGenSpi, not one of the three nested variants above.
    put("KeyPairGenerator.ECC", "com.zalmerix.ecc.jcae.ECKPGenSpi");
    put("Alg.Alias.KeyPairGenerator.EC", "ECC");

    // DSA KeyPairGenerator
    put("KeyPairGenerator.DSA", "com.zalmerix.ecc.jcae.DSAKPGenSpi");
    // Both DSA aliases lead to the single "DSA" entry, so a request for "SHA/DSA" or "DSAwithSHA1"
    // yields a DSAKPGenSpi like "DSA" does.
    put("Alg.Alias.KeyPairGenerator.DSAwithSHA1", "DSA");
    put("Alg.Alias.KeyPairGenerator.SHA/DSA", "DSA");

    //DiffieHellman
    put("KeyPairGenerator.DH", "com.zalmerix.ecc.jcae.DHKPGenSpi");
    // For key pair generation "DH" is the standard name and "DiffieHellman" the alias;
    // AlgorithmParameterGenerator further down uses the reverse.
    put("Alg.Alias.KeyPairGenerator.DiffieHellman", "DH");

    //RSA
    put("KeyPairGenerator.RSA", "com.zalmerix.ecc.jcae.RSAKPGenSpi");
    // "RawRSA" key pairs come from the same RSAKPGenSpi as "RSA"; the alias adds no separate
    // generator class.
    put("Alg.Alias.KeyPairGenerator.RawRSA", "RSA");

    //AES
    put("KeyGenerator.AES", "com.zalmerix.ecc.jcae.AESKeyGenSpi");
    // The sized AES generators are distinct classes with their own standard names rather than
    // aliases of "AES". "AES-128" therefore loads AES128KeyGenSpi and never reaches AESKeyGenSpi.
    put("KeyGenerator.AES-128", "com.zalmerix.ecc.jcae.AES128KeyGenSpi");
    put("KeyGenerator.AES-192", "com.zalmerix.ecc.jcae.AES192KeyGenSpi");
    put("KeyGenerator.AES-256", "com.zalmerix.ecc.jcae.AES256KeyGenSpi");

    //DES
    put("KeyGenerator.DES", "com.zalmerix.ecc.jcae.DESKeyGenSpi");
    // DES, DESede and DESX each have their own generator class. The three aliases that follow
    // route TDES, TripleDES and DES3 to DESede only.
    put("KeyGenerator.DESede", "com.zalmerix.ecc.jcae.DESedeKeyGenSpi");
    put("KeyGenerator.DESX", "com.zalmerix.ecc.jcae.DESXKeyGenSpi");

    // Alias
    put("Alg.Alias.KeyGenerator.TDES", "DESede");
    put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
    put("Alg.Alias.KeyGenerator.DES3", "DESede");

    //MAC KeyGenerator
    put("KeyGenerator.HmacMD5", "com.zalmerix.ecc.jcae.HmacMD5KeyGenSpi");
    // One generator class per HMAC digest. The names match the Mac entries registered later, so
    // the same string, for example "HmacSHA256", fetches both a KeyGenerator and a Mac.
    put("KeyGenerator.HmacSHA1", "com.zalmerix.ecc.jcae.HmacSHA1KeyGenSpi");
    put("KeyGenerator.HmacSHA224", "com.zalmerix.ecc.jcae.HmacSHA224KeyGenSpi");
    put("KeyGenerator.HmacSHA256", "com.zalmerix.ecc.jcae.HmacSHA256KeyGenSpi");
    put("KeyGenerator.HmacSHA384", "com.zalmerix.ecc.jcae.HmacSHA384KeyGenSpi");
    put("KeyGenerator.HmacSHA512", "com.zalmerix.ecc.jcae.HmacSHA512KeyGenSpi");

    //RC2
    put("KeyGenerator.RC2", "com.zalmerix.ecc.jcae.RC2KeyGenSpi");

    //RC5
    put("KeyGenerator.RC5", "com.zalmerix.ecc.jcae.RC5KeyGenSpi");

    //RC4
    put("KeyGenerator.RC4", "com.zalmerix.ecc.jcae.RC4KeyGenSpi");

    // KeyFactory
    put("KeyFactory.ECDSA", "com.zalmerix.ecc.jcae.ECKeyFactorySpi");
    // All EC key types share one factory: requests for ECDH, ECMQV or EC go through these aliases
    // to the "ECDSA" entry and so get ECKeyFactorySpi.
    put("Alg.Alias.KeyFactory.ECDH", "ECDSA");
    put("Alg.Alias.KeyFactory.ECMQV", "ECDSA");
    put("Alg.Alias.KeyFactory.EC", "ECDSA");

    //DSA KeyFactory
    put("KeyFactory.DSA", "com.zalmerix.ecc.jcae.DSAKeyFactorySpi");
    // Mirrors the DSA key pair generator aliases, so the same two spellings work for generating
    // and for converting DSA keys.
    put("Alg.Alias.KeyFactory.SHA/DSA", "DSA");
    put("Alg.Alias.KeyFactory.DSAwithSHA1", "DSA");

    //DH KeyFactory
    put("KeyFactory.DH", "com.zalmerix.ecc.jcae.DHKeyFactorySpi");
    // DH keys convert through DHKeyFactorySpi under either spelling, matching the generator's
    // naming.
    put("Alg.Alias.KeyFactory.DiffieHellman", "DH");

    //RSA KeyFactory
    put("KeyFactory.RSA", "com.zalmerix.ecc.jcae.RSAKeyFactorySpi");
    // RawRSA shares the RSA key factory, just as it shares the RSA key pair generator.
    put("Alg.Alias.KeyFactory.RawRSA", "RSA");

    // SecretKeyFactory
    put("SecretKeyFactory.AES", "com.zalmerix.ecc.jcae.AESSecretKeyFactorySpi");
    // Unlike KeyGenerator, the sized AES names are aliases in this type, so all three resolve to
    // the single AESSecretKeyFactorySpi.
    put("Alg.Alias.SecretKeyFactory.AES-128", "AES");
    put("Alg.Alias.SecretKeyFactory.AES-192", "AES");
    put("Alg.Alias.SecretKeyFactory.AES-256", "AES");

    // DES, DESX and DESede secret keys each get their own factory class.
    put("SecretKeyFactory.DES", "com.zalmerix.ecc.jcae.DESSecretKeyFactorySpi");
    put("SecretKeyFactory.DESX",
        "com.zalmerix.ecc.jcae.DESXSecretKeyFactorySpi");
    put("SecretKeyFactory.DESede",
        "com.zalmerix.ecc.jcae.DESedeSecretKeyFactorySpi");

    // In this type only DES3 is an alias for the DESede factory, whereas KeyGenerator,
    // AlgorithmParameters and Cipher also register TDES and TripleDES.
    put("Alg.Alias.SecretKeyFactory.DES3", "DESede");
    // Password-based factories, one class per digest and cipher pair. Cipher entries of the same
    // names appear later, two of them spelled with a lower-case "and", which lookups still match
    // because case is ignored.
    put("SecretKeyFactory.PBEWithMD5AndDES",
        "com.zalmerix.ecc.jcae.PBEWithMD5AndDESSecretKeyFactory");
    put("SecretKeyFactory.PBEWithMD2AndDES",
        "com.zalmerix.ecc.jcae.PBEWithMD2AndDESSecretKeyFactory");
    put("SecretKeyFactory.PBEWithSHA1AndDES",
        "com.zalmerix.ecc.jcae.PBEWithSHA1AndDESSecretKeyFactory");
    put("SecretKeyFactory.PBEWithMD5AndRC2",
        "com.zalmerix.ecc.jcae.PBEWithMD5AndRC2SecretKeyFactory");
    put("SecretKeyFactory.PBEWithMD2AndRC2",
        "com.zalmerix.ecc.jcae.PBEWithMD2AndRC2SecretKeyFactory");
    put("SecretKeyFactory.PBEWithSHA1AndRC2",
        "com.zalmerix.ecc.jcae.PBEWithSHA1AndRC2SecretKeyFactory");
    // The generic "PBE" factory is its own class, separate from the six digest-specific factories
    // above.
    put("SecretKeyFactory.PBE", "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi");

    //mac based
    put("SecretKeyFactory.PBEWithHmacSHA1",
        "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithHmacSHA1");
    // The nested PBESecretKeyFactorySpi classes are keyed by HMAC digest only. The long run of
    // cipher-specific SecretKeyFactory aliases near the end of this method all point at these five
    // entries.
    put("SecretKeyFactory.PBEWithHmacSHA224",
        "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithHmacSHA224");
    put("SecretKeyFactory.PBEWithHmacSHA256",
        "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithHmacSHA256");
    put("SecretKeyFactory.PBEWithHmacSHA384",
        "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithHmacSHA384");
    put("SecretKeyFactory.PBEWithHmacSHA512",
        "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithHmacSHA512");

    // Dashed digest spellings for the five factories above; every target is the undashed standard
    // name.
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224", "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256", "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384", "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512", "PBEWithHmacSHA512");

    // AlgorithmParameters
    put("AlgorithmParameters.ECDSA", "com.zalmerix.ecc.jcae.ECAlgParamsSpi");
    // Four further names reach the ECDSA parameters class, so key-type strings such as
    // "ECPublicKey" can be used to fetch EC parameters.
    put("Alg.Alias.AlgorithmParameters.ECDH", "ECDSA");
    put("Alg.Alias.AlgorithmParameters.ECMQV", "ECDSA");
    put("Alg.Alias.AlgorithmParameters.ECPublicKey", "ECDSA");
    put("Alg.Alias.AlgorithmParameters.ECPrivateKey", "ECDSA");

    // ECIES AlgorithmParameters
    put("AlgorithmParameters.ECIES", "com.zalmerix.ecc.jcae.ECIESParamsSpi");

    // DES AlgorithmParameters
    put("AlgorithmParameters.DES", "com.zalmerix.ecc.jcae.IVParamsSpi");
    // One IVParamsSpi class serves DES, DESX and DESede as three separate standard names; each
    // getInstance call creates its own instance of that class.
    put("AlgorithmParameters.DESX", "com.zalmerix.ecc.jcae.IVParamsSpi");
    put("AlgorithmParameters.DESede", "com.zalmerix.ecc.jcae.IVParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.TDES", "DESede");
    // These aliases repeat the KeyGenerator set, so TDES, TripleDES and DES3 work for DESede
    // parameters too.
    put("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");
    put("Alg.Alias.AlgorithmParameters.DES3", "DESede");

    // AES AlgorithmParameters
    put("AlgorithmParameters.AES", "com.zalmerix.ecc.jcae.AESParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.AES-128", "AES");
    // As with the AES secret key factory, every sized AES name here leads to the one AESParamsSpi.
    put("Alg.Alias.AlgorithmParameters.AES-192", "AES");
    put("Alg.Alias.AlgorithmParameters.AES-256", "AES");

    // CCM* AlgorithmParameters
    put("AlgorithmParameters.CCMSTAR",
        "com.zalmerix.ecc.jcae.CCMSTARParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.CCM", "CCMSTAR");

    // GCM AlgorithmParameters
    put("AlgorithmParameters.GCM", "com.zalmerix.ecc.jcae.GCMParamsSpi");

    // RC2 AlgorithmParameters
    put("AlgorithmParameters.RC2", "com.zalmerix.ecc.jcae.RC2ParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.ARC2", "RC2");

    // DH AlgorithmParameters
    put("AlgorithmParameters.DH", "com.zalmerix.ecc.jcae.DHAlgParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");

    // DSA AlgorithmParameters
    put("AlgorithmParameters.DSA", "com.zalmerix.ecc.jcae.DSAAlgParamsSpi");

    // PBES1 AlgorithmParameters
    put("AlgorithmParameters.PBE", "com.zalmerix.ecc.jcae.PBEParamsSpi");

    //PBES1-- alias
    put("Alg.Alias.AlgorithmParameters.PBES1", "PBE");

    //PBES2
    put("AlgorithmParameters.PBES2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi");

    // Alias
    put("Alg.Alias.AlgorithmParameters.PBEWithMD5andDES", "PBE");
    // The lower-case "and" spellings of the six password-based schemes are all aliases of the one
    // "PBE" entry, so each of them yields PBEParamsSpi; "PBES1" is another alias of the same
    // entry.
    put("Alg.Alias.AlgorithmParameters.PBEWithMD2andDES", "PBE");
    put("Alg.Alias.AlgorithmParameters.PBEWithSHA1andDES", "PBE");
    put("Alg.Alias.AlgorithmParameters.PBEWithMD5andRC2", "PBE");
    put("Alg.Alias.AlgorithmParameters.PBEWithMD2andRC2", "PBE");
    put("Alg.Alias.AlgorithmParameters.PBEWithSHA1andRC2", "PBE");

    // MD5 AlgorithmParameters
    put("AlgorithmParameters.MD5",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    // SHA-1 AlgorithmParameters
    put("AlgorithmParameters.SHA-1",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    //alias
    put("Alg.Alias.AlgorithmParameters.SHA1", "SHA-1");
    // "SHA1" and "SHA" reach the SHA-1 parameters. All six digest names in this block, MD5 through
    // SHA-512, map to the same MessageDigestAsCipherParams class and match the digest names
    // registered under Cipher later.
    put("Alg.Alias.AlgorithmParameters.SHA", "SHA-1");

    // SHA-224 AlgorithmParameters
    put("AlgorithmParameters.SHA-224",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    //alias
    put("Alg.Alias.AlgorithmParameters.SHA224", "SHA-224");

    // SHA-256 AlgorithmParameters
    put("AlgorithmParameters.SHA-256",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    //alias
    put("Alg.Alias.AlgorithmParameters.SHA256", "SHA-256");

    // SHA-384 AlgorithmParameters
    put("AlgorithmParameters.SHA-384",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    //alias
    put("Alg.Alias.AlgorithmParameters.SHA384", "SHA-384");

    // SHA-512 AlgorithmParameters
    put("AlgorithmParameters.SHA-512",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherParams");

    //alias
    put("Alg.Alias.AlgorithmParameters.SHA512", "SHA-512");

    // AlgorithmParameterGenerator
    put("AlgorithmParameterGenerator.ECDSA",
        "com.zalmerix.ecc.jcae.ECAlgGenSpi");
    // AlgorithmParameterGenerator takes the same four EC aliases as AlgorithmParameters, so one EC
    // name can fetch both the parameters and their generator.
    put("Alg.Alias.AlgorithmParameterGenerator.ECDH", "ECDSA");
    put("Alg.Alias.AlgorithmParameterGenerator.ECMQV", "ECDSA");
    put("Alg.Alias.AlgorithmParameterGenerator.ECPublicKey", "ECDSA");
    put("Alg.Alias.AlgorithmParameterGenerator.ECPrivateKey", "ECDSA");
    // Here "DiffieHellman" is the standard name and "DH" the alias, the reverse of the
    // KeyPairGenerator, KeyFactory, AlgorithmParameters and KeyAgreement entries; either spelling
    // resolves in each type.
    put("AlgorithmParameterGenerator.DiffieHellman",
        "com.zalmerix.ecc.jcae.DHAlgGenSpi");
    put("Alg.Alias.AlgorithmParameterGenerator.DH", "DiffieHellman");
    // DSA has a parameter generator but no alias in this type.
    put("AlgorithmParameterGenerator.DSA",
        "com.zalmerix.ecc.jcae.DSAAlgGenSpi");

    // Signature
    put("Signature.ECDSA", "com.zalmerix.ecc.jcae.ECDSASignatureSpi");
    // RawECDSA is its own class. The four aliases below send the no-hash and SHA-1 raw spellings
    // to it, while plain "ECDSA" stays with ECDSASignatureSpi.
    put("Signature.RawECDSA", "com.zalmerix.ecc.jcae.RawECDSASignatureSpi");
    put("Alg.Alias.Signature.ECDSANoHash", "RawECDSA");
    put("Alg.Alias.Signature.NONEwithECDSA", "RawECDSA");
    put("Alg.Alias.Signature.SHA1withRawECDSA", "RawECDSA");
    put("Alg.Alias.Signature.SHA1withECDSANoHash", "RawECDSA");

    // Registers one ECDSA signature per digest plus its dashed alias. For i = 2, key
    // "Signature.SHA256withECDSA" maps to the nested class ECDSASignatureSpi$ECDSAWithSHA256, and
    // "Alg.Alias.Signature.SHA-256withECDSA" maps to "SHA256withECDSA". The class name is built by
    // concatenation, so each shas entry must match a nested class name exactly.
    for (int i = 0; i < shas.length; i++) {
      String sha = shas[i];
      String dsha = dashedShas[i];
      put("Signature." + sha + "withECDSA",
          "com.zalmerix.ecc.jcae.ECDSASignatureSpi$ECDSAWith" + sha);
      put("Alg.Alias.Signature." + dsha + "withECDSA", sha + "withECDSA");
    }

    // DSA Signature
    put("Signature.DSA", "com.zalmerix.ecc.jcae.DSASignatureSpi");

    // Same pattern for DSA, with a different nested-class naming scheme. For i = 0,
    // "Signature.SHA1withDSA" maps to DSASignatureSpi$SHA1withDSA, and "SHA-1withDSA" is its
    // alias.
    for (int i = 0; i < shas.length; i++) {
      String sha = shas[i];
      String dsha = dashedShas[i];
      put("Signature." + sha + "withDSA",
          "com.zalmerix.ecc.jcae.DSASignatureSpi$" + sha + "withDSA");
      put("Alg.Alias.Signature." + dsha + "withDSA", sha + "withDSA");
    }

    // OID aliases for ECDSA signatures
    put("Alg.Alias.Signature.OID.1.2.840.10045.4.1", "SHA1withECDSA");
    // This OID alias and its neighbours target names that the ECDSA loop above builds from shas.
    // The "OID." prefix lets a caller ask for a signature by its dotted object identifier, and
    // renaming a loop entry would leave the matching alias without a target.
    put("Alg.Alias.Signature.OID.1.2.840.10045.4.3.1", "SHA224withECDSA");
    put("Alg.Alias.Signature.OID.1.2.840.10045.4.3.2", "SHA256withECDSA");
    put("Alg.Alias.Signature.OID.1.2.840.10045.4.3.3", "SHA384withECDSA");
    put("Alg.Alias.Signature.OID.1.2.840.10045.4.3.4", "SHA512withECDSA");

    // RawDSA mirrors RawECDSA: a separate class, reached directly or through DSANoHash and
    // SHA1withDSANoHash.
    put("Signature.RawDSA", "com.zalmerix.ecc.jcae.RawDSASignatureSpi");
    put("Alg.Alias.Signature.DSANoHash", "RawDSA");
    put("Alg.Alias.Signature.SHA1withDSANoHash", "RawDSA");

    // DSA aliases
    put("Alg.Alias.Signature.SHA1withDSA-OIW", "DSA");
    // Plain "DSA" keeps DSASignatureSpi, and these aliases also lead there. "SHA1withDSA" is a
    // separate loop entry with its own nested class, so the two SHA-1 spellings instantiate
    // different classes.
    put("Alg.Alias.Signature.DSAwithSHA1", "DSA");
    put("Alg.Alias.Signature.SHA/DSA", "DSA");
    put("Alg.Alias.Signature.DSA-OIW", "DSA");

    // RSA
    put("Signature.RSA", "com.zalmerix.ecc.jcae.RSASignSHA1Spi");
    // The standard name "RSA" loads the SHA-1 class RSASignSHA1Spi, and seven aliases, SHA1withRSA
    // among them, route to it.
    put("Alg.Alias.Signature.SHA1withRSA", "RSA");
    put("Alg.Alias.Signature.SHA1withRSA-OIW", "RSA");
    put("Alg.Alias.Signature.RSA-OIW", "RSA");
    put("Alg.Alias.Signature.RSAwithSHA1", "RSA");
    put("Alg.Alias.Signature.SHA/RSA", "RSA");
    put("Alg.Alias.Signature.SHA1/RSA", "RSA");
    put("Alg.Alias.Signature.SHA-1/RSA", "RSA");

    // SHA1/RSA signature
    put("Signature.SHA1WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignSHA1NoHashSpi");
    // Each NoHash variant has its own class. The alias suffix is written "RSANOHASH" while the
    // standard name says "RSANoHash", which still matches because lookups ignore case.
    put("Alg.Alias.Signature.SHA-1/RSANOHASH", "SHA1WithRSANoHash");
    put("Alg.Alias.Signature.SHA1/RSANOHASH", "SHA1WithRSANoHash");
    put("Alg.Alias.Signature.SHA/RSANOHASH", "SHA1WithRSANoHash");

    // MD5/RSA
    put("Signature.MD5withRSA", "com.zalmerix.ecc.jcae.RSASignMD5Spi");
    // MD5 follows the pattern that MD2 repeats below: "MD5withRSA" is standard, the slash and
    // reversed spellings are aliases, and the NoHash form is a separate class.
    put("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");
    put("Alg.Alias.Signature.RSAwithMD5", "MD5withRSA");
    put("Signature.MD5WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignMD5NoHashSpi");
    put("Alg.Alias.Signature.MD5/RSANOHASH", "MD5WithRSANoHash");

    // MD2/RSA
    put("Signature.MD2withRSA", "com.zalmerix.ecc.jcae.RSASignMD2Spi");
    // MD2 repeats the MD5 layout with its own hashing and NoHash classes.
    put("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");
    put("Alg.Alias.Signature.RSAwithMD2", "MD2withRSA");
    put("Signature.MD2WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignMD2NoHashSpi");
    put("Alg.Alias.Signature.MD2/RSANOHASH", "MD2WithRSANoHash");

    // RawRSA, MD5/RawRSA, MD2/RawRSA
    put("Signature.RawRSA", "com.zalmerix.ecc.jcae.RawRSASignSHA1Spi");
    // "RawRSA" is the SHA-1 raw variant with four aliases. The MD5 and MD2 raw variants are
    // separate standard names, RawRSAwithMD5 and RawRSAwithMD2, each with one slash alias.
    put("Alg.Alias.Signature.RawRSAwithSHA1", "RawRSA");
    put("Alg.Alias.Signature.SHA/RawRSA", "RawRSA");
    put("Alg.Alias.Signature.SHA1/RawRSA", "RawRSA");
    put("Alg.Alias.Signature.SHA-1/RawRSA", "RawRSA");
    put("Signature.RawRSAwithMD5", "com.zalmerix.ecc.jcae.RawRSASignMD5Spi");
    put("Alg.Alias.Signature.MD5/RawRSA", "RawRSAwithMD5");
    put("Signature.RawRSAwithMD2", "com.zalmerix.ecc.jcae.RawRSASignMD2Spi");
    put("Alg.Alias.Signature.MD2/RawRSA", "RawRSAwithMD2");

    // SHA2 PKCS1-V1.5 sig
    put("Signature.SHA224/RSA", "com.zalmerix.ecc.jcae.RSASignSHA224Spi");
    // For the SHA-2 digests the slash form, for example "SHA224/RSA", is the standard name and
    // "SHA224withRSA" an alias. This differs from SHA-1, where the standard name is plain "RSA".
    put("Alg.Alias.Signature.SHA-224/RSA", "SHA224/RSA");
    put("Alg.Alias.Signature.RSAwithSHA224", "SHA224/RSA");
    put("Alg.Alias.Signature.SHA224withRSA", "SHA224/RSA");
    put("Signature.SHA224WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignSHA224NoHashSpi");
    put("Alg.Alias.Signature.SHA-224/RSANOHASH", "SHA224WithRSANoHash");
    put("Alg.Alias.Signature.SHA224/RSANOHASH", "SHA224WithRSANoHash");

    // SHA-256 uses the same four-name layout as SHA-224: a hashing class reached under four names
    // and a NoHash class reached under three.
    put("Signature.SHA256/RSA", "com.zalmerix.ecc.jcae.RSASignSHA256Spi");
    put("Alg.Alias.Signature.SHA-256/RSA", "SHA256/RSA");
    put("Alg.Alias.Signature.RSAwithSHA256", "SHA256/RSA");
    put("Alg.Alias.Signature.SHA256withRSA", "SHA256/RSA");
    put("Signature.SHA256WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignSHA256NoHashSpi");
    put("Alg.Alias.Signature.SHA-256/RSANOHASH", "SHA256WithRSANoHash");
    put("Alg.Alias.Signature.SHA256/RSANOHASH", "SHA256WithRSANoHash");

    put("Signature.SHA384/RSA", "com.zalmerix.ecc.jcae.RSASignSHA384Spi");
    put("Alg.Alias.Signature.SHA-384/RSA", "SHA384/RSA");
    put("Alg.Alias.Signature.RSAwithSHA384", "SHA384/RSA");
    put("Alg.Alias.Signature.SHA384withRSA", "SHA384/RSA");
    put("Signature.SHA384WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignSHA384NoHashSpi");
    put("Alg.Alias.Signature.SHA-384/RSANOHASH", "SHA384WithRSANoHash");
    put("Alg.Alias.Signature.SHA384/RSANOHASH", "SHA384WithRSANoHash");

    // SHA-512 completes the per-digest RSA series; SHA-384 above follows the identical layout.
    put("Signature.SHA512/RSA", "com.zalmerix.ecc.jcae.RSASignSHA512Spi");
    put("Alg.Alias.Signature.SHA-512/RSA", "SHA512/RSA");
    put("Alg.Alias.Signature.RSAwithSHA512", "SHA512/RSA");
    put("Alg.Alias.Signature.SHA512withRSA", "SHA512/RSA");
    put("Signature.SHA512WithRSANoHash",
        "com.zalmerix.ecc.jcae.RSASignSHA512NoHashSpi");
    put("Alg.Alias.Signature.SHA-512/RSANOHASH", "SHA512WithRSANoHash");
    put("Alg.Alias.Signature.SHA512/RSANOHASH", "SHA512WithRSANoHash");

    // Raw SHA-2 RSA variants use "SHA224/RawRSA" style standard names, each with a dashed alias
    // and a RawRSAwithSHA224 style alias.
    put("Signature.SHA224/RawRSA",
        "com.zalmerix.ecc.jcae.RawRSASignSHA224Spi");
    put("Alg.Alias.Signature.SHA-224/RawRSA", "SHA224/RawRSA");
    put("Alg.Alias.Signature.RawRSAwithSHA224", "SHA224/RawRSA");
    put("Signature.SHA256/RawRSA",
        "com.zalmerix.ecc.jcae.RawRSASignSHA256Spi");
    put("Alg.Alias.Signature.SHA-256/RawRSA", "SHA256/RawRSA");
    put("Alg.Alias.Signature.RawRSAwithSHA256", "SHA256/RawRSA");
    put("Signature.SHA384/RawRSA",
        "com.zalmerix.ecc.jcae.RawRSASignSHA384Spi");
    put("Alg.Alias.Signature.SHA-384/RawRSA", "SHA384/RawRSA");
    put("Alg.Alias.Signature.RawRSAwithSHA384", "SHA384/RawRSA");
    put("Signature.SHA512/RawRSA",
        "com.zalmerix.ecc.jcae.RawRSASignSHA512Spi");
    put("Alg.Alias.Signature.SHA-512/RawRSA", "SHA512/RawRSA");
    put("Alg.Alias.Signature.RawRSAwithSHA512", "SHA512/RawRSA");

    // SHA1withRSAPSS
    put("Signature.SHAwithRSAPSS",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi");
    // SHA-1 PSS is registered as "SHAwithRSAPSS" on the outer RSAPSSSignatureSpi class. The SHA-2
    // PSS variants below are nested classes without aliases.
    put("Alg.Alias.Signature.SHA1withRSAPSS", "SHAwithRSAPSS");
    // SHA-2 withRSAPSS
    put("Signature.SHA224withRSAPSS",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA224");
    put("Signature.SHA256withRSAPSS",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA256");
    put("Signature.SHA384withRSAPSS",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA384");
    put("Signature.SHA512withRSAPSS",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA512");

    // No hash versions
    put("Signature.SHAwithRSAPSSNoHash",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA1No");
    // Only the SHA-1 no-hash PSS variant has an alias; the SHA-2 no-hash variants are reachable by
    // their standard names alone.
    put("Alg.Alias.Signature.SHA1withRSAPSSNoHash", "SHAwithRSAPSSNoHash");
    put("Signature.SHA224withRSAPSSNoHash",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA224No");
    put("Signature.SHA256withRSAPSSNoHash",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA256No");
    put("Signature.SHA384withRSAPSSNoHash",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA384No");
    put("Signature.SHA512withRSAPSSNoHash",
        "com.zalmerix.ecc.jcae.RSAPSSSignatureSpi$SHA512No");

    // DH
    put("KeyAgreement.DH", "com.zalmerix.ecc.jcae.DHKeyAgreementSpi");
    // Diffie-Hellman key agreement answers to both spellings, with "DH" as the standard name.
    put("Alg.Alias.KeyAgreement.DiffieHellman", "DH");

    //ECDH Key Agreement protocol
    put("KeyAgreement.ECDH", "com.zalmerix.ecc.jcae.ECDHSpi$ECDHWithKDFSHA1");
    // Plain "ECDH" loads the SHA-1 KDF nested class, the same class the loop below registers as
    // "ECDHwithKDFSHA1". The CF variants are nested one level further inside those classes.
    put("KeyAgreement.ECDHwithCF",
        "com.zalmerix.ecc.jcae.ECDHSpi$ECDHWithKDFSHA1$CF");
    put("KeyAgreement.ECMQV", "com.zalmerix.ecc.jcae.ECMQVSpi$ECMQVWithKDFSHA1");
    // The raw agreements are top-level classes, separate from the KDF variants.
    put("KeyAgreement.RawECDH", "com.zalmerix.ecc.jcae.RawECDHSpi");
    put("KeyAgreement.RawECDHwithCF",
        "com.zalmerix.ecc.jcae.RawECDHwithCFSpi");
    put("KeyAgreement.RawECMQV", "com.zalmerix.ecc.jcae.RawECMQVSpi");

    // For each digest, registers three agreements and a dashed alias for each. For i = 4:
    // "KeyAgreement.ECDHwithKDFSHA512" maps to ECDHSpi$ECDHWithKDFSHA512,
    // "ECDHwithCFwithKDFSHA512" maps to ECDHSpi$ECDHWithKDFSHA512$CF, "ECMQVwithKDFSHA512" maps to
    // ECMQVSpi$ECMQVWithKDFSHA512, and "SHA-512" spellings of all three alias the undashed names.
    for (int i = 0; i < shas.length; i++) {
      String sha = shas[i];
      String dsha = dashedShas[i];

      put("KeyAgreement.ECDHwithKDF" + sha,
          "com.zalmerix.ecc.jcae.ECDHSpi$ECDHWithKDF" + sha);
      put("Alg.Alias.KeyAgreement.ECDHwithKDF" + dsha, "ECDHwithKDF" + sha);
      put("KeyAgreement.ECDHwithCFwithKDF" + sha,
          "com.zalmerix.ecc.jcae.ECDHSpi$ECDHWithKDF" + sha + "$CF");
      put("Alg.Alias.KeyAgreement.ECDHwithCFwithKDF" + dsha,
          "ECDHwithCFwithKDF" + sha);
      put("KeyAgreement.ECMQVwithKDF" + sha,
          "com.zalmerix.ecc.jcae.ECMQVSpi$ECMQVWithKDF" + sha);
      put("Alg.Alias.KeyAgreement.ECMQVwithKDF" + dsha, "ECMQVwithKDF" + sha);

    }

    // ECIES Cipher
    put("Cipher.ECIES", "com.zalmerix.ecc.jcae.ECIESCipherSpi");

    // AES Cipher
    put("Cipher.AES", "com.zalmerix.ecc.jcae.AESCipherSpi");
    // AES-128, AES-192 and AES-256 are standard names with their own classes, and AES128, AES192
    // and AES256 are their aliases; plain "AES" is yet another class.
    put("Cipher.AES-128", "com.zalmerix.ecc.jcae.AES128CipherSpi");
    put("Alg.Alias.Cipher.AES128", "AES-128");
    put("Cipher.AES-192", "com.zalmerix.ecc.jcae.AES192CipherSpi");
    put("Alg.Alias.Cipher.AES192", "AES-192");
    put("Cipher.AES-256", "com.zalmerix.ecc.jcae.AES256CipherSpi");
    put("Alg.Alias.Cipher.AES256", "AES-256");
    // AESWrap and AESKeyWrap are both standard names on the same classes rather than one aliasing
    // the other, so each key size appears twice with identical targets.
    put("Cipher.AESWrap", "com.zalmerix.ecc.jcae.AESKeyWrapCipherSpi");
    put("Cipher.AESWrap-128", "com.zalmerix.ecc.jcae.AESKeyWrap128CipherSpi");
    put("Cipher.AESWrap-192", "com.zalmerix.ecc.jcae.AESKeyWrap192CipherSpi");
    put("Cipher.AESWrap-256", "com.zalmerix.ecc.jcae.AESKeyWrap256CipherSpi");
    put("Cipher.AESKeyWrap", "com.zalmerix.ecc.jcae.AESKeyWrapCipherSpi");
    put("Cipher.AESKeyWrap-128", "com.zalmerix.ecc.jcae.AESKeyWrap128CipherSpi");
    put("Cipher.AESKeyWrap-192", "com.zalmerix.ecc.jcae.AESKeyWrap192CipherSpi");
    put("Cipher.AESKeyWrap-256", "com.zalmerix.ecc.jcae.AESKeyWrap256CipherSpi");

    // RC4 Cipher
    put("Cipher.RC4", "com.zalmerix.ecc.jcae.ARC4Spi");
    // ARC4, ARC2 and ARC5 are aliases for the RC4, RC2 and RC5 ciphers, which are the standard
    // names in this type.
    put("Alg.Alias.Cipher.ARC4", "RC4");

    // RC2 Cipher
    put("Cipher.RC2", "com.zalmerix.ecc.jcae.ARC2CipherSpi");
    put("Alg.Alias.Cipher.ARC2", "RC2");

    // RC5 Cipher
    put("Cipher.RC5", "com.zalmerix.ecc.jcae.RC5CipherSpi");
    put("Alg.Alias.Cipher.ARC5", "RC5");

    // DES Cipher
    put("Cipher.DES", "com.zalmerix.ecc.jcae.DESCipherSpi");
    // Cipher "DESede" loads TDESCipherSpi, and TDES, TripleDES and DES3 alias it, the same aliases
    // KeyGenerator and AlgorithmParameters register.
    put("Cipher.DESX", "com.zalmerix.ecc.jcae.DESXCipherSpi");
    put("Cipher.DESede", "com.zalmerix.ecc.jcae.TDESCipherSpi");
    put("Alg.Alias.Cipher.TDES", "DESede");
    put("Alg.Alias.Cipher.TripleDES", "DESede");
    put("Alg.Alias.Cipher.DES3", "DESede");

    // RSA Cipher
    put("Cipher.RSA", "com.zalmerix.ecc.jcae.RSACipherSpi");

    // PBES1 Ciphers
    put("Cipher.PBEWithMD5AndDES", "com.zalmerix.ecc.jcae.PBEWithMD5AndDES");
    // Six password-based ciphers, each its own class, named to match the password-based secret key
    // factories. "PBECipher" below is an alias for the MD5 and DES variant only.
    put("Cipher.PBEWithMD2AndDES", "com.zalmerix.ecc.jcae.PBEWithMD2AndDES");
    put("Cipher.PBEWithSHA1andDES", "com.zalmerix.ecc.jcae.PBEWithSHA1AndDES");
    put("Cipher.PBEWithMD5AndRC2", "com.zalmerix.ecc.jcae.PBEWithMD5AndRC2");
    put("Cipher.PBEWithMD2AndRC2", "com.zalmerix.ecc.jcae.PBEWithMD2AndRC2");
    put("Cipher.PBEWithSHA1andRC2", "com.zalmerix.ecc.jcae.PBEWithSHA1AndRC2");

    // PBECipher is an alias for PBEWithMD5AndDES
    put("Alg.Alias.Cipher.PBECipher", "PBEWithMD5AndDES");

    //PBES2
    put("Cipher.PBES2", "com.zalmerix.ecc.jcae.PBES2CipherSpi");

    // MD5 Cipher
    put("Cipher.MD5", "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$MD5");

    // SHA-1 Cipher
    put("Cipher.SHA-1", "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$SHA1");

    // Aliases
    put("Alg.Alias.Cipher.SHA1", "SHA-1");
    // Digest names are registered under Cipher as nested classes of MessageDigestAsCipherSpi, and
    // the AlgorithmParameters entries above use matching names. "SHA-1" is the standard name here,
    // with SHA1 and SHA as aliases.
    put("Alg.Alias.Cipher.SHA", "SHA-1");

    // SHA-224 Cipher
    put("Cipher.SHA-224",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$SHA224");

    // Aliases
    put("Alg.Alias.Cipher.SHA224", "SHA-224");

    // SHA-256 Cipher
    put("Cipher.SHA-256",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$SHA256");

    // Aliases
    put("Alg.Alias.Cipher.SHA256", "SHA-256");

    // SHA-384 Cipher
    put("Cipher.SHA-384",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$SHA384");

    // Aliases
    put("Alg.Alias.Cipher.SHA384", "SHA-384");

    // SHA-512 Cipher
    put("Cipher.SHA-512",
        "com.zalmerix.ecc.jcae.MessageDigestAsCipherSpi$SHA512");

    // Aliases
    put("Alg.Alias.Cipher.SHA512", "SHA-512");

    // SecureRandom
    put("SecureRandom.SHA1PRNG", "com.zalmerix.ecc.jcae.RNGSpi");

    // Aliases
    put("Alg.Alias.SecureRandom.ECCPRESSO", "SHA1PRNG");

    // Each named DRBG here has its own class and no alias; SHA1PRNG above is the only SecureRandom
    // entry that also answers to an alias.
    put("SecureRandom.SHA1DRBG", "com.zalmerix.ecc.jcae.SHA1RNGSpi");
    put("SecureRandom.SHA224DRBG", "com.zalmerix.ecc.jcae.SHA224RNGSpi");
    put("SecureRandom.SHA256DRBG", "com.zalmerix.ecc.jcae.SHA256RNGSpi");
    put("SecureRandom.SHA384DRBG", "com.zalmerix.ecc.jcae.SHA384RNGSpi");
    put("SecureRandom.SHA512DRBG", "com.zalmerix.ecc.jcae.SHA512RNGSpi");
    // The Hmac-prefixed DRBG names follow the same pattern, one class per digest.
    put("SecureRandom.HmacSHA1DRBG", "com.zalmerix.ecc.jcae.HmacSHA1RNGSpi");
    put("SecureRandom.HmacSHA224DRBG",
        "com.zalmerix.ecc.jcae.HmacSHA224RNGSpi");
    put("SecureRandom.HmacSHA256DRBG",
        "com.zalmerix.ecc.jcae.HmacSHA256RNGSpi");
    put("SecureRandom.HmacSHA384DRBG",
        "com.zalmerix.ecc.jcae.HmacSHA384RNGSpi");
    put("SecureRandom.HmacSHA512DRBG",
        "com.zalmerix.ecc.jcae.HmacSHA512RNGSpi");
    // The CTR variants are split by AES key size, one class each.
    put("SecureRandom.CTRAES128DRBG",
        "com.zalmerix.ecc.jcae.CTRAES128RNGSpi");
    put("SecureRandom.CTRAES192DRBG",
        "com.zalmerix.ecc.jcae.CTRAES192RNGSpi");
    put("SecureRandom.CTRAES256DRBG",
        "com.zalmerix.ecc.jcae.CTRAES256RNGSpi");

    // EC DRBG
    put("SecureRandom.ECDRBG-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA256NISTSpi");
    // "ECDRBG-NIST", with no digest, and "ECDRBG-SHA256-NIST" are two standard names on the same
    // nested class, so both produce the same kind of generator.
    put("SecureRandom.ECDRBG-SHA1-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA1NISTSpi");
    put("SecureRandom.ECDRBG-SHA224-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA224NISTSpi");
    put("SecureRandom.ECDRBG-SHA256-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA256NISTSpi");
    put("SecureRandom.ECDRBG-SHA384-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA384NISTSpi");
    put("SecureRandom.ECDRBG-SHA512-NIST",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA512NISTSpi");

    // The Zalmerix-suffixed family mirrors the NIST one with its own nested classes, and again the
    // digest-less name shares the SHA-256 class.
    put("SecureRandom.ECDRBG-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA256ZalmerixSpi");
    put("SecureRandom.ECDRBG-SHA1-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA1ZalmerixSpi");
    put("SecureRandom.ECDRBG-SHA224-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA224ZalmerixSpi");
    put("SecureRandom.ECDRBG-SHA256-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA256ZalmerixSpi");
    put("SecureRandom.ECDRBG-SHA384-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA384ZalmerixSpi");
    put("SecureRandom.ECDRBG-SHA512-Zalmerix",
        "com.zalmerix.ecc.jcae.ECRNGSpi$ECRNGSHA512ZalmerixSpi");

    // MessageDigest
    put("MessageDigest.SHA", "com.zalmerix.ecc.jcae.SHA1Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.SHA-1", "SHA");
    // For MessageDigest, "SHA" is the standard SHA-1 name with SHA-1 and SHA1 as aliases, whereas
    // Cipher and AlgorithmParameters use "SHA-1" as the standard name.
    put("Alg.Alias.MessageDigest.SHA1", "SHA");

    // From SHA-224 upward the dashed spelling is standard and the undashed spelling is the alias.
    put("MessageDigest.SHA-224", "com.zalmerix.ecc.jcae.SHA224Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.SHA224", "SHA-224");

    put("MessageDigest.SHA-256", "com.zalmerix.ecc.jcae.SHA256Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.SHA256", "SHA-256");

    put("MessageDigest.SHA-384", "com.zalmerix.ecc.jcae.SHA384Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.SHA384", "SHA-384");

    put("MessageDigest.SHA-512", "com.zalmerix.ecc.jcae.SHA512Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.SHA512", "SHA-512");

    // MD2, MD5
    put("MessageDigest.MD2", "com.zalmerix.ecc.jcae.MD2Spi");
    // MD2 and MD5 have no aliases; MMO and RIPEMD-160 below each have one.
    put("MessageDigest.MD5", "com.zalmerix.ecc.jcae.MD5Spi");

    // MMO hash
    put("MessageDigest.MMO", "com.zalmerix.ecc.jcae.MMOSpi");

    // Aliases
    put("Alg.Alias.MessageDigest.AES-MMO", "MMO");

    // RIPEMD160 hash
    put("MessageDigest.RIPEMD-160", "com.zalmerix.ecc.jcae.RIPEMD160Spi");

    // Aliases
    put("Alg.Alias.MessageDigest.RIPEMD", "RIPEMD-160");

    // Mac
    put("Mac.HmacMD5", "com.zalmerix.ecc.jcae.HmacMD5Spi");
    // Class names here spell "Sha" in mixed case although the algorithm names say "SHA". Class
    // names are loaded exactly as written, so they must match the real classes character for
    // character.
    put("Mac.HmacSHA1", "com.zalmerix.ecc.jcae.HmacSha1Spi");
    put("Mac.HmacSHA224", "com.zalmerix.ecc.jcae.HmacSha224Spi");
    put("Mac.HmacSHA256", "com.zalmerix.ecc.jcae.HmacSha256Spi");
    put("Mac.HmacSHA384", "com.zalmerix.ecc.jcae.HmacSha384Spi");
    put("Mac.HmacSHA512", "com.zalmerix.ecc.jcae.HmacSha512Spi");

    // AES-XCBC-MAC and AES-XCBC-PRF
    put("Mac.AES-XCBC-MAC-96", "com.zalmerix.ecc.jcae.AES_XCBC_Mac96Spi");
    // "AES-XCBC-PRF-128" is served by the MAC-128 class through the alias below.
    put("Mac.AES-XCBC-MAC-128", "com.zalmerix.ecc.jcae.AES_XCBC_Mac128Spi");

    // Aliases
    put("Alg.Alias.Mac.AES-XCBC-PRF-128", "AES-XCBC-MAC-128");

    //mac based
    put("Mac.PBMacWithHmacSHA1",
        "com.zalmerix.ecc.jcae.PBMacSpi$PBMacWithHmacSHA1");
    // Password-based MAC entries are nested classes of PBMacSpi, one per HMAC digest, with dashed
    // aliases after the group.
    put("Mac.PBMacWithHmacSHA224",
        "com.zalmerix.ecc.jcae.PBMacSpi$PBMacWithHmacSHA224");
    put("Mac.PBMacWithHmacSHA256",
        "com.zalmerix.ecc.jcae.PBMacSpi$PBMacWithHmacSHA256");
    put("Mac.PBMacWithHmacSHA384",
        "com.zalmerix.ecc.jcae.PBMacSpi$PBMacWithHmacSHA384");
    put("Mac.PBMacWithHmacSHA512",
        "com.zalmerix.ecc.jcae.PBMacSpi$PBMacWithHmacSHA512");
    // Dashed spellings for the five password-based MACs above, each pointing at its undashed
    // standard name.
    put("Alg.Alias.Mac.PBMacWithHmacSHA-1", "PBMacWithHmacSHA1");
    put("Alg.Alias.Mac.PBMacWithHmacSHA-224", "PBMacWithHmacSHA224");
    put("Alg.Alias.Mac.PBMacWithHmacSHA-256", "PBMacWithHmacSHA256");
    put("Alg.Alias.Mac.PBMacWithHmacSHA-384", "PBMacWithHmacSHA384");
    put("Alg.Alias.Mac.PBMacWithHmacSHA-512", "PBMacWithHmacSHA512");

    // CMAC
    put("Mac.CMAC", "com.zalmerix.ecc.jcae.CMACSpi");

    // PBES2 ciphers
    put("Cipher.PBEWithHmacSHA1AndDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndDES");
    // The PBES2 ciphers are nested classes of PBES2CipherSpi named by HMAC digest and cipher. Each
    // block adds aliases that swap the digest for its dashed form and the cipher for its other
    // spellings.
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndDES", "PBEWithHmacSHA1AndDES");

    put("Cipher.PBEWithHmacSHA1AndTDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndTDES");
    // For SHA-1 the TDES cipher has eight aliases, including "PBEWithHmacSHA1And3DES", which the
    // TDES blocks for the other digests do not register.
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndDESede", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1And3DES", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndTripleDES",
        "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndDES3", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndTDES", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndDESede", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndTripleDES",
        "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndDES3", "PBEWithHmacSHA1AndTDES");

    put("Cipher.PBEWithHmacSHA1AndDESX",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndDESX");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndDESX", "PBEWithHmacSHA1AndDESX");

    put("Cipher.PBEWithHmacSHA1AndARC4",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndARC4");
    // Inside these PBES2 names "ARC4" is standard and "RC4" the alias, the reverse of the plain
    // Cipher entries, where "RC4" is standard.
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndRC4", "PBEWithHmacSHA1AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndARC4", "PBEWithHmacSHA1AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndRC4", "PBEWithHmacSHA1AndARC4");

    put("Cipher.PBEWithHmacSHA1AndARC2",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndARC2");
    // Likewise "ARC2" is standard inside PBES2 names, while plain Cipher uses "RC2".
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndRC2", "PBEWithHmacSHA1AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndARC2", "PBEWithHmacSHA1AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndRC2", "PBEWithHmacSHA1AndARC2");

    put("Cipher.PBEWithHmacSHA1AndRC5",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndRC5");
    // For RC5 the plain name stays standard and ARC5 is the alias, matching the plain Cipher
    // entry.
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndARC5", "PBEWithHmacSHA1AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndRC5", "PBEWithHmacSHA1AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndARC5", "PBEWithHmacSHA1AndRC5");

    put("Cipher.PBEWithHmacSHA1AndAES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndAES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES", "PBEWithHmacSHA1AndAES");
    // The AES block has a size-less AES class plus one class per key size. Each sized class also
    // answers to a "-128" style suffix and to the dashed digest.
    put("Cipher.PBEWithHmacSHA1AndAES128",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndAES-128", "PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES128",
        "PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES-128",
        "PBEWithHmacSHA1AndAES128");
    put("Cipher.PBEWithHmacSHA1AndAES192",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndAES-192", "PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES192",
        "PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES-192",
        "PBEWithHmacSHA1AndAES192");
    put("Cipher.PBEWithHmacSHA1AndAES256",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA1AndAES-256", "PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES256",
        "PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-1AndAES-256",
        "PBEWithHmacSHA1AndAES256");

    // The SHA-224 block repeats the SHA-1 layout apart from the And3DES alias.
    put("Cipher.PBEWithHmacSHA224AndDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndDES", "PBEWithHmacSHA224AndDES");

    put("Cipher.PBEWithHmacSHA224AndTDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndDESede",
        "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndTripleDES",
        "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndDES3", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndTDES",
        "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndDESede",
        "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndTripleDES",
        "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndDES3", "PBEWithHmacSHA224AndTDES");

    put("Cipher.PBEWithHmacSHA224AndDESX",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndDESX");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndDESX",
        "PBEWithHmacSHA224AndDESX");

    put("Cipher.PBEWithHmacSHA224AndARC4",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndRC4",
        "PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndARC4",
        "PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndRC4",
        "PBEWithHmacSHA224AndARC4");

    put("Cipher.PBEWithHmacSHA224AndARC2",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndRC2",
        "PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndARC2",
        "PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndRC2",
        "PBEWithHmacSHA224AndARC2");

    put("Cipher.PBEWithHmacSHA224AndRC5",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndARC5", "PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndRC5", "PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndARC5",
        "PBEWithHmacSHA224AndRC5");

    put("Cipher.PBEWithHmacSHA224AndAES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndAES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES", "PBEWithHmacSHA224AndAES");
    put("Cipher.PBEWithHmacSHA224AndAES128",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndAES-128",
        "PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES128",
        "PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES-128",
        "PBEWithHmacSHA224AndAES128");
    put("Cipher.PBEWithHmacSHA224AndAES192",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndAES-192",
        "PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES192",
        "PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES-192",
        "PBEWithHmacSHA224AndAES192");
    put("Cipher.PBEWithHmacSHA224AndAES256",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA224AndAES-256",
        "PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES256",
        "PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-224AndAES-256",
        "PBEWithHmacSHA224AndAES256");

    // The SHA-256 block uses the same layout as SHA-224, with its own nested classes.
    put("Cipher.PBEWithHmacSHA256AndDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndDES", "PBEWithHmacSHA256AndDES");

    put("Cipher.PBEWithHmacSHA256AndTDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndDESede",
        "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndTripleDES",
        "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndDES3", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndTDES",
        "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndDESede",
        "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndTripleDES",
        "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndDES3", "PBEWithHmacSHA256AndTDES");

    put("Cipher.PBEWithHmacSHA256AndDESX",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndDESX");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndDESX",
        "PBEWithHmacSHA256AndDESX");

    put("Cipher.PBEWithHmacSHA256AndARC4",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndRC4",
        "PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndARC4",
        "PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndRC4",
        "PBEWithHmacSHA256AndARC4");

    put("Cipher.PBEWithHmacSHA256AndARC2",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndRC2",
        "PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndARC2",
        "PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndRC2",
        "PBEWithHmacSHA256AndARC2");

    put("Cipher.PBEWithHmacSHA256AndRC5",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndARC5", "PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndRC5", "PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndARC5",
        "PBEWithHmacSHA256AndRC5");

    put("Cipher.PBEWithHmacSHA256AndAES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndAES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES", "PBEWithHmacSHA256AndAES");
    put("Cipher.PBEWithHmacSHA256AndAES128",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndAES-128",
        "PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES128",
        "PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES-128",
        "PBEWithHmacSHA256AndAES128");
    put("Cipher.PBEWithHmacSHA256AndAES192",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndAES-192",
        "PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES192",
        "PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES-192",
        "PBEWithHmacSHA256AndAES192");
    put("Cipher.PBEWithHmacSHA256AndAES256",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA256AndAES-256",
        "PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES256",
        "PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-256AndAES-256",
        "PBEWithHmacSHA256AndAES256");

    // The SHA-384 block uses the same layout again.
    put("Cipher.PBEWithHmacSHA384AndDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndDES", "PBEWithHmacSHA384AndDES");

    put("Cipher.PBEWithHmacSHA384AndTDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndDESede",
        "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndTripleDES",
        "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndDES3", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndTDES",
        "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndDESede",
        "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndTripleDES",
        "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndDES3", "PBEWithHmacSHA384AndTDES");

    put("Cipher.PBEWithHmacSHA384AndDESX",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndDESX");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndDESX",
        "PBEWithHmacSHA384AndDESX");
    put("Cipher.PBEWithHmacSHA384AndARC4",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndRC4",
        "PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndARC4",
        "PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndRC4",
        "PBEWithHmacSHA384AndARC4");

    put("Cipher.PBEWithHmacSHA384AndARC2",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndRC2",
        "PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndARC2",
        "PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndRC2",
        "PBEWithHmacSHA384AndARC2");

    put("Cipher.PBEWithHmacSHA384AndRC5",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndARC5", "PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndRC5", "PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndARC5",
        "PBEWithHmacSHA384AndRC5");

    put("Cipher.PBEWithHmacSHA384AndAES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndAES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES", "PBEWithHmacSHA384AndAES");
    put("Cipher.PBEWithHmacSHA384AndAES128",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndAES-128",
        "PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES128",
        "PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES-128",
        "PBEWithHmacSHA384AndAES128");
    put("Cipher.PBEWithHmacSHA384AndAES192",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndAES-192",
        "PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES192",
        "PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES-192",
        "PBEWithHmacSHA384AndAES192");
    put("Cipher.PBEWithHmacSHA384AndAES256",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA384AndAES-256",
        "PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES256",
        "PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-384AndAES-256",
        "PBEWithHmacSHA384AndAES256");

    // The SHA-512 block completes the set of five digests times eight ciphers.
    put("Cipher.PBEWithHmacSHA512AndDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndDES", "PBEWithHmacSHA512AndDES");

    put("Cipher.PBEWithHmacSHA512AndTDES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndDESede",
        "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndTripleDES",
        "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndDES3", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndTDES",
        "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndDESede",
        "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndTripleDES",
        "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndDES3", "PBEWithHmacSHA512AndTDES");

    put("Cipher.PBEWithHmacSHA512AndDESX",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndDESX");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndDESX",
        "PBEWithHmacSHA512AndDESX");
    put("Cipher.PBEWithHmacSHA512AndARC4",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndRC4",
        "PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndARC4",
        "PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndRC4",
        "PBEWithHmacSHA512AndARC4");

    put("Cipher.PBEWithHmacSHA512AndARC2",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndRC2",
        "PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndARC2",
        "PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndRC2",
        "PBEWithHmacSHA512AndARC2");

    put("Cipher.PBEWithHmacSHA512AndRC5",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndARC5", "PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndRC5", "PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndARC5",
        "PBEWithHmacSHA512AndRC5");

    put("Cipher.PBEWithHmacSHA512AndAES",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndAES");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES", "PBEWithHmacSHA512AndAES");
    put("Cipher.PBEWithHmacSHA512AndAES128",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndAES-128",
        "PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES128",
        "PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES-128",
        "PBEWithHmacSHA512AndAES128");
    put("Cipher.PBEWithHmacSHA512AndAES192",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndAES-192",
        "PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES192",
        "PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES-192",
        "PBEWithHmacSHA512AndAES192");
    put("Cipher.PBEWithHmacSHA512AndAES256",
        "com.zalmerix.ecc.jcae.PBES2CipherSpi$PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA512AndAES-256",
        "PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES256",
        "PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.Cipher.PBEWithHmacSHA-512AndAES-256",
        "PBEWithHmacSHA512AndAES256");

    //pbes2 keyfactories, aliases of the PBEWithHmacSHA* secret key factories
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PBEWithHmacSHA1");
    // Every PBES2 cipher name is also a SecretKeyFactory alias pointing at the digest-only
    // factory. SecretKeyFactory.getInstance("PBEWithHmacSHA1AndAES256") therefore returns the
    // PBEWithHmacSHA1 factory, whatever the cipher part of the name.
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndDES", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndTDES", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndTripleDES",
        "PBEWithHmacSHA1");
    // Unlike the Cipher table, the SHA-1 factory aliases do not include And3DES.
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES3", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndTDES", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndDESede",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndTripleDES",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndDES3", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESX", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndDESX", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC4", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC4", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndARC4", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndRC4", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC2", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndARC2", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndRC2", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC5", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndRC5", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndARC5", "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES128", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES-128", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES128",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES-128",
        "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES192", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES-192", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES192",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES-192",
        "PBEWithHmacSHA1");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES256", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndAES-256", "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES256",
        "PBEWithHmacSHA1");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-1AndAES-256",
        "PBEWithHmacSHA1");

    // The SHA-224 factory aliases list the same cipher spellings, each targeting
    // "PBEWithHmacSHA224".
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndDES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndDES",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndTDES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndDESede",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndTripleDES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndDES3",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndTDES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndDESede",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndTripleDES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndDES3",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndDESX",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndDESX",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndARC4",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndRC4",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndARC4",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndRC4",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndARC2",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndRC2",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndARC2",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndRC2",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndRC5",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndARC5",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndRC5",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndARC5",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES128",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES-128",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES128",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES-128",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES192",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES-192",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES192",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES-192",
        "PBEWithHmacSHA224");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES256",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA224AndAES-256",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES256",
        "PBEWithHmacSHA224");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-224AndAES-256",
        "PBEWithHmacSHA224");

    // The SHA-256 factory aliases list the same cipher spellings, each targeting
    // "PBEWithHmacSHA256".
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndDES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndDES",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndTDES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndDESede",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndTripleDES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndDES3",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndTDES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndDESede",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndTripleDES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndDES3",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndDESX",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndDESX",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndARC4",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndRC4",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndARC4",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndRC4",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndARC2",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndRC2",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndARC2",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndRC2",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndRC5",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndARC5",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndRC5",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndARC5",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES128",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES-128",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES128",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES-128",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES192",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES-192",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES192",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES-192",
        "PBEWithHmacSHA256");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES256",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA256AndAES-256",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES256",
        "PBEWithHmacSHA256");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-256AndAES-256",
        "PBEWithHmacSHA256");

    // The SHA-384 factory aliases list the same cipher spellings, each targeting
    // "PBEWithHmacSHA384".
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndDES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndDES",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndTDES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndDESede",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndTripleDES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndDES3",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndTDES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndDESede",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndTripleDES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndDES3",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndDESX",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndDESX",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndARC4",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndRC4",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndARC4",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndRC4",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndARC2",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndRC2",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndARC2",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndRC2",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndRC5",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndARC5",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndRC5",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndARC5",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES128",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES-128",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES128",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES-128",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES192",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES-192",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES192",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES-192",
        "PBEWithHmacSHA384");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES256",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA384AndAES-256",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES256",
        "PBEWithHmacSHA384");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-384AndAES-256",
        "PBEWithHmacSHA384");

    // The SHA-512 factory aliases list the same cipher spellings, each targeting
    // "PBEWithHmacSHA512".
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndDES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndDES",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndTDES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndDESede",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndTripleDES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndDES3",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndTDES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndDESede",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndTripleDES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndDES3",
            "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndDESX",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndDESX",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndARC4",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndRC4",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndARC4",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndRC4",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndARC2",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndRC2",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndARC2",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndRC2",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndRC5",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndARC5",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndRC5",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndARC5",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES128",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES-128",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES128",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES-128",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES192",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES-192",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES192",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES-192",
        "PBEWithHmacSHA512");

    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES256",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA512AndAES-256",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES256",
        "PBEWithHmacSHA512");
    put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA-512AndAES-256",
        "PBEWithHmacSHA512");

    //
    //pbes2Parameters
    //
    put("AlgorithmParameters.PBEWithHmacSHA1AndDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndDES");
    // PBES2 parameters use one PBES2ParamsSpi nested class per digest and cipher pair, under the
    // same standard names as the PBES2 ciphers. AlgorithmParameters.getInstance with a cipher's
    // standard name yields the matching parameters class.
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndDES", "PBEWithHmacSHA1AndDES");

    // As in the factory aliases, And3DES is not among the SHA-1 TDES parameter aliases.
    put("AlgorithmParameters.PBEWithHmacSHA1AndTDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndDESede", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndTripleDES", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndDES3", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndTDES", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndDESede", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndTripleDES", "PBEWithHmacSHA1AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndDES3", "PBEWithHmacSHA1AndTDES");

    put("AlgorithmParameters.PBEWithHmacSHA1AndDESX", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndDESX");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndDESX", "PBEWithHmacSHA1AndDESX");

    put("AlgorithmParameters.PBEWithHmacSHA1AndARC4", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndRC4", "PBEWithHmacSHA1AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndARC4", "PBEWithHmacSHA1AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndRC4", "PBEWithHmacSHA1AndARC4");

    put("AlgorithmParameters.PBEWithHmacSHA1AndARC2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndRC2", "PBEWithHmacSHA1AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndARC2", "PBEWithHmacSHA1AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndRC2", "PBEWithHmacSHA1AndARC2");

    put("AlgorithmParameters.PBEWithHmacSHA1AndRC5", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndARC5", "PBEWithHmacSHA1AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndRC5", "PBEWithHmacSHA1AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndARC5", "PBEWithHmacSHA1AndRC5");

    put("AlgorithmParameters.PBEWithHmacSHA1AndAES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndAES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES", "PBEWithHmacSHA1AndAES");
    put("AlgorithmParameters.PBEWithHmacSHA1AndAES128", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-128", "PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES128", "PBEWithHmacSHA1AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES-128", "PBEWithHmacSHA1AndAES128");
    put("AlgorithmParameters.PBEWithHmacSHA1AndAES192", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-192", "PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES192", "PBEWithHmacSHA1AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES-192", "PBEWithHmacSHA1AndAES192");
    put("AlgorithmParameters.PBEWithHmacSHA1AndAES256", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-256", "PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES256", "PBEWithHmacSHA1AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-1AndAES-256", "PBEWithHmacSHA1AndAES256");

    // The SHA-224 parameter block follows the SHA-1 layout with its own nested classes.
    put("AlgorithmParameters.PBEWithHmacSHA224AndDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndDES", "PBEWithHmacSHA224AndDES");

    put("AlgorithmParameters.PBEWithHmacSHA224AndTDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndDESede", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndTripleDES", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndDES3", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndTDES", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndDESede", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndTripleDES", "PBEWithHmacSHA224AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndDES3", "PBEWithHmacSHA224AndTDES");

    put("AlgorithmParameters.PBEWithHmacSHA224AndDESX", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndDESX");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndDESX", "PBEWithHmacSHA224AndDESX");

    put("AlgorithmParameters.PBEWithHmacSHA224AndARC4", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndRC4", "PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndARC4", "PBEWithHmacSHA224AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndRC4", "PBEWithHmacSHA224AndARC4");

    put("AlgorithmParameters.PBEWithHmacSHA224AndARC2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndRC2", "PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndARC2", "PBEWithHmacSHA224AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndRC2", "PBEWithHmacSHA224AndARC2");

    put("AlgorithmParameters.PBEWithHmacSHA224AndRC5", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndARC5", "PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndRC5", "PBEWithHmacSHA224AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndARC5", "PBEWithHmacSHA224AndRC5");

    put("AlgorithmParameters.PBEWithHmacSHA224AndAES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndAES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES", "PBEWithHmacSHA224AndAES");
    put("AlgorithmParameters.PBEWithHmacSHA224AndAES128", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndAES-128", "PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES128", "PBEWithHmacSHA224AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES-128", "PBEWithHmacSHA224AndAES128");
    put("AlgorithmParameters.PBEWithHmacSHA224AndAES192", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndAES-192", "PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES192", "PBEWithHmacSHA224AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES-192", "PBEWithHmacSHA224AndAES192");
    put("AlgorithmParameters.PBEWithHmacSHA224AndAES256", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA224AndAES-256", "PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES256", "PBEWithHmacSHA224AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-224AndAES-256", "PBEWithHmacSHA224AndAES256");

    // The SHA-256 parameter block uses the same layout.
    put("AlgorithmParameters.PBEWithHmacSHA256AndDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndDES", "PBEWithHmacSHA256AndDES");

    put("AlgorithmParameters.PBEWithHmacSHA256AndTDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndDESede", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndTripleDES", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndDES3", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndTDES", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndDESede", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndTripleDES", "PBEWithHmacSHA256AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndDES3", "PBEWithHmacSHA256AndTDES");

    put("AlgorithmParameters.PBEWithHmacSHA256AndDESX", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndDESX");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndDESX", "PBEWithHmacSHA256AndDESX");

    put("AlgorithmParameters.PBEWithHmacSHA256AndARC4", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndRC4", "PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndARC4", "PBEWithHmacSHA256AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndRC4", "PBEWithHmacSHA256AndARC4");

    put("AlgorithmParameters.PBEWithHmacSHA256AndARC2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndRC2", "PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndARC2", "PBEWithHmacSHA256AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndRC2", "PBEWithHmacSHA256AndARC2");

    put("AlgorithmParameters.PBEWithHmacSHA256AndRC5", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndARC5", "PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndRC5", "PBEWithHmacSHA256AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndARC5", "PBEWithHmacSHA256AndRC5");

    put("AlgorithmParameters.PBEWithHmacSHA256AndAES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndAES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES", "PBEWithHmacSHA256AndAES");
    put("AlgorithmParameters.PBEWithHmacSHA256AndAES128", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndAES-128", "PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES128", "PBEWithHmacSHA256AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES-128", "PBEWithHmacSHA256AndAES128");
    put("AlgorithmParameters.PBEWithHmacSHA256AndAES192", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndAES-192", "PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES192", "PBEWithHmacSHA256AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES-192", "PBEWithHmacSHA256AndAES192");
    put("AlgorithmParameters.PBEWithHmacSHA256AndAES256", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA256AndAES-256", "PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES256", "PBEWithHmacSHA256AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-256AndAES-256", "PBEWithHmacSHA256AndAES256");



    // The SHA-384 parameter block uses the same layout.
    put("AlgorithmParameters.PBEWithHmacSHA384AndDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndDES", "PBEWithHmacSHA384AndDES");

    put("AlgorithmParameters.PBEWithHmacSHA384AndTDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndDESede", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndTripleDES", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndDES3", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndTDES", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndDESede", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndTripleDES", "PBEWithHmacSHA384AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndDES3", "PBEWithHmacSHA384AndTDES");

    put("AlgorithmParameters.PBEWithHmacSHA384AndDESX", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndDESX");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndDESX", "PBEWithHmacSHA384AndDESX");

    put("AlgorithmParameters.PBEWithHmacSHA384AndARC4", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndRC4", "PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndARC4", "PBEWithHmacSHA384AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndRC4", "PBEWithHmacSHA384AndARC4");

    put("AlgorithmParameters.PBEWithHmacSHA384AndARC2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndRC2", "PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndARC2", "PBEWithHmacSHA384AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndRC2", "PBEWithHmacSHA384AndARC2");

    put("AlgorithmParameters.PBEWithHmacSHA384AndRC5", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndARC5", "PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndRC5", "PBEWithHmacSHA384AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndARC5", "PBEWithHmacSHA384AndRC5");

    put("AlgorithmParameters.PBEWithHmacSHA384AndAES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndAES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES", "PBEWithHmacSHA384AndAES");
    put("AlgorithmParameters.PBEWithHmacSHA384AndAES128", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndAES-128", "PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES128", "PBEWithHmacSHA384AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES-128", "PBEWithHmacSHA384AndAES128");
    put("AlgorithmParameters.PBEWithHmacSHA384AndAES192", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndAES-192", "PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES192", "PBEWithHmacSHA384AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES-192", "PBEWithHmacSHA384AndAES192");
    put("AlgorithmParameters.PBEWithHmacSHA384AndAES256", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA384AndAES-256", "PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES256", "PBEWithHmacSHA384AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-384AndAES-256", "PBEWithHmacSHA384AndAES256");

    // The SHA-512 parameter block is the last group of entries put by registerServices.
    put("AlgorithmParameters.PBEWithHmacSHA512AndDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndDES", "PBEWithHmacSHA512AndDES");

    put("AlgorithmParameters.PBEWithHmacSHA512AndTDES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndDESede", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndTripleDES", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndDES3", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndTDES", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndDESede", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndTripleDES", "PBEWithHmacSHA512AndTDES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndDES3", "PBEWithHmacSHA512AndTDES");

    put("AlgorithmParameters.PBEWithHmacSHA512AndDESX", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndDESX");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndDESX", "PBEWithHmacSHA512AndDESX");

    put("AlgorithmParameters.PBEWithHmacSHA512AndARC4", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndRC4", "PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndARC4", "PBEWithHmacSHA512AndARC4");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndRC4", "PBEWithHmacSHA512AndARC4");

    put("AlgorithmParameters.PBEWithHmacSHA512AndARC2", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndRC2", "PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndARC2", "PBEWithHmacSHA512AndARC2");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndRC2", "PBEWithHmacSHA512AndARC2");

    put("AlgorithmParameters.PBEWithHmacSHA512AndRC5", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndARC5", "PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndRC5", "PBEWithHmacSHA512AndRC5");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndARC5", "PBEWithHmacSHA512AndRC5");

    put("AlgorithmParameters.PBEWithHmacSHA512AndAES", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndAES");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES", "PBEWithHmacSHA512AndAES");
    put("AlgorithmParameters.PBEWithHmacSHA512AndAES128", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndAES-128", "PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES128", "PBEWithHmacSHA512AndAES128");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES-128", "PBEWithHmacSHA512AndAES128");
    put("AlgorithmParameters.PBEWithHmacSHA512AndAES192", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndAES-192", "PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES192", "PBEWithHmacSHA512AndAES192");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES-192", "PBEWithHmacSHA512AndAES192");
    put("AlgorithmParameters.PBEWithHmacSHA512AndAES256", "com.zalmerix.ecc.jcae.PBES2ParamsSpi$PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA512AndAES-256", "PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES256", "PBEWithHmacSHA512AndAES256");
    put("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA-512AndAES-256", "PBEWithHmacSHA512AndAES256");
  }

  /**
   * Returns the stored provider, or constructs one when none is stored yet. The constructor stores
   * the new object itself, so the next call returns that same object. It is package-private, and
   * it adds nothing to Security.
   */
  static Zalmerix getInstance() {
    if (instance == null) {
      return new Zalmerix();
    }
    return instance;
  }

  /**
   * Cached Class object for this provider. readVersion fills it on first use and then uses it to
   * reach the class loader that finds the version resource. It is package-private and not final,
   * so other code in the package can read or replace it.
   */
  static Class zalmerixClass = null;

  /**
   * Wraps Class.forName so that a missing class surfaces as NoClassDefFoundError, an unchecked
   * error; readVersion can then call it without declaring or catching ClassNotFoundException. Only
   * the message of the original exception is carried over, not the exception itself as a cause.
   */
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Static bridge that the privileged action calls to run the private registerServices on the
   * provider it is handed; the action passes that provider explicitly from its own field.
   */
  static void registerServicesFor(final Zalmerix zalmerix) {
    zalmerix.registerServices();
  }
}
