/*
 * PBE cipher that hands PBES1CipherSpi RC2 in CBC mode with PKCS5Padding, MD2 as the digest, and a
 * fixed provider name.
 */
package com.zalmerix.ecc.jcae;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * Implementation of PBEWithMD2AndRC2 Algorithm
 */

public final class PBEWithMD2AndRC2 extends PBES1CipherSpi
{
  public PBEWithMD2AndRC2() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    super("RC2", "CBC", "PKCS5Padding", "MD2", "Zalmerix");

  }
}
