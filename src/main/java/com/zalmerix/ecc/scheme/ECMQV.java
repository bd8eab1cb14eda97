package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * ECMQV (Menezes-Qu-Vanstone) key agreement.
 *
 * <p>init expects at least six parameters: own private key d_i,
 * own public key, own second private key d_i', own second public key,
 * the other side's public key D_j and the other side's second public
 * key. Further parameters may be a SharedInfoParameterSpec (shared info)
 * and a String (KDF name).
 *
 * <p>The shared secret is the x-coordinate of the point
 * h*(d_i' + implicit(own second public key)*d_i) *
 * (second public key of j + implicit(second public key of j)*D_j),
 * where h is the cofactor; an infinite result is rejected.
 */
public final class ECMQV
  extends KeyAgreement
  implements Serializable {

  private static final long serialVersionUID = -801150403429763844L;

  public ECMQV() {
    super("ECMQV");         
  }
  
  public void init(int mode, Object[] params, Random rand) throws
      IllegalArgumentException {
      if (mode != RAW && mode != KDF)
          throw new IllegalArgumentException("wrong params");

      if (params == null || params.length < 6)
          throw new IllegalArgumentException("wrong params");
      reset();
  
      BigInteger d_i=new BigInteger(
          1,((ECPrivateKey)params[0]).getExp());
      PointParams Dj=((ECPublicKey)params[1]).getPoint();
      BigInteger d_ip=new BigInteger(
          1,((ECPrivateKey)params[2]).getExp());
      PointParams Di=((ECPublicKey)params[3]).getPoint();
      PointParams DjCompressed=((ECPublicKey)params[4]).getPoint();
      PointParams Di_1Compressed=((ECPublicKey)params[5]).getPoint();

      int len = params.length;
      for (int i = 0; len > 6 && i < len; ++i) {
          if (params[i] instanceof SharedInfoParameterSpec) {
              otherInfo=
                  ((SharedInfoParameterSpec)params[i])
                  .getSharedInfo(0);
          } else if (params[i] instanceof String) {
              this.kdfName=(String)params[i];
          }
      }
      super.init(mode, params, rand);  
      ECParams ecParam=((ECPrivateKey)params[0]).getECParams();
      // curve order and cofactor
      BigInteger orderOfCurve=new BigInteger(1, 
          ecParam.getPointOrder());
      BigInteger cofactor=BigInteger.valueOf(ecParam.getCofactor());      
      int toImpValBitPosition=orderOfCurve.bitLength();
      BigInteger si=d_ip.add(toImplicitValue(
          toImpValBitPosition, Di).multiply(d_i)); //d_ip+[Dip_1]*d_i
      ECA mqv;
      try {
          ECFactory factory=ECFactory.fromParams(ecParam);
          ECA bigDj=factory.fromPoint(
              DjCompressed.getX(), DjCompressed.getY());
          ECA litleDip=factory.fromPoint(
              Di_1Compressed.getX(), Di_1Compressed.getY());
          mqv=litleDip.add(
              bigDj.multiply(
                  toImplicitValue(
                      toImpValBitPosition, Di_1Compressed).mod(orderOfCurve))
          ).multiply(si.mod(orderOfCurve).multiply(cofactor));
          if (mqv.equals(mqv.invert())) { // check for infinity
              reset();
              throw new IllegalArgumentException("invalid keys.");
          }
          secret=mqv.getX().toBytes(); 
      } catch (ECException e) {
          reset();
          throw new IllegalStateException("cannot do cryptography.");
      }
  }
  
  private BigInteger toImplicitValue(int bitPosition, PointParams p) {
      BigInteger bit=BigInteger.valueOf(1).
          shiftLeft(bitPosition/2+bitPosition%2);
      BigInteger x=new BigInteger(1, p.getX());
      if (conformance == SystemConfig.ANSI) {
          return x.mod(bit).add(bit);
      }
      return x.mod(bit);
  }
}
