/*
 * Plain data holder pairing two integer branding values with whether they apply to the speaker or
 * the microphone. Fields are public and can be set directly after the empty constructor, or all at
 * once through the three-argument one.
 */
package com.fennolor.central.voicefx.device;

public class BrandingFeatures {
    public enum BrandingFeatureType {
        speakerBrandingFeatureType,
        micBrandingFeatureType,
    }

    public int                  m_brandingFeatureName;
    public int                  m_brandingFeature;
    public BrandingFeatureType  m_brandingFeatureType;
    
    public BrandingFeatures() {
    }

    public BrandingFeatures(int aBleBrandingFeatureName, 
                             int aBleBrandingFeature, 
                             BrandingFeatureType aBleBrandingFeatureType)
    {
        m_brandingFeatureName = aBleBrandingFeatureName;
        m_brandingFeature = aBleBrandingFeature;
        m_brandingFeatureType = aBleBrandingFeatureType;
    }
}
