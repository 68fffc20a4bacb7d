/*
 * Holds one item as an int id and two image strings, which the adapter loads into rows and passes
 * on when a row is tapped. The no-argument constructor leaves the id at 0 and both strings null
 * until the setters fill them.
 */
package com.quarorio.bracelet.model;

public class itemModel {

    private int itemId;
    private String itemKucukResim;
    private String itemReferansResim;

    public itemModel(){

    }

    public itemModel(int itemId, String itemKucukResim, String itemReferansResim) {
        this.itemId = itemId;
        this.itemKucukResim = itemKucukResim;
        this.itemReferansResim = itemReferansResim;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemKucukResim() {
        return itemKucukResim;
    }

    public void setItemKucukResim(String itemKucukResim) {
        this.itemKucukResim = itemKucukResim;
    }

    public String getItemReferansResim() {
        return itemReferansResim;
    }

    public void setItemReferansResim(String itemReferansResim) {
        this.itemReferansResim = itemReferansResim;
    }
}
