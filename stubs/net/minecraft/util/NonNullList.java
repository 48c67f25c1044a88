// Stand-in for Minecraft 1.12.2's NonNullList: a list that refuses nulls.
package net.minecraft.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list = new ArrayList<>();

    public static <E> NonNullList<E> func_191196_a() { return new NonNullList<>(); }

    @Override public E get(int index) { return list.get(index); }

    @Override public int size() { return list.size(); }

    @Override public void add(int index, E element) { list.add(index, Objects.requireNonNull(element)); }

    @Override public E set(int index, E element) { return list.set(index, Objects.requireNonNull(element)); }

    @Override public E remove(int index) { return list.remove(index); }
}
