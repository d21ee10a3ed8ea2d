/*
 * Singleton that mirrors the phone's Bluetooth devices in three lists: bonded devices, devices
 * found by discovery, and devices the type filter rejected. It reports changes to
 * java.util.Observer listeners as a wrapper holding an event and a parameter array. init must run
 * first: it stores the application context and starts a worker thread that loads bonded devices
 * from the adapter. Adding the first observer registers a broadcast receiver on a dedicated
 * HandlerThread; its onReceive moves devices between lists, waits for A2DP readiness and sends
 * events, and removing the last observer unregisters it. Each list is guarded by locking on the
 * list itself, and searches run over copied snapshots.
 */
package com.fennolor.ossrv.bluetooth;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Keeps the lists of bonded, scanned and filtered Bluetooth devices
 * and notifies observers about changes of these devices.
 */
public class CtBluetoothDeviceManager extends Observable implements Runnable {
    private final static String TAG = "CtBluetoothDeviceManager";
    
    /**
     * Readiness polling makes up to 6 checks 500 ms apart, so one wait lasts at most 3000 ms, the
     * value of CALLBACK_WAIT_MAXTIME.
     */
    private final static int                            CALLBACK_WAIT_PERWAIT_TIME = 500;
    private final static int                            CALLBACK_WAIT_NUMWAITS = 6;
    private final static int                            CALLBACK_WAIT_MAXTIME = CALLBACK_WAIT_PERWAIT_TIME * CALLBACK_WAIT_NUMWAITS;
    
    /**
     * Created lazily by instance(), so the process holds one manager.
     */
    private static CtBluetoothDeviceManager s_bluetoothManager = null;
    
    /**
     * Static flag reached only through getInternalConnect and setInternalConnect; nothing in this
     * class branches on it.
     */
    private static boolean m_internalConnect = false;

    private BluetoothAdapter                            m_bluetoothAdapter = null;
    
    /**
     * Devices found by discovery that passed the filter and are not bonded; cleared when a new
     * scan starts. Guarded by synchronizing on the list object.
     */
    private ArrayList<CtBluetoothDevice>                m_bluetoothDeviceListScanned = null;
    /**
     * Handler on the receiver's HandlerThread; created on the first registration and reused after
     * unregistering, so the thread is started only once.
     */
    private Handler                                     m_receiverHandler = null;
    /**
     * Kept equal to the scanned list's size by changing it inside the same lock as each add,
     * remove or clear.
     */
    private int                                         m_numScannedDevice = 0;
    
    /**
     * Bonded devices that passed the filter; add and reorder paths put a connected device at index
     * 0.
     */
    private ArrayList<CtBluetoothDevice>                m_bluetoothDeviceListBonded = null;
    private int                                         m_numBondedDevice = 0;
    
    /**
     * Devices whose type failed m_filterMask. They are kept so that getBluetoothDeviceByBTDev and
     * getBluetoothDeviceByAddress can still resolve them, but getAllBluetoothDevice leaves them
     * out.
     */
    private ArrayList<CtBluetoothDevice>                m_bluetoothDeviceListFiltered = null;

    private Context                                     m_context = null;
    /**
     * Bit set of FILTER_MASK_* values. The default, with all bits set, lets isUnfilteredDevice
     * accept audio, handphone and computer devices, but it still rejects a device that is none of
     * these.
     */
    private int                                         m_filterMask = FILTER_MASK_ALL;
    
    private boolean                            m_scanning = false;
    private boolean                            m_registeredReceiver = false;
    
    /**
     * Cached adapter state returned by GetBluetoothState. It starts as STATE_ON when the adapter
     * is already enabled at construction, and enableBluetooth, disableBluetooth and
     * ACTION_STATE_CHANGED broadcasts change it.
     */
    private int m_state = BluetoothAdapter.STATE_OFF;
    
    // Type masks used by getBluetoothDeviceByAddress
    public final static int FILTER_DEV_MASK_BONDED = (1 << 0);
    public final static int FILTER_DEV_MASK_SCANNED = (1 << 1);
    public final static int FILTER_DEV_MASK_FILTERED = (1 << 2);
    
    /**
     * The low 16 bits are set, which covers all three list bits above.
     */
    public final static int FILTER_DEV_MASK_ALL = (0xFFFF);
    
    public final static int FILTER_MASK_AUDIO       = (1 << 0);
    public final static int FILTER_MASK_HANDPHONE   = (1 << 1);
    public final static int FILTER_MASK_COMPUTER    = (1 << 2);
    
    /**
     * 0xFFFFFFFF is -1 as an int, so every category bit is set.
     */
    public final static int FILTER_MASK_ALL         = (0xFFFFFFFF);
    
    // Bluetooth State
    public final static int BT_STATE_DISABLED  = BluetoothAdapter.STATE_OFF;
    /**
     * These equal the BluetoothAdapter states, so m_state and the BT_STATE_CHANGED parameter
     * compare directly with either set.
     */
    public final static int BT_STATE_ENABLING  = BluetoothAdapter.STATE_TURNING_ON;
    public final static int BT_STATE_ENABLED   = BluetoothAdapter.STATE_ON;
    public final static int BT_STATE_DISABLING = BluetoothAdapter.STATE_TURNING_OFF;
    
    /**
     * Set by the first run(), so DEVICE_LIST_INITIALIZED goes out once and later runs send only
     * DEVICE_LIST_UPDATE.
     */
    private boolean m_isInit = false;

    /**
     * Private, so instance() is the only way to get a manager. Discovery left running is
     * cancelled, so the adapter agrees with m_scanning starting false. m_state stays off unless
     * the adapter already reports enabled.
     */
    private CtBluetoothDeviceManager() {
        CtUtilityLogger.v(TAG, "create CtBluetoothDeviceManager");
        
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        m_bluetoothDeviceListScanned = new ArrayList<CtBluetoothDevice>();
        m_bluetoothDeviceListBonded = new ArrayList<CtBluetoothDevice>();
        m_bluetoothDeviceListFiltered = new ArrayList<CtBluetoothDevice>();
        if (m_bluetoothAdapter.isDiscovering()) {
            m_bluetoothAdapter.cancelDiscovery();
        }
        if (m_bluetoothAdapter.isEnabled()) {
            m_state = BluetoothAdapter.STATE_ON;
        }
    }
    
    public boolean isAppInForeground(Context context) {
        boolean result = false;
        
        // Asks ActivityManager for the running processes and looks for this app's process among
        // them.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        
        // A match needs a process named exactly like the package, ignoring case, with importance
        // exactly IMPORTANCE_FOREGROUND. A merely visible process, or a separately named process
        // of the same app, leaves the result false.
        for (RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                processInfo.processName.equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                CtUtilityLogger.i(TAG, "Caller in foreground: " + processInfo.processName);
                result = true;
                break;
            } 
        }
        if (!result) {
            CtUtilityLogger.i(TAG, "Caller app:" + context.getApplicationContext().getPackageName() + "not in foreground");
        }
        
