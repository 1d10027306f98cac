package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

import java.math.BigInteger;

/**
 * An EC private key on the given curve.
 */
public class g extends ECPrivateKeyParameters
{
    public g(BigInteger d, ECDomainParameters params)
    {
        super(d, params);
    }
}
