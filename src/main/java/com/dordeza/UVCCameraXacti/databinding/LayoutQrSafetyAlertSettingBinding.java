/*
 * Binds the QR safety alert settings layout. It inflates or accepts that layout's root, resolves
 * twenty-six child views by id, and exposes the root as one more field, so the settings code can
 * read and update the views directly. Both inflate overloads end in bind, which does the lookups
 * in one fixed sequence, casts the root to LinearLayout, and only then runs the private
 * constructor, so a returned binding never holds a null field. The first id that cannot be found
 * stops the sequence and is reported by resource name in a NullPointerException. The class keeps
 * no state beyond the view references and attaches no listeners to the views.
 */
package com.dordeza.UVCCameraXacti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordeza.UVCCameraXacti.R;

public final class LayoutQrSafetyAlertSettingBinding implements ViewBinding {
  /**
   * Same object as layoutQrSafetyAlertSetting, since both come from the cast of the root in bind,
   * so changes made through either reference affect one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The alert-clear-time, count, priority and voice-confirmation-time rows each have a title, a
   * content and a right TextView, plus a RelativeLayout container field of their own.
   */
  @NonNull
  public final TextView alertClearTimeTvContent;

  @NonNull
  public final TextView alertClearTimeTvRight;

  @NonNull
  public final TextView alertClearTimeTvTitle;

  @NonNull
  public final TextView countTvContent;

  @NonNull
  public final TextView countTvRight;

  @NonNull
  public final TextView countTvTitle;

  @NonNull
  public final TextView functionTitle;

  @NonNull
  public final RelativeLayout layoutAlertClearTime;

  @NonNull
  public final RelativeLayout layoutCount;

  @NonNull
  public final RelativeLayout layoutPriority;

  @NonNull
  public final LinearLayout layoutQrSafetyAlertSetting;

  /**
   * A LinearLayout here, unlike the ListView bound under the same layout_settings_list id in the
   * popup binding. Each class searches only under its own root, so the shared id does not mix the
   * two up.
   */
  @NonNull
  public final LinearLayout layoutSettingsList;

  @NonNull
  public final RelativeLayout layoutVoiceConfirmationTime;

  @NonNull
  public final TextView priorityTvContent;

  @NonNull
  public final TextView priorityTvRight;

  @NonNull
  public final TextView priorityTvTitle;

  @NonNull
  public final RelativeLayout relativeLayoutFunction;

  @NonNull
  public final RelativeLayout relativeLayoutScreenDisplay;

  @NonNull
  public final RelativeLayout relativeLayoutVoiceConfirmation;

  @NonNull
  public final TextView screenDisplayTitle;

  /**
   * The three SwitchCompat toggles are only exposed here. Their checked state and change listeners
   * are not set by this class.
   */
  @NonNull
  public final SwitchCompat swQrSafetyAlertFunction;

  @NonNull
  public final SwitchCompat swQrSafetyAlertVoiceConfirmation;

  @NonNull
  public final SwitchCompat swQrSafetyAlertscreenDisplay;

  @NonNull
  public final TextView voiceConfirmationTimeTvContent;

  @NonNull
  public final TextView voiceConfirmationTimeTvRight;

  @NonNull
  public final TextView voiceConfirmationTimeTvTitle;

  @NonNull
  public final TextView voiceConfirmationTitle;

