/*
 * Drives a screen that shows a progress layout, a no-device layout or the voice effect selection
 * layout, depending on the Bluetooth device state reported by DeviceServices. onResume picks the
 * path. It relaunches through StartupActivity when a restart is flagged or the active device has
 * changed, and shows the no-device view for an unsupported device. For a ready device it opens
 * RFCOMM and shows the selection view; otherwise it starts a background wait that later posts a
 * result to a UI handler. Device events from the DeviceServices listener become message codes 1 to
 * 6, which StaticDeviceEventHandler handles on the main thread by restarting, showing messages or
 * retrying RFCOMM. The flags mContinue, mRestartActivity, mVfxInit and mVoiceFXSelectionViewSet
 * are shared by these paths, and the saved instance state carries the restart flag, retry count
 * and last device address across recreation.
 */
package com.fennolor.central.voicefx.mobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fennolor.central.voicefx.AppServices;
import com.fennolor.central.voicefx.BluetoothDeviceManager;
import com.fennolor.central.voicefx.R;
import com.fennolor.central.voicefx.StartupActivity;
import com.fennolor.central.voicefx.device.DeviceServices;
import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilitySystemCheck;
import com.fennolor.lib.utility.CtUtilityTime;
import com.fennolor.lib.utility.CtUtilityView;
import com.fennolor.logic.bluetoothcontrol.CtBluetoothControlAppLogic;
import com.fennolor.logic.device.DeviceEvent;

import java.lang.ref.WeakReference;

public class VoiceFxSelectionPageActicity extends Activity {

    /**
     * Tag passed to every CtUtilityLogger call in this class.
     */
    private static final String TAG                = "VoiceFxSelectionPageActicity";
    /**
     * Package of the companion app; used for the install and version checks and for its launch
     * intent.
     */
    private final String mSBCntrlPackageName       = "com.fennolor.central";

    /**
     * Fetched from AppServices in onCreate; every connection, control and listener call in this
     * class goes through it.
     */
    private DeviceServices mDeviceServices = null;

    /**
     * Built in onCreate, added in onResume and removed in onPause; its callback clears mContinue
     * and forwards each event as a message code.
     */
    private DeviceServices.Listener mDeviceServicesListener = null;

    private BluetoothDeviceManager mBTDeviceManager  = null;
    /**
     * Created lazily in initFxProfile against the current layout's root view, and recreated after
     * mVfxInit is cleared.
     */
    private VoiceFXSelectionController mVoiceFXSelectionController = null;
    /**
     * Receives the numeric event codes sent by the listener; created in onCreate before the
     * listener that uses it.
     */
    private StaticDeviceEventHandler sStaticDeviceEventHandler = null;
    /**
     * Receives the results of PauseAndShowNoDevice.
     */
    private StaticUIHandler sUIHandler = null;
    /**
     * Cleared by any device event, so a PauseAndShowNoDevice wait that ends after an event posts
     * nothing; handleRFCommConnectFailure sets it back to true for an unsupported device.
     */
    private Boolean mContinue = true;

    /**
     * The four bottom-panel buttons are looked up again by initCommonBtns after every layout
     * change, and are null when the current layout lacks them.
     */
    private Button mBluetoothButton = null;
    private ImageButton mSBCentralButton = null;
    private Button mRFCommButton = null;
    private ToggleButton mTalkToggleButton = null;

    /**
     * Restored from the "lastAddress" state key; onResume compares it with the active device's
     * address to detect a device change.
     */
    private String mLastUsedDeviceAddress = null;

    /**
     * Shows and hides the mic settings UI; its micProfileReady callback triggers initFxProfile.
     */
    private MicSettingsController mMicSettingsController;

    /**
     * True while the voicefx_control layout is the current content view; cleared by
     * setDisconnectedView and onPause so the next setVoiceFXSelectionView inflates it again.
     */
    boolean mVoiceFXSelectionViewSet = false;
    /**
     * True once mVoiceFXSelectionController has been built for the current layout.
     */
    boolean mVfxInit = false;

    /**
     * When true, onResume finishes this activity and launches StartupActivity, and onDestroy skips
     * its cleanup; set by most button clicks, by connect and ready events, and when the device
     * address changes.
     */
    boolean mRestartActivity = false;
    /**
     * Automatic RFCOMM retries made so far; saved and restored as a string under
     * "mAutoHandleRfCommFailureCount".
     */
    private int rfCommAutoCnt = 0;

