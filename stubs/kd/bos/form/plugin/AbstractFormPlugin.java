// Stand-in for the host platform's base class of a form plugin: holds the view the host gives it.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin implements IFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    /** Called by the host (or a test standing in for it) when the plugin is bound to its view. */
    public void setView(IFormView view) {
        this.view = view;
    }
}
