/*
 * Serializable bean holding a single path string for one moment picture; it is null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Picture attached to a moment.
 */
public class MsgCommentPicModel implements Serializable {

    String attachPath;

    public String getAttachPath() {
        return attachPath;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }
}
