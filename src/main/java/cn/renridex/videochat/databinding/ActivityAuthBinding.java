/*
 * Wraps the activity_auth layout as a holder of six typed child views under a ConstraintLayout
 * root. Both inflate overloads end in bind, which looks up each child by id in a fixed order and
 * builds the holder through the private constructor. Lookup stops at the first absent view with a
 * NullPointerException naming that id, so any returned binding has all fields set.
 */
package cn.renridex.videochat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.videochat.R;

/**
 * ActivityAuthBinding
 */
public final class ActivityAuthBinding implements ViewBinding {

  /**
   * The tree passed to bind, cast to ConstraintLayout; getRoot hands out this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout auth;              // id: auth
  @NonNull
  public final LinearLayout authBox;           // id: auth_box

  @NonNull
  public final AppCompatEditText authCode;     // id: auth_code
  @NonNull
  public final TextView authLabel;             // id: auth_label
  @NonNull
  public final AppCompatButton btnConnect;     // id: btn_connect
  @NonNull
  public final AppCompatImageView btnPaste;    // id: btn_paste

  private ActivityAuthBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull LinearLayout auth,
      @NonNull LinearLayout authBox,
      @NonNull AppCompatEditText authCode,
      @NonNull TextView authLabel,
      @NonNull AppCompatButton btnConnect,
      @NonNull AppCompatImageView btnPaste) {
    this.rootView = rootView;
    this.auth = auth;
    this.authBox = authBox;
    this.authCode = authCode;
    this.authLabel = authLabel;
    this.btnConnect = btnConnect;
    this.btnPaste = btnPaste;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree comes back detached and the caller must attach getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached even when a parent is given, so the parent only supplies layout
    // parameters; attaching is done by addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    int id;

    // auth / auth_box
    id = R.id.auth;
    // Each lookup throws as soon as its view is absent, so the ids after it are never checked.
    LinearLayout auth = ViewBindings.findChildViewById(rootView, id);
    if (auth == null) throw NPE(rootView, id);

    id = R.id.auth_box;
    LinearLayout authBox = ViewBindings.findChildViewById(rootView, id);
    if (authBox == null) throw NPE(rootView, id);

    id = R.id.auth_code;
    AppCompatEditText authCode = ViewBindings.findChildViewById(rootView, id);
    if (authCode == null) throw NPE(rootView, id);

    id = R.id.auth_label;
    TextView authLabel = ViewBindings.findChildViewById(rootView, id);
    if (authLabel == null) throw NPE(rootView, id);

    id = R.id.btn_connect;
    AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
    if (btnConnect == null) throw NPE(rootView, id);

    id = R.id.btn_paste;
    AppCompatImageView btnPaste = ViewBindings.findChildViewById(rootView, id);
    if (btnPaste == null) throw NPE(rootView, id);

    // This cast throws ClassCastException if the inflated root is not a ConstraintLayout.
    return new ActivityAuthBinding(
        (ConstraintLayout) rootView,
        auth,
        authBox,
        authCode,
        authLabel,
        btnConnect,
        btnPaste);
  }

  @NonNull
  private static NullPointerException NPE(@NonNull View rootView, int id) {
    // Turns the numeric id into its resource name for the message; the exception is returned
    // rather than thrown so each call site reads as throw NPE(...).
    String name = rootView.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: " + name);
  }
}
