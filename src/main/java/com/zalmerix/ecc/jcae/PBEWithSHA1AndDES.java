/*
 * PBE cipher that hands PBES1CipherSpi DES in CBC mode with PKCS5Padding, SHA1 as the digest, and
 * a fixed provider name.
 */
package com.zalmerix.ecc.jcae;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * Implementation of PBEWithSHA1AndDES Algorithm
 */

public final class PBEWithSHA1AndDES extends PBES1CipherSpi
{
  public PBEWithSHA1AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    super("DES", "CBC", "PKCS5Padding", "SHA1", "Zalmerix");

  }
}
