package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.math.BigInteger;

/**
 * An RSA public key.
 */
public class n extends RSAKeyParameters
{
    public n(BigInteger modulus, BigInteger publicExponent)
    {
        super(false, modulus, publicExponent);
    }

    public BigInteger b()
    {
        return getModulus();
    }

    public BigInteger c()
    {
        return getExponent();
    }
}
