/*
 * Serializable bean for one comment under a moment, holding the commenter's name, the comment date
 * as text, the text itself and an image path. MsgCommentModel keeps a list of these; unset fields
 * stay null.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Comment under a moment.
 */
public class MsgCommentItemModel implements Serializable {

    String memberName;
    String msgDate;
    String content;
    String commentImg;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentImg() {
        return commentImg;
    }

    public void setCommentImg(String commentImg) {
        this.commentImg = commentImg;
    }
}
