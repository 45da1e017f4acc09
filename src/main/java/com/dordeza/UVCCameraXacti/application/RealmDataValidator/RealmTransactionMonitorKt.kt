/*
 * Runs executeTransaction between counter updates, decrementing in finally so the count is
 * restored even when block throws.
 */
@file:JvmName("RealmTransactionMonitorKt")

package com.dordeza.UVCCameraXacti.application.RealmDataValidator

import io.realm.Realm

fun Realm.safeExecuteTransaction(block: (Realm) -> Unit) {
    RealmTransactionMonitor.beginTransaction()
    try {
        executeTransaction { realm ->
            block(realm)
        }
    } finally {
        RealmTransactionMonitor.endTransaction()
    }
}

/**
 * Same as the extension, for callers that pass the Realm as the first argument.
 */
@JvmName("safeExecuteTransactionWith")
fun safeExecuteTransaction(realm: Realm, block: (Realm) -> Unit) = realm.safeExecuteTransaction(block)
