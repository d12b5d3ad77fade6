/*
 * Serializable plan record holding an id, name, location, a date-time string, a cancel flag and
 * two maps keyed by member key: memberKeys for membership and membersRsvp for each member's
 * answer. isValid combines the cancel flag with the parsed date-time to decide whether the plan
 * still counts as current.
 */
package com.zenvevo.lime.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Plan implements Serializable {
    private String id;
    private String name;
    private String location;
    private String dateTime;
    private boolean isCanceled;
    /**
     * Values are plain Objects; PlanDetailFragment treats a value equal to "yes" as going and
     * anything else as can't go.
     */
    private HashMap<String, Object> membersRsvp;
    private HashMap<String, Boolean> memberKeys;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean getIsCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public HashMap<String, Object> getMembersRsvp() {
        return membersRsvp;
    }

    public void setMembersRsvp(HashMap<String, Object> membersRsvp) {
        this.membersRsvp = membersRsvp;
    }

    public HashMap<String, Boolean> getMemberKeys() {
        return memberKeys;
    }

    public void setMemberKeys(HashMap<String, Boolean> memberKeys) {
        this.memberKeys = memberKeys;
    }

    /**
     * Parses in US locale with pattern "dd/MM/yyyy, HH:mm". A string that fails to parse yields
     * the current time, so isValid then returns true unless the plan is canceled.
     */
    private Date getDate() {
        SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.US);
        try {
            return sfd.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * A canceled plan is never valid. Otherwise a plan stays valid until two hours after its
     * start, so one at 18:30 counts as valid until 20:30.
     */
    public boolean isValid() {
        if(isCanceled) {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate());
        cal.add(Calendar.HOUR, 2);
        return Calendar.getInstance().getTime().before(cal.getTime());
    }
}
