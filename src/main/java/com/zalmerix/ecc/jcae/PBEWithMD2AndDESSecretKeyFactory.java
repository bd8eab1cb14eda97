/*
 * Key factory whose keys are created and checked under the name PBEWithMD2AndDES.
 */
package com.zalmerix.ecc.jcae;

/**
 * Implementation of PBEWithMD2AndDES Factory 
 */

public final class PBEWithMD2AndDESSecretKeyFactory extends PBESecretKeyFactorySpi
{
  public PBEWithMD2AndDESSecretKeyFactory()
  {
    super("PBEWithMD2AndDES");
  }
}
