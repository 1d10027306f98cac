package com.tencent.ugc;

/**
 * Stand-in for the short-video SDK's recorder (com.tencent.ugc.TXUGCRecord), which is not served
 * on a public registry. The project only names the type (FileDeleteTask keeps a reference to it).
 */
public class TXUGCRecord {
}
