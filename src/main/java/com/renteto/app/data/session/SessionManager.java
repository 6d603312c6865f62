/*
 * Keeps the signed-in user's session in a private SharedPreferences file: the auth token with its
 * expiry time, a copy of the user's profile fields, the last login time and a logged-in flag.
 * saveAuthResponse writes all of these after sign-in, updateToken and updateUserInfo rewrite parts
 * of them, and clearSession wipes the file. The token and current-user getters compare expiry with
 * the device clock, so a session stops counting as logged in once expires_at passes, even though
 * its keys remain.
 */
package com.renteto.app.data.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.internal.StabilityInferred;

import com.renteto.app.data.models.AuthResponse;
import com.renteto.app.data.models.User;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@StabilityInferred(parameters = 0)
public final class SessionManager {
   private final SharedPreferences prefs;
   private static final String PREFS_NAME = "nexta_session";
   private static final String KEY_TOKEN = "token";
   private static final String KEY_EXPIRES_AT = "expires_at";
   private static final String KEY_USER_ID = "user_id";
   private static final String KEY_USER_PHONE = "user_phone";
   private static final String KEY_USER_NICKNAME = "user_nickname";
   private static final String KEY_USER_AVATAR = "user_avatar";
   private static final String KEY_LAST_LOGIN = "last_login";
   private static final String KEY_USER_CREATED_AT = "user_created_at";
   private static final String KEY_IS_LOGGED_IN = "is_logged_in";
   // Tokens expiring within 30 minutes count as expiring soon
   private static final long SESSION_WARNING_THRESHOLD_MS = 1800000L;
   public static final Companion Companion = new Companion();
   public static final int $stable = 8;

   @Inject
   public SessionManager(@ApplicationContext Context context) {
      this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   }

   /**
    * Returns null unless the session is logged in and both id and phone are stored; nickname and
    * avatar may still be null, and missing timestamps read as 0.
    */
   public final User getCurrentUser() {
      if (!this.isLoggedIn()) {
         return null;
      } else {
         String userId = this.prefs.getString(KEY_USER_ID, null);
         if (userId == null) {
            return null;
         } else {
            String phone = this.prefs.getString(KEY_USER_PHONE, null);
            if (phone == null) {
               return null;
            } else {
               return new User(userId, phone, this.prefs.getString(KEY_USER_NICKNAME, null), this.prefs.getString(KEY_USER_AVATAR, null), this.prefs.getLong(KEY_USER_CREATED_AT, 0L), this.prefs.getLong(KEY_LAST_LOGIN, 0L));
            }
         }
      }
   }

   public final boolean isLoggedIn() {
      // The flag alone is not enough: it stays true after expiry until clearSession, so the token
      // check is what ends the session.
      return this.prefs.getBoolean(KEY_IS_LOGGED_IN, false) && this.isTokenValid();
   }

   public final boolean isTokenValid() {
      // With no stored expiry the default 0 is always in the past, so the token counts as invalid.
      long expiresAt = this.prefs.getLong(KEY_EXPIRES_AT, 0L);
      return System.currentTimeMillis() < expiresAt;
   }

   public final String getAuthToken() {
      return this.isTokenValid() ? this.prefs.getString(KEY_TOKEN, null) : null;
   }

   public final String getBearerToken() {
      String token = this.getAuthToken();
      // For example a stored token abc becomes "Bearer abc"; an expired or missing token gives
      // null rather than a bare prefix.
      return token != null ? "Bearer " + token : null;
   }

   public final boolean isTokenExpiringSoon() {
      long expiresAt = this.prefs.getLong(KEY_EXPIRES_AT, 0L);
      // Negative when already expired, so expired or never-saved tokens also count as expiring
      // soon; for example 20 minutes left is 1,200,000 ms, under the threshold, so this returns
      // true.
      long timeUntilExpiry = expiresAt - System.currentTimeMillis();
      return timeUntilExpiry < SESSION_WARNING_THRESHOLD_MS;
   }

   public final void saveAuthResponse(AuthResponse authResponse) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString(KEY_USER_ID, authResponse.getUser().getId());
      editor.putString(KEY_USER_PHONE, authResponse.getUser().getPhone());
      editor.putString(KEY_USER_NICKNAME, authResponse.getUser().getNickname());
      editor.putString(KEY_USER_AVATAR, authResponse.getUser().getAvatar());
      editor.putLong(KEY_USER_CREATED_AT, authResponse.getUser().getCreatedAt());
      editor.putString(KEY_TOKEN, authResponse.getToken());
      editor.putLong(KEY_EXPIRES_AT, authResponse.getExpiresAt());
      // Last login is stamped from the device clock at save time, not taken from the response.
      editor.putLong(KEY_LAST_LOGIN, System.currentTimeMillis());
      editor.putBoolean(KEY_IS_LOGGED_IN, true);
      editor.apply();
   }

   /**
    * Leaves the logged-in flag untouched, so after clearSession a new token alone does not make
    * isLoggedIn true.
    */
   public final void updateToken(String token, long expiresAt) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString(KEY_TOKEN, token);
      editor.putLong(KEY_EXPIRES_AT, expiresAt);
      editor.apply();
   }

   public final void updateUserInfo(User user) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString(KEY_USER_ID, user.getId());
      editor.putString(KEY_USER_PHONE, user.getPhone());
      editor.putString(KEY_USER_NICKNAME, user.getNickname());
      editor.putString(KEY_USER_AVATAR, user.getAvatar());
      editor.putLong(KEY_USER_CREATED_AT, user.getCreatedAt());
      editor.apply();
   }

   public final void clearSession() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.clear();
      editor.apply();
   }

   /**
    * Reads the same key as getUserPhone with no expiry check, so the phone stays available after
    * the token expires, until clearSession.
    */
   public final String getLastLoginPhone() {
      return this.prefs.getString(KEY_USER_PHONE, null);
   }

   public final String getUserPhone() {
      return this.prefs.getString(KEY_USER_PHONE, null);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
