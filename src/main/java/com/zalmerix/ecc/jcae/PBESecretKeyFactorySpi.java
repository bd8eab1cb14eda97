/*
 * Builds and converts password-based secret keys for the JCE: a PBEKeySpec becomes a PBEKeyImpl
 * holding its password, salt, iteration count and key length. Keys can also be turned back into a
 * PBEKeySpec or a SecretKeySpec, or translated into a PBEKeyImpl. Each factory instance carries
 * one algorithm name, fixed by the nested and sibling subclasses, and every key it creates or
 * accepts must carry that same name. Optional spec fields are read and constructors are chosen
 * through reflection, so a key spec class works with whichever accessors and constructors it
 * offers. PBEKeyImpl can wipe its secrets through zeroize, which also runs on finalization.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of Password based Secret key factory 
 */

public class PBESecretKeyFactorySpi extends SecretKeyFactorySpi
{
  /**
   * Name stamped on every key this factory makes, and compared ignoring case against keys it is
   * asked to convert; the default applies only through the public no-argument constructor.
   */
  String algorithm = "PBE";

  /**
   * Package-private, so only code in this package, such as the subclasses below, can choose the
   * name.
   */
  PBESecretKeyFactorySpi(String algorithm)
  {
    this.algorithm = algorithm;
  }

  public PBESecretKeyFactorySpi()
  {
  }

  /**
   * Accepts only a PBEKeySpec, extracts all its fields through toPbeInfo and checks the password
   * before building the key; an empty password passes the check and gives a key whose getEncoded
   * returns an empty array.
   */
  public SecretKey engineGenerateSecret(KeySpec keyspec)
    throws InvalidKeySpecException
  {
    if(!(keyspec instanceof PBEKeySpec))
      throw new InvalidKeySpecException("Invalid key spec");
    PBEInfo payload = toPbeInfo((PBEKeySpec)keyspec);
    char[] password = payload.password;
    // Every char must lie in 32..127 inclusive, so a tab or any non-Latin letter ends in
    // InvalidKeySpecException.
    for(int i = 0; i < password.length; i++)
      if(password[i] < ' ' || password[i] > 127)
        throw new InvalidKeySpecException("Password is not ASCII");
    return new PBEKeyImpl(algorithm, payload);
  }

  /**
   * Produces either a PBEKeySpec (or subclass) or a SecretKeySpec for a RAW key of this factory's
   * algorithm; any other requested class, even another KeySpec type, ends in
   * InvalidKeySpecException.
   */
  public KeySpec engineGetKeySpec(SecretKey secretkey, Class class1)
    throws InvalidKeySpecException
  {
    // The requested class must be a KeySpec type at all; each class object is looked up once and
    // then reused from its static field.
    if(!(keySpecClass == null ? (keySpecClass = loadClass("java.security.spec.KeySpec")) : keySpecClass).isAssignableFrom(class1))
      throw new InvalidKeySpecException("Invalid key spec");
    if(!secretkey.getFormat().equalsIgnoreCase("RAW") || !secretkey.getAlgorithm().equalsIgnoreCase(algorithm))
      throw new InvalidKeySpecException("Invalid key");
    if((pbeKeySpecClass == null ? (pbeKeySpecClass = loadClass("javax.crypto.spec.PBEKeySpec")) : pbeKeySpecClass).isAssignableFrom(class1))
    {
      // Salt, count and length stay null or zero unless the key provides them, and createKeySpec
      // then picks the constructor that matches what is set.
      char[] password;
      byte[] salt = null;
      int iterationCount = 0;
      int keyLength = 0;
      if(secretkey instanceof PBEKey)
      {
        PBEKey pek = (PBEKey)secretkey;
        password = pek.getPassword();
        salt = pek.getSalt();
        iterationCount = pek.getIterationCount();
        // Only this package's own key type carries a key length; other PBEKey implementations
        // leave it zero.
        if(secretkey instanceof PBEKeyImpl)
          keyLength = ((PBEKeyImpl)pek).getKeyLength();
      } else
      {
        // For a plain RAW key, the encoded bytes are widened one by one into chars and become the
        // password, with no salt and zero count and length.
        byte[] encoded = secretkey.getEncoded();
        password = new char[encoded.length];
        for(int i = 0; i < encoded.length; i++)
          password[i] = (char)encoded[i];
      }
      return createKeySpec(class1, password, salt, iterationCount, keyLength);
    }
    if((secretKeySpecClass == null ? (secretKeySpecClass = loadClass("javax.crypto.spec.SecretKeySpec")) : secretKeySpecClass).isAssignableFrom(class1))
    {
      // For a PBEKeyImpl the encoded form is the password with each char cut to its low byte.
      byte[] encoded = secretkey.getEncoded();
      return new SecretKeySpec(encoded, algorithm);
    } else
    {
      throw new InvalidKeySpecException("Invalid key spec");
    }
  }

