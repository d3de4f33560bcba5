// Stand-in for the host platform's event after files are uploaded to a control: the urls of the files.
package kd.bos.form.control.events;

public class UploadEvent {
    private final Object[] urls;

    public UploadEvent(Object[] urls) {
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
