/*
 * Serializable bean used both to read existing shop comments and to build a new one. Reading uses
 * nickname, creation time, text, member picture, replies, overall star and picture list; writing
 * fills three per-aspect star strings and the image URL list. Stars are text, so any arithmetic
 * needs Float.parseFloat first, which throws on null.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Shop comment. The list screen reads it; CommentActivity also fills the star,
 * comment and images fields to send a new comment.
 */
public class ShopCommentModel implements Serializable {

    String nickName;
    String createDateTime;
    String comment;
    String memberPic;
    /**
     * Elements are untyped Object, so callers must cast each reply.
     */
    List<Object> replys;
    /**
     * Star score as text, e.g. "4.5".
     */
    String sumStar;
    /**
     * List of picture strings; null when none are sent.
     */
    List<String> pics;
    /**
     * Each aspect score is text like sumStar; nothing here checks its range.
     */
    String tasteStar;
    String serviceStar;
    String environmentStar;
    /**
     * URLs of the uploaded pictures.
     */
    List<String> images;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMemberPic() {
        return memberPic;
    }

    public void setMemberPic(String memberPic) {
        this.memberPic = memberPic;
    }

    public List<Object> getReplys() {
        return replys;
    }

    public void setReplys(List<Object> replys) {
        this.replys = replys;
    }

    public String getSumStar() {
        return sumStar;
    }

    public void setSumStar(String sumStar) {
        this.sumStar = sumStar;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getTasteStar() {
        return tasteStar;
    }

    public void setTasteStar(String tasteStar) {
        this.tasteStar = tasteStar;
    }

    public String getServiceStar() {
        return serviceStar;
    }

    public void setServiceStar(String serviceStar) {
        this.serviceStar = serviceStar;
    }

    public String getEnvironmentStar() {
        return environmentStar;
    }

    public void setEnvironmentStar(String environmentStar) {
        this.environmentStar = environmentStar;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the given list itself, so later changes to it show up in the model.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }
}