    /**
     * Set at the end of onCreate; the handlers, listeners and setTitles use it for string lookups.
     */
    private static VoiceFxSelectionPageActicity     theInstance     = null;
    /**
     * Default shared preferences, handed to VoiceFXSelectionController.
     */
    SharedPreferences mPreferences;
    /**
     * With a value of 2, the first two RFCOMM failures retry automatically (count 0 to 1, then 1
     * to 2); the third marks RFCOMM as failed and leaves the retry button to the user.
     */
    private static final int AUTO_RETRY_CNT = 2;
    /**
     * static handler that shows the no-device screen on request
     *
     */
    static class StaticUIHandler extends Handler {
        /**
         * Weak, so a queued message doesn't keep a destroyed activity alive; if the activity is
         * gone the message is dropped.
         */
        WeakReference<VoiceFxSelectionPageActicity> mTarget = null;

        StaticUIHandler(VoiceFxSelectionPageActicity target) {
            mTarget = new WeakReference<VoiceFxSelectionPageActicity>(target);

        }

        @Override
        public void handleMessage(Message msg) {
            VoiceFxSelectionPageActicity target = mTarget.get();
            if (target != null) {
                // Codes come from PauseAndShowNoDevice: 1 means Bluetooth or A2DP is off, or
                // neither an active device nor a connected media device exists; 2 means a media
                // device is connected but no active device exists.
                if (msg.obj instanceof Integer) {
                    switch ((Integer) msg.obj) {
                        case 1:
                            target.setDisconnectedView(theInstance.getString(R.string.no_sbx_connected));
                            break;
                        case 2:
                            target.setDisconnectedView(theInstance.getString(R.string.no_sbx_connected));
                            // Code 2 also clears the RFCOMM-failed flag in DeviceServices.
                            target.mDeviceServices.setRfcommFailed(false);
                            break;
                        default:
                            break;
                    }

                }
            }

        }
    }

    /**
     * class for definition of a worker thread for pausing for some time and showing the No device screen if needed.
     *
     */
    class PauseAndShowNoDevice extends AsyncTask<Void, Void, Void> {
        /**
         * The UI handler that receives the result message, so the view change runs on its thread
         * rather than in doInBackground.
         */
        Handler uIHandler;

