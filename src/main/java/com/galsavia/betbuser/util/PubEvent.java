/*
 * Message types whose class names the event and whose public fields carry its data; they have no
 * behaviour of their own. Order, ChangeOrder and ChangeWashOrder are built from either a list or a
 * single MenuModel. The field that the constructor does not set stays null, so a receiver must
 * check which one is filled. A ChangeOrder or ChangeWashOrder built from a boolean carries neither
 * a list nor an item and only sets clearAll. The empty classes are pure signals.
 */
package com.galsavia.betbuser.util;

import com.galsavia.betbuser.model.data.MenuModel;

import java.util.List;

public class PubEvent {
    public static class Order{
        public List<MenuModel> menuModels;
        public MenuModel menuModel;
        public Order(List<MenuModel> menuModel) {
            this.menuModels = menuModel;
        }

        public Order(MenuModel menuModel) {
            this.menuModel = menuModel;
        }
    }

    public static class ChangeOrder{
        public List<MenuModel> menuModels;
        public MenuModel menuModel;
        public boolean clearAll = false;
        public ChangeOrder(MenuModel menuModel) {
            this.menuModel = menuModel;
        }

        public ChangeOrder(List<MenuModel> menuModels) {
            this.menuModels = menuModels;
        }

        public ChangeOrder(boolean clearAll) {
            this.clearAll = clearAll;
        }
    }

    public static class WashOrder{
        public MenuModel menuModel;
        /**
         * Status is an int passed through unchanged; no meanings for its values are defined here.
         */
        public int status;

        public WashOrder(MenuModel menuModel, int status) {
            this.menuModel = menuModel;
            this.status = status;
        }
    }

    public static class ChangeWashOrder{
        public MenuModel menuModel;
        public boolean clearAll = false;
        public List<MenuModel> menuModels;
        public ChangeWashOrder(MenuModel menuModel) {
            this.menuModel = menuModel;
        }

        public ChangeWashOrder(boolean clearAll) {
            this.clearAll = clearAll;
        }

        public ChangeWashOrder(List<MenuModel> menuModels) {
            this.menuModels = menuModels;
        }
    }

    /**
     * No fields: receiving an instance of the type is the whole message.
     */
    public static class LoginSuccess{}

    public static class DeleteMsgSuccess{}

    public static class UpdateSuccess{}

    public static class CommentSuccess{}

    public static class DeleteOrderSuccess{}

    public static class PaySuccess{}

    public static class OrderError{}

    public static class OrderSuccess{
        public String status;
        public OrderSuccess(String status) {
            this.status = status;
        }
    }
}
