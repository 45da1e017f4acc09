/*
 * Lists the three steps StateMachine moves through, in forward order.
 */
package com.dordeza.UVCCameraXacti.ui.organization

enum class State {
    INITIAL,
    SWITCH_EXECUTED,
    TWO_FACTOR_CANCELED
}
