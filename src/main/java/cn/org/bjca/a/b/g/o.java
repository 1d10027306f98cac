package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.math.BigInteger;

/**
 * An RSA private key: modulus and private exponent.
 */
public class o extends RSAKeyParameters
{
    public o(BigInteger modulus, BigInteger privateExponent)
    {
        super(true, modulus, privateExponent);
    }
}
