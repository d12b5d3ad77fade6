package com.zenvevo.lime.models;

import java.io.Serializable;

/**
 * A users/<uid> record. The key is the record's node key: it is copied from the snapshot and is
 * not one of the stored fields.
 */
public class User implements Serializable {
    private String key;
    private String name;
    private String email;
    private String photoUrl;
    private String apnsId;
    private boolean isAvailable;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getApnsId() {
        return apnsId;
    }

    public void setApnsId(String apnsId) {
        this.apnsId = apnsId;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
}