  /**
   * Instantiates the caller's class through reflection with the richest constructor the data
   * supports, degrading when a constructor is missing or throws: four arguments when keyLength is
   * positive, else three, else the password alone. For example, salt {1,2}, count 1000 and length
   * 256 on a class without the four-argument constructor retries with length 0, uses the
   * three-argument one, and falls back to password only if that also fails. Only the password-only
   * attempt throws, as InvalidParameterException.
   */
  private static PBEKeySpec createKeySpec(Class class1, char[] password, byte[] salt, int iterationCount, int keyLength)
  {
    // Nothing beyond a password is known, so only the char[] constructor is tried; "[C" and "[B"
    // are the JVM names for char[] and byte[].
    if((salt == null || salt.length == 0) && iterationCount <= 0 && keyLength <= 0)
      try
      {
        Constructor constructor = class1.getConstructor(new Class[] {
          Class.forName("[C")
        });
        return (PBEKeySpec)constructor.newInstance(new Object[] {
          password
        });
      }
      catch(Throwable t)
      {
        throw new InvalidParameterException((new StringBuffer()).append("Class does not have suitable constructors: ").append(class1).toString());
      }
    if(keyLength > 0)
      try
      {
        Constructor constructor = class1.getConstructor(new Class[] {
          Class.forName("[C"), Class.forName("[B"), Integer.TYPE, Integer.TYPE
        });
        return (PBEKeySpec)constructor.newInstance(new Object[] {
          password, salt, new Integer(iterationCount), new Integer(keyLength)
        });
      }
      catch(Throwable t)
      {
        // Any failure from getConstructor or newInstance lands here, so a constructor that rejects
        // its values also triggers the retry without a length.
        return createKeySpec(class1, password, salt, iterationCount, 0);
      }
    // Reached with a salt or a positive count but no key length. If the constructor rejects the
    // values, as PBEKeySpec does for a null or empty salt or a non-positive count, the spec
    // degrades to the password alone.
    try
    {
      Constructor constructor = class1.getConstructor(new Class[] {
        Class.forName("[C"), Class.forName("[B"), Integer.TYPE
      });
      return (PBEKeySpec)constructor.newInstance(new Object[] {
        password, salt, new Integer(iterationCount)
      });
    }
    catch(Throwable t)
    {
      // With salt null and count and length zero, the recursive call takes the password-only
      // branch, so at most two recursive calls follow the first.
      return createKeySpec(class1, password, null, 0, 0);
    }
  }

  /**
   * Takes the password through the public getter and reads salt, count and length by name through
   * reflection, so any accessor a spec lacks leaves that field null.
   */
  private static PBEInfo toPbeInfo(PBEKeySpec pbeKeySpec)
  {
    PBEInfo payload = new PBEInfo();
    payload.password = pbeKeySpec.getPassword();
    payload.salt = (byte[])invokeGetter(pbeKeySpec, "getSalt");
    payload.iterationCount = (Integer)invokeGetter(pbeKeySpec, "getIterationCount");
    payload.keyLength = (Integer)invokeGetter(pbeKeySpec, "getKeyLength");
    return payload;
  }

  /**
   * Calls a public no-argument method by name and turns every failure, including a missing method
   * or an exception thrown by it, into null; int results arrive boxed as Integer.
   */
  private static Object invokeGetter(Object spec, String getter)
  {
    try
    {
      Method m = spec.getClass().getMethod(getter, new Class[0]);
      return m.invoke(spec, new Object[0]);
    }
    catch(Throwable t)
    {
      return null;
    }
  }

