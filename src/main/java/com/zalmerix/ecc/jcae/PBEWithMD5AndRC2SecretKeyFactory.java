/*
 * Key factory whose keys are created and checked under the name PBEWithMD5AndRC2.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithMD5AndRC2 Factory 
 */

public final class PBEWithMD5AndRC2SecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithMD5AndRC2SecretKeyFactory()
  {
    super("PBEWithMD5AndRC2");
  }
}
