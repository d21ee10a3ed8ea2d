/*
 * Pairs a Bluetooth app event with its parameters, copied from the array into a list; a null array
 * gives an empty list.
 */
package com.fennolor.logic.bluetoothcontrol;

import java.util.ArrayList;

public class CtBluetoothAppLogicCallbackWrapper {
    CtBluetoothAppEvents m_event;
    ArrayList<Object> m_paramList = null;

    public CtBluetoothAppLogicCallbackWrapper(CtBluetoothAppEvents e, Object[] params) {
        m_event = e;
        m_paramList = new ArrayList<Object>();
        if (params != null) {
            for (Object p : params) {
                m_paramList.add(p);
            }
        }
    }

    public CtBluetoothAppEvents getEvent() {
        return m_event;
    }

    /**
     * An index past the end returns null instead of throwing; a negative index still reaches get
     * and throws.
     */
    public Object getParam(int index) {
        return (index < m_paramList.size()) ? m_paramList.get(index) : null;
    }
}
