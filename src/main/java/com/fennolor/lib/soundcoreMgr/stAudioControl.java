/*
 * Describes one audio control: a type code taken from the AUDIO_CONTROL_TYPE_ constants, a set of
 * capability flags, and a level range. Same-package code builds it through the package-private
 * constructor and may then call setAudioLevelRange. Public callers can only read it through the
 * getters. Until the range is set, max, min and step all read 0.
 */
package com.fennolor.lib.soundcoreMgr;

public class stAudioControl {
    /**
     * Type codes stored in m_type. The values 0 through 8 are each used exactly once, and 0 is the
     * undefined type, which is also the default of m_type.
     */
    public static final byte AUDIO_CONTROL_TYPE_BLUETOOTH = 7;
    public static final byte AUDIO_CONTROL_TYPE_HEADPHONE = 2;
    public static final byte AUDIO_CONTROL_TYPE_LINE = 4;
    public static final byte AUDIO_CONTROL_TYPE_MIC = 3;
    public static final byte AUDIO_CONTROL_TYPE_ROOM_CALIBRATION = 8;
    public static final byte AUDIO_CONTROL_TYPE_SPEAKER = 1;
    public static final byte AUDIO_CONTROL_TYPE_UNDEFINED = 0;
    public static final byte AUDIO_CONTROL_TYPE_USB = 6;
    public static final byte AUDIO_CONTROL_TYPE_WUH = 5;
    private byte m_type = 0;
    private boolean m_hasVolume = false;
    private boolean m_hasMute = false;
    private boolean m_isSource = false;
    private boolean m_isRecording = false;
    private boolean m_isDBLevel = false;
    private boolean m_hasCustomName = false;
    private String m_customName = null;
    private short m_maxLevel = 0;
    private short m_minLevel = 0;
    private short m_stepSize = 0;

    /**
     * The argument order differs from the field order: hasCustomName comes before isDBLevel.
     * Swapping the last two booleans at a call site still compiles, but each flag lands in the
     * other's field.
     */
    stAudioControl(byte type, boolean hasVolume, boolean hasMute, boolean isSource, boolean isRecording, boolean hasCustomName, boolean isDBLevel) {
        this.m_type = type;
        this.m_hasVolume = hasVolume;
        this.m_hasMute = hasMute;
        this.m_isSource = isSource;
        this.m_isRecording = isRecording;
        this.m_hasCustomName = hasCustomName;
        this.m_isDBLevel = isDBLevel;
    }

    /**
     * Arguments run max, min, step, which is the same order stBatteryControl uses. Nothing checks
     * that min is at most max or that step is positive, so the values are stored exactly as
     * passed.
     */
    void setAudioLevelRange(short max, short min, short stepSize) {
        this.m_maxLevel = max;
        this.m_minLevel = min;
        this.m_stepSize = stepSize;
    }

    public byte getType() {
        return this.m_type;
    }

    public boolean hasVolume() {
        return this.m_hasVolume;
    }

    public boolean hasMute() {
        return this.m_hasMute;
    }

    public boolean isSource() {
        return this.m_isSource;
    }

    public boolean isRecording() {
        return this.m_isRecording;
    }

    public boolean isDBLevel() {
        return this.m_isDBLevel;
    }

    public boolean hasCustomName() {
        return this.m_hasCustomName;
    }

    public String getCustomName() {
        return this.m_customName;
    }

    public short getMaxLevel() {
        return this.m_maxLevel;
    }

    public short getMinLevel() {
        return this.m_minLevel;
    }

    public short getStepSize() {
        return this.m_stepSize;
    }
}
