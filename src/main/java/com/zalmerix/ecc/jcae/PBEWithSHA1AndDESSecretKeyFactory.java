/*
 * Key factory whose keys are created and checked under the name PBEWithSHA1AndDES.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithSHA1AndDES Factory 
 */

public final class PBEWithSHA1AndDESSecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithSHA1AndDESSecretKeyFactory()
  {
    super("PBEWithSHA1AndDES");
  }
}
