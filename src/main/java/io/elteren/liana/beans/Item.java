package io.elteren.liana.beans;

/**
 * One entry of a RoundedPicker: id is the key (interest id or language code), text the label.
 */
public class Item {

    public String id;
    public String text;
    public boolean isSelected;

    public Item(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
