/*
 * PBE cipher that hands PBES1CipherSpi RC2 in CBC mode with PKCS5Padding, MD5 as the digest, and a
 * fixed provider name.
 */
package com.zalmerix.ecc.jcae;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * Implementation of PBEWithMD5AndRC2 Algorithm
 */

public final class PBEWithMD5AndRC2 extends PBES1CipherSpi
{
  public PBEWithMD5AndRC2() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    super("RC2", "CBC", "PKCS5Padding", "MD5", "Zalmerix");

  }
}
