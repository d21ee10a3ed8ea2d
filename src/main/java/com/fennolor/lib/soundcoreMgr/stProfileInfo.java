/*
 * Describes one sound profile. Its flags, type, subtype and parameter count are fixed by a
 * package-private constructor. Only the default flag can change afterwards, and only from code in
 * the same package. The byte constants name the type and subtype ids that callers compare against
 * getType() and getSubType().
 */
package com.fennolor.lib.soundcoreMgr;

public class stProfileInfo {

    /**
     * Playback types use 0 to 3, and the two record entries sit apart at 0x40 and 0x41.
     */
    public static final byte PROFILE_TYPE_PLAYBACK        = 0;
    public static final byte PROFILE_TYPE_PLAYBACK_MOVIE  = 1;
    public static final byte PROFILE_TYPE_PLAYBACK_MUSIC  = 2;
    public static final byte PROFILE_TYPE_PLAYBACK_GAMING = 3;
    /**
     * Same value as PROFILE_TYPE_PLAYBACK, so an undefined playback type reads back as 0.
     */
    public static final byte PROFILE_TYPE_PLAYBACK_UNDEFINED = PROFILE_TYPE_PLAYBACK;
    public static final byte PROFILE_TYPE_RECORD          = 1;
    public static final byte PROFILE_TYPE_RECORD_UNDEFINED      = (byte)0x40;
    public static final byte PROFILE_TYPE_RECORD_COMMUNICATION  = (byte)0x41;

    /**
     * Each subtype group counts from 0, where 0 is its undefined entry, so the same byte means
     * different things in different groups and must be read together with the profile type.
     */
    public static final byte PROFILE_SUBTYPE_MOVIE_UNDEFINED       = 0;
    public static final byte PROFILE_SUBTYPE_MOVIE_DYNAMIC_BOOST   = 1;
    public static final byte PROFILE_SUBTYPE_MOVIE_NIGHT_MODE      = 2;
    public static final byte PROFILE_SUBTYPE_MOVIE_LOUD_MODE       = 3;
    public static final byte PROFILE_SUBTYPE_MOVIE_CLEAR_DIALOG    = 4;

    public static final byte PROFILE_SUBTYPE_MUSIC_UNDEFINED       = 0;
    public static final byte PROFILE_SUBTYPE_MUSIC_WARM_SOUND      = 1;
    /**
     * Declaration order does not follow value here: SBX_DEFAULT is 3 while VOCAL_PURITY is 2.
     */
    public static final byte PROFILE_SUBTYPE_MUSIC_SBX_DEFAULT     = 3;
    public static final byte PROFILE_SUBTYPE_MUSIC_VOCAL_PURITY    = 2;
    public static final byte PROFILE_SUBTYPE_MUSIC_SMART_VOLUME    = 4;

    public static final byte PROFILE_SUBTYPE_GAMING_UNDEFINED          = 0;
    public static final byte PROFILE_SUBTYPE_GAMING_POSITIONAL_AUDIO   = 1;
    public static final byte PROFILE_SUBTYPE_GAMING_CINEMATIC_ACTION   = 2;
    public static final byte PROFILE_SUBTYPE_GAMING_STADIUM_SURROUND   = 3;
    public static final byte PROFILE_SUBTYPE_GAMING_CLEAR_COMMS        = 4;

    public static final byte PROFILE_SUBTYPE_COMMUNICATION_UNDEFINED       = 0;
    public static final byte PROFILE_SUBTYPE_COMMUNICATION_VOICE_CALL      = 1;
    public static final byte PROFILE_SUBTYPE_COMMUNICATION_VOICE_FOCUS     = 2;
    public static final byte PROFILE_SUBTYPE_COMMUNICATION_VOICE_RECOGNITION = 3;
    public static final byte PROFILE_SUBTYPE_COMMUNICATION_VOICE_FX        = 4;

    /**
     * The first five constants of this group reuse earlier values, 0 to 4; for example
     * UNDEFINED_WARM_SOUND resolves through MOVIE_LOUD_MODE to 3. The rest continue from 0x05 up
     * to 0x0C.
     */
    public static final byte PROFILE_SUBTYPE_UNDEFINED_UNDEFINED           = PROFILE_SUBTYPE_MOVIE_UNDEFINED;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_SBX_DEFAULT         = PROFILE_SUBTYPE_MOVIE_DYNAMIC_BOOST;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_VOCAL_PURITY        = PROFILE_SUBTYPE_MOVIE_NIGHT_MODE;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_WARM_SOUND          = PROFILE_SUBTYPE_MOVIE_LOUD_MODE;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_SMART_VOLUME        = PROFILE_SUBTYPE_MUSIC_SMART_VOLUME;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_DYNAMIC_BOOST       = (byte)0x05;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_NIGHT_MODE          = (byte)0x06;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_LOUD_MODE           = (byte)0x07;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_CLEAR_DIALOG        = (byte)0x08;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_STADIUM_SURROUND        = (byte)0x09;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_CLEAR_COMMS             = (byte)0x0A;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_POSITIONAL_AUDIO        = (byte)0x0B;
    public static final byte PROFILE_SUBTYPE_UNDEFINED_CINEMATIC_ACTION        = (byte)0x0C;

    /**
     * These defaults are always overwritten by the constructor, which is the only way to build an
     * instance.
     */
    private boolean m_isDefault       = false;
    private boolean m_isAutoSave      = false;
    private boolean m_isUpdatable     = false;
    private boolean m_isCustomizable  = false;
    private byte    m_type            = PROFILE_TYPE_PLAYBACK;
    private byte    m_subType         = 0; // profile's subtype id
    /**
     * Stored as a signed byte, so any count above 127 would read back negative.
     */
    private byte    m_numParams       = 0;

    
    /**
     * Package-private, so only code in this package can create profiles; every argument is stored
     * as given, without checks.
     */
    stProfileInfo( boolean isDefault, 
    	           boolean isAutoSave, 
    	           boolean isUpdatable, 
    	           boolean isCustomizable,
                   byte type,
		           byte subType,
		           byte numParam)
    {
        m_isDefault = isDefault;
        m_isAutoSave = isAutoSave;
        m_isUpdatable = isUpdatable;
        m_isCustomizable = isCustomizable;
        m_type    = type;
        m_subType = subType;
        m_numParams = numParam;
    }

    /**
     * The only mutator, and it is package-private; every other field stays as the constructor set
     * it.
     */
    void     setIsDefault( boolean state ) { m_isDefault = state; }
    public boolean isDefault()       { return m_isDefault;    }
    public boolean isAutoSave()      { return m_isAutoSave;   }
    public boolean isUpdatable()     { return m_isUpdatable;  }
    public boolean isCustomizable()  { return m_isCustomizable; }
    public byte getType()      { return m_type;         }
    public byte getSubType()   { return m_subType;      }
    public byte getNumParams() { return m_numParams;    }
}
