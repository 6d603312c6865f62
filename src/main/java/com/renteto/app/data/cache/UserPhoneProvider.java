/*
 * Supplies the current user's phone as a String; the draft repository factory injects an
 * implementation.
 */
package com.renteto.app.data.cache;

public interface UserPhoneProvider {
   String currentUserPhone();
}
