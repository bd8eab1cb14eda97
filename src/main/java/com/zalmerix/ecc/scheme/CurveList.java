package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.curves.CurveProps;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CurveList is a pool list containing the loaded curves' parameters.
 * This class allows to retrieve a curve's parameters from its name,
 * OID string, or by its size.
 *
 * The name lookup keys are:
 *
 * - the names as used in the X9.62 and FIPS 186 standards
 * - the names used in the SECG SEC 2 standards, if different from above
 * - the curve OIDs
 *
 * Curves are also listed by field type ("fp", "f2m") and by size ("size.&lt;key size in bits&gt;").
 * The detailed parameters are loaded from the CurveProps classes in com.zalmerix.ecc.curves.
 *
 */
public final class CurveList {

    private static Vector curves;
    private static Properties curveProperties = new Properties();

    /** Curve operation mode: field type GF(p) (prime field) */
    public static final int FPCURVE = 0;

    /** Curve operation mode: field type GF(2^m) */
    public static final int F2MCURVE = 1;

    private CurveList() {

        String s = "";

        // Loads the list of names: standard names, SEC 2 names and OIDs
        curveProperties.put(s + "secp160r1.resolveName", "secp160r1");		    curveProperties.put(s + "1.3.132.0.8.resolveName", "secp160r1");
        curveProperties.put(s + "secp192r1.resolveName", "secp192r1");          curveProperties.put(s + "P-192.resolveName", "secp192r1");              curveProperties.put(s + "1.2.840.10045.3.1.1.resolveName", "secp192r1");
        curveProperties.put(s + "secp224r1.resolveName", "secp224r1");          curveProperties.put(s + "P-224.resolveName", "secp224r1");              curveProperties.put(s + "1.3.132.0.33.resolveName", "secp224r1");
        curveProperties.put(s + "secp256r1.resolveName", "secp256r1");          curveProperties.put(s + "P-256.resolveName", "secp256r1");              curveProperties.put(s + "1.2.840.10045.3.1.7.resolveName", "secp256r1");
        curveProperties.put(s + "P-384.resolveName", "P-384");                  curveProperties.put(s + "secp384r1.resolveName", "P-384");              curveProperties.put(s + "1.3.132.0.34.resolveName", "P-384");
        curveProperties.put(s + "P-521.resolveName", "P-521");                  curveProperties.put(s + "secp521r1.resolveName", "P-521");              curveProperties.put(s + "1.3.132.0.35.resolveName", "P-521");
        curveProperties.put(s + "sect163k1.resolveName", "sect163k1");          curveProperties.put(s + "K-163.resolveName", "sect163k1");              curveProperties.put(s + "1.3.132.0.1.resolveName", "sect163k1");
        curveProperties.put(s + "sect163r2.resolveName", "sect163r2");          curveProperties.put(s + "B-163.resolveName", "sect163r2");              curveProperties.put(s + "1.3.132.0.15.resolveName", "sect163r2");
        curveProperties.put(s + "sect233k1.resolveName", "sect233k1");          curveProperties.put(s + "K-233.resolveName", "sect233k1");              curveProperties.put(s + "1.3.132.0.26.resolveName", "sect233k1");
        curveProperties.put(s + "sect233r1.resolveName", "sect233r1");          curveProperties.put(s + "B-233.resolveName", "sect233r1");              curveProperties.put(s + "1.3.132.0.27.resolveName", "sect233r1");
        curveProperties.put(s + "sect239k1.resolveName", "sect239k1");                                                                                         curveProperties.put(s + "1.3.132.0.3.resolveName", "sect239k1");
        curveProperties.put(s + "sect283k1.resolveName", "sect283k1");          curveProperties.put(s + "K-283.resolveName", "sect283k1");              curveProperties.put(s + "1.3.132.0.16.resolveName", "sect283k1");
        curveProperties.put(s + "sect283r1.resolveName", "sect283r1");          curveProperties.put(s + "B-283.resolveName", "sect283r1");              curveProperties.put(s + "1.3.132.0.17.resolveName", "sect283r1");
        curveProperties.put(s + "K-409.resolveName", "K-409");                  curveProperties.put(s + "sect409k1.resolveName", "K-409");              curveProperties.put(s + "1.3.132.0.36.resolveName", "K-409");
        curveProperties.put(s + "B-409.resolveName", "B-409");                  curveProperties.put(s + "sect409r1.resolveName", "B-409");              curveProperties.put(s + "1.3.132.0.37.resolveName", "B-409");
        curveProperties.put(s + "K-571.resolveName", "K-571");                  curveProperties.put(s + "sect571k1.resolveName", "K-571");              curveProperties.put(s + "1.3.132.0.38.resolveName", "K-571");
        curveProperties.put(s + "B-571.resolveName", "B-571");                  curveProperties.put(s + "sect571r1.resolveName", "B-571");              curveProperties.put(s + "1.3.132.0.39.resolveName", "B-571");
        curveProperties.put(s + "wTLS5.resolveName", "wTLS5");				    curveProperties.put(s + "1.2.840.10045.3.0.1.resolveName", "wTLS5");

        // The two following entries must exist and must contain the appropriate names of the curves appearing in byName() names above.
        // They are used to load the curves when requested using the bySize() method.
        curveProperties.put("fp", "secp160r1 secp192r1 secp224r1 secp256r1 P-384 P-521");
        curveProperties.put("f2m", "sect163k1 sect163r2 sect233k1 sect233r1 sect239k1 sect283k1 sect283r1 B-409 B-571 K-409 K-571 wTLS5");

        // These entries must exist and must contain the appropriate sizes of the curves names in the list above.
        // They are used to load the curves when requested using the bySize() method.
        curveProperties.put("size.160", "secp160r1");
        curveProperties.put("size.163", "sect163k1 sect163r2 wTLS5");
        curveProperties.put("size.192", "secp192r1");
        curveProperties.put("size.224", "secp224r1");
        curveProperties.put("size.233", "sect233k1 sect233r1");
        curveProperties.put("size.239", "sect239k1");
        curveProperties.put("size.256", "secp256r1");
        curveProperties.put("size.283", "sect283k1 sect283r1");
        curveProperties.put("size.384", "P-384");
        curveProperties.put("size.409", "B-409 K-409");
        curveProperties.put("size.521", "P-521");
        curveProperties.put("size.571", "B-571 K-571");

        if (curveProperties.isEmpty()) {
            throw new IllegalStateException("cannot open curves list.");
        }
        curves = new Vector();
    }

