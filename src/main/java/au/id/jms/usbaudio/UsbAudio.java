/*
 * Captures audio from a USB device through a native "usbaudio" library. A caller sets the device
 * and opens it via UsbManager. Then startRecord runs native setup and starts the blocking native
 * loop on a new thread. stopRecord clears the flag, calls native stop, and closes 100 ms later
 * unless recording has restarted.
 */
package au.id.jms.usbaudio;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

public class UsbAudio {

	private static final String TAG = "UsbAudio";
	private static final boolean DEBUG = false;
	private static boolean isLoaded;
	
	static {
		if(!isLoaded) {
			System.loadLibrary("usbaudio");
			isLoaded = true;
		}
	}

	public boolean isRecord()
	{
		return isRecord;
	}


	public int startRecord()
	{
		// Returns 0 both when already recording and when setup fails twice.
		if(isRecord) return 0;
		boolean result = false;
		// setup is retried once before giving up
		result = setup();
		if(!result)
		{
			result = setup();
			if(!result)
			{
				return 0;
			}
		}
		// The flag is set before the thread starts, so isRecord reports true as soon as this
		// returns 1.
		isRecord = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}).start();
		return 1;
	}

	public void stopRecord()
	{
		isRecord = false;
		stop();
		// The delayed close is skipped if startRecord sets the flag again within the 100 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isRecord == false)
					close();
			}
		}, 100);
	}
	public void setAudioDevice(UsbDevice aUsbDevice)
	{
		mUsbDevice = aUsbDevice;
	}

	public UsbDeviceConnection openDevice(UsbManager mUsbManager)
	{
		if(mUsbDevice == null)
		{
			return null;
		}
		for(int i=0; i<mUsbDevice.getInterfaceCount(); i++){
			UsbInterface ui = mUsbDevice.getInterface(i);
			// audio or HID interface: remember its isochronous IN endpoint
			if(1 == ui.getInterfaceClass() ||  3 == ui.getInterfaceClass()){
				for(int j=0; j<ui.getEndpointCount(); j++){
					UsbEndpoint ue = ui.getEndpoint(j);
					// If several endpoints match, the last one found wins; the device is opened
					// even if none match.
					if( (ue.getType() == UsbConstants.USB_ENDPOINT_XFER_ISOC && ue.getDirection() == UsbConstants.USB_DIR_IN) ){

						this.mUsbEndpointIn = ue;
						this.mUsbInterfaceIn = ui;
					}
				}
			}
		}
		// open device
		UsbDeviceConnection mUsbDeviceConnection = null;
		mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
		if(mUsbDeviceConnection == null){
			return null;
		}
		return mUsbDeviceConnection;
	}
	
	public native int measure();
	public native boolean setup();
	public native boolean stop();
	public native void loop();
	public native void close();

	private UsbEndpoint mUsbEndpointCtl;
	private UsbEndpoint mUsbEndpointIn;
	private UsbEndpoint mUsbEndpointOut;
	private UsbInterface mUsbInterfaceIn;
	private UsbInterface mUsbInterfaceOut;
	private UsbDevice mUsbDevice = null;
	private boolean isRecord;
}
