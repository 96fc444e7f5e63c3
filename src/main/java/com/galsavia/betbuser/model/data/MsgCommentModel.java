/*
 * Serializable bean for one moment: ids, publisher details, two time values, the text, and two
 * lists of child beans, MsgCommentPicModel for pictures and MsgCommentItemModel for comments.
 * Serialising the moment serialises every list element too, so a type added to these lists that is
 * not Serializable makes it fail with NotSerializableException. The lists are held by reference
 * and stay null when absent.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Moment (friend message) with its pictures and comments. It is passed as the "model" extra,
 * so it and its element classes are Serializable.
 */
public class MsgCommentModel implements Serializable {

    /**
     * Key of the moment itself, distinct from the publisher's memberId.
     */
    int friendsMsgId;
    /**
     * Id of the publisher.
     */
    int memberId;
    String publisherName;
    String publishImg;
    /**
     * Text time kept alongside the numeric createTime; nothing here keeps the two in step.
     */
    String storeTime;
    /**
     * Creation time in milliseconds.
     */
    long createTime;
    String content;
    /**
     * Despite the name, holds picture beans, each with an attachPath.
     */
    List<MsgCommentPicModel> attachIds;
    List<MsgCommentItemModel> comments;

    public int getFriendsMsgId() {
        return friendsMsgId;
    }

    public void setFriendsMsgId(int friendsMsgId) {
        this.friendsMsgId = friendsMsgId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublishImg() {
        return publishImg;
    }

    public void setPublishImg(String publishImg) {
        this.publishImg = publishImg;
    }

    public String getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(String storeTime) {
        this.storeTime = storeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MsgCommentPicModel> getAttachIds() {
        return attachIds;
    }

    public void setAttachIds(List<MsgCommentPicModel> attachIds) {
        this.attachIds = attachIds;
    }

    public List<MsgCommentItemModel> getComments() {
        return comments;
    }

    public void setComments(List<MsgCommentItemModel> comments) {
        this.comments = comments;
    }
}
