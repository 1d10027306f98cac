/*
 * Cuts a class name at its last dot.
 */
package com.networkbench.agent.impl.data.action;

/**
 * Package part of a class name.
 */
enum PackageNameResolver {
    INSTANCE;

    /**
     * "com.example.MainActivity" gives "com.example"; a name without a package gives "".
     */
    String resolve(String className) {
        // Null and names without a dot both give "", since dot stays -1.
        int dot = className == null ? -1 : className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }
}
