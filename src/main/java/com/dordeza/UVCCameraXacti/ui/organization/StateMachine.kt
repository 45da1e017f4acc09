/*
 * Keeps a one-way progression from INITIAL to SWITCH_EXECUTED to TWO_FACTOR_CANCELED; each step
 * method advances only from its expected predecessor and reports whether it moved, and reset
 * returns to INITIAL.
 */
package com.dordeza.UVCCameraXacti.ui.organization

class StateMachine {
    private var currentState = State.INITIAL

    fun executeSwitch(): Boolean {
        return when (currentState) {
            State.INITIAL -> {
                currentState = State.SWITCH_EXECUTED
                true
            }

            else -> false
        }
    }

    /**
     * Returns false and changes nothing unless executeSwitch succeeded since the last reset.
     */
    fun cancelTwoFactor(): Boolean {
        return when (currentState) {
            State.SWITCH_EXECUTED -> {
                currentState = State.TWO_FACTOR_CANCELED
                true
            }

            else -> false
        }
    }

    fun reset() {
        currentState = State.INITIAL
    }

    fun getCurrentState(): State {
        return currentState
    }
}
