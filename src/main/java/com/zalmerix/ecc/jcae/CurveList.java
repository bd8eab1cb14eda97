package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;

/**
 * <font face="helvetica, ariel, timesroman" size="-1"> Curve lookup from the
 * internal parameters list. Two types of curves are available: curves over
 * the field F<sub>p</sub> and curves over the field
 * F<sub>2</sub><sup>m</sup>. It is possible to retrieve parameters using a
 * name or the OID, or using size and type. </font>
 */

public final class CurveList {

    /**
     * Constant for Fp curves.
     */
    public static final int FPCURVE = 1;

    /**
     * Constant for F2m curves.
     */
    public static final int F2MCURVE = 2;

    /**
     * Retrieves parameters based on the name. The name is the same as the
     * Object Identifier.
     * 
     * @param name
     *            curve name
     * @return the curve parameters.
     */
    public static AlgorithmParameterSpec byName(String name) {

        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }

        ECParams params = com.zalmerix.ecc.scheme.CurveList.byName(name);

        if (params == null) {
            throw new IllegalArgumentException("curve not found");
        }

        if (!(params instanceof com.zalmerix.ecc.interfaces.F2mParams)
                && !(params instanceof com.zalmerix.ecc.interfaces.FpParams)) {
            throw new IllegalArgumentException("unknown parameter type");
        }

        return convertParams(params, false);
    }

    /**
     * Retrieves parameters based on the Object Identifier.
     * 
     * @param oid
     *            curve OID
     * @return the curve parameters.
     */
    public static AlgorithmParameterSpec byOID(String oid) {
        return byName(oid);
    }

    /**
     * Retrieves parameters based on the size and type of the curve.
     * 
     * @param size
     *            keysize in bits
     * @param type
     *            one of {@link #FPCURVE},{@link #F2MCURVE}
     * @return the parameters
     */
    public static AlgorithmParameterSpec bySize(int size, int type) {

        // the scheme curve list uses 0 for Fp and 1 for F2m
        if (type == FPCURVE) {
            type = 0;
        }
        if (type == F2MCURVE) {
            type = 1;
        }

        ECParams params = com.zalmerix.ecc.scheme.CurveList.bySize(size, type);

        if (params == null) {
            throw new IllegalArgumentException("illegal parameters");
        }

        if (type == 0 || type == 1) {
            return convertParams(params, false);

        } else {
            throw new IllegalArgumentException("unknown parameter type");
        }

    }

    /**
     * Converts the given parameters to a parameter spec. When {@code f} is
     * false an ECF2mParams or ECFpParams is returned, otherwise an
     * F2mParameterSpec or FpParameterSpec.
     * 
     * @param params
     *            the original parameters.
     * @return the new parameters.
     */
    public static AlgorithmParameterSpec convertParams(ECParams params, boolean f) {

        byte a[] = params.getA();
        byte b[] = params.getB();
        byte seed[] = params.getSeed();
        byte gx[] = params.getPoint().getX();
        byte gy[] = params.getPoint().getY();
        byte order[] = params.getPointOrder();
        int cofactor = params.getCofactor();
        String oid = params.getOID();

        if (params instanceof com.zalmerix.ecc.interfaces.F2mParams) {
            int size = params.getSize();
            int basis[] = ((com.zalmerix.ecc.interfaces.F2mParams) params)
                    .getBasis();

            if(!f)
            	return new ECF2mParams(a, b, seed, gx, gy, order, cofactor, size,
            			basis, oid);
            else
            	return new F2mParameterSpec(a, b, seed, gx, gy, order, cofactor, size,
            			basis, oid);

        } else if (params instanceof com.zalmerix.ecc.interfaces.FpParams) {
            byte prime[] = ((com.zalmerix.ecc.interfaces.FpParams) params)
                    .getPrime();

            if(!f)
            return new ECFpParams(a, b, seed, gx, gy, order, cofactor, prime,
                    oid);
            else
            	return new FpParameterSpec(a, b, seed, gx, gy, order, cofactor, prime,
                        oid);
                
        } else {
            throw new IllegalArgumentException("unknown parameter type");
        }
    }

    public static AlgorithmParameterSpec convertParams(javax.security.interfaces.ECParams params) {

        String oid = params.getOID();

        try{
            return byOID(oid);
        }catch(IllegalArgumentException e){

            byte a[] = params.getA();
            byte b[] = params.getB();
            byte seed[] = params.getSeed();
            byte gx[] = params.getGx();
            byte gy[] = params.getGy();
            byte order[] = params.getPointOrder();
            int cofactor = params.getCofactor();
            if (params instanceof javax.security.interfaces.F2mParams) {
                int size = params.getSize();
                int basis[] = ((javax.security.interfaces.F2mParams) params).getBasis();
                return new ECF2mParams(a, b, seed, gx, gy, order, cofactor,
                        size, basis, oid);
            }else if (params instanceof javax.security.interfaces.FpParams) {
                byte prime[] = ((javax.security.interfaces.FpParams) params).getPrime();
                return new ECFpParams(a, b, seed, gx, gy, order, cofactor,
                        prime, oid);
            }
            throw new IllegalArgumentException("unknown parameter type");

        }

    }
}
