// Stand-in for the workflow app's activity: something that happened at a date.
package com.comalatech.workflow.model;

import java.util.Date;

public class Activity {

    private final Date date;

    public Activity(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

}
