/*
 * Shows a plain dialog built from the update entity's version name and notes. Only the positive
 * button acts, handing the same entity back to the updater to start the download; the negative
 * button just closes the dialog.
 */
package cn.renridex.videochat.upgrade.custom;

import androidx.appcompat.app.AlertDialog;

import com.xuexiang.xupdate.UpdateEntity;
import com.xuexiang.xupdate.UpdatePrompter;
import com.xuexiang.xupdate.Updater;

/**
 * Asks before updating: the new version's name and notes, update or cancel.
 */
public class CustomUpdatePrompter implements UpdatePrompter {

    @Override
    public void showPrompt(UpdateEntity updateEntity, Updater updater) {
        new AlertDialog.Builder(updater.getContext())
                .setTitle("发现新版本 v" + updateEntity.getVersionName())
                .setMessage(updateEntity.getUpdateContent())
                .setPositiveButton("立即更新", (dialog, which) -> updater.startDownload(updateEntity))
                .setNegativeButton("取消", null)
                .show();
    }
}
