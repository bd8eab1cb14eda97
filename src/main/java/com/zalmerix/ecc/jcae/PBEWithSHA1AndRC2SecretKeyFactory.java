/*
 * Key factory whose keys are created and checked under the name PBEWithSHA1AndRC2.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithSHA1AndRC2 Factory 
 */

public final class PBEWithSHA1AndRC2SecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithSHA1AndRC2SecretKeyFactory()
  {
    super("PBEWithSHA1AndRC2");
  }
}
