/*
 * Binary-field curve parameters that also implement the javax F2mParams interface. The constructor
 * forwards every value to F2mParameterSpec, passing null for the argument between the basis array
 * and the OID. getGx and getGy return the coordinates of the base point that the superclass holds.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.F2mParameterSpec;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.F2mParams;

public final class ECF2mParams
  extends F2mParameterSpec
  implements Serializable,
  AlgorithmParameterSpec,
  F2mParams
{
  private static final long serialVersionUID = -8412129717664343201L;

  public ECF2mParams(byte[] a,
                     byte[] b,
                     byte[] seed,
                     byte[] gx,
                     byte[] gy,
                     byte[] order,
                     int size,
                     int cofactor,
                     int[] k,
                     String oid)
  {
    super(a,
          b,
          seed,
          gx,
          gy,
          order,
          size,
          cofactor,
          k,
          null,
          oid);
  }

  /**
   * Reads the y coordinate from the base point object rather than from a separate field.
   */
  public byte[] getGy()
  {
    return getPoint().getY();
  }

  public byte[] getGx()
  {
    return getPoint().getX();
  }
}
