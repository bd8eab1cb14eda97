/*
 * An ECException subtype with only the implicit no-argument constructor, so it carries no message.
 */
package com.zalmerix.ecc;

public class UnsupportedECException
    extends ECException
    implements java.io.Serializable
{
  private static final long serialVersionUID = 6211324418292589395L;
  
}
