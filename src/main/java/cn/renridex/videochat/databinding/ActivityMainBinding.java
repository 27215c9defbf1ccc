/*
 * Binds the activity_main layout to final typed fields for its player frames, surfaces, buttons,
 * guidelines, text views and fragment containers. Both inflate overloads funnel into bind, which
 * fetches every public field except mainLayout by id in a fixed order inside a labeled block, then
 * passes them with the root to the private constructor. When any lookup returns null, control
 * leaves the block and one throw reports that view's resource name. A binding that is returned
 * therefore has no null field, and none of its fields can change afterwards.
 */
package cn.renridex.videochat.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.videochat.AspectFrameLayout;
import cn.renridex.videochat.R;
import cn.renridex.videochat.ui.AudioLevelMeter;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated tree itself; the same object is also exposed as mainLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view found under its snake_case id, here audio_level_meter, and
   * none can be null once bind has returned.
   */
  @NonNull
  public final AudioLevelMeter audioLevelMeter;

  @NonNull
  public final AspectFrameLayout bigFrame;

  @NonNull
  public final LinearLayout bigOnline;

  @NonNull
  public final ConstraintLayout bigPlayer;

  @NonNull
  public final SurfaceView bigSurface;

  /**
   * broadcastTime and captureStatus are AppCompatTextView while orgName is a plain TextView; each
   * declared type must match the class of the inflated view, or the implicit cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final AppCompatTextView broadcastTime;

  /**
   * findChildViewById returns a generic type, so the declared field types here decide the casts
   * performed in bind; changing a view's class in the layout without changing its type here fails
   * at bind time.
   */
  @NonNull
  public final AppCompatImageView btnCapture;

  @NonNull
  public final AppCompatImageView btnFlip;

  @NonNull
  public final AppCompatImageButton btnMute;

  @NonNull
  public final AppCompatImageView btnVolumeSwitch;

  /**
   * The numbered switches map to btn_volume_switch_1 through btn_volume_switch_4, next to the
   * unnumbered btn_volume_switch, so indices run 1 to 4 and not from 0.
   */
  @NonNull
  public final AppCompatImageView btnVolumeSwitch1;

  @NonNull
  public final AppCompatImageView btnVolumeSwitch2;

  @NonNull
  public final AppCompatImageView btnVolumeSwitch3;

  @NonNull
  public final AppCompatImageView btnVolumeSwitch4;

  /**
   * The FragmentContainerView fields are stored as plain views; the binding only locates them and
   * does nothing with any fragment they host.
   */
  @NonNull
  public final FragmentContainerView cameraNoFragment;

  @NonNull
  public final ConstraintLayout cameraPreview;

  @NonNull
  public final LinearLayout captureBox;

  @NonNull
  public final AppCompatTextView captureStatus;

  @NonNull
  public final AppCompatImageView changeCameraNo;

  /**
   * Guidelines are looked up like any other child, so removing one from the layout makes bind
   * throw even if no code reads the field.
   */
  @NonNull
  public final Guideline guidelineHorizontal66;

  @NonNull
  public final Guideline guidelineVertical25;

  @NonNull
  public final Guideline guidelineVertical50;

  @NonNull
  public final Guideline guidelineVertical75;

  @NonNull
  public final ConstraintLayout leftMain;

  /**
   * Not fetched by id: bind assigns the root itself here, so mainLayout and getRoot() are one and
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FragmentContainerView orgCodeFragment;

  @NonNull
  public final TextView orgName;

  @NonNull
  public final ConstraintLayout rightBar;

  /**
   * The SurfaceView fields are only stored; this class registers no surface callbacks on them.
   */
  @NonNull
  public final SurfaceView selfSurface;

  @NonNull
  public final AspectFrameLayout selfView;

  /**
   * The small-player groups of frame, online box, player and surface share indices 1 to 4; index n
   * of each group comes from the id ending in _n, such as small_frame_2 for smallFrame2.
   */
  @NonNull
  public final AspectFrameLayout smallFrame1;

  @NonNull
  public final AspectFrameLayout smallFrame2;

  @NonNull
  public final AspectFrameLayout smallFrame3;

  @NonNull
  public final AspectFrameLayout smallFrame4;

  @NonNull
  public final LinearLayout smallOnline1;

  @NonNull
  public final LinearLayout smallOnline2;

  @NonNull
  public final LinearLayout smallOnline3;

  @NonNull
  public final LinearLayout smallOnline4;

  @NonNull
  public final ConstraintLayout smallPlayer1;

  @NonNull
  public final ConstraintLayout smallPlayer2;

  @NonNull
  public final ConstraintLayout smallPlayer3;

  @NonNull
  public final ConstraintLayout smallPlayer4;

  @NonNull
  public final SurfaceView smallSurface1;

  @NonNull
  public final SurfaceView smallSurface2;

  @NonNull
  public final SurfaceView smallSurface3;

  @NonNull
  public final SurfaceView smallSurface4;

  @NonNull
  public final FragmentContainerView tvuFragment;

  /**
   * Called only from bind, which supplies each argument after its null check; the argument order
   * in bind must match this list exactly, because many neighbouring parameters share a type and a
   * swap would still compile.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioLevelMeter audioLevelMeter, @NonNull AspectFrameLayout bigFrame,
      @NonNull LinearLayout bigOnline, @NonNull ConstraintLayout bigPlayer,
      @NonNull SurfaceView bigSurface, @NonNull AppCompatTextView broadcastTime,
      @NonNull AppCompatImageView btnCapture, @NonNull AppCompatImageView btnFlip,
      @NonNull AppCompatImageButton btnMute, @NonNull AppCompatImageView btnVolumeSwitch,
      @NonNull AppCompatImageView btnVolumeSwitch1, @NonNull AppCompatImageView btnVolumeSwitch2,
      @NonNull AppCompatImageView btnVolumeSwitch3, @NonNull AppCompatImageView btnVolumeSwitch4,
      @NonNull FragmentContainerView cameraNoFragment, @NonNull ConstraintLayout cameraPreview,
      @NonNull LinearLayout captureBox, @NonNull AppCompatTextView captureStatus,
      @NonNull AppCompatImageView changeCameraNo, @NonNull Guideline guidelineHorizontal66,
      @NonNull Guideline guidelineVertical25, @NonNull Guideline guidelineVertical50,
      @NonNull Guideline guidelineVertical75, @NonNull ConstraintLayout leftMain,
      @NonNull ConstraintLayout mainLayout, @NonNull FragmentContainerView orgCodeFragment,
      @NonNull TextView orgName, @NonNull ConstraintLayout rightBar,
      @NonNull SurfaceView selfSurface, @NonNull AspectFrameLayout selfView,
      @NonNull AspectFrameLayout smallFrame1, @NonNull AspectFrameLayout smallFrame2,
      @NonNull AspectFrameLayout smallFrame3, @NonNull AspectFrameLayout smallFrame4,
      @NonNull LinearLayout smallOnline1, @NonNull LinearLayout smallOnline2,
      @NonNull LinearLayout smallOnline3, @NonNull LinearLayout smallOnline4,
      @NonNull ConstraintLayout smallPlayer1, @NonNull ConstraintLayout smallPlayer2,
      @NonNull ConstraintLayout smallPlayer3, @NonNull ConstraintLayout smallPlayer4,
      @NonNull SurfaceView smallSurface1, @NonNull SurfaceView smallSurface2,
      @NonNull SurfaceView smallSurface3, @NonNull SurfaceView smallSurface4,
      @NonNull FragmentContainerView tvuFragment) {
    this.rootView = rootView;
    this.audioLevelMeter = audioLevelMeter;
    this.bigFrame = bigFrame;
    this.bigOnline = bigOnline;
    this.bigPlayer = bigPlayer;
    this.bigSurface = bigSurface;
    this.broadcastTime = broadcastTime;
    this.btnCapture = btnCapture;
    this.btnFlip = btnFlip;
    this.btnMute = btnMute;
    this.btnVolumeSwitch = btnVolumeSwitch;
    this.btnVolumeSwitch1 = btnVolumeSwitch1;
    this.btnVolumeSwitch2 = btnVolumeSwitch2;
    this.btnVolumeSwitch3 = btnVolumeSwitch3;
    this.btnVolumeSwitch4 = btnVolumeSwitch4;
    this.cameraNoFragment = cameraNoFragment;
    this.cameraPreview = cameraPreview;
    this.captureBox = captureBox;
    this.captureStatus = captureStatus;
    this.changeCameraNo = changeCameraNo;
    this.guidelineHorizontal66 = guidelineHorizontal66;
    this.guidelineVertical25 = guidelineVertical25;
    this.guidelineVertical50 = guidelineVertical50;
    this.guidelineVertical75 = guidelineVertical75;
    this.leftMain = leftMain;
    this.mainLayout = mainLayout;
    this.orgCodeFragment = orgCodeFragment;
    this.orgName = orgName;
    this.rightBar = rightBar;
    this.selfSurface = selfSurface;
    this.selfView = selfView;
    this.smallFrame1 = smallFrame1;
    this.smallFrame2 = smallFrame2;
    this.smallFrame3 = smallFrame3;
    this.smallFrame4 = smallFrame4;
    this.smallOnline1 = smallOnline1;
    this.smallOnline2 = smallOnline2;
    this.smallOnline3 = smallOnline3;
    this.smallOnline4 = smallOnline4;
    this.smallPlayer1 = smallPlayer1;
    this.smallPlayer2 = smallPlayer2;
    this.smallPlayer3 = smallPlayer3;
    this.smallPlayer4 = smallPlayer4;
    this.smallSurface1 = smallSurface1;
    this.smallSurface2 = smallSurface2;
    this.smallSurface3 = smallSurface3;
    this.smallSurface4 = smallSurface4;
    this.tvuFragment = tvuFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that is stored as mainLayout.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree comes back detached and the caller must attach getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, with any parent only supplying layout parameters; attachToParent
    // is applied by addView below, which needs a non-null parent whenever it is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block gives every failed lookup one error path: success returns from inside the
    // block, so the statements after it run only after a break, when id still holds the id whose
    // view was absent.
    missingId: {
      id = R.id.audio_level_meter;
      // Only the first missing view is reported; for example, if both btn_mute and tvu_fragment
      // were absent, the message would name btn_mute and tvu_fragment would never be searched.
      AudioLevelMeter audioLevelMeter = ViewBindings.findChildViewById(rootView, id);
      if (audioLevelMeter == null) {
        break missingId;
      }

      id = R.id.big_frame;
      AspectFrameLayout bigFrame = ViewBindings.findChildViewById(rootView, id);
      if (bigFrame == null) {
        break missingId;
      }

      id = R.id.big_online;
      LinearLayout bigOnline = ViewBindings.findChildViewById(rootView, id);
      if (bigOnline == null) {
        break missingId;
      }

      id = R.id.big_player;
      ConstraintLayout bigPlayer = ViewBindings.findChildViewById(rootView, id);
      if (bigPlayer == null) {
        break missingId;
      }

      id = R.id.big_surface;
      SurfaceView bigSurface = ViewBindings.findChildViewById(rootView, id);
      if (bigSurface == null) {
        break missingId;
      }

      id = R.id.broadcast_time;
      AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
      if (broadcastTime == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatImageView btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_flip;
      AppCompatImageView btnFlip = ViewBindings.findChildViewById(rootView, id);
      if (btnFlip == null) {
        break missingId;
      }

      id = R.id.btn_mute;
      AppCompatImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btn_volume_switch;
      AppCompatImageView btnVolumeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeSwitch == null) {
        break missingId;
      }

      id = R.id.btn_volume_switch_1;
      AppCompatImageView btnVolumeSwitch1 = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeSwitch1 == null) {
        break missingId;
      }

      id = R.id.btn_volume_switch_2;
      AppCompatImageView btnVolumeSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeSwitch2 == null) {
        break missingId;
      }

      id = R.id.btn_volume_switch_3;
      AppCompatImageView btnVolumeSwitch3 = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeSwitch3 == null) {
        break missingId;
      }

      id = R.id.btn_volume_switch_4;
      AppCompatImageView btnVolumeSwitch4 = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeSwitch4 == null) {
        break missingId;
      }

      id = R.id.camera_no_fragment;
      FragmentContainerView cameraNoFragment = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoFragment == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      ConstraintLayout cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.capture_box;
      LinearLayout captureBox = ViewBindings.findChildViewById(rootView, id);
      if (captureBox == null) {
        break missingId;
      }

      id = R.id.capture_status;
      AppCompatTextView captureStatus = ViewBindings.findChildViewById(rootView, id);
      if (captureStatus == null) {
        break missingId;
      }

      id = R.id.change_camera_no;
      AppCompatImageView changeCameraNo = ViewBindings.findChildViewById(rootView, id);
      if (changeCameraNo == null) {
        break missingId;
      }

      id = R.id.guideline_horizontal_66;
      Guideline guidelineHorizontal66 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal66 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_25;
      Guideline guidelineVertical25 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical25 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_50;
      Guideline guidelineVertical50 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical50 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_75;
      Guideline guidelineVertical75 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical75 == null) {
        break missingId;
      }

      id = R.id.left_main;
      ConstraintLayout leftMain = ViewBindings.findChildViewById(rootView, id);
      if (leftMain == null) {
        break missingId;
      }

      // No lookup and no change to id here: the root becomes mainLayout, so a failed cast raises
      // ClassCastException instead of the missing-view error, and only after all the lookups above
      // have succeeded.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      // id is reassigned before every lookup, so the error path cannot report the id of a view
      // that was found earlier.
      id = R.id.org_code_fragment;
      FragmentContainerView orgCodeFragment = ViewBindings.findChildViewById(rootView, id);
      if (orgCodeFragment == null) {
        break missingId;
      }

      id = R.id.org_name;
      TextView orgName = ViewBindings.findChildViewById(rootView, id);
      if (orgName == null) {
        break missingId;
      }

      id = R.id.right_bar;
      ConstraintLayout rightBar = ViewBindings.findChildViewById(rootView, id);
      if (rightBar == null) {
        break missingId;
      }

      id = R.id.self_surface;
      SurfaceView selfSurface = ViewBindings.findChildViewById(rootView, id);
      if (selfSurface == null) {
        break missingId;
      }

      id = R.id.self_view;
      AspectFrameLayout selfView = ViewBindings.findChildViewById(rootView, id);
      if (selfView == null) {
        break missingId;
      }

      id = R.id.small_frame_1;
      AspectFrameLayout smallFrame1 = ViewBindings.findChildViewById(rootView, id);
      if (smallFrame1 == null) {
        break missingId;
      }

      id = R.id.small_frame_2;
      AspectFrameLayout smallFrame2 = ViewBindings.findChildViewById(rootView, id);
      if (smallFrame2 == null) {
        break missingId;
      }

      id = R.id.small_frame_3;
      AspectFrameLayout smallFrame3 = ViewBindings.findChildViewById(rootView, id);
      if (smallFrame3 == null) {
        break missingId;
      }

      id = R.id.small_frame_4;
      AspectFrameLayout smallFrame4 = ViewBindings.findChildViewById(rootView, id);
      if (smallFrame4 == null) {
        break missingId;
      }

      id = R.id.small_online_1;
      LinearLayout smallOnline1 = ViewBindings.findChildViewById(rootView, id);
      if (smallOnline1 == null) {
        break missingId;
      }

      id = R.id.small_online_2;
      LinearLayout smallOnline2 = ViewBindings.findChildViewById(rootView, id);
      if (smallOnline2 == null) {
        break missingId;
      }

      id = R.id.small_online_3;
      LinearLayout smallOnline3 = ViewBindings.findChildViewById(rootView, id);
      if (smallOnline3 == null) {
        break missingId;
      }

      id = R.id.small_online_4;
      LinearLayout smallOnline4 = ViewBindings.findChildViewById(rootView, id);
      if (smallOnline4 == null) {
        break missingId;
      }

      // The small groups are fetched group by group, first all frames, then online boxes, players
      // and surfaces, so an error names the lowest index in the earliest group that has a gap.
      id = R.id.small_player_1;
      ConstraintLayout smallPlayer1 = ViewBindings.findChildViewById(rootView, id);
      if (smallPlayer1 == null) {
        break missingId;
      }

      id = R.id.small_player_2;
      ConstraintLayout smallPlayer2 = ViewBindings.findChildViewById(rootView, id);
      if (smallPlayer2 == null) {
        break missingId;
      }

      id = R.id.small_player_3;
      ConstraintLayout smallPlayer3 = ViewBindings.findChildViewById(rootView, id);
      if (smallPlayer3 == null) {
        break missingId;
      }

      id = R.id.small_player_4;
      ConstraintLayout smallPlayer4 = ViewBindings.findChildViewById(rootView, id);
      if (smallPlayer4 == null) {
        break missingId;
      }

      id = R.id.small_surface_1;
      SurfaceView smallSurface1 = ViewBindings.findChildViewById(rootView, id);
      if (smallSurface1 == null) {
        break missingId;
      }

      id = R.id.small_surface_2;
      SurfaceView smallSurface2 = ViewBindings.findChildViewById(rootView, id);
      if (smallSurface2 == null) {
        break missingId;
      }

      id = R.id.small_surface_3;
      SurfaceView smallSurface3 = ViewBindings.findChildViewById(rootView, id);
      if (smallSurface3 == null) {
        break missingId;
      }

      id = R.id.small_surface_4;
      SurfaceView smallSurface4 = ViewBindings.findChildViewById(rootView, id);
      if (smallSurface4 == null) {
        break missingId;
      }

      // Last lookup; the binding is built only once this one succeeds.
      id = R.id.tvu_fragment;
      FragmentContainerView tvuFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvuFragment == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; it is the same object already held as
      // mainLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, audioLevelMeter, bigFrame,
          bigOnline, bigPlayer, bigSurface, broadcastTime, btnCapture, btnFlip, btnMute,
          btnVolumeSwitch, btnVolumeSwitch1, btnVolumeSwitch2, btnVolumeSwitch3, btnVolumeSwitch4,
          cameraNoFragment, cameraPreview, captureBox, captureStatus, changeCameraNo,
          guidelineHorizontal66, guidelineVertical25, guidelineVertical50, guidelineVertical75,
          leftMain, mainLayout, orgCodeFragment, orgName, rightBar, selfSurface, selfView,
          smallFrame1, smallFrame2, smallFrame3, smallFrame4, smallOnline1, smallOnline2,
          smallOnline3, smallOnline4, smallPlayer1, smallPlayer2, smallPlayer3, smallPlayer4,
          smallSurface1, smallSurface2, smallSurface3, smallSurface4, tvuFragment);
    }
    // Reached only through a break, so id is the first absent view, and getResourceName gives its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The block label and the local string are both called missingId, which Java allows because
    // labels live in their own namespace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
