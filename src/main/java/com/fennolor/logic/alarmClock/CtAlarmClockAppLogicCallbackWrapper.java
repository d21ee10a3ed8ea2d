/*
 * Wraps an alarm-clock event together with its parameters, copied from an array into a list, so
 * they can be handed on and read by position.
 */
package com.fennolor.logic.alarmClock;

import java.util.ArrayList;

public class CtAlarmClockAppLogicCallbackWrapper 
{
	CtAlarmClockAppEvents m_event;
	ArrayList<Object> m_paramList = null;
	
	public CtAlarmClockAppLogicCallbackWrapper(CtAlarmClockAppEvents event, Object [] params)
	{
		m_event = event;
		m_paramList = new ArrayList<Object>();
		if (params != null)
		{
			for (Object param : params)
			{
				m_paramList.add(param);
			}
		}
	}
	
	public CtAlarmClockAppEvents getEvent()
	{
		return m_event;
	}
	
	public Object getParam(int nIndex)
	{
		// An index past the end gives null instead of throwing, as does any index when the array
		// was null or empty.
		return (nIndex < m_paramList.size()) ? m_paramList.get(nIndex) : null;
	}
}
