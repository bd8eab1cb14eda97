/*
 * PBE cipher that hands PBES1CipherSpi DES in CBC mode with PKCS5Padding, MD2 as the digest, and a
 * fixed provider name.
 */
package com.zalmerix.ecc.jcae;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * Implementation of PBEWithMD2AndDES Algorithm
 */

public final class PBEWithMD2AndDES extends PBES1CipherSpi
{
  public PBEWithMD2AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    super("DES", "CBC", "PKCS5Padding", "MD2", "Zalmerix");

  }
}
