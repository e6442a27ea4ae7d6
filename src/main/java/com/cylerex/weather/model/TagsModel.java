package com.cylerex.weather.model;

import java.util.List;

/**
 * The tag service's answer: the feedback tags offered in the device language.
 */
public class TagsModel extends BaseModel {

    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }
}
