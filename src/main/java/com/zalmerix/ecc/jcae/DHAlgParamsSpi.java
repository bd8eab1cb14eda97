/*
 * Holds Diffie-Hellman domain parameters for the JCA parameters API in one of two encodings.
 * PKCS#3 carries p, g and the private-value length; X9.42 adds q, j and an optional seed and
 * counter. The format field records which encoding the last init used and is the default for
 * encoding and for engineInit(byte[]). DER work is handed to CurveParamsWithCofactor and
 * EcDomainParams, whose coefficient and cofactor slots carry the DH values. zeroize and finalize
 * clear the core values.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.encoding.info.EcDomainParams;
import com.zalmerix.ecc.encoding.info.FieldInfo;
import com.zalmerix.ecc.encoding.keys.CurveParamsWithCofactor;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.X942ParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHAlgParamsSpi
  extends AlgorithmParametersSpi
  implements Zeroizeable
{
  private BigInteger prime;
  private BigInteger generator;
  private int privateValueLength;
  private BigInteger subgroupOrder;
  private BigInteger cofactor;
  private BigInteger seed;
  private int counter;
  private boolean zeroized;
  private String format;
  static Class x942ParamsClass;
  static Class dhParamsClass;
  
  /**
   * A counter of -1 marks that no seed/counter pair is held, which keeps FieldInfo out of X9.42
   * encodings.
   */
  public DHAlgParamsSpi()
  {
    counter = -1;
    
    zeroized = false;
    


    format = "PKCS#3";
  }
  
  /**
   * Builds PKCS#3-style parameters directly; q, j and seed stay null.
   */
  public DHAlgParamsSpi(BigInteger prime, BigInteger g, int l)
  {
    counter = -1;zeroized = false;format = "PKCS#3";
    this.prime = prime;
    generator = g;
    privateValueLength = l;
  }
  
  /**
   * Takes p, g and L from any DHParameterSpec. Only an X942ParameterSpec also sets q, j, seed and
   * counter and switches the format to X9.42. A plain spec leaves any earlier X9.42 fields in
   * place.
   */
  protected void engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    if (!(paramSpec instanceof DHParameterSpec)) {
      throw new InvalidParameterSpecException("Invalid parameter spec");
    }
    DHParameterSpec dhps = (DHParameterSpec)paramSpec;
    prime = dhps.getP();
    generator = dhps.getG();
    privateValueLength = dhps.getL();
    if ((paramSpec instanceof X942ParameterSpec))
    {
      X942ParameterSpec x942ps = (X942ParameterSpec)paramSpec;
      subgroupOrder = x942ps.getQ();
      cofactor = x942ps.getJ();
      seed = x942ps.getSeed();
      counter = x942ps.getCounter();
      format = "X9.42";
    }
    else
    {
      format = "PKCS#3";
    }
  }
  
  /**
   * Decodes in whatever format the last init left, which is PKCS#3 for a new object.
   */
  protected void engineInit(byte[] param)
    throws IOException
  {
    engineInit(param, format);
  }
  
  /**
   * A null format is read as X9.42; otherwise only the exact strings PKCS#3 and X9.42 are
   * accepted. Parse errors become an IOException.
   */
  protected void engineInit(byte[] param, String format)
    throws IOException
  {
    if ((format != null) && (format.equals("PKCS#3")))
    {
      this.format = "PKCS#3";
      try
      {
        CurveParamsWithCofactor cpwc = new CurveParamsWithCofactor();
        cpwc.decode(param);
        prime = cpwc.getCoefficientA();
        generator = cpwc.getCoefficientB();
        // In PKCS#3 the private-value length is stored in the cofactor slot of this structure.
        privateValueLength = cpwc.getCofactor();
      }
      catch (ASN1Exception aex)
      {
        throw new IOException("ASN1ParsingException");
      }
    }
    else
    {
      if ((format != null) && (!format.equals("X9.42")))
      {
        throw new IOException("Security_InvalidEncoding");
      }
      this.format = "X9.42";
      try
      {
        EcDomainParams edp = new EcDomainParams();
        edp.decode(param);
        prime = edp.getCoefficientA();
        generator = edp.getCoefficientB();
        subgroupOrder = edp.getOrder();
        cofactor = edp.getCofactor();
        FieldInfo fi = edp.getFieldInfo();
        // Without FieldInfo, the seed and counter keep their earlier values.
        if (fi != null)
        {
          seed = fi.getFieldValue();
          counter = fi.getFieldSize();
        }
      }
      catch (ASN1Exception aex)
      {
        throw new IOException("ASN1ParsingException");
      }
    }
  }
  
  /**
   * X942ParameterSpec is tried first, so a request for it or a subclass gets every field,
   * including nulls for parameters read as PKCS#3. A request for DHParameterSpec or a subclass
   * gets p, g and L. A null or any other class fails.
   */
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    if ((paramSpec != null) && ((x942ParamsClass == null ? (x942ParamsClass = classForName("com.zalmerix.ecc.spec.X942ParameterSpec")) : x942ParamsClass).isAssignableFrom(paramSpec))) {
      return new X942ParameterSpec(prime, generator, subgroupOrder, cofactor, seed, counter, privateValueLength);
    }
    if ((paramSpec != null) && ((dhParamsClass == null ? (dhParamsClass = classForName("javax.crypto.spec.DHParameterSpec")) : dhParamsClass).isAssignableFrom(paramSpec))) {
      return new DHParameterSpec(prime, generator, privateValueLength);
    }
    throw new InvalidParameterSpecException("Invalid parameter spec");
  }
  
  protected byte[] engineGetEncoded()
    throws IOException
  {
    return engineGetEncoded(format);
  }
  
  /**
   * Unlike decoding, a null format is rejected here. X9.42 output includes FieldInfo only when a
   * seed is set and the counter is not negative.
   */
  protected byte[] engineGetEncoded(String format)
    throws IOException
  {
    if ((format != null) && (format.equals("X9.42")))
    {
      FieldInfo fieldInfo = null;
      if ((seed != null) && (counter >= 0)) {
        fieldInfo = new FieldInfo(seed, counter);
      }
      EcDomainParams edp = new EcDomainParams(prime, generator, subgroupOrder, cofactor, fieldInfo);
      return edp.encode();
    }
    if ((format != null) && (format.equals("PKCS#3")))
    {
      CurveParamsWithCofactor cpwc = new CurveParamsWithCofactor(prime, generator, privateValueLength);
      return cpwc.encode();
    }
    throw new IOException("Security_InvalidEncoding");
  }
  
  /**
   * Needs prime and generator set; prints both in hex and L in decimal.
   */
  protected String engineToString()
  {
    return new StringBuffer().append("P: ").append(prime.toString(16)).append("\nG: ").append(generator.toString(16)).append("\nL: ").append(privateValueLength).toString();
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
  
  public boolean canReuse()
  {
    return false;
  }
  
  /**
   * Only p, g and L are reset; q, j, seed and counter keep their values.
   */
  public void zeroize()
    throws FIPSException
  {
    prime = BigInteger.ZERO;
    generator = BigInteger.ZERO;
    privateValueLength = 0;
    zeroized = true;
  }
  
  /**
   * Zeroizes on collection unless zeroize has already run.
   */
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (!isZeroized()) {
      zeroize();
    }
  }
  
  /**
   * Turns a missing class into an unchecked error for the lazy spec-class lookups.
   */
  static Class classForName(String nm)
  {
    try
    {
      return Class.forName(nm);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
