/*
 * Runs the voice-effect picker: a grid of up to eighteen preset buttons and a list view, both
 * filled from crystalVoice().fxNames(), plus a custom indicator shown whenever the active index
 * falls outside the known presets. Taps on either view call setFxPreset, which stores the index in
 * mCurrentFxPresetIndex and sends it to the device. Device callbacks are posted through two
 * Handlers built in the constructor, so their UI work runs on the constructing thread's looper.
 * show() must be called to subscribe and request current settings, and hide() unsubscribes. The
 * grid-or-list choice is saved under "is_grid_view".
 */
package com.fennolor.central.voicefx.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennolor.central.voicefx.AppServices;
import com.fennolor.central.voicefx.FxAdapter;
import com.fennolor.central.voicefx.R;
import com.fennolor.central.voicefx.device.CrystalVoice;
import com.fennolor.central.voicefx.device.DeviceServices;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilitySystemCheck;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VoiceFXSelectionController implements CrystalVoice.Listener {

  private static final String TAG = "VoiceFXSelectionController";

  /**
   * Both handlers hold only a weak reference to this controller, so queued messages do not keep it
   * alive, and a message arriving after it is collected is dropped.
   */
  private StaticFxProfileHandler sStaticFxProfileHandler = null;
  private StaticFxEnableHandler sStaticFxEnableHandler = null;
  SharedPreferences mPreferences = null;

  private Activity mActivity = null;
  private DeviceServices mServices = null;
  private View mView = null;
  private FxAdapter mFxAdapter;

  private ToggleButton mFxEnable = null;
  private TableLayout mFxEnableLayout = null;
  /**
   * Grid buttons in index order, used to clear every selection at once; stays null when voice FX
   * is unsupported.
   */
  ArrayList<ImageButton> listBtn = null;

  /**
   * Starts at -1; a value below zero or at least mFxMap.size() is treated as a custom preset by
   * hideOrUnhideCustomIndicator.
   */
  private int mCurrentFxPresetIndex = -1;
  /**
   * Keys are the decimal string of the preset index, e.g. "3" for the fourth button; its size is
   * the count of buttons actually found and serves as the upper bound for a valid preset.
   */
  private HashMap<String, ImageButton> mFxMap = null;

  private ImageButton mCustomButton = null;
  private ImageView mCustomImage = null;
  private TextView mCustomText = null;
  /**
   * Row text added to the list adapter while a custom preset is active and removed when a known
   * preset is selected.
   */
  private String mCustomString = "Custom";

  private ImageButton mListGridToggle = null;
  private ListView mListview = null;
  /**
   * True shows the grid and its enable table; false shows the list instead.
   */
  private boolean mIsGridViewPreferred;

  /**
   * Only the fxEnable toggle is routed; changes from any other button id are ignored.
   */
  private CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          switch (buttonView.getId()) {
              case R.id.fxEnable:
                setFxEnable(isChecked);
                break;
          }
      }
    };

  /**
   * The anchor must contain every view id looked up here; when the device reports no voice FX
   * support the grid, list and adapter are never built and mFxMap, listBtn and mFxAdapter stay
   * null.
   */
  public VoiceFXSelectionController(Activity activity, View anchor, SharedPreferences pref) {
    mActivity = activity;
    mServices = AppServices.instance().deviceServices();
    mView = anchor;
    mPreferences = pref;

    sStaticFxProfileHandler = new StaticFxProfileHandler(this);
    sStaticFxEnableHandler = new StaticFxEnableHandler(this);

    mFxEnable = (ToggleButton) anchor.findViewById(R.id.fxEnable);
    mFxEnableLayout = (TableLayout) anchor.findViewById(R.id.fxEnableLayout);
    mCustomButton = (ImageButton) mView.findViewById(R.id.custom_fx_btn);
    mCustomImage = (ImageView) mView.findViewById(R.id.custom_fx_image);
    mCustomText = (TextView) mView.findViewById(R.id.custom_fx_text);
    mListview = (ListView) mView.findViewById(R.id.fx_list_view);
    mListGridToggle = (ImageButton) mView.findViewById(R.id.list_grid_toggle);

    /* Check the user preferences */
    mIsGridViewPreferred = mPreferences.getBoolean("is_grid_view", true);
    // The toggle's selected state mirrors the preference, and setViewPreference saves that
    // selected state rather than the boolean field.
    mListGridToggle.setSelected(mIsGridViewPreferred);

    if (mServices.crystalVoice().supportVoiceFX()) {
      mFxEnableLayout.setVisibility(View.VISIBLE);
      mFxEnable.setOnCheckedChangeListener(mCheckBoxListener);
      initFxButtons();
      initListView();
    } else {
      mFxEnableLayout.setVisibility(View.GONE);
    }

    // The field and the toggle are flipped before setViewPreference so that the new choice is what
    // gets saved.
    mListGridToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mIsGridViewPreferred = !mIsGridViewPreferred;
        mListGridToggle.setSelected(mIsGridViewPreferred);
        setViewPreference();
      }
    });
  }

  /**
   * Covers only the grid buttons; the custom button is not in listBtn and keeps its own state.
   */
  private void resetSelection() {
    for(ImageButton button : listBtn) {
      button.setSelected(false);
    }
  }

  /**
   * The names are wrapped in an ArrayList so the adapter receives a resizable list rather than the
   * fixed-size view Arrays.asList returns.
   */
  private void initListView() {
    String[] stringArray = mServices.crystalVoice().fxNames();
    List<String> list = new ArrayList<String>(Arrays.asList(stringArray));
    mFxAdapter = new FxAdapter(mActivity, list, mServices);
    mListview.setAdapter(mFxAdapter);
    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rows at or beyond mFxMap.size(), such as an added custom entry, send nothing to the
        // device; the call below then keeps the custom indicator shown.
        if (position >= 0 && position < mFxMap.size()) {
          CtUtilityLogger.i(TAG, "setFxPreset:" + position);
          setFxPreset(position);
          resetSelection();
          v.setSelected(true);
          mFxAdapter.setmCurrentSelectedIndex(position);
          mFxAdapter.notifyDataSetChanged();
          mCurrentFxPresetIndex = position;
        }
        hideOrUnhideCustomIndicator(position);
      }
    });
  }

  /**
   * Each button's tag holds its Integer index, set in initFxButtons.
   */
  View.OnClickListener mBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mFxMap != null) {
        ImageButton b = (ImageButton) v;
        Integer posInt =(Integer) b.getTag();
        CtUtilityLogger.i(TAG, "onClick called on pos " + posInt.intValue());
        // The Integer tag is unboxed for the comparison, so tapping the preset that is already
        // active does nothing.
        if (mCurrentFxPresetIndex != posInt) {
          CtUtilityLogger.i(TAG, "setFxPreset:" + posInt);
          setFxPreset(posInt);
          resetSelection();
          b.setSelected(true);
          mCurrentFxPresetIndex = posInt;
          hideOrUnhideCustomIndicator(posInt);
        }
      }
    }
  };

  /**
   * Sizes the on/off label from the list_active bitmap's aspect ratio, then binds each effect name
   * to its grid slot. Example with a 200x100 bitmap: 2*200/100 = 4, raised to 6 on a tablet, then
   * clamped between the min and max dimension resources.
   */
  private void initFxButtons() {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    DisplayMetrics met = new DisplayMetrics();
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(met);
    opts.inTargetDensity = met.densityDpi;
    Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.list_active, opts);
    int bmpWidth = bmp.getWidth();
    int bmpHeight = bmp.getHeight();

    TextView onOff = (TextView) mActivity.findViewById(R.id.onOff);
    // Integer division, so the ratio is truncated before any tablet scaling.
    int textsize = 2*bmpWidth/bmpHeight;
    if(CtUtilitySystemCheck.isTabletDimension(met))
      textsize = (int)(textsize * 1.5);
    float textsize_max = onOff.getResources().getDimension(R.dimen.onoff_text_size_max);
    float textsize_min = onOff.getResources().getDimension(R.dimen.onoff_text_size_min);
    CtUtilityLogger.d(TAG, "max onoff textSize is " + textsize_max);
    CtUtilityLogger.d(TAG, "min onoff textSize is " + textsize_min);
    CtUtilityLogger.d(TAG, "calculated onoff textSize is " + textsize);
    float finalTextsize;
    if (textsize > textsize_max)
      finalTextsize = textsize_max;
    else if (textsize < textsize_min)
      finalTextsize = textsize_min;
    else
      finalTextsize = textsize;
    CtUtilityLogger.d(TAG, "Final onoff textSize is " + finalTextsize);
    onOff.setTextSize(finalTextsize);
    // The cast applies only to 0.8*bmpWidth before the integer division: 200x100 gives
    // (int)160/100 = 1, then (int)(1.6*1) = 1 on xhigh or xxhigh, and (int)(1*2.2) = 2 on a
    // tablet. Only the custom label uses this size.
    int textsize_int = (int)(0.8*bmpWidth)/bmpHeight;
    /* Enlarge the font of the names below the icons on high-density and tablet screens */
    if(met.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
        textsize_int = (int)(1.6*textsize_int);
    }
    // densityDpi can match only one of the two constants, so the 1.6 factor applies at most once.
    if(met.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
        textsize_int = (int)(1.6*textsize_int);
    }
    if(CtUtilitySystemCheck.isTabletDimension(met))
      textsize_int = (int)(textsize_int * 2.2);

    String[] fxNames = mServices.crystalVoice().fxNames();
    mFxMap = new HashMap<String, ImageButton>();
    listBtn = new ArrayList<ImageButton>();
    // Each index is mapped to fixed layout ids by the switch helpers; a found button is tagged,
    // keyed in mFxMap by its index string, and added to listBtn.
    for (int i = 0; i < fxNames.length; i++) {
      ImageButton btn = getProfileIconButton(i);
      if(btn != null) {
        btn.setOnClickListener(mBtnClickListener);
        btn.setTag(Integer.valueOf(i));
        mFxMap.put(Integer.valueOf(i).toString(), btn);
        listBtn.add(btn);
      }

      ImageView icon = getProfileIconImage(i);
      if(icon != null)
        icon.setImageResource(mServices.voiceFXPresetSettings().getVoiceFXProfileResources(false, i));

      TextView text = getProfileNameTextView(i);
      if(text != null) {
        String name = fxNames[i];
        text.setText(name);
      }

      getProfileView(i).setVisibility(View.VISIBLE);
    }
    // Index -1 is passed here to get the custom indicator's image, matching the out-of-range
    // meaning used for custom presets.
    mCustomImage.setImageResource(
        mServices.voiceFXPresetSettings().getVoiceFXProfileResources(false, -1));
    mCustomText.setTextSize(textsize_int);
  }

  /**
   * Maps indexes 0 to 17 to container ids laid out in rows of four (01-04, 11-14, 21-24, 31-34,
   * 41-42), so index 5 gives profile_12; any other index returns null.
   */
  private View getProfileView(int index) {
    View view = null;
    switch(index) {
      case 0:
        view = mView.findViewById(R.id.profile_01);
        break;
      case 1:
        view = mView.findViewById(R.id.profile_02);
        break;
      case 2:
        view = mView.findViewById(R.id.profile_03);
        break;
      case 3:
        view = mView.findViewById(R.id.profile_04);
        break;
      case 4:
        view = mView.findViewById(R.id.profile_11);
        break;
      case 5:
        view = mView.findViewById(R.id.profile_12);
        break;
      case 6:
        view = mView.findViewById(R.id.profile_13);
        break;
      case 7:
        view = mView.findViewById(R.id.profile_14);
        break;
      case 8:
        view = mView.findViewById(R.id.profile_21);
        break;
      case 9:
        view = mView.findViewById(R.id.profile_22);
        break;
      case 10:
        view = mView.findViewById(R.id.profile_23);
        break;
      case 11:
        view = mView.findViewById(R.id.profile_24);
        break;
      case 12:
        view = mView.findViewById(R.id.profile_31);
        break;
      case 13:
        view = mView.findViewById(R.id.profile_32);
        break;
      case 14:
        view = mView.findViewById(R.id.profile_33);
        break;
      case 15:
        view = mView.findViewById(R.id.profile_34);
        break;
      case 16:
        view = mView.findViewById(R.id.profile_41);
        break;
      case 17:
        view = mView.findViewById(R.id.profile_42);
        break;
    }
    return view;
  }

  /**
   * Same index-to-row mapping as getProfileView, for the clickable buttons.
   */
  private ImageButton getProfileIconButton(int index) {
    ImageButton button = null;
    switch(index) {
      case 0:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_01);
        break;
      case 1:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_02);
        break;
      case 2:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_03);
        break;
      case 3:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_04);
        break;
      case 4:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_11);
        break;
      case 5:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_12);
        break;
      case 6:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_13);
        break;
      case 7:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_14);
        break;
      case 8:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_21);
        break;
      case 9:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_22);
        break;
      case 10:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_23);
        break;
      case 11:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_24);
        break;
      case 12:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_31);
        break;
      case 13:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_32);
        break;
      case 14:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_33);
        break;
      case 15:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_34);
        break;
      case 16:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_41);
        break;
      case 17:
        button = (ImageButton)mView.findViewById(R.id.prof_btn_42);
        break;
    }
    return button;
  }

  /**
   * Same index-to-row mapping, for the icon images.
   */
  private ImageView getProfileIconImage(int index) {
    ImageView image = null;
    switch(index) {
      case 0:
        image = (ImageView)mView.findViewById(R.id.profile_icon_01);
        break;
      case 1:
        image = (ImageView)mView.findViewById(R.id.profile_icon_02);
        break;
      case 2:
        image = (ImageView)mView.findViewById(R.id.profile_icon_03);
        break;
      case 3:
        image = (ImageView)mView.findViewById(R.id.profile_icon_04);
        break;
      case 4:
        image = (ImageView)mView.findViewById(R.id.profile_icon_11);
        break;
      case 5:
        image = (ImageView)mView.findViewById(R.id.profile_icon_12);
        break;
      case 6:
        image = (ImageView)mView.findViewById(R.id.profile_icon_13);
        break;
      case 7:
        image = (ImageView)mView.findViewById(R.id.profile_icon_14);
        break;
      case 8:
        image = (ImageView)mView.findViewById(R.id.profile_icon_21);
        break;
      case 9:
        image = (ImageView)mView.findViewById(R.id.profile_icon_22);
        break;
      case 10:
        image = (ImageView)mView.findViewById(R.id.profile_icon_23);
        break;
      case 11:
        image = (ImageView)mView.findViewById(R.id.profile_icon_24);
        break;
      case 12:
        image = (ImageView)mView.findViewById(R.id.profile_icon_31);
        break;
      case 13:
        image = (ImageView)mView.findViewById(R.id.profile_icon_32);
        break;
      case 14:
        image = (ImageView)mView.findViewById(R.id.profile_icon_33);
        break;
      case 15:
        image = (ImageView)mView.findViewById(R.id.profile_icon_34);
        break;
      case 16:
        image = (ImageView)mView.findViewById(R.id.profile_icon_41);
        break;
      case 17:
        image = (ImageView)mView.findViewById(R.id.profile_icon_42);
        break;
    }
    return image;
  }

  /**
   * Same index-to-row mapping, for the name labels.
   */
  private TextView getProfileNameTextView(int index) {
    TextView text = null;
    switch(index) {
      case 0:
        text = (TextView)mView.findViewById(R.id.prof_name_01);
        break;
      case 1:
        text = (TextView)mView.findViewById(R.id.prof_name_02);
        break;
      case 2:
        text = (TextView)mView.findViewById(R.id.prof_name_03);
        break;
      case 3:
        text = (TextView)mView.findViewById(R.id.prof_name_04);
        break;
      case 4:
        text = (TextView)mView.findViewById(R.id.prof_name_11);
        break;
      case 5:
        text = (TextView)mView.findViewById(R.id.prof_name_12);
        break;
      case 6:
        text = (TextView)mView.findViewById(R.id.prof_name_13);
        break;
      case 7:
        text = (TextView)mView.findViewById(R.id.prof_name_14);
        break;
      case 8:
        text = (TextView)mView.findViewById(R.id.prof_name_21);
        break;
      case 9:
        text = (TextView)mView.findViewById(R.id.prof_name_22);
        break;
      case 10:
        text = (TextView)mView.findViewById(R.id.prof_name_23);
        break;
      case 11:
        text = (TextView)mView.findViewById(R.id.prof_name_24);
        break;
      case 12:
        text = (TextView)mView.findViewById(R.id.prof_name_31);
        break;
      case 13:
        text = (TextView)mView.findViewById(R.id.prof_name_32);
        break;
      case 14:
        text = (TextView)mView.findViewById(R.id.prof_name_33);
        break;
      case 15:
        text = (TextView)mView.findViewById(R.id.prof_name_34);
        break;
      case 16:
        text = (TextView)mView.findViewById(R.id.prof_name_41);
        break;
      case 17:
        text = (TextView)mView.findViewById(R.id.prof_name_42);
        break;
    }
    return text;
  }

  public void show() {
    // Subscribing before the three requests lets their replies reach updateFxEnable and
    // updateFxSelection.
    mServices.crystalVoice().addListener(this);
    mServices.crystalVoice().getCrystalVoiceSettings();
    mServices.crystalVoice().getVoiceFxSettings();
    mServices.crystalVoice().getFeatureControlSettings();

    // Also reapplies the current selection to both views and re-saves the preference.
    setViewPreference();
  }

  /**
   * Switches visibility between grid and list, re-marks mCurrentFxPresetIndex through
   * setFxProfileSelection, and writes the toggle state with a synchronous commit.
   */
  public void setViewPreference() {
    /* Hide the list when the grid view is preferred */
    if (mIsGridViewPreferred) {
        mListview.setVisibility(View.GONE);
      } else {
        mListview.setVisibility(View.VISIBLE);
      }
    /* Enable/Disable table for grid view only */
    if (!mIsGridViewPreferred) {
      mFxEnableLayout.setVisibility(View.GONE);
    } else {
      mFxEnableLayout.setVisibility(View.VISIBLE);
    }
    setFxProfileSelection(mCurrentFxPresetIndex);

    /* Save this to user preferences */
    SharedPreferences.Editor edit = mPreferences.edit();
    edit.putBoolean("is_grid_view", mListGridToggle.isSelected());
    edit.commit();
  }

  public void hide() {
    mServices.crystalVoice().removeListener(this);
  }

  /**
   * Sends the state to the device first and then updates the local views; the custom button is
   * enabled or disabled only here, not in setFxEnabledView.
   */
  void setFxEnable(boolean enabled) {
    mServices.crystalVoice().setFxEnable(enabled);
    setFxEnabledView(enabled);
    mCustomButton.setEnabled(enabled);
  }

  /**
   * Also called from the enable handler when the device reports a change, so it updates views only
   * and sends nothing to the device.
   */
  void setFxEnabledView(boolean enabled) {
    mFxEnableLayout.setEnabled(enabled);
    for (ImageButton b : listBtn) {
      b.setEnabled(enabled);
    }
    mFxAdapter.setmEnabled(enabled);
    // Scrolls the list to the top and then back to the current preset, refreshing the adapter
    // after each step.
    mListview.setSelection(0);
    mFxAdapter.notifyDataSetChanged();
    mListview.setSelection(mCurrentFxPresetIndex);
    mFxAdapter.notifyDataSetChanged();
    mListview.setEnabled(enabled);

  }

  /**
   * The index is stored before it is sent, so the button listener's repeat check and later
   * callbacks compare against the new value.
   */
  void setFxPreset(int preset) {
    mCurrentFxPresetIndex = preset;
    mServices.crystalVoice().setFxPreset(preset);
  }

  @Override
  public void updateFxEnable(boolean enabled) {
    // sendEmptyMessage carries only an int, so the flag travels as 1 or 0 in Message.what.
    int enableMsg = (enabled ? 1 : 0);
    sStaticFxEnableHandler.sendEmptyMessage(enableMsg);
  }

  @Override
  public void updateFxSelection(int selection) {
    // The index is posted unchanged, including negative values, which the handler turns into the
    // custom indicator.
    sStaticFxProfileHandler.sendEmptyMessage(selection);
  }

  /**
   * This screen ignores the remaining feature callbacks; they are empty to satisfy
   * CrystalVoice.Listener.
   */
  @Override
  public void updateNoiseReductionEnable(boolean enabled) {
  }

  @Override
  public void updateBTFarEndNoiseReductionEnable(boolean enabled) {
  }

  @Override
  public void updateAecEnable(boolean enabled) {
  }
  @Override
  public void updateVoiceFocusEnable(boolean enabled) {
  }

  @Override
  public void updateVoiceFocusAngle(int level) {
  }

  @Override
  public void updateAncEnable(boolean enabled) {
  }

  @Override
  public void updateSmartVolEnable(boolean enabled) {
  }

  @Override
  public void updateSmartVolLevel(int level) {
  }

  /**
   * Example with 18 buttons: selection 2 marks button "2", sets the adapter's index to 2 and
   * scrolls the list there; selection -1 skips that block and only shows the custom indicator.
   */
  public void setFxProfileSelection(int selection) {
    CtUtilityLogger.i(TAG, "received callback selection: " + selection);
    // Returns early when voice FX is unsupported, since hideOrUnhideCustomIndicator reads
    // mFxMap.size().
    if (mFxMap == null) {
      return;
    }
    if (selection >= 0 && selection < mFxMap.size()) {
      mCurrentFxPresetIndex = selection;
      ImageButton b = mFxMap.get(Integer.valueOf(selection).toString());
      resetSelection();
      b.setSelected(true);
      mFxAdapter.setmCurrentSelectedIndex(selection);
      mFxAdapter.notifyDataSetChanged();
      mListview.setSelection(selection);
    }
    hideOrUnhideCustomIndicator(selection);
  }

  /**
   * For an in-range selection it hides the three custom views and drops the custom row from the
   * adapter; otherwise it stores the index, clears the grid, shows the custom button as selected,
   * adds the custom row and scrolls to the position the adapter returns.
   */
  private void hideOrUnhideCustomIndicator(int selection) {
    if (selection >= 0 && selection < mFxMap.size()) {
      mCustomButton.setVisibility(View.GONE);
      mCustomImage.setVisibility(View.GONE);
      mCustomText.setVisibility(View.GONE);
      mFxAdapter.removeFromList(mCustomString);
    } else {
      mCurrentFxPresetIndex = selection;
      resetSelection();
      mCustomButton.setVisibility(View.VISIBLE);
      mCustomImage.setVisibility(View.VISIBLE);
      mCustomText.setVisibility(View.VISIBLE);
      mCustomButton.setSelected(true);
      int cIndex = mFxAdapter.addToList(mCustomString);
      mListview.setSelection(cIndex);
    }
  }

  /**
   * Runs on the looper of the thread that built the controller and passes Message.what to
   * setFxProfileSelection as the preset index.
   */
  static class StaticFxProfileHandler extends Handler {
    private WeakReference<VoiceFXSelectionController> mTarget = null;

    StaticFxProfileHandler(VoiceFXSelectionController target) {
      mTarget = new WeakReference<VoiceFXSelectionController>(target);
    }

    @Override
    public void handleMessage(Message msg) {
      VoiceFXSelectionController target = mTarget.get();
      if (target != null) {
        int selection = msg.what;
        target.setFxProfileSelection(selection);
      }
    }
  }

  /**
   * Decodes Message.what as 1 for enabled. When the toggle's checked state actually changes,
   * setChecked fires mCheckBoxListener, which calls setFxEnable and sends the value back to the
   * device before setFxEnabledView runs again here.
   */
  static class StaticFxEnableHandler extends Handler {
    private WeakReference<VoiceFXSelectionController> mTarget = null;

    StaticFxEnableHandler(VoiceFXSelectionController target) {
      mTarget = new WeakReference<VoiceFXSelectionController>(target);
    }

    @Override
    public void handleMessage(Message msg) {
      VoiceFXSelectionController target = mTarget.get();
      if (target != null) {
         boolean enabled = msg.what == 1;
         CtUtilityLogger.i(TAG, "received callback enable: " + enabled);
         target.mFxEnable.setChecked(enabled);
         target.setFxEnabledView(enabled);
      }
    }
  }
}
