/*
 * Listens for the speech broadcast and passes the context to the inline state update manager only
 * when the intent says speech has started. Intents with any other action, or with the speaking
 * flag false or missing, are logged and dropped.
 */
package com.amazon.multimodal.smarthome.events.inlineupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.inlineupdate.SmartHomeInlineStateUpdateManager;

/**
 * Intercept the intent action: "com.amazon.speech.ALEXA_SPEAK".
 */
public class SmartHomeAlexaSpeechBroadcastReceiver extends BroadcastReceiver
{
  private static final SHLogger logger =
      new SHLogger("MultimodalSmartHomeEventHandler: ", SmartHomeAlexaSpeechBroadcastReceiver.class.getSimpleName());

  private SmartHomeInlineStateUpdateManager mInlineUpdateManager;
  private static final String ALEXA_SPEAK_ACTION = "com.amazon.speech.ALEXA_SPEAK";
  private static final String EXTRA_IS_SPEAKING = "com.amazon.speech.EXTRA_IS_SPEAKING";

  /**
   * The platform needs a public no-argument constructor when it creates the receiver itself; this
   * one builds the default manager. The other constructor lets a manager be injected.
   */
  public SmartHomeAlexaSpeechBroadcastReceiver() {
    this (new SmartHomeInlineStateUpdateManager());
  }

  public SmartHomeAlexaSpeechBroadcastReceiver(SmartHomeInlineStateUpdateManager mInlineStateUpdateManager) {
    mInlineUpdateManager = mInlineStateUpdateManager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!ALEXA_SPEAK_ACTION.equals(intent.getAction())) {
      logger.loge("onReceive", "Unsupported action provided. Ignoring intent");
      return;
    } else {
      // A missing extra defaults to false, so an intent without it is treated like speech stopping
      // and ignored.
      boolean didStartSpeaking = intent.getBooleanExtra(EXTRA_IS_SPEAKING, false);
      if (!didStartSpeaking) {
        logger.logi("onReceive", "Alexa not speaking, ignoring this request");
        return;
      } else {
        mInlineUpdateManager.handleEvent(context);
      }
    }
  }
}
