/*
 * Speaks a short notice through Android text-to-speech when a Bluetooth control event asks for
 * one. Callers use the static ttsCallBack, which stores the request in the static m_Intent and
 * starts this service; onCreate builds a fresh TextToSpeech engine, and its onInit callback checks
 * the language and calls speak. speak takes transient audio focus on the music stream, and
 * onUtteranceCompleted releases it. The static s_pendingMsg flags, one per request kind, block a
 * second request of the same kind until onInit clears the flag.
 */
package com.fennolor.logic.bluetoothcontrol;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.HashMap;
import java.util.Locale;

public class CtBluetoothControlTextToSpeech extends IntentService implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, AudioManager.OnAudioFocusChangeListener
{
	private static final String TAG = "CtTextToSpeech";
	private static final String TTS_PREF = "TTS_PREF";

	public static final String ACTION_SPEECH_REQUEST = "com.fennolor.logic.bluetoothcontrol.intent.ACTION_SPEECH_REQUEST";

	static final  int STATE_CONNECT = 0;
	static final  int STATE_CONNECT_AGAIN = 1;
	static final  int STATE_DISCONNECT = 2;
	static final   int STATE_USER_TRIGGERED = 3;
	public static final String STATE = "com.fennolor.logic.bluetoothcontrol.STATE";
	public static final String DAY = "com.fennolor.logic.bluetoothcontrol.DAY";
	public static final String DEVICE_NAME = "com.fennolor.logic.bluetoothcontrol.DEVICE_NAME";
	static Intent m_Intent = null;
	HashMap<String, String> ttsHash = new HashMap<String, String>();
	private static TextToSpeech m_Tts;
	/**
	 * Indexed by the STATE_ values 0 to 3, so its length must match them; a flag stays true from
	 * ttsCallBack until onInit clears it for the stored request.
	 */
	static boolean[] s_pendingMsg = {false,false, false,false};
	private static int m_mediaVolume = 0;
	private static CtBluetoothControlAppLogic m_btCtrlAppLogic = null;
	private int mMusicStream = AudioManager.STREAM_MUSIC;
	

	public CtBluetoothControlTextToSpeech() {
		super("com.fennolor.logic.bluetoothcontrol.CtBluetoothControlTextToSpeech");
	}
	public CtBluetoothControlTextToSpeech(String paramName)	{
		super(paramName);
	}
	
