package com.zalmetec.sunny.module.charge.entity;

import java.util.List;

/**
 * One entry of a filter column (e.g. province, city, district); its children fill the next
 * column.
 */
public class FilterEntity {

    private String name;
    private boolean hasChild;
    private List<FilterEntity> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<FilterEntity> getList() {
        return list;
    }

    public void setList(List<FilterEntity> list) {
        this.list = list;
    }
}
