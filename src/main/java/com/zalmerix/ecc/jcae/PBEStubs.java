/*
 * Package-private class with no members and no behavior.
 */
package com.zalmerix.ecc.jcae;

class PBEStubs 
{
}