  /**
   * Rebuilds any RAW key of this factory's algorithm as a PBEKeyImpl. PBEKey fields are carried
   * over; for other keys the encoded bytes become the password, with no salt and zero count and
   * length.
   */
  public SecretKey engineTranslateKey(SecretKey secretkey)
    throws InvalidKeyException
  {
    if(!secretkey.getFormat().equalsIgnoreCase("RAW") || !secretkey.getAlgorithm().equalsIgnoreCase(algorithm))
      throw new InvalidKeyException("Invalid key");
    char password[];
    byte salt[];
    int iterationCount;
    if(secretkey instanceof PBEKey)
    {
      PBEKey pek = (PBEKey)secretkey;
      password = pek.getPassword();
      salt = pek.getSalt();
      iterationCount = pek.getIterationCount();
      int keyLength = 0;
      if(pek instanceof PBEKeyImpl)
        keyLength = ((PBEKeyImpl)secretkey).getKeyLength();
      return new PBEKeyImpl(algorithm, password, salt, iterationCount, keyLength);
    }
    byte[] encoded = secretkey.getEncoded();
    password = new char[encoded.length];
    for(int i = 0; i < encoded.length; i++)
      password[i] = (char)encoded[i];

    salt = null;
    iterationCount = 0;
    return new PBEKeyImpl(algorithm, password, salt, iterationCount, 0);
  }

  /**
   * Turns a missing class into the unchecked NoClassDefFoundError, so the lookups in
   * engineGetKeySpec need no try block.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e1)
    {
      throw new NoClassDefFoundError(e1.getMessage());
    }
  }

  /* Spec classes, loaded on first use */
  static Class keySpecClass;
  static Class pbeKeySpecClass;
  static Class secretKeySpecClass;

  /**
   * Keys from this variant carry this name, and PBMacSpi reads the digits after "HmacSHA" in it,
   * here 512, to pick its derivation function.
   */
  public static final class PBEWithHmacSHA512 extends PBESecretKeyFactorySpi
  {
    public PBEWithHmacSHA512()
    {
      super("PBEWithHmacSHA512");
    }
  }

  public static final class PBEWithHmacSHA384 extends PBESecretKeyFactorySpi
  {
    public PBEWithHmacSHA384()
    {
      super("PBEWithHmacSHA384");
    }
  }

  public static final class PBEWithHmacSHA256 extends PBESecretKeyFactorySpi
  {
    public PBEWithHmacSHA256()
    {
      super("PBEWithHmacSHA256");
    }
  }

  public static final class PBEWithHmacSHA224 extends PBESecretKeyFactorySpi
  {
    public PBEWithHmacSHA224()
    {
      super("PBEWithHmacSHA224");
    }
  }

  /**
   * The name ends in 1, so PBMacSpi derives keys for these with HMacSHA1.
   */
  public static final class PBEWithHmacSHA1 extends PBESecretKeyFactorySpi
  {
    public PBEWithHmacSHA1()
    {
      super("PBEWithHmacSHA1");
    }
  }

  /**
   * Keeps the password, salt, iteration count and key length in its own fields and overrides the
   * SecretKeySpec getters to expose them. SecretKeySpec demands a non-empty key array, so the
   * superclass receives one zero byte under the name "hidden"; getAlgorithm, getEncoded and
   * getFormat report this key's own values instead.
   */
  static final class PBEKeyImpl extends SecretKeySpec implements Zeroizeable, SecretKey, PBEKey
  {

    private static final long serialVersionUID = 3013065229459227398L;

    public PBEKeyImpl(String algorithm, PBEInfo pbeInfo)
    {
      // A count or length that reflection could not read arrives as null and becomes 0.
      this(algorithm, pbeInfo.password, pbeInfo.salt, pbeInfo.iterationCount == null ? 0 : pbeInfo.iterationCount.intValue(), pbeInfo.keyLength == null ? 0 : pbeInfo.keyLength.intValue());
    }

    public PBEKeyImpl(String algorithm, char[] password, byte[] salt, int iterationCount, int keyLength)
    {
      super(new byte[1], "hidden");
      this.algorithm = algorithm;
      // A null password or salt stays null rather than becoming an empty array; getEncoded then
      // returns an empty array and getPassword returns null.
      this.password = password != null ? ArrayCopy.copyChars(password) : null;
      this.salt = salt != null ? ArrayCopy.copyBytes(salt) : null;
      this.iterationCount = iterationCount;
      this.keyLength = keyLength;
      zeroized = false;
    }

