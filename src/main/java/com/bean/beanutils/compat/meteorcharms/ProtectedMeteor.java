package com.bean.beanutils.compat.meteorcharms;

/** Implemented by meteor entities that can be deflected away from a point. */
public interface ProtectedMeteor {
    /**
     * x and z are the horizontal point the meteor should be moved away from.
     */
    void hbmCharms$deflect(double x, double z);
}