        PauseAndShowNoDevice(Handler handler) {
            uIHandler = handler;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread; if Bluetooth is off or A2DP is not on, code 1
            // is posted at once without waiting.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && isA2DPConnected()) {
                try {
                    // Waits 15 seconds for a device event; an interrupt only ends the wait early.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                }

                // A device event during the wait clears mContinue, and that event's handler then
                // owns the screen, so nothing is posted.
                if (mContinue) {
                    Message msg;

                    // Example: no active device and no connected media device posts 1; no active
                    // device but a connected media device posts 2; with an active device nothing
                    // is sent and the current view stays.
                    if ((mDeviceServices.getActiveDevice() == null) &&
                            (AppServices.instance().deviceManager().getConnectedMediaDevice() == null)) {

                        msg = uIHandler.obtainMessage();

                        msg.obj = 1;
                        uIHandler.sendMessage(msg);

                    } else if ((mDeviceServices.getActiveDevice() == null) &&
                            (AppServices.instance().deviceManager().getConnectedMediaDevice() != null)) {
                        msg = uIHandler.obtainMessage();
                        msg.obj = 2;
                        uIHandler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = uIHandler.obtainMessage();
                msg.obj = 1;
                uIHandler.sendMessage(msg);
            }
            // Required by the Void result type of AsyncTask.
            return null;

        }

    }

    /**
     * static handler that dispatches device events to the activity
     *
     */
    static class StaticDeviceEventHandler extends Handler {
        /**
         * Weak for the same reason as in StaticUIHandler.
         */
        private WeakReference<VoiceFxSelectionPageActicity> mTarget = null;

        StaticDeviceEventHandler(VoiceFxSelectionPageActicity target) {
            mTarget = new WeakReference<VoiceFxSelectionPageActicity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceFxSelectionPageActicity target = mTarget.get();
            if (target != null) {
                // Codes match the mapping in the listener's eventCallback; 3 (RFCOMM failure) and
                // 4 (control state error) share one handler, and unknown codes are ignored.
                switch (msg.what) {
                    case 1:
                        target.handleDeviceConnected();
                        break;
                    case 2:
                        target.handleDeviceReady();
                        break;
                    case 3:
                        target.handleRFCommConnectFailure();
                        break;
                    case 4:
                        target.handleRFCommConnectFailure();
                        break;
                    case 5:
                        target.handleControlPermissionRevoke();
                        break;
                    case 6:
                        target.handleDeviceDisconnected();
                        break;

                }
            }

        }
    }

    /**
     * on CreateMethod
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress layout stays until onResume or a handler picks the real view.
        setContentView(R.layout.progress);

        // AppServices is initialised before deviceServices and deviceManager are read from it
        // below.
        AppServices.instance().init(getApplicationContext());
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        CtBluetoothControlAppLogic.instance().init(getApplicationContext());

        // Both handlers are created on the main thread, so their messages are handled there.
        sUIHandler = new StaticUIHandler(this);
        mContinue = true;

        sStaticDeviceEventHandler = new StaticDeviceEventHandler(this);

        mDeviceServices = AppServices.instance().deviceServices();
        mBTDeviceManager = AppServices.instance().deviceManager();

        // device services listener and the delegate
        mDeviceServicesListener = new DeviceServices.Listener() {

            @Override
            public void eventCallback(DeviceEvent notification) {
                CtUtilityLogger.i(TAG, "eventCallback - " + notification);
                // Any event, including ones the switch ignores, stops a pending
                // PauseAndShowNoDevice result.
                mContinue = false;

                // Events are only forwarded as message codes here; the work runs in
                // StaticDeviceEventHandler.
                switch (notification) {
                    case eDeviceEvent_Connected:
                        sStaticDeviceEventHandler.sendEmptyMessage(1);
                        break;
                    case eDeviceEvent_DeviceReady:
                        sStaticDeviceEventHandler.sendEmptyMessage(2);
                        break;
                    case eDeviceEvent_RFCommConnectFailure:
                        sStaticDeviceEventHandler.sendEmptyMessage(3);
                        break;
                    case eDeviceEvent_ControlStateError:
                        sStaticDeviceEventHandler.sendEmptyMessage(4);
                        break;
                    case eDeviceEvent_ControlRevoke:
                        sStaticDeviceEventHandler.sendEmptyMessage(5);
                        break;
                    case eDeviceEvent_Disconnected:
                        sStaticDeviceEventHandler.sendEmptyMessage(6);
                        break;
                }
            }

        };

        mMicSettingsController = new MicSettingsController(this);
        // The mic profile can become ready before or after the selection view is set;
        // initFxProfile sets the view itself if needed.
        mMicSettingsController.addListener(new MicSettingsController.Listener() {
            @Override
            public void micProfileReady() {
                initFxProfile();
            }
        });


        /**
         * save the activity object so that the handlers and other code can grab it
         */
        theInstance = this;

    }

    /**
     * on start method
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * on resume method
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The change check runs only when an address was restored, a device is active and no
        // restart is already pending; for example, saved "aa:bb" against current "AA:BB" matches
        // because case is ignored, while a different address drops the saved one and flags a
        // restart.
        if (mLastUsedDeviceAddress != null && mDeviceServices.getActiveDevice() != null) {
            if (!mRestartActivity) {
                String currentAddress = mDeviceServices.getActiveDevice().getCtBluetoothDevice().getAddress();
                CtUtilityLogger.i(TAG, "Current address:" + currentAddress);

                if (!currentAddress.equalsIgnoreCase(mLastUsedDeviceAddress)) {
                    mLastUsedDeviceAddress = null;
                    mRestartActivity = true;
                }
            }
        }
        // The restart path sleeps one second, finishes this activity and starts StartupActivity
        // with FLAG_ACTIVITY_NO_HISTORY, which keeps the startup screen off the back stack.
        if (mRestartActivity) {
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
            CtUtilityLogger.i(TAG, "restart the app if the device has been reconnected, or changed");
            finish();
            Intent startUpIntent = new Intent(this, StartupActivity.class);
            startUpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(startUpIntent);
        }
        else if ((mDeviceServices.getActiveDevice() != null)
                && (DeviceServices.isCurrentDeviceSupported() == false)) {
            // An active device that DeviceServices reports as unsupported gets the no-device
            // screen.
            setDisconnectedView(theInstance.getString(R.string.no_sbx_connected));
        } else {
            // Only a ready device is connected: the client is registered, and only if
            // connectRFComm returns true does it request control, show the selection view and
            // clear both RFCOMM failure flags.
            if (mDeviceServices.isDeviceReady()) {

                mDeviceServices.registerClientForDeviceCallback(this);

                if (mDeviceServices.connectRFComm()) {
                    mDeviceServices.requestControl();
                    setVoiceFXSelectionView();
                    mDeviceServices.setRfcommFailed(false);
                    mDeviceServices.setRFcommFailFromDeviceMainPage(false);
                }
            }
            else {
            	CtUtilityLogger.i(TAG,"Active Device is null");
                // With no ready device, the failure flag is cleared and the delayed check decides
                // between codes 1 and 2.
                mDeviceServices.setRfcommFailed(false);
                new PauseAndShowNoDevice(sUIHandler).execute();
            }
            // The listener is added in both the ready and not-ready branches, and onPause removes
            // it.
            mDeviceServices.addListener(mDeviceServicesListener);
        }

    }

    /**
     * method to check if the device is A2DP connected
     */
    boolean isA2DPConnected() {
        // Reads A2DP routing from AudioManager; PauseAndShowNoDevice uses it to decide whether to
        // wait.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am.isBluetoothA2dpOn();
    }

