package cn.org.bjca.a.a.f;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * A distinguished name, such as "CN=Test, O=Example, C=CN".
 */
public class k extends X500Name
{
    public k(String dirName)
    {
        super(dirName);
    }
}