    static {
        new CurveList();
    }

    private static Object loadCurveParams(String name) { // loads a curve's parameters from its CurveProps class

        // Dashes are not allowed in class names, so they are replaced by underscores.
        String filename = name.replace('-', '_');

        // load the actual curve parameters
        Properties curve = null;
        try {
            CurveProps cProps= (CurveProps)Class.forName("com.zalmerix.ecc.curves."+filename).newInstance();
            curve = cProps.getCurveParams();

        } catch (Exception error) {
            return null; // class missing, not loadable or not a CurveProps
        }
        if (curve.isEmpty())
            return null;

        // check if it is an F(p) curve or an F(2^m) curve and call the proper constructor
        String type = curve.getProperty("type");
        if (type == null || (!type.equals("fp") && !type.equals("f2m"))) {
            return null;
        }

        // Extract the parameters
        String a = curve.getProperty("a"), b = curve.getProperty("b"),
	       baseAtX = curve.getProperty("baseAtX"), baseAtY = curve.getProperty("baseAtY"),
	       n = curve.getProperty("n"), seed = curve.getProperty("seed"),
	       h = curve.getProperty("h"), oid = curve.getProperty("oid");

        if ((a == null) || (b == null) || (baseAtX == null) || (baseAtY == null) || (n == null))
            return null;
        Object param = null;
        try {
            if (type.equals("fp")) {
                // case F(p)
                String p = curve.getProperty("p");
                if (p == null)
                    return null;
                param = new FpParameterSpec(
                                            ((a.indexOf("-") != -1) ? (((new BigInteger(p, 16)).add(new BigInteger(a, 16))).toByteArray()) : ((new BigInteger(a, 16)).toByteArray())),
                                            ((b.indexOf("-") != -1) ? ((new BigInteger(p, 16)).add((new BigInteger(b, 16))).toByteArray()) : ((new BigInteger(b, 16)).toByteArray())),
                                       seed == null ? null : ((new BigInteger(seed, 16)).toByteArray()),
                                       ((new BigInteger(baseAtX, 16)).toByteArray()),
                                       ((new BigInteger(baseAtY, 16)).toByteArray()),
                                       ((new BigInteger(n, 16)).toByteArray()),
                                       Integer.parseInt(h, 16),
                                       (new BigInteger(p, 16)).toByteArray(),
                                       new String(filename), oid);

                return param;

            } else {
                // case F(2^m)
                String m = curve.getProperty("m");
                if (m == null)
                    return null;
                String k1 = curve.getProperty("k1"), k2 = curve.getProperty("k2"), k3 = curve.getProperty("k3");

                param = new F2mParameterSpec(
                                      ((a.indexOf("-") != -1) ? (((new BigInteger(m, 16)).add(new BigInteger(a, 16))).toByteArray()) : ((new BigInteger(a, 16)).toByteArray())),
                                      ((b.indexOf("-") != -1) ? ((new BigInteger(m, 16)).add((new BigInteger(b, 16))).toByteArray()) : ((new BigInteger(b, 16)).toByteArray())),
                                       seed == null ? null : ((new BigInteger(seed, 16)).toByteArray()),
                                       (new BigInteger(baseAtX, 16)).toByteArray(),
                                       (new BigInteger(baseAtY, 16)).toByteArray(),
                                       (new BigInteger(n, 16)).toByteArray(),
                                       Integer.parseInt(h, 16),
                                       Integer.parseInt(m, 16),
                                       k1 == null ? -1 : Integer.parseInt(k1, 16),
                                       k2 == null ? -1 : Integer.parseInt(k2, 16),
                                       k3 == null ? -1 : Integer.parseInt(k3, 16),
                                       new String(filename), oid);

                return param;
            }
        } catch (NumberFormatException nfe) {
            // Check for any format/curve parameter problem
            return param;
        }
    }

