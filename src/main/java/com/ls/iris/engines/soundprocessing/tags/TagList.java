/*
 * Wraps the list of tags that Gson reads and writes under the key "tags". The no-argument
 * constructor starts with an empty list so add and size work on a fresh instance.
 */
package com.ls.iris.engines.soundprocessing.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagList {

    @SerializedName("tags")
    public List<Tag> tags;

    public TagList() {
        tags = new ArrayList<>();
    }

    public int size() {
        return tags.size();
    }

    public Tag get(int index) {
        return tags.get(index);
    }

    public void add(Tag tag) {
        tags.add(tag);
    }

    public void clear() {
        tags.clear();
    }

    public void removeAt(int index) {
        tags.remove(index);
    }

    public void remove(Tag tag) {
        // Tag defines no equals, so this removes only the same instance, not another tag with the
        // same time and label.
        tags.remove(tag);
    }

    public void sort() {
        Collections.sort(tags);
    }

    @Override
    public String toString() {
        // Appends "[time,label]," for each tag and then drops the final comma: two tags give
        // "[5,a],[9,b]", and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (Tag tag : tags) {
            builder.append("[");
            builder.append(String.valueOf(tag.getTime()));
            builder.append(",");
            builder.append(tag.getLabel());
            builder.append("],");
        }
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }
}
