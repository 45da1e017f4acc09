/*
 * Counts transactions started through safeExecuteTransaction and lets a caller abandon one in
 * progress before continuing. cancelActiveTransactions cancels only when the counter is positive
 * and the calling thread's default Realm is in a transaction. In that case it syncs file items and
 * runs onComplete 500 ms later on the main thread; otherwise onComplete runs at once on the
 * caller's thread.
 */
package com.dordeza.UVCCameraXacti.application.RealmDataValidator

import android.os.Handler
import android.os.Looper

import com.dordeza.UVCCameraXacti.application.RealmService
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects

import io.realm.Realm

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

object RealmTransactionMonitor {
    private val activeTransactions = AtomicInteger(0)

    fun beginTransaction(): Int {
        return activeTransactions.incrementAndGet()
    }

    fun endTransaction(): Int {
        return activeTransactions.decrementAndGet()
    }

    private fun hasActiveTransactions(): Boolean {
        return activeTransactions.get() > 0
    }

    @JvmStatic
    fun cancelActiveTransactions(onComplete: () -> Unit) {
        if (hasActiveTransactions()) {
            // use closes this instance even on the early return.
            Realm.getDefaultInstance().use { realm ->
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                    // Sync file items after the cancelled transaction
                    UploadObjects.realmService.syncFileItems()

                    // Run the callback after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        onComplete()
                    }, 500)
                    return
                }
            }
        }
        onComplete()
    }
}
