package alrino.org.earhospital.util;

import java.util.Map;

/**
 * Result of a selection dialog: the chosen values, or null when it was cancelled.
 */
public interface IZhuangXieCloseLinstner {
    void closeLinstner(Map<String, Object> result);
}
