// Stand-in for the host platform's answers to a message box, each with its button value.
package kd.bos.form;

public enum MessageBoxResult {
    Cancel(2), Yes(6);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
