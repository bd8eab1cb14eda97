/*
 * Secret key whose bytes can be wiped in place: the real key lives in keyBytes, while
 * SecretKeySpec gets only a one-byte placeholder. Callers read the key through getEncoded, compare
 * through equals, and clear it with zeroize, which also runs from finalize if not done before.
 * Custom serialization writes keyBytes then the zeroized flag, and readObject reads them back in
 * that order, falling back to field-by-field reading when the stream instead holds default
 * serialized fields.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.StreamCorruptedException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

final class SecretKeyZeroizeable
        extends SecretKeySpec
        implements Zeroizeable {

    private static final long serialVersionUID = 119971528428637062L;

    private byte[]         keyBytes;
    private boolean        zeroized     = false;
    /**
     * Cached Object class, filled lazily the first time the readObject fallback runs.
     */
    static Class           objectClass;

    public SecretKeyZeroizeable(byte[] keyBytes, String algorithm) {
        super(new byte[]{0}, algorithm); // set invalid key bytes in super to
                                         // avoid copying

        if (keyBytes == null || algorithm == null)
            throw new IllegalArgumentException("bad arguments");

        this.keyBytes = ArrayCopy.copyBytes(keyBytes);
    }

    public SecretKeyZeroizeable(
            byte[] keyBytes,
            int offset, int length,
            String algor) {
        super(new byte[]{0}, algor); // set invalid key bytes in super to
                                     // avoid copying
        if ((algor == null) ||
                (keyBytes == null) ||
                (offset < 0) ||
                (length < 0) ||
                ((offset + length) > keyBytes.length))
            throw new IllegalArgumentException("bad arguments");

        // Once the checks above pass, e.g. offset 4 and length 16 against at least 20 bytes, the
        // range goes into a new array owned by this key, so zeroize touches only this key's bytes.
        this.keyBytes = new byte[length];

        System.arraycopy(keyBytes, offset, this.keyBytes, 0, length);
    }

    /**
     * Built from keyBytes rather than the placeholder held by SecretKeySpec.
     */
    public byte[] getEncoded() {
        return ArrayCopy.copyBytes(keyBytes);
    }

    /**
     * Matches any Key implementation whose algorithm name is equal ignoring case and whose encoded
     * bytes are equal byte for byte; anything else, including null, gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Key) {
            Key that = (Key)obj;
            byte[] thatEncoded = that.getEncoded();

            return
                getAlgorithm().equalsIgnoreCase(that.getAlgorithm()) &&
                Arrays.equals(thatEncoded, keyBytes);
        }
        return false;
    }

    public boolean isZeroized() {
        return zeroized;
    }

    /**
     * Reports the same flag as isZeroized.
     */
    public boolean testZeroizationState() {return zeroized;}

    public boolean canReuse() {return false;}

    /**
     * Overwrites the bytes with zeros but keeps the array and its length, then marks the key as
     * cleared.
     */
    public void zeroize() throws FIPSException {
        Arrays.fill(keyBytes, (byte)0);
        zeroized                   = true;
    }

    /**
     * Wipes the key when it is garbage-collected, unless zeroize has already been called.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized())
            zeroize();
    }

    public String toString() {
        return "SecretKey[" + getAlgorithm() + "]";
    }

    /**
     * The first path reads exactly what writeObject writes: the byte array, then the boolean.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        try {
            keyBytes   = (byte[])stream.readObject();
            zeroized  = stream.readBoolean();

        } catch (StreamCorruptedException EE) {
            // fall back to reading the default serialized fields
            ObjectInputStream.GetField  fields = stream.readFields();
            // Each field the stream declares is mapped by type rather than by name.
            ObjectStreamField[]         fieldSpecs =
                fields
                    .getObjectStreamClass()
                    .getFields();

            if (fieldSpecs != null) {
                String          next;
                String          nextTypName;
                Class           nextType;

                for (int        i = 0; i != fieldSpecs.length; i++) {
                    next                 = fieldSpecs[i].getName();

                    nextType            = fieldSpecs[i].getType();
                    nextTypName	        = fieldSpecs[i].getTypeString();

                    // For classes read from a stream, ObjectStreamField reports Object for every
                    // non-primitive field, so the type string is checked next.
                    if (nextType.equals(
                        (objectClass != null)
                            ? objectClass
                            : (objectClass = classForName("java.lang.Object")))) {

                        // "[B" is the JVM type signature of byte[], the only object field
                        // accepted.
                        if (!"[B".equals(nextTypName)) {
                            throw
                                new IOException(
                                        "unexcpected non-primitive type in the persistent stream");
                        } else {
                            keyBytes =
                                ArrayCopy.copyBytes(
                                    (byte[])fields.get(next, null)
                                );
                        }

                    } else if (nextType.equals(boolean.class)) {
                        // Any boolean field found in the stream is taken as the zeroized flag.
                        zeroized =
                            fields.get(next, false);
                    } else {
                        throw
                            new IOException(
                                "unexcpected primitive type in the persistent stream");
                    }
                }
            }
        }
    }

    /**
     * Order matters: readObject expects the byte array first and the boolean second.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(keyBytes);
        stream.writeBoolean(zeroized);
    }

    /**
     * Turns a missing class into NoClassDefFoundError so callers need not handle a checked
     * exception.
     */
    static Class classForName(String name) {
        Class  result;

        try {
            result  =
                Class.forName(name);
        } catch (ClassNotFoundException ClassNotFoundException_Obj) {
            throw new NoClassDefFoundError(
                    ClassNotFoundException_Obj.getMessage());
        }

        return result;
    }
}
