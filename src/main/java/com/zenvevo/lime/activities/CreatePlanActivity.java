/*
 * Fills a form of name, place, date and time, where the date and time pickers keep `calendar` in
 * step with the text fields. Save checks all four fields. A new plan gets members from the group
 * or the "friend" extra plus the user and is written with its index entries; an edit changes only
 * three fields of the existing plan node. The date text "dd/MM/yyyy" and the time "HH:mm" are
 * joined with ", " into dateTime, which is the form onCreate splits apart again when editing.
 */
package com.zenvevo.lime.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.database.DatabaseReference;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.Group;
import com.zenvevo.lime.models.Plan;
import com.zenvevo.lime.models.User;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Makes a plan with a friend ("from" "Friend", with "friend") or with a group's members ("Group",
 * with "group"), or edits the plan given as "plan". The plan comes back under "plan" with
 * RESULT_OK; back gives RESULT_CANCELED.
 */
public class CreatePlanActivity extends BaseActivity {

    private EditText etPlanName;
    private EditText etPlace;
    private EditText etDate;
    private EditText etTime;
    /**
     * Null for a new plan until savePlan builds one; non-null from the start means edit mode.
     */
    private Plan plan;
    private User user;
    /**
     * The group given when the plan comes "from" "Group"; a new plan is made for its members.
     */
    private Group group;
    /**
     * The date and time last picked, or the plan's, which the pickers open on.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_create_plan);
        user = getProfileData(mActivity);
        // Either extra may be absent; whether "plan" is null decides between creating and editing.
        plan = (Plan) getIntent().getSerializableExtra("plan");
        group = (Group) getIntent().getSerializableExtra("group");

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        etPlanName = (EditText) findViewById(R.id.etPlanName);
        etPlace = (EditText) findViewById(R.id.etPlace);
        etDate = (EditText) findViewById(R.id.etDate);
        etTime = (EditText) findViewById(R.id.etTime);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etDate.setOnClickListener(this);
        etTime.setOnClickListener(this);

        // An edit starts with the plan's values; its date-time is "dd/MM/yyyy, HH:mm".
        if (plan != null) {
            etPlanName.setText(plan.getName());
            etPlace.setText(plan.getLocation());
            // Index 0 is the date and index 1 the time, which relies on the stored value
            // containing ", " as savePlan writes it.
            String[] dateTime = plan.getDateTime().split(", ");
            etDate.setText(dateTime[0]);
            etTime.setText(dateTime[1]);
            try {
                // If parsing fails, calendar keeps the current moment, so the pickers open on now
                // while the fields still show the stored text.
                calendar.setTime(Constant.simpleDateFormat3.parse(plan.getDateTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.etDate:
                // The picker opens on calendar's date, which is the plan's date when editing or
                // the last one picked.
                new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar's, so it is stored
                        // unchanged and shown plus one: month 0 appears as 01.
                        calendar.set(year, month, day);
                        etDate.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
                        // Clears any error that validateForEmpty left on the field.
                        etDate.setError(null);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.etTime:
                // The final true asks for a 24-hour picker, matching the HH:mm text.
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Only hour and minute change; the date part picked earlier stays.
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        etTime.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                        etTime.setError(null);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.tvSave:
                savePlan();
                break;
        }
    }

    /**
     * Every field is checked, so each empty one shows its own error.
     */
    private void savePlan() {
        // Fields are checked from last to first, so the topmost empty field is the last to request
        // focus and keeps it. Each call sits before "&& isValid" so it runs even after an earlier
        // failure.
        boolean isValid = CommonUtils.validateForEmpty(etTime, mActivity, "Please choose a time");
        isValid = CommonUtils.validateForEmpty(etDate, mActivity, "Please choose a date") && isValid;
        isValid = CommonUtils.validateForEmpty(etPlace, mActivity, "Please enter a place") && isValid;
        isValid = CommonUtils.validateForEmpty(etPlanName, mActivity, "Please enter a plan name") && isValid;
        if (!isValid) {
            return;
        }
        String name = etPlanName.getText().toString().trim();
        String location = etPlace.getText().toString().trim();
        // Same "date, time" shape that onCreate splits and parses with simpleDateFormat3.
        String dateTime = etDate.getText() + ", " + etTime.getText();

        // Taken before plan is replaced, because plan is non-null once newPlan has run.
        boolean isNew = plan == null;
        if (isNew) {
            plan = newPlan();
        }
        plan.setName(name);
        plan.setLocation(location);
        plan.setDateTime(dateTime);
        if (isNew) {
            storeNewPlan();
        } else {
            // An edit changes only these three fields; members and answers stay.
            HashMap<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("name", name);
            childUpdates.put("location", location);
            childUpdates.put("dateTime", dateTime);
            mDatabase.child(Constant.PLANS).child(plan.getId()).updateChildren(childUpdates);
        }
        // For an edit, the returned plan keeps the members and answers it arrived with; a new one
        // carries the id set in storeNewPlan.
        setResult(RESULT_OK, new Intent().putExtra("plan", plan));
        finish();
    }

    /**
     * Members: the user with the friend, or with the group's members. The creator's own answer is
     * "yes".
     */
    private Plan newPlan() {
        Plan newPlan = new Plan();
        HashMap<String, Boolean> memberKeys = new HashMap<>();
        // putAll copies into a fresh map, so adding the user below leaves the group's own map
        // untouched. Without a group, the "friend" extra must be present.
        if (group != null) {
            memberKeys.putAll(group.getMemberKeys());
        } else {
            memberKeys.put(((User) getIntent().getSerializableExtra("friend")).getKey(), true);
        }
        // Added in both branches; if the user is already a group member, the put just overwrites
        // the same true value.
        memberKeys.put(user.getKey(), true);
        newPlan.setMemberKeys(memberKeys);
        HashMap<String, Object> membersRsvp = new HashMap<>();
        membersRsvp.put(user.getKey(), "yes");
        newPlan.setMembersRsvp(membersRsvp);
        return newPlan;
    }

    /**
     * Writes plans/<id> under a new key, user-plans/<member>/<id> for each member and, for a
     * group, groups/<groupId>/planKeys/<id>.
     */
    private void storeNewPlan() {
        // The id is taken from the pushed reference and set before setValue, so the stored plan
        // contains its own id.
        DatabaseReference planRef = mDatabase.child(Constant.PLANS).push();
        plan.setId(planRef.getKey());
        planRef.setValue(plan);
        HashMap<String, Object> planKeys = new HashMap<>();
        // One index path per member, so three members give three user-plans entries, plus the
        // group's planKeys entry when a group is set.
        for (String memberKey : plan.getMemberKeys().keySet()) {
            planKeys.put(Constant.USER_PLANS + "/" + memberKey + "/" + plan.getId(), true);
        }
        if (group != null) {
            planKeys.put(Constant.GROUPS + "/" + group.getId() + "/planKeys/" + plan.getId(), true);
        }
        // A second write sent after the plan node's setValue; neither call waits for the other to
        // finish.
        mDatabase.updateChildren(planKeys);
    }
}
