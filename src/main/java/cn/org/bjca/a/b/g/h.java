package cn.org.bjca.a.b.g;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * An EC public key on the given curve. b() gives its point in affine coordinates.
 */
public class h extends ECPublicKeyParameters
{
    public h(ECPoint q, ECDomainParameters params)
    {
        super(q, params);
    }

    public Point b()
    {
        return new Point(getQ().normalize());
    }

    public static final class Point
    {
        private final ECPoint q;

        Point(ECPoint q)
        {
            this.q = q;
        }

        /** The x coordinate. */
        public Coordinate b()
        {
            return new Coordinate(q.getAffineXCoord());
        }

        /** The y coordinate. */
        public Coordinate c()
        {
            return new Coordinate(q.getAffineYCoord());
        }
    }

    public static final class Coordinate
    {
        private final ECFieldElement value;

        Coordinate(ECFieldElement value)
        {
            this.value = value;
        }

        public BigInteger a()
        {
            return value.toBigInteger();
        }
    }
}
