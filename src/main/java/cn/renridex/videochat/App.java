package cn.renridex.videochat;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // SPStaticUtils, ToastUtils, BarUtils and ClipboardUtils need the application first
        Utils.init(this);
        ObjectBox.init(this);
    }
}
