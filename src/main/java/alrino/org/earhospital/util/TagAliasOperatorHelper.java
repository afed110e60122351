/*
 * A lazily created, synchronized singleton whose handleAction picks one of four push calls from
 * two fields of TagAliasBean: isAliasAction chooses between alias and tags, and action chooses
 * between delete and set.
 */
package alrino.org.earhospital.util;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands push alias and tag changes on to the push service. action ACTION_DELETE removes the alias
 * or the tags; any other action (1 add, 2 set) sets them.
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_DELETE = 3;
    public static int sequence = 1;

    private static TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * The push call receives the sequence parameter, not the static field of the same name.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // A null context or a null bean makes the call do nothing.
        if (context == null || tagAliasBean == null) {
            return;
        }
        if (tagAliasBean.isAliasAction) {
            if (tagAliasBean.action == ACTION_DELETE) {
                JPushInterface.deleteAlias(context, sequence);
            } else {
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
            }
        } else {
            if (tagAliasBean.action == ACTION_DELETE) {
                JPushInterface.cleanTags(context, sequence);
            } else {
                // For example, action 2 with isAliasAction false sends tagAliasBean.tags through
                // setTags, and alias is not read on this path.
                JPushInterface.setTags(context, sequence, tagAliasBean.tags);
            }
        }
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
