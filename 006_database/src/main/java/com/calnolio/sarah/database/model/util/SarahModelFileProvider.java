/*
 * Looks up a model file by uid in the model file manager of the current ModelRoot and returns the
 * RByteTunnel that manager gives back.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.lisa.doc.htmlmail.ModelFileProvider;
import com.calnolio.sarah.database.model.ModelRoot;

import org.jetbrains.annotations.NotNull;

public final class SarahModelFileProvider implements ModelFileProvider {
    @NotNull
    @Override
    public RByteTunnel readModelFile(@NotNull String uid) {
        return ModelRoot.current().getModelFileManager().readModelFile(uid);
    }
}
