// Stand-in for the host platform's container control: the controls it holds, which the caller puts in.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    /** The controls held, in order; the list itself, so a caller adds to it. */
    public List<Control> getItems() {
        return items;
    }
}
