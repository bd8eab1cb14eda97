/*
 * Holds a two-prime RSA private key as nine integers: a version, the modulus, the public and
 * private exponents, two primes, two prime exponents and a coefficient. decodeContents and
 * encodeContents handle them in that exact order. Both constructors set the version to
 * DerInteger.ZERO. decodeContents succeeds only when the decoded version is zero.
 */
package com.zalmerix.ecc.encoding.keys;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

/**
 * <code>RsaPrivateKey</code> is an assistance class. It models the private
 * RSA key for parsing and encoding purposes as defined in PKCS #1.
 */
public class RsaPrivateKey extends DerSequence {

    /**
     * Set to DerInteger.ZERO by each constructor and changed only when decodeContents reads it; no
     * method here returns or sets it.
     */
    DerInteger version;
    DerInteger modulus, publicExponent, privateExponent, prime1, prime2,
            exponent1, exponent2, coefficient;

    public RsaPrivateKey() {
        version = new DerInteger(DerInteger.ZERO);
        modulus = new DerInteger();
        publicExponent = new DerInteger();
        privateExponent = new DerInteger();
        prime1 = new DerInteger();
        prime2 = new DerInteger();
        exponent1 = new DerInteger();
        exponent2 = new DerInteger();
        coefficient = new DerInteger();
    }

    /**
     * Values are stored without checking how they relate, for example whether prime1 times prime2
     * equals modulus.
     */
    public RsaPrivateKey(BigInteger modulus, BigInteger publicExponent,
                         BigInteger privateExponent, BigInteger prime1, BigInteger prime2,
                         BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.version = new DerInteger(DerInteger.ZERO);
        this.modulus = new DerInteger(modulus);
        this.publicExponent = new DerInteger(publicExponent);
        this.privateExponent = new DerInteger(privateExponent);
        this.prime1 = new DerInteger(prime1);
        this.prime2 = new DerInteger(prime2);
        this.exponent1 = new DerInteger(exponent1);
        this.exponent2 = new DerInteger(exponent2);
        this.coefficient = new DerInteger(coefficient);
    }

    /**
     * All nine integers are read before the version is checked, so a wrong version is reported
     * only after the whole fixed part has decoded.
     */
    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        version.decode(decoder);
        modulus.decode(decoder);
        publicExponent.decode(decoder);
        privateExponent.decode(decoder);
        prime1.decode(decoder);
        prime2.decode(decoder);
        exponent1.decode(decoder);
        exponent2.decode(decoder);
        coefficient.decode(decoder);

        // check for multi-prime key (version 1); multi-prime keys are not
        // supported, and any other version than 0 is rejected.
        if (version.getValue().equals(BigInteger.ONE)) {
            throw new ASN1Exception("PKCS#1 - multi prime keys not supported");
        } else if (!version.getValue().equals(DerInteger.ZERO)) {
            throw new ASN1Exception(
                    "PKCS#1: Bad encoding for PKCS1 private key (version!=0 && version!=1)");
        }
    }

    /**
     * Mirrors the decode order; the version written is zero unless a decode stored another value
     * before throwing.
     */
    public void encodeContents(DerEncoder encoder)
            throws ASN1EncodingException {

        version.encode(encoder);
        modulus.encode(encoder);
        publicExponent.encode(encoder);
        privateExponent.encode(encoder);
        prime1.encode(encoder);
        prime2.encode(encoder);
        exponent1.encode(encoder);
        exponent2.encode(encoder);
        coefficient.encode(encoder);

    }

    /**
     * These getters return whatever the constructor or the last decode stored.
     */
    public BigInteger getModulus() {
        return modulus.getValue();
    }

    public BigInteger getPublicExponent() {
        return publicExponent.getValue();
    }

    public BigInteger getPrivateExponent() {
        return privateExponent.getValue();
    }

    public BigInteger getPrime1() {
        return prime1.getValue();
    }

    public BigInteger getPrime2() {
        return prime2.getValue();
    }

    public BigInteger getExponent1() {
        return exponent1.getValue();
    }

    public BigInteger getExponent2() {
        return exponent2.getValue();
    }

    public BigInteger getCoefficient() {
        return coefficient.getValue();
    }

}
