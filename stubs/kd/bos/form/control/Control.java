// Stand-in for the host platform's control of a form: its key, visibility, enabled state and metadata updates.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class Control {
    private final String key;
    private boolean visible = true;
    private boolean enable = true;
    private final Map<String, Object> metadata = new LinkedHashMap<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The metadata updates the view was given for this control, merged in order. */
    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
