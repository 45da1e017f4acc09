/*
 * Empty final class with no fields and no methods.
 */
package com.dordeza.UVCCameraXacti.view;

public final class LiveViewActivity$$ExternalSyntheticBackport0 {
}
