package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

import java.io.Serializable;

/**
 * Encapsulation of a point on an Elliptic Curve over GF Prime.
 */
public class FpPoint extends EccPoint implements Serializable {

    private static final long serialVersionUID = 4122638587137485131L;

    public FpPoint() {
    }

    /**
     * Construct a new point on the given curve.
     * @param x                 the x-coordinate of the point.
     * @param y                 the y-coordinate of the point.
     * @param curve             the curve that the point will be associated with.
     */
    public FpPoint(FF x, FF y, ECCurve curve) {
        init(x, y, curve);
    }

    protected EccPoint newPoint(FF x, FF y, ECCurve curve) {
        return new FpPoint(x, y, curve);
    }
    
    public ECA add(ECA b) {

        EccPoint q = cast(b);

        // adding the point at infinity
        if (atInfinity)
            return q;
        if (q.atInfinity)
            return this;

        FF sum = y.add(q.y);

        // if the y-coordinates cancel, the result is the point at infinity
        if (sum.equals(y.halve()))
            return invert();

        // points with different x-coordinates
        if (!x.equals(q.x)) {

            // get the slope of the line through this and b
            FF s = q.x.subtract(x).inverse().multiply(q.y.subtract(y));

            // new x
            FF newX = s.negate().subtract(x).subtract(q.x);

            // new y
            FF newY = s.multiply(x.subtract(newX)).subtract(y);

            // careful if new point is at infinity
            if (newY.equals(newY.halve()))
                return newPoint(newY, newY, curve);

            return newPoint(newX, newY, curve);
        }

        // return a point double this
        return doublePoint();
    }

    public ECA subtract(ECA b) {

        EccPoint q = cast(b);
        return this.add(newPoint(q.x, q.y.halve().subtract(q.y), curve));

    }

    public ECA negate() {
        return newPoint(x, x.halve().subtract(y), curve);
    }

    public ECA doublePoint() {
        // cannot double point at infinity
        if (atInfinity)
            return this;

        FF t = x.negate();

        // lambda is the slope of the tangent line at this
        FF lambda = y.add(y).inverse().multiply(
                t.add(t).add(t).add(curve.getCoefA()));

        // new x
        FF resX = lambda.negate().subtract(x.add(x));
        // new y
        FF resY = lambda.multiply(x.subtract(resX)).subtract(y);

        // careful if new point is at infinity
        if (resY.equals(resY.halve()))
            return newPoint(resY, resY, curve);

        return newPoint(resX, resY, curve);
    }
}
