/*
 * A Serializable bean whose getter and setter pairs carry a group record's id, name, photo URL and
 * key sets. The two public lists start empty and sit alongside the record fields, so code can fill
 * and read them without null checks.
 */
package com.zenvevo.lime.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A groups/<id> record. groupMembers and groupPlans are not stored: GroupFragment fills them with
 * the group's available members and valid plans.
 */
public class Group implements Serializable {
    private String id;
    private String name;
    private String photoUrl;
    /**
     * Member user keys mapped to true, so the map works as a set; planKeys follows the same shape
     * for plan ids.
     */
    private HashMap<String, Boolean> memberKeys;
    private HashMap<String, Boolean> planKeys;
    /**
     * Public and created empty, so callers add to them directly; a serialized copy carries them
     * along.
     */
    public ArrayList<User> groupMembers = new ArrayList<>();
    public ArrayList<Plan> groupPlans = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public HashMap<String, Boolean> getMemberKeys() {
        return memberKeys;
    }

    public void setMemberKeys(HashMap<String, Boolean> memberKeys) {
        this.memberKeys = memberKeys;
    }

    public HashMap<String, Boolean> getPlanKeys() {
        return planKeys;
    }

    public void setPlanKeys(HashMap<String, Boolean> planKeys) {
        this.planKeys = planKeys;
    }
}
