/*
 * Provides the AlgorithmParameters service for elliptic-curve domain parameters. It holds one
 * curve object and converts it to and from ASN.1 encodings and parameter spec classes. The
 * constructor reads the system configuration once. That fixes whether raw format is in force, the
 * point compression used for the base point and a configured curve name. The byte-array init and
 * encode paths both use a CryptoCodec for "ECParams" in ASN.1 mode, and both refuse to work in raw
 * format. The spec-based paths translate between the JDK 1.5 style interfaces and this library's
 * own curve types. zeroize wipes the cached encoding and drops the curve, and finalize calls it
 * when that has not yet happened.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.security.spec.CurveOIDParameterSpec;

public final class ECAlgParamsSpi extends AlgorithmParametersSpi
  implements Zeroizeable
{
  /**
   * Every encode and spec method reads this curve, so it must be set by an engineInit before they
   * are used; zeroize sets it back to null.
   */
  private ECParams curve;
  /**
   * Together with encoded this forms a one-entry cache: encoded holds the bytes last produced and
   * format names the format they were produced in.
   */
  private String format;
  private byte[] encoded;
  /**
   * Compression mode handed to getEncoded when the base point is written into the ECParameters
   * format.
   */
  private int ptCompression;
  /**
   * When true, both the byte-array engineInit and engineGetEncoded throw IllegalStateException
   * instead of touching the codec.
   */
  private boolean rawFormat;
  private String curveName;
  private boolean zeroized = false;

  public ECAlgParamsSpi()
  {
    // format 10 is the raw format
    if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
    {
      rawFormat = true;
    }
    else
    {
      rawFormat = false;
    }
    // The configuration values are copied into fields here, so later configuration changes do not
    // affect an instance that already exists.
    ptCompression = SystemConfig.getConfig().getPtCompression();
    curveName = SystemConfig.getConfig().getCurve();
  }

  /**
   * With no format given, the encoding falls back to namedCurve, which succeeds only for a curve
   * that has an OID.
   */
  protected byte[] engineGetEncoded()
          throws IOException
  {
    return engineGetEncoded(null);
  }

  protected byte[] engineGetEncoded(String format1)
          throws IOException
  {
    // The raw-format check comes before the cache lookup, so even bytes that are already cached
    // are not returned in raw mode.
    if (rawFormat)
    {
      throw new IllegalStateException("method non-functional in raw format");
    }
    if (format1 == null)
    {
      format1 = "namedCurve";
    }
    // Re-encodes only when nothing is cached or the cache holds another format. For example,
    // "namedCurve" twice encodes once; a following "ECParameters" call re-encodes, and a later
    // "namedCurve" call encodes again.
    if (encoded == null ||
      !format1.equals(format))
    {
      try
      {
        CryptoCodec encoder = CryptoCodec.getInstance("ECParams",
                SystemConfig.ASN1);
        if (format1.equals("ImplicitlyCA"))
        {
          // encode mode, no values
          encoder.init(CryptoCodec.ENCODE,
                  null);
        }
        else if (format1.equals("namedCurve"))
        {
          // A curve without an OID cannot be written in namedCurve form, so the null case ends in
          // an IOException.
          String name = curve.getOID();
          if (name != null)
          {
            // encode mode, with the curve OID as the only value
            encoder.init(CryptoCodec.ENCODE,
                    new Object[]{
                            name});
          }
          else
          {
            throw new IOException("curve does not have an OID to encode");
          }
        }
        else if (format1.equals("ECParameters"))
        {
          // ECParameters value layout: index 0 is 1 for an FpParams curve and 2 otherwise. Indexes
          // 1 and 2 hold a and b, 3 the seed, 4 the encoded base point, 5 the order, 6 the
          // cofactor and 7 the prime or field size. Binary curves add a basis tag at 8 and basis
          // values from 9 on.
          Object[] values;
          if (curve instanceof FpParams)
          {
            values = new Object[8];
            values[0] = new Integer(1);
            values[7] = ((FpParams) curve).getPrime();
          }
          else
          {
            // Any curve that is not FpParams is cast to F2mParams, so another ECParams type ends
            // in a ClassCastException, which is rethrown unchanged below.
            int basis = ((F2mParams) curve).basisType();
            int[] r = ((F2mParams) curve).getBasis();
            // basisType 0 writes tag 1 and no basis values, and 1 writes tag 2 plus r[0]. Any
            // other value writes tag 3 plus r[0], r[1] and r[2], so r must then hold at least
            // three entries.
            if (basis == 0)
            {
              values = new Object[9];
              values[8] = new Integer(1);
            }
            else if (basis == 1)
            {
              values = new Object[10];
              values[8] = new Integer(2);
              values[9] = new Integer(r[0]);
            }
            else
            {
              values = new Object[12];
              values[8] = new Integer(3);
              values[9] = new Integer(r[0]);
              values[10] = new Integer(r[1]);
              values[11] = new Integer(r[2]);
            }
            values[0] = new Integer(2);
            values[7] = new Integer(curve.getSize());
          }
          values[1] = curve.getA();
          values[2] = curve.getB();
          values[3] = curve.getSeed();
          values[4] = curve.getPoint().getEncoded(ptCompression);
          values[5] = curve.getPointOrder();
          values[6] = new Integer(curve.getCofactor());
          encoder.init(CryptoCodec.ENCODE,
                  values);
        }
        else
        {
          throw new IOException("format unrecognized");
        }
        // Index 1 of the codec output holds the encoded bytes. The cache and format are updated
        // only after this succeeds, so a failed encode leaves the previous cache as it was.
        Object[] out = encoder.codecToObject(null,
                true);
        encoded = (byte[]) out[1];
        format = format1;
      }
      catch (RuntimeException re)
      {
        // IllegalArgumentException and IllegalStateException from the codec or the curve become
        // IOException, as the method declares; every other runtime exception passes through
        // unchanged.
        if ((re instanceof IllegalArgumentException) ||
                (re instanceof IllegalStateException))
        {
          throw new IOException(re.getMessage());
        }
        else
        {
          throw re;
        }
      }
    }
    // The caller receives a copy, so changing the returned array cannot alter the cache, and
    // zeroize wipes only the internal array.
    byte[] out = new byte[encoded.length];
    System.arraycopy(encoded,
            0,
            out,
            0,
            out.length);
    return out;
  }

  /**
   * Chooses a conversion by the requested class: an ECParameterSpec type through CurveList, a
   * CurveOIDParameterSpec type built from the curve's OID, and anything else through the version
   * translator.
   */
  protected java.security.spec.AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
          throws InvalidParameterSpecException
  {
    AlgorithmParameterSpec params = null;
    if (ecParameterSpecClass.
            isAssignableFrom(paramSpec))
    {
      params = CurveList.convertParams(curve,
              true);
    }
    else if (curveOIDParameterSpecClass.
            isAssignableFrom(paramSpec))
    {
      params = new javax.security.spec.CurveOIDParameterSpec(curve.getOID());
    }
    else
    {
      params = JDKVersion.getTranslator().translateECParams_1_3_to_1_5(paramSpec,
              (AlgorithmParameterSpec) curve);
    }

    // If no conversion produced a value, the curve object itself is offered. The isInstance check
    // below then decides whether the caller gets it or an InvalidParameterSpecException.
    if (params == null)
    {
      params = (AlgorithmParameterSpec) curve;
    }

    if (paramSpec.isInstance(params))
    {
      return (AlgorithmParameterSpec) params;
    }
    else
    {
      throw new InvalidParameterSpecException("specification class: " +
              paramSpec.getName() +
              " incompatible with our parameter class " +
              params.getClass());
    }
  }

  protected void engineInit(AlgorithmParameterSpec paramSpec)
          throws InvalidParameterSpecException
  {
    // The spec is translated into this library's form. The ECParams class it targets is loaded on
    // the first call and kept in ecParamsClassCache.
    AlgorithmParameterSpec temp = JDKVersion.getTranslator().translateECParams_1_5_to_1_3((ecParamsClassCache == null) ? (ecParamsClassCache = loadClassByName("com.zalmerix.ecc.interfaces.ECParams")) : ecParamsClassCache,
            paramSpec);

    // The checks run in this order, so an object that matches both the javax interface and the
    // library's own ECParams goes through CurveList rather than being stored as it is.
    if (temp instanceof javax.security.interfaces.ECParams)
    {
      javax.security.interfaces.ECParams t = (javax.security.interfaces.ECParams) temp;
      curve = (com.zalmerix.ecc.interfaces.ECParams) CurveList.convertParams(t);
    }
    else if (temp instanceof CurveOIDParameterSpec)
    {
      CurveOIDParameterSpec t = (CurveOIDParameterSpec) temp;
      curve = (ECParams) CurveList.byOID(t.getOID());
    }
    else if (temp instanceof ECParams)
    {
      // The given object is stored by reference; later changes to it are seen by this instance.
      curve = (ECParams) temp;
    }
    else
    {
      throw new InvalidParameterSpecException("curve specification class unknown.");
    }
  }

  protected void engineInit(byte[] parse)
          throws IOException
  {
    engineInit(parse,
            null);
  }

  protected void engineInit(byte[] params,
                            String format1)
          throws IOException
  {
    if (rawFormat)
    {
      throw new IllegalStateException("method non-functional in raw format");
    }
    // Null is rejected here, before params.length is read for the codec call.
    if (params == null)
    {
      throw new IOException("params is null!");
    }
    try
    {
      CryptoCodec encoder = CryptoCodec.getInstance("ECParams",
              SystemConfig.ASN1);
      // decode mode
      encoder.init(CryptoCodec.DECODE,
              null);
      Object[] out = encoder.codecToObject(params,
              0,
              params.length,
              true);
      // The decoded value at index 1 is either one of the two marker names or a curve OID string.
      String name = out[1].toString();
      if (name.equals("ImplicitlyCA"))
      {
        curve = (ECParams) CurveList.byName(name);
      }
      else if (name.equals("ECParameters"))
      {
        // This IOException is not a RuntimeException, so the catch below lets it pass out
        // unchanged.
        throw new IOException("No support for encoding of full params");
      }
      else
      {
        // anything else is a curve OID
        curve = (ECParams) CurveList.byOID(name);
      }
    }
    catch (RuntimeException re)
    {
      if ( (re instanceof IllegalArgumentException) ||
              (re instanceof IllegalStateException))
      {
        throw new IOException(re.getMessage());
      }
      else
      {
        throw re;
      }
    }
  }

  /**
   * Before any engineInit and after zeroize the curve is null, which gives the fixed "[ curve: 0
   * ]" text.
   */
  protected String engineToString()
  {
    if (curve == null)
    {
      return "[ curve: 0 ]";
    }
    else
    {
      return curve.toString();
    }
  }

  public String toString()
  {
    return engineToString();
  }

  public boolean isZeroized()
  {
    return zeroized;
  }

  public boolean testZeroizationState()
  {
    return zeroized;
  }

  /**
   * Returns false in every case.
   */
  public boolean canReuse()
  {
    return false;
  }


  /**
   * The cached array is filled with zeros in place rather than released, and the curve reference
   * is dropped. Nothing in this body throws FIPSException.
   */
  public void zeroize()
          throws FIPSException
  {
    if (encoded != null)
    {
      Arrays.fill(encoded, (byte) 0);
    }
    curve = null;
    zeroized = true;
    return;
  }


  protected void finalize()
          throws Throwable
  {
    super.finalize();
    // The flag check avoids a second wipe when zeroize was already called.
    if (!isZeroized())
    {
      zeroize();
    }
  }

  /**
   * Static initializers run in textual order, so the cache fields declared below are still null
   * here, and both classes are loaded through loadClassByName when the class initializes.
   */
  private static Class ecParameterSpecClass =
          (ECAlgParamsSpi.ecParameterSpecClassCache == null) ?
          (ecParameterSpecClassCache = loadClassByName("javax.security.spec.ECParameterSpec")) :
          ECAlgParamsSpi.ecParameterSpecClassCache;
  private static Class curveOIDParameterSpecClass =
          (ECAlgParamsSpi.curveOIDParameterSpecClassCache == null) ?
          (curveOIDParameterSpecClassCache = loadClassByName("javax.security.spec.CurveOIDParameterSpec")) :
          ECAlgParamsSpi.curveOIDParameterSpecClassCache;
  static Class ecParameterSpecClassCache;
  static Class curveOIDParameterSpecClassCache;
  static Class ecParamsClassCache;

  /**
   * The checked ClassNotFoundException becomes NoClassDefFoundError, an Error, so a missing class
   * is not caught by handlers for Exception.
   */
  static Class loadClassByName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }
}
