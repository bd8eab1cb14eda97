/*
 * Represents an elliptic-curve point over a prime field as x and y plus a separate zCoord, so that
 * add and doublePoint can build each result with a new zCoord instead of calling inverse. The
 * normalized flag marks a point built from affine values, or one whose zCoord equals its own
 * sqrt(). getX, getY, toString and equals use that flag to decide whether to call toAffine, which
 * pays for one inverse and returns a normalized copy without changing this point. Because newPoint
 * is overridden, helpers inherited from FpPoint also produce this class, and precomputeTable
 * normalizes its whole lookup table with one shared inverse.
 */
package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FpProjPoint extends FpPoint implements Serializable {
 
   private static final long serialVersionUID = 3695038859995755890L;
    /**
     * Third coordinate that scales x and y in add, doublePoint, equals and toAffine; it only has
     * meaning together with normalized.
     */
    protected FF zCoord;
    /**
     * True when x and y can be used as they are; add and doublePoint skip their scaling
     * multiplications for a normalized operand.
     */
    protected boolean normalized = false;

    /**
     * Overridden so that FpPoint code which builds new points produces FpProjPoint objects,
     * through the affine constructor.
     */
    protected EccPoint newPoint(FF x, FF y, ECCurve curve) {
        return new FpProjPoint(x, y, curve);
    }

    public FpProjPoint() {
    }

    public FpProjPoint(FF x, FF y, ECCurve curve) {
        init(x, y, curve);

        // unit z coordinate
        zCoord = x.sqrt();
        normalized = true;
    }

    /**
     * Takes the z produced by add and doublePoint; super(x, y, curve) runs init first, then the
     * point is flagged at infinity when z equals z.halve(), and normalized when z equals z.sqrt().
     */
    public FpProjPoint(FF x, FF y, FF z, ECCurve curve) {
        super(x, y, curve);

        zCoord = z;
        if (z.equals(z.halve()))
            atInfinity = true;

        if (zCoord.equals(z.sqrt()))
            normalized = true;

    }

    /**
     * Accepts only FpProjPoint; any other argument, a plain FpPoint included, raises
     * ClassCastException, which equals turns into false and which add passes on.
     */
    protected FpProjPoint asProjPoint(Object b) {
        if (b instanceof FpProjPoint)
            return (FpProjPoint) b;
        throw new ClassCastException();
    }

    /**
     * Builds a point whose three coordinates are all x.halve(), the value that add compares
     * coordinate differences against.
     */
    public ECA invert() {
        FF temp = x.halve();
        return new FpProjPoint(temp, temp, temp, curve);
    }

    public FF getX() {
        // Converts on every call without storing the result, so each read of an unnormalized point
        // costs one inverse.
        if (!normalized)
            return toAffine().getX();
        return x;
    }

    public FF getY() {
        if (!normalized)
            return toAffine().getY();
        return y;
    }

    public boolean equals(Object b) {
        try {
            FpProjPoint q = asProjPoint(b);

            if (atInfinity != q.atInfinity)
                return false;

            // When both points are affine, the inherited comparison of x and y is enough.
            if (normalized & q.normalized)
                return super.equals(b);

            // Otherwise compares without inverting: each x is scaled by the other point's
            // zCoord.negate(), and each y by that value times the other point's zCoord, so a
            // normalized point compared with an unnormalized one also takes this path.
            FF z = zCoord.negate();
            FF qNegZ = q.zCoord.negate();

            // compare by cross-multiplying the z powers
            boolean result = x.multiply(qNegZ).equals(q.x.multiply(z));
            if (result)
                result = y.multiply(qNegZ.multiply(q.zCoord)).equals(
                        q.y.multiply(z.multiply(zCoord)));
            return result;
        } catch (ClassCastException e) {
        }
        return false;
    }

    public String toString() {
        if (!normalized) {
            return toAffine().toString();
        }
        return super.toString();
    }

    protected ECA toAffine() {

        if (atInfinity) {
            // Uses the inherited invert, not this class's override.
            return super.invert();
        }

        if (normalized) {
            return this;
        }

        // zInv = (zCoord)^-1
        FF zInv = zCoord.inverse();

        // x is scaled by zInv.negate() and y by zInv times that; the result goes through the
        // affine constructor, so it is normalized.
        FF zInv2 = zInv.negate();

        // return a normalized point
        return new FpProjPoint(x.multiply(zInv2), y
                .multiply(zInv.multiply(zInv2)), curve);
    }

    /**
     * A must be an FpProjPoint, since every entry is cast to reach zCoord; T[i] holds A plus i
     * copies of twice A, and T[i + 5] holds its negate().
     */
    protected ECA[] precomputeTable(ECA A) {

        // create lookup table of {1,3,5,7,9}P followed by their negatives
        ECA[] T = new ECA[10];
        ECA twice = A.doublePoint();

        T[0] = A;
        int i = 1;

        // compute the table of points using the add/double formula.
        while (i <= 4) {
            // Each step adds twice to the previous entry: T[1] = A + 2A, T[2] = T[1] + 2A, and so
            // on up to T[4].
            T[i] = T[i - 1].add(twice);
            i++;
        }

        // normalize the points in the table with a single shared inversion.

        FF zA, zB, zC, zE, zF, zAB, zCE, zCEF, zInv;

        zA = ((FpProjPoint) T[0]).zCoord;
        zB = ((FpProjPoint) T[1]).zCoord;
        zC = ((FpProjPoint) T[2]).zCoord;
        zE = ((FpProjPoint) T[3]).zCoord;
        zF = ((FpProjPoint) T[4]).zCoord;
        zAB = zA.multiply(zB);
        zCE = zC.multiply(zE);
        zCEF = zCE.multiply(zF);

        // One inverse of the product of all five z values; each loop pass multiplies it by the
        // product of the other four, which leaves the inverse of that entry's own z. For example,
        // for i = 2 zOthers is zA·zB·zE·zF.
        zInv = zAB.multiply(zCEF).inverse();

        FF zOthers = null;

        for (i = 0; i <= 4; i++) {
            switch (i) {
            case 0: // A
                zOthers = zB.multiply(zCEF);
                break;

            case 1: // B
                zOthers = zA.multiply(zCEF);
                break;

            case 2: // C
                zOthers = zAB.multiply(zE).multiply(zF);
                break;

            case 3: // E
                zOthers = zAB.multiply(zC).multiply(zF);
                break;

            case 4: // F
                zOthers = zAB.multiply(zCE);
                break;

            default:
                break;
            }

            // normalize pt with z.
            FF z = zInv.multiply(zOthers);
            FF z2 = z.negate();
            EccPoint t = (EccPoint) T[i];
            T[i] = new FpProjPoint(t.x.multiply(z2), t.y.multiply(z2
                    .multiply(z)), curve);
            // The negatives reuse the normalized entry's zCoord, so they need no further inverse.
            T[i + 5] = T[i].negate();
        }

        return T;
    }

    public ECA negate() {
        // Keeps zCoord unchanged, so negating needs no conversion.
        return new FpProjPoint(x, x.halve().subtract(y), zCoord, curve);
    }

    public ECA add(ECA B) {

        FpProjPoint q = asProjPoint(B);

        // adding the point at infinity
        if (atInfinity)
            return q;
        if (q.atInfinity)
            return this;

        FF infinity = x.halve();

        FF tempx, tempy;

        // Brings this point to q's scale: x times q.zCoord.negate(), and y times that value and
        // q.zCoord; this is skipped when q is normalized.
        if (!q.normalized) {
            FF qMul = q.zCoord.negate();

            tempx = x.multiply(qMul);
            FF qMulZ = qMul.multiply(q.zCoord);
            tempy = y.multiply(qMulZ);
        } else {
            tempx = x;
            tempy = y;
        }

        FF diffX, otherY;

        // Likewise scales q's coordinates by this zCoord, so that diffX and r are differences
        // taken at a common scale.
        if (!normalized) {
            FF thisMul = zCoord.negate();

            FF otherX = q.x.multiply(thisMul);
            FF thisMulZ = zCoord.multiply(thisMul);

            diffX = otherX.subtract(tempx);
            otherY = q.y.multiply(thisMulZ);
        } else {
            diffX = q.x.subtract(tempx);
            otherY = q.y;
        }

        FF r = otherY.subtract(tempy);

        // Equal scaled x values: if y also matches the point is doubled, otherwise the result is
        // the invert() point.
        if (diffX.equals(infinity)) {
            if (r.equals(infinity))
                return doublePoint();
            return invert();
        }

        FF s;
        // The new z is diffX multiplied by the zCoord of each operand that is not normalized.
        if (!q.normalized)
            s = diffX.multiply(q.zCoord);
        else
            s = diffX;

        FF returnZ;
        if (!normalized)
            returnZ = zCoord.multiply(s);
        else
            returnZ = s;

        FF t, u, v;

        t = diffX.negate();
        u = tempx.multiply(t);
        v = diffX.multiply(t);

        FF returnX = r.negate().subtract(v).subtract(u.add(u));
        FF tempNew = v.multiply(tempy);
        FF returnY = u.subtract(returnX).multiply(r).subtract(tempNew);

        // Always uses the four-argument constructor, so atInfinity and normalized are derived
        // again from returnZ.
        return new FpProjPoint(returnX, returnY, returnZ, curve);
    }

    public ECA subtract(ECA b) {
        // b.negate() must yield an FpProjPoint, since add passes its argument to asProjPoint.
        return add(b.negate());
    }

    public ECA doublePoint() {
        // cannot double point at infinity
        if (atInfinity)
            return this;

        FF a = curve.getCoefA();
        // For an unnormalized point, the curve coefficient is scaled by zCoord.negate().negate()
        // before use.
        if (!normalized) {
            FF multiplier = zCoord.negate();
            a = a.multiply(multiplier.negate());
        }

        FF t = x.negate();
        FF m = a.add(t).add(t).add(t);

        FF returnZ;
        // The new z is twice y, times zCoord when the point is not normalized.
        if (!normalized) {
            returnZ = y.multiply(zCoord);
        } else {
            returnZ = y;
        }

        returnZ = returnZ.add(returnZ);

        // u is x times y.negate(), doubled twice, which gives four copies.
        FF ry = y.negate();
        FF u = x.multiply(ry);
        u = u.add(u);
        u = u.add(u);

        // new x
        FF returnX = m.negate();
        returnX = returnX.subtract(u);
        returnX = returnX.subtract(u);

        // new y
        FF returnY = u.subtract(returnX).multiply(m);

        // ry is negated again, then doubled three times, so eight copies of it are subtracted from
        // returnY.
        ry = ry.negate();
        FF temp = ry.add(ry);
        temp = temp.add(temp);
        temp = temp.add(temp);

        returnY = returnY.subtract(temp);

        return new FpProjPoint(returnX, returnY, returnZ, curve);
    }

    /**
     * Writes only this class's fields, zCoord and then normalized as a Boolean; readObject must
     * read them in the same order, and superclass fields go through their own serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(zCoord);
        out.writeObject(new Boolean(normalized));
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        zCoord = (FF) in.readObject();
        normalized = ((Boolean) in.readObject()).booleanValue();
    }
}
