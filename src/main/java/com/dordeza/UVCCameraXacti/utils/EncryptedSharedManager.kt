/*
 * Creates a SharedPreferences store whose keys and values are encrypted under an AES-256-GCM
 * master key held in the Android keystore, and offers a recovery path for when that store can no
 * longer be opened. Recovery deletes both the backing XML file and the default master key entry.
 * The order matters: data encrypted under the old key is unreadable once the key is gone, so both
 * must be removed before a fresh create can succeed. resetDialog gates the reset behind user
 * confirmation and then runs the caller's callback, where create can be retried. createJM exposes
 * create as a static method for Java callers.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dordeza.UVCCameraXacti.R
import java.io.File
import java.security.KeyStore

class EncryptedSharedManager {
    companion object {
        private val TAG = "EncryptedSharedManager"
        private val KEYSTORE_PROVIDER = "AndroidKeyStore"
        private val SHARED_PREFS_FILENAME = "encrypted_xacti_pref"

        fun create(context: Context): SharedPreferences {
            // The key is usable without any user authentication, so the preferences can be read
            // without an unlock prompt.
            val masterKeyAlias = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .setUserAuthenticationRequired(false).build()
            // Preference names use AES256_SIV, which is deterministic, so the same name always
            // maps to the same stored entry; values use AES256_GCM.
            val sharedPrefs = EncryptedSharedPreferences.create(
                context,
                SHARED_PREFS_FILENAME,
                masterKeyAlias,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            return sharedPrefs
        }

        @JvmStatic
        fun createJM(context: Context): SharedPreferences {
            return create(context)
        }

        fun resetPref(context: Context) {
            try {
                // SharedPreferences XML files live under shared_prefs in the app data directory,
                // which is the parent of filesDir.
                val file = File(
                    context.filesDir.parent + "/shared_prefs/" + SHARED_PREFS_FILENAME + ".xml"
                )
                if (file.exists()) {
                    val result = file.delete()
                    LogUtil.d(TAG, "reset() Shared prefs file deleted: " + result + "; path: " + file.absolutePath)
                } else {
                    LogUtil.d(TAG, "reset() Shared prefs file non-existent; path: " + file.absolutePath)
                }

                val ks = KeyStore.getInstance(KEYSTORE_PROVIDER)
                ks.load(null)
                // MasterKey.Builder without an explicit alias uses this default alias, so the next
                // create generates a new key.
                ks.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            } catch (ex: Exception) {
                // A failure is only logged; in resetDialog the callback still runs after this.
                LogUtil.e(TAG, "Error occurred while trying to reset shared prefs", ex)
            }
        }

        /**
         * Function displays dialog to user for approval to delete shared prefs to recover from master key corruption.
         */
        fun resetDialog(context: Context, callback: () -> Unit) {
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setTitle("Error")
            alertDialog.setMessage(context.getString(R.string.settings_shared_preferences_master_key_error))

            // Only this button triggers the reset, so dismissing the dialog any other way skips
            // both resetPref and the callback.
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "Ok"
            ) { dialog, which ->
                resetPref(context)
                callback()
            }

            alertDialog.show()
        }
    }
}
