/*
 * Provides an RC2 block cipher through BlockCipherSpi, backed by an ARC2 transform from
 * CryptoManager. initKey fills the inherited initArgs array in slot order: mode name, effective
 * key bits, key bytes and IV. engineGetParameters reads the bits and the IV back from the same
 * slots. Keys must be secret keys named ARC2 or RC2, from 1 to 128 bytes long.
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public final class ARC2CipherSpi extends BlockCipherSpi
{

    public ARC2CipherSpi()
    {
        super((CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "ARC2"), "ARC2");
    }

    protected final int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        if(!(key instanceof SecretKey) || !key.getAlgorithm().equals("ARC2") && !key.getAlgorithm().equals("RC2"))
            throw new InvalidKeyException("Invalid ARC2 key.");
        int i = key.getEncoded().length;
        // The size is reported in bits, so a 16-byte key gives 128 and the 128-byte maximum gives
        // 1024.
        if(i > 128)
            throw new InvalidKeyException("Invalid ARC2 key length.");
        else
            return i * 8;
    }

    protected final void initKey(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(!(key instanceof SecretKey) || !key.getAlgorithm().equals("ARC2") && !key.getAlgorithm().equals("RC2"))
            throw new InvalidKeyException("wrong key");
        byte abyte0[] = key.getEncoded();
        if(abyte0.length > 128 || abyte0.length < 1)
            throw new InvalidKeyException("wrong key");
        initArgs[0] = modeName;
        // Effective bits default to the full key length, for example 40 for a 5-byte key; an
        // RC2ParameterSpec replaces this value.
        initArgs[1] = new Integer(abyte0.length * 8);
        initArgs[2] = abyte0;
        if(algorithmparameterspec == null)
        {
            // ECB needs no IV. In other modes with no parameters, initialization throws when mode
            // equals 4. Otherwise it generates a random IV one block long, from the supplied
            // random source or from RNGSpi.createRandom when none was given.
            if(!modeName.equals("ECB"))
            {
                if(mode == CryptoTransform.DECRYPT)
                {
                    throw new InvalidAlgorithmParameterException("wrong params");
                } else
                {
                    // no parameters given: generate a random IV
                    abyte0 = new byte[engineGetBlockSize()];
                    if(random == null)
                        RNGSpi.createRandom().nextBytes(abyte0);
                    else
                        random.nextBytes(abyte0);
                    initArgs[3] = abyte0;
                }
            }
            return;
        } else
        if(algorithmparameterspec instanceof RC2ParameterSpec)
        {
            RC2ParameterSpec rc2parameterspec = (RC2ParameterSpec)algorithmparameterspec;
            int i = rc2parameterspec.getEffectiveKeyBits();
            initArgs[1] = new Integer(i);
            // In ECB the spec must carry no IV; in other modes the spec's IV is stored in the IV
            // slot.
            if(!modeName.equalsIgnoreCase("ECB"))
                initArgs[3] = rc2parameterspec.getIV();
            else
            if(rc2parameterspec.getIV() != null)
                throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
            return;
        }
        if(algorithmparameterspec instanceof IvParameterSpec)
        {
            if(modeName.equalsIgnoreCase("ECB"))
                throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
            IvParameterSpec ivparameterspec = (IvParameterSpec)algorithmparameterspec;
            initArgs[3] = ivparameterspec.getIV();
        } else
        {
            throw new InvalidAlgorithmParameterException("wrong params");
        }
    }

    protected Class[] getParamSpecClasses()
    {
        // Both classes are loaded by name once and cached in the static fields.
        return (new Class[] {
            rc2ParamSpecClass != null ? rc2ParamSpecClass : (rc2ParamSpecClass = loadClassByName("javax.crypto.spec.RC2ParameterSpec")), ivParamSpecClass != null ? ivParamSpecClass : (ivParamSpecClass = loadClassByName("javax.crypto.spec.IvParameterSpec"))
        });
    }

    protected AlgorithmParameters engineGetParameters()
    {
        Object obj = null;
        try
        {
            obj = AlgorithmParameters.getInstance("RC2");
            // Parameters exist only when both the effective bits and the IV slot are set;
            // otherwise the result is null, and any failure while building them also gives null.
            if(initArgs[1] == null || initArgs[3] == null)
                return null;
            ((AlgorithmParameters) (obj)).init(new RC2ParameterSpec(((Integer)initArgs[1]).intValue(), (byte[])(byte[])initArgs[3]));
        }
        catch(Exception exception)
        {
            return null;
        }
        return ((AlgorithmParameters) (obj));
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so the lazy lookup needs no
     * try block.
     */
    static Class loadClassByName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class rc2ParamSpecClass;
    static Class ivParamSpecClass;
}
