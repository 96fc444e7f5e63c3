/*
 * Serializable bean for one recommendable goods item: id, name, picture path and a boolean select
 * flag. The flag starts false and changes only through setSelect, so a fresh list has nothing
 * selected.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Goods the user can recommend in a comment. select is local state only.
 */
public class RecmdModel implements Serializable {

    int goodsId;
    String goodsName;
    String goodsPic;
    /**
     * Being a field of a Serializable class, the flag travels with the object when serialised.
     */
    boolean select;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
