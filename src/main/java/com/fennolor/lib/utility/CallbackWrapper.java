/*
 * Bundles an int event code with an ordered list of parameters copied from an array; a null array
 * leaves the list empty.
 */
package com.fennolor.lib.utility;

import java.util.ArrayList;

public class CallbackWrapper {

	int m_event;
	ArrayList<Object> m_paramList = null;
	
	public CallbackWrapper(int event, Object params[]) {
		
		m_event = event;
		m_paramList = new ArrayList<Object>();
		
		if (params != null) {
			
			for (Object obj : params) {
				m_paramList.add(obj);
			}
		}
		
	}
	
	public int getEvent() {
	
		return m_event;
	}
	
	public Object getParam(int idx) {
	
		Object obj = null;
		// An index at or past the end yields null instead of throwing, but a negative index still
		// throws.
		if (idx < m_paramList.size()) {

			obj = m_paramList.get(idx);
		}
		
		return obj;
	}
}
