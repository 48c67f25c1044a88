package com.hbm.core;

/** Test stand-in for HBM's method-name matcher: matches its one name. */
public class ObfSafeName {
    private final String name;

    public ObfSafeName(String name) {
        this.name = name;
    }

    public boolean matches(String candidate) {
        return name.equals(candidate);
    }
}
