/*
 * Set backed by an IdentityHashMap key set: lookups use ==, so two equal but distinct objects are
 * both kept. AbstractSet builds the remaining Set methods on these five.
 */
package com.networkbench.agent.impl.fragmentadapt;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that compares its elements by identity, so objects overriding equals stay apart.
 */
class IdentitySet<E> extends AbstractSet<E> {
    /**
     * newSetFromMap turns the map's keys into the set; the Boolean values carry nothing.
     */
    private final Set<E> elements = Collections.newSetFromMap(new IdentityHashMap<E, Boolean>());

    @Override
    public boolean add(E e) {
        return elements.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return elements.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return elements.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
