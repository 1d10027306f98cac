package cn.org.bjca.a.a.c;

import cn.org.bjca.a.a.ag;

/**
 * OIW object identifiers (1.3.14.3.2): SHA-1, DSA with SHA-1, SHA-1 with RSA.
 */
public final class a
{
    private a()
    {
    }

    public static final ag e = new ag("1.3.14.3.2.26");

    public static final ag f = new ag("1.3.14.3.2.27");

    public static final ag g = new ag("1.3.14.3.2.29");
}