    /**
     * True until zeroize runs; nothing in this class clears the flag again except deserializing a
     * stream that stored it as false.
     */
    public boolean canReuse()
    {
      return !zeroized;
    }

    protected void finalize()
      throws Throwable
    {
      zeroize();
      super.finalize();
    }

    public String getAlgorithm()
    {
      return algorithm;
    }

    public byte[] getEncoded()
    {
      // Each char is cast to its low byte, so "ab" gives {0x61, 0x62}, and chars above 255 lose
      // their high byte. A zeroized key has a null password and so encodes to an empty array.
      if(password == null || password.length == 0)
        return new byte[0];
      byte rval[] = new byte[password.length];
      for(int i = 0; i < password.length; i++)
        rval[i] = (byte)password[i];

      return rval;
    }

    public String getFormat()
    {
      return "RAW";
    }

    public int getIterationCount()
    {
      return iterationCount;
    }

    public char[] getPassword()
    {
      return password != null ? ArrayCopy.copyChars(password) : null;
    }

    public byte[] getSalt()
    {
      return salt != null ? ArrayCopy.copyBytes(salt) : null;
    }

    public boolean isZeroized()
    {
      return zeroized;
    }

    /**
     * Checks the fields rather than the flag, so it is true only when password and salt are null
     * and both counters are zero, the state zeroize leaves.
     */
    public boolean testZeroizationState()
    {
      return password == null && salt == null && iterationCount == 0 && keyLength == 0;
    }

    /**
     * Overwrites the password chars and salt bytes in place before dropping the references, then
     * clears both counters and sets the flag; a second call returns at once.
     */
    public void zeroize()
      throws FIPSException
    {
      if(isZeroized())
        return;
      for(int i = 0; password != null && i < password.length; i++)
        password[i] = '\0';

      password = null;
      for(int i = 0; salt != null && i < salt.length; i++)
        salt[i] = 0;

      salt = null;
      iterationCount = 0;
      keyLength = 0;
      zeroized = true;
    }

    public int getKeyLength()
    {
      return keyLength;
    }

    /**
     * Writes the six fields as objects in a fixed order that readObject must read back
     * identically; the zeroized flag is stored, so a wiped key stays wiped after a round trip.
     */
    private void writeObject(ObjectOutputStream oos)
      throws IOException
    {
      oos.writeObject(algorithm);
      oos.writeObject(password);
      oos.writeObject(salt);
      oos.writeObject(new Integer(iterationCount));
      oos.writeObject(new Integer(keyLength));
      oos.writeObject(new Boolean(zeroized));
    }

    /**
     * Reads the fields in writeObject's order, unboxing the counters from Integer and Boolean
     * objects.
     */
    private void readObject(ObjectInputStream ois)
      throws IOException, ClassNotFoundException
    {
      algorithm = (String)ois.readObject();
      password = (char[])ois.readObject();
      salt = (byte[])ois.readObject();
      iterationCount = ((Integer)ois.readObject()).intValue();
      keyLength = ((Integer)ois.readObject()).intValue();
      zeroized = ((Boolean)ois.readObject()).booleanValue();
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer("[");
      sb.append(" password: ");
      if(password == null)
        sb.append("null");
      else
        sb.append("********");
      sb.append(" salt: ");
      if(salt == null)
        sb.append("null");
      else
        sb.append(Conversion.OS2Hex(salt, 0));
      sb.append(" key length: ").append(keyLength);
      sb.append(" iteration count: ").append(iterationCount);
      sb.append(" ]");
      return sb.toString();
    }

    private String algorithm;
    private char password[];
    private byte salt[];
    private int iterationCount;
    /**
     * Zero means no length was given; PBMacSpi then falls back to its MAC's output length.
     */
    private int keyLength;
    private boolean zeroized;

  }

  /**
   * Carries values from toPbeInfo to PBEKeyImpl; the counters are boxed so that null marks a value
   * the spec did not provide.
   */
  private static class PBEInfo
  {

    private PBEInfo()
    {
      password = null;
      salt = null;
      iterationCount = null;
      keyLength = null;
    }

    public char password[];
    public byte salt[];
    public Integer iterationCount;
    public Integer keyLength;
  }

}