    private static ECParams loadAndRegisterCurve(String key) {

        final Object o = loadCurveParams(key);
        if (o instanceof ECParams) {
            final ECParams ec = (ECParams) o;
            Curve c = new Curve(key,
                                ec.getSize(),
                                (((ECParams)ec) instanceof FpParams) ? FPCURVE : F2MCURVE, ec);
            curves.addElement(c);
            return ec; 
        } else {
            return null;
        }
    }

    static class Curve {
        private String name;
        private int size, type;
        private ECParams params = null;

        Curve(String n, int s, int mode, ECParams p) {
            name = n;
            size = s;
            type = mode;
            params = p;
        }
        static String getName(Curve c) {
            return c.name;
        }
        static ECParams getParams(Curve c) {
            return c.params;
        }
        static int getSize(Curve c) {
            return c.size;
        }
        static int getType(Curve c) {
            return c.type;
        }
    }

    /**
     * Returns the parameters of the curve named name, or null if the name isn't in the list.
     *
     * @param name curve's name
     * @return an ECParams object with the keys specified by name, or null if cannot be found.
     * @throws IllegalArgumentException if the named curve cannot be loaded
     */
    public static ECParams byName(String name) {

        String s1 = name;

        String key = null;

        if (s1.equals("ImplicitlyCA"))
            key = curveProperties.getProperty(SystemConfig.getConfig().getCurve() + ".resolveName");
        else
            key = curveProperties.getProperty(name + ".resolveName");
        if (key == null)
            return null;
        Enumeration e = curves.elements();
        while (e.hasMoreElements()) {
            final Curve c = (Curve) e.nextElement();
            if (Curve.getName(c).equals(key))
                return Curve.getParams(c);
        }
        final ECParams ec = loadAndRegisterCurve(key);
        if (null == ec)
            throw new IllegalArgumentException(name + " not found.");
        else
            return ec;
    }

    /**
     * Returns the parameters of the curve with the given OID, or null if it isn't in the list.
     *
     * @param oid curve's object identifier
     * @return an ECParams object with the parameters specified by oid, or null if cannot be found.
     */
    public static ECParams byOID(String oid) {

        return byName(oid);
    }

    /**
     * Returns the parameters of a curve of size
     * specified by size and of type type.
     *
     *
     * @param size size of the curve
     * @param type type of the curve (FPCURVE or F2MCURVE)
     * @return a ECParam object with the useful params
     */
    public static ECParams bySize(int size, int type) {

        Enumeration e = curves.elements();
        while (e.hasMoreElements()) {
            final Curve c = (Curve) e.nextElement();
            if (Curve.getSize(c) == size && Curve.getType(c) == type)
                return Curve.getParams(c);
        }

        // Let's look for a curve of that size; first assume that there is no curve having that size.
        boolean curveOfSizeExists = false;
        String namesOfSize = curveProperties.getProperty("size." + size);
        if (namesOfSize == null)
            return null; // we're done, there is no curve of the requested size.

        // if there is a curve of the given size maybe there is one of the given type
        String key = null;
        String handle = curveProperties.getProperty((type == FPCURVE) ? "fp" : "f2m");
        if (handle == null)
            return null;
        StringTokenizer st = new StringTokenizer(namesOfSize);
        while (st.hasMoreTokens()) {
            String namea = st.nextToken();
            if (handle.indexOf(namea) != -1) {
                curveOfSizeExists = true;
                key = namea;
                break;
            }
        }
        if (curveOfSizeExists) {
            return loadAndRegisterCurve(key);
        }

        throw new IllegalArgumentException("curve not found.");
    }

}
