// Stand-in for androidx.viewbinding (the view binding runtime), which is not served here:
// the interface the generated bindings in databinding/ implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
