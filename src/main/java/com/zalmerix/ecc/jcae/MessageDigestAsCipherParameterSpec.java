/*
 * Carries a saved hash state, made of an OID, a message length, the intermediate state values and
 * the unprocessed partial block. It is held either as those fields or as a HashStateAsn1 DER
 * encoding, and each form is produced from the other lazily. The field constructor leaves encoded
 * null until getEncoded builds and caches it. The encoding constructor leaves the fields null
 * until a getter calls decode; a null hashState is the test for "not yet decoded". Arrays are
 * copied both in and out.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.key.HashStateAsn1;
import com.zalmerix.ecc.util.ArrayCopy;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

public class MessageDigestAsCipherParameterSpec
    implements AlgorithmParameterSpec
{

    public MessageDigestAsCipherParameterSpec(MessageDigestAsCipherParameterSpec messagedigestascipherparameterspec)
    {
        // The arrays are copied, while the String and BigInteger values are immutable and so are
        // shared.
        version = messagedigestascipherparameterspec.version;
        oid = messagedigestascipherparameterspec.oid;
        messageLength = messagedigestascipherparameterspec.messageLength;
        hashState = ArrayCopy.copyBigIntegers(messagedigestascipherparameterspec.hashState);
        partialBlock = ArrayCopy.copyBytes(messagedigestascipherparameterspec.partialBlock);
        encoded = ArrayCopy.copyBytes(messagedigestascipherparameterspec.encoded);
    }

    public MessageDigestAsCipherParameterSpec(int i, String s, BigInteger biginteger, BigInteger abiginteger[], byte abyte0[])
    {
        // Every object argument must be non-null so that a later getEncoded has all the parts; the
        // int version is not checked.
        if(s == null || biginteger == null || abiginteger == null || abyte0 == null)
        {
            throw new InvalidParameterException("Cannot use null in constructor");
        } else
        {
            version = i;
            oid = s;
            messageLength = biginteger;
            hashState = ArrayCopy.copyBigIntegers(abiginteger);
            partialBlock = ArrayCopy.copyBytes(abyte0);
            return;
        }
    }

    public MessageDigestAsCipherParameterSpec(byte abyte0[])
    {
        // Only a non-empty encoding is accepted, and it is not parsed here. Malformed bytes
        // therefore surface later, as IllegalStateException from the first getter.
        if(abyte0 == null || abyte0.length == 0)
        {
            throw new InvalidParameterException("Cannot have empty encoding");
        } else
        {
            encoded = ArrayCopy.copyBytes(abyte0);
            return;
        }
    }

    public byte[] getEncoded()
    {
        if(encoded == null)
            encoded = (new HashStateAsn1(new DerObjectIdentifier(oid), messageLength, hashState, partialBlock)).encode();
        return (byte[])ArrayCopy.copyBytes(encoded);
    }

    public int getVersion()
    {
        // decode does not set the version, so an instance built from an encoding reports 0.
        if(hashState == null)
            decode();
        return version;
    }

    public String getOid()
    {
        if(hashState == null)
            decode();
        return oid;
    }

    public BigInteger getMessageLength()
    {
        if(hashState == null)
            decode();
        return messageLength;
    }

    public BigInteger[] getHashState()
    {
        if(hashState == null)
            decode();
        // A copy is returned so callers cannot alter the stored state.
        return ArrayCopy.copyBigIntegers(hashState);
    }

    public byte[] getPartialBlock()
    {
        if(hashState == null)
            decode();
        return ArrayCopy.copyBytes(partialBlock);
    }

    private void decode()
    {
        HashStateAsn1 hashstateasn1 = new HashStateAsn1();
        try
        {
            hashstateasn1.decode(encoded);
        }
        catch(ASN1Exception asn1exception)
        {
            // The getters declare no checked exceptions, so a parse failure becomes the unchecked
            // IllegalStateException.
            throw new IllegalStateException(asn1exception.getMessage());
        }
        oid = hashstateasn1.getOid();
        // The message length is taken from the value HashStateAsn1 exposes as getPrivateValue.
        messageLength = hashstateasn1.getPrivateValue();
        hashState = hashstateasn1.getIntegers();
        partialBlock = hashstateasn1.getBytes();
    }

    public String toString()
    {
        if(hashState == null)
            decode();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("{");
        stringbuffer.append(oid);
        stringbuffer.append(",{");
        // Numbers print in hex. For example, oid "1.2", length 16, state {1, 255} and partial
        // block {10} produce "{1.2,{10,{1,ff},{a}}".
        stringbuffer.append(messageLength.toString(16));
        stringbuffer.append(',');
        stringbuffer.append('{');
        for(int i = 0; i < hashState.length; i++)
        {
            if(i != 0)
                stringbuffer.append(',');
            stringbuffer.append(hashState[i].toString(16));
        }

        stringbuffer.append('}');
        stringbuffer.append(',');
        stringbuffer.append('{');
        for(int j = 0; j < partialBlock.length; j++)
        {
            if(j != 0)
                stringbuffer.append(',');
            // Masking with 0xff makes negative bytes print as two digits, so -1 prints as "ff"
            // rather than "ffffffff"; there is no zero padding, so 10 prints as "a".
            String s = Integer.toHexString(partialBlock[j] & 0xff);
            stringbuffer.append(s);
        }

        stringbuffer.append("}}");
        return stringbuffer.toString();
    }

    private byte encoded[];
    private int version;
    private String oid;
    private BigInteger messageLength;
    private BigInteger hashState[];
    private byte partialBlock[];
}
