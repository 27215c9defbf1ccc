// Stand-in for the XUpdate library, which is not served here: what the builder's
// updatePrompter(...) takes. Called on the main thread when a newer version is found.
package com.xuexiang.xupdate;

public interface UpdatePrompter {
    void showPrompt(UpdateEntity updateEntity, Updater updater);
}
