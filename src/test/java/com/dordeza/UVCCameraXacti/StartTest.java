package com.dordeza.UVCCameraXacti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.dordeza.UVCCameraXacti.ui.login.LoginActivity;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.view.LiveViewActivity;
import com.dordeza.UVCCameraXacti.view.SplashActivity;
import com.dordeza.stub.AacEncoder;
import com.dordeza.stub.CloudServer;
import com.dordeza.stub.H264FrameEncoder;
import com.dordeza.stub.WifiCamera;
import com.jiangdg.usbcamera.UVCCameraHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The start: the host's part of launching the app. The stand-in cloud and Wi-Fi camera run
 * and the address settings point at them (the USB camera stand-in attaches by itself); Robolectric
 * creates XacApplication, then SplashActivity. Each activity the app starts is built as Android
 * would; permission prompts are granted and first-launch dialogs answered with their positive
 * button, as a user would. The screen reached is printed (its visible texts) and drawn to
 * target/start-<test>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

  private static CloudServer cloud;
  private static WifiCamera camera;
  private static ActivityController<? extends Activity> reached;

  @BeforeClass
  public static void startStandIns() throws Exception {
    cloud = new CloudServer(new File("stubs/cloud-data"), Files.createTempDirectory("cloud-store").toFile());
    cloud.start().pointAppHere();
    camera = new WifiCamera(null, 30);
    camera.start(0, 0);
    camera.pointAppHere();
  }

  /** The user leaves the screen reached: its camera and timers stop before the next test. */
  @After
  public void leave() {
    reached.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    cloud.stop();
    camera.stop();
  }

  @Test
  public void firstLaunchReachesLiveViewWired() throws Exception {
    Activity reached = start("first-launch");
    assertEquals(LiveViewActivity.class, reached.getClass());
    assertEquals(SettingManager.ConnectSettings.Wired.ordinal(), reached
        .getSharedPreferences("appsettings", Context.MODE_PRIVATE).getInt("connectsetting", -1));
  }

  @Test
  public void loginRequiredWithoutLoginReachesLogin() throws Exception {
    new SettingManager(ApplicationProvider.getApplicationContext()).setRequiredLoginEnabled(true);
    assertEquals(LoginActivity.class, start("login-required").getClass());
  }

  /** Launches SplashActivity and follows the app until it stays on one screen; returns that one. */
  public static Activity start(String name) throws Exception {
    givePhoneCameras();
    givePhoneEncoder();
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(SplashActivity.class).setup();
    Object answered = null;
    for (int quiet = 0; quiet < 30; ) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(50);
      Activity activity = controller.get();
      plugInCameraMicrophone(activity);
      ShadowActivity shadow = shadowOf(activity);
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      Intent next;
      if (request != null && request != answered) {
        answered = request;
        quiet = 0;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
      } else if (clickDialog(activity)) {
        quiet = 0;
      } else if ((next = shadow.getNextStartedActivity()) != null && next.getComponent() != null) {
        Class<? extends Activity> target = Class.forName(next.getComponent().getClassName())
            .asSubclass(Activity.class);
        controller.pause();
        ActivityController<? extends Activity> started = Robolectric.buildActivity(target, next).setup();
        controller.stop();
        if (activity.isFinishing()) {
          controller.destroy();
        }
        controller = started;
        quiet = 0;
      } else {
        quiet++;
      }
    }
    reached = controller;
    Activity activity = controller.get();
    System.out.println("Start reached " + activity.getClass().getSimpleName() + ":");
    printTexts(activity.getWindow().getDecorView());
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File png = new File("target/start-" + name + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
    return activity;
  }

  /** The phone's own cameras, as the phone lists them: "0" at the rear, "1" at the front. */
  public static void givePhoneCameras() {
    CameraManager cameras = ApplicationProvider.getApplicationContext().getSystemService(CameraManager.class);
    int[][] lenses = {{CameraCharacteristics.LENS_FACING_BACK, 90}, {CameraCharacteristics.LENS_FACING_FRONT, 270}};
    for (int i = 0; i < lenses.length; i++) {
      CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
      shadowOf(lens).set(CameraCharacteristics.LENS_FACING, lenses[i][0]);
      shadowOf(lens).set(CameraCharacteristics.SENSOR_ORIENTATION, lenses[i][1]);
      shadowOf(cameras).addCamera(String.valueOf(i), lens);
    }
  }

  /**
   * The phone's H.264 encoder (MediaCodec "video/avc"), up to 1920x1080: each configuration gets a
   * new encoder of its size, which encodes the semi-planar (NV12) frames it is given. And its AAC
   * encoder (MediaCodec "audio/mp4a-latm"): each configuration gets a new mono encoder of its sample
   * rate and bit rate; each output is the next AAC frame (with its ADTS header) of the PCM given,
   * at most 1024 samples an input, or empty while it waits for more.
   */
  public static void givePhoneEncoder() {
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
        1920 * 1080 * 3 / 2, 1920 * 1080 * 3 / 2, new ShadowMediaCodec.CodecConfig.Codec() {
          private H264FrameEncoder encoder;

          @Override
          public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            encoder = new H264FrameEncoder(format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT));
          }

          @Override
          public void process(ByteBuffer in, ByteBuffer out) {
            byte[] yuv = new byte[in.remaining()];
            in.get(yuv);
            out.put(encoder.encode(yuv, false).getData());
          }
        }));
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
        2048, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
          private AacEncoder encoder;

          @Override
          public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            encoder = new AacEncoder(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                format.getInteger(MediaFormat.KEY_BIT_RATE));
          }

          @Override
          public void process(ByteBuffer in, ByteBuffer out) {
            byte[] pcm = new byte[in.remaining()];
            in.get(pcm);
            byte[] frame = encoder.encode(pcm, 0, pcm.length);
            if (frame != null) {
              out.put(frame);
            }
          }
        }));
  }

  /** Clicks the positive button of a shown dialog fragment; true when there was one. */
  private static boolean clickDialog(Activity activity) {
    if (!(activity instanceof FragmentActivity)) {
      return false;
    }
    for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
          && ((DialogFragment) f).getDialog().isShowing()) {
        View button = ((DialogFragment) f).getDialog().findViewById(R.id.positive_button);
        if (button != null) {
          TextView message = ((DialogFragment) f).getDialog().findViewById(R.id.message);
          System.out.println("Dialog: " + (message != null ? message.getText() : "")
              + " -> " + ((TextView) button).getText());
          button.performClick();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The wired camera's microphone: while the camera is attached, it is one of the phone's audio
   * inputs, a USB device, listed by the screen's audio service (each activity has one of its own).
   */
  private static void plugInCameraMicrophone(Activity activity) {
    shadowOf(activity.getSystemService(android.media.AudioManager.class)).setInputDevices(
        UVCCameraHelper.getInstance().getUsbDeviceList() == null ? List.of() : List.of(AudioDeviceInfoBuilder
            .newBuilder().setType(android.media.AudioDeviceInfo.TYPE_USB_DEVICE).build()));
  }

  private static void printTexts(View view) {
    if (view instanceof TextView && view.isShown()) {
      CharSequence text = ((TextView) view).getText().length() > 0
          ? ((TextView) view).getText() : ((TextView) view).getHint();
      if (text != null && text.length() > 0) {
        System.out.println("  " + text);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
