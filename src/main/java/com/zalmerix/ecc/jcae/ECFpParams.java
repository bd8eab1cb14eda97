/*
 * Prime-field curve parameters that also implement the javax FpParams interface. The constructor
 * forwards every value to FpParameterSpec, passing null for the argument between the prime and the
 * OID. getGx and getGy return the coordinates of the superclass's base point.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.FpParameterSpec;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.FpParams;

public final class ECFpParams
  extends FpParameterSpec
  implements Serializable,
  AlgorithmParameterSpec,
  FpParams
{

  private static final long serialVersionUID = 9031337912166599535L;

  public ECFpParams(byte[] a,
                     byte[] b,
                     byte[] seed,
                     byte[] gx,
                     byte[] gy,
                     byte[] order,
                     int cofactor,
                     byte[] prime,
                     String oid)
  {
    super(a,
          b,
          seed,
          gx,
          gy,
          order,
          cofactor,
          prime,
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
