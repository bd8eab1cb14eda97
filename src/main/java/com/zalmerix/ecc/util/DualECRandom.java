/*
 * Implements a Dual elliptic curve random bit generator on top of HashOperationRandom, whose hash
 * derivation it uses to turn seed material and additional input into states. The constructor first
 * passes the hash name to the parent. It then calls configure, which uses the inherited security
 * strength to pick the curve, the seed length and the output block length, and builds the two
 * points. instantiate and reseed set the state and clear the block counter. Each generate call
 * multiplies the state into the base point to get a new state, and multiplies that new state into
 * the public point to get output bytes. It then advances the state once more. The custom
 * serialization hooks carry this class's own state, and the nested classes fix the hash name and
 * the point source for each variant.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.NoSuchECTypeException;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.provider.FpPoint;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Dual elliptic curve DRBG. The curve (P-256, P-384 or P-521) follows the security strength, and the point source
 * given to the constructor selects which set of points is used.
 */
public class DualECRandom
        extends HashOperationRandom
        implements Serializable {

    private static final long serialVersionUID = 3915257747655265534L;

    /**
     * Flag passed on to the parent DRBG.
     */
    private static boolean legacyMode = false;

    /*
     * The current state.
     */
    private byte[] state2;

    /*
     * Seed length in bits for the chosen curve (256, 384 or 521).
     */
    private int seedBits;

    /*
     * Point multiplied by the state to get the next state.
     */
    private FpPoint basePoint;

    /*
     * Point multiplied by the state to get an output block.
     */
    private FpPoint publicPoint;

    /*
     * Number of blocks produced since the last instantiate or reseed.
     */
    private int blockCount2;

    /*
     * Base point (Gen) and public point (Point) coordinates used with the NIST point source.
     */
    private static final byte[] nistP256GenX = // NIST Curve
            {
                    (byte) 0x6b, (byte) 0x17, (byte) 0xd1, (byte) 0xf2,
                    (byte) 0xe1, (byte) 0x2c, (byte) 0x42, (byte) 0x47,
                    (byte) 0xf8, (byte) 0xbc, (byte) 0xe6, (byte) 0xe5,
                    (byte) 0x63, (byte) 0xa4, (byte) 0x40, (byte) 0xf2,
                    (byte) 0x77, (byte) 0x03, (byte) 0x7d, (byte) 0x81,
                    (byte) 0x2d, (byte) 0xeb, (byte) 0x33, (byte) 0xa0,
                    (byte) 0xf4, (byte) 0xa1, (byte) 0x39, (byte) 0x45,
                    (byte) 0xd8, (byte) 0x98, (byte) 0xc2, (byte) 0x96
            };
    /**
     * Y coordinate of the P-256 base point for the NIST source, 32 bytes like the X array above,
     * matching the 256-bit field.
     */
    private static final byte[] nistP256GenY = // NIST Curve
            {
                    (byte) 0x4f, (byte) 0xe3, (byte) 0x42, (byte) 0xe2,
                    (byte) 0xfe, (byte) 0x1a, (byte) 0x7f, (byte) 0x9b,
                    (byte) 0x8e, (byte) 0xe7, (byte) 0xeb, (byte) 0x4a,
                    (byte) 0x7c, (byte) 0x0f, (byte) 0x9e, (byte) 0x16,
                    (byte) 0x2b, (byte) 0xce, (byte) 0x33, (byte) 0x57,
                    (byte) 0x6b, (byte) 0x31, (byte) 0x5e, (byte) 0xce,
                    (byte) 0xcb, (byte) 0xb6, (byte) 0x40, (byte) 0x68,
                    (byte) 0x37, (byte) 0xbf, (byte) 0x51, (byte) 0xf5
            };
    /**
     * X coordinate of the P-256 public point for the NIST source; it is multiplied by the state to
     * produce output blocks.
     */
    private static final byte[] nistP256PointX = // NIST Curve
            {
                    (byte) 0xc9, (byte) 0x74, (byte) 0x45, (byte) 0xf4,
                    (byte) 0x5c, (byte) 0xde, (byte) 0xf9, (byte) 0xf0,
                    (byte) 0xd3, (byte) 0xe0, (byte) 0x5e, (byte) 0x1e,
                    (byte) 0x58, (byte) 0x5f, (byte) 0xc2, (byte) 0x97,
                    (byte) 0x23, (byte) 0x5b, (byte) 0x82, (byte) 0xb5,
                    (byte) 0xbe, (byte) 0x8f, (byte) 0xf3, (byte) 0xef,
                    (byte) 0xca, (byte) 0x67, (byte) 0xc5, (byte) 0x98,
                    (byte) 0x52, (byte) 0x01, (byte) 0x81, (byte) 0x92
            };
    private static final byte[] nistP256PointY = // NIST Curve
            {
                    (byte) 0xb2, (byte) 0x8e, (byte) 0xf5, (byte) 0x57,
                    (byte) 0xba, (byte) 0x31, (byte) 0xdf, (byte) 0xcb,
                    (byte) 0xdd, (byte) 0x21, (byte) 0xac, (byte) 0x46,
                    (byte) 0xe2, (byte) 0xa9, (byte) 0x1e, (byte) 0x3c,
                    (byte) 0x30, (byte) 0x4f, (byte) 0x44, (byte) 0xcb,
                    (byte) 0x87, (byte) 0x05, (byte) 0x8a, (byte) 0xda,
                    (byte) 0x2c, (byte) 0xb8, (byte) 0x15, (byte) 0x15,
                    (byte) 0x1e, (byte) 0x61, (byte) 0x00, (byte) 0x46
            };
    /**
     * P-384 coordinates are 48 bytes each, matching the 384-bit field of secp384r1.
     */
    private static final byte[] nistP384GenX = // NIST Curve
            {
                    (byte) 0xaa, (byte) 0x87, (byte) 0xca, (byte) 0x22,
                    (byte) 0xbe, (byte) 0x8b, (byte) 0x05, (byte) 0x37,
                    (byte) 0x8e, (byte) 0xb1, (byte) 0xc7, (byte) 0x1e,
                    (byte) 0xf3, (byte) 0x20, (byte) 0xad, (byte) 0x74,
                    (byte) 0x6e, (byte) 0x1d, (byte) 0x3b, (byte) 0x62,
                    (byte) 0x8b, (byte) 0xa7, (byte) 0x9b, (byte) 0x98,
                    (byte) 0x59, (byte) 0xf7, (byte) 0x41, (byte) 0xe0,
                    (byte) 0x82, (byte) 0x54, (byte) 0x2a, (byte) 0x38,
                    (byte) 0x55, (byte) 0x02, (byte) 0xf2, (byte) 0x5d,
                    (byte) 0xbf, (byte) 0x55, (byte) 0x29, (byte) 0x6c,
                    (byte) 0x3a, (byte) 0x54, (byte) 0x5e, (byte) 0x38,
                    (byte) 0x72, (byte) 0x76, (byte) 0x0a, (byte) 0xb7
            };
    private static final byte[] nistP384GenY = // NIST Curve
            {
                    (byte) 0x36, (byte) 0x17, (byte) 0xde, (byte) 0x4a,
                    (byte) 0x96, (byte) 0x26, (byte) 0x2c, (byte) 0x6f,
                    (byte) 0x5d, (byte) 0x9e, (byte) 0x98, (byte) 0xbf,
                    (byte) 0x92, (byte) 0x92, (byte) 0xdc, (byte) 0x29,
                    (byte) 0xf8, (byte) 0xf4, (byte) 0x1d, (byte) 0xbd,
                    (byte) 0x28, (byte) 0x9a, (byte) 0x14, (byte) 0x7c,
                    (byte) 0xe9, (byte) 0xda, (byte) 0x31, (byte) 0x13,
                    (byte) 0xb5, (byte) 0xf0, (byte) 0xb8, (byte) 0xc0,
                    (byte) 0x0a, (byte) 0x60, (byte) 0xb1, (byte) 0xce,
                    (byte) 0x1d, (byte) 0x7e, (byte) 0x81, (byte) 0x9d,
                    (byte) 0x7a, (byte) 0x43, (byte) 0x1d, (byte) 0x7c,
                    (byte) 0x90, (byte) 0xea, (byte) 0x0e, (byte) 0x5f
            };
    private static final byte[] nistP384PointX = // NIST Curve
            {
                    (byte) 0x8e, (byte) 0x72, (byte) 0x2d, (byte) 0xe3,
                    (byte) 0x12, (byte) 0x5b, (byte) 0xdd, (byte) 0xb0,
                    (byte) 0x55, (byte) 0x80, (byte) 0x16, (byte) 0x4b,
                    (byte) 0xfe, (byte) 0x20, (byte) 0xb8, (byte) 0xb4,
                    (byte) 0x32, (byte) 0x21, (byte) 0x6a, (byte) 0x62,
                    (byte) 0x92, (byte) 0x6c, (byte) 0x57, (byte) 0x50,
                    (byte) 0x2c, (byte) 0xee, (byte) 0xde, (byte) 0x31,
                    (byte) 0xc4, (byte) 0x78, (byte) 0x16, (byte) 0xed,
                    (byte) 0xd1, (byte) 0xe8, (byte) 0x97, (byte) 0x69,
                    (byte) 0x12, (byte) 0x41, (byte) 0x79, (byte) 0xd0,
                    (byte) 0xb6, (byte) 0x95, (byte) 0x10, (byte) 0x64,
                    (byte) 0x28, (byte) 0x81, (byte) 0x50, (byte) 0x65
            };
    private static final byte[] nistP384PointY = // NIST Curve
            {
                    (byte) 0x02, (byte) 0x3b, (byte) 0x16, (byte) 0x60,
                    (byte) 0xdd, (byte) 0x70, (byte) 0x1d, (byte) 0x08,
                    (byte) 0x39, (byte) 0xfd, (byte) 0x45, (byte) 0xee,
                    (byte) 0xc3, (byte) 0x6f, (byte) 0x9e, (byte) 0xe7,
                    (byte) 0xb3, (byte) 0x2e, (byte) 0x13, (byte) 0xb3,
                    (byte) 0x15, (byte) 0xdc, (byte) 0x02, (byte) 0x61,
                    (byte) 0x0a, (byte) 0xa1, (byte) 0xb6, (byte) 0x36,
                    (byte) 0xe3, (byte) 0x46, (byte) 0xdf, (byte) 0x67,
                    (byte) 0x1f, (byte) 0x79, (byte) 0x0f, (byte) 0x84,
                    (byte) 0xc5, (byte) 0xe0, (byte) 0x9b, (byte) 0x05,
                    (byte) 0x67, (byte) 0x4d, (byte) 0xbb, (byte) 0x7e,
                    (byte) 0x45, (byte) 0xc8, (byte) 0x03, (byte) 0xdd
            };
    /**
     * P-521 base point X is 65 bytes, while the other P-521 coordinate arrays in this class are 66
     * bytes; factory.fromBytes receives each array as it stands.
     */
    private static final byte[] nistP521GenX = // NIST Curve
            {
                    (byte) 0xc6, (byte) 0x85, (byte) 0x8e, (byte) 0x06,
                    (byte) 0xb7, (byte) 0x04, (byte) 0x04, (byte) 0xe9,
                    (byte) 0xcd, (byte) 0x9e, (byte) 0x3e, (byte) 0xcb,
                    (byte) 0x66, (byte) 0x23, (byte) 0x95, (byte) 0xb4,
                    (byte) 0x42, (byte) 0x9c, (byte) 0x64, (byte) 0x81,
                    (byte) 0x39, (byte) 0x05, (byte) 0x3f, (byte) 0xb5,
                    (byte) 0x21, (byte) 0xf8, (byte) 0x28, (byte) 0xaf,
                    (byte) 0x60, (byte) 0x6b, (byte) 0x4d, (byte) 0x3d,
                    (byte) 0xba, (byte) 0xa1, (byte) 0x4b, (byte) 0x5e,
                    (byte) 0x77, (byte) 0xef, (byte) 0xe7, (byte) 0x59,
                    (byte) 0x28, (byte) 0xfe, (byte) 0x1d, (byte) 0xc1,
                    (byte) 0x27, (byte) 0xa2, (byte) 0xff, (byte) 0xa8,
                    (byte) 0xde, (byte) 0x33, (byte) 0x48, (byte) 0xb3,
                    (byte) 0xc1, (byte) 0x85, (byte) 0x6a, (byte) 0x42,
                    (byte) 0x9b, (byte) 0xf9, (byte) 0x7e, (byte) 0x7e,
                    (byte) 0x31, (byte) 0xc2, (byte) 0xe5, (byte) 0xbd,
                    (byte) 0x66
            };
    private static final byte[] nistP521GenY = // NIST Curve
            {
                    (byte) 0x01, (byte) 0x18, (byte) 0x39, (byte) 0x29,
                    (byte) 0x6a, (byte) 0x78, (byte) 0x9a, (byte) 0x3b,
                    (byte) 0xc0, (byte) 0x04, (byte) 0x5c, (byte) 0x8a,
                    (byte) 0x5f, (byte) 0xb4, (byte) 0x2c, (byte) 0x7d,
                    (byte) 0x1b, (byte) 0xd9, (byte) 0x98, (byte) 0xf5,
                    (byte) 0x44, (byte) 0x49, (byte) 0x57, (byte) 0x9b,
                    (byte) 0x44, (byte) 0x68, (byte) 0x17, (byte) 0xaf,
                    (byte) 0xbd, (byte) 0x17, (byte) 0x27, (byte) 0x3e,
                    (byte) 0x66, (byte) 0x2c, (byte) 0x97, (byte) 0xee,
                    (byte) 0x72, (byte) 0x99, (byte) 0x5e, (byte) 0xf4,
                    (byte) 0x26, (byte) 0x40, (byte) 0xc5, (byte) 0x50,
                    (byte) 0xb9, (byte) 0x01, (byte) 0x3f, (byte) 0xad,
                    (byte) 0x07, (byte) 0x61, (byte) 0x35, (byte) 0x3c,
                    (byte) 0x70, (byte) 0x86, (byte) 0xa2, (byte) 0x72,
                    (byte) 0xc2, (byte) 0x40, (byte) 0x88, (byte) 0xbe,
                    (byte) 0x94, (byte) 0x76, (byte) 0x9f, (byte) 0xd1,
                    (byte) 0x66, (byte) 0x50
            };
    private static final byte[] nistP521PointX = // NIST Curve
            {
                    (byte) 0x01, (byte) 0xb9, (byte) 0xfa, (byte) 0x3e,
                    (byte) 0x51, (byte) 0x8d, (byte) 0x68, (byte) 0x3c,
                    (byte) 0x6b, (byte) 0x65, (byte) 0x76, (byte) 0x36,
                    (byte) 0x94, (byte) 0xac, (byte) 0x8e, (byte) 0xfb,
                    (byte) 0xae, (byte) 0xc6, (byte) 0xfa, (byte) 0xb4,
                    (byte) 0x4f, (byte) 0x22, (byte) 0x76, (byte) 0x17,
                    (byte) 0x1a, (byte) 0x42, (byte) 0x72, (byte) 0x65,
                    (byte) 0x07, (byte) 0xdd, (byte) 0x08, (byte) 0xad,
                    (byte) 0xd4, (byte) 0xc3, (byte) 0xb3, (byte) 0xf4,
                    (byte) 0xc1, (byte) 0xeb, (byte) 0xc5, (byte) 0xb1,
                    (byte) 0x22, (byte) 0x2d, (byte) 0xdb, (byte) 0xa0,
                    (byte) 0x77, (byte) 0xf7, (byte) 0x22, (byte) 0x94,
                    (byte) 0x3b, (byte) 0x24, (byte) 0xc3, (byte) 0xed,
                    (byte) 0xfa, (byte) 0x0f, (byte) 0x85, (byte) 0xfe,
                    (byte) 0x24, (byte) 0xd0, (byte) 0xc8, (byte) 0xc0,
                    (byte) 0x15, (byte) 0x91, (byte) 0xf0, (byte) 0xbe,
                    (byte) 0x6f, (byte) 0x63
            };
    private static final byte[] nistP521PointY = // NIST Curve
            {
                    (byte) 0x01, (byte) 0xf3, (byte) 0xbd, (byte) 0xba,
                    (byte) 0x58, (byte) 0x52, (byte) 0x95, (byte) 0xd9,
                    (byte) 0xa1, (byte) 0x11, (byte) 0x0d, (byte) 0x1d,
                    (byte) 0xf1, (byte) 0xf9, (byte) 0x43, (byte) 0x0e,
                    (byte) 0xf8, (byte) 0x44, (byte) 0x2c, (byte) 0x50,
                    (byte) 0x18, (byte) 0x97, (byte) 0x6f, (byte) 0xf3,
                    (byte) 0x43, (byte) 0x7e, (byte) 0xf9, (byte) 0x1b,
                    (byte) 0x81, (byte) 0xdc, (byte) 0x0b, (byte) 0x81,
                    (byte) 0x32, (byte) 0xc8, (byte) 0xd5, (byte) 0xc3,
                    (byte) 0x9c, (byte) 0x32, (byte) 0xd0, (byte) 0xe0,
                    (byte) 0x04, (byte) 0xa3, (byte) 0x09, (byte) 0x2b,
                    (byte) 0x7d, (byte) 0x32, (byte) 0x7c, (byte) 0x0e,
                    (byte) 0x7a, (byte) 0x4d, (byte) 0x26, (byte) 0xd2,
                    (byte) 0xc7, (byte) 0xb6, (byte) 0x9b, (byte) 0x58,
                    (byte) 0xf9, (byte) 0x06, (byte) 0x66, (byte) 0x52,
                    (byte) 0x91, (byte) 0x1e, (byte) 0x45, (byte) 0x77,
                    (byte) 0x79, (byte) 0xde
            };
    /*
     * The vendor point source shares the base points with the NIST source and has its own public points.
     */
    private static final byte[] vendorP256GenX = nistP256GenX;
    /**
     * These assignments share the same array objects as the NIST fields rather than holding
     * copies, so both sources always build an identical base point on each curve.
     */
    private static final byte[] vendorP256GenY = nistP256GenY;
    /**
     * Vendor public point for P-256; configure picks it only when the source string equals
     * "Zalmerix" exactly.
     */
    private static final byte[] vendorP256PointX =
            {
                    (byte) 0xf0, (byte) 0xf8, (byte) 0x62, (byte) 0x19,
                    (byte) 0x23, (byte) 0xba, (byte) 0x7d, (byte) 0x72,
                    (byte) 0xe4, (byte) 0x3e, (byte) 0x9c, (byte) 0xd6,
                    (byte) 0xf6, (byte) 0x9e, (byte) 0x17, (byte) 0xae,
                    (byte) 0xf5, (byte) 0x21, (byte) 0x1b, (byte) 0x37,
                    (byte) 0x4e, (byte) 0x2e, (byte) 0x51, (byte) 0x50,
                    (byte) 0x2a, (byte) 0x63, (byte) 0xbe, (byte) 0xcf,
                    (byte) 0x2a, (byte) 0x66, (byte) 0x34, (byte) 0xba
            };
    private static final byte[] vendorP256PointY =
            {
                    (byte) 0x32, (byte) 0x72, (byte) 0xea, (byte) 0xcd,
                    (byte) 0x7b, (byte) 0xcc, (byte) 0x6c, (byte) 0x16,
                    (byte) 0x3e, (byte) 0x25, (byte) 0x95, (byte) 0xc3,
                    (byte) 0x0b, (byte) 0xb4, (byte) 0x15, (byte) 0x03,
                    (byte) 0x91, (byte) 0x0e, (byte) 0x1a, (byte) 0x9a,
                    (byte) 0x15, (byte) 0x10, (byte) 0x22, (byte) 0x39,
                    (byte) 0xe3, (byte) 0x5a, (byte) 0x2b, (byte) 0xe8,
                    (byte) 0xb4, (byte) 0x83, (byte) 0x95, (byte) 0xec
            };
    /**
     * The P-384 base point is shared with the NIST source in the same way as for P-256.
     */
    private static final byte[] vendorP384GenX = nistP384GenX;
    private static final byte[] vendorP384GenY = nistP384GenY;
    private static final byte[] vendorP384PointX =
            {
                    (byte) 0x67, (byte) 0x11, (byte) 0x42, (byte) 0x4d,
                    (byte) 0x1a, (byte) 0x8b, (byte) 0x87, (byte) 0xa4,
                    (byte) 0x00, (byte) 0xa0, (byte) 0x5c, (byte) 0xc6,
                    (byte) 0x92, (byte) 0x1f, (byte) 0x54, (byte) 0x2c,
                    (byte) 0x7a, (byte) 0x8a, (byte) 0x38, (byte) 0xd2,
                    (byte) 0xf7, (byte) 0xf8, (byte) 0x93, (byte) 0xf6,
                    (byte) 0xd3, (byte) 0xbf, (byte) 0xd1, (byte) 0xdd,
                    (byte) 0x08, (byte) 0xd6, (byte) 0x1c, (byte) 0xfe,
                    (byte) 0x89, (byte) 0x17, (byte) 0x83, (byte) 0xd5,
                    (byte) 0x46, (byte) 0xf7, (byte) 0xf1, (byte) 0xb3,
                    (byte) 0x30, (byte) 0x63, (byte) 0x85, (byte) 0xd8,
                    (byte) 0x3b, (byte) 0x36, (byte) 0x15, (byte) 0x92
            };
    private static final byte[] vendorP384PointY =
            {
                    (byte) 0x8f, (byte) 0x41, (byte) 0xb8, (byte) 0xbb,
                    (byte) 0x58, (byte) 0x42, (byte) 0x91, (byte) 0xbc,
                    (byte) 0x80, (byte) 0xb9, (byte) 0x99, (byte) 0x81,
                    (byte) 0x7f, (byte) 0x13, (byte) 0xd2, (byte) 0xc0,
                    (byte) 0xf8, (byte) 0x8c, (byte) 0x56, (byte) 0x28,
                    (byte) 0xbb, (byte) 0x95, (byte) 0xdd, (byte) 0x05,
                    (byte) 0x28, (byte) 0x04, (byte) 0xb8, (byte) 0xfc,
                    (byte) 0x8a, (byte) 0x69, (byte) 0x16, (byte) 0x5f,
                    (byte) 0xab, (byte) 0x0d, (byte) 0x14, (byte) 0x09,
                    (byte) 0x28, (byte) 0x72, (byte) 0x0d, (byte) 0x3a,
                    (byte) 0x2d, (byte) 0xce, (byte) 0xc4, (byte) 0x07,
                    (byte) 0x26, (byte) 0xcc, (byte) 0x63, (byte) 0x7a
            };
    /**
     * The P-521 base point is shared with the NIST source, so only the public points differ
     * between the two sources.
     */
    private static final byte[] vendorP521GenX = nistP521GenX;
    private static final byte[] vendorP521GenY = nistP521GenY;
    private static final byte[] vendorP521PointX =
            {
                    (byte) 0x01, (byte) 0xf3, (byte) 0x8f, (byte) 0xfe,
                    (byte) 0x93, (byte) 0xe2, (byte) 0xab, (byte) 0x9a,
                    (byte) 0xf9, (byte) 0xc0, (byte) 0x5d, (byte) 0xa3,
                    (byte) 0x04, (byte) 0xb7, (byte) 0xf7, (byte) 0x8c,
                    (byte) 0x9e, (byte) 0x6e, (byte) 0x42, (byte) 0xa2,
                    (byte) 0xc0, (byte) 0x3d, (byte) 0x00, (byte) 0x20,
                    (byte) 0x67, (byte) 0x81, (byte) 0x34, (byte) 0x67,
                    (byte) 0xa7, (byte) 0x12, (byte) 0xa4, (byte) 0x67,
                    (byte) 0x7c, (byte) 0x47, (byte) 0x1e, (byte) 0x1c,
                    (byte) 0xb4, (byte) 0x69, (byte) 0x89, (byte) 0x86,
                    (byte) 0xfd, (byte) 0x39, (byte) 0x21, (byte) 0x41,
                    (byte) 0x34, (byte) 0x1b, (byte) 0x68, (byte) 0x54,
                    (byte) 0xc0, (byte) 0xfa, (byte) 0x5f, (byte) 0xc8,
                    (byte) 0xe2, (byte) 0x5e, (byte) 0xd3, (byte) 0x2d,
                    (byte) 0xeb, (byte) 0x09, (byte) 0x09, (byte) 0x57,
                    (byte) 0xcc, (byte) 0x46, (byte) 0x5a, (byte) 0xf8,
                    (byte) 0xb4, (byte) 0x93
            };
    private static final byte[] vendorP521PointY =
            {
                    (byte) 0x00, (byte) 0x8c, (byte) 0x5b, (byte) 0xc6,
                    (byte) 0x6f, (byte) 0x48, (byte) 0x2d, (byte) 0x6d,
                    (byte) 0xec, (byte) 0x3f, (byte) 0xce, (byte) 0xb1,
                    (byte) 0xb5, (byte) 0xbc, (byte) 0x95, (byte) 0x19,
                    (byte) 0xef, (byte) 0x84, (byte) 0xcc, (byte) 0x2a,
                    (byte) 0x36, (byte) 0x04, (byte) 0xe3, (byte) 0xc0,
                    (byte) 0xae, (byte) 0xfd, (byte) 0xfc, (byte) 0x8f,
                    (byte) 0xe0, (byte) 0x7a, (byte) 0x2c, (byte) 0x78,
                    (byte) 0x5a, (byte) 0x5e, (byte) 0xf4, (byte) 0xa8,
                    (byte) 0xbf, (byte) 0x46, (byte) 0xcf, (byte) 0xe4,
                    (byte) 0xf8, (byte) 0xa7, (byte) 0xcf, (byte) 0xcd,
                    (byte) 0x87, (byte) 0x2c, (byte) 0xa2, (byte) 0xf2,
                    (byte) 0xae, (byte) 0x4b, (byte) 0x5f, (byte) 0x35,
                    (byte) 0x01, (byte) 0xf5, (byte) 0x91, (byte) 0x66,
                    (byte) 0xaa, (byte) 0x50, (byte) 0x0e, (byte) 0x76,
                    (byte) 0xae, (byte) 0xfd, (byte) 0xea, (byte) 0x4d,
                    (byte) 0x9c, (byte) 0xce
            };

    /**
     * Uses the hash chosen from the configured security strength together with the vendor point source.
     */
    public DualECRandom() {
        // The hash depends on the configured strength, but the curve is chosen later in configure
        // from the inherited securityStrength, so the two settings are read from different places.
        this(selectHashName(), "Zalmerix");
    }

    /**
     * Picks the digest for the configured security strength.
     *
     * @return the hash name
     */
    private static String selectHashName() {
        String hashName;
        // Maps the strength to the smallest listed digest whose bound covers it. For example, 112
        // gives SHA224, 128 gives SHA256, 200 gives SHA512, and 300 reaches the exception.
        int secLevel = SystemConfig.getConfig().getSecurityStrength();
        if (secLevel <= 80) {
            hashName = "SHA1";
        } else if (secLevel <= 112) {
            hashName = "SHA224";
        } else if (secLevel <= 128) {
            hashName = "SHA256";
        } else if (secLevel <= 192) {
            hashName = "SHA384";
        } else if (secLevel <= 256) {
            hashName = "SHA512";
        } else {
            throw new IllegalStateException("Invalid security strength: " + secLevel);
        }
        return hashName;
    }

    /**
     * @param hashName    The name of the hash algorithm like "SHA1", or "SHA384".
     * @param curveSource The point source, "NIST" or the vendor source.
     */
    public DualECRandom(String hashName, String curveSource) {
        // blockBits starts at 0 here and is set only in configure. generateBlock rejects any
        // request above 255 * blockBits, so it cannot derive a positive number of bits until
        // configure has run. The value 8192 and legacyMode are handed to the parent DRBG
        // unchanged.
        super(hashName, 0, 8192, legacyMode);
        // Must run in the constructor before any instantiate call, because it sets seedBits,
        // blockBits and both points that every later method reads.
        configure(curveSource);

    }

    /**
     * Derives the initial state from the seed, the nonce and the entropy, and resets the block counter.
     *
     * @param seed  The seed from the entropy source.
     * @param nonce The nonce.
     */
    protected void instantiate(byte[] seed, byte[] nonce) {
        // The seed material is seed, then nonce, then the inherited entropy field, in that order.
        // Changing the order changes every state that follows.
        byte[] seedMaterial = concat(concat(seed, nonce), entropy);
        // generateBlock returns enough bytes for seedBits. For P-256 that is 32 bytes. For 521
        // bits it is 66 bytes, with the data shifted right by 7 bits so that the top bits of the
        // first byte are padding.
        state2 = generateBlock(seedMaterial, seedBits);
        // Clearing the counter gives the new state the full block allowance that generate checks.
        blockCount2 = 0;
    }

    /**
     * Derives a new state from the current state and the new seed material, and resets the block counter.
     *
     * @param seed  The seed from the entropy source.
     * @param nonce Further input appended after the seed.
     */
    protected void reseed(byte[] seed, byte[] nonce) {
        // Builds the material from the current state (left-aligned to whole bits), then the seed,
        // then the nonce, and derives it back to seedBits. The old state feeds the new one, so
        // reseeding mixes in fresh input rather than replacing the state.
        state2 = generateBlock(concat(concat(alignLeft(state2, seedBits), seed), nonce), seedBits);
        // Resets the allowance so that generate counts blocks from this reseed onward.
        blockCount2 = 0;
    }

    /**
     * Fills the output buffer. Each round multiplies the state into the base point to get the next state, multiplies
     * that into the public point and keeps the last blockBits / 8 bytes of the result. Additional input, if given, is
     * derived to seedBits and mixed into the state in the first round only. When the block counter would pass its
     * limit, the reseed flag is set and nothing is generated.
     *
     * @param output         The buffer to fill.
     * @param additionalInfo Optional additional input, may be null.
     */
    protected void generate(byte[] output, byte[] additionalInfo) {
        // A null buffer is refused before any state changes, so a failed call leaves the generator
        // as it was.
        if (output == null) {
            throw new IllegalStateException("buffer is null");
        }
        int bufferBytes = output.length;
        // Output bytes per round. P-256 gives 240 >> 3 = 30, P-384 gives 46, and P-521 gives 63.
        int blockBytes = blockBits >> 3;
        // Integer division rounds down. For example, a 64-byte buffer with 30-byte blocks gives 2
        // here, while the loop below runs three rounds for it.
        int reqBlocks = bufferBytes / blockBytes;
        // The limit is 536870912 (2^29) blocks per seed. Once it would be passed, only the
        // inherited reseed flag is set, and the buffer and the state are left untouched.
        if ((blockCount2 + reqBlocks) > 536870912) {
            reseedOnGenerate = true;
            return;
        }
        if (additionalInfo != null) {
            // Derives the additional input to seedBits, so it has the same length as the state
            // before the XOR in combine.
            additionalInfo = generateBlock(additionalInfo, seedBits);
        }
        // b collects output across rounds and starts empty, so the first concatRange call copies
        // nothing from it.
        byte[] b = new byte[0];
        int bLength = 0;
        // Rounds continue until at least bufferBytes are gathered, so the last round may
        // overshoot. With an empty buffer no round runs, so any derived additional input is not
        // mixed in, but the state below still advances once.
        while (bLength < bufferBytes) {
            byte[] stateBytes;
            if (additionalInfo == null) {
                stateBytes = state2;
            } else {
                // Only the first round sees the XOR of state and additional input; nulling it
                // afterward makes the later rounds use the plain state.
                stateBytes = combine(state2, additionalInfo);
                additionalInfo = null;
            }

            // next state from the base point
            state2 = basePoint.multiply(new BigInteger(1, stateBytes)).getX().toBytes();

            // output block from the public point
            byte[] firstLevel = publicPoint.multiply(new BigInteger(1, state2)).getX().toBytes();
            sha1Digest(firstLevel);

            // Appends blockBytes bytes taken from the end of the X coordinate bytes. For example,
            // on P-256 with a 32-byte coordinate this starts at offset 32 - 30 = 2, dropping the
            // two leading bytes.
            byte[] block = concatRange(b, 0, bLength, firstLevel, firstLevel.length - blockBytes, blockBytes);
            b = block;
            bLength = b.length;
            // Counts rounds actually run rather than reqBlocks, so a 64-byte request adds 3 to the
            // counter.
            blockCount2++;
        }
        // resize trims the overshoot from the last round. For example, three 30-byte blocks give
        // 90 bytes, of which the first 64 are copied into the output buffer.
        System.arraycopy(resize(b, bufferBytes), 0, output, 0, bufferBytes);

        // advance the state once more after the output
        state2 = basePoint.multiply(new BigInteger(1, state2)).getX().toBytes();
    }

    /**
     * When the bit count is not a multiple of 8, shifts the bytes left by the unused bits of the last byte.
     *
     * @param bytes The data.
     * @param count The number of meaningful bits.
     * @return the aligned data, or the input itself for whole bytes
     */
    private byte[] alignLeft(byte[] bytes, int count) {
        // For 256 and 384 bits the same array is returned. For 521 bits, 521 % 8 = 1, so the bytes
        // shift left by 7 and the meaningful bits move to the top of the first byte.
        if (count % 8 == 0) {
            return bytes;
        } else {
            return shiftLeftBits(bytes, 8 - (count % 8));
        }
    }

    /**
     * Mixes the derived additional input into the state: t = s XOR additional input (both seedBits long).
     */
    private byte[] combine(byte[] state, byte[] additionalInfo) {
        // The state and the derived additional input are both seedBits long, so the XOR covers
        // every state byte.
        return xorArrays(state, additionalInfo);
    }

    /**
     * Returns the input unchanged when the length already matches. A longer input keeps its first
     * length bytes, and a shorter one is copied to the front with zeros after it. A null input
     * throws.
     */
    private byte[] resize(byte[] seed, int length) {
        if (seed == null) {
            throw new IllegalStateException("can't trunc null byte stream");
        }
        if (seed.length == length) {
            return seed;
        }
        byte[] out = new byte[length];
        if (seed.length > length) {
            System.arraycopy(seed, 0, out, 0, length);
        } else {
            Arrays.fill(out, (byte) 0x00);
            System.arraycopy(seed, 0, out, 0, seed.length);
        }
        return out;
    }

    /**
     * Selects the curve and point coordinates for the security strength and point source, and builds both points.
     *
     * @param source The point source.
     */
    private void configure(String source) {
        // All five stay null until a strength branch runs, and the final else throws before any of
        // them is used.
        String curveOID = null;
        byte[] genX = null;
        byte[] genY = null;
        byte[] pointX = null;
        byte[] pointY = null;
        // Compares the inherited securityStrength set by the parent constructor, not the hash
        // name. For example, a strength of 128 selects P-256 even when the hash is SHA512.
        if (securityStrength <= 128) {
            curveOID = "secp256r1";
            // Any other source, including null, takes the NIST branch, because
            // "Zalmerix".equals(null) is false.
            if ("Zalmerix".equals(source)) {
                genX = vendorP256GenX;
                genY = vendorP256GenY;
                pointX = vendorP256PointX;
                pointY = vendorP256PointY;
            } else {
                genX = nistP256GenX;
                genY = nistP256GenY;
                pointX = nistP256PointX;
                pointY = nistP256PointY;
            }
            // The state is 256 bits, and each round outputs 240 bits, which is 16 bits fewer than
            // the field size.
            seedBits = 256;
            blockBits = 240;
        } else if (securityStrength <= 192) {
            curveOID = "secp384r1";
            if ("Zalmerix".equals(source)) {
                genX = vendorP384GenX;
                genY = vendorP384GenY;
                pointX = vendorP384PointX;
                pointY = vendorP384PointY;
            } else {
                genX = nistP384GenX;
                genY = nistP384GenY;
                pointX = nistP384PointX;
                pointY = nistP384PointY;
            }
            // The state is 384 bits, and each round outputs 368 bits.
            seedBits = 384;
            blockBits = 368;
        } else if (securityStrength <= 256) {
            curveOID = "secp521r1";
            if ("Zalmerix".equals(source)) {
                genX = vendorP521GenX;
                genY = vendorP521GenY;
                pointX = vendorP521PointX;
                pointY = vendorP521PointY;
            } else {
                genX = nistP521GenX;
                genY = nistP521GenY;
                pointX = nistP521PointX;
                pointY = nistP521PointY;
            }
            // The state is 521 bits, and each round outputs 504 bits, which is 63 whole bytes.
            seedBits = 521;
            blockBits = 504;
        } else {
            // Strengths above 256 have no curve here, so construction fails.
            throw new IllegalArgumentException("Invalid security strength value");
        }

        // The cast to FpParams below assumes the named curve comes back as prime-field parameters;
        // any other type raises a ClassCastException.
        ECParams params = CurveList.byName(curveOID);
        FFFactory factory = null;

        try {
            // Checked factory failures are rewrapped as unchecked exceptions, so the constructor
            // declares no checked exceptions.
            factory = FFFactory.create("FP");
        } catch (NoSuchECTypeException e) {
            throw new IllegalStateException("wrong EC element type: " + e.getMessage());
        }
        try {
            // The factory is tied to the curve prime, so every field element built below lives
            // modulo that prime.
            factory.setup(((FpParams) params).getPrime(), (byte[][]) null);
        } catch (ECException e) {
            throw new IllegalStateException("failed to intialize factory: " + e.getMessage());
        }

        // The curve is built from a, b and the order read as an unsigned big-endian number, so a
        // leading high bit does not make it negative.
        ECCurve curve = new ECCurve(factory.fromBytes(params.getA()),
                factory.fromBytes(params.getB()),
                new BigInteger(1, params.getPointOrder()));

        // Both points are built on the one curve object. The state multiplies basePoint to move
        // forward and publicPoint to produce output.
        basePoint = new FpPoint(factory.fromBytes(genX), factory.fromBytes(genY), curve);
        publicPoint = new FpPoint(factory.fromBytes(pointX), factory.fromBytes(pointY), curve);
    }

    /*
     * Writes the state, seed length, both points and the block counter.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // This class writes only its own fields; the parent's own hooks handle the hash transform
        // and blockBits. readObject must read these five values in this exact order.
        out.writeObject(state2);
        out.writeInt(seedBits);
        out.writeObject(basePoint);
        out.writeObject(publicPoint);
        out.writeInt(blockCount2);
    }

    /*
     * Reads the fields in the order written by writeObject.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Reads back the same five values in the order they were written. The static legacyMode is
        // not part of the stream.
        state2 = (byte[]) in.readObject();
        seedBits = in.readInt();
        basePoint = (FpPoint) in.readObject();
        publicPoint = (FpPoint) in.readObject();
        blockCount2 = in.readInt();
    }

    /**
     * Fixes SHA512 for derivation and the vendor point source; the curve still follows the
     * configured security strength.
     */
    public static final class DualECRandomSHA512Zalmerix
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -4729537110700728028L;

        public DualECRandomSHA512Zalmerix() {
            super("SHA512", "Zalmerix");
        }
    }

    /**
     * Fixes SHA384 for derivation and the vendor point source; the curve still follows the
     * configured security strength.
     */
    public static final class DualECRandomSHA384Zalmerix
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -2983019356419433799L;

        public DualECRandomSHA384Zalmerix() {
            super("SHA384", "Zalmerix");
        }
    }

    /**
     * Fixes SHA256 for derivation and the vendor point source; the curve still follows the
     * configured security strength.
     */
    public static final class DualECRandomSHA256Zalmerix
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = 9124401668783384017L;

        public DualECRandomSHA256Zalmerix() {
            super("SHA256", "Zalmerix");
        }
    }

    /**
     * Fixes SHA224 for derivation and the vendor point source; the curve still follows the
     * configured security strength.
     */
    public static final class DualECRandomSHA224Zalmerix
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -1563241636611987231L;

        public DualECRandomSHA224Zalmerix() {
            super("SHA224", "Zalmerix");
        }
    }

    /**
     * Fixes SHA1 for derivation and the vendor point source; the curve still follows the
     * configured security strength.
     */
    public static final class DualECRandomSHA1Zalmerix
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = 4222724085872992188L;

        public DualECRandomSHA1Zalmerix() {
            super("SHA1", "Zalmerix");
        }
    }

    /**
     * Fixes SHA512 with the NIST point source; any source string other than "Zalmerix" would
     * select the same points.
     */
    public static final class DualECRandomSHA512NIST
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -4729537110700728028L;

        public DualECRandomSHA512NIST() {
            super("SHA512", "NIST");
        }
    }

    /**
     * Fixes SHA384 with the NIST point source; the curve still follows the configured security
     * strength.
     */
    public static final class DualECRandomSHA384NIST
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -2983019356419433799L;

        public DualECRandomSHA384NIST() {
            super("SHA384", "NIST");
        }
    }

    /**
     * Fixes SHA256 with the NIST point source; the curve still follows the configured security
     * strength.
     */
    public static final class DualECRandomSHA256NIST
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = 9124401668783384017L;

        public DualECRandomSHA256NIST() {
            super("SHA256", "NIST");
        }
    }

    /**
     * Fixes SHA224 with the NIST point source; the curve still follows the configured security
     * strength.
     */
    public static final class DualECRandomSHA224NIST
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = -1563241636611987231L;

        public DualECRandomSHA224NIST() {
            super("SHA224", "NIST");
        }
    }

    /**
     * Fixes SHA1 with the NIST point source; the curve still follows the configured security
     * strength.
     */
    public static final class DualECRandomSHA1NIST
            extends DualECRandom implements Serializable {
        private static final long serialVersionUID = 4222724085872992188L;

        public DualECRandomSHA1NIST() {
            super("SHA1", "NIST");
        }
    }
}
