/*
 * Shows one image file full screen. The path comes from the launching intent's "image_url" extra,
 * its last segment is shown as a caption, and the file is decoded into a bitmap. A missing extra,
 * a failed decode and a thrown exception all end in a toast and finish. The maximize and exit
 * buttons lock the orientation, and configuration changes swap which of the two is visible.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityImageDisplayBinding
import com.dordeza.UVCCameraXacti.utils.LogUtil

class ImageDisplayActivity : AppCompatActivity() {
    private lateinit var binding: ActivityImageDisplayBinding


    companion object {
        private const val TAG = "ImageDisplayActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG,"onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_display)

        binding = ActivityImageDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // display selected image
        val imageUrlString = intent.getStringExtra("image_url")

        imageUrlString?.let {
            // With "/a/b/photo.jpg" the last slash is at index 4, so the caption is "photo.jpg"; a
            // path with no slash gives -1 and shows the whole string.
            val indexOfFileName = imageUrlString.lastIndexOf("/")
            val displayName = imageUrlString.substring(indexOfFileName + 1)
            binding.fileName.text = displayName
            // bringToFront draws the caption above its siblings in the same parent.
            binding.fileName.bringToFront()

            // Adding the file scheme and reading uri.path back yields the plain path that is
            // handed to the decoder.
            val uri = Uri.Builder().scheme("file").path(imageUrlString).build()

            // A null bitmap, meaning the file could not be decoded, and any exception thrown
            // inside both lead to the same error path.
            val exception = runCatching {
                val bitmap = BitmapFactory.decodeFile(uri.path)

                if (bitmap != null) {
                    binding.imageView.setImageBitmap(bitmap)
                } else {
                    showErrorAndFinish()
                }
            }.exceptionOrNull() // Returns null if no exception is thrown
            if (exception != null) {
                showErrorAndFinish()
            }
        } ?: run {
            showErrorAndFinish()
        }

        // init other buttons
        setButtonClickListeners();
    }


    override fun onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart()
    }

    override fun onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume()
    }

    override fun onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop()
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy()
    }

    /**
     * Only portrait and landscape change the buttons; any other orientation value leaves their
     * visibility as it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Called when the layout of the screen changes e.g. landscape->portrait, portrait->landscape
        // this is only triggered when 'configChanges' in AndroidManifest.xml is set
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.maximizeButton.visibility = View.VISIBLE
            binding.exitMaximizeButton.visibility = View.GONE
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.maximizeButton.visibility = View.GONE
            binding.exitMaximizeButton.visibility = View.VISIBLE
        }
    }

    /**
     * finish() does not stop onCreate, so the button listeners are still set after this runs.
     */
    private fun showErrorAndFinish() {
        Toast.makeText(this, "Invalid image URL", Toast.LENGTH_SHORT).show()
        finish()
    }


    private fun setButtonClickListeners() {
        binding.backButton.bringToFront()
        binding.backButton.setOnClickListener {
            finish()
        }
        // Setting requestedOrientation fixes the orientation regardless of the sensor, so rotating
        // the device does not undo this choice until the other button is pressed.
        binding.maximizeButton.setOnClickListener {
            // force device orientation to landscape ONLY by USER request/click
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        binding.exitMaximizeButton.setOnClickListener {
            // force device orientation back to portrait after USER click/request
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // back
        }
    }
}
