/*
 * Carries form values for a booking or queue entry between screens: contact details, time, party
 * size, the chosen seat, and, after success, the queue number and the book flag. It is a plain
 * bean with package-private fields and one getter and setter each. All fields are Strings except
 * book, so anything not set stays null and book stays false.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Booking or queue details the user filled in for a shop order. It is built locally and
 * passed on as the "bookSeatsModel" extra, so it must stay Serializable.
 */
public class BookSeatsModel implements Serializable {

    String name;
    String mobile;
    String remark;
    /**
     * Booking time as "yyyy-MM-dd HH:mm"; the requests append ":00".
     */
    String bookDate;
    /**
     * "0" for male and "1" for female.
     */
    String sex;
    /**
     * Number of persons as typed, so it may be null or empty.
     */
    String personNum;
    String seatId;
    String seatName;
    String seatType;
    String seatTypeName;
    String queueNo;
    /**
     * True once a table is booked or a queue number is taken.
     */
    boolean book;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(String bookDate) {
        this.bookDate = bookDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        // Stored as given with no parsing, so any caller needing a number must handle null or
        // empty text first.
        this.personNum = personNum;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getSeatTypeName() {
        return seatTypeName;
    }

    public void setSeatTypeName(String seatTypeName) {
        this.seatTypeName = seatTypeName;
    }

    public String getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(String queueNo) {
        this.queueNo = queueNo;
    }

    public boolean isBook() {
        return book;
    }

    public void setBook(boolean book) {
        // Set on its own; nothing here checks it against the seat or queue fields.
        this.book = book;
    }
}
