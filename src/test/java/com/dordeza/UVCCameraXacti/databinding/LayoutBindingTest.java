/*
 * Inflates each class in the package directory whose file name ends in Binding.class, by
 * reflection, through one inflater that carries the app theme. Exceptions thrown inside inflate
 * are collected so that all of them are reported together. The transparent splash layout is then
 * inflated directly.
 */
package com.dordeza.UVCCameraXacti.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewbinding.ViewBinding;

import com.dordeza.UVCCameraXacti.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout through its binding class, in the app theme: bind throws when a view it
 * looks up is missing or has another class. The binding classes are the ones in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingTest {

  @Test
  public void everyBindingInflatesItsLayout() throws Exception {
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));
    String pkg = LayoutBindingTest.class.getPackage().getName();
    // The directory is found from the resource URL of one known binding class, so this works only
    // while the compiled classes are plain files in a directory and not entries in a jar.
    File dir = new File(LayoutBindingTest.class.getClassLoader()
        .getResource(pkg.replace('.', '/') + "/BottomBarBinding.class").toURI()).getParentFile();
    List<String> failures = new ArrayList<>();
    int count = 0;
    for (String file : dir.list()) {
      if (!file.endsWith("Binding.class")) {
        continue;
      }
      // Dropping six characters removes the .class suffix, which leaves the class name.
      Class<?> c = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
      count++;
      try {
        // A class with no static inflate(LayoutInflater) throws NoSuchMethodException, which is
        // not caught and fails the test at once; only exceptions raised inside inflate arrive
        // wrapped and are collected.
        ViewBinding binding = (ViewBinding) c.getMethod("inflate", LayoutInflater.class)
            .invoke(null, inflater);
        assertNotNull(binding.getRoot());
      } catch (InvocationTargetException e) {
        failures.add(c.getSimpleName() + ": " + e.getCause());
      }
    }
    assertEquals("", String.join("\n", failures));
    // The floor on the count stops a wrong or empty directory from passing with no failures.
    assertTrue("binding classes found: " + count, count >= 63);
    assertNotNull(inflater.inflate(R.layout.activity_splash_transparent, null));
  }
}
