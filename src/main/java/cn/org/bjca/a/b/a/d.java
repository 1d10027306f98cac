package cn.org.bjca.a.b.a;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * The SHA-256 digest.
 */
public class d extends SHA256Digest
{
}
