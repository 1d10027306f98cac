package cn.org.bjca.wsecx.core;

/**
 * The SM3 digest (GB/T 32905).
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest
{
}
