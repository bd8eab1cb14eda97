/*
 * Key factory whose keys are created and checked under the name PBEWithMD2AndRC2.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithMD2AndRC2 Factory 
 */

public final class PBEWithMD2AndRC2SecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithMD2AndRC2SecretKeyFactory()
  {
    super("PBEWithMD2AndRC2");
  }
}
