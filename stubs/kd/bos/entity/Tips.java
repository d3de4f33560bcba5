// Stand-in for the host platform's tip of a control: its type, title, content and whether an icon shows.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private final String type;
    private final LocaleString title;
    private final LocaleString content;
    private final boolean showTitle;
    private final Map<String, Object> style;
    private boolean showIcon = true;

    public Tips(String type, LocaleString title, LocaleString content, boolean showTitle, Map<String, Object> style) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.showTitle = showTitle;
        this.style = style;
    }

    public String getType() {
        return type;
    }

    public LocaleString getTitle() {
        return title;
    }

    public LocaleString getContent() {
        return content;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
