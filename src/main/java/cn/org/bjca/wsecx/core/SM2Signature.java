/*
 * Holds the two coordinates of an SM2 public-key point and turns them into the uncompressed point
 * encoding using the sm2p256v1 curve from Bouncy Castle.
 */
package cn.org.bjca.wsecx.core;

import org.bouncycastle.asn1.gm.GMNamedCurves;

import java.math.BigInteger;

/**
 * An SM2 public key given by the coordinates of its point on the sm2p256v1 curve.
 */
public class SM2Signature
{
    private final BigInteger x;

    private final BigInteger y;

    public SM2Signature(BigInteger x, BigInteger y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The uncompressed point encoding (04 || x || y), as the key bits of a public key info.
     * A point that is not on the curve throws IllegalArgumentException.
     */
    public byte[] getEncoded()
    {
        // The curve is looked up on every call. For this 256-bit curve the result is 65 bytes: one
        // prefix byte, then 32 bytes per coordinate.
        return GMNamedCurves.getByName("sm2p256v1").getCurve().createPoint(x, y).getEncoded(false);
    }
}