        return result;
    }

    /**
     * Init CtBluetoothDeviceManager
     * Must be called before used CtBluetooth*
     * 
     * @Param: context, application context
     *         filterMask, mask for which type of devices should be add to list of all bluetooth devices.
     *                    filterMask can be one of
     *                    FILTER_MASK_AUDIO      = 1, accept audio devices
     *                    FILTER_MASK_HANDPHONE  = 2, accept devices of type handphone
     *                    FILTER_MASK_COMPUTER   = 4, accept devices of type computer (laptop, desktop, tablet, etc)
     *                    FILTER_MASK_ALL        = ~0, get all types of devices
     */
    public void init(Context context, int filterMask) {
        // Only the first call takes effect: a second call returns before touching m_filterMask, so
        // the filter cannot be changed later. Keeping the application context avoids holding on to
        // an Activity.
        if (m_context == null) {
            m_context = context.getApplicationContext();
        } else {
            return;
        }
        m_filterMask = filterMask;

        // Loads bonded devices asynchronously, and observers learn the result through
        // DEVICE_LIST_INITIALIZED and DEVICE_LIST_UPDATE. init must come before the first
        // addObserver, because registering the receiver uses m_context.
        updateBondedBluetoothDevice();
    } 
    
    /**
     * Synchronized, so concurrent first calls create only one manager. The constructor needs a
     * default adapter to exist.
     */
    public static synchronized CtBluetoothDeviceManager instance() {
        if (s_bluetoothManager == null) {
            s_bluetoothManager = new CtBluetoothDeviceManager();
        }
        return s_bluetoothManager;
    }

    @Override
    public void addObserver(Observer observer) {
        // Observable ignores an observer that is already present, so comparing counts detects a
        // real addition. Only then is the receiver registered, and registerReceiver itself skips a
        // repeat registration.
        int originalNumObserver = countObservers();
        super.addObserver(observer);
        if (originalNumObserver != countObservers()) {
            registerReceiver();
        }
    }

    @Override
    public void deleteObserver(Observer observer) {
        // Removing the last observer unregisters the receiver, so broadcasts stop updating the
        // lists and m_state until an observer is added again.
        super.deleteObserver(observer);
        if (countObservers() == 0) {
            unregisterReceiver();
        }
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable delivers only when its changed flag is set, so setting it here makes each
        // call reach every observer. Delivery happens synchronously on the calling thread, such as
        // the receiver thread or the bonded-list worker.
        setChanged();
        super.notifyObservers(data);
    }
    
    public void giveNotification (CtBluetoothDeviceManagerEvents event, Object[] parameters) {
        // Observers get one CtBluetoothDeviceManagerCallbackWrapper holding the event and its
        // parameters; the parameters are null for events such as DEVICE_LIST_UPDATE.
        CtBluetoothDeviceManagerCallbackWrapper callbackWrapper = new CtBluetoothDeviceManagerCallbackWrapper(event, parameters);
        notifyObservers(callbackWrapper);
    }
    
    private void registerReceiver() {
        CtUtilityLogger.v(TAG, "registerReceiver()");
        // The flag keeps repeat calls from registering the same receiver twice.
        if (!m_registeredReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // App-specific actions are built through CtUtilityIntent from m_context, so they
            // depend on init having set it.
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, CtBluetoothService.ACTION_DEVICE_CONNECTED));
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, CtBluetoothService.ACTION_DEVICE_DISCONNECTED));
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_PROFILE_UPDATE"));
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_NAME_CHANGED"));
            filter.addAction(BluetoothDevice.ACTION_UUID);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, CtBluetoothService.ACTION_REQUEST_ERROR));
            
            // ACTION_CONNECTION_STATE_CHANGED is added only on API 11 and later, matching the
            // branch in onReceive that hands it to onReceiveHoneyComb.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                registerReceiverHoneyComb(filter);
            }
            
            // Adding this after the version branch is harmless, since every action is in the
            // filter before the registration below.
            filter.addAction(CtUtilityIntent.getAppSpecificIntent(m_context, "creative.ossrv.bluetooth.action.ACTION_AUDIO_DEVICE_IDENTIFIED"));
            
            // the receiver waits for devices to get ready: it runs on a thread of its own, not the main one
            if (m_receiverHandler == null) {
                HandlerThread receiverThread = new HandlerThread(TAG);
                receiverThread.start();
                m_receiverHandler = new Handler(receiverThread.getLooper());
            }
            // API 33 and later use the overload with an export flag. Both paths deliver onReceive
            // on the looper of m_receiverHandler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiverTiramisu(filter);
            } else {
                m_context.registerReceiver(m_Receiver, filter, null, m_receiverHandler);
            }
            
            m_registeredReceiver = true;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private void registerReceiverTiramisu(IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while system Bluetooth
        // broadcasts still arrive.
        m_context.registerReceiver(m_Receiver, filter, null, m_receiverHandler, Context.RECEIVER_NOT_EXPORTED);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void registerReceiverHoneyComb(IntentFilter fIntent) {
    // Kept in its own @TargetApi method so the API 11 constant is referenced only behind the
    // version check in registerReceiver.
    fIntent.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    }
    
    private void unregisterReceiver() {
        CtUtilityLogger.v(TAG, "unregisterReceiver()");
        // Guarded because unregistering a receiver that is not registered makes
        // Context.unregisterReceiver throw IllegalArgumentException.
        if (m_registeredReceiver) {
            m_context.unregisterReceiver(m_Receiver);
            m_registeredReceiver = false;
        }
    }
    
    /**
     * Returns the cached value, not a fresh adapter query; without observers, broadcasts do not
     * update it.
     */
    public int GetBluetoothState() {
        return m_state;
    }
    
    public boolean enableBluetooth() {
        CtUtilityLogger.v(TAG, "enableBluetooth()");
        boolean status = true;
        // Only a disabled or disabling adapter is asked to enable; if it is already enabled or
        // enabling, true comes back with no call made. m_state moves to ENABLING only when the
        // adapter accepts the request.
        if ((m_state == BT_STATE_DISABLED) || (m_state == BT_STATE_DISABLING)) {
            status = m_bluetoothAdapter.enable();
            if (status) {
                m_state = BT_STATE_ENABLING;
            }
        }
        return status;
    }
    
    public boolean disableBluetooth() {
        CtUtilityLogger.v(TAG, "disableBluetooth()");
        boolean status = true;
        if ((m_state == BT_STATE_ENABLED) || (m_state == BT_STATE_ENABLING)) {
            // A discovery stop is requested before the radio is turned off.
            if (isScanning()) {
                this.stopScan();
            }
            status = m_bluetoothAdapter.disable();
            // m_state becomes DISABLING after the request, and the returned status carries the
            // adapter's own answer.
            m_state = BT_STATE_DISABLING;
        }
        return status;
    }
    
    /**
     * Reflects m_scanning as set by updateScanStatus, which can briefly differ from the adapter's
     * isDiscovering().
     */
    public boolean isScanning() {
        return m_scanning;
    }
    
    boolean isDiscovering() {
        return m_bluetoothAdapter.isDiscovering();
    }
    
    public boolean startScan() {
        CtUtilityLogger.v(TAG, "startScan()");
        // Hands the request to CtBluetoothService and returns true at once. True does not mean
        // discovery has begun; observers learn that from SCANNING_STATE_CHANGED.
        CtBluetoothService.requestStartDiscovery(m_context);
        return true;
    }
    
    public boolean stopScan() {
        CtUtilityLogger.v(TAG, "stopScan()");
        // Same as startScan: the request is delegated and true is returned at once, whatever
        // happens afterwards.
        CtBluetoothService.requestStopDiscovery(m_context);
        return true;
    }

    boolean jobHandlerStartScanning() {
        CtUtilityLogger.v(TAG, "jobHandlerStartScanning()");
        // Clears the previous scan's results first, which sends DEVICE_LIST_UPDATE. It then
        // cancels any discovery in progress, so startDiscovery begins a fresh one.
        resetScannedList();
        if (m_bluetoothAdapter.isDiscovering()) {
            m_bluetoothAdapter.cancelDiscovery();
        }
        m_bluetoothAdapter.startDiscovery();
        // The status is reported right after the request; the DISCOVERY_STARTED broadcast reports
        // it again when the adapter confirms.
        updateScanStatus(true);
        return true;
    }
    
    boolean jobHandlerStopScanning() {
        CtUtilityLogger.v(TAG, "jobHandlerStopScanning()");
        if (m_bluetoothAdapter.isDiscovering()) {
            m_bluetoothAdapter.cancelDiscovery();
        }
        // The scanned list is kept, so results stay available after the scan ends.
        updateScanStatus(false);
        return true;
    }
    
    private boolean updateScanStatus(boolean status) {
        m_scanning = status;
        Object[] parameters = new Object[1];
        // Observers receive an Integer: 1 while scanning, 0 otherwise.
        parameters[0] = (!m_scanning) ? 0 : 1;
        giveNotification(CtBluetoothDeviceManagerEvents.SCANNING_STATE_CHANGED, parameters);
        return m_scanning;
    }
    
    /**
     * Blocks the calling thread, which for onReceive is the receiver's HandlerThread. For
     * STATE_CONNECTED it stops at the first check after a 500 ms sleep where CtBluetoothA2dpHelper
     * reports the device connected. For example, a link ready at 1.2 s ends the wait after the
     * third sleep, at 1.5 s, and a link never ready returns after 3000 ms. Any other state sleeps
     * the full 3000 ms.
     */
    protected void waitForDeviceReady(BluetoothDevice device, int deviceState) {
        boolean deviceIsReady = false;
        
        // An interrupt ends the wait early without telling the caller. Nothing is returned either
        // way, so callers continue whether or not the device became ready.
        try {
            for (int i = 0; i < CALLBACK_WAIT_NUMWAITS; i++) {
                CtUtilityLogger.i(TAG, "waitForDeviceReady - Loop:" + 
                        Integer.toString(i));
                // Because the sleep comes before the first check, even a device that is already
                // connected waits 500 ms.
                Thread.sleep(CALLBACK_WAIT_PERWAIT_TIME);
                switch (deviceState) {
                case CtBluetoothDevice.STATE_CONNECTED: // wait for A2DP connection
                    if (CtBluetoothA2dpHelper.isConnected(device)) {
                        deviceIsReady = true;
                    }
                    break;
                default:
                    break;
                }
                if (deviceIsReady) {
                    break;
                }
            }
        } 
        catch (InterruptedException e) {}
    }
    
    public boolean getInternalConnect() {
        return m_internalConnect;
    }
    
    public void setInternalConnect(boolean connected) {
        m_internalConnect = connected;
    }
    
    protected void updateBluetoothState(int currentState) {
        // Runs only while observers exist, so m_state is not updated from broadcasts when nobody
        // is listening. Values outside the four adapter states, such as the -32768 fallback used
        // in onReceive, match no case and are ignored.
        if (countObservers() > 0) {
            switch (currentState) {
            case BT_STATE_ENABLED:
                // Reaching STATE_ON also starts an asynchronous reload of bonded devices before
                // the state is stored and announced like the other states.
                updateBondedBluetoothDevice();
                // fall through
            case BT_STATE_DISABLED:
            case BT_STATE_ENABLING:
            case BT_STATE_DISABLING:
                m_state = currentState;
                Object[] parameters = new Object[1];
                // The parameter is the adapter state as an Integer.
                parameters[0] = currentState;
                giveNotification(CtBluetoothDeviceManagerEvents.BT_STATE_CHANGED, parameters);
                break;
            }
        }
    }
    
    public ArrayList<CtBluetoothDevice> getAllBluetoothDevice()
    {
        // Builds a fresh list with bonded devices first, then scanned ones; filtered devices are
        // left out. The items are the same CtBluetoothDevice objects the manager holds.
        ArrayList<CtBluetoothDevice> btDevList = new ArrayList<CtBluetoothDevice>();
        btDevList.addAll(m_bluetoothDeviceListBonded);
        btDevList.addAll(m_bluetoothDeviceListScanned);
        
        return btDevList;
    }
    
    public int getNumBondedBluetoothDevice() {
        // A counter kept beside the list. Pair it with getBondedBluetoothDevice, which returns
        // null instead of throwing when an index no longer exists.
        return m_numBondedDevice;
    }
    public CtBluetoothDevice getBondedBluetoothDevice(int index) {
        CtBluetoothDevice result = null;
        try {
            synchronized (m_bluetoothDeviceListBonded) {
                // An index out of range, negative ones included, yields null. The list may shrink
                // between reading the count and this call.
                result = m_bluetoothDeviceListBonded.get(index);
            }
        }
        catch (IndexOutOfBoundsException e) {
            result = null;
        }
        return result;
    }
    
    public int getNumScannedBluetoothDevice() {
        return m_numScannedDevice;
    }
    public CtBluetoothDevice getScannedBluetoothDevice(int index) {
        CtBluetoothDevice result = null;
        try {
            synchronized (m_bluetoothDeviceListScanned) {
                // Same rule as the bonded getter: a bad index gives null.
                result = m_bluetoothDeviceListScanned.get(index);
            }
        }
        catch(IndexOutOfBoundsException e) {
            result = null;
        }
        return result;
    }
    
    //move Connected device to index 0
    protected void PushConnectedDeviceToHead() {
        CtUtilityLogger.i(TAG, "PushConnectedDeviceToHead");
        // Moves the first connected device to index 0 and leaves the rest in order: [A, B, C, D]
        // with C connected becomes [C, A, B, D]. If no device is connected, or the first connected
        // one is already at the head, nothing changes.
        int connectedDevIdx=0;
        synchronized(m_bluetoothDeviceListBonded) {
            for (CtBluetoothDevice myBtDev : m_bluetoothDeviceListBonded) {
                if (myBtDev.isConnected()) {
                    if (connectedDevIdx != 0) {
                        CtBluetoothDevice connectedDev = m_bluetoothDeviceListBonded.remove(connectedDevIdx);
                        m_bluetoothDeviceListBonded.add(0,connectedDev);
                    }
                    // Breaking right after the remove and add means the for-each iterator is never
                    // advanced after the list changed, which would otherwise throw
                    // ConcurrentModificationException.
                    break;
                }
                connectedDevIdx++;
            }
        }
    }
    
    protected void refershAll() {
        // Refreshes the alias of each scanned and bonded device; filtered devices are not
        // refreshed.
        for (CtBluetoothDevice myBtDev : m_bluetoothDeviceListScanned) {
            myBtDev.refreshAlias();
        }
        
        for (CtBluetoothDevice myBtDev : m_bluetoothDeviceListBonded) {
            myBtDev.refreshAlias();
        }
    }
    
    private ArrayList<CtBluetoothDevice> getCloneBondedList() {
        // Copies under the list's lock, so callers can iterate the copy without holding the lock
        // and without being hit by concurrent adds or removals. The device objects are shared, not
        // copied.
        synchronized (m_bluetoothDeviceListBonded) {
            return new ArrayList<CtBluetoothDevice>(m_bluetoothDeviceListBonded);
        }
    }
    
    private ArrayList<CtBluetoothDevice> getCloneScannedList() {
        synchronized (m_bluetoothDeviceListScanned) {
            return new ArrayList<CtBluetoothDevice>(m_bluetoothDeviceListScanned);
        }
    }
    
    private ArrayList<CtBluetoothDevice> getCloneFilteredList() {
        // Snapshot of the filtered list, taken the same way as the other two.
        synchronized (m_bluetoothDeviceListFiltered) {
            return new ArrayList<CtBluetoothDevice>(m_bluetoothDeviceListFiltered);
        }
    }
    
    public int getBondedDeviceIndex(BluetoothDevice btDev) {
        // The index comes from a snapshot, so it can be stale by the time it is used; -1 means the
        // device is not in the list. Matching relies on CtBluetoothDevice.equals accepting a
        // BluetoothDevice.
        int index = 0; 
        ArrayList<CtBluetoothDevice> list = getCloneBondedList();
        for (CtBluetoothDevice myBtDev : list) {
            if (myBtDev.equals(btDev)) {
                return index;
            }
            index++;
        }
        return -1;
    }
    
    public int getScannedDeviceIndex(BluetoothDevice btDev) {
        // Same as getBondedDeviceIndex, but searches the scanned list.
        int index = 0; 
        ArrayList<CtBluetoothDevice> list = getCloneScannedList();
        for (CtBluetoothDevice myBtDev : list) {
            if (myBtDev.equals(btDev)) {
                return index;
            }
            index++;
        }
        return -1;
    }
    
    /**
     * Visits the lists in the order bonded, scanned, filtered, skipping any whose bit is clear in
     * typeMask, and returns the first device whose address matches exactly, or null. For example,
     * typeMask 6 (SCANNED | FILTERED) skips the bonded list, and FILTER_DEV_MASK_ALL checks all
     * three.
     */
    public CtBluetoothDevice getBluetoothDeviceByAddress(String address, int typeMask) {
        CtBluetoothDevice btDev = null;
        if ((typeMask & FILTER_DEV_MASK_BONDED) != 0) {
            ArrayList<CtBluetoothDevice> list = getCloneBondedList();
            for (CtBluetoothDevice myBtDev : list) {
                if (myBtDev.getAddress().equals(address)) {
                    btDev = myBtDev;
                    break;
                }
            }
        }
        if ((btDev == null) && ((typeMask & FILTER_DEV_MASK_SCANNED) != 0)) {
            ArrayList<CtBluetoothDevice> list = getCloneScannedList();
            for (CtBluetoothDevice myBtDev : list) {
                if (myBtDev.getAddress().equals(address)) {
                    btDev = myBtDev;
                    break;
                }
            }
        }
        if ((btDev == null) && ((typeMask & FILTER_DEV_MASK_FILTERED) != 0)) {
            ArrayList<CtBluetoothDevice> list = getCloneFilteredList();
            for (CtBluetoothDevice myBtDev : list) {
                if (myBtDev.getAddress().equals(address)) {
                    btDev = myBtDev;
                    break;
                }
            }
        }
                
        return btDev;
    }
    
    /**
     * Same bonded, scanned, filtered order as the address search, but always over all three lists
     * and matched by CtBluetoothDevice.equals. Returns null when the device is in none of them.
     */
    CtBluetoothDevice getBluetoothDeviceByBTDev(BluetoothDevice btDev) {
        CtBluetoothDevice myBtDev = null;
        
        ArrayList<CtBluetoothDevice> bondedList = getCloneBondedList();
        for (CtBluetoothDevice devItr : bondedList) {
            if (devItr.equals(btDev)) {
                myBtDev = devItr;
                CtUtilityLogger.d(TAG, "getBluetoothDeviceByBTDev() - in bonded list:" + btDev.getName());
                break;
            }
        }
        if (myBtDev == null) {
            ArrayList<CtBluetoothDevice> scannedList = getCloneScannedList();
            for (CtBluetoothDevice devItr : scannedList) {
                if (devItr.equals(btDev)) {
                    myBtDev = devItr;
                    CtUtilityLogger.d(TAG, "getBluetoothDeviceByBTDev() - in scanned list:" + btDev.getName());
                    break;
                }
            }
        }
        if (myBtDev == null) {
            ArrayList<CtBluetoothDevice> filteredList = getCloneFilteredList();
            for (CtBluetoothDevice devItr : filteredList) {
                if (devItr.equals(btDev)) {
                    myBtDev = devItr;
                    CtUtilityLogger.d(TAG, "getBluetoothDeviceByBTDev() - in filtered list:" + btDev.getName());
                    break;
                }
            }
        }
        
        return myBtDev;
    }
    
    /**
     * Returns the first device in bonded-list order that reports connected, or null if none does.
     */
    public CtBluetoothDevice getConnectedBluetoothDevice() {
        CtBluetoothDevice btDev = null;
        ArrayList<CtBluetoothDevice> list = getCloneBondedList();
        for (CtBluetoothDevice myBtDev : list) {
            if (myBtDev.isConnected()) {
                btDev = myBtDev;
                break;
            }
        }
        return btDev;
    }
    public CtBluetoothDevice getConnectedMediaBluetoothDevice() {
        CtBluetoothDevice btDev = null;
        
        ArrayList<CtBluetoothDevice> list = getCloneBondedList();
        // When the bonded list is still empty, for example before run() has finished, it is filled
        // synchronously from the adapter so the search below has devices to check. Devices that
        // fail the filter go to the filtered list instead, so the list can remain empty.
        if (list.size() <= 0){
            CtUtilityLogger.d(TAG, "Bonded device list size 0");
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pds = ba.getBondedDevices();
            for (BluetoothDevice btDevice :  pds) {
                if (!list.contains(btDevice)){
                    CtUtilityLogger.d(TAG, btDevice.getName());
                    addBondedBluetoothDevice(btDevice);
                }
            }
            list = getCloneBondedList();
            CtUtilityLogger.d(TAG, "Bonded device list size " + list.size());
        }

        // Returns the first bonded device that reports a connected media profile, or null.
        for (CtBluetoothDevice myBtDev : list) {
            if (myBtDev.isConnectedMedia()) {
                btDev = myBtDev;
                break;
            }
        }
        return btDev;
    }
    
    /**
     * Starts a new Thread running run() on every call and returns false at once, so the return
     * value says nothing about the outcome. Calls can overlap; duplicates are avoided by the
     * equality check made under the bonded list's lock.
     */
    public boolean updateBondedBluetoothDevice() {
        // the bonded list is rebuilt on a background thread, see run()
        boolean status = false;
        new Thread(this).start();
        return status;
    }
    
    /**
     * True if the device matches any category whose bit is set. It tests audio, then handphone,
     * then computer, and stops at the first hit. With mask 5 (AUDIO | COMPUTER), a device that is
     * only a handphone returns false; with mask 0, every device is rejected.
     */
    private boolean isUnfilteredDevice(CtBluetoothDevice bluetoothDevice) {
        boolean result = false;
        if ((m_filterMask & FILTER_MASK_AUDIO) != 0) {
            result = bluetoothDevice.isAudioDevice();
        }
        if ((!result) && ((m_filterMask & FILTER_MASK_HANDPHONE) != 0)) {
            result = bluetoothDevice.isHandphone();
        }
        if ((!result) && ((m_filterMask & FILTER_MASK_COMPUTER) != 0)) {
            result = bluetoothDevice.isComputer();
        }
        return result;
    }
    
    private boolean addBondedBluetoothDevice(BluetoothDevice btDevice) {
        // Wraps the platform device, then applies the same filtering and de-duplication as
        // addBondedCtBluetoothDevice.
        CtBluetoothDevice newBluetoothDevice = new CtBluetoothDevice(btDevice, m_context);
        return addBondedCtBluetoothDevice(newBluetoothDevice);
    }
    
    /**
     * Returns true only when the device is newly placed in the bonded list; a duplicate, or a
     * device sent to the filtered list, returns false.
     */
    private boolean addBondedCtBluetoothDevice(CtBluetoothDevice newBluetoothDevice) {
        boolean listContainsDevice = false;
        boolean status = false;
        if (isUnfilteredDevice(newBluetoothDevice)) {
            synchronized(m_bluetoothDeviceListBonded) {
                for(int i = 0; i < m_bluetoothDeviceListBonded.size(); i++) {
                    CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListBonded.get(i);
                    if (myBluetoothDevice.equals(newBluetoothDevice)) {
                        listContainsDevice = true;
                        break;
                    }
                }
                if (!listContainsDevice) {
                    // A device that is connected when it arrives goes to the head, matching the
                    // order PushConnectedDeviceToHead keeps.
                    if (newBluetoothDevice.isConnected()) {
                        m_bluetoothDeviceListBonded.add(0,newBluetoothDevice);
                        status = true;
                    } else {
                        status = m_bluetoothDeviceListBonded.add(newBluetoothDevice);
                    }
                    if (status) {
                        m_numBondedDevice++;
                    }
                }
            }
        } else {
            // A device that fails the filter is stored once in the filtered list, with no
            // notification.
            synchronized(m_bluetoothDeviceListFiltered) {
                for(int i = 0; i < m_bluetoothDeviceListFiltered.size(); i++) {
                    CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListFiltered.get(i);
                    if (myBluetoothDevice.equals(newBluetoothDevice)) {
                        listContainsDevice = true;
                        break;
                    }
                }
                if (!listContainsDevice) {
                    m_bluetoothDeviceListFiltered.add(newBluetoothDevice);
                }
            }
        }
        // After a successful add, the device is dropped from the scanned list, which sends
        // DEVICE_LIST_UPDATE if it was there, and from the filtered list, so it sits in one list
        // only.
        if (status) {
            removeScannedBluetoothDevice(newBluetoothDevice.getBluetoothDevice(), true);
            removeFilteredBluetoothDevice(newBluetoothDevice);
        }
        return status;
    }
    
    private boolean removeBondedBluetoothDevice(BluetoothDevice btDevice) {
        boolean status = false;
        CtUtilityLogger.v(TAG, "removeBondedBluetoothDevice()");

        // Removes only the first match and lowers the counter in the same lock. DEVICE_LIST_UPDATE
        // is sent only when something was removed and observers exist.
        synchronized(m_bluetoothDeviceListBonded) {
            for(int i = 0; i < m_bluetoothDeviceListBonded.size(); i++) {
                CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListBonded.get(i);
                if (myBluetoothDevice.equals(btDevice)) {
                    m_bluetoothDeviceListBonded.remove(i);
                    m_numBondedDevice--;
                    status = true;
                    break;
                }
            }
        }
        
        if (status && (countObservers() > 0)) {
            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
        }
        
        return status;
    }
    
    private void removeFilteredBluetoothDevice(CtBluetoothDevice btDevice) {
        // Silently removes the first equal entry; used when a device moves into the bonded list.
        synchronized(m_bluetoothDeviceListFiltered) {
            for(int i = 0; i < m_bluetoothDeviceListFiltered.size(); i++) {
                CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListFiltered.get(i);
                if (myBluetoothDevice.equals(btDevice)) {
                    m_bluetoothDeviceListFiltered.remove(i);
                    break;
                }
            }
        }
    }
    
    /**
     * Handles one discovery result. A device that passes the filter but is already bonded or
     * scanned is not added again; observers instead get DEVICE_NAME_CHANGED with its current
     * friendly name. A new device is appended to the scanned list, with its RSSI when one was
     * given, and announced with NEW_DEVICE_FOUND. Returns true only in that last case.
     */
    private boolean addScannedBluetoothDevice(BluetoothDevice btDevice, boolean hasRSSIvalue, short RSSIvalue) {
        CtUtilityLogger.v(TAG, "addScannedBluetoothDevice()");
        
        boolean listContainsDevice = false;
        boolean status = false;
        // Wrapped before any check, because the filter test reads the device type from the
        // wrapper.
        CtBluetoothDevice newBluetoothDevice = new CtBluetoothDevice(btDevice, m_context);
        if (hasRSSIvalue) {
            newBluetoothDevice.setRSSIvalue(RSSIvalue);
        }
        if (isUnfilteredDevice(newBluetoothDevice)) {
            // The duplicate checks search snapshots, so checking and the add below do not form one
            // atomic step.
            ArrayList<CtBluetoothDevice> bondedList = getCloneBondedList();
            for(int i = 0; i < bondedList.size(); i++) {
                CtBluetoothDevice myBluetoothDevice = bondedList.get(i);
                if (myBluetoothDevice.equals(btDevice)) {
                    CtUtilityLogger.v(TAG, "addScannedBluetoothDevice() - already in bonded list");
                    listContainsDevice = true;

                    Object[] parameters = new Object[2];
                    parameters[0] = myBluetoothDevice;
                    parameters[1] = myBluetoothDevice.getFriendlyName();
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_NAME_CHANGED, parameters);
                    break;
                }
            }
            if (!listContainsDevice) {
                ArrayList<CtBluetoothDevice> scannedList = getCloneScannedList();
                for(int i = 0; i < scannedList.size(); i++) {
                    CtBluetoothDevice myBluetoothDevice = scannedList.get(i);
                    if (myBluetoothDevice.equals(btDevice)) {
                        CtUtilityLogger.v(TAG, "addScannedBluetoothDevice() - already in scanned list");
                        listContainsDevice = true;

                        Object[] parameters = new Object[2];
                        parameters[0] = myBluetoothDevice;
                        parameters[1] = myBluetoothDevice.getFriendlyName();
                        giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_NAME_CHANGED, parameters);
                        break;
                    }
                }
            }

            if (!listContainsDevice) {
                synchronized(m_bluetoothDeviceListScanned) {
                    // The counter rises together with each successful add, inside the same lock.
                    status = m_bluetoothDeviceListScanned.add(newBluetoothDevice); // should return TRUE
                    if (status) {
                        m_numScannedDevice++;
                    }
                }
                
                if (status && (countObservers() > 0)) {
                    Object[] parameters = new Object[1];
                    parameters[0] = newBluetoothDevice;
                    giveNotification(CtBluetoothDeviceManagerEvents.NEW_DEVICE_FOUND, parameters);
                }
            }
        } else {
            // A device that fails the filter is kept once in the filtered list and is not
            // announced.
            synchronized(m_bluetoothDeviceListFiltered) {
                for(int i = 0; i < m_bluetoothDeviceListFiltered.size(); i++) {
                    CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListFiltered.get(i);
                    if (myBluetoothDevice.equals(btDevice)) {
                        CtUtilityLogger.v(TAG, "addScannedBluetoothDevice() - already in filtered list");
                        listContainsDevice = true;
                        break;
                    }
                }

                if (!listContainsDevice) {
                    for(int i = 0; i < m_bluetoothDeviceListFiltered.size(); i++) {
                        CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListFiltered.get(i);
                        if (myBluetoothDevice.equals(btDevice)) {
                            CtUtilityLogger.v(TAG, "addScannedBluetoothDevice() - already in filtered list");
                            listContainsDevice = true;
                            break;
                        }
                    }
                }

                if (!listContainsDevice) {
                    m_bluetoothDeviceListFiltered.add(newBluetoothDevice);
                }
            }
        }
        
        return status;
    }
    
    /**
     * device_no must be a valid index, because ArrayList.remove(int) throws
     * IndexOutOfBoundsException otherwise. On success the counter drops, and DEVICE_LIST_UPDATE is
     * sent if sendCallback is true and observers exist.
     */
    private boolean removeScannedBluetoothDevice(int device_no, boolean sendCallback) {
        CtUtilityLogger.v(TAG, "removeScannedBluetoothDevice() - index");
        boolean status = false;
        synchronized(m_bluetoothDeviceListScanned) {
            Object obj = m_bluetoothDeviceListScanned.remove(device_no);
            if (obj != null) {
                status = true;
            }
            if (status) {
                m_numScannedDevice--;
            }
        }
        
        if (sendCallback && status && (countObservers() > 0)) {
            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
        }
        
        return status;
    }
    
    /**
     * Removes the first equal entry. With sendCallback false no DEVICE_LIST_UPDATE is sent, as in
     * the pairing paths that add the device to the bonded list right after.
     */
    private boolean removeScannedBluetoothDevice(BluetoothDevice btDevice, boolean sendCallback) {
        CtUtilityLogger.v(TAG, "removeScannedBluetoothDevice()");
        boolean status = false;

        synchronized(m_bluetoothDeviceListScanned) {
            for(int i = 0; i < m_bluetoothDeviceListScanned.size(); i++) {
                CtBluetoothDevice myBluetoothDevice = m_bluetoothDeviceListScanned.get(i);
                if (myBluetoothDevice.equals(btDevice)) {
                    m_bluetoothDeviceListScanned.remove(i);
                    m_numScannedDevice--;
                    status = true;
                    break;
                }
            }
        }
        
        if (sendCallback && status && (countObservers() > 0)) {
            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
        }
        
        return status;
    }
    
    private void resetScannedList() {
        // Clears the list and the counter together under the lock, then announces the empty list
        // whenever observers exist.
        synchronized(m_bluetoothDeviceListScanned) {
            m_bluetoothDeviceListScanned.clear();
            m_numScannedDevice = 0;
        }
        if (countObservers() > 0) {
            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
        }
    }
    
    /**
     * Drops the device from the scanned list without a notification, then adds it as bonded; the
     * filter still decides whether it lands in the bonded or the filtered list.
     */
    void handleNewBondedDevice(CtBluetoothDevice btDevice) {
        this.removeScannedBluetoothDevice(btDevice.getBluetoothDevice(), false);
        this.addBondedCtBluetoothDevice(btDevice);
    }
    
    /**
     * Adjusts the lists for a device state reported from elsewhere, then sends
     * DEVICE_STATE_CHANGED with the manager's wrapper if the device is still in any list. States
     * other than the four cases only trigger that notification.
     */
    void deviceStateChangeCallback(BluetoothDevice btDevice, int state) {
        if (btDevice != null) {
            CtBluetoothDevice ctBtDev;
            switch (state) {
            case CtBluetoothDevice.STATE_PAIRED:
                CtUtilityLogger.i(TAG, "DEVICE_STATE_CHANGED " + btDevice.getName() + " is paired");
                this.removeScannedBluetoothDevice(btDevice, false); /* avoid pairable and paired devices to exisit in the same time for the same device */
                this.addBondedBluetoothDevice(btDevice);
                break;
            case CtBluetoothDevice.STATE_UNPAIRED:
                CtUtilityLogger.i(TAG, "DEVICE_STATE_CHANGED " + btDevice.getName() + " is unpaired");
                // After unpairing, the device is gone from the bonded list, so the notification
                // below goes out only if it is still in the scanned or filtered list.
                this.removeBondedBluetoothDevice(btDevice);
                break;
            case CtBluetoothDevice.STATE_PAIRING:
                // Discovery is stopped while pairing is in progress.
                this.stopScan();
                break;
            case CtBluetoothDevice.STATE_CONNECTED:
                CtUtilityLogger.i(TAG, "DEVICE_STATE_CHANGED " + btDevice.getName() + " is connected");
                // A newly connected device is moved to the head of the bonded list before
                // observers are told.
                this.PushConnectedDeviceToHead();
                break;
            }
            ctBtDev = getBluetoothDeviceByBTDev(btDevice);
            if (ctBtDev != null) {
                CtUtilityLogger.v(TAG, "DEVICE_STATE_CHANGED callback()");
                Object[] parameters = new Object[1];
                parameters[0] = ctBtDev;
                giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
            }
        }
    }
    
    /**
     * Reports a failed transition with two parameters: the device wrapper and the state as an
     * Integer. Devices in no list produce no notification.
     */
    void deviceStateChangeErrorCallback(BluetoothDevice btDevice, int state) {
        if (btDevice != null) {
            CtBluetoothDevice ctBtDev = getBluetoothDeviceByBTDev(btDevice);
            if (ctBtDev != null) {
                CtUtilityLogger.v(TAG, "DEVICE_STATE_CHANGED_ERROR callback()");
                Object[] parameters = new Object[2];
                parameters[0] = ctBtDev;
                parameters[1] = state;
                giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED_ERROR, parameters);
            }
        }
    }

    /**
     * Worker body started by updateBondedBluetoothDevice. It adds each adapter-bonded device that
     * is not yet listed; entries already present are kept, and no bonded entry is removed here.
     * Notifications go out on this worker thread.
     */
    @Override
    public void run() {
        Set<BluetoothDevice> pairedDevices = m_bluetoothAdapter.getBondedDevices();
        // A null or empty set skips straight to the notifications.
        if (pairedDevices != null) {
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice curBT : pairedDevices) {
                    this.addBondedBluetoothDevice(curBT);
                }
            }
        }
        
        if (!m_isInit) {
            m_isInit = true;
            this.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_INITIALIZED, null);
        }
        this.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
        CtUtilityLogger.i(TAG, "reinit list done()");
    }

    /**
     * Handles broadcasts one at a time on the receiver thread, so a readiness wait inside
     * onReceive delays every broadcast queued behind it.
     */
    private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        // re-launches the system pairing dialog for PIN pairing requests
        public void pairDevice(Context context, BluetoothDevice device, int variant) {
            // Only variant 0 starts the activity; any other variant, including the
            // Integer.MIN_VALUE fallback from onReceive, is left alone. FLAG_ACTIVITY_NEW_TASK is
            // needed because the receiver's context is not an Activity.
            if (variant == 0) {
                Intent pairingIntent = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
                pairingIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                pairingIntent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant);
                pairingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pairingIntent);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI extra reads as 0, which is treated as no value, so a device
                // reporting exactly 0 is also stored without RSSI. For example, -60 is stored,
                // while an absent extra is not.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                
                CtUtilityLogger.i(TAG, device.getName()+" found. rssi:"+rssi);
                addScannedBluetoothDevice(device, (0 != rssi), rssi);
                
            }
            else if (CtUtilityIntent.getAppSpecificIntent(context, "creative.ossrv.bluetooth.action.ACTION_PROFILE_UPDATE").equals(action)) {
                int index;

                BluetoothDevice device = 
                        (BluetoothDevice) intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE);

                CtUtilityLogger.i(TAG,device.getName() + " profile updated");

                // The index comes from the bonded list for bonded devices and from the scanned
                // list otherwise. It is -1 when the device is not there, for instance when it sits
                // in the filtered list.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    index = getBondedDeviceIndex(device);
                } else {
                    index = getScannedDeviceIndex(device);
                }
                
                Object[] parameters = new Object[2];
                // Unlike the other events, the first parameter is the platform BluetoothDevice,
                // not the manager's wrapper.
                parameters[0] = device;
                parameters[1] = index;
                giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_PROFILE_UPDATE, parameters);
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                CtUtilityLogger.i(TAG, "State Changed.");
                // -32768 is the fallback when the extra is absent; it matches no state, so
                // updateBluetoothState ignores it.
                int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -32768);
                CtBluetoothDeviceManager.this.updateBluetoothState(currentState);
                // Aliases are refreshed from snapshots, so list changes on other threads do not
                // disturb the loops.
                if (currentState == BT_STATE_ENABLED) {
                    /* repopulate device's alias when state changes to BT_STATE_ENABLED*/
                    ArrayList<CtBluetoothDevice> scannedList = CtBluetoothDeviceManager.this.getCloneScannedList();
                    for (CtBluetoothDevice ctBtDev : scannedList) {
                        ctBtDev.refreshAlias();
                    }
                    ArrayList<CtBluetoothDevice> bondedList = CtBluetoothDeviceManager.this.getCloneBondedList();
                    for (CtBluetoothDevice ctBtDev : bondedList) {
                        ctBtDev.refreshAlias();
                    }
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                CtUtilityLogger.i(TAG, "Scan Discovery Started.");
                // Discovery broadcasts are sent for any discovery on the adapter, so m_scanning
                // follows the adapter and not only this class's requests.
                updateScanStatus(true);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                CtUtilityLogger.i(TAG, "Scan Discovery Finished.");
                updateScanStatus(false);
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices already in one of the lists are handled; any other device's bond
                // change is ignored.
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                CtUtilityLogger.d(TAG, device.getName() + " ACTION_BOND_STATE_CHANGED");
                if (ctBluetoothDevice != null) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -32768);
                    ctBluetoothDevice.deviceBondedStateChange(bondState);
                    
                    CtUtilityLogger.d(TAG, device.getName() + " bondState:" + bondState + 
                            " isConnected:" + ctBluetoothDevice.isConnected());
                    // A device that is not yet connected gets up to 3000 ms to bring up A2DP
                    // before the bond result is acted on, so the connected check below can see the
                    // new link.
                    if (!ctBluetoothDevice.isConnected()) {
                        waitForDeviceReady(device, CtBluetoothDevice.STATE_CONNECTED);
                    }
                    
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // Adding moves the device out of the scanned or filtered list.
                        // DEVICE_LIST_UPDATE is sent here only when the device was newly added as
                        // bonded.
                        if (addBondedCtBluetoothDevice(ctBluetoothDevice)) {
                            CtUtilityLogger.d(TAG, device.getName() + " DEVICE_LIST_UPDATE notification");
                            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_LIST_UPDATE, null);
                        }
                        if (ctBluetoothDevice.isConnected()) {
                            CtUtilityLogger.d(TAG, device.getName() + " DEVICE_STATE_CHANGED notification");
                            Object[] parameters = new Object[1];
                            parameters[0] = ctBluetoothDevice;
                            giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
                        }
                    }
                }
            }
            else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    // The Integer.MIN_VALUE fallback makes pairDevice do nothing when the extra is
                    // missing.
                    int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);

                    pairDevice( context, device, pairingVariant );
                    
                    String infoMessage = ctBluetoothDevice.getName() + " pairing request variant:" +
                                        pairingVariant;
                    CtUtilityLogger.i(TAG, infoMessage);
                }
            }
            else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                // UUIDs are applied only until the device reports its profile ready; a missing
                // UUID array is ignored.
                if (ctBluetoothDevice != null && !ctBluetoothDevice.isProfileReady()) {
                    CtUtilityLogger.i(TAG, device.getName() + " uuid broadcast...");
                    Parcelable[] parcelUuid = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    if (parcelUuid != null) {
                        CtUtilityLogger.i(TAG, device.getName() + " uuid received:" + parcelUuid.length);
                        ctBluetoothDevice.setProfileUuid(parcelUuid);
                    }
                }
            }
            else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ||
                CtUtilityIntent.getAppSpecificIntent(context, CtBluetoothService.ACTION_DEVICE_CONNECTED).equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtUtilityLogger.i(TAG, device.getName() + " is connected thru action " + action);
                // A known device waits for A2DP, is moved to the head if connected, and is
                // announced. An unknown device is added through the filter, and this branch sends
                // no notification for it.
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    waitForDeviceReady(device, CtBluetoothDevice.STATE_CONNECTED);
                    PushConnectedDeviceToHead();
                    Object[] parameters = new Object[1];
                    parameters[0] = ctBluetoothDevice;
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
                } else {
                    CtUtilityLogger.i(TAG, device.getName() + " is not in bonded list. Add to list");
                    addBondedBluetoothDevice(device);
                }
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtUtilityLogger.i(TAG, device.getName() + " is disconnecting");
                // A disconnect request only sends DEVICE_STATE_CHANGED; the lists are unchanged.
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    Object[] parameters = new Object[1];
                    parameters[0] = ctBluetoothDevice;
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
                }
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
                CtUtilityIntent.getAppSpecificIntent(context, CtBluetoothService.ACTION_DEVICE_DISCONNECTED).equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtUtilityLogger.i(TAG, device.getName() + " is disconnected");
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    // Both profile teardown calls run before observers are notified.
                    ctBluetoothDevice.jobHandlerDisconnectMediaProfile();
                    ctBluetoothDevice.jobHandlerDisconnectPhoneProfile(); 
                    Object[] parameters = new Object[1];
                    parameters[0] = ctBluetoothDevice;
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
                }
            }
            else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action) ||
                CtUtilityIntent.getAppSpecificIntent(context, "creative.ossrv.bluetooth.action.ACTION_NAME_CHANGED").equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // newName is null when the extra is absent, and observers receive it as given,
                // alongside the wrapper.
                String newName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME); 
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    Object[] parameters = new Object[2];
                    parameters[0] = ctBluetoothDevice;
                    parameters[1] = newName;
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_NAME_CHANGED, parameters);
                }
            }
            else if (CtUtilityIntent.getAppSpecificIntent(context, CtBluetoothService.ACTION_REQUEST_ERROR).equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    // The error code defaults to 0 when the extra is missing and is passed to the
                    // device to handle.
                    int request = intent.getIntExtra(CtBluetoothService.EXTRA_ERROR, 0);
                    ctBluetoothDevice.handleBluetoothServiceError(request);
                }
            }
            else if (CtUtilityIntent.getAppSpecificIntent(context, "creative.ossrv.bluetooth.action.ACTION_AUDIO_DEVICE_IDENTIFIED").equals(action)) {
                BluetoothDevice device = 
                    (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                if (ctBluetoothDevice != null) {
                    // Runs the filter again on a known device, so one held in the filtered list
                    // can move into the bonded list once it passes. NEW_DEVICE_FOUND is sent with
                    // null parameters whether or not the device moved.
                    addBondedCtBluetoothDevice(ctBluetoothDevice);
                    giveNotification(CtBluetoothDeviceManagerEvents.NEW_DEVICE_FOUND, null);
                }
            }
            else {
                // Among the registered actions, only ACTION_CONNECTION_STATE_CHANGED reaches this
                // branch, and it is handled only on API 11 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    onReceiveHoneyComb(context, intent, action);
                }
            }               
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void onReceiveHoneyComb(Context context, Intent intent, String action) {
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Ignored when the app is not in the foreground, so connection changes in the
                // background leave the lists as they are.
                if ((device == null) || (!isAppInForeground(context))) { 
                    return;
                }
            CtUtilityLogger.i(TAG, device.getName() + " ACTION_CONNECTION_STATE_CHANGED");
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
                CtBluetoothDevice ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                // An unknown device is added first: as scanned when disconnecting or disconnected,
                // as bonded when connecting or connected. It is then looked up again, and because
                // the lookup also searches the filtered list, a device the filter rejected is
                // still found and reported.
                if (ctBluetoothDevice == null) {
                    switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTING:
                    case BluetoothProfile.STATE_DISCONNECTED:
                        addScannedBluetoothDevice(device, false, (short)0);
                        giveNotification(CtBluetoothDeviceManagerEvents.NEW_DEVICE_FOUND, null);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                    case BluetoothProfile.STATE_CONNECTED:
                        addBondedBluetoothDevice(device);
                        giveNotification(CtBluetoothDeviceManagerEvents.NEW_DEVICE_FOUND, null);
                        break;
                    }
                    ctBluetoothDevice = getBluetoothDeviceByBTDev(device);
                }
                
                if (ctBluetoothDevice != null) {
                    // Disconnected tears down both profiles, disconnecting closes RFCOMM,
                    // connected waits up to 3000 ms for A2DP and moves the device to the head, and
                    // connecting only logs.
                    switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        CtUtilityLogger.i(TAG, "STATE_DISCONNECTED");
                        ctBluetoothDevice.jobHandlerDisconnectMediaProfile();
                        ctBluetoothDevice.jobHandlerDisconnectPhoneProfile();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        CtUtilityLogger.i(TAG, "STATE_DISCONNECTING");
                        ctBluetoothDevice.disconnectRfcomm();
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        CtUtilityLogger.i(TAG, "STATE_CONNECTING");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        CtUtilityLogger.i(TAG, "STATE_CONNECTED");
                        waitForDeviceReady(device, CtBluetoothDevice.STATE_CONNECTED);
                        PushConnectedDeviceToHead();
                        break;
                    }

                    // Each of the four states, and any other value, ends in DEVICE_STATE_CHANGED
                    // for the device.
                    Object[] parameters = new Object[1];
                    parameters[0] = ctBluetoothDevice;
                    giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, parameters);
                }
            }
        }

    };

}
