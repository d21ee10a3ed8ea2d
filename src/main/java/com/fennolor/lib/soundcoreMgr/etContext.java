/*
 * Lists contexts, with eContext_Invalid at ordinal 0 and eContext_Last at the end.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etContext {
    eContext_Invalid,
    eContext_Standard,
    eContext_Entertainment,
    eContext_Karaoke,
    eContext_THX2,
    eContext_Last
}
