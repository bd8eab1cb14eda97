/*
 * Adapts the DES-family block cipher transform to the JCE cipher SPI. The constructor binds the
 * transform registered as DES. initKey checks the key and IV and fills the inherited initArgs
 * slots: the algorithm/mode string, a flag pair, the key material and the IV. engineGetParameters
 * reports the IV kept in slot 3. initKey reads algorithmName, modeName, opMode, mode and random
 * from the base class.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DESSpi
  extends BlockCipherSpi
{
  protected DESSpi(final String algName)
  {
    super((CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DES"), algName);
  }
  
  /**
   * The IV is settled before the key algorithm is checked, so an unsupported key can still use up
   * random bytes before it is rejected. In a non-ECB mode with no spec, a fresh one-block random
   * IV is made only for wrapping or encryption; decrypting without an IvParameterSpec fails.
   */
  protected void initKey(final Key key, final AlgorithmParameterSpec args)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (key instanceof SecretKey) {
      final String keyAlg = key.getAlgorithm();
      // The second flag starts true and is set false below when the key, or a checked subkey, is
      // weak; slot 0 gets a string such as "DESede/CBC".
      initArgs[1] = new boolean[] { false, true };
      initArgs[0] = new StringBuffer().append(algorithmName).append("/").append(modeName).toString();
      if (!modeName.equals("ECB")) {
        if ((args == null) && ((opMode == WRAP) || (mode == CryptoTransform.ENCRYPT))) {
          final byte[] buf = new byte[engineGetBlockSize()];
          if (random == null) {
            RNGSpi.getDefaultRandom().nextBytes(buf);
          } else {
            random.nextBytes(buf);
          }
          initArgs[3] = buf;
        } else if ((args instanceof IvParameterSpec)) {
          initArgs[3] = ((IvParameterSpec)args).getIV();
        } else {
          throw new InvalidAlgorithmParameterException("need IV");
        }
      } else if ((args instanceof IvParameterSpec)) {
        throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
      }
      // The key's own algorithm only has to be one of the DES-family names; length is checked
      // against this cipher's algorithmName, not the key's.
      if ((!keyAlg.equals("DES")) && (!keyAlg.equals("DESX")) && (!keyAlg.equals("DESede")) && (!keyAlg.equals("TripleDES")) && (!keyAlg.equals("TDES"))) {
        throw new InvalidKeyException("wrong key");
      }
      final byte[] keyBytes = key.getEncoded();
      // Plain DES takes 8 encoded bytes and every other cipher name takes 24, so, for example, a
      // 16-byte encoding fails here for DESede.
      if (algorithmName.equals("DES")) {
        if (keyBytes.length != 8) {
          throw new InvalidKeyException("Incorrect length");
        }
      } else if (keyBytes.length != 24) {
        throw new InvalidKeyException("incorrect length.");
      }
      if (algorithmName.equals("DES")) {
        initArgs[2] = keyBytes;
        if (DESKeySpec.isWeak(keyBytes, 0)) {
          initArgs[1] = new boolean[] { false, false };
        }
      } else {
        // The 24 bytes are split into three 8-byte subkeys at offsets 0, 8 and 16. The first
        // subkey is always tested for weakness; the other two are tested only when this cipher is
        // named TDES.
        final byte[][] subkeys = new byte[3][8];
        System.arraycopy(keyBytes, 0, subkeys[0], 0, 8);
        System.arraycopy(keyBytes, 8, subkeys[1], 0, 8);
        System.arraycopy(keyBytes, 16, subkeys[2], 0, 8);
        initArgs[2] = subkeys;
        boolean weak = false;
        if (DESKeySpec.isWeak(subkeys[0], 0)) {
          weak = true;
        }
        if ((algorithmName.equals("TDES")) && ((DESKeySpec.isWeak(subkeys[1], 0)) || (DESKeySpec.isWeak(subkeys[2], 0)))) {
          weak = true;
        }
        if (weak) {
          initArgs[1] = new boolean[] { false, false };
        }
      }
    } else {
      throw new InvalidKeyException("wrong key");
    }
  }
  
  /**
   * Wraps the IV held in slot 3. Any failure, such as a slot holding no byte array or no
   * parameters existing for algorithmName, yields null instead of an exception.
   */
  protected AlgorithmParameters engineGetParameters()
  {
    AlgorithmParameters param = null;
    try
    {
      param = AlgorithmParameters.getInstance(algorithmName);
      param.init(new IvParameterSpec((byte[]) initArgs[3]));
    }
    catch (Exception e) {
      return null;
    }
    return param;
  }
}
