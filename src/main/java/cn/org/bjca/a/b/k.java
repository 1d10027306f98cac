package cn.org.bjca.a.b;

import org.bouncycastle.crypto.CryptoException;

/**
 * A signing operation failed.
 */
public class k extends CryptoException
{
    public k(String message, Throwable cause)
    {
        super(message, cause);
    }
}
