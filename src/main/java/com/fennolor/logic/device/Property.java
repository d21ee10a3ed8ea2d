/*
 * Base for settings addressed by a sound-core feature plus a parameter that each subclass holds;
 * get and set forward to a CtSoundCoreManager for a given etContext, with set passing the new
 * value as a float.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;

public abstract class Property
{
	protected etFeature mFeature;
	
	protected Property (etFeature f)
	{
		mFeature = f;
	}
	
	public etFeature feature ()
	{
		return mFeature;
	}
	
	public abstract void get (CtSoundCoreManager services, etContext context);
	
	public abstract void set (CtSoundCoreManager services, etContext context, float value);
}
