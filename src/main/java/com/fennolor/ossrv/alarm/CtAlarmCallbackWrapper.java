/*
 * Holds a single object given at construction and returns it on request.
 */
package com.fennolor.ossrv.alarm;

public class CtAlarmCallbackWrapper {

	Object m_param = null;
	public CtAlarmCallbackWrapper (Object param){
		m_param = param;
	}
	
	public Object getParam (){
		return m_param;
	}
}
