/*
 * Keeps elliptic-curve settings (encoding format, point compression, conformance, hashing, curve
 * name, security strength, prediction resistance) in a Hashtable under keys ending in ".global". A
 * single process-wide default instance is shared, and each thread may install its own instance
 * through a ThreadLocal; getConfig() prefers the thread's instance. Typed getters cast the stored
 * value and throw IllegalStateException when a key is missing, while the setters accept only the
 * listed constants. Instances are saved and loaded with Java serialization, and loading replaces
 * the shared default.
 */
package com.zalmerix.ecc.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class SystemConfig extends Hashtable
{
    private static final long serialVersionUID = 382458920184588269L;

    public static final int RAW = 10;
    public static final int ASN1 = 11;

    public static final int UNCOMPRESSED = 4;
    public static final int COMPRESSED = 2;
    public static final int HYBRID = 6;

    public static final int SB = 16;
    public static final int ANSI = 32;

    public static final int EXPAND = 1;
    
    public static final int HASH = 17;
    public static final int NOHASH = 18;
    
    public static final String ECDSA = "ECDSA";
    public static final String ECDH = "ECDH";
    public static final String ECMQV = "ECMQV";
    
    /**
     * Shared by all threads that have no override; getConfig(InputStream) replaces it.
     */
    private static SystemConfig defaultConfig = new SystemConfig();
    /**
     * Holds each thread's override; a null entry means the thread uses defaultConfig.
     */
    private static ThreadLocal threadConfig = new ThreadLocal();

    /**
     * Fills all seven global keys so the global getters do not throw on a fresh instance.
     */
    private SystemConfig()
    {
        put("format.global",new Integer(ASN1));
        put("conformance.global",new Integer(SB));

        put("compression.global",defaultCompression());
        put("hash.global",new Integer(HASH));
        put("curve.global",new String("sect163k1"));
        put("securityStrength.global",new Integer(80));
        put("predictionResistance.global", new Boolean(false));
    }

    /**
     * Reads the system property case-insensitively: "Hybrid" lowercases to "hybrid" and gives 6,
     * "uncompressed" gives 4, and an unset or any other value gives COMPRESSED (2).
     */
    private Integer defaultCompression() {
        String s = System.getProperty("zalmerix.compression");
        if (s != null) {
            s = s.toLowerCase();
            if ("uncompressed".equals(s)) {
                return new Integer(UNCOMPRESSED);
            } else if("hybrid".equals(s)) {
                return new Integer(HYBRID);
            }
        }

        return new Integer(COMPRESSED);

    }
    
    /**
     * Returns the stored reference rather than a copy, so changes made to the default through it
     * are seen by every thread without an override.
     */
    public static SystemConfig getConfig()
    {
        // first check thread local memory if somebody wants to override
        SystemConfig dummy = (SystemConfig) threadConfig.get();
                
        if(dummy == null) {
            return defaultConfig;
        } else {
            return dummy;
        }
    }

    /**
     * Reads one serialized object and makes it the new shared default; a thread that has set its
     * own config still gets that one from getConfig(). If the object is not a SystemConfig, an
     * IOException is thrown and the old default is kept.
     */
    public static SystemConfig getConfig(InputStream in)
    throws IOException
    {
        ObjectInputStream objIn = new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
            {
                String n = desc.getName();
                // Number is listed because the stream also describes Integer's superclass, and any
                // other class, including one stored through the public Hashtable put, fails with
                // InvalidClassException.
                if (!n.equals(SystemConfig.class.getName())
                    && !n.equals("java.util.Hashtable")
                    && !n.equals("java.lang.Integer")
                    && !n.equals("java.lang.Number")
                    && !n.equals("java.lang.Boolean")
                    && !n.equals("java.lang.String")) {
                    throw new InvalidClassException(n, "class not permitted in a system config.");
                }
                return super.resolveClass(desc);
            }
        };
        Object sc = null;
        try {
            sc = objIn.readObject();
        }
        catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }
        if (sc instanceof SystemConfig) {
            defaultConfig = (SystemConfig)sc;
        }
        else
            throw new IOException("not a system config file.");
            
        return defaultConfig;
    }

    /**
     * Writes this table with Java serialization in the form getConfig(InputStream) reads back.
     */
    public void store(OutputStream out)
    throws IOException
    {
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        objOut.writeObject(this);
    }
    
    /**
     * A value of another type put directly through Hashtable.put makes the cast throw
     * ClassCastException; a removed key gives IllegalStateException.
     */
    public int getFormat()
    {
        Object format = get("format.global");
        if (format != null) {
            return ((Integer)format).intValue();
        }
        else
            throw new IllegalStateException("no global format.");
    }

    public int getPtCompression()
    {
        Object format = get("compression.global");
        if (format != null) {
            return ((Integer)format).intValue();
        }
        else
            throw new IllegalStateException("no global compression.");
    }

    public int getConformance()
    {
        Object format = get("conformance.global");
        if (format != null) {
            return ((Integer)format).intValue();
        }
        else
            throw new IllegalStateException("no global conformance.");
    }

    public int getHashType()
    {
        Object format = get("hash.global");
        if (format != null) {
            return ((Integer)format).intValue();
        }
        else
            throw new IllegalStateException("no global hash-type.");
    }

    public String getCurve()
    {
        Object curve = get("curve.global");
        if (curve != null) {
            // Returns a new String, not the stored object.
            return new String((String)curve);
        }
        else
            throw new IllegalStateException("no global curve.");
    }
    
    /**
     * The name is appended to "format" with no separator, so a name of ".ecdsa" reads
     * "format.ecdsa" and falls back to the global value when absent; no setter writes such
     * per-name keys.
     */
    public int getFormat(String name)
    {
        Object format = get("format" + name);
        if (format != null) {
            return ((Integer)format).intValue();
        }
        return getFormat();
    }

    public int getPtCompression(String name)
    {
        Object format = get("compression" + name);
        if (format != null) {
            return ((Integer)format).intValue();
        }
        return getPtCompression();
    }

    public int getConformance(String name)
    {
        Object format = get("conformance" + name);
        if (format != null) {
            return ((Integer)format).intValue();
        }
        return getConformance();
    }

    public String getCurve(String name)
    {
        Object curve = get("curve" + name);
        if (curve != null) {
            return new String((String)curve);
        }
        return getCurve();
    }

    /**
     * Unlike format, compression, conformance and curve, this setting has no per-name lookup.
     */
    public int getSecurityStrength()
    {
        Object security = get("securityStrength.global");
        if (security != null) {
            return ((Integer)security).intValue();
        }
        else
            throw new IllegalStateException("no global security strength");
    }

    public boolean getPredictionResistanceFlag()
    {
        Object security = get("predictionResistance.global");
        if (security != null) {
            return ((Boolean)security).booleanValue();
        }
        else
            throw new IllegalStateException("no global prediction resistance");
    }

    /**
     * Any value other than RAW (10) or ASN1 (11) throws and leaves the stored format unchanged;
     * the concatenated key equals "format.global".
     */
    public void setFormat(int format)
    {
        switch(format) {
        case RAW:
        case ASN1:
            put("format" + ".global", new Integer(format));
            break;
        default:
            throw new IllegalStateException("format unknown.");
        }
    }

    public void setPtCompression(int pc)
    {
        switch(pc) {
        case UNCOMPRESSED:
        case COMPRESSED:
        case HYBRID:
            put("compression.global", new Integer(pc));
            break;
        default:
            throw new IllegalStateException("compression unknown.");
        }
    }

    public void setConformance(int conf)
    {
        switch(conf) {
        case SB:
        case ANSI:
            put("conformance.global", new Integer(conf));
            break;
        default:
            throw new IllegalStateException("conformance unknown.");
        }
    }

    public void setHashType(int hash)
    {
        switch(hash) {
        case HASH:
        case NOHASH:
            put("hash.global", new Integer(hash));
            break;
        default:
            throw new IllegalStateException("conformance unknown.");
        }
    }

    public void setCurve(String curve)
    {
        if (curve == null)
            throw new IllegalArgumentException("curve is null.");

        put("curve.global", new String(curve));
    }

    /**
     * Stores any int without a range check.
     */
    public void setSecurityStrength(int security)
    {
        put("securityStrength.global", new Integer(security));
    }

    public void setPredictionResistanceFlag(boolean resistance)
    {
        put("predictionResistance.global", new Boolean(resistance));
    }

    /**
     * Builds fresh defaults independent of the shared instance, reading the compression property
     * again.
     */
    public static SystemConfig getNewDefaultInstance()
    {
        return new SystemConfig();
    }
    
    /**
     * Stores the reference, not a copy; passing null has the same effect as
     * clearCurrentThreadSystemConfig.
     */
    public static void setCurrentThreadSystemConfig(SystemConfig config)
    {
        // set local copy on current thread ONLY
        threadConfig.set(config);
    }
    
    public static SystemConfig getCurrentThreadSystemConfig()
    {
        // returns local copy set on current thread
        return (SystemConfig) threadConfig.get();
    }
    
    public static void clearCurrentThreadSystemConfig()
    {
        // clear from current thread
        threadConfig.set(null);
    }
}
