// Stand-in for the host platform's image control: keeps its url and tips, and whether the tips are hidden.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;

public class Image extends Control {
    private String url;
    private final List<Tips> tips = new ArrayList<>();
    private boolean tipsHidden;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addTips(Tips tip) {
        tips.add(tip);
        tipsHidden = false;
    }

    public List<Tips> getTips() {
        return tips;
    }

    public void hideTips() {
        tipsHidden = true;
    }

    public boolean isTipsHidden() {
        return tipsHidden;
    }
}
