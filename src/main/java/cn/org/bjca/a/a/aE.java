package cn.org.bjca.a.a;

import org.bouncycastle.util.Strings;

/**
 * String helpers.
 */
public final class aE
{
    private aE()
    {
    }

    /**
     * Upper-cases ASCII letters only, so that the result does not depend on the default locale.
     */
    public static String b(String s)
    {
        return Strings.toUpperCase(s);
    }
}
