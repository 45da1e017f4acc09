/*
 * Blocks the calling thread for 1000 ms using Thread.sleep.
 */
package com.dordeza.UVCCameraXacti.utils

fun sleepOneSecond() = Thread.sleep(1000)