  /**
   * Parameters follow the same order, by id name, in which bind finds the views. The constructor
   * does no checks of its own and relies on bind to pass only non-null views.
   */
  private LayoutQrSafetyAlertSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alertClearTimeTvContent, @NonNull TextView alertClearTimeTvRight,
      @NonNull TextView alertClearTimeTvTitle, @NonNull TextView countTvContent,
      @NonNull TextView countTvRight, @NonNull TextView countTvTitle,
      @NonNull TextView functionTitle, @NonNull RelativeLayout layoutAlertClearTime,
      @NonNull RelativeLayout layoutCount, @NonNull RelativeLayout layoutPriority,
      @NonNull LinearLayout layoutQrSafetyAlertSetting, @NonNull LinearLayout layoutSettingsList,
      @NonNull RelativeLayout layoutVoiceConfirmationTime, @NonNull TextView priorityTvContent,
      @NonNull TextView priorityTvRight, @NonNull TextView priorityTvTitle,
      @NonNull RelativeLayout relativeLayoutFunction,
      @NonNull RelativeLayout relativeLayoutScreenDisplay,
      @NonNull RelativeLayout relativeLayoutVoiceConfirmation,
      @NonNull TextView screenDisplayTitle, @NonNull SwitchCompat swQrSafetyAlertFunction,
      @NonNull SwitchCompat swQrSafetyAlertVoiceConfirmation,
      @NonNull SwitchCompat swQrSafetyAlertscreenDisplay,
      @NonNull TextView voiceConfirmationTimeTvContent,
      @NonNull TextView voiceConfirmationTimeTvRight,
      @NonNull TextView voiceConfirmationTimeTvTitle, @NonNull TextView voiceConfirmationTitle) {
    this.rootView = rootView;
    this.alertClearTimeTvContent = alertClearTimeTvContent;
    this.alertClearTimeTvRight = alertClearTimeTvRight;
    this.alertClearTimeTvTitle = alertClearTimeTvTitle;
    this.countTvContent = countTvContent;
    this.countTvRight = countTvRight;
    this.countTvTitle = countTvTitle;
    this.functionTitle = functionTitle;
    this.layoutAlertClearTime = layoutAlertClearTime;
    this.layoutCount = layoutCount;
    this.layoutPriority = layoutPriority;
    this.layoutQrSafetyAlertSetting = layoutQrSafetyAlertSetting;
    this.layoutSettingsList = layoutSettingsList;
    this.layoutVoiceConfirmationTime = layoutVoiceConfirmationTime;
    this.priorityTvContent = priorityTvContent;
    this.priorityTvRight = priorityTvRight;
    this.priorityTvTitle = priorityTvTitle;
    this.relativeLayoutFunction = relativeLayoutFunction;
    this.relativeLayoutScreenDisplay = relativeLayoutScreenDisplay;
    this.relativeLayoutVoiceConfirmation = relativeLayoutVoiceConfirmation;
    this.screenDisplayTitle = screenDisplayTitle;
    this.swQrSafetyAlertFunction = swQrSafetyAlertFunction;
    this.swQrSafetyAlertVoiceConfirmation = swQrSafetyAlertVoiceConfirmation;
    this.swQrSafetyAlertscreenDisplay = swQrSafetyAlertscreenDisplay;
    this.voiceConfirmationTimeTvContent = voiceConfirmationTimeTvContent;
    this.voiceConfirmationTimeTvRight = voiceConfirmationTimeTvRight;
    this.voiceConfirmationTimeTvTitle = voiceConfirmationTimeTvTitle;
    this.voiceConfirmationTitle = voiceConfirmationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout rather than View, so callers can use the root as a LinearLayout
    // without casting it.
    return rootView;
  }

  @NonNull
  public static LayoutQrSafetyAlertSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached to anything and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQrSafetyAlertSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate would otherwise return the
    // parent and bind would search under it. The parent is still passed so the root's layout
    // params are built from it.
    View root = inflater.inflate(R.layout.layout_qr_safety_alert_setting, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQrSafetyAlertSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. When any check breaks out of this labeled block, id
    // still names the view that was missing, and the lines after the block turn it into the
    // exception message.
    missingId: {
      id = R.id.alert_clear_time_tv_content;
      // ViewBindings.findChildViewById searches the root's descendants and returns null when no
      // view has the id. That null is the only failure these checks catch.
      TextView alertClearTimeTvContent = ViewBindings.findChildViewById(rootView, id);
      if (alertClearTimeTvContent == null) {
        break missingId;
      }

      id = R.id.alert_clear_time_tv_right;
      TextView alertClearTimeTvRight = ViewBindings.findChildViewById(rootView, id);
      if (alertClearTimeTvRight == null) {
        break missingId;
      }

      id = R.id.alert_clear_time_tv_title;
      TextView alertClearTimeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertClearTimeTvTitle == null) {
        break missingId;
      }

      id = R.id.count_tv_content;
      TextView countTvContent = ViewBindings.findChildViewById(rootView, id);
      if (countTvContent == null) {
        break missingId;
      }

      id = R.id.count_tv_right;
      TextView countTvRight = ViewBindings.findChildViewById(rootView, id);
      if (countTvRight == null) {
        break missingId;
      }

      id = R.id.count_tv_title;
      TextView countTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (countTvTitle == null) {
        break missingId;
      }

      id = R.id.function_title;
      TextView functionTitle = ViewBindings.findChildViewById(rootView, id);
      if (functionTitle == null) {
        break missingId;
      }

      id = R.id.layout_alert_clear_time;
      // The return type of findChildViewById is inferred from this declaration. So a view that has
      // this id but is not a RelativeLayout fails with ClassCastException rather than the
      // missing-id exception.
      RelativeLayout layoutAlertClearTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlertClearTime == null) {
        break missingId;
      }

      id = R.id.layout_count;
      RelativeLayout layoutCount = ViewBindings.findChildViewById(rootView, id);
      if (layoutCount == null) {
        break missingId;
      }

      id = R.id.layout_priority;
      RelativeLayout layoutPriority = ViewBindings.findChildViewById(rootView, id);
      if (layoutPriority == null) {
        break missingId;
      }

      // This field is the root itself, so there is no lookup and no null check. The cast throws
      // ClassCastException if the layout's top view is not a LinearLayout, after the first ten
      // lookups have already run.
      LinearLayout layoutQrSafetyAlertSetting = (LinearLayout) rootView;

      id = R.id.layout_settings_list;
      LinearLayout layoutSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsList == null) {
        break missingId;
      }

      id = R.id.layout_voice_confirmation_time;
      RelativeLayout layoutVoiceConfirmationTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoiceConfirmationTime == null) {
        break missingId;
      }

      id = R.id.priority_tv_content;
      TextView priorityTvContent = ViewBindings.findChildViewById(rootView, id);
      if (priorityTvContent == null) {
        break missingId;
      }

      id = R.id.priority_tv_right;
      TextView priorityTvRight = ViewBindings.findChildViewById(rootView, id);
      if (priorityTvRight == null) {
        break missingId;
      }

      id = R.id.priority_tv_title;
      TextView priorityTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (priorityTvTitle == null) {
        break missingId;
      }

      id = R.id.relative_layout_function;
      RelativeLayout relativeLayoutFunction = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutFunction == null) {
        break missingId;
      }

      id = R.id.relative_layout_screen_display;
      RelativeLayout relativeLayoutScreenDisplay = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutScreenDisplay == null) {
        break missingId;
      }

      id = R.id.relative_layout_voice_confirmation;
      RelativeLayout relativeLayoutVoiceConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutVoiceConfirmation == null) {
        break missingId;
      }

      id = R.id.screen_display_title;
      TextView screenDisplayTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenDisplayTitle == null) {
        break missingId;
      }

      // The lookup order only decides which id gets reported when several are missing. Each lookup
      // is independent of the others, so reordering them does not change a successful bind.
      id = R.id.sw_qr_safety_alert_function;
      SwitchCompat swQrSafetyAlertFunction = ViewBindings.findChildViewById(rootView, id);
      if (swQrSafetyAlertFunction == null) {
        break missingId;
      }

      id = R.id.sw_qr_safety_alert_voice_confirmation;
      SwitchCompat swQrSafetyAlertVoiceConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (swQrSafetyAlertVoiceConfirmation == null) {
        break missingId;
      }

      id = R.id.sw_qr_safety_alertscreen_display;
      SwitchCompat swQrSafetyAlertscreenDisplay = ViewBindings.findChildViewById(rootView, id);
      if (swQrSafetyAlertscreenDisplay == null) {
        break missingId;
      }

      id = R.id.voice_confirmation_time_tv_content;
      TextView voiceConfirmationTimeTvContent = ViewBindings.findChildViewById(rootView, id);
      if (voiceConfirmationTimeTvContent == null) {
        break missingId;
      }

      id = R.id.voice_confirmation_time_tv_right;
      TextView voiceConfirmationTimeTvRight = ViewBindings.findChildViewById(rootView, id);
      if (voiceConfirmationTimeTvRight == null) {
        break missingId;
      }

      id = R.id.voice_confirmation_time_tv_title;
      TextView voiceConfirmationTimeTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (voiceConfirmationTimeTvTitle == null) {
        break missingId;
      }

      id = R.id.voice_confirmation_title;
      TextView voiceConfirmationTitle = ViewBindings.findChildViewById(rootView, id);
      if (voiceConfirmationTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded. The root is cast again here, which
      // cannot fail because the same cast has already passed.
      return new LayoutQrSafetyAlertSettingBinding((LinearLayout) rootView,
          alertClearTimeTvContent, alertClearTimeTvRight, alertClearTimeTvTitle, countTvContent,
          countTvRight, countTvTitle, functionTitle, layoutAlertClearTime, layoutCount,
          layoutPriority, layoutQrSafetyAlertSetting, layoutSettingsList,
          layoutVoiceConfirmationTime, priorityTvContent, priorityTvRight, priorityTvTitle,
          relativeLayoutFunction, relativeLayoutScreenDisplay, relativeLayoutVoiceConfirmation,
          screenDisplayTitle, swQrSafetyAlertFunction, swQrSafetyAlertVoiceConfirmation,
          swQrSafetyAlertscreenDisplay, voiceConfirmationTimeTvContent,
          voiceConfirmationTimeTvRight, voiceConfirmationTimeTvTitle, voiceConfirmationTitle);
    }
    // Example: in a layout without count_tv_title, lookups one to five succeed and the sixth
    // returns null, leaving id as R.id.count_tv_title. The thrown message then reads "Missing
    // required view with ID: " followed by that id's package:id/count_tv_title resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
