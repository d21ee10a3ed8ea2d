/*
 * Holds one room calibration preset: its index, default and customizable flags, an optional name
 * and an init flag. Only the name and the init flag can change after construction.
 */
package com.fennolor.lib.soundcoreMgr;

public class stRoomCalibrationPresetInfo {
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private int     m_index        = -1;
    private boolean m_isDefault    = false;
    private boolean m_isCustomizable   = false;
    private String  m_name         = null;
   
    /**
     * No constructor sets this; it changes only through setInit.
     */
    private boolean m_isInit       = false;
    
    public stRoomCalibrationPresetInfo(  )
    {}
    
    /**
     * The name stays null with this constructor until setName is called.
     */
    public stRoomCalibrationPresetInfo(  int     index,        
            boolean isCustomizable,
            boolean isDefault )
    {
        m_index = index;
        m_isCustomizable = isCustomizable;
        m_isDefault = isDefault;
    }
    
    public stRoomCalibrationPresetInfo(  int     index,        
    		boolean isCustomizable,
            boolean isDefault, 
            String  name )
    {   
       
    	m_index = index;
    	m_isCustomizable = isCustomizable;
    	m_isDefault = isDefault;
    	m_name = name;
    
    }
    
    public boolean isCustomizable() { return m_isCustomizable; }
    
    public boolean isDefault() { return m_isDefault; }
    
    public boolean isInit() { return m_isInit; }
    
    public void setInit(boolean state) { m_isInit = state; }
    
    public int getIndex() { return m_index; }
    
    public String getName() { return m_name; }
    
    public void setName(String name) { m_name = name; }
    
}