	@Override
	public void onCreate() 
	{
		CtUtilityLogger.i(TAG,"onCreate()");
		if(m_btCtrlAppLogic == null) {
			m_btCtrlAppLogic = CtBluetoothControlAppLogic.instance();
			m_btCtrlAppLogic.init(this.getApplicationContext());
		}
		// m_Tts is static and outlives a finished service, so any older engine is shut down before
		// the new one replaces it; the new engine reports readiness to this instance's onInit.
		if (m_Tts != null) {
			m_Tts.shutdown();
		}
		m_Tts = new TextToSpeech(getApplicationContext(), this);
		super.onCreate();
	}
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		CtUtilityLogger.i(TAG,"onHandleIntent()");
		CtUtilityLogger.d(TAG,"intent is : "+intent);
		m_Intent = intent;
	}

	public void onInit(int status) 
	{
		CtUtilityLogger.i(TAG,"onInit()");
		// the request is served, spoken or not: the next one of its kind may come
		if (m_Intent != null) {
			s_pendingMsg[m_Intent.getIntExtra(STATE, STATE_USER_TRIGGERED)] = false;
		}
		Intent installIntent = new Intent(this.getApplicationContext(), CtBluetoothControlTextToSpeech.class);
		installIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
		if (status == TextToSpeech.SUCCESS) 
		{
			// A missing-data or unsupported result goes to the one-time notice; any other result
			// goes on to the English check below.
			int result = m_Tts.setLanguage(Locale.US);
			if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) 
			{
				CtUtilityLogger.e(TAG,"Language is not available....");

				//Notifying the user only once that TTS support is not available for this Language settings.
				SharedPreferences prefs = getSharedPreferences(TTS_PREF, Context.MODE_PRIVATE);
				// The flag is kept in private preferences, so later failures only log; commit
				// writes it before the method goes on.
				boolean notified = prefs.getBoolean("notified", false);
				if(!notified)
				{
					Toast.makeText(getBaseContext(), getResources().getString(R.string.no_tts_toast), Toast.LENGTH_LONG).show();
					SharedPreferences.Editor myEditor = getSharedPreferences(TTS_PREF, Context.MODE_PRIVATE).edit();
					myEditor.putBoolean("notified", true);
					myEditor.commit();
				}
			}
			else if (m_Tts.isLanguageAvailable(Locale.ENGLISH)==TextToSpeech.LANG_AVAILABLE) 
			{
				speak();
			}
		} 
		else if (status == TextToSpeech.ERROR) 
		{
			installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			CtUtilityLogger.e(TAG,"Language is not available");
		}
	}

	private void speak()
	{
		CtUtilityLogger.i(TAG,"speak()");
		if(m_Intent != null)
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// In silent or vibrate mode nothing is spoken; onInit has already cleared the pending
			// flag, so the next request of that kind is still accepted.
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
			// The default -1 matches no case, and STATE_DISCONNECT has none either, so for these
			// nothing is spoken and no focus is taken.
			int currentState = m_Intent.getIntExtra(STATE, -1);
			m_Tts.setOnUtteranceCompletedListener(this);
			// an utterance id, so that its completion is reported
			ttsHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(currentState));
			// For example, a STATE_CONNECT_AGAIN request speaks with utterance id "1"; all three
			// cases speak the same user_triggered_msg text.
			switch(currentState)
			{
			case STATE_CONNECT:
				// Transient focus lets other music-stream players pause or lower for the notice
				// until onUtteranceCompleted abandons it; QUEUE_FLUSH drops anything the engine
				// still had queued, so the newest notice replaces older ones.
				audioManager.requestAudioFocus(this, mMusicStream,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				s_pendingMsg[STATE_CONNECT] = false;
				String speech = getResources().getString(R.string.user_triggered_msg);
				m_Tts.speak(speech, TextToSpeech.QUEUE_FLUSH, ttsHash);

				break;
			case STATE_CONNECT_AGAIN:
				audioManager.requestAudioFocus(this, mMusicStream,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				s_pendingMsg[STATE_CONNECT_AGAIN] = false;
				String speech1 = getResources().getString(R.string.user_triggered_msg);
				m_Tts.speak(speech1, TextToSpeech.QUEUE_FLUSH, ttsHash);

				break;
			case STATE_USER_TRIGGERED:
				audioManager.requestAudioFocus(this, mMusicStream,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				s_pendingMsg[STATE_USER_TRIGGERED] = false;
				String speech2 = getResources().getString(R.string.user_triggered_msg);
				m_Tts.speak(speech2, TextToSpeech.QUEUE_FLUSH, ttsHash);


				}
			}
		}
	}

	public void onUtteranceCompleted(String uttId) 
	{
		CtUtilityLogger.i(TAG,"onUtteranceCompleted()");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(this);
		CtUtilityLogger.i(TAG,"mediavolume : "+m_mediaVolume);
	}

	/**
	 * status must be one of the STATE_ values, since it indexes s_pendingMsg; anything outside 0
	 * to 3 throws ArrayIndexOutOfBoundsException. A request whose kind is still pending is
	 * dropped, not queued.
	 */
	public static void ttsCallBack(Context context, int status,String day,String deviceName)
	{
		CtUtilityLogger.i(TAG,"TTS Callback ");
		if(!(s_pendingMsg[status]))
		{
			s_pendingMsg[status] = true;
			// m_Intent is set before startService so onInit can read the request even if it fires
			// before onHandleIntent stores the delivered intent.
			m_Intent = new Intent(context,CtBluetoothControlTextToSpeech.class);
			m_Intent.putExtra(STATE, status);
			m_Intent.putExtra(DAY,day);
			m_Intent.putExtra(DEVICE_NAME,deviceName);
			context.startService(m_Intent);
		}	
	}
	public void onAudioFocusChange(int arg0) {}
}
