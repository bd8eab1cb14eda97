/*
 * Key factory whose keys are created and checked under the name PBEWithMD5AndDES.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithMD5AndDES Factory 
 */

public final class PBEWithMD5AndDESSecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithMD5AndDESSecretKeyFactory()
  {
    super("PBEWithMD5AndDES");
  }
}
