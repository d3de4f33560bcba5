// Stand-in for the host platform's validation results of an operation: errors by data id.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ValidateResultCollection {
    private final List<Object[]> errors = new ArrayList<>();

    public void addError(Object pkValue, String message) {
        errors.add(new Object[]{pkValue, message});
    }

    public int errorSize() {
        return errors.size();
    }

    public HashSet<Object> getErrorPkIds() {
        HashSet<Object> ids = new HashSet<>();
        errors.forEach(e -> ids.add(e[0]));
        return ids;
    }

    public List<String> getMessages() {
        List<String> messages = new ArrayList<>();
        errors.forEach(e -> messages.add((String) e[1]));
        return messages;
    }
}
