// Stand-in for the host platform's anchor control: keeps its items and whether it highlights the current one.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    private boolean highlight;
    private final List<AnchorItems> items = new ArrayList<>();

    public AnchorControl(String key) {
        super(key);
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void addItems(List<AnchorItems> newItems) {
        items.addAll(newItems);
    }

    public List<AnchorItems> getItems() {
        return items;
    }
}
