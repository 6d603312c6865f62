/*
 * Persists whether the AI helper's SMS feature is enabled and exposes it as a StateFlow for
 * observers. The constructor seeds a mutable flow from the stored flag, defaulting to false, and
 * publishes a read-only view of it; setSmsEnabled updates the flow and then writes the preference,
 * and the getters read the flow rather than the file.
 */
package com.renteto.app.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

@Singleton
@StabilityInferred(parameters = 0)
public final class AiHelperSettingsRepository {
   public final SharedPreferences prefs;
   private static final String KEY_SMS_ENABLED = "ai_sms_enabled";
   public final MutableStateFlow<Boolean> _smsEnabledFlow;
   public final StateFlow<Boolean> smsEnabledFlow;
   public static final Companion Companion = new Companion();
   public static final int $stable = 8;

   @Inject
   public AiHelperSettingsRepository(@ApplicationContext Context context) {
      this.prefs = context.getSharedPreferences("ai_helper_settings", Context.MODE_PRIVATE);
      this._smsEnabledFlow = StateFlowKt.MutableStateFlow(this.prefs.getBoolean(KEY_SMS_ENABLED, false));
      this.smsEnabledFlow = FlowKt.asStateFlow(this._smsEnabledFlow);
   }

   public final StateFlow<Boolean> getSmsEnabledFlow() {
      return this.smsEnabledFlow;
   }

   public final boolean getSmsEnabled() {
      return this._smsEnabledFlow.getValue();
   }

   /** Same value as getSmsEnabled(); the name SmsPeriodicCheckWorker calls. */
   public final boolean isSmsEnabled() {
      return getSmsEnabled();
   }

   public final void setSmsEnabled(boolean enabled) {
      // The flow changes first so collectors see the new value at once; apply then saves the
      // preference to disk asynchronously.
      this._smsEnabledFlow.setValue(enabled);
      this.prefs.edit().putBoolean(KEY_SMS_ENABLED, enabled).apply();
   }

   public static final class Companion {
      public Companion() {
      }
   }
}
