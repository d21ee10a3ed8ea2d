/*
 * Records which optional device features are supported, along with an access permission and a
 * reset flag for each one. Same-package code registers features through addFeatureSupport. Callers
 * then query by Feature, whose ordinal is the key into a SparseArray. Querying a feature that was
 * never registered logs a warning and returns UNDEFINED or false rather than throwing.
 */
package com.fennolor.lib.soundcoreMgr;

import android.util.SparseArray;

import com.fennolor.lib.utility.CtUtilityLogger;

public class stFeatureControl {
    private static final String TAG = "stFeatureControl";
    /**
     * Keyed by Feature.ordinal(). Registering the same feature twice replaces the earlier entry,
     * because put overwrites an existing key.
     */
    private SparseArray<FeatureControl> mFeatureControl = new SparseArray<>();

    stFeatureControl() {
    }

    void addFeatureSupport(Feature feature, Permission permission, boolean mbReset) {
        int featureId = feature.ordinal();
        FeatureControl newFC = new FeatureControl(feature, permission, mbReset);
        this.mFeatureControl.put(featureId, newFC);
    }

    /**
     * Behaves like the three-argument form with mbReset set to false.
     */
    void addFeatureSupport(Feature feature, Permission permission) {
        int featureId = feature.ordinal();
        FeatureControl newFC = new FeatureControl(feature, permission, false);
        this.mFeatureControl.put(featureId, newFC);
    }

    /**
     * Only the presence of an entry is checked, so a feature registered with Permission.UNDEFINED
     * still counts as supported.
     */
    public boolean isFeatureSupported(Feature feature) {
        int featureId = feature.ordinal();
        return this.mFeatureControl.get(featureId) != null;
    }

    public Permission getFeaturePermision(Feature feature) {
        int featureId = feature.ordinal();
        if (this.mFeatureControl.get(featureId) != null) {
            return this.mFeatureControl.get(featureId).mPermission;
        }
        CtUtilityLogger.w(TAG, "Feature Control: " + feature.name() + " is not supported!");
        return Permission.UNDEFINED;
    }

    /**
     * A missing feature gives false, the same value as a registered feature without the reset
     * flag; call isFeatureSupported to tell the two cases apart.
     */
    public boolean getFeatureRequireReset(Feature feature) {
        int featureId = feature.ordinal();
        if (this.mFeatureControl.get(featureId) != null) {
            return this.mFeatureControl.get(featureId).mRequireReset;
        }
        CtUtilityLogger.w(TAG, "Feature Control: " + feature.name() + " is not supported!");
        return false;
    }

    public enum Feature {
        AAC_CODEC,
        WIDE_BAND_BLUETOOTH_STREAMING,
        ANC,
        RESTORE_DEFAULT,
        SIREN,
        DIRECT_MODE,
        HEADPHONE_HIGH_GAIN
    }

    public enum Permission {
        READ_WRITE,
        READ_ONLY,
        WRITE_ONLY,
        UNDEFINED
    }

    private class FeatureControl {
        public Feature mFeature = null;
        public Permission mPermission = Permission.UNDEFINED;
        public boolean mRequireReset = false;

        FeatureControl(Feature feature, Permission permission, boolean mbReset) {
            this.mFeature = feature;
            this.mPermission = permission;
            this.mRequireReset = mbReset;
        }
    }
}