    /**
     * sets no device connected
     */
    private void setDisconnectedView(String text) {
        // Clearing both flags makes the next setVoiceFXSelectionView inflate its layout again and
        // build a new controller.
        mVfxInit = false;
        mVoiceFXSelectionViewSet = false;
        setContentView(R.layout.nodevice);
        setTitles();
        initCommonBtns();

        TextView deviceStatus = (TextView) findViewById(R.id.devicestatus);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Scales the layout's text size by the screen factor from CtUtilitySystemCheck, then
        // clamps it to the message size range; for example 20 times 1.5 gives 30, which a max of
        // 24 reduces to 24.
        float statusScale = CtUtilitySystemCheck.getScaleComparedto2InchWidthPhone(metrics);
        float textSize = deviceStatus.getTextSize() * statusScale;
        CtUtilityLogger.d(TAG, "textSize is " + textSize);

        float max = this.getResources().getDimension(R.dimen.msg_size_max);
        float min = this.getResources().getDimension(R.dimen.msg_size_min);
        CtUtilityLogger.d(TAG, "max msg textSize is " + max);
        CtUtilityLogger.d(TAG, "min msg textSize is " + min);

        if (textSize > max) {
            textSize = max;
        } else if (textSize < min) {
            textSize = min;
        }

        CtUtilityLogger.d(TAG, "status textSize is " + textSize);
        deviceStatus.setTextSize(textSize);
        deviceStatus.setText(text);

        // The same scale is applied to the Bluetooth button label and clamped to the red-button
        // range; the result is also used for the RFCOMM button below.
        textSize = mBluetoothButton.getTextSize() * statusScale;
        max = this.getResources().getDimension(R.dimen.red_btn_label_size_max);
        min = this.getResources().getDimension(R.dimen.red_btn_label_size_min);
        CtUtilityLogger.d(TAG, "max label textSize is " + max);
        CtUtilityLogger.d(TAG, "min label textSize is " + min);

        if (textSize > max) {
            textSize = max;
        } else if (textSize < min) {
            textSize = min;
        }

        CtUtilityLogger.d(TAG, "label textSize is " + textSize);
        if (mBluetoothButton != null) {
            mBluetoothButton.setTextSize(textSize);

            TextPaint btnTp = mBluetoothButton.getPaint();
            String htmlText = getResources().getString(R.string.connect);
            // A StaticLayout 1000 px wide measures the label's text height; adding top and bottom
            // padding and multiplying by density gives the button height, for example (40 + 2 *
            // 10) * 2.0 = 120 px.
            StaticLayout btnSl = new StaticLayout(htmlText, btnTp,
                    1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            float btnHeight = btnSl.getHeight() + 2 * this.getResources().getDimension(R.dimen.red_btn_top_bottom_padding);
            float btnTextHeightPixel = btnHeight * metrics.density;
            mBluetoothButton.setHeight((int) btnTextHeightPixel);
        }

        if (mRFCommButton != null) {
            mRFCommButton.setTextSize(textSize);

            TextPaint btnTp = mRFCommButton.getPaint();
            String htmlText = getResources().getString(R.string.retry_rfcomm_connect);
            StaticLayout btnSl = new StaticLayout(htmlText, btnTp,
                    1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            float btnHeight = btnSl.getHeight() + 2 * this.getResources().getDimension(R.dimen.red_btn_top_bottom_padding);
            float btnTextHeightPixel = btnHeight * metrics.density;
            mRFCommButton.setHeight((int) btnTextHeightPixel);
        }
    }

    /**
     * show the voice FX selection view
     */
    private void setVoiceFXSelectionView() {

        // The layout is inflated only once per visible period; later calls only show the two
        // controllers.
        if (mVoiceFXSelectionViewSet == false) {
            setContentView(R.layout.voicefx_control);
            setTitles();
            initCommonBtns();
            mVoiceFXSelectionViewSet = true;
        }

        mMicSettingsController.show();

        // The view flag is already true here, so initFxProfile does not call back into this
        // method.
        initFxProfile();
    }

    /**
     * sets the title and version texts of the activity
     */
    private void setTitles() {

        Bitmap bmp;
        BitmapFactory.Options o = new BitmapFactory.Options();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        o.inTargetDensity = metrics.densityDpi;
        // Decodes list_active at the screen density; its aspect ratio drives both text sizes
        // below.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.list_active, o);

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        TextView profileTitle = (TextView) findViewById(R.id.titleText);

        // Integer division: for w = 300 and h = 60, n = 900 / 60 = 15, and on a tablet (int)(15 *
        // 1.5) = 22, before clamping to the title range.
        int n = (3 * w) / h;
        if (CtUtilitySystemCheck.isTabletDimension(metrics)) {
            n = (int)(n * 1.5);
        }

        float max = this.getResources().getDimension(R.dimen.title_text_size_max);
        float min = this.getResources().getDimension(R.dimen.title_text_size_min);
        CtUtilityLogger.d(TAG, "max title textSize is " + max);
        CtUtilityLogger.d(TAG, "min title textSize is " + min);
        CtUtilityLogger.d(TAG, "calculated title textSize is " + n);

        float textSize;
        if (n > max) {
            textSize = max;
        } else if (n < min) {
            textSize = min;
        } else {
            textSize = n;
        }
        CtUtilityLogger.d(TAG, "Final title textSize is " + textSize);
        profileTitle.setTextSize(textSize);
        profileTitle.setText(theInstance.getString(R.string.voicefx_app_title));
        profileTitle.setTypeface(null, Typeface.BOLD);

        TextView versionText = (TextView) findViewById(R.id.version_txt);
        // The cast applies to 1.2 * w before the division: for w = 300 and h = 60, n = 360 / 60 =
        // 6.
        n = (int)(1.2*w) / h;
        if (CtUtilitySystemCheck.isTabletDimension(metrics)) {
            n = (int)(n * 1.5);
        }

        max = this.getResources().getDimension(R.dimen.version_text_size_max);
        min = this.getResources().getDimension(R.dimen.version_text_size_min);
        CtUtilityLogger.d(TAG, "max version textSize is " + max);
        CtUtilityLogger.d(TAG, "min version textSize is " + min);
        CtUtilityLogger.d(TAG, "calculated version textSize is " + n);

        if (n > max) {
            textSize = max;
        } else if (n < min) {
            textSize = min;
        } else {
            textSize = n;
        }
        CtUtilityLogger.d(TAG, "Final version textSize is " + textSize);
        versionText.setTextSize(textSize);
        try {
            // Official builds show only the version name; other builds append " b" and the build
            // time formatted as yyMMdd-HHmmss. If the package lookup fails, the trace is printed
            // and the text is left unset.
            String buildNumStr = CtUtilityTime.getDateTimeString(CtUtilitySystemCheck.getAppBuildTime(this), "yyMMdd-HHmmss");
            String buildStr = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String versionStr = this.getString(R.string.version_v);
            if (CtUtilityBuildConstants.IS_OFFICIAL_BUILD) {
                versionText.setText(versionStr + " " + buildStr);
            }
            else {
                versionText.setText(versionStr + " " + buildStr + " b" + buildNumStr);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * method to initiate the FX profiles
     */
    private void initFxProfile() {

        // The selection layout must exist before R.id.root is looked up, because the mic callback
        // can arrive before onResume sets the view.
        if (mVoiceFXSelectionViewSet == false) {
            setVoiceFXSelectionView();
        }
        /**
         * Profile init
         */
        if (mVfxInit == false) {
            CtUtilityLogger.i(TAG, "InitProfileCalled");
            View profileButtonView = this.findViewById(R.id.root);
            mVoiceFXSelectionController = new VoiceFXSelectionController(this, profileButtonView, mPreferences);
            mVfxInit = true;
        }

        mVoiceFXSelectionController.show();
    }

    /**
     * method to init the bottom panel buttons
     */
    private void initCommonBtns() {
        // These lookups bind to whichever layout was just set; a button missing from it is null
        // and gets no listener below.
        mBluetoothButton = (Button) findViewById(R.id.btn_bt_onoff);
        mSBCentralButton = (ImageButton) findViewById(R.id.btn_sbcentral);
        mRFCommButton = (Button) findViewById(R.id.btn_rfcomm);
        mTalkToggleButton = (ToggleButton) findViewById(R.id.talk_btn);

        // Install and version state is read once per layout setup and captured by the listener, so
        // changes made while the screen is open are not seen until the next setup.
        final boolean installed = appInstalledOrNot(mSBCntrlPackageName);
        final boolean versionCompatible = appVersionCompatible(mSBCntrlPackageName);

        View.OnClickListener linkButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button except talk flags a restart, so returning to this activity
                // relaunches StartupActivity.
                if (v.getId() != R.id.talk_btn) {
                    mRestartActivity = true;
                }
                switch (v.getId()) {

                    case R.id.btn_bt_onoff:

                        //clean listeners for service
                        AppServices.instance().cleanupListeners();

                        // A compatible companion app is opened at its Bluetooth activity by
                        // explicit component; otherwise the system Bluetooth settings screen
                        // opens.
                        if (installed && versionCompatible) {
                            Intent intent = new Intent("android.intent.action.CENTRAL_BLUETOOTH");
                            intent.setComponent(new ComponentName("com.fennolor.central", "com.fennolor.central.mobile.BluetoothActivity"));
                            startActivity(intent);
                        } else {
                            Intent intentBluetooth = new Intent();
                            intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentBluetooth);
                        }
                        break;

                    case R.id.btn_sbcentral:

                        // With a compatible companion app, listeners are removed and the thread
                        // pauses two seconds before the app's launch intent is started.
                        if (installed && versionCompatible) {
                            // clean listeners for service
                            AppServices.instance().cleanupListeners();
                            try {
                            	Thread.sleep(2000);
            				} catch (InterruptedException e) {
            					e.printStackTrace();
            				}
                            Intent intent = VoiceFxSelectionPageActicity.this.getPackageManager()
                                    .getLaunchIntentForPackage(mSBCntrlPackageName);
                            VoiceFxSelectionPageActicity.this.startActivity(intent);
                        } else {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // Otherwise the store page opens with a toast saying whether the
                                // app is missing or incompatible; if starting it throws, a web
                                // support page opens with the no_market toast.
                                i.setData(Uri.parse("market://details?id=com.fennolor.central"));
                                startActivity(i);
                                if (installed) {
                                    Toast.makeText(VoiceFxSelectionPageActicity.this.getBaseContext(), theInstance.getString(R.string.central_incompatible), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(VoiceFxSelectionPageActicity.this.getBaseContext(), theInstance.getString(R.string.central_not_installed), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://support.vendor.example/Products/Products.aspx?catid=1&CatName=Sound+Blaster"));
                                startActivity(i);
                                Toast.makeText(VoiceFxSelectionPageActicity.this.getBaseContext(), theInstance.getString(R.string.no_market), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case R.id.btn_rfcomm:
                        // Shows progress and retries on a worker thread.
                        retryRFCommConnection();
                        break;
                }
            }
        };

        if (mBluetoothButton != null) {
            mBluetoothButton.setOnClickListener(linkButtonListener);
        }
        if (mSBCentralButton != null) {
            mSBCentralButton.setOnClickListener(linkButtonListener);
        }
        if (mRFCommButton != null) {
            mRFCommButton.setOnClickListener(linkButtonListener);
        }
        if (mTalkToggleButton != null) {
            mTalkToggleButton.setOnClickListener(linkButtonListener);
        }
    }

    /**
     * method to check if an app is installed or not
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            // A NameNotFoundException means the package is not installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * method to check if the version code of an app is compatible or not
     */
    private boolean appVersionCompatible(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);

            int version = info.versionCode;
            CtUtilityLogger.i(TAG,"Central version code:"+version+", Compatible version code:80010418");
            // A versionCode at or above the logged threshold counts as compatible, and a missing
            // package counts as incompatible.
            if (version >= 80010418) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * on pause
     */
    @Override
    protected void onPause() {
        CtUtilityLogger.i(TAG, "onPause()");
        super.onPause();

        // Both flags are cleared so onResume builds the selection view again; the caught
        // NullPointerException covers a controller that was never created, for example when only
        // the no-device view was shown.
        try {
            mVfxInit = false;
            mVoiceFXSelectionViewSet = false;
            mMicSettingsController.hide();
            mVoiceFXSelectionController.hide();

        } catch (NullPointerException e) {

        }

        // Reverses onResume: control is released, the listener removed and the client
        // unregistered.
        mDeviceServices.releaseControl();
        mDeviceServices.removeListener(mDeviceServicesListener);
        mDeviceServices.unRegisterClientForDeviceCallback(this);
    }

    /**
     * handles permission revoke event
     */
    private void handleControlPermissionRevoke() {

        String msgInfo = getResources().getString(R.string.msg_control_permission_revoke);
        String deviceName = null;

        // Any exception while reading the name, such as no connected media device, leaves it null,
        // and the generic device name fills {DEVICE_NAME}.
        try {
            deviceName = mBTDeviceManager.getConnectedMediaDevice().displayName();
        } catch (Exception e) {
        }

        if (deviceName != null) {
            msgInfo = msgInfo.replace("{DEVICE_NAME}", deviceName);
        } else {
            msgInfo = msgInfo.replace("{DEVICE_NAME}", getResources().getString(R.string.device_name_generic));
        }

        setDisconnectedView(msgInfo);

        // The Bluetooth button is hidden and the retry button shown, so the user's next step is an
        // RFCOMM retry.
        if (mBluetoothButton != null) {
            mBluetoothButton.setVisibility(View.INVISIBLE);
        }

        if (mRFCommButton != null) {
            mRFCommButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * handles disconnect event
     */
    private void handleDeviceDisconnected() {

        CtUtilityLogger.d(TAG, "handle_DeviceDisconnected()");
        String msgInfo = getResources().getString(R.string.msg_device_disconnected);
        setDisconnectedView(msgInfo);
    }

    /**
     * method to handle device connect event
     */
    private void handleDeviceConnected() {
        restartActivity();
    }

    /**
     * hanldes device ready event
     */
    private void handleDeviceReady() {
        restartActivity();
    }

    /**
     * Restarts the activity when the device gets connected or ready
     */
    private void restartActivity() {
        // Calling onResume directly with the flag set takes its restart branch at once.
        mRestartActivity = true;
        onResume();
    }

    /**
     * handles RFComm connection faiure
     */
    private void handleRFCommConnectFailure() {
    	// For a connected but unsupported media device, only mContinue is reset and the screen is
    	// left as is; the guide message is shown only when control is not held.
    	if ((AppServices.instance().deviceManager().getConnectedMediaDevice() != null) &&
                (DeviceServices.isCurrentDeviceSupported() == false)) {
            mContinue = true;
        } else if (mDeviceServices.isInControl() == false) {
            String msgInfo = getResources().getString(R.string.msg_guide_retry);
            String appName = getResources().getString(R.string.app_name);
            String deviceName = null;

            try {
                deviceName = mBTDeviceManager.getConnectedMediaDevice().displayName();
            } catch (Exception e) {
            }

            // The "(app name)" and "(device name)" placeholders are filled, with the generic name
            // when the device name can't be read.
            msgInfo = msgInfo.replace("(app name)", appName);

            if (deviceName != null) {
                msgInfo = msgInfo.replace("(device name)", deviceName);
            } else {
                msgInfo = msgInfo.replace("(device name)", getResources().getString(R.string.device_name_generic));
            }

            setDisconnectedView(msgInfo);

            if (mBluetoothButton != null) {
                mBluetoothButton.setVisibility(View.INVISIBLE);
            }

            if (mRFCommButton != null) {
                mRFCommButton.setVisibility(View.VISIBLE);
            }
            
            // Example: with counts 0 and 1, both flags are cleared and a retry starts; at count 2,
            // both failure flags are set to true and the retry button waits for the user.
            if (rfCommAutoCnt < AUTO_RETRY_CNT) {
                CtUtilityLogger.d(TAG, "AutoRetryCount: " + rfCommAutoCnt);
                rfCommAutoCnt += 1;
                mDeviceServices.setRfcommFailed(false);
                mDeviceServices.setRFcommFailFromDeviceMainPage(false);
                retryRFCommConnection();
            }
            else {
                mDeviceServices.setRfcommFailed(true);
                mDeviceServices.setRFcommFailFromDeviceMainPage(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * method to destroy the activity and release resources
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only on a real finish that is not a restart, since a restart hands the
        // services on to StartupActivity.
        if (!mRestartActivity) {
            if (isFinishing()) {
                mDeviceServices.unRegisterClientForDeviceCallback(this);
                // unregister listeners for service
                AppServices.instance().cleanupListeners();
                // Unbinds the references held by the view tree under R.id.root.
                CtUtilityView.unbindReferences(findViewById(R.id.root));
                exitProcessIfNotRequired();
            }
        }
    }

    /**
     * The process is kept while a device is active and killed otherwise.
     */
    void exitProcessIfNotRequired()
    {
    	if(mDeviceServices.getActiveDevice() != null)
    	{
    		CtUtilityLogger.v(TAG,"Kill Switch - Not killing process - has active device");
    	}
    	else
    	{
    		CtUtilityLogger.v(TAG,"Kill Switch - Killing process - rfcomm not connected");
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }

    /**
     * Key event handler
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are stored as strings and parsed back in onRestoreInstanceState.
        outState.putString("restart", Boolean.valueOf(mRestartActivity).toString());
        outState.putString("mAutoHandleRfCommFailureCount", Integer.valueOf(rfCommAutoCnt).toString());
        // if connected A2DP device
        if (mDeviceServices.getActiveDevice() != null && mDeviceServices.isActiveDeviceMediaDevice()) {
            // The address is saved only when the active device is a media device.
            outState.putString("lastAddress", mDeviceServices.getActiveDevice().getCtBluetoothDevice().getAddress());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.setClassLoader(getClass().getClassLoader());
        String restart = savedInstanceState.getString("restart");
        this.mRestartActivity = Boolean.parseBoolean(restart);
        // This may be null when no address was saved, which turns off the device-change check in
        // onResume.
        mLastUsedDeviceAddress = savedInstanceState.getString("lastAddress");
        rfCommAutoCnt = Integer.valueOf(savedInstanceState.getString("mAutoHandleRfCommFailureCount"));
    }

    /**
     * on user leave hint
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        CtUtilityLogger.i(TAG, "OnUserLeaveHint()");
        // clean listeners for service
        AppServices.instance().cleanupListeners();
    }

    /**
     * method to retry the RFComm connection
     */
    private void retryRFCommConnection() {
        // The progress bar replaces the retry button on the UI thread before the worker starts.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.rfcommProgress);
        progressBar.setVisibility(View.VISIBLE);
        mRFCommButton.setVisibility(View.INVISIBLE);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Thread.currentThread().setName("RetryTaskThread");
                CtUtilityLogger.d(TAG, "Has RFComm failed : "
                        + String.valueOf(mDeviceServices.hasRfcommFailed()));

                // With an active device, the worker waits one second, requests control again if it
                // was revoked, then runs onResume on the UI thread to reconnect.
                if (mDeviceServices.getActiveDevice() != null) {
                    CtUtilityLogger.d(TAG, "Has Active Device.");
                    try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    if (mDeviceServices.isControlRevoked()) {
                        mDeviceServices.requestControl();
                    }
                    VoiceFxSelectionPageActicity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onResume();
                        }
                    });
                } else if (DeviceServices.isCurrentDeviceSupported()) {
                    CtUtilityLogger.d(TAG, "No Active Device.");
                    // With no active device but a supported current device, DeviceServices is
                    // asked to initialise it again.
                    mDeviceServices.retryInitCurrentDevice();

                }

            }
        }).start();
    }

    /**
     * method to handle change in window focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CtUtilityLogger.i(TAG, "hasFocus: " + hasFocus
                + "| Activie Device: " + (mDeviceServices.getActiveDevice() != null));

        // Regaining focus re-runs onResume; with no active device the progress layout is shown
        // first, and onResume then starts the delayed no-device check.
        if (hasFocus && (mDeviceServices.getActiveDevice() != null)) {
            CtUtilityLogger.i(TAG, "hasFocus:INSIDE");
            onResume();

        } else if (hasFocus && (mDeviceServices.getActiveDevice() == null)) {
            setContentView(R.layout.progress);
            onResume();
        }
    }
}
